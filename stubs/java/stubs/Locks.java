// Stand-in (not part of the driver): the table locks that LOCK [TABLE] t [READ] (24) takes. The engine
// runs MVCC, where its own table lock holds nobody back, so the stand-in server keeps its own: a lock
// holds back the statements of the other sessions of its database that name its table (READ: those
// that write; else all) until the holder's transaction ends. A statement held back longer than the
// lock timeout that the driver sends with it is refused.
package stubs;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

final class Locks {

	/** a statement that only reads */
	private static final Pattern READ = Pattern.compile("(?is)\\s*(select|values|with)\\b");

	/** the locked tables of each holding session, true for a lock that holds back reads too */
	private final Map<StandInSession, Map<String, Boolean>> held = new HashMap<>();

	/** Locks table for s (write: against reads too) once the locks of other sessions let it. */
	synchronized void lock(StandInSession s, String table, boolean write, int timeout) throws SQLException {
		table = table.replaceAll(".*\\.|\"", "").toUpperCase();
		await(s, table, write, timeout);
		held.computeIfAbsent(s, k -> new HashMap<>()).merge(table, write, Boolean::logicalOr);
	}

	/** Waits until the locks of other sessions let the statement sql of s go on. */
	synchronized void await(StandInSession s, String sql, int timeout) throws SQLException {
		await(s, sql, !READ.matcher(sql).lookingAt(), timeout);
	}

	private void await(StandInSession s, String sql, boolean write, int timeout) throws SQLException {
		long end = System.currentTimeMillis() + timeout * 1000L;
		for (String t; (t = holding(s, sql, write)) != null; )
			try {
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					throw new SQLException("lock timeout: table " + t + " is locked by another session", "HYT00");
				wait(left);
			}
			catch (InterruptedException e) {
				throw new SQLException(e);
			}
	}

	/** a table named in sql that another session of the database of s has locked against it, or null */
	private String holding(StandInSession s, String sql, boolean write) {
		for (Map.Entry<StandInSession, Map<String, Boolean>> h : held.entrySet())
			if (h.getKey() != s && h.getKey().db.equals(s.db))
				for (Map.Entry<String, Boolean> t : h.getValue().entrySet())
					if ((write || t.getValue()) && Pattern.compile("(?i)\\b" + Pattern.quote(t.getKey()) + "\\b").matcher(sql).find())
						return t.getKey();
		return null;
	}

	/** Frees the locks of s: its transaction has ended. */
	synchronized void release(StandInSession s) {
		if (held.remove(s) != null)
			notifyAll();
	}
}
