/*
 * Fetches the plan text when the connection supports GETPLAN. The reply goes through fp into a
 * byte buffer, which is then decoded with the connection's character encoding. Without the feature
 * nothing is sent and the plan is empty.
 */
package peltanex.tbx.requests;

import java.io.ByteArrayOutputStream;
import java.sql.SQLException;

import peltanex.tbx.TBFeatures;
import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.stypes.TBType;
import peltanex.tbx.stypes.TBTypeFp;

public final class TBReqGetPlan extends TBRequest {

	private final TBTypeFp fp;
	private final String plan;

	public TBReqGetPlan(TBXConnectionIf con, boolean commit) throws SQLException {
		super(69);

		if (con.supportsFeature(TBFeatures.GETPLAN)) {
			final ByteArrayOutputStream bos = new ByteArrayOutputStream(32);
			fp = new TBTypeFp(bos);
			synchronized (con) {
				// With commit set, the bound transaction is committed first, but only when its
				// taid is -1.
				if (commit) {
					if (con.getBoundTransaction().getTaid() == -1) {
						con.getBoundTransaction().commit();
					}
				}
				con.send(this);
				con.receive(this);
			}
			plan = con.getCharEncodingFactory().getString(bos.toByteArray());
		} else {
			fp = null;
			plan = "";
		}
	}

	public final String getPlan() {
		return plan;
	}

	protected final TBType[] getValuesToReceive(TBXConnectionIf con) {
		return new TBType[]	{ fp };
	}

}
