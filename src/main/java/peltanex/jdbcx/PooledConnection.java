package peltanex.jdbcx;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

import peltanex.jdbc.Connection;
import peltanex.jdbc.TBException;
import peltanex.jdbc.TBJDBCLog;
import peltanex.jdbcx.pooling.ConnectionHandle;

/**
 * <P> An object that provides hooks for connection pool
 * management. A <code>PooledConnection</code> object
 * represents a physical connection to a data source. The connection
 * can be recycled rather than being closed when an application is
 * finished with it, thus reducing the number of connections that
 * need to be made.
 * <P>
 * A connection pool manager uses this interface whereas typically an
 * application does not (the application uses the connection returned by 
 * the method <code>getConnection</code>).
 *
 * @see ConnectionPoolDataSource
 */
public final
class PooledConnection implements javax.sql.PooledConnection {
    /**
     * The database connection that is being pooled.
     */
    private final Connection mConnection;
    /**
     * At most one handle is current; each getConnection replaces it.
     */
    private ConnectionHandle mConnectionHandle = null;
    /**
     * Serves as the lock for handing out handles and for every notification, and issues the serial
     * for each handle.
     */
    private final peltanex.jdbcx.pooling.ReassignmentControl mReassignmentControl = new peltanex.jdbcx.pooling.ReassignmentControl();
    /**
     * Set only by close; once true, getConnection refuses to hand out handles.
     */
    private boolean mIsPhysicalClosed = false;

    /**
     * Connection event listeners to send event messages to,
     * whenever a handed out connection is closed or an error occurs on it.
     */
    private final Vector<javax.sql.ConnectionEventListener> cListeners = new Vector<javax.sql.ConnectionEventListener>();
    /**
     * Statement event listeners to send event messages to,
     * whenever a prepared statement of this connection is closed.
     */
    private final Vector<javax.sql.StatementEventListener> pListeners = new Vector<javax.sql.StatementEventListener>();

    // ////////////////////////////////////////////////////////////////////
    // CONSTRUCTORS
    // ////////////////////////////////////////////////////////////////////

    /**
     * Wraps the given physical connection.
     * 
     * @param aConnection the physical connection
     */
    protected PooledConnection(Connection aConnection) {
	    if(TBJDBCLog.LOGGING)TBJDBCLog.logJDBCMethodCall(this, null);

   
   	    mConnection = aConnection;
	    if(TBJDBCLog.LOGGING)TBJDBCLog.logJDBCReturnValue(this, null);
	    }
    // ////////////////////////////////////////////////////////////////////
    // INTERFACE javax.sql.PooledConnection
    // ////////////////////////////////////////////////////////////////////

    /**
     * <P>Returns a handle to newly opened <code>Connection</code>
     * object for this <code>PooledConnection</code> instance.
     * A previously handed out handle that is still open is closed first.
     *
     * @return instance of a log-in connection
     * 
     * @see javax.sql.PooledConnection#getConnection
     */
    @Override
    public final java.sql.Connection getConnection() throws SQLException
    {
    	if(TBJDBCLog.LOGGING)TBJDBCLog.logJDBCMethodCall(this, null);

    	// Closing the old handle, drawing a serial and creating the new handle run under the same
    	// lock as the notify methods, so a close or error event cannot interleave with a handout.
    	synchronized(this.mReassignmentControl)
    	{
    		// After a physical close, no handle is handed out; error 30020 is thrown instead.
    		if (this.mIsPhysicalClosed) 
    			throw TBException.getSQLException(30020);
    		
    		if (this.mConnectionHandle != null && !this.mConnectionHandle.isClosed()) {
    			// close the previously handed out handle before creating a new one
    			this.mConnectionHandle.close();
    		}
    		
	    	// Each handle gets its own serial. The notify methods take a serial so
	    	// ReassignmentControl can tell which handout an event belongs to.
	    	int aNewSerial = mReassignmentControl.getNewSerial();

    		this.mConnectionHandle = new ConnectionHandle(
    			this, mConnection, mReassignmentControl, aNewSerial);

    		if(TBJDBCLog.LOGGING)TBJDBCLog.logJDBCReturnValue(this, this.mConnectionHandle);
    
    		return this.mConnectionHandle;
    	}
    }

    /**
     * <P> Registers an event handler target to receive connection
     * pool event messages.
     * <P>
     * @param aListener an instance of a listener to register.
     *
     * @see javax.sql.PooledConnection#addConnectionEventListener
     */
    @Override
    public final void addConnectionEventListener(javax.sql.ConnectionEventListener aListener)
    {
        if(TBJDBCLog.LOGGING)TBJDBCLog.logJDBCMethodCall(this, aListener);

        synchronized(cListeners)
        {
            // Null and duplicate listeners are ignored, so each listener receives an event once.
            if(aListener != null && !cListeners.contains(aListener)) cListeners.add(aListener);
        }

	    if(TBJDBCLog.LOGGING)TBJDBCLog.logJDBCReturnValue(this, null);
    }

