/*
 * Declares a transaction's contract: state flags, consistency levels, autocommit modes, and
 * operations to begin, commit, abort, tune locking and spawn another transaction. Stored queries
 * call tryBeginTA before running, batching or opening a cursor.
 */
package peltanex.tbx;

import java.sql.SQLException;

// Transaction States.

public interface TBXTransactionIf {
	/**
	 * Each state is a distinct power of two, so each holds its own bit.
	 */
	static final int TA_UNDEF = 1;
	static final int TA_NOT_ACTIVE = 2;
	static final int TA_ACTIVE = 4;
	static final int TA_PREP = 8;
	static final int TA_COMMITTED = 16;
	static final int TA_ABORTED = 32;
	
	public static final short CONS_1 = 1;
	public static final short CONS_2 = 2;
	public static final short CONS_3 = 3;

	/**
	 * Autocommit modes are plain consecutive values 0 to 4, not bit flags.
	 */
	public static final short
		AUTOCOMMIT_CURSOR_SENSITIVE = 0,
		AUTOCOMMIT_STRICT = 1,
		AUTOCOMMIT_STRICT_ON_UPDATES = 2,
		AUTOCOMMIT_OFF = 3,
		AUTOCOMMIT_ON = 4;
	
	public abstract int getTaState() throws SQLException;

	public abstract void commit() throws SQLException;

	public abstract void abort() throws SQLException;

	public abstract int tryBeginTA(TBXConnectionIf con) throws SQLException;

	public abstract void abortOutband() throws SQLException;

	public abstract void setLockTimeout(final int seconds) throws SQLException;

	public abstract int getLockTimeout() throws SQLException;

	public abstract void setConsistency(final short level) throws SQLException;

	public abstract short getConsistency() throws SQLException;

	/**
	 * Batch execution treats -1 as no transaction begun.
	 */
	public abstract int getTaid();

	public abstract TBXTransactionIf spawn( short consistencyLevel, short autocommit )
			throws SQLException;
}
