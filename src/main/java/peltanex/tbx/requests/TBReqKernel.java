/*
 * Sends request 5 with a machine-flags value under the connection's lock. It reads back a port, a
 * multiplexed flag, a database pid, a type and an apln value, and the getters expose what the
 * reply filled in.
 */
package peltanex.tbx.requests;

import java.sql.SQLException;

import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.stypes.TBType;
import peltanex.tbx.stypes.TBTypeLo;
import peltanex.tbx.stypes.TBTypePd;
import peltanex.tbx.stypes.TBTypeSh;
import peltanex.tbx.stypes.TBTypeUSh;

public final class TBReqKernel extends TBRequest {

	private TBTypeLo localMachine;
	private final TBTypeUSh port = new TBTypeUSh();
	private final TBTypeSh multiplexed = new TBTypeSh();
	private final TBTypePd db_pid = new TBTypePd(0);
	private final TBTypeLo type = new TBTypeLo();
	private final TBTypeLo apln = new TBTypeLo();

	/**
	 * The machine flags are sent with an additional high bit set; before the
	 * answer is read they are reset to the plain value.
	 */
	public TBReqKernel(TBXConnectionIf con) throws SQLException {
		super(5);
		synchronized (con) {
			// 1073741856 is 32 with bit 30 (1073741824) added. localMachine is non-final so it can
			// be swapped for the plain 32 between send and receive.
			localMachine = new TBTypeLo(1073741856);
			con.send(this);
			localMachine = new TBTypeLo(32);
			con.receive(this);
		}
	}

	public final int getPort() { return port.getValue(); }
	/**
	 * Any nonzero short counts as multiplexed.
	 */
	public final boolean isMultiplexed() { return multiplexed.getValue() != 0; }
	public final int getDBpid() { return db_pid.getValue(); }
	public final int getType() { return type.getValue(); }
	public final TBTypeLo getApln() { return apln; }

	protected final TBType[] getValuesToSend(TBXConnectionIf con) {
		return new TBType[] { request, localMachine };
	}

	protected final TBType[] getValuesToReceive(TBXConnectionIf con) {
		return new TBType[] { port, multiplexed, db_pid, type, apln };
	}

}
