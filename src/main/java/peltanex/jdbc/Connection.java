/*
 * Implements java.sql.Connection on top of a TBXConnectionIf link and a TBXTransactionIf object
 * that stands for the current unit of work. The constructor merges URL and caller properties and
 * then opens one of two kinds of link: a Coman link with manual commit (mode 3), or a Java link
 * that logs in and picks an autocommit mode. Every commit, rollback, autocommit switch and outband
 * rollback first closes the tracked cursors, then ends the current transaction, then replaces it
 * through spawn with the current consistency and autocommit mode. Statements register cursors in a
 * ten-slot array through addCursor and removeCursor, and removeCursor calls tryAutoCommit.
 * Savepoints, arrays, NClob, SQLXML, structs, client-info setters and network timeouts throw
 * SQLException.
 */
package peltanex.jdbc;

import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLPermission;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Struct;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import peltanex.tbx.TBFeatures;
import peltanex.tbx.TBURL;
import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.TBXCursor;
import peltanex.tbx.TBXTransactionIf;
import peltanex.tbx.coman.TBXComanConnection;
import peltanex.tbx.coman.TBXComanTransaction;
import peltanex.tbx.java.TBXJavaConnection;
import peltanex.tbx.java.TBXJavaTransaction;
import peltanex.tbx.requests.TBReqDbProperty;
import peltanex.tbx.requests.TBReqTbMode;
import peltanex.tbx.types.TBBlob;
import peltanex.tbx.types.TBClob;

public final 
class Connection implements java.sql.Connection
{
	/**
	 * Only setReadOnly writes this flag and only isReadOnly reads it; no statement or transaction
	 * logic in this class looks at it.
	 */
	private boolean readOnlyDB = false ;
	
    /**
     * Value 3 means manual commit; getAutoCommit reports true for every other value. tryAutoCommit
     * treats 1 and 2 as special; other values, such as the default 4, commit only when no cursor
     * is open.
     */
    private short                 autocommitmode ;
    /**
     * Number of non-null slots in openCursors. addCursor, removeCursor and closeCursors each keep
     * it in step with the array.
     */
    private int                   openCursorCount = 0 ;
    /**
     * Internal consistency level from 1 to 3, which setTransactionIsolation maps from the JDBC
     * levels. It is passed to every transaction created through spawn, so a change takes effect
     * for the next transaction.
     */
    private short                 consistency = 3 ;
	/**
	 * Replaced with a new object after each commit, rollback, autocommit switch and outband
	 * rollback, so callers must not cache it across those calls.
	 */
	private TBXTransactionIf      transaction ;
   
    /**
     * This holds the data structures for the actual connection, not the
     * external C API structure.
     */
    private TBXConnectionIf connection  = null;
    /**
     * Holds the URL properties as defaults with the caller's info entries layered over them, so a
     * key given in both places takes the info value. getClientInfo returns this same object.
     */
    private Properties properties;
    /**
     * Stays empty for Coman links and is set only after a Java login returns without an exception.
     */
    private String username = "";

    /**
     * Auto commit mode that is restored when auto commit is switched on.
     */
    private short autocommitdefault = 4;

    /**
     * True only when the "escapesyntax" setting has the integer value 1.
     */
    private boolean escapeProcessing;

    /**
     * Fixed ten slots, where null marks a free slot. addCursor always fills the lowest free index,
     * and closed cursors leave gaps that get reused.
     */
    private TBXCursor[] openCursors = new TBXCursor[ 10 ] ;

    protected SQLWarningQueue mWarningQueue = new SQLWarningQueue();

    /**
     * Passed to tryAutoCommit as commitType. Only CMT_UPDATEQUERY changes the outcome, and only in
     * mode 2.
     */
    protected static final int CMT_SELECTQUERY = 2 ;
    protected static final int CMT_UPDATEQUERY = 3 ;
    protected static final int CMT_CLOSECURSOR = 4 ;


