/*
 * Sends request 40 with one statement id and reads the reply. The connection stays locked across
 * send and receive so the two stay paired.
 */
package peltanex.tbx.requests;

import java.sql.SQLException;

import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.stypes.TBType;
import peltanex.tbx.stypes.TBTypeLo;

public final class TBReqDropSto extends TBRequest {

	private final TBTypeLo stmtId;

	public TBReqDropSto(TBXConnectionIf con, int stmt) throws SQLException {
		super(40);
		stmtId = new TBTypeLo(stmt);
		synchronized (con) {
			con.send(this);
			con.receive(this);
		}
	}

	protected final TBType[] getValuesToSend(TBXConnectionIf con) {
		return new TBType[] { request, stmtId };
	}

}
