/*
 * Sends request 27 with a single quid value and reads the reply. The connection's monitor is held
 * across both steps, so the reply read belongs to this request.
 */
package peltanex.tbx.requests;

import java.sql.SQLException;

import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.stypes.TBType;
import peltanex.tbx.stypes.TBTypeLo;

public final class TBReqDelpos extends TBRequest {

	private final TBTypeLo quid;

	public TBReqDelpos(TBXConnectionIf con, int qu) throws SQLException {
		super(27);
		quid = new TBTypeLo(qu);
		synchronized (con) {
			con.send(this);
			con.receive(this);
		}
	}

	protected final TBType[] getValuesToSend(TBXConnectionIf con) {
		return new TBType[] { request, quid };
	}
}
