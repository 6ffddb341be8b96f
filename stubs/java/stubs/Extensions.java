// Stand-in (not part of the driver): the product's own statements in one stand-in session. It stands
// in for the database server's TBMODE settings (49: plans, schema, dialect), the plans of GetPlan (69:
// the engine's EXPLAIN PLAN of the last statement), the SPOOL statements (RuSpc 19, RuSpf 21, RuSpr 20,
// BlSpin 46/74) and LOCK, UNLOCK, LOAD and UNLOAD (24).
// A spool file is plain text: a line per row, the values separated by tabs, \N for NULL, and
// backslash, tab, newline and return written as \\, \t, \n, \r. A BLOB or CLOB value is the name of
// a file beside the spool file that holds its bytes.
package stubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.stypes.TBType;
import peltanex.tbx.stypes.TBTypeBl;
import peltanex.tbx.stypes.TBTypeFp;
import peltanex.tbx.stypes.TBTypeSt;

import static java.nio.charset.StandardCharsets.UTF_8;

final class Extensions {

	/** the query id under which a spool out's LOB values wait in the session's results for GetBlob */
	static final int SPOOL_QUID = 10;
	private static final Pattern SPOOL = Pattern.compile("(?is)\\s*spool\\s+(?:into\\s+(\\S+)\\s+(.*)|(\\S+)\\s+from\\s+(\\S+)\\s*)");
	private static final Pattern TABLE = Pattern.compile("(?is)\\s*(\\w+)\\s+(?:table\\s+)?(\\S+)\\s*(\\w*).*");

	private final StandInSession s;
	private boolean plans;
	/** the session's dialect is MySQL's (TBMODE DIALECT MYSQL), else the server's own (PELTANEX) */
	boolean mysql;
	/** the last statement the engine ran, in its dialect */
	private String last;
	/** spool out: the rows, the LOB list and the row count */
	private byte[] data, list;
	private int count;
	/** spool in: the table, its column types, the rows read and the LOB values sent */
	private String table;
	private int[] types;
	private final List<String[]> rows = new ArrayList<>();
	private final List<Object> spun = new ArrayList<>();

	Extensions(StandInSession s) {
		this.s = s;
	}

	void serve(int code) throws IOException, SQLException {
		switch (code) {
			case 19: spool(); break;
			case 20: spoolIn(); break;
			case 21: spoolOut(); break;
			case 24: lockOrLoad(); break;
			case 49: tbmode(); break;
			case 69: plan(); break;
			default: blob(code);
		}
	}

	/** Records sql as the statement the next GetPlan explains, once other sessions' table locks let it go on. */
	String planned(String sql) throws SQLException {
		s.server.locks.await(s, sql, s.timeout);
		return last = sql;
	}

	/** TbMode (49): PLANS|PROFILES ON|OFF, SCHEMA name (the engine's schema), DIALECT PELTANEX|MYSQL. */
	private void tbmode() throws IOException, SQLException {
		String text = s.st();
		if (!s.trailer())
			return;
		String[] w = text.trim().split("\\s+");
		String what = w.length == 3 ? w[1].toLowerCase() : "";
		if ((what.equals("plans") || what.equals("profiles")) && w[2].matches("(?i)on|off"))
			plans = w[2].equalsIgnoreCase("on");
		else if (what.equals("schema"))
			try (Statement st = s.engine.createStatement()) {
				st.execute("set schema " + w[2]);
			}
		else if (what.equals("dialect") && w[2].matches("(?i)peltanex|mysql"))
			mysql = w[2].equalsIgnoreCase("mysql");
		else
			throw new SQLException("unknown mode: " + text, "42000");
		s.reply();
	}

	/** GetPlan (69): the engine's plan of the last statement while plans are on, else "". */
	private void plan() throws IOException, SQLException {
		if (!s.trailer())
			return;
		StringBuilder sb = new StringBuilder();
		if (plans)
			try (Statement st = s.engine.createStatement(); ResultSet rs = st.executeQuery("explain plan for " + last)) {
				while (rs.next())
					sb.append(rs.getString(1)).append('\n');
			}
		s.reply(new TBTypeFp(new ByteArrayInputStream(sb.toString().getBytes(UTF_8))));
	}

