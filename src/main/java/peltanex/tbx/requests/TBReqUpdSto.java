/*
 * Updates through a stored statement at a cursor under opcode 35. The constructor sends the cursor
 * id, the stored-statement id and the parameter tuple, then receives while holding the
 * connection's lock.
 */
package peltanex.tbx.requests;

import java.sql.SQLException;

import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.stypes.TBType;
import peltanex.tbx.stypes.TBTypeLo;
import peltanex.tbx.stypes.TBTypeTb;

/**
	Request Name:	UpdSto, Opcode: 35<br/>
*/
public final class TBReqUpdSto extends TBRequest {

	private final TBTypeLo stmtId;
	private final TBTypeLo quid;
	private final TBTypeTb parameters;

	public TBReqUpdSto(TBXConnectionIf con, int qu, int stmt, TBTypeTb params) throws SQLException {
		super(35);
		quid = new TBTypeLo(qu); // cursor-id
		stmtId = new TBTypeLo(stmt); // stored-statement
		// The caller's tuple is sent directly, not copied.
		parameters = params; // parameters
		synchronized (con) { // Begin of synchronized block
			con.send(this);
			con.receive(this);
		} // synchronized
	}

	protected final TBType[] getValuesToSend(TBXConnectionIf con) {
		// The cursor id goes before the statement id, matching the constructor's (qu, stmt)
		// argument order.
		TBType[] values = {request, quid, stmtId, parameters};
		return values;
	}
}
