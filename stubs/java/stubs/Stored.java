// Stand-in (not part of the driver): the stored (prepared) statements of one stand-in session. It
// stands in for the database server's Store (39), OpenSto (37), CursorOpenStored (63), RunSto (38)
// and DropSto (40), and for the positioned UpdPos (28), DelPos (27), UpdSto (35) and DelSto (36): it
// prepares each statement on the engine, describes its parameters (type, mode 'I'/'O'/'B', name) in
// the query descriptor, binds the parameter tuples the driver sends, and answers a CALL with one row
// of its OUT and INOUT values. A positioned statement acts on the row that a query for update has in
// hand (such a query hands out one row at a time); the row is found by its values.
package stubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.stypes.TBType;
import peltanex.tbx.stypes.TBTypeBu;
import peltanex.tbx.stypes.TBTypeLo;
import peltanex.tbx.stypes.TBTypeQd;
import peltanex.tbx.stypes.TBTypeSh;
import peltanex.tbx.stypes.TBTypeSt;
import peltanex.tbx.stypes.TBTypeTb;
import peltanex.tbx.stypes.TBTypeTspec;
import peltanex.tbx.tuple.TBTuple;
import peltanex.tbx.types.helpers.TBObject;

final class Stored {

	private static final Pattern CALL = Pattern.compile("(?is)\\s*\\{?\\s*call\\s+([\\w.\"]+)\\s*\\(");
	private static final Pattern CURRENT = Pattern.compile("(?i)\\s+where\\s+current\\s+(of\\s+)?\\S+");

	/** A statement on the engine; a procedure call is a CallableStatement. */
	private static final class Sto {
		String sql;
		PreparedStatement ps;
		/** the parameters the engine does not take: 1 for the return value of a function */
		int skip;
		byte[] modes;
		/** the OUT and INOUT values of a procedure call as a row */
		PreparedStatement outs;
		Result desc;
	}

	private final StandInSession s;
	private final Map<Integer, Sto> stored = new HashMap<>();
	private int lastId;

	Stored(StandInSession s) {
		this.s = s;
	}

	void serve(int code) throws IOException, SQLException {
		switch (code) {
			case 39: store(); break;
			case 37: case 63: open(code); break;
			case 38: run(); break;
			case 40: {
				Sto t = stored.remove(s.lo());
				if (s.trailer()) {
					if (t != null)
						t.ps.close();
					s.reply();
				}
				break;
			}
			case 28: { // St stmt, Lo quid
				String sql = s.st();
				int quid = s.lo();
				if (s.trailer())
					positioned(quid, sql, new Object[0]);
				break;
			}
			case 27: { // Lo quid
				int quid = s.lo();
				if (s.trailer())
					positioned(quid, null, new Object[0]);
				break;
			}
			case 35: { // Lo quid, Lo stmtId, Tb params
				int quid = s.lo(), id = s.lo();
				byte[] tb = tb();
				if (s.trailer())
					positioned(quid, sto(id).sql, sets(tb, 1)[0]);
				break;
			}
			case 36: { // Lo quid, Lo stmtId
				int quid = s.lo(), id = s.lo();
				if (s.trailer())
					positioned(quid, sto(id).sql, new Object[0]);
			}
		}
	}

	private Sto sto(int id) throws SQLException {
		Sto t = stored.get(id);
		if (t == null)
			throw new SQLException("statement " + id + " is not stored", "HY000");
		s.ext.planned(Dialect.toEngine(t.sql, s.ext.mysql));
		return t;
	}

	// ---------------------------------------------------------------- Store

	/** Store (39): St stmt, Mt, Lo timeout; the reply is the statement id and the descriptor. */
	private void store() throws IOException, SQLException {
		String sql = s.st();
		s.mt();
		s.lo(); // timeout
		if (!s.trailer())
			return;
		Sto t = prepare(sql);
		stored.put(++lastId, t);
		s.reply(new TBTypeLo(lastId), t.desc);
	}

