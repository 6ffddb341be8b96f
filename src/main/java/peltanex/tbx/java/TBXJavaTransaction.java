/*
 * Tracks one transaction that may span several connections and keeps its state, id and bound
 * connections in the shared fields below, with every state-changing public method synchronized on
 * the instance. tryBeginTA binds each new connection and, unless autocommit is on, checks that the
 * connection supports transactions and sends it a begin request. commit and abort send the end
 * request to every bound connection through capTa, OR the returned states together and release the
 * connections. A manual-mode transaction starts on the first tryBeginTA while the state is
 * TA_NOT_ACTIVE, which is also the state a successful abort in manual mode leaves behind.
 */
package peltanex.tbx.java;

import java.sql.SQLException;
import java.util.Vector;

import peltanex.jdbc.TBException;
import peltanex.tbx.GlobMtaId;
import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.TBXTransactionIf;
import peltanex.tbx.requests.TBReqAT;
import peltanex.tbx.requests.TBReqBT;
import peltanex.tbx.requests.TBReqCT;
import peltanex.tbx.requests.TBReqExcl;
import peltanex.tbx.stypes.TBTypeMl;
import peltanex.tbx.stypes.TBTypeMt;

public final class TBXJavaTransaction implements TBXTransactionIf
{
    private static final int TS_UNDEF	= 0;
    /**
     * Gets a fresh global line number in resetTA each time a manual-mode transaction opens.
     */
    private TBTypeMt mtaId 		= new TBTypeMt(TS_UNDEF);
    private short consistency 		= CONS_3;
    private short autocommitmode;
    private int lockTimeout 		= 60;
    private int timestamp;
    /**
     * Holds -1 while no transaction is open, 0 once tryBeginTA opens one, and -1 again after a
     * successful commit or abort.
     */
    private int taid		 	= -1;
    
    // 1: undefined, 4: active, 16: committed, 32: aborted
    private int taState 		= TA_NOT_ACTIVE;

    /**
     * Holds the connections bound to this transaction; addConnection skips ones already present,
     * so each appears at most once.
     */
    private Vector<TBXConnectionIf> dbList;

    public TBXJavaTransaction (short cons, short acmode) throws SQLException
    {
	dbList = new Vector<TBXConnectionIf>(0,1);
	resetTA ();
	consistency = cons ;
	autocommitmode = acmode;
    }

    public final TBXTransactionIf spawn (short consistency, short autocommitmode) throws SQLException
    { return new TBXJavaTransaction (consistency, autocommitmode); }


    public final synchronized int getTaState () throws SQLException
    { return taState; }

    /**
     * Clears the timestamp and draws a new line number, then fails if a previous transaction left
     * connections bound or its id at 0.
     */
    private final synchronized void resetTA () throws SQLException
    {
        timestamp = TS_UNDEF;
	mtaId.setMtaLn (GlobMtaId.getNextTaLn ());
	if (dbList.size () > 0)
	    throw TBException.getSQLException (30011, new String[] {"dbList not cleaned"});
	if (taid == 0)
	    throw TBException.getSQLException (30011, new String[] {"taid not cleaned"});
    }

    public final synchronized int tryBeginTA (TBXConnectionIf con) throws SQLException
    {
	// In autocommit mode no begin request is sent; the state is forced active and the connection
	// is only bound.
	if (autocommitmode == AUTOCOMMIT_ON)
	    taState = TA_ACTIVE;
	else
	{
	    // The first connection in manual mode opens the transaction; any state other than active
	    // or not-active (for example committed or aborted) is refused just below.
	    if (taState == TA_NOT_ACTIVE)
	    {
	        resetTA ();
		taState		= TA_ACTIVE;
		taid 		= 0;
	    }
		
	    if ( taState != TA_ACTIVE )
	        throw TBException.getSQLException (30026);
	}

	if ( !isConnectionUsed (con))
	{
	    // Binding comes before the checks so that the catch block can undo it with freeTransaction
	    // on any failure.
	    con.bindTransaction (this);
	    if (autocommitmode != AUTOCOMMIT_ON)
	    {
		try
		{
		    /*
		     * check, if the dbms supports transactions
		     */
		    con.testLogged ();

		    // A second distinct connection is refused in manual mode, so there the list holds at
		    // most one connection.
		    if (dbList.size() == 1 )
		    	throw TBException.getSQLException (29999);
		    /*
		     * begin the transaction on the dbms (BT request)
		     */
		    new TBReqBT (con, mtaId, getTaid(), timestamp, consistency);
		}
		catch (SQLException ex)
		{
		    con.freeTransaction (this);
		    throw ex;
		}
	    }
	    // The connection is listed only after the begin request succeeded, so a failed begin
	    // leaves dbList unchanged.
	    addConnection (con);
	}

	return taState;
    }

