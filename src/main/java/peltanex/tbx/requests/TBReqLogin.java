/*
 * Logs a user in with request 9, under the connection's lock. It sends the username, the password
 * and a fresh id from GlobMtaId.getNextTaLn(), then reads the reply.
 */
package peltanex.tbx.requests;

import java.sql.SQLException;

import peltanex.tbx.GlobMtaId;
import peltanex.tbx.TBFeatures;
import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.stypes.TBType;
import peltanex.tbx.stypes.TBTypeMt;
import peltanex.tbx.stypes.TBTypeSt;
import peltanex.tbx.util.TBXCrypt;

public final class TBReqLogin extends TBRequest {

	private final TBTypeSt username;
	private final TBTypeSt password;
	private final TBTypeMt taid;

	public TBReqLogin(TBXConnectionIf con, String usr, String pwd, int mode)
			throws SQLException {
		super(9);
		username = new TBTypeSt(usr);
		// The long-crypt feature is checked first and uses the caller's mode. The short one always
		// uses 8, and with neither the password is sent as given.
		if (con.supportsFeature(TBFeatures.CRYPT_LONG_PASSWD)) {
			password = new TBTypeSt(TBXCrypt.crypt_password(pwd, mode));
		} else if (con.supportsFeature(TBFeatures.CRYPT_SHORT_PASSWD)) {
			password = new TBTypeSt(TBXCrypt.crypt_password(pwd, 8));
		} else {
			password = new TBTypeSt(pwd);
		}
		taid = new TBTypeMt(GlobMtaId.getNextTaLn());
		synchronized (con) {
			con.send(this);
			con.receive(this);
		}
	}

	protected final TBType[] getValuesToSend(TBXConnectionIf con) {
		return new TBType[] { request, username, password, taid };
	}
}
