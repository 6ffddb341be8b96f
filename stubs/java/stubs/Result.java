// Stand-in (not part of the driver): one query of the stand-in server, kept under the query id
// (quid) the client gave it. It stands in for the database server's query state: it runs the
// statement on the engine, holds the query descriptor (Qd) and the result rows, encoded once as
// the client's tuples, and hands them out in tuple blocks (Tb) for DML, Eval, CursorOpen and
// CursorFetch. BLOB and CLOB values stay here, behind their locators, until the query is closed.
package stubs;

import java.io.DataOutput;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.stypes.TBType;
import peltanex.tbx.stypes.TBTypeSt;
import peltanex.tbx.stypes.TBTypeTb;
import peltanex.tbx.stypes.TBTypeTspec;
import peltanex.tbx.tuple.TBTuple;
import peltanex.tbx.types.TBBits;
import peltanex.tbx.types.TBNumeric;
import peltanex.tbx.types.TBTimespan;
import peltanex.tbx.types.helpers.TBObject;

final class Result implements TBType {

	static final int SELECT = 41, DML = 33, DDL = 15;
	static final Pattern FOR_UPDATE = Pattern.compile("(?i)\\bfor\\s+update\\b");
	/** a tuple block ends after the row that passes this many bytes */
	private static final int BLOCK = 32000;

	final int quid;
	int qtype;
	/** the update count of a statement without result rows */
	final int count;
	final List<byte[]> rows = new ArrayList<>();
	final List<byte[]> lobs = new ArrayList<>();
	/** the next row a forward cursor hands out (0-based) */
	int next;
	/** the parameters (P) of a stored statement */
	TBType[] params = {};
	/** a query for update hands out one row a block and stays open until Close; current: its row in hand */
	boolean forUpdate;
	int current;

	int[] ftype = new int[0], lowf, highf;
	TBTypeTspec[] tspec;
	private String[][] names;

	/** Runs sql on st; a statement without rows gets qtype nonSelect. */
	Result(int quid, Statement st, String sql, int nonSelect, TBXConnectionIf wire) throws SQLException {
		this(quid, st, st.execute(sql), nonSelect, wire);
		forUpdate = FOR_UPDATE.matcher(sql).find();
	}

	/** The result of st, which has run: rows, or an update count and qtype nonSelect. */
	Result(int quid, Statement st, boolean hasRows, int nonSelect, TBXConnectionIf wire) throws SQLException {
		this.quid = quid;
		if (hasRows) {
			qtype = SELECT;
			count = -1;
			try (ResultSet rs = st.getResultSet()) {
				describe(rs.getMetaData());
				while (rs.next())
					rows.add(row(rs, wire));
			}
		}
		else {
			qtype = nonSelect;
			count = st.getUpdateCount();
		}
	}

	/** The descriptor of a statement before it runs: qtype and the columns of md (none if null). */
	Result(int quid, ResultSetMetaData md, int qtype) throws SQLException {
		this.quid = quid;
		this.qtype = qtype;
		count = -1;
		if (md != null)
			describe(md);
	}