    /**
     * Opens an SQL database connection to a database specified by the
     * <code>TBURL</code>.
     *
     * @param tburl The TBURL which contains the file prefix of the data base
     *   and all other data base options 
     * @param info properties list
     *
     */
    protected Connection(TBURL tburl,
		                 Properties info) 
	    throws SQLException
    {
        /*
         * Don't establish a connection for an invalid URL
         */
        if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCMethodCall(this,tburl.getUrl(),
                                          "{user, password, options hidden}");

        // An invalid URL is rejected before any properties are merged or any link is opened, so
        // nothing needs cleaning up on this path.
        if (!tburl.isValid())
            throw TBException.getSQLException(30031,
                                                     new String[] {tburl.getUrl()});

        // new Properties(defaults) makes lookups fall back to the URL values. The loop then copies
        // each info entry so it takes precedence.
        this.properties = new Properties(tburl.getProperties());
        for (String name: info.stringPropertyNames())
            this.properties.setProperty(name, info.getProperty(name));

        try
        {
            // The Coman path performs no login and fixes manual commit mode 3, so
            // autocommitdefault keeps its initial value 4 for a later setAutoCommit(true).
            if (tburl.useComanCo())
            {
                this.connection = TBXComanConnection.connect(tburl);
                this.autocommitmode = 3;
                this.transaction = new TBXComanTransaction(consistency,
                                                           this.autocommitmode);
            }
            else
            {
                String user = (String)DriverSettings.getValue(this.properties, "user") ;
                String pass = (String)DriverSettings.getValue(this.properties, "password") ;
                // The user is checked first, so when both user and password are null the error
                // names "user".
                if (user == null || pass == null)
                    throw TBException.getSQLException(30029,
                                                             new String[] {"<null>",
                                                                           (user == null ? "user" : "password")});
			
			    String charEncoding = (String)DriverSettings.getValue(this.properties, "characterencoding") ;
			
			    // setVerify receives the merged properties before the Java link is constructed, so
			    // it has to run first.
			    tburl.setVerify(this.properties);
			    this.connection = new TBXJavaConnection(tburl) ;
			    this.connection.setEncoder(charEncoding);
			    // When the server reports the AUTOCOMMIT feature, mode 4 is used. Otherwise the
			    // "autocommitmode" setting is used, and it must yield an Integer or the cast
			    // fails.
			    if (this.connection.supportsFeature(TBFeatures.AUTOCOMMIT)) {
	                autocommitdefault = 4;
			    } else {
	                autocommitdefault = ((Integer)DriverSettings.getValue(this.properties, "autocommitmode")).shortValue();
			    }
			
			    // The assignment inside the argument also sets autocommitmode, so the live mode
			    // and the default start out equal.
			    this.transaction = new TBXJavaTransaction(consistency, autocommitmode = autocommitdefault);

			    // Login runs after the encoder and the transaction are set up. If it throws, the
			    // catch block below closes the link.
			    this.connection.login(user,pass) ;
                this.username = user;
            }
        }
        catch (SQLException sqlexc)
        {
            // connection is still null when connect or the TBXJavaConnection constructor threw,
            // which is why it is checked before closing.
            if (this.connection != null)
                this.connection.close() ;
            throw sqlexc ;
        }

        // This runs outside the try block, so a failure reading this setting does not close the
        // link that was just opened.
        this.escapeProcessing = 1 == ((Integer)DriverSettings.getValue(this.properties, "escapesyntax")).intValue() ;

        if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCReturnValue(this,null);
    }

    protected final String getUserName()
    {
    	return this.username;
    }

    protected final TBXConnectionIf getTBXConnection()
    {
    	return this.connection ;
    }


	protected final TBXTransactionIf getTBXTransaction() 
	{
		return this.transaction;
	}


    protected final boolean getDefaultEscapeProcessing()
    {
    	return this.escapeProcessing ;
    }


    @Override
    public final synchronized void clearWarnings() throws SQLException
    {
        if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCMethodCall(this,null);
			
        mWarningQueue.clearWarnings();
        
        if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCReturnValue(this,null);
    }
	

    @Override
    public final void close() throws SQLException
    {
        if (TBJDBCLog.LOGGING)
		    TBJDBCLog.logJDBCMethodCall(this,null);

        // Passes false, so a pending manual transaction is not rolled back here; see
        // close(boolean).
        close(false);
        
        if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCReturnValue(this,null);
    }


    @Override
    public final synchronized void commit() throws SQLException
    {
    	if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCMethodCall(this,null);
		
        // Throws SQLException 30020 on a closed link before any transaction state is touched.
        if (this.isClosed())
            throw TBException.getSQLException(30020) ;
        
        /* Commit is ignored if auto commit is set */
       	if (this.getAutoCommit()) {
			return ;
       	}
       	
       	try {
       		// Exceptions from closing cursors are swallowed so that the commit still goes ahead.
       		this.closeManualTACursors() ;
       	}
       	catch (SQLException e) {
       	}

       	// Applies the CommitTimeout value to the transaction's lock timeout right before each
       	// commit, so a setCommitTimeout call takes effect on the next commit.
       	this.transaction.setLockTimeout(this.CommitTimeout) ;      	
       	this.transaction.commit();
       	// If commit throws, this line is not reached and the old transaction object stays current.
       	this.transaction = this.transaction.spawn(this.consistency, this.autocommitmode);
       	
       	if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCReturnValue(this,null);
    }
    

