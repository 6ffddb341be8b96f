/*
 * Sends a positioned update statement together with a query id under opcode 28, with send and
 * receive done under the connection's lock.
 */
package peltanex.tbx.requests;

import java.sql.SQLException;

import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.stypes.TBType;
import peltanex.tbx.stypes.TBTypeLo;
import peltanex.tbx.stypes.TBTypeSt;

/**
	Request Name:	Updpos, Opcode: 28<br/>
*/
public final class TBReqUpdpos extends TBRequest {

	private final TBTypeSt statement;
	private final TBTypeLo quid;

	public TBReqUpdpos(TBXConnectionIf con, int qu, String stmt) throws SQLException {
		super(28);
		statement = new TBTypeSt(stmt);
		quid = new TBTypeLo(qu); // query-id
		synchronized (con) { // Begin of synchronized block
 			con.send(this);
			con.receive(this);
   		} // synchronized
	}

	protected final TBType[] getValuesToSend(TBXConnectionIf con) {
		// The statement text is sent before the query id, which is the reverse of the
		// constructor's argument order.
		TBType[] values = {request, statement, quid};
		return values;
	}
}
