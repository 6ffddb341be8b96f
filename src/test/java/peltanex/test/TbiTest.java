/*
 * Runs the driver's main in a separate JVM and checks what it prints: a typed tbi session against
 * the server at StandIn.port(), and a run with no arguments and no input that prints the version
 * string.
 */
package peltanex.test;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The driver's main as a user starts it: java peltanex.jdbc.Driver [tbi], typed lines in, printed text out. */
class TbiTest {

	/**
	 * Standard error joins standard output; closing stdin after writing gives main end of input,
	 * and reading all output before waitFor keeps the child from blocking on a full pipe. The
	 * child must exit with 0.
	 */
	static String run(String typed, String... args) throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		String[] cmd = { java, "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), "peltanex.jdbc.Driver" };
		String[] all = Arrays.copyOf(cmd, cmd.length + args.length);
		System.arraycopy(args, 0, all, cmd.length, args.length);
		Process p = new ProcessBuilder(all).redirectErrorStream(true).start();
		try (OutputStream in = p.getOutputStream()) {
			in.write(typed.getBytes(StandardCharsets.UTF_8));
		}
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor());
		return out;
	}

	@Test
	void typedSession() throws Exception {
		// Commands go one per line, including a blank line and a select on a table that does not
		// exist; the checks expect one update count, only the row "1, one" before the row marker,
		// the error code from the failed select and a final prompt showing no database.
		String out = run("co tcp://localhost:" + StandIn.port() + "/tbi\n   \ncreate table tt (a integer, b varchar(9))\n"
			+ "insert into tt values (1, 'one')\nbt\ninsert into tt values (2, 'two')\nat\nselect * from tt\n"
			+ "select * from nosuch\ndc\nquit\n", "tbi");
		assertTrue(out.contains("Update Count:  1"), out);
		assertTrue(out.matches("(?s).*\n1 +, one +\n==<1>=.*"), out);
		assertTrue(out.contains("Error Code <9082>"), out);
		assertTrue(out.endsWith("<no database>\n>\n"), out);
	}

	@Test
	void printsVersionWithoutDisplay() throws Exception {
		// No arguments and no input, with AWT headless, must still print the version string and
		// exit with 0.
		assertTrue(run("").contains(peltanex.jdbc.Version.getVersionString()));
	}
}
