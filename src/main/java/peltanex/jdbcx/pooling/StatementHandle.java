/*
 * Wraps a peltanex driver statement for a pooled connection so that callers work only through
 * handles. Execution, settings, batch and result calls each lock the connection handle's
 * ReassignmentControl, check pool validity, forward to the driver and map failures through
 * checkException. Result sets from executeQuery and getResultSet are wrapped in ResultSetHandle.
 * getConnection returns the ConnectionHandle rather than a driver connection. Closing also
 * notifies the pooled connection when the driver statement is a PreparedStatement.
 */
package peltanex.jdbcx.pooling;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * Wraps a driver statement that belongs to a pooled connection handle. Every public method but
 * cancel locks the handle's ReassignmentControl, checks pool validity, delegates, and turns any
 * exception into the one checkException returns. The methods are final, so a subclass can reach
 * the protected fields and add methods but cannot change this gate on the inherited ones.
 */
public class StatementHandle implements Statement {

	/**
	 * Supplies the validity check, the exception mapping, the lock object and the pooled
	 * connection notified on close.
	 */
	protected final ConnectionHandle mConnectionHandle;
	/**
	 * Every forwarded call lands here; close tests its runtime type to decide whether the pooled
	 * connection must be told.
	 */
	protected final peltanex.jdbc.Statement mStatement;
	/**
	 * Read from the connection handle once at construction. All locked methods synchronize on this
	 * object, so they run one at a time with any other code locking the same control.
	 */
	protected final ReassignmentControl mReassignmentControl;
	
	/**
	 * The connection handle is stored before its control is read. A null handle therefore throws
	 * NullPointerException at that read, after the cast has already run.
	 */
	public StatementHandle(ConnectionHandle aConnectionHandle, Statement aStatement) {
		mConnectionHandle = aConnectionHandle;
		// Throws ClassCastException if the statement does not come from the peltanex driver. The
		// constructor takes no lock and checks nothing else.
		mStatement = (peltanex.jdbc.Statement)aStatement;
		mReassignmentControl = mConnectionHandle.getReassignmentControl();
	}
	
	/**
	 * Runs before each delegated call and outside its try. A SQLException from it reaches the
	 * caller directly, not through checkException, and the driver is not touched.
	 */
	private final void checkPoolValidity() throws SQLException {
		mConnectionHandle.checkPoolValidity();
	}

	/**
	 * Returns the exception for the caller to throw, so every catch block ends with throw.
	 * Catching Exception sends runtime exceptions from the driver through this mapping too.
	 */
	private final SQLException checkException(Exception ex) {
		return mConnectionHandle.checkException(ex);
	}
	
