// Stand-in (not part of the driver): one client session of the stand-in database server. It stands
// in for the database server's side of the wire protocol as the driver's own classes write and
// read it: it reads each request field by field with the project's stypes, runs the work on its
// own connection to the embedded SQL engine, and writes the reply. It works over any
// InputStream/OutputStream pair, not only a socket.
package stubs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import peltanex.tbx.java.TBXRotorInputStream;
import peltanex.tbx.java.TBXRotorOutputStream;
import peltanex.tbx.stypes.TBType;
import peltanex.tbx.stypes.TBTypeCo;
import peltanex.tbx.stypes.TBTypeError;
import peltanex.tbx.stypes.TBTypeLo;
import peltanex.tbx.stypes.TBTypePd;
import peltanex.tbx.stypes.TBTypeSh;
import peltanex.tbx.stypes.TBTypeSt;
import peltanex.tbx.stypes.TBTypeTb;
import peltanex.tbx.stypes.TBTypeUSh;
import peltanex.tbx.util.TBXCrypt;

public class StandInSession implements Runnable {

	/** feature bits offered: 1 rotor streams, 2 properties, 32 plans, 1024 cancels (OutOfBand), 2048 password crypt, 8192 autocommit */
	static final int FEATURES0 = 1 | 2 | 32 | 1024 | 2048 | 8192;
	/** 2^16 names, 2^20 schemas, 2^22 batches in autocommit, 2^28 rows with the open */
	static final int FEATURES1 = 0x0001 | 0x0010 | 0x0040 | 0x1000;
	static final int COMMVERSION = 11, SPOOLVERSION = 4;

	protected final StandInServer server;
	protected final Wire wire = new Wire();
	private OutputStream rawOut;
	private BufferedInputStream bufIn;
	protected DataInputStream in;
	protected DataOutputStream out;
	protected Connection engine;
	protected final Map<Integer, Result> results = new HashMap<>();
	protected final Stored stored = new Stored(this);
	protected final Lobs lobs = new Lobs(this);
	protected final Extensions ext = new Extensions(this);
	private final int pid;
	/** TLS on the session's socket (StandInTls), or null */
	protected StandInTls tls;
	/** the database name, and the lock timeout (seconds) of the statement in hand */
	protected String db;
	protected int timeout;

	public StandInSession(StandInServer server, InputStream in, OutputStream out, int pid) {
		this.server = server;
		this.pid = pid;
		restream(in, out);
	}

	/** Serves over these streams from now on (the constructor's, or those of TLS on the socket). */
	void restream(InputStream in, OutputStream out) {
		rawOut = out;
		bufIn = new BufferedInputStream(in, 65536);
		this.in = new DataInputStream(bufIn);
		this.out = new DataOutputStream(new BufferedOutputStream(out, 65536));
	}

	/** Serves requests until Dconn or the end of the input. */
	public void run() {
		try {
			while (serve(in.readInt()))
				;
		}
		catch (EOFException | SocketException e) {
			// the client went away
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			server.locks.release(this);
			try {
				if (engine != null)
					engine.close();
			}
			catch (SQLException e) {
				// the engine rolls an open transaction back
			}
		}
	}

	/** Serves one request; false ends the session. */
	protected boolean serve(int code) throws IOException {
		try {
			switch (code) {
				case 5: kernel(); break;
				case 9: login(); break;
				case 10: conn(); break;
				case 11: dconn(); return false;
				case 12: bt(); break;
				case 13: ct(); break;
				case 14: at(); break;
				case 17: dml(); break;
				case 22: runDDL(); break;
				case 23: runMQL(); break;
				case 25: close(); break;
				case 26: eval(); break;
				case 27: case 28: case 35: case 36: case 37: case 38: case 39: case 40: case 63: stored.serve(code); break;
				case 31: version(); break;
				case 60: commvers(); break;
				case 62: cursorOpen(); break;
				case 64: cursorFetch(); break;
				case 66: dbProperty(); break;
				case 71: case 72: OutOfBand.late(this, code); break;
				case 44: case 65: case 73: case 76: case 77: lobs.read(code); break;
				case 45: case 75: lobs.make(code); break;
				case 19: case 20: case 21: case 24: case 46: case 49: case 69: case 74: ext.serve(code); break;
				default:
					// the request's fields are unknown, so the stream cannot be followed further
					fail(5000, "request " + code + " is not served by the stand-in server");
					return false;
			}
		}
		catch (SQLException e) {
			fail(code(e), (code(e) == 9001 ? "compile error: " : "") + e.getMessage());
			if (code == 38)
				stored.failed();
		}
		catch (RuntimeException e) { // a value the stand-in cannot map
			e.printStackTrace();
			fail(5000, e.toString());
			if (code == 38)
				stored.failed();
		}
		return true;
	}

