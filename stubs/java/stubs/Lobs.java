// Stand-in (not part of the driver): the LOB requests of one stand-in session. It stands in for the
// database server's LOB store: MakeBlob (45 BLOB, 75 CLOB) keeps the uploaded data under the name
// that a parameter tuple then carries, and GetBlob (44/73), GetBlobPart (65/76) and GetLobSize (77)
// read the values behind the locators of result rows (Locator: the query id in segno, the value's
// number in haddr), which stay with their query's Result until Close.
package stubs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import peltanex.tbx.stypes.TBTypeBl;
import peltanex.tbx.stypes.TBTypeLo;

final class Lobs {

	private final StandInSession session;
	/** the uploads by name: byte[] for a BLOB, String for a CLOB */
	private final Map<String, Object> made = new HashMap<>();

	Lobs(StandInSession session) {
		this.session = session;
	}

	/**
	 * The value a parameter names (type 27, "B0\0" at from in the tuple b) as the engine takes it:
	 * byte[] or String.
	 */
	Object param(byte[] b, int from) throws SQLException {
		int to = from;
		while (b[to] != 0)
			to++;
		String name = new String(b, from, to - from, StandardCharsets.UTF_8);
		Object v = made.get(name);
		if (v == null)
			throw new SQLException("no LOB named " + name, "HY000");
		return v;
	}

	/** MakeBlob (45/75): St name, Lo taid, Bl content. */
	void make(int code) throws IOException, SQLException {
		String name = session.st();
		session.lo(); // taid
		TBTypeBl bl = new TBTypeBl();
		bl.read(session.in, session.wire);
		if (!session.trailer())
			return;
		byte[] b = bl.getValue().readAllBytes();
		made.put(name, code == 45 ? b : new String(b, StandardCharsets.UTF_8));
		session.reply();
	}

	/** GetBlob (44/73), GetBlobPart (65/76: offset and range in bytes) and GetLobSize (77). */
	void read(int code) throws IOException, SQLException {
		// Bf: size, stype, dev, segno, haddr, laddr [, connID [, type]]
		session.in.readInt();
		session.in.readShort();
		int quid = session.in.readInt(), index = session.in.readInt();
		session.in.readShort();
		session.in.readNBytes(session.wire.getSpoolVersion() >= 4 ? 2 : session.wire.getSpoolVersion() >= 2 ? 1 : 0);
		session.lo(); // taid
		session.in.readByte(); // the address check, 1
		if (session.wire.supportsFeature(8589934592L))
			session.lo(); // quid
		int offset = code == 65 || code == 76 ? session.lo() : 0, range = code == 65 || code == 76 ? session.lo() : 0;
		if (!session.trailer())
			return;
		Result r = session.results.get(quid);
		if (r == null || index >= r.lobs.size())
			throw new SQLException("LOB " + quid + "/" + index + " is not open", "HY000");
		byte[] b = r.lobs.get(index);
		if (code == 77)
			session.reply(new TBTypeLo(new String(b, StandardCharsets.UTF_8).length()));
		else if (code == 44 || code == 73)
			session.reply(new TBTypeBl(new ByteArrayInputStream(b)));
		else {
			TBTypeBl part = new TBTypeBl(new ByteArrayInputStream(Arrays.copyOfRange(b, offset, offset + range)));
			if (code == 65)
				session.reply(part);
			else
				session.reply(part, new TBTypeLo(offset));
		}
	}
}
