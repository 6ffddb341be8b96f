/*
 * Wraps one pooled driver connection so that each client-facing JDBC call first checks that the
 * handle is still open and still valid for its serial number, then delegates to the wrapped
 * connection. Every delegating method except isClosed and the two setClientInfo overloads runs
 * inside a block synchronized on the shared ReassignmentControl. Exceptions from a delegated call
 * are passed through checkException, which turns them into SQLExceptions and tells the pooled
 * connection about errors that make the physical connection unusable. Closing the handle ends the
 * transaction, notifies the pooled connection with the serial number and marks the handle closed.
 * Statements, prepared statements and metadata from some methods are wrapped in handles bound to
 * this instance.
 */
package peltanex.jdbcx.pooling;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import peltanex.jdbc.TBException;
import peltanex.jdbcx.PooledConnection;

/**
 * This class implements the handle for a pooled connection.
 * It allows to detect the invalidation of the pool.
 *
 */
public final class ConnectionHandle implements Connection {
	
	/**
	 * Holds a reference to the pooled connection for later close or error notification
	 */
	private final PooledConnection mPooledConnection;
	
	/**
	 * Holds a reference to the connection that is surrounded by this handle.
	 */
	private final peltanex.jdbc.Connection mWrappedConnection;
	
	/**
	 * Holds a reference to the reassignment control instance
	 */
	private final ReassignmentControl mReassignmentControl;
	
	/**
	 * Holds the serial number of the wrapped connection.
	 */
	private final int mSerialNumber;
	
	/**
	 * Holds a flag if the connection was closed or not
	 */
	private boolean isClosed = false;
	
	/**
	 * Constructor that gets the reference to the surrounded connection.
	 * @param aWrappedConnection
	 * @param aSerialNumber
	 */
	public ConnectionHandle(PooledConnection aPooledConnection, peltanex.jdbc.Connection aWrappedConnection, ReassignmentControl aReassignmentControl, int aSerialNumber) {
		// All four references are fixed at construction. The serial number ties this handle to one
		// assignment of the pooled connection, and it is passed back on every validity check and
		// notification.
		this.mPooledConnection = aPooledConnection;
		this.mWrappedConnection = aWrappedConnection;
		this.mReassignmentControl = aReassignmentControl;
		this.mSerialNumber = aSerialNumber;
	}

	/**
	 * This function is used to detect if this handle is closed or its pool is invalid.
	 * @throws SQLException
	 */
	protected final void checkPoolValidity() throws SQLException {
		// The closed flag is tested first, so a closed handle reports 30020 even when its serial
		// number is also no longer valid.
		if (isClosed)
			throw TBException.getSQLException(30020);
		// This fires when the reassignment control no longer accepts this handle's serial number,
		// so a handle that outlived its assignment fails with 30208 instead of reaching the
		// wrapped connection.
		if (!mReassignmentControl.isValid(mSerialNumber)) 
			throw TBException.getSQLException(30208);
	}
	
	/**
	 * This hashset holds all of the errors which forces the pooled connection to invalidate this
	 * handle.
	 */
	private final static HashSet<Integer> mHardConErrors = new HashSet<Integer>();
	static {
		// Only this error code is registered. An SQLException with any other code leaves the
		// pooled connection reusable.
		mHardConErrors.add(TBException.TBX_CONNECTION_IO);
	}
	/**
	 * This function has to be called if a bad thing happened.
	 * @param ex
	 * @return
	 */
    protected final SQLException checkException(Exception ex) {
        // The connection is assumed reusable until the exception shows otherwise.
        boolean connectionReusable = true;
        if (ex instanceof SQLException) {
        	// For example, an SQLException whose error code equals TBX_CONNECTION_IO marks the
        	// connection unusable, while one carrying 30020 from checkPoolValidity does not and is
        	// only rethrown.
        	if (mHardConErrors.contains(((SQLException) ex).getErrorCode())) connectionReusable = false;
        } else {
        	// Any exception that is not an SQLException, such as a NullPointerException raised by
        	// the wrapped driver, is treated as fatal to the pooled connection.
        	connectionReusable = false;
        }
        
        // Callers always receive an SQLException. A non-SQL exception is replaced by a new
        // SQLException that carries only its message.
        SQLException myEx;
        if (ex instanceof SQLException) myEx = (SQLException) ex;
        else myEx = new SQLException(ex.getMessage());
        // if the connection is not reusable, then the notifyConnErrorOccurred is called on the pooled connection
        if (!connectionReusable) {
        	// The lock is the same one the delegating methods already hold, and Java monitors are
        	// reentrant, so callers inside a synchronized block do not deadlock here.
        	synchronized (mReassignmentControl) {
                mPooledConnection.notifyConnErrorOccurred(mSerialNumber, myEx);
			}
        }
        // The exception is returned rather than thrown, so that callers can write throw
        // checkException(ex) and the compiler sees every path end.
        return myEx;
    }

