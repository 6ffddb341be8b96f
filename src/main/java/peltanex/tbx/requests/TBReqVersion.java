package peltanex.tbx.requests;

import java.sql.SQLException;
import java.util.StringTokenizer;

import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.stypes.TBType;
import peltanex.tbx.stypes.TBTypeSt;

/**
	Request Name:	version, Opcode: 31<br/>
*/
public final class TBReqVersion extends TBRequest {

	private final TBTypeSt version = new TBTypeSt(); // version-info

	public TBReqVersion(TBXConnectionIf con) throws SQLException {
		super(31);
		synchronized (con) { // Begin of synchronized block
			con.send(this);
			con.receive(this);
		} // synchronized
	}

	/**
		Returns the version-string as it is delivered by the server
	*/
	public final String getVersionString() {
		return version.getValue();
	}

	/**
		Returns the first token of the form V&lt;major&gt;.&lt;minor&gt;.&lt;...&gt;, or an empty string.
	*/
	public final String getVersion() {
		StringTokenizer st = new StringTokenizer(version.getValue(), " \t\n");
		String token;
		// A token qualifies only if it starts with V and has at least two dots, the first not at
		// index 0. For example, "V7.1.2" passes and "V7.1" does not.
		while (st.hasMoreTokens())
			if ((token = st.nextToken()).startsWith("V") && token.indexOf('.') > 0 && token.indexOf('.', token.indexOf('.') + 1) > 0)
				return token;
		// Returned when no token qualifies.
		return "";
	}

	/**
		Returns the major number of the version-string.
	*/
	public final int getMajorVersion() {
		String vers = getVersion();
		// "V7.1.2" gives 7. If getVersion returned "", substring(1, -1) would throw
		// StringIndexOutOfBoundsException.
		return Integer.parseInt(vers.substring(1, vers.indexOf('.')));
	}

	/**
		Returns the minor number of the version-string.
	*/
	public final int getMinorVersion() {
		String vers = getVersion();
		int pos = vers.indexOf('.') + 1;
		// For "V7.12.3", pos is 3 and the next dot is at 5, giving 12.
		return Integer.parseInt(vers.substring(pos, vers.indexOf('.', pos)));
	}

	protected final TBType[] getValuesToReceive(TBXConnectionIf con) {
		TBType[] values = {version};
		return values;
	}

}
