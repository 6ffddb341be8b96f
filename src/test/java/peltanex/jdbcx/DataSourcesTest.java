/*
 * Exercises the driver's DataSource, ConnectionPoolDataSource and SimpleConnectionPoolModule
 * against the server at StandIn.port(). Each test fills in the same connection settings through
 * settings() and proves a connection works by calling one() on it. The pooled test sends its
 * traffic through relay(), whose sockets it can close to cut the server off in the middle of a
 * session. The JNDI tests bind and look up objects through the MapContext that the static block
 * installs.
 */
package peltanex.jdbcx;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.StatementEvent;
import javax.sql.StatementEventListener;

import org.junit.jupiter.api.Test;

import peltanex.test.MapContext;
import peltanex.test.StandIn;

class DataSourcesTest {

	static {
		// Set before any InitialContext is created, so every new InitialContext here is backed by
		// MapContext. The tests rely on a bind made through one InitialContext being found by a
		// lookup through another.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, MapContext.class.getName());
	}

	/**
	 * Points the data source at localhost on the given port and database jx, as user tbadmin with
	 * an empty password. It returns the same object so the call can wrap the constructor.
	 */
	static <T extends DataSourceBase> T settings(T ds, int port) {
		ds.setServerName("localhost");
		ds.setPortNumber(port);
		ds.setDatabaseName("jx");
		ds.setUser("tbadmin");
		ds.setPassword("");
		return ds;
	}

	/**
	 * Binds 1 to the parameter, so a working connection returns 2. The result set is closed
	 * together with the prepared statement when the try block ends.
	 */
	static int one(Connection c) throws SQLException {
		try (PreparedStatement ps = c.prepareStatement("select ? + 1 from (values (0)) as t(x)")) {
			ps.setInt(1, 1);
			ResultSet rs = ps.executeQuery();
			assertTrue(rs.next());
			return rs.getInt(1);
		}
	}

	@Test
	void dataSourceConnects() throws Exception {
		DataSource ds = settings(new DataSource(), StandIn.port());
		ds.setNetworkProtocol("SSL");
		// With SSL chosen the connection must fail with 30209, the same code the pooled test later
		// gets once the relayed sockets are closed.
		assertEquals(30209, assertThrows(SQLException.class, ds::getConnection).getErrorCode()); // no TLS here
		// Clearing the protocol goes back to a plain connection. The settings that follow must
		// reach the connection, as the getClientInfo checks show.
		ds.setNetworkProtocol("");
		ds.setSslverifyca(false);
		Properties sp = new Properties();
		sp.setProperty("app", "jx");
		ds.setServerProperties(sp);
		ds.setAutoCommitMode("STRICT_ON_UPDATES");
		try (Connection c = ds.getConnection()) {
			assertEquals(2, one(c));
			// The sslverifyca flag comes back as the string false, and the server property app
			// comes back under its own key.
			assertEquals("false", c.getClientInfo("sslverifyca"));
			assertEquals("jx", c.getClientInfo("app"));
		}
		// A wrong stored password fails with 16004. The two-argument getConnection then overrides
		// the stored credentials and succeeds with the empty password.
		ds.setPassword("wrong");
		assertEquals(16004, assertThrows(SQLException.class, ds::getConnection).getErrorCode());
		try (Connection c = ds.getConnection("tbadmin", "")) {
			assertEquals(2, one(c));
		}
	}

	@Test
	void pooledConnectionHandsOutHandles() throws Exception {
		// A copy-on-write list, because the relay thread adds the sockets while the test thread
		// later walks the list and closes them.
		List<Socket> relayed = new java.util.concurrent.CopyOnWriteArrayList<>();
		// The pooled connection reaches the server only through the relay, so closing the relayed
		// sockets drops its physical link.
		javax.sql.PooledConnection pc = settings(new ConnectionPoolDataSource(), relay(relayed)).getPooledConnection();
		List<String> heard = new ArrayList<>();
		pc.addConnectionEventListener(new ConnectionEventListener() {
			public void connectionClosed(ConnectionEvent e) { heard.add("closed"); }
			public void connectionErrorOccurred(ConnectionEvent e) { heard.add("error " + e.getSQLException().getErrorCode()); }
		});
		pc.addStatementEventListener(new StatementEventListener() {
			public void statementClosed(StatementEvent e) { heard.add("statement"); }
			public void statementErrorOccurred(StatementEvent e) { }
		});
		Connection c1 = pc.getConnection();
		assertEquals(2, one(c1));
		ResultSet rs = c1.createStatement().executeQuery("select x from (values (5)) as t(x)");
		assertTrue(rs.next());
		assertEquals("X", rs.getMetaData().getColumnName(1).toUpperCase());
		// The handle, not the physical connection, is what its result sets, statements and
		// metadata report as their connection.
		assertSame(c1, rs.getStatement().getConnection());
		assertSame(c1, c1.getMetaData().getConnection());
		Statement st = c1.createStatement();
		// DDL makes execute return false and leaves no result set.
		assertFalse(st.execute("create table pu (i integer)"));
		assertNull(st.getResultSet());
		// Asking for a second handle closes the first. After that, c1 refuses statements with
		// 30020, and the listeners hear exactly one statement event before the close event,
		// although the test itself closes only the prepared statement inside one(c1).
		Connection c2 = pc.getConnection();
		assertTrue(c1.isClosed());
		assertEquals(30020, assertThrows(SQLException.class, c1::createStatement).getErrorCode());
		assertEquals(List.of("statement", "closed"), heard);
		for (Socket s : relayed)
			s.close(); // the server goes away
		// With the physical link cut, the next use of c2 fails with 30209, and the connection
		// listener records it as its third event.
		assertEquals(30209, assertThrows(SQLException.class, () -> one(c2)).getErrorCode());
		assertEquals("error 30209", heard.get(2));
		pc.close();
		// After pc.close() no more handles are given out; the refusal carries 30020, the same code
		// as a closed handle.
		assertEquals(30020, assertThrows(SQLException.class, pc::getConnection).getErrorCode());
	}