    @Override
    public final java.sql.Statement createStatement() 
		throws SQLException
	{
	    if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCMethodCall(this,null);
		
		// Defaults to forward-only, read-only and close-at-commit, the only holdability this class
		// accepts.
		java.sql.Statement stat = new Statement(this, java.sql.ResultSet.TYPE_FORWARD_ONLY, java.sql.ResultSet.CONCUR_READ_ONLY, java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT);

	    if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCReturnValue(this,stat);
		return stat;
	}


    @Override
    public final boolean getAutoCommit() 
	{
	    if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCMethodCall(this,null);
		
        // Only mode 3 counts as manual. For example, modes 1, 2 and 4 all return true.
        boolean autoCommit = !(this.autocommitmode == 3);

	    if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCReturnValue(this,autoCommit);
		return autoCommit;
	}


    @Override
    public final String getCatalog() throws SQLException
    {
	    if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCMethodCall(this,null);
		
        /* always return null. there is no support for catalog names */
        String catalog = null;
        
	    if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCReturnValue(this,catalog);
        return catalog;
    }

    
    @Override
    public final java.sql.DatabaseMetaData getMetaData() throws SQLException
    {
	    if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCMethodCall(this,null);
		
        java.sql.DatabaseMetaData metaData = new DatabaseMetaData(this);
        
	    if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCReturnValue(this,metaData);
        return metaData;
    }


    @Override
    public final int getTransactionIsolation() throws SQLException
    {
	    if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCMethodCall(this,null);
		
        int retVal = java.sql.Connection.TRANSACTION_NONE;
        
	    // Reads the level from the live transaction rather than from the consistency field. 1 maps
	    // to READ_UNCOMMITTED, 2 to READ_COMMITTED, 3 to SERIALIZABLE, and any other value leaves
	    // TRANSACTION_NONE.
	    switch(this.transaction.getConsistency())
        {
            case  1 : retVal = java.sql.Connection.TRANSACTION_READ_UNCOMMITTED ; break ;
            case  2 : retVal = java.sql.Connection.TRANSACTION_READ_COMMITTED ;   break ;
            case  3 : retVal = java.sql.Connection.TRANSACTION_SERIALIZABLE ;     break ;
        }
        
	    if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCReturnValue(this,retVal);
        return retVal;
    }


    @Override
    public final SQLWarning getWarnings() throws SQLException
    {
	    if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCMethodCall(this,null);
        
		SQLWarning retVal = mWarningQueue.getWarnings();
        
        if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCReturnValue(this,retVal);
        return retVal;
    }


    @Override
    public final boolean isClosed()  throws SQLException
    {
        if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCMethodCall(this,null);
        // Delegates to the link, so it relies on connection having been assigned by the
        // constructor.
        boolean closed = this.connection.isClosed() ;
        if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCReturnValue(this,closed);
        return closed ;
    }

  
    @Override
    public final boolean isReadOnly() throws SQLException
    {
	    if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCMethodCall(this,null);
		
		// Return value is the value set with setReadOnly() 
        if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCReturnValue(this,readOnlyDB);
        return readOnlyDB;
    }


    @Override
    public final String nativeSQL(String sqlStmt) 
		throws SQLException
	{
	    if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCMethodCall(this,sqlStmt);

		// SQLParser receives this connection along with the text and returns the statement in the
		// server's native form.
		sqlStmt = new SQLParser(sqlStmt, this).getNativeStatement();

	    if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCReturnValue(this,sqlStmt);
		return sqlStmt;
	}


	@Override
	public final java.sql.CallableStatement prepareCall(String sqlStmt)
	    		throws SQLException		
	{
	    if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCMethodCall(this,sqlStmt);		
			
		java.sql.CallableStatement call = prepareCall(sqlStmt, 
								             java.sql.ResultSet.TYPE_FORWARD_ONLY, 
								             java.sql.ResultSet.CONCUR_READ_ONLY);		
	    if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCReturnValue(this,call);
		return call;
	}


    @Override
    public final java.sql.PreparedStatement prepareStatement(String sqlStmt)
	    		throws SQLException		
    {
	    if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCMethodCall(this,sqlStmt);		
		
		java.sql.PreparedStatement prep = prepareStatement(sqlStmt, 
		                                          java.sql.ResultSet.TYPE_FORWARD_ONLY, 
		                                          java.sql.ResultSet.CONCUR_READ_ONLY);
	    if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCReturnValue(this,prep);
        return prep;
    }


