/*
 * Sends request 36 carrying quid and then stmtId, and waits for the reply. Both steps sit inside
 * synchronized(con), so another thread's request cannot slip between the send and the receive.
 */
package peltanex.tbx.requests;

import java.sql.SQLException;

import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.stypes.TBType;
import peltanex.tbx.stypes.TBTypeLo;

public final class TBReqDelSto extends TBRequest {

	private final TBTypeLo quid;
	private final TBTypeLo stmtId;

	public TBReqDelSto(TBXConnectionIf con, int qu, int stmt)
			throws SQLException {
		super(36);
		quid = new TBTypeLo(qu);
		stmtId = new TBTypeLo(stmt);
		synchronized (con) {
			con.send(this);
			con.receive(this);
		}
	}

	protected final TBType[] getValuesToSend(TBXConnectionIf con) {
		return new TBType[] { request, quid, stmtId };
	}
}