	/**
	 * RunLCK/RunLoad (24): LOCK [TABLE] t [READ|...] takes the engine's table lock (READ, else WRITE)
	 * and in a transaction the stand-in's (Locks) until it ends; UNLOCK, LOAD and UNLOAD, which the
	 * engine lacks, check the table.
	 */
	private void lockOrLoad() throws IOException, SQLException {
		String sql = s.st();
		s.lo(); // taid
		s.timeout = s.lo();
		s.co();
		if (!s.trailer())
			return;
		Matcher m = TABLE.matcher(sql);
		if (!m.matches())
			throw new SQLException("no table in: " + sql, "42000");
		boolean lock = m.group(1).equalsIgnoreCase("lock");
		try (Statement st = s.engine.createStatement()) {
			st.execute(lock ? "lock table " + m.group(2) + (m.group(3).equalsIgnoreCase("read") ? " read" : " write")
				: "select * from " + m.group(2) + " where false");
		}
		if (lock && !s.engine.getAutoCommit())
			s.server.locks.lock(s, m.group(2), !m.group(3).equalsIgnoreCase("read"), s.timeout);
		s.reply(new Result(-1, (ResultSetMetaData) null, m.group(1).toLowerCase().endsWith("lock") ? 52 : 68));
	}

	/**
	 * RuSpc (19): SPOOL INTO file query runs the query (qtype 21, spool out); SPOOL table FROM file
	 * checks the table (spool in). The reply names the client's file.
	 */
	private void spool() throws IOException, SQLException {
		String sql = s.st();
		s.lo(); // taid
		s.timeout = s.lo();
		s.co();
		if (!s.trailer())
			return;
		Matcher m = SPOOL.matcher(sql);
		if (!m.matches())
			throw new SQLException("not SPOOL INTO file query or SPOOL table FROM file: " + sql, "42000");
		if (m.group(1) != null) {
			Result r = new Result(SPOOL_QUID, (ResultSetMetaData) null, 21);
			s.results.put(SPOOL_QUID, r);
			rows(r, new File(m.group(1)).getName(), planned(Dialect.toEngine(m.group(2), mysql)));
			s.reply(r, new TBTypeSt(m.group(1)));
		}
		else {
			table = m.group(3);
			try (PreparedStatement ps = s.engine.prepareStatement("select * from " + table)) {
				ResultSetMetaData md = ps.getMetaData();
				types = new int[md.getColumnCount()];
				for (int c = 0; c < types.length; c++)
					types[c] = md.getColumnType(c + 1);
			}
			s.reply(new Result(-1, (ResultSetMetaData) null, 22), new TBTypeSt(m.group(4)));
		}
	}