    /**
     * Simple getter
     * @return
     */
 	protected final ReassignmentControl getReassignmentControl() {
 		// The class is final, so protected access amounts to package access here.
 		return mReassignmentControl;
 	}
 	
	/**
	 * Simple getter
	 * @return
	 */
	protected final PooledConnection getPooledConnection() {
		return mPooledConnection;
	}
 	
 	/**
 	 * Return the wrapped connection, but before that, the pool is checked for invalidation.
 	 * @return
 	 * @throws SQLException
 	 */
	private final peltanex.jdbc.Connection getWrappedConnection() throws SQLException {
		// Every delegating method reaches the wrapped connection only through this call, so the
		// closed and serial checks run before each delegated operation.
		checkPoolValidity();
		return mWrappedConnection;
	}
	
    /**
     * The pattern repeats in every delegating method: lock the reassignment control, check
     * validity, delegate, and send any failure through checkException. The returned statement is
     * wrapped so that it is bound to this handle.
     */
    public final Statement createStatement() throws SQLException {
        synchronized (mReassignmentControl) { 
            // check if the connection is still valid
            try { return new StatementHandle(this, getWrappedConnection().createStatement()); }
            catch(Exception ex) { 
                // This covers both validity failures and driver failures. Only the second kind can
                // report a connection error to the pooled connection.
                throw checkException(ex);
            } // try/catch-block
        } // synchronized-block
    }

    public final PreparedStatement prepareStatement(String sql) throws SQLException {
        synchronized (mReassignmentControl) {
            // The driver's prepared statement is wrapped in a handle that receives this connection
            // handle.
            try { return new PreparedStatementHandle(this, getWrappedConnection().prepareStatement(sql)); }
            catch(Exception ex) { 
                throw checkException(ex);
            } // try/catch-block
        } // synchronized-block
    }

    public final CallableStatement prepareCall(String sql) throws SQLException {
        synchronized (mReassignmentControl) {
            // The callable statement is returned exactly as the wrapped connection produced it,
            // with no handle around it.
            try { return getWrappedConnection().prepareCall(sql); }
            catch(Exception ex) { 
                throw checkException(ex);
            } // try/catch-block
        } // synchronized-block
    }

    /**
     * This passes straight through and has no effect on pool state.
     */
    public final String nativeSQL(String sql) throws SQLException {
        synchronized (mReassignmentControl) {
            try { return getWrappedConnection().nativeSQL(sql); }
            catch(Exception ex) { 
                throw checkException(ex);
            } // try/catch-block
        } // synchronized-block
    }

    /**
     * The auto-commit setting decides whether close commits or rolls back.
     */
    public final void setAutoCommit(boolean autoCommit) throws SQLException {
        synchronized (mReassignmentControl) {
            try { getWrappedConnection().setAutoCommit(autoCommit); }
            catch(Exception ex) { 
                throw checkException(ex);
            } // try/catch-block
        } // synchronized-block
    }

    /**
     * Besides serving callers, this is the getter close uses to choose between commit and
     * rollback.
     */
    public final boolean getAutoCommit() throws SQLException {
        synchronized (mReassignmentControl) {
            try { return getWrappedConnection().getAutoCommit(); }
            catch(Exception ex) { 
                throw checkException(ex);
            } // try/catch-block
        } // synchronized-block
    }

    /**
     * A failing commit can report a connection error through checkException, like any other
     * delegated call.
     */
    public final void commit() throws SQLException {
        synchronized (mReassignmentControl) {
            try { getWrappedConnection().commit(); }
            catch(Exception ex) { 
                throw checkException(ex);
            } // try/catch-block
        } // synchronized-block
    }

