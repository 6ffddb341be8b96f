/*
 * Sends a statement under opcode 24 with the transaction id, lock timeout and consistency taken
 * from tr. Send and receive both happen while the connection is locked. The reply is read into a
 * single query descriptor, and no getter exposes it.
 */
package peltanex.tbx.requests;

import java.sql.SQLException;

import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.TBXTransactionIf;
import peltanex.tbx.stypes.TBType;
import peltanex.tbx.stypes.TBTypeCo;
import peltanex.tbx.stypes.TBTypeLo;
import peltanex.tbx.stypes.TBTypeQd;
import peltanex.tbx.stypes.TBTypeSt;

public final class TBReqRunLCK extends TBRequest {

	private final TBTypeSt statement;
	private final TBTypeLo taid;
	private final TBTypeLo timeout;
	private final TBTypeCo cons;

    private final TBTypeQd qd = new TBTypeQd();

	/**
	 * tr must be non-null, since its id, timeout and consistency are read before sending.
	 */
	public TBReqRunLCK(TBXConnectionIf con, TBXTransactionIf tr, String stmt) throws SQLException {
		super(24);
		statement = new TBTypeSt(stmt); // statement
		taid = new TBTypeLo(tr.getTaid()); // transaction-id
		timeout = new TBTypeLo(tr.getLockTimeout()); // lock-timeout
		cons = new TBTypeCo(tr.getConsistency()); /* consistency */
		synchronized (con) { // Begin of synchronized block
			con.send(this);
			con.receive(this);
		} // synchronized
	}

	protected final TBType[] getValuesToSend(TBXConnectionIf con) {
		TBType[] values = {request, statement, taid, timeout, cons};
		return values;
	}

	protected final TBType[] getValuesToReceive(TBXConnectionIf con) {
		TBType[] values = {qd};
		return values;
	}
}
