/*
 * Exercises the driver's PreparedStatement, CallableStatement and ResultSet against a database
 * reached through connect, each test making its own tables or routines and closing its connection
 * through try-with-resources. It covers typed setters and their round trip through a select, and
 * batch update counts when a row breaks a primary key. It also covers refusal of unset or surplus
 * parameters, OUT and INOUT procedure parameters with and without escape syntax, scrolling and
 * max-rows limits, and positioned update and delete through a named cursor.
 */
package peltanex.test;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.BatchUpdateException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Duration;
import java.time.Instant;
import java.util.Calendar;
import java.util.Properties;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class StoredTest {

	/**
	 * Puts the fixed user and password first, then props read as name/value pairs, so a pair
	 * naming user or password replaces them; an odd number of props fails at props[i + 1] with an
	 * index exception. For example connect("escapesyntax", "ENABLED") adds one property.
	 */
	static Connection connect(String... props) throws Exception {
		Class.forName("peltanex.jdbc.Driver");
		Properties p = new Properties();
		p.put("user", "tbadmin");
		p.put("password", "");
		for (int i = 0; i < props.length; i += 2)
			p.put(props[i], props[i + 1]);
		return DriverManager.getConnection(StandIn.url("sto"), p);
	}

	@Test
	void preparedStatementSettersAndMetaData() throws Exception {
		try (Connection c = connect(); Statement s = c.createStatement()) {
			// Thirteen columns, one per setter below; the bracketed ranges make columns 11 to 13 a
			// date, a time to the second and a timestamp to the millisecond, matching setDate,
			// setTime and setTimestamp.
			s.executeUpdate("create table pv (i integer, b bigint, s smallint, t tinyint, o bool, r double, d double,"
				+ " n numeric(10,2), v varchar(20), y binchar(*), dt datetime[yy:dd], tm datetime[hh:ss], ts datetime[yy:ms])");
			PreparedStatement ps = c.prepareStatement("insert into pv values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			// An insert yields no result set, so there is no result metadata, but parameter
			// metadata already reports all 13 placeholders, each in mode IN.
			assertNull(ps.getMetaData());
			assertEquals(13, ps.getParameterMetaData().getParameterCount());
			assertEquals(ParameterMetaData.parameterModeIn, ps.getParameterMetaData().getParameterMode(1));
			ps.setInt(1, 1);
			ps.setLong(2, 9000000000L);
			ps.setShort(3, (short) 300);
			ps.setByte(4, (byte) 5);
			ps.setBoolean(5, true);
			// A float into a double column: 1.5 is exact in float, so getDouble reads back exactly
			// 1.5.
			ps.setFloat(6, 1.5f);
			ps.setDouble(7, -2.25);
			// The scale of 2 matches numeric(10,2), which matters because BigDecimal.equals also
			// compares scale when the value is read back.
			ps.setBigDecimal(8, new BigDecimal("-12.30"));
			ps.setString(9, "abc");
			ps.setBytes(10, new byte[] { 1, 2 });
			ps.setDate(11, Date.valueOf("2024-02-03"));
			ps.setTime(12, Time.valueOf("10:11:12"));
			ps.setTimestamp(13, Timestamp.valueOf("2024-02-03 10:11:12.345"));
			assertEquals(1, ps.executeUpdate());
			// Clears the first row's values so that the second row sets all 13 anew; columns 2 to
			// 10 get nulls typed INTEGER whatever their declared type, so row 2 reads back null in
			// column 9.
			ps.clearParameters();
			Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			ps.setObject(1, 2);
			for (int i = 2; i <= 10; i++)
				ps.setNull(i, Types.INTEGER);
			// Values with the same fields in UTC, the zone they are written and read in.
			Date day = new Date(Instant.parse("2024-02-03T00:00:00Z").toEpochMilli());
			Time time = new Time(Instant.parse("1970-01-01T10:11:12Z").toEpochMilli());
			Timestamp at = Timestamp.from(Instant.parse("2024-02-03T10:11:12.345Z"));
			// Writing with the UTC calendar here and reading with it at the end keeps these values
			// apart from the default zone, which the first row's valueOf values use on both sides
			// instead.
			ps.setDate(11, day, utc);
			ps.setTime(12, time, utc);
			ps.setTimestamp(13, at, utc);
			// execute returns false because an insert gives an update count, not a result set.
			assertFalse(ps.execute());
			PreparedStatement q = c.prepareStatement("select * from pv where i = ?");
			// A select's metadata is there before execution: 13 columns for select *, and
			// parameter 1 reported as INTEGER, the type of column i.
			assertEquals(13, q.getMetaData().getColumnCount());
			assertEquals(Types.INTEGER, q.getParameterMetaData().getParameterType(1));
			q.setInt(1, 1);
			ResultSet rs = q.executeQuery();
			assertTrue(rs.next());
			assertEquals(9000000000L, rs.getLong(2));
			assertEquals(300, rs.getShort(3));
			assertEquals(5, rs.getByte(4));
			assertTrue(rs.getBoolean(5));
			assertEquals(1.5, rs.getDouble(6));
			assertEquals(-2.25, rs.getDouble(7));
			assertEquals(new BigDecimal("-12.30"), rs.getBigDecimal(8));
			assertEquals("abc", rs.getString(9));
			assertArrayEquals(new byte[] { 1, 2 }, rs.getBytes(10));
			assertEquals(Date.valueOf("2024-02-03"), rs.getDate(11));
			assertEquals(Time.valueOf("10:11:12"), rs.getTime(12));
			assertEquals(Timestamp.valueOf("2024-02-03 10:11:12.345"), rs.getTimestamp(13));
			// setObject with an Integer selects row 2; execute returns true for a query, whose
			// rows come from getResultSet.
			q.setObject(1, 2);
			assertTrue(q.execute());
			rs = q.getResultSet();
			assertTrue(rs.next());
			assertNull(rs.getString(9));
			assertEquals(day, rs.getDate(11, utc));
			assertEquals(time, rs.getTime(12, utc));
			assertEquals(at, rs.getTimestamp(13, utc));
			assertFalse(rs.next());
		}
	}

	@Test
	void batchCountsAndFailingSet() throws Exception {
		// Column i is the primary key, so inserting a value twice is what makes entries fail
		// below.
		try (Connection c = connect(); Statement s = c.createStatement()) {
			s.executeUpdate("create table ba (i integer primary key)");
			PreparedStatement ps = c.prepareStatement("insert into ba values (?)");
			for (int i : new int[] { 1, 2, 3 }) {
				ps.setInt(1, i);
				ps.addBatch();
			}
			// Each of the three inserts adds one row.
			assertArrayEquals(new int[] { 1, 1, 1 }, ps.executeBatch());
			for (int i : new int[] { 4, 5, 1, 6 }) {
				ps.setInt(1, i);
				ps.addBatch();
			}
			// Entries 4 and 5 succeed and 1 is a duplicate; the counts hold only the two 1s before
			// the failing entry, and the count of 5 rows (1 to 5) shows that 6, after it, was not
			// inserted.
			BatchUpdateException e = assertThrows(BatchUpdateException.class, ps::executeBatch);
			assertArrayEquals(new int[] { 1, 1 }, e.getUpdateCounts());
			ResultSet rs = s.executeQuery("select count(*) from ba");
			assertTrue(rs.next());
			assertEquals(5, rs.getInt(1));
			ps.clearBatch();
			ps.setInt(1, 1);
			ps.addBatch();
			// A batch whose first entry fails reports an empty counts array.
			assertEquals(0, assertThrows(BatchUpdateException.class, ps::executeBatch).getUpdateCounts().length);
			ps.clearBatch();
			// more rows than one buffer holds; the last one fails
			for (int i = 7; i <= 2507; i++) {
				// Values 7 to 2506 are new and the last entry repeats 1, so 2500 entries succeed
				// before the failure.
				ps.setInt(1, i == 2507 ? 1 : i);
				ps.addBatch();
			}
			assertEquals(2500, assertThrows(BatchUpdateException.class, ps::executeBatch).getUpdateCounts().length);
			// A statement without placeholders can be batched as is; a delete matching no row
			// counts 0 for each entry.
			PreparedStatement none = c.prepareStatement("delete from ba where i = 0");
			none.addBatch();
			none.addBatch();
			assertArrayEquals(new int[] { 0, 0 }, none.executeBatch());
		}
	}

	@Test
	void unsetAndSurplusParametersAreRefused() {
		// a driver waiting for a reply keeps the connection, so the whole test runs under the timeout
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
			try (Connection c = connect(); Statement s = c.createStatement()) {
				s.executeUpdate("create table up (a integer, b integer)");
				PreparedStatement ps = c.prepareStatement("insert into up values (?, ?)");
				ps.setInt(1, 1);
				ps.setInt(2, 2);
				ps.executeUpdate();
				// After clearParameters only parameter 1 is set, so execution is refused; setting
				// index 3 on a statement with two placeholders is accepted by the setter but
				// refused at execution.
				ps.clearParameters();
				ps.setInt(1, 3);
				assertThrows(SQLException.class, ps::executeUpdate);
				ps.setInt(2, 4);
				ps.setInt(3, 5);
				assertThrows(SQLException.class, ps::executeUpdate);
			}
		});
	}

	@Test
	void callableStatementOutAndInOut() throws Exception {
		try (Connection c = connect(); Statement s = c.createStatement()) {
			// b becomes 'x' joined with a and c is doubled: a = 5 and c = 7 give "x5" and 14.
			s.executeUpdate("create procedure pr(in a integer, out b varchar(20), inout c integer)"
				+ " begin atomic set b = 'x' || a; set c = c * 2; end");
			s.executeUpdate("create function fn(a integer) returns integer return a + 1");
			CallableStatement cs = c.prepareCall("call pr(?, ?, ?)");
			// The driver's own ParameterMetaData finds a parameter by name; B is the second
			// parameter.
			assertEquals(2, ((peltanex.jdbc.ParameterMetaData) cs.getParameterMetaData()).getParameterPosition("B"));
			cs.setInt(1, 5);
			cs.registerOutParameter(2, Types.VARCHAR);
			cs.registerOutParameter(3, Types.INTEGER);
			cs.setInt(3, 7);
			assertTrue(cs.execute());
			assertEquals("x5", cs.getString(2));
			assertFalse(cs.wasNull());
			assertEquals(14, cs.getInt(3));
			// With a null, 'x' || a is null, so getString returns null and wasNull then reports
			// true.
			cs.setNull(1, Types.INTEGER);
			cs.execute();
			assertNull(cs.getString(2));
			assertTrue(cs.wasNull());
			cs = c.prepareCall("{call pr(?, ?, ?)}"); // the braces reach the server
			cs.setInt(1, 3);
			cs.registerOutParameter(2, Types.VARCHAR);
			cs.registerOutParameter(3, Types.INTEGER);
			cs.setInt(3, 1);
			cs.execute();
			assertEquals("x3", cs.getString(2));
		}
		// With escapesyntax ENABLED the braces are accepted; INOUT parameter 3 is set before it is
		// registered here, the reverse of the order above, and 2 doubled gives 4.
		try (Connection c = connect("escapesyntax", "ENABLED")) {
			CallableStatement cs = c.prepareCall("{call pr(?, ?, ?)}");
			cs.setInt(1, 1);
			cs.registerOutParameter(2, Types.VARCHAR);
			cs.setInt(3, 2);
			cs.registerOutParameter(3, Types.INTEGER);
			cs.execute();
			assertEquals("x1", cs.getString(2));
			assertEquals(4, cs.getInt(3));
			// In the function form parameter 1 is the return value and parameter 2 the argument:
			// fn(41) returns 41 + 1 = 42.
			CallableStatement f = c.prepareCall("{? = call fn(?)}");
			f.registerOutParameter(1, Types.INTEGER);
			f.setInt(2, 41);
			f.execute();
			assertEquals(42, f.getInt(1));
		}
	}

	@Test
	void scrollInsensitiveAndMaxRows() throws Exception {
		try (Connection c = connect(); Statement s = c.createStatement()) {
			s.executeUpdate("create table sc (i integer)");
			s.executeUpdate("insert into sc values (1), (2), (3), (4), (5)");
			PreparedStatement ps = c.prepareStatement("select i from sc where i > ? order by i",
				ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ps.setInt(1, 0);
			ResultSet rs = ps.executeQuery();
			// Five rows 1 to 5: last is row 5, previous gives 4, and absolute(2) then relative(2)
			// lands on row 4 again.
			assertTrue(rs.last());
			assertTrue(rs.isLast());
			assertEquals(5, rs.getRow());
			assertTrue(rs.previous());
			assertEquals(4, rs.getInt(1));
			assertTrue(rs.absolute(2));
			assertTrue(rs.relative(2));
			assertEquals(4, rs.getInt(1));
			assertTrue(rs.first());
			assertEquals(1, rs.getInt(1));
			rs.afterLast();
			// With five rows absolute(6) returns false and leaves the cursor after the last row,
			// so previous reaches row 5.
			assertFalse(rs.absolute(6));
			assertTrue(rs.previous());
			assertEquals(5, rs.getInt(1));
			rs.beforeFirst();
			assertTrue(rs.next());
			assertEquals(1, rs.getInt(1));
			while (rs.next())
				;
			// Once next has returned false the cursor is after the last row, where getRow is 0.
			assertEquals(0, rs.getRow());
			// The limit of 3 applies to the scrollable result too: absolute(1) plus relative(2)
			// reaches row 3, and there is no row 4.
			ps.setMaxRows(3);
			rs = ps.executeQuery();
			assertTrue(rs.absolute(1));
			assertTrue(rs.relative(2));
			assertEquals(3, rs.getInt(1));
			assertFalse(rs.next());
			s.setMaxRows(3);
			rs = s.executeQuery("select i from sc order by i");
			int n = 0;
			while (rs.next()) {
				// isLast is called on every row of the forward-only result without checking its
				// answer; the loop only requires that it does not disturb the rows 1, 2, 3 read
				// after it.
				rs.isLast();
				assertEquals(++n, rs.getInt(1));
			}
			assertEquals(3, n);
		}
	}

	@Test
	void positionedUpdateAndDelete() throws Exception {
		try (Connection c = connect(); Statement s = c.createStatement(); Statement q = c.createStatement()) {
			s.executeUpdate("create table pc (id integer primary key, v varchar(10))");
			s.executeUpdate("insert into pc values (1, 'a'), (2, 'b'), (3, 'c'), (4, 'd')");
			// Naming q's cursor lets statements on s and on prepared statements address the row
			// that rs stands on; rows 1 and 3 get new values and rows 2 and 4 are deleted, so only
			// "one" and "three" remain.
			q.setCursorName("cur");
			ResultSet rs = q.executeQuery("select id, v from pc order by id for update");
			assertTrue(rs.next());
			assertEquals(1, s.executeUpdate("update pc set v = 'one' where current of cur"));
			assertTrue(rs.next());
			s.executeUpdate("delete from pc where current of cur");
			assertTrue(rs.next());
			// getCursorName returns the name set on q, so this text addresses the same cursor as
			// "cur".
			PreparedStatement pu = c.prepareStatement("update pc set v = ? where current of " + rs.getCursorName());
			pu.setString(1, "three");
			assertEquals(1, pu.executeUpdate());
			assertTrue(rs.next());
			c.prepareStatement("delete from pc where current of cur").executeUpdate();
			rs = s.executeQuery("select id, v from pc order by id");
			assertTrue(rs.next());
			assertEquals("one", rs.getString(2));
			assertTrue(rs.next());
			assertEquals("three", rs.getString(2));
			assertFalse(rs.next());
		}
	}
}