    public final synchronized void commit () throws SQLException
    {
	if (autocommitmode == AUTOCOMMIT_ON)
	{
	    removeAllConnections ();
	    return;
	}
	else if (timestamp != TS_UNDEF)
	{	// call the sync phase only if there were some transaction code executed.

	    /*
	     * Transaction support here we have a broadcast on all connections. 
	     */
	    TBTypeMl taDatabases = new TBTypeMl ();
	    // Each connection gets an exclusive request with lockTimeout; a nonzero state stops the
	    // commit before capTa runs. The database lists are merged so that a commit touching more
	    // than one database is refused.
	    for (int i = 0; i < dbList.size (); i++)
	    {
		TBXConnectionIf con = dbList.elementAt (i);
		TBReqExcl request = new TBReqExcl (con, getTaid (), lockTimeout);

		if (request.getState () != 0)
		    throw TBException.getSQLException (30011, new String[] {"Lockstate mismatch"});
		else
		    taDatabases.merge (request.getDatabaseList ());
	    }
	    if (taDatabases.size() > 1)
	    	throw TBException.getSQLException(29999);
	}

	try
	{
	    taState = capTa (13);
	}
	catch (TBException ex)
	{
	    //
	    // if we get a hard error we should abort here
	    //
	    if (ex.isHardError ())
	    {
		// On a hard error an abort is attempted and its own failure is ignored, so the commit
		// error is the one reported.
		try
		    {
			capTa (14);
			taState		= autocommitmode == AUTOCOMMIT_OFF ? TA_NOT_ACTIVE : TA_ABORTED;
		    }
		catch (Exception e)
		    {; 	}
	    }
	    else
	        taState = TA_ACTIVE;
	    // taid still holds the transaction id here because it is reset to -1 only after a
	    // successful commit.
	    throw TBException.getSQLException (11004, new String[] { Integer.toString (taid), 	(taState == TA_UNDEF ? "undefined" : (taState == TA_COMMITTED ? "committed" : (taState == TA_ACTIVE ? "active" : "aborted"))), ex.getMessage ()});
	}
	finally
	{
	    // Connections stay bound only when the state is still active, as after a soft error, so a
	    // retried commit reaches the same connections.
	    if (taState != TA_ACTIVE)
		removeAllConnections ();
	}

	taid 		= -1 ;
    }

    public final synchronized void abort () throws SQLException
    {
	if (autocommitmode == AUTOCOMMIT_ON)
	{
	    removeAllConnections ();
	    return;
	}

	try
	{
	    taState = capTa (14);
	}
	catch (TBException ex)
	{
	    taState = TA_UNDEF;
	    throw TBException.getSQLException (11000, new String[] { Integer.toString (taid), ex.getMessage ()});
	}
	finally
	{
	    // Connections are released even when the abort fails, which leaves the state TA_UNDEF.
	    removeAllConnections ();
	}

	taState = autocommitmode == AUTOCOMMIT_OFF ? TA_NOT_ACTIVE : TA_ABORTED;
	taid 		= -1 ;
    }

    public final synchronized void abortOutband () throws SQLException
    {
	// Sends a cancel to every bound connection without changing taState or the connection list.
	if (taState != TA_ACTIVE)
	    return;

	int aConnectionCount = dbList.size ();

	for (int i = 0; i < aConnectionCount; i++)
	    (dbList.get (i)).cancelTransaction ();
    }

    // taType 13: commit, 14: abort
    private final int capTa (int taType) throws SQLException
    {
	// Starts state at 0 and ORs in each connection's result. With no connections, commit yields 16
	// and abort 32 directly. Two connections answering 16 and 4 give 20.
	int state = 0, tmpState = 1;
	SQLException hard = null;
	SQLException soft = null;

	if (dbList.size () == 0)
	    switch (taType)
	    {
	    case 13 :
		state = 16;
		break ;
	    case 14 :
		state = 32 ;
		break ;
            case 15:
		state = 8;
		break;
	    case 16:
		state = 1;
		break;
	    default:
		break;
	    }

	for (int i = 0; i < dbList.size(); i++)
	{
	    TBXConnectionIf con = dbList.elementAt (i);
	    try
	    {
		switch (taType)
		{
		case 13 :
		    TBReqCT reqCT	= new TBReqCT (con, mtaId, getTaid(), lockTimeout); 
		    tmpState		= reqCT.getState();
		    break;
		case 14:
		    TBReqAT reqAT	= new TBReqAT (con, mtaId, getTaid()); 
		    tmpState		= reqAT.getState();
		    break;
		default :
		    break;
		} 
		
		// 0x30 covers the committed (16) and aborted (32) bits, so a connection that finished
		// either way is released.
		if ((tmpState & 0x30) > 0)
		    removeConnection (con);
		
		state |= tmpState;
 	    }
	    catch (TBException ex)
	    {
		// Errors do not stop the loop, so every connection still gets the request; afterwards a
		// hard error is thrown in preference to a soft one.
		if ( ex.isHardError()  )
		    hard = ex;
		else
		    soft = ex;
	    }
	    catch (SQLException ex)
	    {
		hard = ex;
	    }
	}
	if ( hard != null )
	    throw hard;
	if ( soft != null )
	    throw soft;
	return state;
    }

    private final boolean isConnectionUsed (TBXConnectionIf con)
    {
	return dbList.contains (con) ;
    }

    private final void addConnection (TBXConnectionIf con) throws SQLException
    {
	if ( !isConnectionUsed (con))
	    dbList.addElement (con) ;
    }

    /**
     * Frees each connection's binding before clearing the list, then shrinks the list's storage.
     */
    private final void removeAllConnections () throws SQLException
    {
	for (int i = 0 ; i < dbList.size () ; i++)
	    {
		( dbList.elementAt (i) ).freeTransaction (this) ;
	    }
	dbList.removeAllElements () ;
	dbList.trimToSize () ;
    }

    private final void removeConnection (TBXConnectionIf con) throws SQLException
    {
	con.freeTransaction (this);
	dbList.removeElement (con) ;
    }

    public final void setLockTimeout (int timeout) throws SQLException
    { lockTimeout = timeout; }

    public final int getLockTimeout () throws SQLException
    { return lockTimeout; }

    public final void setConsistency (short cons) throws SQLException
    { consistency = cons; }

    public final short getConsistency () throws SQLException
    { return consistency; }

    public final int getTaid ()
    { return taid; }
}// class TBXJavaTransaction
