/*
 * Drives the server-side Java support through ComanHost and the native coman library, with
 * coman.store and standin.dir pointed at one temporary directory. The tests compile source into
 * class bytes, load stored classes and jars through TBXComanClassLoader, and send System.out to
 * the host. They also check the permission filter of TBXComanSecurityManager, round-trip the value
 * conversions, and run SQL over the default connection. host() sets both properties, then loads
 * the library and installs a new class loader in ComanHost; restore() puts the earlier property
 * values back.
 */
package peltanex.tbx.coman;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.ComanHost;

/** The server-side parts as the database server's JVM calls them, over the natives of libcoman. */
class ComanTest {
	/**
	 * Static, so JUnit creates one directory for the whole class before host() reads it.
	 */
	@TempDir
	static Path dir;
	static String store, standin;

	@BeforeAll
	static void host() {
		// setProperty returns the previous value, which is kept so that restore() can put it back
		// or clear the key.
		store = System.setProperty("coman.store", dir.toString());
		standin = System.setProperty("standin.dir", dir.toString());
		// Loaded only after both properties point at the temporary directory.
		System.loadLibrary("coman");
		ComanHost.loader = new TBXComanClassLoader();
	}

	/** The host keeps the server it made from standin.dir; later classes get the old values. */
	@AfterAll
	static void restore() {
		restore("coman.store", store);
		restore("standin.dir", standin);
	}

	/**
	 * A null previous value means the key was unset, so it is cleared; System.setProperty would
	 * throw on a null value.
	 */
	static void restore(String key, String value) {
		if (value == null)
			System.clearProperty(key);
		else
			System.setProperty(key, value);
	}

	static byte[] compile(String name, String source) throws Throwable {
		// Encodes the source as UTF-8 and returns the class file bytes compiled under the given
		// class name.
		return TBXComanJavaCompilerV8.classForSource(name, source.getBytes(StandardCharsets.UTF_8), true);
	}

	@Test
	void compilesStoredSource() throws Throwable {
		byte[] cls = compile("p.Hello", "package p; public class Hello { class Inner {} }");
		// A class file starts with the magic number 0xCAFEBABE, so reading the first int shows
		// that real class bytes came back, even with an inner class in the source.
		assertEquals(0xCAFEBABE, ByteBuffer.wrap(cls).getInt());
		Exception e = assertThrows(Exception.class, () -> compile("Bad", "public class Bad { int x = ; }"));
		// A syntax error surfaces as an exception whose message names the file and the line,
		// Bad.java:1.
		assertTrue(e.getMessage().contains("Bad.java:1"), e.getMessage());
	}