	// ---------------------------------------------------------------- reading requests

	protected int lo() throws IOException, SQLException {
		TBTypeLo v = new TBTypeLo();
		v.read(in, wire);
		return v.getValue();
	}

	protected short sh() throws IOException, SQLException {
		TBTypeSh v = new TBTypeSh();
		v.read(in, wire);
		return v.getValue();
	}

	protected String st() throws IOException, SQLException {
		TBTypeSt v = new TBTypeSt();
		v.read(in, wire);
		return v.getValue();
	}

	protected int ush() throws IOException, SQLException {
		TBTypeUSh v = new TBTypeUSh();
		v.read(in, wire);
		return v.getValue();
	}

	/** the consistency of a statement, on the wire only with feature 8192 */
	protected void co() throws IOException, SQLException {
		new TBTypeCo((short) 3).read(in, wire);
	}

	/** the client's transaction id (Mt): host, application id, lf id, sequence; opaque here */
	protected void mt() throws IOException {
		in.readFully(new byte[24]);
	}

	/**
	 * Reads the request's trailing error block. A client-side failure there is answered with
	 * that error, and the request is not served: false.
	 */
	protected boolean trailer() throws IOException, SQLException {
		TBTypeError e = new TBTypeError();
		e.read(in, wire);
		if (e.getErrorCode() != 0)
			fail(e.getErrorCode(), e.getErrorMessage());
		return e.getErrorCode() == 0;
	}

	// ---------------------------------------------------------------- writing replies

	protected void reply(TBType... values) throws IOException, SQLException {
		out.writeInt(0);
		for (TBType v : values)
			v.write(out, wire);
		out.writeInt(0);
		out.flush();
	}

	protected void fail(int code, String msg) throws IOException {
		try {
			new TBTypeError(code, msg == null ? "" : msg).write(out, wire);
		}
		catch (SQLException e) {
			throw new IOException(e);
		}
		out.flush();
	}

	/**
	 * The error code for an engine error: the driver's codes for the kinds it tells apart,
	 * otherwise an ordinary error (5000), or a "compile error" (9001) for other syntax errors.
	 */
	static int code(SQLException e) {
		String s = e.getSQLState() == null ? "" : e.getSQLState();
		if (s.startsWith("23")) return 9094;
		if (s.startsWith("40")) return 1;
		switch (s) {
			case "22012": return 0x4A38;
			case "22001": return 0x4287;
			case "22003": return 0x4A39;
			case "22018": return 0x4A3B;
			case "42501": return 9082;
			case "42504": return 8052;
		}
		return s.startsWith("42") ? 9001 : 5000;
	}

	// ---------------------------------------------------------------- connect and login

	/** Kernel (5): this socket stays, no multiplexer, no early Commvers. */
	protected void kernel() throws IOException, SQLException {
		lo(); // the client's machine flags
		if (trailer())
			reply(new TBTypeUSh(0), new TBTypeSh((short) 0), new TBTypePd(pid), new TBTypeLo(tls == null ? 0 : tls.kernelType()), new TBTypeLo(pid));
	}

	/** Conn (10): the database name; opens the engine's database of that name. */
	protected void conn() throws IOException, SQLException {
		String db = st();
		if (!trailer())
			return;
		engine = server.open(this.db = db);
		reply(new TBTypeSh((short) 0));
	}

	/** Commvers (60): agrees on versions and features, then switches to the rotor streams (1). */
	protected void commvers() throws IOException, SQLException {
		int n = ush();
		int[] v = new int[Math.max(n + 1, 6)];
		for (int k = 1; k <= n; k++)
			v[k] = ush();
		if (!trailer())
			return;
		if (tls != null && tls.early) {
			tls.commvers(this, v);
			return;
		}
		int comm = Math.min(COMMVERSION, v[1]), spool = Math.min(SPOOLVERSION, v[2]);
		int f0 = FEATURES0 & v[3], f1 = FEATURES1 & v[4];
		reply(new TBTypeUSh(5), new TBTypeUSh(comm), new TBTypeUSh(spool), new TBTypeUSh(f0), new TBTypeUSh(f1), new TBTypeUSh(0));
		wire.negotiate(comm, spool, (long) f1 << 16 | f0);
		if ((f0 & 1) != 0) {
			byte[] key = new byte[16];
			in = new DataInputStream(new BufferedInputStream(new TBXRotorInputStream(bufIn, key, 256), 65536));
			out = new DataOutputStream(new BufferedOutputStream(new TBXRotorOutputStream(rawOut, key, 256), 65536));
		}
	}