    /**
     * Called by close whenever auto-commit is off, so any open work is discarded when the handle
     * is closed.
     */
    public final void rollback() throws SQLException {
        synchronized (mReassignmentControl) {
            try { getWrappedConnection().rollback(); }
            catch(Exception ex) { 
                throw checkException(ex);
            } // try/catch-block
        } // synchronized-block
    }

    /**
     * Closing only releases this handle's assignment back to the pooled connection. The physical
     * connection is not closed here.
     */
    public final void close() throws SQLException {
        synchronized (mReassignmentControl ) {
        	try {
        		// A second call to close is a no-op, because the flag is already set.
        		if (!isClosed) {
        			// With auto-commit on, commit is called. With auto-commit off, pending work is
        			// rolled back, so uncommitted changes never leak to the next user of the
        			// connection.
        			if (getAutoCommit())
        				commit();
        			else 
        				rollback();
        			
            		// hand the connection back to the pooled connection
            		mPooledConnection.notifyConnClosed(mSerialNumber);		
            		// The flag is set only after the notification succeeds. If commit, rollback or
            		// the notification throws, the handle stays open and close can be retried.
            		isClosed = true;
        		}
        	} catch(Exception ex) { 
        		// If the pool is no longer valid, getAutoCommit fails the 30208 check, so close
        		// throws instead of silently returning.
        		throw checkException(ex);
        	} //		try/catch-block
        } // synchronized-block
    }

    /**
     * This reads the flag without locking and without a validity check, so it returns false for an
     * open handle even after its serial number has been invalidated.
     */
    public final boolean isClosed() throws SQLException {
        try { return isClosed; }
        catch(Exception ex) { 
        	throw checkException(ex);
        } // try/catch-block
    }

    /**
     * The metadata object is wrapped in a handle that receives this connection handle.
     */
    public final DatabaseMetaData getMetaData() throws SQLException {
        synchronized (mReassignmentControl){
            try { return new DatabaseMetaDataHandle(this, getWrappedConnection().getMetaData()); }
            catch(Exception ex) { 
                throw checkException(ex); 
            } // try/catch-block
        } // synchronized-block
    }

    /**
     * The setting goes straight to the wrapped connection and is not reset by close.
     */
    public final void setReadOnly(boolean readOnly) throws SQLException {
        synchronized (mReassignmentControl) {
            try { getWrappedConnection().setReadOnly(readOnly); }
            catch(Exception ex) { 
                throw checkException(ex);
            } // try/catch-block
        } // synchronized-block
    }

    /**
     * This reads the wrapped connection's current read-only state.
     */
    public final boolean isReadOnly() throws SQLException {
        synchronized (mReassignmentControl){
            try { return getWrappedConnection().isReadOnly(); }
            catch(Exception ex) { 
                throw checkException(ex);
            } // try/catch-block
        } // synchronized-block
    }

    /**
     * The catalog is changed on the wrapped connection itself.
     */
    public final void setCatalog(String catalog) throws SQLException {
        synchronized (mReassignmentControl){
            try { getWrappedConnection().setCatalog(catalog); }
            catch(Exception ex) { 
                throw checkException(ex);
            } // try/catch-block
        } // synchronized-block
    }

    /**
     * This reads the catalog of the wrapped connection.
     */
    public final String getCatalog() throws SQLException {
        synchronized (mReassignmentControl){
            try { return getWrappedConnection().getCatalog(); }
            catch(Exception ex) { 
                throw checkException(ex);
            } // try/catch-block
        } // synchronized-block
    }

    /**
     * The level goes to the wrapped connection unchanged, and close does not reset it.
     */
    public final void setTransactionIsolation(int level) throws SQLException {
        synchronized (mReassignmentControl){
            try { getWrappedConnection().setTransactionIsolation(level); }
            catch(Exception ex) { 
                throw checkException(ex);
            } // try/catch-block
        } // synchronized-block
    }

    public final int getTransactionIsolation() throws SQLException {
        synchronized (mReassignmentControl){
            try { return getWrappedConnection().getTransactionIsolation(); }
            catch(Exception ex) { 
                throw checkException(ex);
            } // try/catch-block
        } // synchronized-block
    }

