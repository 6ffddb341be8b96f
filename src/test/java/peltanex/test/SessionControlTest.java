/*
 * Covers per-connection controls. These include JDBC escape syntax, cancel, query timeouts on
 * plain and prepared statements, abort with rollback, call logging to a file and warnings for
 * downgraded result-set options. connect opens the esc database and creates the table big if
 * needed, and LONG joins three copies of big so that a query runs until something stops it. later
 * fires a stop call from a shared single-thread scheduler one second after a long query starts,
 * while the test thread is blocked in executeQuery.
 */
package peltanex.test;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLTransactionRollbackException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import peltanex.jdbc.TBJDBCLog;

/**
 * Caps every test at 60 seconds, so a query that is never stopped fails the test instead of
 * hanging it.
 */
@Timeout(60)
class SessionControlTest {

	/** a query that runs for minutes unless it is stopped */
	static final String LONG = "select count(*) from big a, big b, big c where a.n + b.n + c.n > 0";

	/** a connection to the database esc, which has a table big; options: URL options "?k=v" or "" */
	static Connection connect(String options) throws Exception {
		Class.forName("peltanex.jdbc.Driver");
		Connection c = DriverManager.getConnection(StandIn.url("esc") + options, "tbadmin", "");
		try (Statement s = c.createStatement()) {
			// big gets one row per column listed in information_schema.columns, so its three-way
			// self-join in LONG is large.
			s.executeUpdate("create table if not exists big as (select ordinal_position n from information_schema.columns) with data");
		}
		return c;
	}

	static final ScheduledExecutorService LATER = Executors.newSingleThreadScheduledExecutor();

	/** runs r on another thread in a second */
	static Future<?> later(Callable<?> r) {
		return LATER.schedule(r, 1, TimeUnit.SECONDS);
	}

	@Test
	void escapes() throws Exception {
		try (Connection c = connect("?escapesyntax=ENABLED"); Statement s = c.createStatement()) {
			// nativeSQL drops the braces and the return-value marker, which leaves the call with
			// both placeholders.
			assertEquals("call p(?,?)", c.nativeSQL("{? = call p(?)}").trim());
			ResultSet rs = s.executeQuery("select {fn ucase('ab')}, {fn concat('a', 'b')}, {fn year({d '2024-05-06'})},"
				+ " {fn hour({t '10:11:12'})}, {fn dayname({ts '2024-05-06 10:11:12'})}, {fn length('abc')},"
				+ " {fn replace('tbadmin', 'admin', 'x')}, {fn mod(7, 3)}, {fn pi()}, {fn dayofweek({d '2024-05-06'})},"
				+ " {fn timestampadd(SQL_TSI_YEAR, 1, {d '2024-05-06'})}, {fn curdate()}, {fn locate('c', 'abc')}, {fn database()},"
				+ " {fn locate('a', 'abc', 2)}, {fn tan(0)}, {fn user()}, {fn convert(7, VARCHAR)}, {fn convert('1.5', NUMERIC)},"
				+ " {fn mod(5 + 2, 3)}, {fn right('abcde', 1 + 1)},"
				+ " {fn timestampdiff(SQL_TSI_HOUR, {ts '2024-01-01 00:00:00'}, {ts '2024-03-05 10:00:00'})},"
				+ " {fn timestampdiff(SQL_TSI_WEEK, {ts '2024-01-01 00:00:00'}, {ts '2024-03-05 10:00:00'})}");
			assertTrue(rs.next());
			assertEquals("AB", rs.getString(1));
			assertEquals("ab", rs.getString(2));
			assertEquals(2024, rs.getInt(3));
			assertEquals(10, rs.getInt(4));
			assertEquals("Monday", rs.getString(5));
			assertEquals(3, rs.getInt(6));
			// Replacing "admin" in "tbadmin" with "x" gives "tbx".
			assertEquals("tbx", rs.getString(7));
			assertEquals(1, rs.getInt(8));
			assertEquals(Math.PI, rs.getDouble(9), 1e-9);
			// 2024-05-06 is a Monday, which dayofweek numbers 2 when Sunday is 1.
			assertEquals(2, rs.getInt(10));
			assertEquals("2025-05-06", rs.getString(11).substring(0, 10));
			assertNotNull(rs.getDate(12));
			assertEquals(3, rs.getInt(13));
			assertEquals("esc", rs.getString(14));
			// Searching from position 2 of "abc" finds no 'a', which gives 0.
			assertEquals(0, rs.getInt(15));
			assertEquals(0, rs.getDouble(16));
			assertEquals("tbadmin", rs.getString(17));
			assertEquals("7", rs.getString(18));
			assertEquals(1.5, rs.getDouble(19));
			assertEquals(1, rs.getInt(20));
			assertEquals("de", rs.getString(21));
			// 2024 is a leap year, so Jan 1 to Mar 5 is 31 + 29 + 4 = 64 days. That is 64 × 24 +
			// 10 = 1546 hours.
			assertEquals(1546, rs.getInt(22));
			// 64 days / 7 = 9.14, and only whole weeks are counted, so the result is 9.
			assertEquals(9, rs.getInt(23));
			rs = s.executeQuery("select count(*) from {oj sysuser a left outer join sysuser b on a.userid = b.userid + 1}"
				+ " where 'a_b' like 'a!_b' {escape '!'}");
			assertTrue(rs.next());
			assertEquals(1, rs.getInt(1));
		}
	}