	@Override
	public final synchronized void rollback() throws SQLException
	{
	    if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCMethodCall(this,null);
		
        if (this.isClosed())
            throw TBException.getSQLException(30020);

        if (this.getAutoCommit()) {
            return;
        }
        
    	   // Cursor close errors are ignored, and the finally block makes sure abort runs whether
    	   // or not closing the cursors succeeded.
    	   try {
  				this.closeManualTACursors();
    	   }
    	   catch (SQLException e) { 
    	   }
    	   finally {
            this.transaction.abort();   
    	   }

    	   // Runs only after abort has returned normally. If abort throws, the old transaction
    	   // object stays in place.
    	   this.transaction = this.transaction.spawn(this.consistency, this.autocommitmode);

    	   if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCReturnValue(this,null);
	}

    @Override
    public final void setAutoCommit(boolean enableAutoCommit) 
		                    throws SQLException
	{
	    if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCMethodCall(this,enableAutoCommit);
		
        if (this.isClosed())
            throw TBException.getSQLException(30020);

        // Enabling autocommit from mode 3 closes the cursors, commits the open transaction and
        // restores autocommitdefault. For example, 3 becomes 4 on a server with the AUTOCOMMIT
        // feature. Because of the finally block, the commit and spawn still happen when closing a
        // cursor throws, and that exception then propagates. If autocommit is already on, the call
        // does nothing.
        if (enableAutoCommit) {
        	     if (this.autocommitmode == 3) {
        	     	  try {
        	   	     this.closeManualTACursors();
        	   	  }
        	   	  finally {
		                this.transaction.commit() ;   
        	     	  this.transaction = this.transaction.spawn(this.consistency, this.autocommitmode = this.autocommitdefault);
        	   	  }
        	     }
        }
        else { 
        	     // Switching to manual mode spawns a new transaction in mode 3 without committing
        	     // or aborting the current one first.
        	     if (this.autocommitmode != 3) {
        	        this.transaction = this.transaction.spawn(this.consistency, this.autocommitmode = 3);
        	     }
        }

        if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCReturnValue(this,null);
	}
    
    
    @Override
    public final void setCatalog(String catalog) throws SQLException
    {
        if (TBJDBCLog.LOGGING)
	        TBJDBCLog.logJDBCMethodCall(this,catalog);
		
        // The catalog argument is only logged. getCatalog always returns null.
        if (TBJDBCLog.LOGGING)
	        TBJDBCLog.logJDBCReturnValue(this,null);
    }


	@Override
	public final void setReadOnly(boolean readOnly) throws SQLException
	{
		if (TBJDBCLog.LOGGING)
           TBJDBCLog.logJDBCMethodCall(this,readOnly);
		
	   // Only the flag is stored; nothing is sent to the server.
	   readOnlyDB = readOnly;

       if (TBJDBCLog.LOGGING)
           TBJDBCLog.logJDBCReturnValue(this,null);
	}



	@Override
	public final synchronized void setTransactionIsolation(int level) throws SQLException
	{
	    if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCMethodCall(this,level);
		
        // Every level other than the two READ levels maps to consistency 3. For example,
        // REPEATABLE_READ, NONE and an unknown value like 99 all give 3.
        switch(level)
        {
            case java.sql.Connection.TRANSACTION_NONE :               this.consistency = 3 ; break ;
            case java.sql.Connection.TRANSACTION_READ_UNCOMMITTED :   this.consistency = 1 ; break ;
            case java.sql.Connection.TRANSACTION_READ_COMMITTED :     this.consistency = 2 ; break ;
            case java.sql.Connection.TRANSACTION_REPEATABLE_READ :    this.consistency = 3 ; break ;
            case java.sql.Connection.TRANSACTION_SERIALIZABLE :       this.consistency = 3 ; break ;
            default :                                           this.consistency = 3 ; break ;
        }

        // Per the message below, state 4 counts as an active transaction. The level of such a
        // transaction cannot be changed. In server-side autocommit (taid -1) no transaction stays open.
        if(this.transaction.getTaState() != TBXTransactionIf.TA_ACTIVE || this.transaction.getTaid() < 0) {
            // this.consistency has already been updated at this point even when the exception
            // below is thrown, so the next spawned transaction uses the requested level in either
            // case.
            this.transaction.setConsistency(this.consistency) ;
        }
        else {
       	    throw new SQLException("Change of isolation level not permitted while transaction is active.") ;
        }

        if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCReturnValue(this,null);
	}


