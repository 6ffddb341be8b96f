/*
 * Base for a client request made of a request code followed by argument values and exchanged over
 * a TBXConnectionIf. Subclasses set the wire layout by overriding getValuesToSend and
 * getValuesToReceive: write streams the send list in array order, and read fills the receive list
 * in array order. The two-argument constructor runs a whole exchange, send then receive. In both
 * directions a TBException marked ignore-on-requests does not stop the loop: it is chained with
 * any later ones and thrown once every value has been processed.
 */
package peltanex.tbx.requests;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.sql.SQLException;

import peltanex.jdbc.TBException;
import peltanex.jdbc.TBJDBCLog;
import peltanex.tbx.TBStreamInterface;
import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.stypes.TBType;
import peltanex.tbx.stypes.TBTypeLo;

/**
 * PeltaNex external counterpart for requesting the values of the
 * other tx_request types.
 */
abstract public class TBRequest implements TBStreamInterface
{
// The xdbdef.h constants in C (assigned to 'request')
	protected static final int APID_R = 1;
	protected static final int RET_REQ = 5; /* request sent if more data expected */
	protected static final int SNDSIG_R = 8;
	public static final int LOGIN_R = 9;
	protected static final int CONN_R = 10;
	protected static final int DCONN_R = 11;
	protected static final int BT_R = 12;
	public static final int CT_R = 13;
	public static final int AT_R = 14;
	public static final int PT_R = 15;
	public static final int MKZ_R = 16;
	protected static final int DML_R = 17;
	protected static final int RU_SPC_R = 19;
	protected static final int RU_SPR_R = 20;
	protected static final int RU_SPF_R = 21;
	protected static final int RU_DDL_R = 22;
	protected static final int RU_MQL_R = 23;
	protected static final int RU_LCK_R = 24;
	protected static final int CLOSE_R = 25;
	protected static final int EVAL_R = 26;
	protected static final int DELPOS_R = 27;
	protected static final int UPDPOS_R = 28;
	protected static final int EXCL_R = 29;
	protected static final int TSTMP_R = 30;
	protected static final int VERSION_R = 31;
	protected static final int UPDSTO_R = 35;
	protected static final int DELSTO_R = 36;
	protected static final int OPSTO_R = 37;
	protected static final int RUNSTO_R = 38;
	protected static final int STORE_R = 39;
	protected static final int DROPSTO_R = 40;
	protected static final int APPL_R = 42;
	protected static final int GTBLOB_R = 44;
	protected static final int MKBLOB_R = 45;
	protected static final int BL_SPIN_R = 46;
	protected static final int TBMODE = 49;
	protected static final int RUN_CONTEXT_R = 55;
	protected static final int DEL_APPL_R = 56;
	protected static final int COMMVERS_R = 60;

	protected static final int CURSOR_OPEN_R = 62;/* mqlcursor_open */
	protected static final int CURSOR_OPENSTORED_R = 63;/* mqlcursor_openStoredResult */
	protected static final int CURSOR_FETCH_R = 64;
	protected static final int GETBLOBPART_R = 65;
	protected static final int DBPROPERTY_R = 66;  /* ts_int(regress) */
	protected static final int GET_CHARMAP_R = 68;  /* get character map */
	protected static final int GETPLAN_R = 69;  /* get query plan, optimizer info */
	protected static final int BATCHRET_REQ = 70; /* request sent if more batch return data expected */
	protected static final int CANCEL_REQ_R = 71;   /* request to cancel a running query */
	protected static final int CANCEL_TA_R = 72;   /* request to cancel a running ta */
	protected static final int GTCLOB_R = 73;
	protected static final int CL_SPIN_R = 74;
	protected static final int MKCLOB_R = 75;
	protected static final int GETCLOBPART_R = 76;
	protected static final int GTLOB_SIZE_R = 77;

	protected static final int TUNNEL_KERNEL_R = 78; /*invoke a jdbc connect method on the PELTANEX KERNEL */
	protected static final int ADD_BATCH_R = 128; /* data to be added to batch */
	protected static final int CLR_BATCH_R = 129; /* clear batch */

