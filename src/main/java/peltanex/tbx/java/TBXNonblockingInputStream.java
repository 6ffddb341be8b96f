package peltanex.tbx.java;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.sql.SQLException;

import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.requests.TBReqCanReq;
import peltanex.tbx.requests.TBReqCanTA;

/**
 * A FilterInputStream whose reads retry on socket timeouts.
 * On each timeout a pending cancellation (request or transaction)
 * is sent to the DBMS, and once the number of timeouts reaches the
 * query timeout the current request is cancelled.
 */
public class TBXNonblockingInputStream extends FilterInputStream
{
    private TBXConnectionIf con;
    private boolean cancel = false;
    private boolean cancelTransaction = false;
    private int timeout = 0;
    private int loops = 0;
    private boolean wasTimeout = false;
    
    public TBXNonblockingInputStream (InputStream in, TBXConnectionIf con)
    {
	super (in);
	this.con = con;
    }
    
    public void cancelRequest ()
    {
	cancel = true;
	cancelTransaction = false;
    }
    
    public void cancelTransaction ()
    {
	cancel = true;
	cancelTransaction = true;
    }
    
    public void setQueryTimeout (int timeout)
    {
	this.timeout = timeout;
    }

    public boolean wasQueryTimeout ()
    {
	if (wasTimeout)
	{
	    wasTimeout = false;
	    return true;
	}
	return false;
    }
    
    public int read () throws IOException
    {
	int ret;
	loops = 0;
	
	do
	{
	    try
	    {
	        ret = in.read ();
	        break;
	    }
	    catch (SocketTimeoutException ie)
	    {
		if (cancel)
		{
		    try
		    {
			if (cancelTransaction)
			    new TBReqCanTA (con);
			else
			    new TBReqCanReq (con);
		    }
		    catch (SQLException se)
		    { throw new IOException (se.getMessage ()); }

		    cancel = false;
		}

		/*
		 * A timeout of zero disables the query timeout; otherwise it
		 * counts the socket timeouts after which the request is cancelled.
		 */
		if (timeout != 0 && ++loops == timeout) 
		{
		    try
		    {
			wasTimeout = true;
			new TBReqCanReq (con);
		    }
		    catch (SQLException se)
		    { throw new IOException (se.getMessage ()); }

		}
	    }
	}
	while (true);

	return ret;
    }


    public int read (byte b[]) throws IOException
    {
	return read (b, 0, b.length);
    }
   
    
    public int read (byte b[], int off, int len) throws IOException
    {
	int ret;
	loops = 0;

	do
	{
	    try
	    {
		ret = in.read (b, off, len) ;
		break;
	    }
	    catch (SocketTimeoutException ie)
	    {
		if (cancel)
		{
		    try
		    {
			if (cancelTransaction)
			    new TBReqCanTA (con);
			else
			    new TBReqCanReq (con);
		    }
		    catch (SQLException se)
		    { throw new IOException (se.getMessage ()); }

		    cancel = false;
		}
		
		/*
		 * A timeout of zero disables the query timeout; otherwise it
		 * counts the socket timeouts after which the request is cancelled.
		 */
		if (timeout != 0 && ++loops == timeout) 
		{
		    try
		    {
			wasTimeout = true;
			new TBReqCanReq (con);
		    }
		    catch (SQLException se)
		    { throw new IOException (se.getMessage ()); }
		}
	    }
	}
	while (true);

	return ret;
    }
}