    /**
     * This returns the wrapped connection's warning chain as-is.
     */
    public final SQLWarning getWarnings() throws SQLException {
        synchronized (mReassignmentControl){
            try { return getWrappedConnection().getWarnings(); }
            catch(Exception ex) { 
                throw checkException(ex);
            } // try/catch-block
        } // synchronized-block
    }

    /**
     * This clears warnings on the wrapped connection itself.
     */
    public final void clearWarnings() throws SQLException {
        synchronized (mReassignmentControl){
            try { getWrappedConnection().clearWarnings(); }
            catch(Exception ex) { 
                throw checkException(ex);
            } // try/catch-block
        } // synchronized-block
    }

    /**
     * This overload also wraps its statement in a handle.
     */
    public final Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        synchronized (mReassignmentControl){
            try { return new StatementHandle(this, getWrappedConnection().createStatement(resultSetType, resultSetConcurrency)); }
            catch(Exception ex) { 
                throw checkException(ex);
            } // try/catch-block
        } // synchronized-block
    }

    /**
     * The driver's prepared statement is wrapped here, just as in the single-argument overload.
     */
    public final PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        synchronized (mReassignmentControl){
            try { return new PreparedStatementHandle(this, getWrappedConnection().prepareStatement(sql, resultSetType, resultSetConcurrency)); }

            catch(Exception ex) { 
                throw checkException(ex);
            } // try/catch-block
        } // synchronized-block
    }

    /**
     * As with the other prepareCall overloads, the driver object is returned without a handle.
     */
    public final CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        synchronized (mReassignmentControl){
            try { return getWrappedConnection().prepareCall(sql, resultSetType, resultSetConcurrency); }
            catch(Exception ex) { 
                throw checkException(ex);
            } // try/catch-block
        } // synchronized-block
    }

    /**
     * The map is returned exactly as the wrapped connection supplies it.
     */
    public final Map<String,Class<?>> getTypeMap() throws SQLException {
        synchronized (mReassignmentControl){
            try { return getWrappedConnection().getTypeMap(); }
            catch(Exception ex) { 
                throw checkException(ex);
            } // try/catch-block
        } // synchronized-block
    }

    /**
     * The type map is set on the wrapped connection itself.
     */
    public final void setTypeMap(Map<String,Class<?>> map) throws SQLException {
        synchronized (mReassignmentControl){
            try { getWrappedConnection().setTypeMap(map); }
            catch(Exception ex) { 
                throw checkException(ex);
            } // try/catch-block
        } // synchronized-block
    }

    /**
     * This reads holdability from the wrapped connection.
     */
    public final int getHoldability() throws SQLException {
        synchronized (mReassignmentControl){
            try { return getWrappedConnection().getHoldability(); }
            catch(Exception ex) { 
                throw checkException(ex);
            } // try/catch-block
        } // synchronized-block
    }

    /**
     * Holdability is set on the wrapped connection and is not reset by close.
     */
    public final void setHoldability(int holdability) throws SQLException {
        synchronized (mReassignmentControl){
            try { getWrappedConnection().setHoldability(holdability); }
            catch(Exception ex) { 
                throw checkException(ex);
            } // try/catch-block
        } // synchronized-block
    }

    /**
     * The savepoint object comes straight from the wrapped connection.
     */
    public final Savepoint setSavepoint() throws SQLException {
        synchronized (mReassignmentControl){
            try { return getWrappedConnection().setSavepoint(); }
            catch(Exception ex) { 
                throw checkException(ex);
            } // try/catch-block
        } // synchronized-block
    }

    /**
     * The savepoint is handed unchanged to the wrapped connection.
     */
    public final void releaseSavepoint(Savepoint savepoint) throws SQLException {
        synchronized (mReassignmentControl){
            try { getWrappedConnection().releaseSavepoint(savepoint); }
            catch(Exception ex) { 
                throw checkException(ex);
            } // try/catch-block
        } // synchronized-block
    }

    /**
     * This rolls back to the savepoint on the wrapped connection. A plain close afterwards still
     * commits or rolls back according to auto-commit.
     */
    public final void rollback(Savepoint savepoint) throws SQLException {
        synchronized (mReassignmentControl){
            try { getWrappedConnection().rollback(savepoint); }
            catch(Exception ex) { 
                throw checkException(ex);
            } // try/catch-block
        } // synchronized-block
    }

    public final Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        synchronized (mReassignmentControl){
            // The statement is wrapped in a handle bound to this connection handle.
            try { return new StatementHandle(this, getWrappedConnection().createStatement(resultSetType, resultSetConcurrency, resultSetHoldability)); }
            catch(Exception ex) { 
                throw checkException(ex);
            } // try/catch-block
        } // synchronized-block
    }

    /**
     * The callable statement is returned directly from the driver.
     */
    public final CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        synchronized (mReassignmentControl){
            try { return getWrappedConnection().prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability); }
            catch(Exception ex) { 
                throw checkException(ex);
            } // try/catch-block
        } // synchronized-block
    }

    /**
     * Unlike the other prepareStatement overloads, this one returns the driver's statement
     * directly rather than a PreparedStatementHandle.
     */
    public final PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        synchronized (mReassignmentControl){
            try { return getWrappedConnection().prepareStatement(sql, autoGeneratedKeys); }
            catch(Exception ex) { 
                throw checkException(ex);
            } // try/catch-block
        } // synchronized-block
    }

    /**
     * This overload wraps its result in a PreparedStatementHandle.
     */
    public final PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        synchronized (mReassignmentControl){
            try { return new PreparedStatementHandle(this, getWrappedConnection().prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability)); }
            catch(Exception ex) { 
                throw checkException(ex);
            } // try/catch-block
        } // synchronized-block
    }

    /**
     * The prepared statement from this overload is returned directly, with no handle.
     */
    public final PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        synchronized (mReassignmentControl){
            try { return getWrappedConnection().prepareStatement(sql, columnIndexes); }
            catch(Exception ex) { 
                throw checkException(ex);
            } // try/catch-block
        } // synchronized-block
    }

    /**
     * The named savepoint is created on the wrapped connection.
     */
    public final Savepoint setSavepoint(String name) throws SQLException {
        synchronized (mReassignmentControl){
            try { return getWrappedConnection().setSavepoint(name); }
            catch(Exception ex) { 
                throw checkException(ex);
            } // try/catch-block
        } // synchronized-block
    }

    /**
     * The prepared statement from this overload is also returned directly, with no handle.
     */
    public final PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        synchronized (mReassignmentControl){
            try { return getWrappedConnection().prepareStatement(sql, columnNames); }
            catch(Exception ex) { 
                throw checkException(ex);
            } // try/catch-block
        } // synchronized-block
    }

    /**
     * The LOB and structured-type factories below all delegate with the same lock, validity check
     * and error handling.
     */
    public final Blob createBlob() throws SQLException {
        synchronized (mReassignmentControl){
            try { return getWrappedConnection().createBlob(); }
            catch(Exception ex) { 
                throw checkException(ex);
            } // try/catch-block
        } // synchronized-block
    }

    /**
     * The clob comes straight from the wrapped connection.
     */
    public final Clob createClob() throws SQLException {
        synchronized (mReassignmentControl){
            try { return getWrappedConnection().createClob(); }
            catch(Exception ex) { 
                throw checkException(ex);
            } // try/catch-block
        } // synchronized-block
    }

    /**
     * Client info can be read through the handle, but both setters below refuse to change it.
     */
    public final Properties getClientInfo() throws SQLException {
        synchronized (mReassignmentControl){
            try { return getWrappedConnection().getClientInfo(); }
            catch(Exception ex) { 
                throw checkException(ex);
            } // try/catch-block
        } // synchronized-block
    }

    /**
     * This looks up a single client-info property on the wrapped connection.
     */
    public final String getClientInfo(String name) throws SQLException {
        synchronized (mReassignmentControl){
            try { return getWrappedConnection().getClientInfo(name); }
            catch(Exception ex) { 
                throw checkException(ex);
            } // try/catch-block
        } // synchronized-block
    }

    /**
     * On a closed or invalidated handle this throws from checkPoolValidity rather than returning
     * false.
     */
    public final boolean isValid(int timeout) throws SQLException {
        synchronized (mReassignmentControl){
            try { return getWrappedConnection().isValid(timeout); }
            catch(Exception ex) { 
                throw checkException(ex);
            } // try/catch-block
        } // synchronized-block
    }

    /**
     * The array is created by the wrapped connection.
     */
    public final Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        synchronized (mReassignmentControl){
            try { return getWrappedConnection().createArrayOf(typeName, elements); }
            catch(Exception ex) { 
                throw checkException(ex);
            } // try/catch-block
        } // synchronized-block
    }

    /**
     * The nclob comes straight from the wrapped connection.
     */
    public final NClob createNClob() throws SQLException {
        synchronized (mReassignmentControl){
            try { return getWrappedConnection().createNClob(); }
            catch(Exception ex) { 
                throw checkException(ex);
            } // try/catch-block
        } // synchronized-block
    }

    /**
     * The SQLXML object comes straight from the wrapped connection.
     */
    public final SQLXML createSQLXML() throws SQLException {
        synchronized (mReassignmentControl){
            try { return getWrappedConnection().createSQLXML(); }
            catch(Exception ex) { 
                throw checkException(ex);
            } // try/catch-block
        } // synchronized-block
    }

    /**
     * The struct is created by the wrapped connection.
     */
    public final Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        synchronized (mReassignmentControl){
            try { return getWrappedConnection().createStruct(typeName, attributes); }
            catch(Exception ex) { 
                throw checkException(ex);
            } // try/catch-block
        } // synchronized-block
    }
  
    /**
     * This always throws, with no lock and no validity check, so client info can never be changed
     * through a handle.
     */
    public final void setClientInfo(Properties properties) throws SQLClientInfoException {
        throw new SQLClientInfoException();
    }

    /**
     * This single-property overload always throws as well.
     */
    public final void setClientInfo(String name, String value) throws SQLClientInfoException {
        throw new SQLClientInfoException();
    }

    /**
     * The question goes to the wrapped connection, so the answer describes the driver's
     * connection, not this handle.
     */
    public final boolean isWrapperFor(Class<?> iface) throws SQLException {
        synchronized (mReassignmentControl){
            try { return getWrappedConnection().isWrapperFor(iface); }
            catch(Exception ex) { 
                throw checkException(ex);
            } // try/catch-block
        } // synchronized-block
    }

    /**
     * Whatever the wrapped connection unwraps to is returned. Calls made on that object skip this
     * handle's checks.
     */
    public final <T> T unwrap(Class<T> iface) throws SQLException {
        synchronized (mReassignmentControl){
            try { return getWrappedConnection().unwrap(iface); }
            catch(Exception ex) { 
                throw checkException(ex);
            } // try/catch-block
        } // synchronized-block
    }

	/**
	 * The schema is set on the wrapped connection and is not reset by close.
	 */
	public final void setSchema(String schema) throws SQLException {
        synchronized (mReassignmentControl){
            try { getWrappedConnection().setSchema(schema); }
            catch(Exception ex) { 
                throw checkException(ex);
            } // try/catch-block
        } // synchronized-block
    }

	/**
	 * This reads the schema of the wrapped connection.
	 */
	public final String getSchema() throws SQLException {
        synchronized (mReassignmentControl){
            try { return getWrappedConnection().getSchema(); }
            catch(Exception ex) { 
                throw checkException(ex);
            } // try/catch-block
        } // synchronized-block
    }

	/**
	 * This delegates under the same lock. The handle's own closed flag is not set and no close
	 * notification is sent.
	 */
	public final void abort(Executor executor) throws SQLException {
        synchronized (mReassignmentControl){
            try { getWrappedConnection().abort(executor); }
            catch(Exception ex) { 
                throw checkException(ex);
            } // try/catch-block
        } // synchronized-block
    }

	/**
	 * The timeout is applied to the wrapped connection.
	 */
	public final void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        synchronized (mReassignmentControl){
            try { getWrappedConnection().setNetworkTimeout(executor, milliseconds); }
            catch(Exception ex) { 
                throw checkException(ex);
            } // try/catch-block
        } // synchronized-block
    }

	/**
	 * This reads the network timeout of the wrapped connection.
	 */
	public final int getNetworkTimeout() throws SQLException {
        synchronized (mReassignmentControl){
            try { return getWrappedConnection().getNetworkTimeout(); }
            catch(Exception ex) { 
                throw checkException(ex);
            } // try/catch-block
        } // synchronized-block
    }
}
