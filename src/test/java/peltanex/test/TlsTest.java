/*
 * Makes an RSA key pair and a trust store holding its certificate with keytool in a temporary
 * directory, then starts a server with that key store. It checks which URL forms and properties
 * connect over TLS, stay plain or fail. The trust store is set through the javax.net.ssl system
 * properties only inside trusted, and every property changed is put back by restore, so other
 * tests see the JVM's own settings. TlsEcho and TlsHost check a round trip through TBXSSLSocket.
 */
package peltanex.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.StandInServer;
import stubs.TlsEcho;
import stubs.TlsHost;

/**
 * TLS: driver connections to a stand-in server started with a key store, and TBXSSLSocket as the
 * server's native code uses it. Key material is made here with keytool.
 */
class TlsTest
{
	/**
	 * The one password of both key stores, used by keytool and by TlsEcho.
	 */
	static final String PASS = "changeit";

	/**
	 * Static, so keys() and every test share one directory for the class.
	 */
	@TempDir
	static Path dir;
	static StandInServer server;

	@BeforeAll
	static void keys() throws Exception
	{
		keytool("-genkeypair", "-alias", "srv", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
			"-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-keystore", "server.p12");
		keytool("-exportcert", "-rfc", "-alias", "srv", "-keystore", "server.p12", "-file", "srv.pem");
		// The trust store holds only the server's exported certificate.
		keytool("-importcert", "-noprompt", "-alias", "srv", "-file", "srv.pem", "-keystore", "trust.p12");
		// setProperty returns the previous value, put back in finally so the key store setting
		// reaches only the server started here.
		String ks = System.setProperty("standin.keystore", dir.resolve("server.p12").toString());
		try {
			// Port 0 lets the server pick a free port, read back with getPort.
			server = StandInServer.start(0, dir.resolve("db").toFile());
		} finally {
			restore("standin.keystore", ks);
		}
		Class.forName("peltanex.jdbc.Driver");
	}

	private static void keytool(String... args) throws Exception
	{
		// Every keytool call uses a PKCS12 store with the same password in dir; its output is
		// discarded and only the exit code 0 is checked.
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/keytool",
			"-storetype", "PKCS12", "-storepass", PASS));
		cmd.addAll(List.of(args));
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true)
			.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		assertEquals(0, p.waitFor());
	}

	/** Runs c with javax.net.ssl.trustStore on the server's certificate, then restores the settings. */
	private static <T> T trusted(Callable<T> c) throws Exception
	{
		// Saves the previous values, null if unset, so restore can clear or reset them.
		String ts = System.getProperty("javax.net.ssl.trustStore");
		String tp = System.getProperty("javax.net.ssl.trustStorePassword");
		System.setProperty("javax.net.ssl.trustStore", dir.resolve("trust.p12").toString());
		System.setProperty("javax.net.ssl.trustStorePassword", PASS);
		try {
			return c.call();
		} finally {
			restore("javax.net.ssl.trustStore", ts);
			restore("javax.net.ssl.trustStorePassword", tp);
		}
	}

	private static void restore(String key, String value)
	{
		if (value == null)
			System.clearProperty(key);
		else
			System.setProperty(key, value);
	}

	/** Connects with the properties p, reads the user table's user and closes. */
	private static String user(String url, Properties p) throws Exception
	{
		// Overwrites any user or password already in p.
		p.setProperty("user", "tbadmin");
		p.setProperty("password", "");
		try (Connection c = DriverManager.getConnection(url, p);
			ResultSet rs = c.createStatement().executeQuery("select username from sysuser")) {
			// next is not checked; with no row getString would throw.
			rs.next();
			return rs.getString(1);
		}
	}

	@Test
	void connectsOverTlsWithTrustedCertificate() throws Exception
	{
		assertEquals("tbadmin", trusted(() -> user("jdbc:peltanex:ssl://localhost:" + server.getPort() + "/t", new Properties())));
	}

	@Test
	void untrustedCertificateFailsUnlessVerifyCaIsOff() throws Exception
	{
		// Without a trust store this URL form fails against the key-stored server;
		// sslverifyca=false, whether given in the URL or as a property, lets the same connection
		// succeed.
		String url = "jdbc:peltanex://localhost:" + server.getPort() + "/t";
		assertEquals(30209, assertThrows(SQLException.class, () -> user(url, new Properties())).getErrorCode());
		assertEquals("tbadmin", user(url + "?sslverifyca=false", new Properties()));
		Properties p = new Properties();
		p.setProperty("sslverifyca", "false");
		assertEquals("tbadmin", user(url, p));
	}

	@Test
	void tcpAndNosslStayPlain() throws Exception
	{
		// no trust store: a handshake would fail
		assertEquals("tbadmin", user("jdbc:peltanex:tcp://localhost:" + server.getPort() + "/t", new Properties()));
		// The nossl form connects without a trust store as well.
		assertEquals("tbadmin", user("jdbc:peltanex:nossl://localhost:" + server.getPort() + "/t", new Properties()));
	}

	@Test
	void tlsUrlInsistsOnTls() throws Exception
	{
		// the shared stand-in server has no key store
		String url = "jdbc:peltanex:tls://localhost:" + StandIn.port() + "/t";
		assertEquals(30209, assertThrows(SQLException.class, () -> user(url, new Properties())).getErrorCode());
	}

	@Test
	void nativeHostTalksThroughTBXSSLSocket() throws Exception
	{
		// The echo server uses the same key store; the trust store is set only around the round
		// trip.
		try (TlsEcho echo = new TlsEcho(dir.resolve("server.p12").toString(), PASS)) {
			assertEquals("hello over TLS", trusted(() -> TlsHost.roundTrip("localhost", echo.getPort(), "hello over TLS")));
		}
	}
}
