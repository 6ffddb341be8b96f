/*
 * Exercises driver-specific SQL and API extensions against the server at StandIn.url("ext"): query
 * plans, the tbmode statement and SQL dialects, schemas, spool export and import, and table locks.
 * connect() opens a separate connection as tbadmin and casts it to the driver's own Connection,
 * which exposes the extra methods. count() returns the first column of a count query, and any text
 * after the table name, such as a where clause, becomes part of that query.
 */
package peltanex.test;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import peltanex.jdbc.Connection;
import peltanex.jdbc.ResultSetMetaData;

class ExtensionsTest {

	static Connection connect() throws Exception {
		Class.forName("peltanex.jdbc.Driver");
		return (Connection) DriverManager.getConnection(StandIn.url("ext"), "tbadmin", "");
	}

	/**
	 * Appends the table argument to the SQL as it is, so callers can add a where clause, as the
	 * spool test does.
	 */
	static int count(Statement s, String table) throws SQLException {
		ResultSet rs = s.executeQuery("select count(*) from " + table);
		rs.next();
		return rs.getInt(1);
	}

	@Test
	void plans() throws Exception {
		try (Connection c = connect(); Statement s = c.createStatement()) {
			s.executeUpdate("create table pl (a integer primary key)");
			// With plans on, a query's result set metadata carries a plan (an index predicate for
			// this key lookup), and after an update the statement carries one too.
			c.setPlans(1);
			ResultSet rs = s.executeQuery("select * from pl where a = 1");
			assertTrue(((ResultSetMetaData) rs.getMetaData()).getPlan().contains("access=INDEX PRED"));
			s.executeUpdate("insert into pl values (1)");
			assertTrue(((peltanex.jdbc.Statement) s).getPlan().contains("INSERT"));
			// After setPlans(0) the statement's plan is null, not the text left over from earlier.
			c.setPlans(0);
			s.executeQuery("select * from pl").close();
			assertNull(((peltanex.jdbc.Statement) s).getPlan());
		}
	}

	@Test
	void tbmodeAndDialect() throws Exception {
		try (Connection c = connect(); Statement s = c.createStatement()) {
			assertFalse(s.execute("tbmode dialect mysql"));
			assertEquals(Connection.DialectMysql, c.getDialect());
			// In the MySQL dialect a backslash escapes the quote, so the braces inside the string
			// stay as written, while the {fn ucase} escape outside it becomes UPPER with padding
			// spaces.
			assertEquals("select 'a\\'{b}',   UPPER (c)  ", c.nativeSQL("select 'a\\'{b}', {fn ucase(c)}"));
			ResultSet rs = s.executeQuery("select 'it\\'s'");
			assertTrue(rs.next());
			assertEquals("it's", rs.getString(1));
			// An unknown dialect is refused and the earlier dialect stays in force; the upper-case
			// statement below shows the keywords match regardless of case.
			assertThrows(SQLException.class, () -> s.execute("tbmode dialect klingon"));
			assertEquals(Connection.DialectMysql, c.getDialect());
			s.execute("TBMODE DIALECT PELTANEX");
			assertEquals(Connection.DialectPeltanex, c.getDialect());
			// Unknown tbmode subcommands and bad values for plans are refused as well.
			assertThrows(SQLException.class, () -> s.execute("tbmode nonsense"));
			assertThrows(SQLException.class, () -> s.execute("tbmode plans maybe"));
		}
	}

	@Test
	void schema() throws Exception {
		try (Connection c = connect(); Statement s = c.createStatement()) {
			s.executeUpdate("create schema sc");
			// The schema name comes back upper-cased, and unqualified names then resolve in it;
			// after switching to public, st is no longer found.
			c.setSchema("sc");
			assertEquals("SC", c.getSchema());
			s.executeUpdate("create table st (a integer)");
			s.executeUpdate("insert into sc.st values (1)");
			assertEquals(1, count(s, "st"));
			c.setSchema("public");
			assertThrows(SQLException.class, () -> count(s, "st"));
		}
	}

