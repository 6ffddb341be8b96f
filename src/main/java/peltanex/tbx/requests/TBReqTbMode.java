/*
 * Sends a mode statement under opcode 49 while the connection is locked. The class declares only
 * the values to send: the opcode and the statement text.
 */
package peltanex.tbx.requests;

import java.sql.SQLException;

import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.stypes.TBType;
import peltanex.tbx.stypes.TBTypeSt;

/**
	Request Name:	TbMode, Opcode: 49<br/>
*/
public final class TBReqTbMode extends TBRequest {

	private final TBTypeSt statement;

	public TBReqTbMode(TBXConnectionIf con, String stmt) throws SQLException {
		super(49);
		statement = new TBTypeSt(stmt);
		synchronized (con) { // Begin of synchronized block
			con.send(this);
			con.receive(this);
		} // synchronized
	}

	protected final TBType[] getValuesToSend(TBXConnectionIf con) {
		TBType[] values = {request, statement};
		return values;
	}

}