	@Test
	void poolModuleFoundThroughJndiReusesConnections() throws Exception {
		InitialContext ctx = new InitialContext();
		// The pool is given this name through setDataSourceName below, so the bind comes first.
		ctx.bind("jdbc/cpds", settings(new ConnectionPoolDataSource(), StandIn.port()));
		SimpleConnectionPoolModule pool = new SimpleConnectionPoolModule();
		pool.setDataSourceName("jdbc/cpds");
		pool.setUser("tbadmin");
		// The limit of two physical connections is what the later checks for u2 run into.
		pool.setMaxConnections(2);
		ctx.bind("jdbc/pool", pool);
		SimpleConnectionPoolModule found = (SimpleConnectionPoolModule) ctx.lookup("jdbc/pool");
		Connection c1 = found.getConnection();
		// Inserts id 2, name u2 and password pw into sysuser; the later getConnection calls as u2
		// with pw depend on this row.
		try (PreparedStatement ps = c1.prepareStatement("insert into sysuser values (?, ?, ?)")) {
			ps.setInt(1, 2);
			ps.setString(2, "u2");
			ps.setString(3, "pw");
			ps.executeUpdate();
		}
		// unwrap reaches the physical driver connection behind the pool's handle, so the test can
		// see that closing c1 let c2 reuse it.
		Connection physical = c1.unwrap(peltanex.jdbc.Connection.class);
		c1.close();
		Connection c2 = found.getConnection();
		assertSame(physical, c2.unwrap(peltanex.jdbc.Connection.class));
		Statement st = c2.createStatement();
		// Fills a table with information_schema column positions, so that the triple cross join
		// below still runs when the other thread cancels it one second in.
		st.executeUpdate("create table if not exists big as (select ordinal_position n from information_schema.columns) with data");
		st.setQueryTimeout(20);
		new Thread(() -> { try { Thread.sleep(1000); st.cancel(); } catch (Exception e) { } }).start();
		SQLException cancelled = assertThrows(SQLException.class,
			() -> st.executeQuery("select count(*) from big a, big b, big c where a.n + b.n + c.n > 0"));
		// The server's message is passed as the assertion message, so an unexpected code comes
		// with its text.
		assertEquals(5000, cancelled.getErrorCode(), cancelled.getMessage()); // not the timeout's 30305
		// While c2 still holds the first physical connection, a request with explicit tbadmin
		// credentials gets a second, distinct one.
		Connection c3 = found.getConnection("tbadmin", "");
		Connection second = c3.unwrap(peltanex.jdbc.Connection.class);
		assertNotSame(physical, second);
		// With both physical connections in use and the limit at two, a request as u2 fails.
		assertThrows(SQLException.class, () -> found.getConnection("u2", "pw"));
		c3.close();
		// Once c3 is returned, the request as u2 succeeds, and the idle second connection is then
		// found closed, so room was made by closing it.
		assertEquals(2, one(found.getConnection("u2", "pw")));
		assertTrue(second.isClosed());
		c2.close();
		found.getConnection("u2", "pw").close();
		// Asking for u2 with a password other than the inserted pw fails.
		assertThrows(SQLException.class, () -> found.getConnection("u2", "other"));
	}

	@Test
	void referenceRebuildsDataSource() throws Exception {
		DataSource ds = settings(new DataSource(), StandIn.port());
		ds.setSslverifydomain(false);
		Properties sp = new Properties();
		sp.setProperty("app", "jx");
		ds.setServerProperties(sp);
		new InitialContext().bind("jdbc/ds", ds);
		DataSource found = (DataSource) new InitialContext().lookup("jdbc/ds");
		// The lookup yields a new DataSource whose URL, and whose properties built for user u and
		// password p, must equal the original's.
		assertNotSame(ds, found);
		assertEquals(ds.getURL(), found.getURL());
		assertEquals(ds.getProperties("u", "p"), found.getProperties("u", "p"));
		try (Connection c = found.getConnection()) {
			assertEquals(2, one(c));
		}
	}

	/** Relays one connection to the stand-in; its two sockets go to relayed, to be dropped. */
	static int relay(List<Socket> relayed) throws IOException {
		int to = StandIn.port();
		// Listens on any free loopback port with a backlog of 1; its port number is what the
		// pooled data source is pointed at.
		ServerSocket relay = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			// Each side of the link is added to relayed before any bytes flow, so the test can
			// close both. All three sockets close when the client-to-server copy ends.
			try (ServerSocket ss = relay; Socket a = ss.accept(); Socket b = new Socket(ss.getInetAddress(), to)) {
				relayed.addAll(List.of(a, b));
				// Server-to-client bytes are copied on a second thread while this thread copies
				// client-to-server.
				new Thread(() -> pump(b, a)).start();
				pump(a, b);
			} catch (IOException e) {
				// dropped
			}
		}).start();
		return relay.getLocalPort();
	}

	static void pump(Socket from, Socket to) {
		try {
			// Copies until end of stream; an IOException, for example from a socket the test
			// closed, just ends the copy.
			from.getInputStream().transferTo(to.getOutputStream());
		} catch (IOException e) {
			// dropped
		}
	}
}
