/*
 * Fetches one named property from the server. The constructor sends request 66 with the name and
 * reads a single string reply into value. Both steps run under the connection's lock so no other
 * request interleaves, and getParameterValue returns that string.
 */
package peltanex.tbx.requests;

import java.sql.SQLException;

import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.stypes.TBType;
import peltanex.tbx.stypes.TBTypeSt;

public final class TBReqDbProperty extends TBRequest {

	private final TBTypeSt name;
	private final TBTypeSt value = new TBTypeSt();

	public TBReqDbProperty(TBXConnectionIf con, String paramname) throws SQLException {
		super(66);
		name = new TBTypeSt(paramname);
		synchronized (con) {
			con.send(this);
			con.receive(this);
		}
	}

	public final String getParameterValue() { return value.getValue(); }
	
	protected final TBType[] getValuesToSend(TBXConnectionIf con) {
		return new TBType[] { request, name };
	}

	protected final TBType[] getValuesToReceive(TBXConnectionIf con) {
		return new TBType[] { value };
	}

}