    private final synchronized void close(boolean forceClose) throws SQLException
    {
		if (!this.isClosed()) { 
		    // A link that is already closed is left untouched, so calling close a second time does
		    // nothing.
		    if (this.getAutoCommit()) {
	            this.commit() ;
	        }
			else if (forceClose && this.transaction instanceof TBXJavaTransaction) {
    	            this.rollback() ;
			}			
   		 
			// Cursors are closed before the link because closing a cursor may still need the open
			// link.
			this.closeCursors(true);
			this.connection.close();
		}
    }


    /**
     * @param commitType cursor event after which commit should be executed in
     *                   auto commit mode 2
     */
    protected final synchronized void tryAutoCommit(int commitType) throws SQLException
    {
        // Nothing happens in manual mode 3 or when no transaction is active. In mode 1 commit is
        // called whenever the transaction is active. Otherwise it is called when no cursor is
        // open, or in mode 2 when commitType is CMT_UPDATEQUERY. For example, mode 2 with one open
        // cursor and CMT_SELECTQUERY makes no call.
        if (this.autocommitmode != 3) {
    	     if (this.transaction.getTaState() == TBXTransactionIf.TA_ACTIVE) { 
    	    	  if (this.openCursorCount == 0 || this.autocommitmode == 1) {
    	    	  	   this.commit() ;
    	          }
    	    	  else if (this.autocommitmode == 2 && commitType == CMT_UPDATEQUERY) {
    	             this.commit() ;
    	          }
    	     }
    	  }
	}

	
	 /**
	  * Compares names case-insensitively, so "c1" finds "C1". Returns -1 when no slot matches.
	  */
	 private final int getCursorPos(String cursorName) {
        for (int i=0; i < this.openCursors.length; ++i) {
            if (this.openCursors[i] != null && this.openCursors[i].getName().equalsIgnoreCase(cursorName)) {
                return i ;
            }
        }
        
        return -1 ;
    }
	 
    protected final synchronized void addCursor(TBXCursor cursor, String cursorName) throws SQLException
	{
	    int i ;
	    // After the loop, i is the lowest free slot index.
	    for (i=0; i < this.openCursors.length; ++i) {
	        if (this.openCursors[i] == null) {
	            break ;
	        }
	    }
	
	    if (cursorName == null) {
	        // Generated names follow the slot index; for example, the first cursor in an empty
	        // array becomes "C0" and a cursor placed in slot 3 becomes "C3".
	        cursor.setName("C" + i) ;
	    }
	    else {
	        // A duplicate explicit name throws 30022 before the count or the array changes, so the
	        // registry is left as it was.
	        if (this.getCursorPos(cursorName) != -1) {
	            throw TBException.getSQLException(30022, new String[] {cursorName}) ;
	        }
	        cursor.setName(cursorName) ;
	    }

	    ++this.openCursorCount ;
	    this.openCursors[i] = cursor ;
	}

	protected final synchronized TBXCursor getCursorByName(String cursorName) throws SQLException 
	{
        int pos = this.getCursorPos(cursorName) ;

        if (pos == -1) {
            // Throws 30023 with the requested name instead of returning null.
            throw TBException.getSQLException(30023, new String[] {cursorName}) ;
        }

        return this.openCursors[pos] ;
    }

    private final synchronized void closeManualTACursors() throws SQLException 
    {
    	// Passes true, which closeCursors turns into close(false) on each cursor.
    	this.closeCursors(true) ;
    }
    
	
    private final synchronized void closeCursors(boolean manualTA) throws SQLException 
    {
    	if (this.openCursorCount > 0) {
	        for (int i = 0; i < this.openCursors.length; i++) {
				if (this.openCursors[ i ] != null) {
					// A slot is freed only when the cursor's close returns true; cursors that
					// report false stay registered and keep openCursorCount up.
					if (this.openCursors[ i ].close(!manualTA)) {
				        this.openCursors[ i ] = null ;
				        --this.openCursorCount ;
				        // Stops scanning early once every counted cursor has been released.
				        if (this.openCursorCount == 0) {
				        	break ;
				        }
					}
			    }
			}
		}    
    }
    
	
    protected final synchronized void removeCursor( TBXCursor cursor ) 
    	   throws SQLException
    {
        int i ;
        
        for (i=0; i < this.openCursors.length; ++i) {
            // Matches by identity, not by name. A cursor that is not registered leaves the count
            // unchanged and skips tryAutoCommit.
            if (this.openCursors[ i ] == cursor) {
                this.openCursors[ i ] = null ;
                --this.openCursorCount ;
			    // Closing a cursor can lower the count to zero and so meet the no-open-cursor
			    // condition in tryAutoCommit.
			    this.tryAutoCommit(CMT_CLOSECURSOR) ;
		        break ;
            }
        }
    }


