package peltanex.test;

import java.io.IOException;
import java.nio.file.Files;

import stubs.StandInServer;

/** Test helper: one stand-in server for the run, on a free port, with its databases in a temporary folder. */
public final class StandIn {

	private static StandInServer server;

	public static synchronized int port() throws IOException {
		if (server == null)
			server = StandInServer.start(0, Files.createTempDirectory("standin").toFile());
		return server.getPort();
	}

	/** The driver's URL of the database db on the stand-in server. */
	public static String url(String db) throws IOException {
		return "jdbc:peltanex:tcp://localhost:" + port() + "/" + db;
	}
}