	/** DbProperty (66) */
	protected void dbProperty() throws IOException, SQLException {
		String name = st();
		if (!trailer())
			return;
		String value;
		switch (name) {
			case "insensitive": value = "true"; break; // the engine folds unquoted names; the catalog's match in any case
			case "codepage": value = "5"; break; // UTF-8
			case "schema": value = engine.getSchema(); break;
			default: value = "unknown property";
		}
		reply(new TBTypeSt(value));
	}

	/** Login (9): checks the user against the user table; with feature 2048 the password is crypted. */
	protected void login() throws IOException, SQLException {
		String user = st(), password = st();
		mt();
		if (!trailer())
			return;
		String stored = null;
		try (PreparedStatement ps = engine.prepareStatement("select passwd from sysuser where username = ?")) {
			ps.setString(1, user);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next())
					stored = rs.getString(1);
			}
		}
		boolean ok = stored != null && (wire.supportsFeature(2048L)
			? password.equals(TBXCrypt.crypt_password(stored, 24)) || password.equals(TBXCrypt.crypt_password(stored, 8))
			: password.equals(stored));
		if (ok)
			try (PreparedStatement ps = engine.prepareStatement("insert into module.login values (?)")) {
				ps.setString(1, user);
				ps.execute();
				reply();
			}
		else
			fail(16004, "login failed for user " + user);
	}

	/** Version (31): the product name and a V<major>.<minor>.<x> token, as DatabaseMetaData reads them. */
	protected void version() throws IOException, SQLException {
		if (trailer())
			reply(new TBTypeSt("Peltanex V8.1.0 stand-in server on " + engine.getMetaData().getDatabaseProductName() + " "
				+ engine.getMetaData().getDatabaseProductVersion()));
	}

	/** Dconn (11): the session ends after the reply. */
	protected void dconn() throws IOException, SQLException {
		if (trailer())
			reply();
	}

	// ---------------------------------------------------------------- transactions

	/** BT (12): a manual transaction with the consistency 1..3 as its isolation. */
	protected void bt() throws IOException, SQLException {
		mt();
		lo(); // taid
		short cons = sh();
		lo(); // timestamp
		if (!trailer())
			return;
		engine.setAutoCommit(false);
		engine.setTransactionIsolation(cons == 1 ? Connection.TRANSACTION_READ_UNCOMMITTED
			: cons == 2 ? Connection.TRANSACTION_READ_COMMITTED : Connection.TRANSACTION_SERIALIZABLE);
		reply();
	}

	/** CT (13): commits; state 16 = committed. Statements outside BT..CT commit on their own. */
	protected void ct() throws IOException, SQLException {
		mt();
		lo(); // taid
		lo(); // timeout
		if (!trailer())
			return;
		if (!engine.getAutoCommit())
			engine.commit();
		server.locks.release(this);
		engine.setAutoCommit(true);
		reply(new TBTypeLo(16));
	}

	/** AT (14): rolls back; state 32 = aborted. */
	protected void at() throws IOException, SQLException {
		mt();
		lo(); // taid
		if (!trailer())
			return;
		if (!engine.getAutoCommit())
			engine.rollback();
		server.locks.release(this);
		engine.setAutoCommit(true);
		reply(new TBTypeLo(32));
	}

	// ---------------------------------------------------------------- statements and results

	protected Result run(int quid, String sql, int nonSelect) throws SQLException {
		return OutOfBand.run(this, engine.createStatement(), st -> new Result(quid, st, ext.planned(Dialect.toEngine(sql, ext.mysql)), nonSelect, wire));
	}

	/** DML (17): opens a forward query; with feature 2^28 the first rows come along. */
	protected void dml() throws IOException, SQLException {
		String sql = st();
		lo(); // taid
		timeout = lo();
		int quid = lo();
		sh(); // needalign
		co();
		if (!trailer())
			return;
		Result r = run(quid, sql, Result.DML);
		results.put(quid, r);
		if (!wire.supportsFeature(268435456L))
			reply(r);
		else if (r.qtype != Result.SELECT)
			reply(r, new TBTypeTb(), new TBTypeSh((short) 0));
		else
			reply(r, forward(r), new TBTypeSh(closed(r)));
	}

	/** the next block of a forward query */
	TBTypeTb forward(Result r) {
		int from = r.next;
		r.next = r.blockEnd(from, true);
		return r.block(from, r.next, false);
	}

	/** 1 when all rows are out and the query is freed; one with LOB values or for update stays until Close */
	short closed(Result r) {
		if (r.next < r.rows.size() || !r.lobs.isEmpty() || r.forUpdate)
			return 0;
		results.remove(r.quid);
		return 1;
	}

	/** Eval (26): the next rows of a forward query, or the update count of another statement. */
	protected void eval() throws IOException, SQLException {
		int quid = lo();
		if (!trailer())
			return;
		Result r = results.get(quid);
		if (r == null) // an exhausted query
			reply(counts(0), new TBTypeTb(), new TBTypeSh((short) 1));
		else if (r.qtype != Result.SELECT)
			reply(counts(r.count), new TBTypeTb(), new TBTypeSh((short) 0));
		else {
			int from = r.next;
			TBTypeTb tb = forward(r);
			reply(counts(r.next - from), tb, new TBTypeSh(closed(r)));
		}
	}

	/** a count (Ct): tuples, tried */
	private static TBType counts(int n) {
		return new TBType() {
			public void write(java.io.DataOutput o, peltanex.tbx.TBXConnectionIf c) throws IOException {
				o.writeInt(n);
				o.writeInt(n);
			}
			public void read(java.io.DataInput i, peltanex.tbx.TBXConnectionIf c) { throw new UnsupportedOperationException(); }
			public String logString(peltanex.tbx.TBXConnectionIf c) { return "Ct(" + n + ")"; }
		};
	}

	/** Close (25): frees the query; an unknown one is already freed. */
	protected void close() throws IOException, SQLException {
		int quid = lo();
		if (!trailer())
			return;
		results.remove(quid);
		reply();
	}

	/** RunMQL (23): runs a statement for its update count. */
	protected void runMQL() throws IOException, SQLException {
		String sql = st();
		lo(); // taid
		timeout = lo();
		sh(); // needalign
		co();
		if (!trailer())
			return;
		Result r = run(-1, sql, Result.DML);
		reply(r, counts(r.count), new TBTypeTb());
	}

	/** RunDDL (22) */
	protected void runDDL() throws IOException, SQLException {
		String sql = st();
		lo(); // taid
		timeout = lo();
		co();
		if (!trailer())
			return;
		reply(run(-1, sql, Result.DDL));
	}

	/** CursorOpen (62): a scrollable query; with feature 2^28 the first window comes along. */
	protected void cursorOpen() throws IOException, SQLException {
		String sql = st();
		lo(); // taid
		timeout = lo();
		int quid = lo();
		sh(); // needalign
		co();
		lo(); // mode
		if (!trailer())
			return;
		Result r = run(quid, sql, Result.DML);
		results.put(quid, r);
		if (!wire.supportsFeature(268435456L))
			reply(r);
		else {
			int end = r.blockEnd(0, true);
			reply(r, new TBTypeLo(1), new TBTypeLo(end), new TBTypeLo(r.rows.size()), r.block(0, end, true), new TBTypeSh((short) 0));
		}
	}

	/** CursorFetch (64): the window around row pos (1-based, negative from the end), in direction dir. */
	protected void cursorFetch() throws IOException, SQLException {
		int quid = lo(), pos = lo();
		short dir = sh();
		if (!trailer())
			return;
		Result r = results.get(quid);
		if (r == null)
			throw new SQLException("query " + quid + " is not open", "HY000");
		int n = r.rows.size(), from = 0, to = 0;
		if (n > 0) {
			pos = Math.max(1, Math.min(n, pos < 0 ? n + 1 + pos : pos));
			from = dir == 1 ? pos - 1 : r.blockEnd(pos, false);
			to = dir == 1 ? r.blockEnd(pos - 1, true) : pos;
		}
		reply(new TBTypeLo(from + 1), new TBTypeLo(to), new TBTypeLo(n), r.block(from, to, true));
	}
}