	private void describe(ResultSetMetaData md) throws SQLException {
		int n = md.getColumnCount();
		ftype = new int[n];
		lowf = new int[n];
		highf = new int[n];
		tspec = new TBTypeTspec[n];
		names = new String[n][];
		for (int i = 0; i < n; i++) {
			int c = i + 1, t = md.getColumnType(c);
			String name = md.getColumnTypeName(c);
			short prec = (short) Math.min(md.getPrecision(c), 32670);
			switch (t) {
				case Types.INTEGER: ftype[i] = 1; break;
				case Types.BIGINT: ftype[i] = 31; break;
				case Types.SMALLINT: ftype[i] = 6; break;
				case Types.TINYINT: ftype[i] = 5; break;
				case Types.NUMERIC: case Types.DECIMAL: ftype[i] = 3; break;
				case Types.DOUBLE: case Types.FLOAT: ftype[i] = 2; break;
				case Types.REAL: ftype[i] = 7; break;
				case Types.CHAR: case Types.NCHAR: ftype[i] = 4; break;
				case Types.BOOLEAN: ftype[i] = 11; break;
				case Types.BIT: ftype[i] = name.startsWith("BIT") ? 14 : 11; break;
				case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: ftype[i] = 12; break;
				case Types.DATE: ftype[i] = 8; lowf[i] = 4; highf[i] = 6; break;
				case Types.TIME: case Types.TIME_WITH_TIMEZONE: ftype[i] = 8; lowf[i] = 1; highf[i] = 3; break;
				case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE: ftype[i] = 8; highf[i] = 6; break;
				case Types.BLOB: ftype[i] = 13; break;
				case Types.CLOB: case Types.NCLOB: ftype[i] = 34; break;
				case Types.NULL: ftype[i] = 15; break;
				default:
					ftype[i] = name.startsWith("INTERVAL") ? 9 : 29;
			}
			if (ftype[i] == 9) { // INTERVAL <high> [TO <low>]: the fields YY=6 .. SS=1, seconds with ms
				String[] w = name.split(" ");
				highf[i] = field(w[1]);
				lowf[i] = field(w[w.length - 1]);
			}
			if (ftype[i] == 3)
				tspec[i] = new TBTypeTspec(3, (short) Math.min(md.getPrecision(c), 30), (short) md.getScale(c));
			else if (ftype[i] == 8 || ftype[i] == 9)
				tspec[i] = new TBTypeTspec(ftype[i], (short) lowf[i], (short) highf[i]);
			else
				tspec[i] = new TBTypeTspec(ftype[i], prec);
			names[i] = new String[] { md.getColumnLabel(c), md.getColumnName(c), md.getTableName(c), md.getSchemaName(c) };
		}
	}

	private static int field(String f) {
		int k = Arrays.asList("SECOND", "MINUTE", "HOUR", "DAY", "MONTH", "YEAR").indexOf(f);
		return k == 0 ? 0 : k + 1;
	}

	/** One result row as the client reads a simple tuple. */
	private byte[] row(ResultSet rs, TBXConnectionIf wire) throws SQLException {
		TBTuple tuple = new TBTuple();
		boolean floats = false;
		for (int i = 0; i < ftype.length; i++) {
			floats |= ftype[i] == 2 || ftype[i] == 7;
			tuple.setColumnValue(i + 1, value(rs, i, wire));
		}
		byte[] d = tuple.getDataTuple(false);
		int n = ftype.length, end = (d[2 * n] & 0xFF) << 8 | d[2 * n + 1] & 0xFF;
		// the next tuple starts at the end offset, or after the float strings at the next 8 bytes
		return Arrays.copyOf(d, floats ? (d.length + 7) / 8 * 8 : end);
	}

	private TBObject value(ResultSet rs, int i, TBXConnectionIf wire) throws SQLException {
		int c = i + 1, t = ftype[i];
		Object o = rs.getObject(c);
		if (t == 13 || t == 34) {
			Locator v = new Locator(t, 0, quid, lobs.size());
			if (o == null)
				v.setNull();
			else {
				byte[] b = t == 13 ? rs.getBytes(c) : rs.getString(c).getBytes(StandardCharsets.UTF_8);
				v = new Locator(t, b.length, quid, lobs.size());
				lobs.add(b);
			}
			return v;
		}
		if (t == 9 && o != null)
			return timespan(rs.getString(c), lowf[i], highf[i]);
		TBObject v = wire.getWrapper(t);
		if (o == null) {
			v.setNull();
			return v;
		}
		switch (t) {
			case 1: case 5: case 6: case 31: v.setLong(rs.getLong(c)); break;
			case 2: case 7: v.setDouble(rs.getDouble(c)); break;
			case 3: // the column's digits and scale as they are (V1)
				v.setBigDecimal(rs.getBigDecimal(c));
				((TBNumeric) v).setNumericsV1();
				break;
			case 11: v.setBoolean(rs.getBoolean(c)); break;
			case 12: v.setBytes(rs.getBytes(c)); break;
			case 14: v = bits(rs.getString(c)); break;
			case 8:
				if (lowf[i] == 4)
					v.setDate(rs.getDate(c));
				else if (highf[i] == 3)
					v.setTime(rs.getTime(c));
				else
					v.setTimestamp(rs.getTimestamp(c));
				break;
			default: v.setString(rs.getString(c));
		}
		return v;
	}

