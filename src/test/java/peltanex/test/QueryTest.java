/*
 * Checks that query results come back with the right Java value for each column type and that SQL
 * NULL is handled, using one table holding a full row and a row with only nulls. It also checks
 * that server errors reach the caller as SQLExceptions carrying the server's error code and
 * SQLState.
 */
package peltanex.test;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

class QueryTest {

	static Connection connect() throws Exception {
		Class.forName("peltanex.jdbc.Driver");
		return DriverManager.getConnection(StandIn.url("q"), "tbadmin", "");
	}

	@Test
	void readsEveryTypeAndNulls() throws Exception {
		try (Connection c = connect(); Statement s = c.createStatement()) {
			assertEquals(0, s.executeUpdate("create table ty (i integer, b bigint, s smallint, t tinyint, n numeric(10,2), d double,"
				+ " c char(5), v varchar(20), o bool, y binchar(*), bt bits(*), dt datetime[yy:dd], tm datetime[hh:ss],"
				+ " ts datetime[yy:ms], sp timespan[dd:ms], bl blob, cl clob)"));
			assertEquals(1, s.executeUpdate("insert into ty values (-7, 9000000000, 300, 5, -12.30, 1.5, 'ab', 'xyz', true,"
				+ " X'0a0b', B'0110', DATE '2024-02-03', TIME '10:11:12', TIMESTAMP '2024-02-03 10:11:12.345',"
				+ " INTERVAL '1 02:03:04.5' DAY TO SECOND, X'0102', 'text')"));
			// execute returns false when the statement produces an update count instead of a
			// result set, and the count is then read with getUpdateCount.
			assertFalse(s.execute("insert into ty (i) values (null)"));
			assertEquals(1, s.getUpdateCount());
			// The all-null row sorts first under "order by i", so it is read before the full row.
			ResultSet rs = s.executeQuery("select * from ty order by i");
			assertTrue(rs.next());
			assertNull(rs.getObject(1));
			// getInt cannot return null, so a null column reads as 0 and wasNull is the only way
			// to tell it apart from a real 0.
			assertEquals(0, rs.getInt("i"));
			assertTrue(rs.wasNull());
			assertNull(rs.getString("v"));
			assertNull(rs.getDate("dt"));
			assertNull(rs.getBlob("bl"));
			assertTrue(rs.next());
			assertEquals(-7, rs.getInt("i"));
			assertFalse(rs.wasNull());
			assertEquals(9000000000L, rs.getLong("b"));
			assertEquals(300, rs.getShort("s"));
			assertEquals(5, rs.getByte("t"));
			assertEquals(new BigDecimal("-12.30"), rs.getBigDecimal("n"));
			assertEquals(1.5, rs.getDouble("d"));
			// char(5) pads 'ab' with three blanks on the right.
			assertEquals("ab   ", rs.getString("c"));
			assertEquals("xyz", rs.getObject("v"));
			assertTrue(rs.getBoolean("o"));
			assertArrayEquals(new byte[] { 10, 11 }, rs.getBytes("y"));
			assertEquals("0110", rs.getString("bt"));
			assertEquals(Date.valueOf("2024-02-03"), rs.getDate("dt"));
			assertEquals(Time.valueOf("10:11:12"), rs.getTime("tm"));
			assertEquals(Timestamp.valueOf("2024-02-03 10:11:12.345"), rs.getTimestamp("ts"));
			// The fractional .5 of the interval comes back as milliseconds, written .500.
			assertEquals("1 02:03:04.500", rs.getString("sp"));
			assertEquals(2, rs.getBlob("bl").length());
			assertNotNull(rs.getClob("cl"));
			assertFalse(rs.next());
		}
	}

	@Test
	void errorCarriesServerCode() throws Exception {
		try (Connection c = connect(); Statement s = c.createStatement()) {
			SQLException e = assertThrows(SQLException.class, () -> s.executeQuery("select * from nosuch"));
			// Both the server's own error code and the SQLState must reach the exception.
			assertEquals(9082, e.getErrorCode());
			assertEquals("42S02", e.getSQLState());
			assertEquals("42000", assertThrows(SQLException.class, () -> s.executeQuery("selec 1")).getSQLState());
		}
	}
}