    @Override
    public final java.sql.Statement createStatement(int resultSetType, 
                                                    int resultSetConcurrency)
	throws SQLException
	{
	    if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCMethodCall(this,resultSetType,resultSetConcurrency);
		
		// Any requested type and concurrency are passed through, but holdability is always fixed
		// to close-at-commit.
		java.sql.Statement stat = new Statement(this, resultSetType, resultSetConcurrency, java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT) ;

	    if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCReturnValue(this,stat);
		return stat;
	}

	@Override
	public final java.sql.PreparedStatement prepareStatement(String sqlStmt, 
                                                             int resultSetType, 
                                                             int resultSetConcurrency)
			 throws SQLException 
	{
        if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCMethodCall(this,sqlStmt,
										resultSetType,
										resultSetConcurrency);

		java.sql.PreparedStatement prep = new PreparedStatement(this, 
		                                                        sqlStmt,
                                                                resultSetType,
                                                                resultSetConcurrency,
                                                                java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT);

	    if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCReturnValue(this,prep);
		return prep;
	}

	@Override
	public final java.sql.CallableStatement prepareCall(String sqlStmt, 
                                                        int resultSetType, 
								                        int resultSetConcurrency)
			 throws SQLException 
	{
        if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCMethodCall(this,sqlStmt,
										resultSetType,
										resultSetConcurrency);
	
	    // Unlike the statement factories, this constructor gets no holdability argument.
	    java.sql.CallableStatement call = new CallableStatement(this, 
		                                                        sqlStmt,
                                                                resultSetType,
                                                                resultSetConcurrency);
        if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCReturnValue(this,call);
		return call;
	}

	
	@Override
	public final Map<String, Class<?>> getTypeMap() 
		throws SQLException
	{
        if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCMethodCall(this,null);
		
        // A new empty map is built on each call, so changes the caller makes to it are not kept.
        Map<String, Class<?>> map = new Hashtable<String, Class<?>>() ;        																				

        if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCReturnValue(this,map);
        return map ;
	}


	@Override
	public final void setTypeMap(Map<String, Class<?>> map) 
		throws SQLException
	{
        if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCMethodCall(this,map);
		
        // An empty map is accepted and has no effect; any mapping throws 30201.
        if (map.size() > 0) {
			throw TBException.getSQLException(30201);
        }		
		
        if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCReturnValue(this,null);
	}

 
    protected final SQLWarningQueue getWarningQueue()
    {
    	return this.mWarningQueue ;
    }

	
    public final void rollbackOutband() throws SQLException
    {
        if (TBJDBCLog.LOGGING)
	        TBJDBCLog.logJDBCMethodCall(this,null);
		
        // A closed link returns quietly instead of throwing 30020 as rollback does.
        if(this.isClosed()) {
        	return ;
        }
    	
    	try {
    	   // The finally block closes the cursors even if the outband abort throws. In that case
    	   // the spawn below is skipped and the old transaction object stays current.
    	   this.transaction.abortOutband();   
    	}
    	finally {
           // before other request using this connection is sent
           // cursors have to be reset
    	   this.closeManualTACursors();
    	}
    	
    	this.transaction = this.transaction.spawn(this.consistency, this.autocommitmode);
            
        if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCReturnValue(this,null);
    }

    
    public final void setPlans(int flag) throws SQLException {
    	// Forwards the flag to the link unchanged.
    	this.connection.setPlans(flag);
    }
	
    
    @Override
    public final int getHoldability() throws SQLException {
        if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCMethodCall(this,null);

        // Always close-at-commit, which matches the only value setHoldability accepts.
        int holdability =  java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT;

        if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCReturnValue(this, holdability);
        
        return holdability;
    }

    
	@Override
	public final void setHoldability(int holdability) throws SQLException {
        if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCMethodCall(this,holdability);

        // The three- and four-argument factory methods call this to check the requested
        // holdability, so any other value makes them throw 30301 before a statement is built.
        if (holdability !=  java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT)
            throw TBException.getSQLException(30301);

        if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCReturnValue(this, null);
	}


    @Override
    public final java.sql.Savepoint setSavepoint() throws SQLException {
        // Savepoints throw SQLException 30302 on every call, and so do the other savepoint
        // methods.
        throw TBException.getSQLException(30302);
	}

    
	@Override
	public final void releaseSavepoint(Savepoint savepoint) throws SQLException {
        throw TBException.getSQLException(30302);
	}

    
	@Override
	public final void rollback(Savepoint savepoint) throws SQLException {
        throw TBException.getSQLException(30302);
	}
	