    /**
     * Request code as a wire value; the default send list holds only this, and both log calls use
     * its value as the request tag.
     */
    protected final TBTypeLo request;

	protected TBRequest(int aREQ_X)
	{
		request = new TBTypeLo(aREQ_X);
	}

	/**
	 * Runs before any subclass constructor body or field initializer, so overrides of
	 * getValuesToSend and getValuesToReceive called from here see subclass fields only at their
	 * default values.
	 */
	protected TBRequest(int aREQ_X, TBXConnectionIf con)
		throws SQLException
	{
		this(aREQ_X);
		// Holding the connection's monitor across send and receive stops another thread that
		// synchronizes on con from sending or reading between this request and its reply.
		synchronized(con) {
			con.send(this);
			con.receive(this);
		}
	}

    protected TBType[] getValuesToSend(TBXConnectionIf con)
    {
    	return new TBType[]{request};

    }
    
    protected TBType[] getValuesToReceive(TBXConnectionIf con)
    {
    	// by default nothing is expected back
    	return new TBType[0];

    }
    
	// appends aLast at the end of the exception chain starting at aFirst
	private final void appendException( SQLException aFirst, SQLException aLast )
	{
		SQLException ex = aFirst;
		// aFirst must be non-null; for a chain A then B, appending C walks to B and gives A, B, C.
		while( ex.getNextException() != null)
		{
			ex = ex.getNextException();
		}
		ex.setNextException(aLast);
	}
	
	public void read(DataInput in, TBXConnectionIf con)
		throws IOException, SQLException
	{
	    // Elements are filled in place, so an override must return objects it keeps references to
	    // if the reply values are to be used afterwards.
	    TBType[] inPack = getValuesToReceive(con);
	    TBException aIgnoredException = null;
	    for(int i=0; i < inPack.length; i++)
	    {
	    	try
	    	{
	    		inPack[i].read(in, con);
	    	} 
	    	catch ( SQLException ex )
	    	{
	    		if ( ex instanceof TBException )
	    		{
	    			// Ignorable failures are collected so the remaining values are still read from
	    			// the reply; any other SQLException, and any IOException, ends the read at
	    			// once.
	    			if ( ((TBException)ex).getIgnoreOnRequests() )
	    			{
	    				if(aIgnoredException == null)
	    					aIgnoredException = (TBException)ex;
	    				else
	    					appendException(aIgnoredException, ex);
	    			}
	    			else
	    				throw ex;
	    		}
	    		else 
	    			throw ex;
	    	}
	    }
	    if (aIgnoredException != null)
	    	throw aIgnoredException;
	    
	    // Reached only when nothing was thrown, so a reply that raised an exception is not logged
	    // here.
	    if (TBJDBCLog.LOGGING)
	    {
	        TBJDBCLog.logReceive(con, request.getValue(), inPack);
	    }
	}

	public final void write(DataOutput out, TBXConnectionIf con)
		throws IOException, SQLException
	{
	    TBType[] outPack = getValuesToSend(con);
	    
	    // Logged before any byte is written, so the package appears in the log even when writing
	    // it fails.
	    if (TBJDBCLog.LOGGING)
	    {
	        TBJDBCLog.logSend(con, request.getValue(), outPack);
	    }
	    
	    TBException aIgnoredException = null;
	    for(int i=0; i< outPack.length; i++)
	    {
	    	try
	    	{
	    		outPack[i].write(out, con);
	    	} 
	    	catch ( SQLException ex )
	    	{
	    		if ( ex instanceof TBException )
	    		{	
	    			// Same rule as read: after an ignorable failure the remaining values are still
	    			// written, and the collected exceptions are thrown afterwards.
	    			if ( ((TBException)ex).getIgnoreOnRequests() )
	    			{
	    				if(aIgnoredException == null)
	    					aIgnoredException = (TBException)ex;
	    				else
	    					appendException(aIgnoredException, ex);
	    			}
	    			else
	    				throw ex;
	    		}
	    		else 
	    			throw ex;
	    	}
	    }
	    if (aIgnoredException != null)
	    	throw aIgnoredException;
	    
	}
}
