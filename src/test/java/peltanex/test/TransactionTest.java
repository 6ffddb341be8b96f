/*
 * Checks commit and rollback on one connection as seen through a second connection to the same
 * database, both opened with QueryTest.connect.
 */
package peltanex.test;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

class TransactionTest {

	/**
	 * Reads the row count of tx, which must already exist.
	 */
	static int count(Statement s) throws Exception {
		ResultSet rs = s.executeQuery("select count(*) from tx");
		rs.next();
		return rs.getInt(1);
	}

	@Test
	void commitsAndRollsBack() throws Exception {
		try (Connection c = QueryTest.connect(); Connection other = QueryTest.connect();
				Statement s = c.createStatement(); Statement o = other.createStatement()) {
			assertTrue(c.getAutoCommit());
			s.executeUpdate("create table tx (a integer)");
			s.executeUpdate("insert into tx values (1)");
			assertEquals(1, count(o));
			c.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
			assertEquals(Connection.TRANSACTION_READ_COMMITTED, c.getTransactionIsolation());
			// With auto-commit off, row 2 is seen by s (2 rows) but not by other (1 row); rollback
			// drops it, and after row 3 is committed other sees rows 1 and 3.
			c.setAutoCommit(false);
			s.executeUpdate("insert into tx values (2)");
			assertEquals(2, count(s));
			assertEquals(1, count(o));
			c.rollback();
			assertEquals(1, count(s));
			s.executeUpdate("insert into tx values (3)");
			c.commit();
			assertEquals(2, count(o));
			// Auto-commit is turned back on before the connection closes.
			c.setAutoCommit(true);
		}
	}
}
