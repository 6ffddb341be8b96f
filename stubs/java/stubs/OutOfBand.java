// Stand-in (not part of the driver): the out-of-band cancels of the stand-in server (feature 1024).
// It stands in for the database server's handling of the driver's CanReq (71) and CanTA (72), which
// the driver writes on the session's socket, without a reply, while it waits for the reply to a
// running statement: the statement runs on a worker thread while the session reads its input;
// CanReq cancels the engine's statement, CanTA also rolls the transaction back.
package stubs;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

final class OutOfBand {

	interface Work<T> {
		T run(Statement st) throws SQLException;
	}

	/** Runs work on st in a worker thread, cancelling st when the client asks for it meanwhile. */
	static <T> T run(StandInSession s, Statement st, Work<T> work) throws SQLException {
		FutureTask<T> task = new FutureTask<>(() -> work.run(st));
		Thread t = new Thread(task, "stand-in statement");
		t.setDaemon(true);
		t.start();
		int cancel = 0;
		try {
			while (true)
				try {
					T r = task.get(20, TimeUnit.MILLISECONDS);
					if (cancel == 72)
						throw aborted(s);
					return r;
				}
				catch (TimeoutException e) {
					if (cancel == 0 && s.in.available() > 0 && (cancel = read(s)) != 0)
						st.cancel();
				}
		}
		catch (ExecutionException e) {
			if (cancel == 72)
				throw aborted(s);
			if (cancel == 71)
				throw new SQLException("statement cancelled by the client", "HY008");
			throw e.getCause() instanceof SQLException ? (SQLException) e.getCause() : new SQLException(e.getCause());
		}
		catch (IOException | InterruptedException e) {
			throw new SQLException(e);
		}
	}

	/** Reads a cancel request: its code and trailer; the code is 71 or 72. */
	private static int read(StandInSession s) throws IOException {
		int code = s.in.readInt();
		s.in.readInt();
		return code;
	}

	/** A cancel that comes after the reply to its statement: CanTA still rolls the transaction back. */
	static void late(StandInSession s, int code) throws IOException, SQLException {
		s.in.readInt(); // trailer
		if (code == 72 && !s.engine.getAutoCommit()) {
			s.engine.rollback();
			s.server.locks.release(s);
		}
	}

	/** rolls the transaction back: the error of a statement stopped by CanTA */
	private static SQLException aborted(StandInSession s) throws SQLException {
		if (!s.engine.getAutoCommit())
			s.engine.rollback();
		s.server.locks.release(s);
		return new SQLException("transaction aborted by the client", "40000");
	}
}