	@Test
	void spoolsOutAndIn() throws Exception {
		Path dir = Files.createTempDirectory("spool"), file = dir.resolve("sp.txt");
		try (Connection c = connect(); Statement s = c.createStatement()) {
			s.executeUpdate("create table sp (a integer, v varchar(20), b blob, t clob)");
			s.executeUpdate("insert into sp values (1, 'x\ty', X'0102', 'text'), (2, null, null, null)");
			// spool into returns the row count. A tab inside a value is written as \t and NULL as
			// \N, and each large object goes to its own side file named after the spool file with
			// a running number, here .0 for the blob and .1 for the clob.
			assertEquals(2, s.executeUpdate("spool into " + file + " select * from sp order by a"));
			assertEquals("1\tx\\ty\tsp.txt.0\tsp.txt.1\n2\t\\N\t\\N\t\\N\n", Files.readString(file));
			// The side file holds the blob's raw bytes.
			assertArrayEquals(new byte[] { 1, 2 }, Files.readAllBytes(dir.resolve("sp.txt.0")));
			s.executeUpdate("delete from sp");
			// Reading the same file back undoes the escapes, loads the side files and again
			// returns 2.
			assertEquals(2, s.executeUpdate("spool sp from " + file));
			ResultSet rs = s.executeQuery("select v, cast(b as varbinary(8)), cast(t as varchar(8)) from sp where a = 1");
			assertTrue(rs.next());
			assertEquals("x\ty", rs.getString(1));
			assertArrayEquals(new byte[] { 1, 2 }, rs.getBytes(2));
			assertEquals("text", rs.getString(3));
			// The row with nulls reads back with null in both the varchar and the blob column.
			assertEquals(1, count(s, "sp where v is null and b is null"));
		}
	}

	@Test
	void failedSpoolLeavesNothing() throws Exception {
		Path file = Files.createTempFile("spool", ".txt");
		// The third line repeats key 1 and breaks the primary key; the empty table afterwards
		// shows that the two rows read before it were not kept.
		Files.writeString(file, "1\n2\n1\n");
		try (Connection c = connect(); Statement s = c.createStatement()) {
			s.executeUpdate("create table sk (a integer primary key)");
			assertThrows(SQLException.class, () -> s.executeUpdate("spool sk from " + file));
			assertEquals(0, count(s, "sk"));
		}
	}

	@Test
	void spoolRefusesShortLine() throws Exception {
		Path file = Files.createTempFile("spool", ".txt");
		Files.writeString(file, "1\tx\n2\n");
		try (Connection c = connect(); Statement s = c.createStatement()) {
			s.executeUpdate("create table sl (a integer, v varchar(9))");
			SQLException e = assertThrows(SQLException.class, () -> s.executeUpdate("spool sl from " + file));
			assertTrue(e.getMessage().contains("line 2 "), e.getMessage());
		}
	}

	@Test
	void lockHoldsOtherWritesBack() throws Exception {
		try (Connection c = connect(); Connection d = connect(); Statement s = c.createStatement(); Statement o = d.createStatement()) {
			s.executeUpdate("create table lh (a integer)");
			// With autocommit off, the read lock lasts until commit. The other connection can
			// still read, but its insert waits.
			c.setAutoCommit(false);
			s.execute("lock table lh read");
			assertEquals(0, count(o, "lh"));
			FutureTask<Integer> insert = new FutureTask<>(() -> o.executeUpdate("insert into lh values (1)"));
			new Thread(insert).start();
			// If the insert has not finished after half a second, it is taken to be blocked.
			// Commit then releases the lock, and the insert must return 1 within ten seconds.
			Thread.sleep(500);
			assertFalse(insert.isDone());
			c.commit();
			assertEquals(1, insert.get(10, TimeUnit.SECONDS));
			c.setAutoCommit(true);
		}
	}

	@Test
	void lockAndLoad() throws Exception {
		try (Connection c = connect(); Statement s = c.createStatement()) {
			s.executeUpdate("create table lk (a integer)");
			c.setAutoCommit(false);
			// lock, unlock, unload and load produce no result set, so execute returns false.
			assertFalse(s.execute("lock lk"));
			s.executeUpdate("insert into lk values (1)");
			assertFalse(s.execute("unlock lk"));
			c.commit();
			assertFalse(s.execute("unload lk"));
			assertFalse(s.execute("load lk"));
			// load of a table that does not exist fails.
			assertThrows(SQLException.class, () -> s.execute("load nosuch"));
			c.setAutoCommit(true);
		}
	}
}