	/**
	 * The lock stays held while the driver runs the query, so a second locked call on the same
	 * control blocks until this one returns.
	 */
	@Override
	public final ResultSet executeQuery(String sql) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				// The driver result set is wrapped together with the connection handle and this
				// statement handle, so the caller never holds the driver's own result set from
				// this path.
				return new ResultSetHandle(mConnectionHandle, this, mStatement.executeQuery(sql));
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final int executeUpdate(String sql) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mStatement.executeUpdate(sql);
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	/**
	 * The driver close runs first, and the pool is told only if it returns normally. If close
	 * throws, the notification is skipped and the exception is mapped.
	 */
	@Override
	public final void close() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mStatement.close();
				// Tests the driver statement's runtime type, so a prepared driver statement held
				// by this class or a subclass is reported after it closes.
				if (mStatement instanceof PreparedStatement) {
					mConnectionHandle.getPooledConnection().notifyStmtClosed((PreparedStatement)mStatement);
				}
			}
			catch (Exception ex) {
				// Failures from notifyStmtClosed are also mapped here, since that call sits in the
				// same try.
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final int getMaxFieldSize() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mStatement.getMaxFieldSize();
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final void setMaxFieldSize(int max) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mStatement.setMaxFieldSize(max);
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final int getMaxRows() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mStatement.getMaxRows();
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final void setMaxRows(int max) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mStatement.setMaxRows(max);
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final void setEscapeProcessing(boolean enable) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mStatement.setEscapeProcessing(enable);
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final int getQueryTimeout() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mStatement.getQueryTimeout();
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final void setQueryTimeout(int seconds) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mStatement.setQueryTimeout(seconds);
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final void cancel() throws SQLException {
		// Cancel does not lock the control, which a running call on another thread holds until
		// the driver returns, so it reaches the statement while that call runs.
		checkPoolValidity();
		// Driver failures from cancel go through the same mapping as in the locked methods.
		try {
			mStatement.cancel();
		}
		catch (Exception ex) {
			throw checkException(ex);
		}
	}
	
	@Override
	public final SQLWarning getWarnings() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mStatement.getWarnings();
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final void clearWarnings() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mStatement.clearWarnings();
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final void setCursorName(String name) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mStatement.setCursorName(name);
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final boolean execute(String sql) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mStatement.execute(sql);
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final ResultSet getResultSet() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				// A driver result set is wrapped the same way as in executeQuery; null stays null.
				ResultSet resultSet = mStatement.getResultSet();
				return resultSet == null ? null : new ResultSetHandle(mConnectionHandle, this, resultSet);
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final int getUpdateCount() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mStatement.getUpdateCount();
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Whether the current driver result set is closed is decided by the driver; this handle keeps
	 * no record of the result sets it has wrapped.
	 */
	@Override
	public final boolean getMoreResults() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mStatement.getMoreResults();
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final void setFetchDirection(int direction) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mStatement.setFetchDirection(direction);
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final int getFetchDirection() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mStatement.getFetchDirection();
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final void setFetchSize(int rows) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mStatement.setFetchSize(rows);
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final int getFetchSize() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mStatement.getFetchSize();
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final int getResultSetConcurrency() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mStatement.getResultSetConcurrency();
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final int getResultSetType() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mStatement.getResultSetType();
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	@Override
	public final void addBatch(String sql) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mStatement.addBatch(sql);
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final void clearBatch() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mStatement.clearBatch();
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	/**
	 * The driver's per-command count array is returned as is. The lock is held for the whole batch
	 * run, so other locked calls on the same control wait until it ends.
	 */
	@Override
	public final int[] executeBatch() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mStatement.executeBatch();
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	/**
	 * Returns the handle, not the driver connection, so code that reaches the connection from a
	 * statement stays behind the handle's checks. The pool validity check still runs first.
	 */
	@Override
	public final Connection getConnection() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mConnectionHandle;
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final int getResultSetHoldability() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mStatement.getResultSetHoldability();
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final boolean getMoreResults(int current) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mStatement.getMoreResults(current);
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	/**
	 * The generated-key overloads pass their flag or column list through unchanged; the driver
	 * interprets it.
	 */
	@Override
	public final int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mStatement.executeUpdate(sql, autoGeneratedKeys);
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mStatement.execute(sql, autoGeneratedKeys);
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mStatement.executeUpdate(sql, columnIndexes);
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final boolean execute(String sql, int[] columnIndexes) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mStatement.execute(sql, columnIndexes);
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final ResultSet getGeneratedKeys() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mStatement.getGeneratedKeys();
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final int executeUpdate(String sql, String[] columnNames) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mStatement.executeUpdate(sql, columnNames);
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final boolean execute(String sql, String[] columnNames) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mStatement.execute(sql, columnNames);
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	/**
	 * Reports the driver statement's state. If the pool check fails, this method throws instead of
	 * answering.
	 */
	@Override
	public final boolean isClosed() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mStatement.isClosed();
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	/**
	 * The poolable flag is the driver's own setting; nothing in this handle reads it.
	 */
	@Override
	public final boolean isPoolable() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mStatement.isPoolable();
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final void setPoolable(boolean poolable) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mStatement.setPoolable(poolable);
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	/**
	 * Only the driver statement is asked, so a query naming this handle's class gets the driver's
	 * answer.
	 */
	@Override
	public final boolean isWrapperFor(Class<?> iface) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mStatement.isWrapperFor(iface);
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	/**
	 * Hands out the driver object itself; calls made on it do not pass through this handle's lock
	 * or checks.
	 */
	@Override
	public final <T> T unwrap(Class<T> iface) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mStatement.unwrap(iface);
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final void closeOnCompletion() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mStatement.closeOnCompletion();
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final boolean isCloseOnCompletion() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mStatement.isCloseOnCompletion();
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

}
