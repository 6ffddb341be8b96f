/*
 * Checks that the driver reaches a database through file: URLs run by the in-process kernel
 * instead of over TCP. The test points the standin.dir property at a JUnit temporary folder before
 * loading the driver. It then creates a table, inserts with a prepared statement, reads the row
 * back and closes the connection, once for each of two URL spellings. restore puts the property
 * back after the class.
 */
package peltanex.test;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** file: URLs through the in-process kernel's natives (libpeltanex). */
class KernelTest {
	@TempDir
	static Path dir;
	static String was;

	/** The stand-in kernel read standin.dir once and keeps its server; later classes get the old value. */
	@AfterAll
	static void restore() {
		if (was == null)
			System.clearProperty("standin.dir");
		else
			System.setProperty("standin.dir", was);
	}

	@Test
	void connectsQueriesAndUpdatesInProcess() throws Exception {
		// setProperty returns the previous value, or null if there was none, and restore relies on
		// that.
		was = System.setProperty("standin.dir", dir.toString());
		Class.forName("peltanex.jdbc.Driver");
		for (String url : new String[] { "jdbc:peltanex:file://k", "jdbc:peltanex:file:k@localhost" })
			try (Connection c = DriverManager.getConnection(url, "tbadmin", ""); Statement s = c.createStatement()) {
				// "if not exists" lets the second URL form succeed whether or not it opens the
				// same database as the first.
				s.executeUpdate("create table if not exists t (n integer)");
				try (PreparedStatement p = c.prepareStatement("insert into t values (?)")) {
					p.setInt(1, 7);
					assertEquals(1, p.executeUpdate());
				}
				ResultSet rs = s.executeQuery("select n from t");
				assertTrue(rs.next());
				assertEquals(7, rs.getInt(1));
				c.close();
				assertTrue(c.isClosed());
			}
	}
}