	/** The spool file of query and its LOB list: len connID segno T haddr laddr B|C file, a line per value. */
	private void rows(Result r, String base, String query) throws SQLException {
		StringBuilder text = new StringBuilder(), lobs = new StringBuilder();
		try (Statement st = s.engine.createStatement(); ResultSet rs = st.executeQuery(query)) {
			ResultSetMetaData md = rs.getMetaData();
			for (count = 0; rs.next(); count++, text.append('\n'))
				for (int c = 1; c <= md.getColumnCount(); c++) {
					int t = md.getColumnType(c);
					text.append(c > 1 ? "\t" : "");
					if (rs.getObject(c) == null)
						text.append("\\N");
					else if (t == Types.BLOB || t == Types.CLOB) {
						String name = base + "." + r.lobs.size();
						r.lobs.add(t == Types.BLOB ? rs.getBytes(c) : rs.getString(c).getBytes(UTF_8));
						lobs.append(r.lobs.get(r.lobs.size() - 1).length + " 0 " + SPOOL_QUID + " T " + (r.lobs.size() - 1)
							+ " 0 " + (t == Types.BLOB ? "B " : "C ") + name + "\n");
						text.append(name);
					}
					else
						text.append(rs.getString(c).replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r"));
				}
		}
		data = text.toString().getBytes(UTF_8);
		list = lobs.toString().getBytes(UTF_8);
	}

	/** RuSpf (21): the count and the LOB list, then the spool file. */
	private void spoolOut() throws IOException, SQLException {
		if (s.trailer())
			s.reply(counted(count, list), new TBTypeFp(new ByteArrayInputStream(data)));
	}

	/** RuSpr (20): the spool file; its rows go in at once, or after their LOB files (BlSpin) are in. */
	private void spoolIn() throws IOException, SQLException {
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		new TBTypeFp(file).read(s.in, s.wire);
		if (!s.trailer())
			return;
		rows.clear();
		spun.clear();
		StringBuilder lobs = new StringBuilder();
		for (String line : file.size() == 0 ? new String[0] : file.toString(UTF_8).split("\n")) {
			String[] v = line.split("\t", -1);
			if (v.length < types.length)
				throw new SQLException("line " + (rows.size() + 1) + " of the spool file has " + v.length + " values, "
					+ table + " has " + types.length + " columns", "22000");
			rows.add(v);
			for (int c = 0; c < types.length; c++)
				if ((types[c] == Types.BLOB || types[c] == Types.CLOB) && !v[c].equals("\\N"))
					lobs.append(types[c] == Types.BLOB ? "B " : "C ").append(v[c]).append('\n');
		}
		s.reply(counted(lobs.length() == 0 ? insert() : rows.size(), lobs.toString().getBytes(UTF_8)));
	}

	/** BlSpin (46 BLOB, 74 CLOB): the next LOB value of the spool in; flag 0 ends them and the rows go in. */
	private void blob(int code) throws IOException, SQLException {
		byte flag = s.in.readByte();
		TBTypeBl bl = new TBTypeBl();
		if (flag == 1)
			bl.read(s.in, s.wire);
		if (!s.trailer())
			return;
		if (flag == 1)
			spun.add(code == 46 ? bl.getValue().readAllBytes() : new String(bl.getValue().readAllBytes(), UTF_8));
		s.reply(counted(flag == 1 ? 0 : insert(), null));
	}

	/** Inserts the rows read into the table; the number of rows. */
	private int insert() throws SQLException {
		Iterator<Object> lob = spun.iterator();
		try (PreparedStatement ps = s.engine.prepareStatement("insert into " + table + " values (?" + ", ?".repeat(types.length - 1) + ")")) {
			for (String[] v : rows) {
				for (int c = 0; c < types.length; c++)
					ps.setObject(c + 1, v[c].equals("\\N") ? null : types[c] == Types.BLOB || types[c] == Types.CLOB ? lob.next() : unescape(v[c]));
				ps.executeUpdate();
			}
		}
		return rows.size();
	}

	private static String unescape(String v) {
		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < v.length(); k++) {
			char ch = v.charAt(k);
			int e = ch == '\\' && k + 1 < v.length() ? "tnr".indexOf(v.charAt(++k)) : -2;
			sb.append(e == -2 ? ch : e == -1 ? v.charAt(k) : "\t\n\r".charAt(e));
		}
		return sb.toString();
	}

	/** ByCtFp: mustsend, Ct (count, count) and, with a list not empty, the list in chunks; no list: Ct alone. */
	private static TBType counted(int n, byte[] list) {
		return new TBType() {
			public void write(DataOutput o, TBXConnectionIf c) throws IOException, SQLException {
				boolean send = list != null && list.length > 0;
				if (list != null)
					o.writeByte(send ? 1 : 0);
				o.writeInt(n);
				o.writeInt(n);
				if (send)
					new TBTypeFp(new ByteArrayInputStream(list)).write(o, c);
			}
			public void read(DataInput i, TBXConnectionIf c) { throw new UnsupportedOperationException(); }
			public String logString(TBXConnectionIf c) { return "ByCtFp(" + n + ")"; }
		};
	}
}