    /**
     * <P> Removes a provided listener from the internal list of notification targets.
     * <P>
     * @param aListener listener to remove from internl notification list.
     *
     * @see javax.sql.PooledConnection#removeConnectionEventListener
     */
    @Override
    public final void removeConnectionEventListener(javax.sql.ConnectionEventListener aListener)
    {
        if(TBJDBCLog.LOGGING)TBJDBCLog.logJDBCMethodCall(this, aListener);

        synchronized(cListeners)
        {
            // Removing a listener that is not registered does nothing.
            if(aListener != null) cListeners.remove(aListener);
        }

        if(TBJDBCLog.LOGGING)TBJDBCLog.logJDBCReturnValue(this, null);
    }

    /**
     * <P>Closes the physical connection, irrespective if there are connection handles open for
     * this connection.</P>
     */
    @Override
    public final void close() throws SQLException
    {
        if(TBJDBCLog.LOGGING)TBJDBCLog.logJDBCMethodCall(this, null);

    	// If close throws, mIsPhysicalClosed stays false and getConnection keeps handing out
    	// handles.
    	mConnection.close();
    	mIsPhysicalClosed = true;

    	if(TBJDBCLog.LOGGING)TBJDBCLog.logJDBCReturnValue(this, null);
    }
    
    
    //======================================================================================
    public final void notifyConnClosed(int aSerial)
    {
    	// Lock order is mReassignmentControl, then the listener list. All three notify methods
    	// keep that order, and changing it in one of them risks deadlock.
    	synchronized(this.mReassignmentControl)
    	{
    		this.mReassignmentControl.explicitClose(aSerial);
   
    		javax.sql.ConnectionEvent ce = new javax.sql.ConnectionEvent(this);
   
    		synchronized(cListeners) {
    			// Iterating backwards by index means a listener that removes itself during its
    			// callback does not cause another to be skipped. Listeners run while both locks
    			// are held.
    			for(int i=cListeners.size()-1;i>=0;i--)
    				cListeners.elementAt(i).connectionClosed(ce);
    		}
    	}
    }
    
    //=====================================================================================
    
    public final void notifyConnErrorOccurred(int aSerial, SQLException ex)
    {
    	synchronized(this.mReassignmentControl)
    	{
    		this.mReassignmentControl.removeAfterError(aSerial);
    		
    		// The event carries the exception so listeners learn why this connection failed.
    		javax.sql.ConnectionEvent ce = new javax.sql.ConnectionEvent(this, ex);

    		synchronized(cListeners) {
	    			for(int i=cListeners.size()-1;i>=0;i--)
    			cListeners.elementAt(i).connectionErrorOccurred(ce);
    		}
    	}
    }
    
    //=====================================================================================
    
    public final void notifyStmtClosed(PreparedStatement stmt)
    {
    	synchronized(this.mReassignmentControl)
    	{
    		synchronized(pListeners) 
    		{
    			javax.sql.StatementEvent se = new javax.sql.StatementEvent(this, stmt);
    			
    			// Backwards iteration, as with connection events, tolerates a listener removing
    			// itself during the callback.
    			for(int i=pListeners.size()-1;i>=0;i--)
                pListeners.elementAt(i).statementClosed(se);
    		}
    	}
    }
    
    //=====================================================================================
    // statement event listeners
    //=====================================================================================
    
    @Override
    public final void addStatementEventListener(javax.sql.StatementEventListener aListener)
    {
    	if(TBJDBCLog.LOGGING)TBJDBCLog.logJDBCMethodCall(this, aListener);

    	synchronized(pListeners)
    	{
    		// Null and duplicate listeners are ignored, so each statementClosed is delivered once
    		// per listener.
    		if (aListener != null && !pListeners.contains(aListener))
    			pListeners.add(aListener);
    	}

    	if(TBJDBCLog.LOGGING)TBJDBCLog.logJDBCReturnValue(this, null);
    }

    //=====================================================================================

    @Override
    public final void removeStatementEventListener(javax.sql.StatementEventListener aListener)
    {
    	if(TBJDBCLog.LOGGING)TBJDBCLog.logJDBCMethodCall(this, aListener);

    	synchronized(pListeners)
    	{
    		if (aListener != null) 
    			pListeners.remove(aListener);
    	}

    	if(TBJDBCLog.LOGGING)TBJDBCLog.logJDBCReturnValue(this, null);
    }

    //=====================================================================================

}