	/** "0110" as the bits value: the bit count, then the bits from the most significant one on. */
	private static TBObject bits(String s) throws SQLException {
		byte[] b = new byte[4 + (s.length() + 7) / 8];
		b[0] = (byte) (s.length() >>> 24);
		b[1] = (byte) (s.length() >>> 16);
		b[2] = (byte) (s.length() >>> 8);
		b[3] = (byte) s.length();
		for (int k = 0; k < s.length(); k++)
			if (s.charAt(k) == '1')
				b[4 + k / 8] |= 0x80 >> k % 8;
		return new TBBits(b, 14);
	}

	/** The engine's interval text ("-1 02:03:04.500000", "3-04") as a timespan [highf:lowf]. */
	private static TBObject timespan(String s, int lowf, int highf) throws SQLException {
		int sign = s.startsWith("-") ? 2 : 1;
		String[] p = s.replaceFirst("^[-+]", "").split("[ :.-]");
		int[] val = new int[7];
		for (int k = 0, f = highf; k < p.length && f >= lowf; k++, f--)
			val[f - lowf] = Integer.parseInt(f == 0 ? (p[k] + "00").substring(0, 3) : p[k]);
		return new TBTimespan(lowf | highf << 4 | sign << 8, val);
	}

	/**
	 * Rows from..to-1 as a tuple block; enhanced tuples carry their 1-based row index in front and
	 * end on 8 bytes.
	 */
	TBTypeTb block(int from, int to, boolean enhanced) {
		byte[] buf = new byte[0];
		int len = 0;
		if (from < to)
			current = from;
		for (int r = from; r < to; r++) {
			byte[] t = rows.get(r);
			int size = enhanced ? 8 + (t.length + 7) / 8 * 8 : t.length;
			buf = Arrays.copyOf(buf, len + size);
			if (enhanced) {
				buf[len + 3] = (byte) (r + 1);
				buf[len + 2] = (byte) ((r + 1) >>> 8);
				buf[len + 1] = (byte) ((r + 1) >>> 16);
				buf[len] = (byte) ((r + 1) >>> 24);
			}
			System.arraycopy(t, 0, buf, len + (enhanced ? 8 : 0), t.length);
			len += size;
		}
		TBTypeTb tb = new TBTypeTb(buf, len);
		if (to >= rows.size())
			tb.setEod();
		return tb;
	}

	/** The end of the block that starts at row from (forward) or ends before row to (reverse). */
	int blockEnd(int from, boolean forward) {
		int r = from, bytes = 0;
		while (forward ? r < rows.size() : r > 0) {
			bytes += rows.get(forward ? r : r - 1).length + 16;
			r += forward ? 1 : -1;
			if (bytes > BLOCK || forUpdate)
				break;
		}
		return r;
	}

	/** Writes the query descriptor (Qd). */
	public void write(DataOutput out, TBXConnectionIf con) throws IOException, SQLException {
		out.writeInt(quid);
		out.writeShort(qtype);
		out.writeShort(0);
		out.writeShort(ftype.length);
		out.writeShort(params.length);
		for (int i = 0; i < ftype.length; i++) {
			out.writeShort(ftype[i]);
			tspec[i].write(out, con);
			out.writeByte(0);
			new TBTypeSt(names[i][0]).write(out, con);
			if (con.supportsFeature(65536L)) {
				new TBTypeSt(names[i][1]).write(out, con);
				new TBTypeSt(names[i][2]).write(out, con);
			}
			if (con.supportsFeature(1048576L))
				new TBTypeSt(names[i][3]).write(out, con);
		}
		for (TBType p : params)
			p.write(out, con);
	}

	public void read(java.io.DataInput in, TBXConnectionIf con) { throw new UnsupportedOperationException(); }

	public String logString(TBXConnectionIf con) { return "Qd(" + quid + ")"; }
}