	private Sto prepare(String sql) throws SQLException {
		Sto t = new Sto();
		t.sql = sql;
		// a positioned statement is prepared for its descriptor only
		String e = CURRENT.matcher(Dialect.toEngine(sql, s.ext.mysql)).replaceFirst(" where false");
		Matcher call = CALL.matcher(e);
		boolean isCall = call.lookingAt();
		String name = isCall ? call.group(1).replaceAll(".*\\.|\"", "").toUpperCase() : null;
		boolean function = false;
		if (isCall)
			try (ResultSet f = s.engine.getMetaData().getFunctions(null, null, name)) {
				function = f.next();
			}
		if (function) {
			// {? = call f(?)} comes as call f(?,?): the first parameter takes the return value
			e = e.substring(0, call.end()) + e.substring(call.end()).replaceFirst("^\\s*\\?\\s*,?", "");
			t.skip = 1;
		}
		t.ps = isCall && !function ? s.engine.prepareCall(e) : s.engine.prepareStatement(e);
		ParameterMetaData p = t.ps.getParameterMetaData();
		ResultSetMetaData md = t.ps.getMetaData();
		int n = t.skip + p.getParameterCount();
		t.modes = new byte[n];
		String[] names = new String[n], types = new String[n];
		List<String> outs = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			int k = i - t.skip + 1, mode = i < t.skip ? ParameterMetaData.parameterModeOut : p.getParameterMode(k);
			t.modes[i] = (byte) (mode == ParameterMetaData.parameterModeOut ? 'O' : mode == ParameterMetaData.parameterModeInOut ? 'B' : 'I');
			types[i] = i < t.skip ? type(md.getColumnTypeName(1), md.getPrecision(1), md.getScale(1))
				: type(p.getParameterTypeName(k), p.getPrecision(k), p.getScale(k));
			names[i] = "";
			if (t.modes[i] != 'I' && !function)
				outs.add(types[i]);
		}
		if (isCall && !function)
			try (ResultSet rs = s.engine.getMetaData().getProcedureColumns(null, null, name, null)) {
				for (int i = 0; rs.next() && i < n; i++)
					names[i] = rs.getString("COLUMN_NAME");
			}
		if (!outs.isEmpty())
			md = (t.outs = s.engine.prepareStatement(values(outs))).getMetaData();
		t.desc = new Result(-1, md, isCall ? 141 : md != null && md.getColumnCount() > 0 ? Result.SELECT : Result.DML);
		t.desc.params = new TBType[n];
		if (n > 0)
			try (PreparedStatement ps = s.engine.prepareStatement(values(Arrays.asList(types)))) {
				Result r = new Result(-1, ps.getMetaData(), 0);
				for (int i = 0; i < n; i++)
					t.desc.params[i] = param(t.modes[i], names[i], r.ftype[i], r.tspec[i]);
			}
		return t;
	}

	/** the engine's type text for a cast */
	private static String type(String name, int precision, int scale) {
		return name.matches("(?i)(VAR)?(CHAR|BINARY).*") ? name + "(" + precision + ")"
			: name.matches("(?i)DECIMAL|NUMERIC") ? name + "(" + precision + "," + scale + ")" : name;
	}

	/** a row of parameters of the given types */
	private static String values(List<String> types) {
		StringBuilder sb = new StringBuilder("values (");
		for (String t : types)
			sb.append(sb.length() > 8 ? ", " : "").append("cast(? as ").append(t).append(")");
		return sb.append(")").toString();
	}

	/** a parameter (P): mode if comm > 9, name if comm > 8, type and its Tspec */
	private static TBType param(byte mode, String name, int ftype, TBTypeTspec tspec) {
		return new Written() {
			public void write(DataOutput out, TBXConnectionIf con) throws IOException, SQLException {
				if (con.getCommVersion() > 9)
					out.writeByte(mode);
				if (con.getCommVersion() > 8)
					new TBTypeSt(name).write(out, con);
				out.writeShort(ftype);
				tspec.write(out, con);
			}
		};
	}

	// ---------------------------------------------------------------- runs

	/**
	 * OpenSto (37): Lo stmtId, Lo taid, Lo quid, Tb params, Lo timeout, Sh 0, Co; CursorOpenStored
	 * (63) the same and Lo mode. The replies are those of DML (17) and CursorOpen (62).
	 */
	private void open(int code) throws IOException, SQLException {
		int id = s.lo();
		s.lo(); // taid
		int quid = s.lo();
		byte[] tb = tb();
		s.timeout = s.lo();
		s.sh(); // needalign
		s.co();
		if (code == 63)
			s.lo(); // mode
		if (!s.trailer())
			return;
		Sto t = sto(id);
		Object[] args = sets(tb, 1)[0];
		bind(t, args);
		Result r;
		if (t.ps instanceof CallableStatement) {
			OutOfBand.run(s, t.ps, st -> t.ps.execute());
			for (int i = 0, k = 0; i < args.length && t.outs != null; i++)
				if (t.modes[i] != 'I')
					t.outs.setObject(++k, ((CallableStatement) t.ps).getObject(i + 1));
			r = t.outs == null ? new Result(quid, (ResultSetMetaData) null, 0) : new Result(quid, t.outs, t.outs.execute(), Result.DML, s.wire);
		}
		else
			r = OutOfBand.run(s, t.ps, st -> new Result(quid, t.ps, t.ps.execute(), Result.DML, s.wire));
		r.qtype = t.desc.qtype;
		r.params = t.desc.params;
		r.forUpdate = Result.FOR_UPDATE.matcher(t.sql).find();
		s.results.put(quid, r);
		if (!s.wire.supportsFeature(268435456L))
			s.reply(r);
		else if (code == 37)
			s.reply(r, s.forward(r), new TBTypeSh(s.closed(r)));
		else {
			int end = r.blockEnd(0, true);
			s.reply(r, new TBTypeLo(1), new TBTypeLo(end), new TBTypeLo(r.rows.size()), r.block(0, end, true), new TBTypeSh((short) 0));
		}
	}

	/** binds the IN and INOUT values, and registers the OUT and INOUT parameters of a call */
	private static void bind(Sto t, Object[] args) throws SQLException {
		t.ps.clearParameters();
		for (int i = t.skip; i < args.length; i++) {
			int k = i - t.skip + 1;
			if (t.modes[i] != 'O')
				t.ps.setObject(k, args[i]);
			if (t.modes[i] != 'I')
				((CallableStatement) t.ps).registerOutParameter(k, t.ps.getParameterMetaData().getParameterType(k));
		}
	}

	/**
	 * RunSto (38): Lo stmtId, Lo taid, Tb params, Lo timeout, Sh 0, and with comm > 10 Lo paramsets
	 * and Co. One count a parameter set; on an error the counts of the sets done follow the error.
	 */
	private void run() throws IOException, SQLException {
		int id = s.lo();
		s.lo(); // taid
		byte[] tb = tb();
		s.timeout = s.lo();
		s.sh(); // needalign
		int n = 1;
		if (s.wire.getCommVersion() > 10) {
			n = s.lo();
			s.co();
		}
		int[] done = new int[n];
		int k = 0;
		if (!s.trailer()) {
			counts(new int[0]).write(s.out, s.wire);
			s.out.flush();
			return;
		}
		try {
			Sto t = sto(id);
			for (Object[] args : sets(tb, n)) {
				bind(t, args);
				done[k] = OutOfBand.run(s, t.ps, st -> t.ps.executeUpdate());
				k++;
			}
			s.reply(t.desc, counts(done), new TBTypeTb());
		}
		catch (SQLException e) {
			s.fail(StandInSession.code(e), e.getMessage());
			if (s.wire.getCommVersion() > 10)
				counts(Arrays.copyOf(done, k)).write(s.out, s.wire);
			s.out.flush();
		}
	}

	/** the rest of an error reply to RunSto: the counts of no set */
	void failed() throws IOException {
		if (s.wire.getCommVersion() > 10)
			s.out.writeInt(0);
		s.out.flush();
	}

	/** the update counts (Mct) */
	private static TBType counts(int[] n) {
		return new Written() {
			public void write(DataOutput out, TBXConnectionIf con) throws IOException {
				if (con.getCommVersion() > 10)
					out.writeInt(n.length);
				for (int c : n) {
					out.writeInt(c);
					out.writeInt(c);
				}
			}
		};
	}

	// ---------------------------------------------------------------- positioned statements

	/**
	 * The statement sql (null: a delete) on the row of cursor quid in hand, found by the values of
	 * its columns of the cursor's table; args are sql's own parameters.
	 */
	private void positioned(int quid, String sql, Object[] args) throws IOException, SQLException {
		Result r = s.results.get(quid);
		if (r == null || !r.forUpdate)
			throw new SQLException("query " + quid + " is not open for update", "24000");
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		r.write(new DataOutputStream(b), s.wire);
		TBTypeQd qd = new TBTypeQd();
		qd.read(new DataInputStream(new ByteArrayInputStream(b.toByteArray())), s.wire);
		TBTuple row = new TBTuple(qd, new DataInputStream(new ByteArrayInputStream(r.rows.get(r.current))), s.wire, TBTuple.TYPE_SIMPLE);
		String table = qd.getTableName(1);
		StringBuilder where = new StringBuilder(" where true");
		List<Object> keys = new ArrayList<>(Arrays.asList(args));
		for (int i = 1; i <= qd.getFieldNo(); i++) {
			TBObject v = row.getColumnValue(i);
			if (!qd.getTableName(i).equals(table) || v.getTBType() == 13 || v.getTBType() == 34)
				continue;
			where.append(" and \"").append(qd.getColumnName(i)).append(v.isNull() ? "\" is null" : "\" = ?");
			if (!v.isNull())
				keys.add(value(v));
		}
		String e = sql != null ? Dialect.toEngine(sql, s.ext.mysql) : "delete from \"" + qd.getSchemaName(1) + "\".\"" + table + "\"";
		try (PreparedStatement ps = s.engine.prepareStatement(CURRENT.matcher(e).replaceFirst("") + where)) {
			for (int k = 0; k < keys.size(); k++)
				ps.setObject(k + 1, keys.get(k));
			ps.executeUpdate();
		}
		s.reply();
	}

	// ---------------------------------------------------------------- parameter tuples

	/** a tuple block (Tb): Sh eod, Lo high, Lo low, Bu data */
	private byte[] tb() throws IOException, SQLException {
		s.sh();
		s.lo();
		s.lo();
		TBTypeBu b = new TBTypeBu();
		b.read(s.in, s.wire);
		return b.getValue();
	}

	private static int u16(byte[] b, int at) {
		return (b[at] & 0xFF) << 8 | b[at + 1] & 0xFF;
	}

	/**
	 * The parameter sets of a block: the type tuple (one i16 type code a parameter), then one data
	 * tuple a set, each on 8 bytes, FLOAT and DOUBLE values followed by their text.
	 */
	private Object[][] sets(byte[] b, int count) throws SQLException {
		int slots = u16(b, 0) / 2, last = u16(b, 2 * slots - 2), n = last < u16(b, 0) ? last : slots - 1;
		int[] type = new int[n];
		for (int i = 0; i < n; i++)
			type[i] = (short) u16(b, u16(b, 2 * i));
		Object[][] sets = new Object[count][n];
		for (int k = 0, p = (u16(b, 2 * n) + 7) / 8 * 8; k < count; k++) {
			int e = p + u16(b, p + 2 * n);
			for (int i = 0; i < n; i++) {
				int from = p + u16(b, p + 2 * i), to = p + u16(b, p + 2 * i + 2);
				if (type[i] == 2 || type[i] == 7)
					while (b[e++] != 0)
						;
				if (from < to && type[i] == 27)
					sets[k][i] = s.lobs.param(b, from);
				else if (from < to) {
					TBObject v = s.wire.getWrapper(type[i]);
					v.setFromBytes(Arrays.copyOfRange(b, from, to));
					sets[k][i] = value(v);
				}
			}
			p += (e - p + 7) / 8 * 8;
		}
		return sets;
	}

	/** a value as the engine takes it */
	private static Object value(TBObject v) throws SQLException {
		if (v.isNull())
			return null;
		switch (v.getTBType()) {
			case 1: case 5: case 6: return v.getInt();
			case 31: return v.getLong();
			case 3: return v.getBigDecimal();
			case 2: return v.getDouble();
			case 7: return v.getFloat();
			case 11: return v.getBoolean();
			case 12: return v.getBytes();
			case 8: { // the qualifier's low and high field: DD..YY a date, ..HH a time
				int qual = v.getInternalValue()[3];
				return (qual & 0xF) == 4 ? v.getDate() : (qual >> 4 & 0xF) <= 3 ? v.getTime() : v.getTimestamp();
			}
			default: return v.getString();
		}
	}

	/** a value the stand-in only writes */
	private abstract static class Written implements TBType {
		public void read(DataInput in, TBXConnectionIf con) {
			throw new UnsupportedOperationException();
		}

		public String logString(TBXConnectionIf con) {
			return getClass().getName();
		}
	}
}
