// Stand-in (not part of the driver): the database server, which cannot be had here. It listens on
// a TCP port of this machine, serves each connection in its own thread (StandInSession) and keeps
// its databases in HSQLDB file databases, one per database name, in a folder:
//   -Dstandin.port=<port>   the kernel port, default 2024 (TBConst.TBKERNEL)
//   -Dstandin.dir=<folder>  the database folder, default target/standin-db
//   -Dstandin.keystore=...  TLS on the kernel socket (StandInTls)
// Start: mvn -q test-compile exec:java@server -Dstandin.port=2024 -Dstandin.dir=target/standin-db
package stubs;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.SSLContext;

import peltanex.tbx.TBConst;

public class StandInServer {

	private final File dir;
	private final ServerSocket socket;
	private final Set<String> opened = new HashSet<>();
	private int sessions;
	private final SSLContext tlsContext = StandInTls.context();
	final Locks locks = new Locks();

	public StandInServer(int port, File dir) throws IOException {
		this.dir = dir;
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	/** A server without a socket, whose sessions run in the caller's process (kernel, coman). */
	public StandInServer(File dir) throws IOException {
		this.dir = dir;
		socket = null;
	}

	public static void main(String[] args) throws IOException {
		StandInServer server = new StandInServer(Integer.getInteger("standin.port", TBConst.TBKERNEL),
			new File(System.getProperty("standin.dir", "target/standin-db")));
		System.out.println("stand-in server on port " + server.getPort() + ", databases in " + server.dir.getAbsolutePath());
		server.serve();
	}

	/** Starts a server on port (0: a free one) in a thread of its own, for tests. */
	public static StandInServer start(int port, File dir) throws IOException {
		StandInServer server = new StandInServer(port, dir);
		Thread t = new Thread(server::serve, "stand-in server");
		t.setDaemon(true);
		t.start();
		return server;
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	/** Accepts connections, each served in its own thread. */
	public void serve() {
		try {
			while (true) {
				Socket s = socket.accept();
				Thread t = new Thread(new StandInSession(this, s.getInputStream(), s.getOutputStream(), ++sessions) {
					{ tls = tlsContext == null ? null : new StandInTls(tlsContext, s); }
					public void run() {
						super.run();
						try {
							s.close();
						}
						catch (IOException e) {
							// already gone
						}
					}
				}, "stand-in session " + sessions);
				t.setDaemon(true);
				t.start();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A new engine connection to the database db, with the session's table of its login name (USER).
	 * A new database gets its user table: tbadmin with an empty password.
	 */
	Connection open(String db) throws SQLException {
		Connection c = DriverManager.getConnection("jdbc:hsqldb:file:" + new File(dir, db).getPath() + "/db"
			+ ";sql.syntax_pgs=true;hsqldb.tx=mvcc;hsqldb.write_delay=false", "SA", "");
		try (Statement st = c.createStatement()) {
			st.execute("declare local temporary table login (name varchar(127)) on commit preserve rows");
		}
		synchronized (opened) {
			if (opened.add(db))
				try (Statement st = c.createStatement()) {
					st.execute("create table if not exists sysuser (userid integer primary key,"
						+ " username varchar(127) not null unique, passwd varchar(127) not null)");
					try (ResultSet rs = st.executeQuery("select count(*) from sysuser")) {
						rs.next();
						if (rs.getInt(1) == 0)
							try (PreparedStatement ps = c.prepareStatement("insert into sysuser values (?, ?, ?)")) {
								ps.setInt(1, 0);
								ps.setString(2, "tbadmin");
								ps.setString(3, "");
								ps.execute();
							}
					}
					Catalog.create(c);
				}
		}
		return c;
	}
}
