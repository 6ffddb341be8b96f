package peltanex.test;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.TlsEcho;
import stubs.TlsHost;

/** TLS: TBXSSLSocket as the server's native code uses it. Key material is made here with keytool. */
class TlsTest
{
	static final String PASS = "changeit";

	@TempDir
	static Path dir;

	@BeforeAll
	static void keys() throws Exception
	{
		keytool("-genkeypair", "-alias", "srv", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
			"-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-keystore", "server.p12");
		keytool("-exportcert", "-rfc", "-alias", "srv", "-keystore", "server.p12", "-file", "srv.pem");
		keytool("-importcert", "-noprompt", "-alias", "srv", "-file", "srv.pem", "-keystore", "trust.p12");
	}

	private static void keytool(String... args) throws Exception
	{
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

	@Test
	void nativeHostTalksThroughTBXSSLSocket() throws Exception
	{
		try (TlsEcho echo = new TlsEcho(dir.resolve("server.p12").toString(), PASS)) {
			assertEquals("hello over TLS", trusted(() -> TlsHost.roundTrip("localhost", echo.getPort(), "hello over TLS")));
		}
	}
}