	@Test
	void cancelAndQueryTimeout() throws Exception {
		try (Connection c = connect(""); Statement s = c.createStatement()) {
			// The cancel fires one second later on the scheduler thread, while this thread is
			// blocked in executeQuery below.
			later(() -> { s.cancel(); return null; });
			SQLException e = assertThrows(SQLException.class, () -> s.executeQuery(LONG));
			assertTrue(e.getMessage().contains("cancelled"), e.getMessage());
			// With a one-second limit, LONG fails with the driver's timeout error code.
			s.setQueryTimeout(1);
			assertEquals(30305, assertThrows(SQLException.class, () -> s.executeQuery(LONG)).getErrorCode());
			// Zero removes the limit, and the next query shows the statement is still usable after
			// the timeout.
			s.setQueryTimeout(0);
			ResultSet rs = s.executeQuery("select count(*) from big");
			assertTrue(rs.next());
		}
	}

	@Test
	void preparedQueryTimeout() throws Exception {
		try (Connection c = connect(""); PreparedStatement p = c.prepareStatement(LONG)) {
			p.setQueryTimeout(1);
			assertEquals(30305, assertThrows(SQLException.class, p::executeQuery).getErrorCode());
			ResultSet rs = c.createStatement().executeQuery("select count(*) from big");
			assertTrue(rs.next());
		}
	}

	@Test
	void abortRollsBackAndCloses() throws Exception {
		try (Connection c = connect(""); Connection other = connect(""); Statement s = c.createStatement()) {
			s.executeUpdate("create table if not exists ab (a integer)");
			c.setAutoCommit(false);
			s.executeUpdate("insert into ab select n from big");
			// Runnable::run makes abort do its work on the scheduler thread itself. The blocked
			// query then fails with a rollback exception.
			Future<?> abort = later(() -> { c.abort(Runnable::run); return null; });
			assertThrows(SQLTransactionRollbackException.class, () -> s.executeQuery(LONG));
			// Waiting for the abort to finish ensures isClosed is checked only after it completes.
			abort.get();
			assertTrue(c.isClosed());
			ResultSet rs = other.createStatement().executeQuery("select count(*) from ab");
			assertTrue(rs.next());
			// The insert was never committed, so after the abort the other connection sees the
			// table empty.
			assertEquals(0, rs.getInt(1));
		}
	}

	@Test
	void logsCallsReturnsAndRequests(@TempDir Path dir) throws Exception {
		String tmp = System.getProperty("java.io.tmpdir");
		// The log file is created under java.io.tmpdir, so the property is pointed at this test's
		// folder and restored in finally.
		System.setProperty("java.io.tmpdir", dir.toString());
		try {
			TBJDBCLog.setDefaultStream();
			new peltanex.jdbc.Driver(); // as a DataSource makes one: logging stays on
			try (Connection c = connect(""); Statement s = c.createStatement()) {
				s.executeQuery("select count(*) from big").close();
			}
		}
		finally {
			System.setProperty("java.io.tmpdir", tmp);
			// Passing a null writer ends logging to the file, which the LOGGING assertion below
			// checks.
			TBJDBCLog.setLogWriter(null);
			// back to the class's defaults for later tests
			TBJDBCLog.setJDBCReturnValueLogging(false);
			TBJDBCLog.setJDBCRequestLogging(false);
		}
		assertFalse(TBJDBCLog.LOGGING);
		String log = Files.readString(dir.resolve("tbjdbc.log"));
		assertTrue(log.contains("APICALL: [peltanex.jdbc.Statement"), log);
		assertTrue(log.contains("APIRET : "), log);
		assertTrue(log.contains("REQSND : 9\n") && log.contains("REQSND : 17\n"), log);
		// The request that carries the login names must appear in the log.
		assertTrue(log.contains("{St('tbadmin')},{St('password')}"), log);
		// The encrypted form of the password that connect sends must not appear in the log.
		assertFalse(log.contains(peltanex.tbx.util.TBXCrypt.crypt_password("", 24)), log);
	}

	@Test
	void warnsOfDowngrades() throws Exception {
		try (Connection c = connect("")) {
			// Neither option is kept. The connection records two warnings, and the statement
			// reports the downgraded type and concurrency.
			Statement s = c.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
			SQLWarning w = c.getWarnings();
			assertEquals(30205, w.getErrorCode());
			assertEquals(30206, w.getNextWarning().getErrorCode());
			assertEquals(ResultSet.TYPE_SCROLL_INSENSITIVE, s.getResultSetType());
			assertEquals(ResultSet.CONCUR_READ_ONLY, s.getResultSetConcurrency());
			c.clearWarnings();
			assertNull(c.getWarnings());
			ResultSet rs = s.executeQuery("select n from big");
			// last works because the downgraded type is still scrollable.
			assertTrue(rs.last());
			assertNull(s.getWarnings());
			s.close();
			// Calling clearWarnings on a closed statement throws an exception.
			assertThrows(SQLException.class, s::clearWarnings);
		}
	}
}
