/*
 * Checks driver registration, URL acceptance and login against the server at StandIn.port(). The
 * first test finds the driver through ServiceLoader and DriverManager, checks which URL forms it
 * takes, and shows that getPropertyInfo returns new objects on each call. The other tests connect
 * with the empty password and expect a wrong password to be refused with 16004.
 */
package peltanex.test;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLInvalidAuthorizationSpecException;
import java.util.Arrays;
import java.util.Properties;
import java.util.ServiceLoader;

import org.junit.jupiter.api.Test;

import peltanex.tbx.TBURL;

class ConnectTest {

	@Test
	void registersAndAcceptsUrls() throws Exception {
		assertTrue(ServiceLoader.load(Driver.class).stream().anyMatch(s -> s.type() == peltanex.jdbc.Driver.class));
		Driver d = DriverManager.getDriver(StandIn.url("c"));
		assertTrue(d.acceptsURL("jdbc:peltanex:c@localhost:2024"));
		assertFalse(d.acceptsURL("jdbc:other://localhost/c"));
		assertTrue(Arrays.stream(d.getPropertyInfo(StandIn.url("c"), new Properties())).anyMatch(p -> p.name.equals("user")));
		// Overwrites every value in one returned array; the next call must show none of them, so
		// the arrays are not shared between calls.
		Arrays.stream(d.getPropertyInfo(StandIn.url("c"), new Properties())).forEach(p -> p.value = "x");
		assertTrue(Arrays.stream(d.getPropertyInfo(StandIn.url("c"), new Properties())).noneMatch(p -> "x".equals(p.value)));
		// Only the first equals sign splits a URL parameter, so the password keeps the value a=b.
		assertEquals("a=b", new TBURL("jdbc:peltanex://h/db?password=a=b").getProperties().getProperty("password"));
	}

	@Test
	void connectsLogsInAndCloses() throws Exception {
		Connection c = DriverManager.getConnection("jdbc:peltanex:c@localhost:" + StandIn.port() + ";user=tbadmin;password=");
		c.close();
		assertTrue(c.isClosed());
	}

	@Test
	void refusesWrongPassword() {
		SQLInvalidAuthorizationSpecException e = assertThrows(SQLInvalidAuthorizationSpecException.class,
			() -> DriverManager.getConnection(StandIn.url("c"), "tbadmin", "wrong"));
		assertEquals(16004, e.getErrorCode());
	}
}