	@Test
	void loadsStoredClassesAndJars() throws Throwable {
		// Stored.class is written loose into the directory and Jarred into lib.jar there; the
		// loader is expected to find both.
		Files.write(dir.resolve("Stored.class"), compile("Stored", "public class Stored { public String toString() { return \"stored\"; } }"));
		StringBuilder big = new StringBuilder("public class Jarred {");
		// One hundred static methods, m0 to m99, each returning its own number; m99 is called
		// below.
		for (int i = 0; i < 100; i++)
			big.append(" public static String m" + i + "() { return \"jarred " + i + "\"; }");
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(dir.resolve("lib.jar").toFile()))) {
			jar.putNextEntry(new JarEntry("Jarred.class"));
			jar.write(compile("Jarred", big + "}"));
		}
		// The same pair of numbers is passed to every loadClass call below.
		TBXComanClassLoader.registerThread(1, 2);
		Class<?> stored = ComanHost.loader.loadClass("Stored", true, 1, 2);
		// The class must be defined by this loader itself, not by a parent it delegates to.
		assertSame(ComanHost.loader, stored.getClassLoader());
		assertEquals("stored", stored.getConstructor().newInstance().toString());
		assertEquals("jarred 99", ComanHost.loader.loadClass("Jarred", true, 1, 2).getMethod("m99").invoke(null));
		// A name found in neither place fails with ClassNotFoundException.
		assertThrows(ClassNotFoundException.class, () -> ComanHost.loader.loadClass("Missing", true, 1, 2));
	}

	@Test
	void systemOutReachesTbprint() throws Exception {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The host writes whatever reaches it into this buffer, which is checked after System.out
		// is restored.
		ComanHost.printed = printed;
		PrintStream out = System.out;
		// The stream from initJVM is wrapped in an autoflushing PrintStream, so println pushes the
		// line to the host at once. The finally restores the real System.out even if printing
		// fails.
		System.setOut(new PrintStream(TBXComanClassLoader.initJVM("", true, 3, 1, 2), true));
		try {
			System.out.println("from the procedure");
		}
		finally {
			System.setOut(out);
		}
		assertEquals("from the procedure\n", printed.toString());
	}

	@Test
	void securityManagerRefusesUnlisted() {
		// The manager is built from a comma-separated list of permission class names. A listed
		// class passes, as this direct check of a RuntimePermission shows before the manager is
		// installed.
		TBXComanSecurityManager sm = new TBXComanSecurityManager("java.lang.RuntimePermission, java.lang.reflect.ReflectPermission");
		sm.checkPermission(new RuntimePermission("setSecurityManager"));
		System.setSecurityManager(sm);
		try {
			SecurityException e = assertThrows(SecurityException.class, () -> System.setProperty("coman.note", "x"));
			// A property write needs PropertyPermission, which is not listed, and the refusal
			// message is just that class name.
			assertEquals("java.util.PropertyPermission", e.getMessage());
		}
		finally {
			// Removing the manager again is itself allowed, because RuntimePermission is on the
			// list.
			System.setSecurityManager(null);
		}
	}

	@Test
	void conversionsRoundTrip() throws Exception {
		BigDecimal amount = new BigDecimal("-1234.56");
		// BigDecimal.equals also compares scale, so the internal form must keep both the digits
		// and the two decimal places.
		assertEquals(amount, TBXComanClassLoader.createBigDecimal(TBXComanClassLoader.convertBigDecimal(amount)));
		Timestamp at = Timestamp.valueOf("2025-03-14 09:30:15.250");
		// The datetime form holds an int at offset 0 followed by seven shorts from offset 4, which
		// createDatetime0 takes back.
		ByteBuffer b = ByteBuffer.wrap(TBXComanClassLoader.convertDatetime(at));
		short[] fields = new short[7];
		b.position(4).asShortBuffer().get(fields);
		assertEquals(at, TBXComanClassLoader.createDatetime0(b.getInt(0), fields));
		Timestamp span = Timestamp.valueOf("1970-01-03 04:05:06");
		// The timespan form likewise starts with an int, followed here by seven ints from offset
		// 4.
		b = ByteBuffer.wrap(TBXComanClassLoader.convertTimespan(span));
		int[] values = new int[7];
		b.position(4).asIntBuffer().get(values);
		assertEquals(span, TBXComanClassLoader.createTimespan0(b.getInt(0), values));
		// a span is a length from the epoch: -1d 4h 30mi [DD:MI] before it, and 30h back as 30h [HH:SS]
		assertEquals(-102600000, TBXComanClassLoader.createTimespan0(0x242, new int[] { 30, 4, 1 }).getTime());
		// 30 hours is 108000000 ms, more than one day, and the converted form must still carry 30
		// in the int at byte offset 12.
		assertEquals(30, ByteBuffer.wrap(TBXComanClassLoader.convertTimespan(new Time(30 * 3600000))).getInt(12));
	}

	@Test
	void defaultConnectionReadsAndWrites() throws Exception {
		// Loads the driver class, then registers this thread before jdbc:default:connection is
		// opened.
		Class.forName("peltanex.jdbc.Driver");
		TBXComanClassLoader.registerThread(3, 4);
		try {
			Connection con = DriverManager.getConnection("jdbc:default:connection");
			con.createStatement().execute("CREATE TABLE note (id INTEGER, text VARCHAR(20))");
			PreparedStatement ps = con.prepareStatement("INSERT INTO note VALUES (?, ?)");
			ps.setInt(1, 7);
			ps.setString(2, "seven");
			assertEquals(1, ps.executeUpdate());
			ps = con.prepareStatement("SELECT text FROM note WHERE id = ?");
			ps.setInt(1, 7);
			ResultSet rs = ps.executeQuery();
			assertTrue(rs.next());
			assertEquals("seven", rs.getString(1));
			// An unknown table is reported with 9082, and the next query shows that the connection
			// is still usable.
			assertEquals(9082, assertThrows(SQLException.class, () -> con.createStatement().executeQuery("SELECT * FROM no_such_note")).getErrorCode());
			assertTrue(con.createStatement().executeQuery("SELECT text FROM note").next());
			con.close();
			assertTrue(con.isClosed());
			// After close, new statements fail with 30020.
			assertEquals(30020, assertThrows(SQLException.class, () -> con.createStatement().executeQuery("SELECT text FROM note")).getErrorCode());
		}
		finally {
			// Runs even when an assertion fails, so the connections and session 3 opened for this
			// thread do not outlive the test.
			TBXComanConnection.killall();
			ComanHost.endSession(3);
		}
	}
}
