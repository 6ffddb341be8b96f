/*
 * Sends request 29 with a transaction id and a timeout, both ints, under the connection's lock. It
 * reads back an int state followed by a database list, and the getters expose both as received.
 */
package peltanex.tbx.requests;

import java.sql.SQLException;

import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.stypes.TBType;
import peltanex.tbx.stypes.TBTypeLo;
import peltanex.tbx.stypes.TBTypeMl;

public final class TBReqExcl extends TBRequest {

	private final TBTypeLo taid;
	private final TBTypeLo timeout;
	private final TBTypeLo state = new TBTypeLo();
	private final TBTypeMl databaseList = new TBTypeMl();

	public TBReqExcl(TBXConnectionIf con, int ta, int to) throws SQLException {
		super(29);
		taid = new TBTypeLo(ta);
		timeout = new TBTypeLo(to);
		synchronized (con) {
			con.send(this);
			con.receive(this);
		}
	}

	public final int getState() {
		return state.getValue();
	}

	public final TBTypeMl getDatabaseList() {
		return databaseList;
	}

	protected final TBType[] getValuesToSend(TBXConnectionIf con) {
		return new TBType[] { request, taid, timeout };
	}

	/**
	 * State is read before the list, matching the reply's order.
	 */
	protected final TBType[] getValuesToReceive(TBXConnectionIf con) {
		return new TBType[] { state, databaseList };
	}
}