	@Override
	public final java.sql.Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) 
			throws SQLException 
	{
        if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCMethodCall(this,resultSetType, resultSetConcurrency, resultSetHoldability);

        // Checks the holdability first, then builds a statement that is always close-at-commit.
        this.setHoldability(resultSetHoldability);
		java.sql.Statement stat = new Statement(this, resultSetType, resultSetConcurrency, java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT) ;
		
	    if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCReturnValue(this,stat);
		return stat;
	}

		
	@Override
	public final java.sql.CallableStatement prepareCall(String sqlStmt, int resultSetType, int resultSetConcurrency, int resultSetHoldability) 
			throws SQLException 
	{
        if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCMethodCall(this,resultSetType, resultSetConcurrency, resultSetHoldability);
		
		this.setHoldability(resultSetHoldability);
		java.sql.CallableStatement stat = this.prepareCall(sqlStmt, resultSetType, resultSetConcurrency); 

	    if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCReturnValue(this,stat);
		return stat;
	}

	
	@Override
	public final java.sql.PreparedStatement prepareStatement(String sqlStmt, int autoGeneratedKeys) 
			throws SQLException 
	{
        if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCMethodCall(this,autoGeneratedKeys);
		
		java.sql.PreparedStatement prep = new PreparedStatement(this, 
		                                                        sqlStmt,
                                                                java.sql.ResultSet.TYPE_FORWARD_ONLY,
                                                                java.sql.ResultSet.CONCUR_READ_ONLY,
                                                                autoGeneratedKeys);
	    if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCReturnValue(this,prep);
        return prep;
	}

	
	@Override
	public final java.sql.PreparedStatement prepareStatement(String sqlStmt, int resultSetType, int resultSetConcurrency, int resultSetHoldability) 
			throws SQLException 
	{
        if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCMethodCall(this,resultSetType, resultSetConcurrency, resultSetHoldability);

        this.setHoldability(resultSetHoldability);
		java.sql.PreparedStatement stat = this.prepareStatement(sqlStmt, resultSetType, resultSetConcurrency) ;
		
	    if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCReturnValue(this,stat);
		return stat;
	}
	

	@Override
	public final java.sql.PreparedStatement prepareStatement(String sqlStmt, int[] columnIndexes) 
			throws SQLException 
	{
        if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCMethodCall(this,"int[] of length " + columnIndexes.length);

		// The column indexes themselves are not passed on; only their count is logged, and the
		// statement is prepared with RETURN_GENERATED_KEYS.
		java.sql.PreparedStatement stat = this.prepareStatement(sqlStmt, java.sql.Statement.RETURN_GENERATED_KEYS) ;

	    if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCReturnValue(this,stat);
		return stat;
	}


	@Override
	public final java.sql.Savepoint setSavepoint(String name) throws SQLException {
        throw TBException.getSQLException(30302);
	}
	
	
	@Override
	public final java.sql.PreparedStatement prepareStatement(String sqlStmt, String[] columnNames) 
			throws SQLException 
	{
        if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCMethodCall(this,"String[] of length " + columnNames.length);
		
		// As with the index variant, the names are not passed on and RETURN_GENERATED_KEYS is
		// requested.
		java.sql.PreparedStatement stat = this.prepareStatement(sqlStmt, java.sql.Statement.RETURN_GENERATED_KEYS) ;
		
	    if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCReturnValue(this,stat);
		return stat;
	}

	
    @Override
    public final Blob createBlob()
			throws SQLException {
	   // The new Blob is bound to this connection's link.
	   return new TBBlob(this.connection, -1);
   }

	
    @Override
    public final Clob createClob()
		throws SQLException {
   	   return new TBClob(this.connection, -1);
   }


   @Override
   public final Array createArrayOf(String typeName, Object[] elements) 
		throws SQLException {
	  // Throws SQLException 17044 on every call, as do the other factory methods that use this
	  // code.
	  throw TBException.getSQLException(17044);
   }
	
  
   @Override
   public final NClob createNClob() 
		throws SQLException {
	   throw TBException.getSQLException(17044);
   }


   @Override
   public final SQLXML createSQLXML() 
		throws SQLException {
	   throw TBException.getSQLException(17044);
   }

    
   @Override
   public final Struct createStruct(String typeName, Object[] attributes)
		throws SQLException {
	   throw TBException.getSQLException(17044);
   }


	@Override
	public final void setClientInfo(Properties properties)
					throws SQLClientInfoException {
           // Always throws an SQLClientInfoException with no failed-property details.
           throw new SQLClientInfoException();
    }
	
	
	@Override
	public final void setClientInfo(String name, String value)
		throws SQLClientInfoException {
           throw new SQLClientInfoException();
   }

	
	@Override
	public final Properties getClientInfo() 
    	  throws SQLException {
       // Returns the merged properties object itself, not a copy, so changes the caller makes to
       // it are seen by this connection.
       return this.properties;
    }

	
    @Override
    public final String getClientInfo(String name) 
		throws SQLException {
       // Looks up the merged properties, so a key given only in the URL is still found through the
       // defaults.
       return this.properties.getProperty(name);
    }
    
	
    @Override
    public final boolean isValid(int timeout)
	     throws SQLException {
          try {
    	  	// The timeout is applied as the query timeout for a metadata request that makes a
    	  	// round trip to the server. It is set back to 0 only when that request succeeds. Any
    	  	// SQLException along the way gives false.
    	  	this.connection.setQueryTimeout(timeout);
    	  	// a simple request to check that the server answers
    	  	this.getMetaData().getDatabaseMajorVersion();
    	  	this.connection.setQueryTimeout(0);
  			return true;
          }
          catch (SQLException sqe) {
    	  	return false;
          }
    }
	 
	
    @Override
    public final boolean isWrapperFor(Class<?> iface)
	  {
	    // True for this class and any of its supertypes, such as java.sql.Connection or Object.
	    return iface.isAssignableFrom(this.getClass());
	  }

		
	@Override
	public final <T> T unwrap (Class<T> iface)
		throws SQLException {
       if (this.isWrapperFor(iface))
		   return iface.cast(this);
  
       // Throws 30307 with the requested interface name when isWrapperFor is false.
       throw TBException.getSQLException(30307, new String[] {iface.getName()});
  }
	
	
	@Override
	public final void setSchema(String schema) throws SQLException
    {
        if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCMethodCall(this,schema);

    	// Without the schemata feature the call silently does nothing. With it, a TBMODE SCHEMA
    	// request that carries the given name is sent.
    	if (this.connection.supportsFeature(TBFeatures.SUPPORTS_SCHEMATA_BIT)) {
    		new TBReqTbMode(this.connection, "TBMODE SCHEMA " + schema) ;
    	}

        if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCReturnValue(this,null);
    }
    
    
    @Override
    public final String getSchema() throws SQLException
    {
        if (TBJDBCLog.LOGGING)
	        TBJDBCLog.logJDBCMethodCall(this,null);
		
        String schema = null ;
        
        if (this.connection.supportsFeature(TBFeatures.SUPPORTS_SCHEMATA_BIT)) {
    	    // Reads the server's "schema" property. The result is null when the schemata feature
    	    // is missing.
    	    schema = (new TBReqDbProperty(this.connection, "schema")).getParameterValue() ;
        }

        if (TBJDBCLog.LOGGING)
            TBJDBCLog.logJDBCReturnValue(this,schema);
        return schema;
    }

    
    /**
     * Checked in abort only when a SecurityManager is installed.
     */
    static final SQLPermission CALL_ABORT_PERMISSION =
      new SQLPermission("callAbort");
    
    
    @Override
    public final void abort(Executor executor) throws SQLException {
        SecurityManager sec = System.getSecurityManager();
        if (sec != null)
          sec.checkPermission(CALL_ABORT_PERMISSION);
        
    	// The executor is not used; the outband rollback and the close both run on the calling
    	// thread. On a closed link both calls return without doing anything.
    	this.rollbackOutband();
        this.close();
    }
   
    
    @Override
    public final int getNetworkTimeout() throws SQLException {
        // Both network timeout methods throw SQLException 17044.
        throw TBException.getSQLException(17044);
    };
   
    
    @Override
    public final void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        throw TBException.getSQLException(17044);
    };
   
    
    /*
    * Timeout des commit Befehls in Sekunden
    */
   private int CommitTimeout = 60;
   
   
   /**
    * Seconds passed to setLockTimeout before each commit, with a default of 60. The setter accepts
    * any int without checking it.
    */
   public final int getCommitTimeout() { return this.CommitTimeout; }
   public final void setCommitTimeout(int sec) { this.CommitTimeout = sec; }
   
   /**
    * The two allowed values for the dialect field.
    */
   public final static int DialectPeltanex = 0;
   public final static int DialectMysql = 1;
   
   /* Dialekt: DialectPeltanex oder DialectMysql */
   private int Dialect = DialectPeltanex;
   
   /**
    * The dialect is only stored and returned here; no method in this class reads it.
    */
   public final int getDialect() { return this.Dialect; }  
   public final void setDialect(int dialect) {this.Dialect = dialect; }
}
