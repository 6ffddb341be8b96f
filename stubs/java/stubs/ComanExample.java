// Stand-in (not part of the driver): the database server's part in Java stored procedures, which
// cannot be had here. In the server's order it brings the JVM up, compiles, stores and loads the
// stored procedure stubs/coman/Booking.java, calls it with arguments in the server's forms and ends
// the session. Run: see README.md.
package stubs;

import java.io.File;
import java.io.FilePermission;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;

import peltanex.tbx.coman.TBXComanClassLoader;
import peltanex.tbx.coman.TBXComanConnection;
import peltanex.tbx.coman.TBXComanJavaCompilerV8;
import peltanex.tbx.coman.TBXComanSecurityManager;

public final class ComanExample {
	/** the procedures may use files, nothing else */
	static final String PERMISSIONS = "java.io.FilePermission java.lang.RuntimePermission java.lang.reflect.ReflectPermission java.util.logging.LoggingPermission";

	public static void main(String[] args) throws Throwable {
		long sp = 0x7f10, tp = 0x7f20; // the server's stack and thread pointers of the session
		System.loadLibrary("coman");
		PrintStream out = new PrintStream(TBXComanClassLoader.initJVM(PERMISSIONS, true, 3, sp, tp), true);
		System.setOut(out);
		System.setErr(out);
		TBXComanSecurityManager sm = new TBXComanSecurityManager(PERMISSIONS);
		sm.checkPermission(new FilePermission(".", "read")); // loads what it checks with before it guards class loading
		System.setSecurityManager(sm);
		Class.forName("peltanex.jdbc.Driver");

		// CREATE PROCEDURE: the source is compiled and the class stored
		byte[] cls = TBXComanJavaCompilerV8.classForSource("Booking", Files.readAllBytes(Path.of("stubs/coman/Booking.java")), true);
		ComanHost.store().mkdirs();
		Files.write(new File(ComanHost.store(), "Booking.class").toPath(), cls);

		// CALL Booking.book(12.50, DATETIME[YY:MS] 2025-03-14 09:30:00.000, TIMESPAN[DD:HH] 2:4)
		TBXComanClassLoader loader = ComanHost.loader = new TBXComanClassLoader();
		TBXComanClassLoader.registerThread(sp, tp);
		Class<?> booking = loader.loadClass("Booking", true, sp, tp);
		BigDecimal[] total = new BigDecimal[1];
		Timestamp[] latest = new Timestamp[1], longest = new Timestamp[1];
		booking.getMethod("book", BigDecimal.class, Timestamp.class, Timestamp.class, BigDecimal[].class, Timestamp[].class, Timestamp[].class)
			.invoke(null, TBXComanClassLoader.createBigDecimal(TBXComanClassLoader.convertBigDecimal(new BigDecimal("12.50"))),
				TBXComanClassLoader.createDatetime0(0x60, new short[] { 0, 0, 30, 9, 14, 3, 2025 }),
				TBXComanClassLoader.createTimespan0(0x143, new int[] { 4, 2 }), total, latest, longest);
		System.out.println("results: " + total[0] + " " + hex(TBXComanClassLoader.convertBigDecimal(total[0])) + ", "
			+ latest[0] + " " + hex(TBXComanClassLoader.convertDatetime(latest[0])) + ", "
			+ longest[0] + " " + hex(TBXComanClassLoader.convertTimespan(longest[0])));

		// CALL Booking.note('done'): refused by the security manager
		try {
			booking.getMethod("note", String.class).invoke(null, "done");
		}
		catch (InvocationTargetException e) {
			System.out.println("error: " + new String(TBXComanClassLoader.describe(e.getCause()), StandardCharsets.UTF_8));
		}
		TBXComanConnection.killall();
		ComanHost.endSession(sp);
	}

	private static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(String.format("%02x", x));
		return s.toString();
	}
}
