/*
 * Base class for a connection to a Peltanex server. It tracks the connection state in dbState,
 * keeps the character encoder, the server feature set, the bound transaction and a cached version
 * request, and leaves transport, quids, cancelling and closing to subclasses. login moves the
 * state to DB_LOGGED, and the version getters need DB_CONN or DB_LOGGED. setEncoder sends property
 * requests through this connection, so the transport must work and mTBFeatures must be non-null
 * before it is called. getWrapper turns a numeric type code into a value wrapper that uses this
 * connection's encoder.
 */
package peltanex.tbx;

import java.sql.SQLException;

import peltanex.jdbc.TBException;
import peltanex.jdbc.TBJDBCLog;
import peltanex.tbx.requests.TBReqCharMap;
import peltanex.tbx.requests.TBReqDbProperty;
import peltanex.tbx.requests.TBReqLogin;
import peltanex.tbx.requests.TBReqTbMode;
import peltanex.tbx.requests.TBReqVersion;
import peltanex.tbx.types.TBBigint;
import peltanex.tbx.types.TBBinchar;
import peltanex.tbx.types.TBBits;
import peltanex.tbx.types.TBBlob;
import peltanex.tbx.types.TBBool;
import peltanex.tbx.types.TBChar;
import peltanex.tbx.types.TBClob;
import peltanex.tbx.types.TBDatetime;
import peltanex.tbx.types.TBDouble;
import peltanex.tbx.types.TBFloat;
import peltanex.tbx.types.TBInteger;
import peltanex.tbx.types.TBNulltyp;
import peltanex.tbx.types.TBNumeric;
import peltanex.tbx.types.TBSmallint;
import peltanex.tbx.types.TBTimespan;
import peltanex.tbx.types.TBTinyint;
import peltanex.tbx.types.TBVarchar;
import peltanex.tbx.types.helpers.CharEncodingFactory;
import peltanex.tbx.types.helpers.TBObject;

public abstract class TBXConnectionIf 
{
	protected static final int DB_DCONN = 1; 	// Disconnected; not yet slave of a DB
	protected static final int DB_CONN = 2; 	// Slave of a DB, but not logged in
	protected static final int DB_LOGGED = 4; 	// Physically connected and logged in
									// to a running Peltanex system
	protected static final int DB_CONTACTED = 5; // wakeup request successful send
		
	protected static final int CH_TB_KERNEL = 0;
	public static final int CH_TB_SERVER = 1;

	/**
	 * These pieces are joined in setPlans into command strings, for example "TBMODE " + "PLANS " +
	 * "ON" gives "TBMODE PLANS ON".
	 */
	private static final String strTBMode = "TBMODE ";
	private static final String strProfiles = "PROFILES ";
	private static final String strPlans = "PLANS ";
	
	private static final String strOn = "ON";
	private static final String strOff = "OFF"; 

	/**
	 * 0 means off, 1 plans and 2 profiles; getPlansOn treats any nonzero value as on.
	 */
	private int planMode = 0;
	private boolean isInsensitive = false;
	
	public boolean nossl = true;

	protected CharEncodingFactory enc = null;
	
	/**
	 * Installs an encoder from the given name first, then asks the server for its "insensitive"
	 * and "codepage" properties when that feature is supported, and may replace the encoder with
	 * one built from the codepage. Integer.parseInt throws NumberFormatException if the codepage
	 * answer is not numeric.
	 */
	public void setEncoder(String encoding) throws SQLException
	{		
		enc = new CharEncodingFactory(encoding);
		
		// feature 2: database properties can be queried
		if(!mTBFeatures.supportsFeature(TBFeatures.DBPROPERTYINFO))
		{
			// Without property queries the named encoder stays and isInsensitive keeps its
			// previous value.
			return;
		}
		
		TBReqDbProperty aReqDbProperty = new TBReqDbProperty(this, "insensitive"); 
		isInsensitive = aReqDbProperty.getParameterValue().equals("true");
		
		aReqDbProperty = new TBReqDbProperty(this, "codepage");
		// An "unknown property" answer leaves the encoder built from the name in place.
		if(!aReqDbProperty.getParameterValue().equals("unknown property"))
		{
			int [] mapping = null;
			int codepage = Integer.parseInt(aReqDbProperty.getParameterValue());
			
			// feature 16: server delivers a character mapping
			if((codepage == 4 || codepage == 2) && mTBFeatures.supportsFeature(TBFeatures.CHARMAP))
			{
				TBReqCharMap req = new TBReqCharMap(this);
				mapping = req.getMapping();
			}
			
			// With codepage 2 an explicit encoding name wins; with a null name, or codepage 4 or
			// any other number, the codepage-based factory replaces it.
			if(codepage == 2 && encoding != null)
			{
				return;
			}
			enc = new CharEncodingFactory(codepage, mapping); 
		}		
	}
		
	/**
	 * With no connection the wrappers use the shared UTF-8 encoder, and blob and clob codes return
	 * null.
	 */
	public static TBObject getWrapperUtf8(int tbType) throws SQLException
	{
		return getWrapper(tbType, null, -1);
	}

	public TBObject getWrapper(int tbType) throws SQLException
	{
		return getWrapper(tbType, this, -1);
	}

	/**
	 * quid is passed only to the LOB wrappers, and both overloads pass -1. Codes 28 and 29 share
	 * the varchar wrapper, and 14 and 30 share TBBits, which receives the code. An unknown code
	 * throws error 30036 with the code as its parameter.
	 */
	public static TBObject getWrapper(int tbType, TBXConnectionIf con, int quid) throws SQLException
	{
		CharEncodingFactory enc = null;
		if(con != null)
		{
			enc = con.getCharEncodingFactory();
		}
		else
		{
			enc = CharEncodingFactory.Utf8Encoder;
		}
		
		switch (tbType) 
		{
			case 1:
				return new TBInteger();
				
			case 2:
				return new TBDouble();
				
			case 3:
				return new TBNumeric();
				
			case 4:
				return new TBChar(enc);
				
			case 28:
			case 29:
				return new TBVarchar(enc);
				
			case 5:
				return new TBTinyint();
				
			case 6:
				return new TBSmallint();
				
			case 7:
				return new TBFloat();
				
			case 12:
				return new TBBinchar();
				
			case 14:
			case 30:
				return new TBBits(tbType);
				
			case 8:
				return new TBDatetime();
				
			case 31:
				return new TBBigint();
				
			case 11:
				return new TBBool();
				
			case 9:
				return new TBTimespan();
				
			case 15:
				return new TBNulltyp();
				
			// LOB wrappers are bound to a connection, so without one null is returned and callers
			// must check for it.
			case 13:	
				if (con != null)
				{
					return new TBBlob(con, quid);
				}
				else
				{
					return null;
				}
				
			case 34:
				if (con != null)
				{
					return new TBClob(con, quid);
				}
				else
				{
					return null;
				}
				
			default:
				throw TBException.getSQLException(30036, new String[] { Integer.toString(tbType) });
		}
	}

	/**
	 * Tries the login request with 24 first. Only error 22003 triggers a second try with 8, and
	 * any other error propagates with the state unchanged. dbState becomes DB_LOGGED only after
	 * one of the requests returns normally.
	 */
	public final void login(String user, String pass) throws SQLException 
	{
		try
		{
			new TBReqLogin(this, user, pass, 24);
		}
		catch (SQLException e)
		{
			if (e.getErrorCode() != 22003)
			{
				throw e;
			}
			new TBReqLogin(this, user, pass, 8);
		}
		dbState = DB_LOGGED;
	}

	/**
	 * Only DB_DCONN counts as closed, so DB_CONN and DB_CONTACTED report open.
	 */
	public final boolean isClosed() 
	{
		if (dbState == DB_DCONN)
		{
			return true;
		}
		return false;
	}

	protected TBURL url;

	public final TBURL getUrl() 
	{
		return url;
	}
    
	/**
	 * Created by the first version query and shared by all four version getters, so the server is
	 * asked once per connection.
	 */
	TBReqVersion req = null;
	
	public final String getDatabaseVersionString() throws SQLException 
	{
	    // DB_DCONN and DB_CONTACTED fall through to error 30020.
	    if (dbState == DB_LOGGED || dbState == DB_CONN) 
	    {
	        if(req == null)
	        {
	            req = new TBReqVersion(this);
	        }
	    }
	    else
	    {
	    	throw TBException.getSQLException(30020);
	    }
        return req.getVersionString();
	}

    public final String getDatabaseVersion() throws SQLException 
    {
        if (dbState == DB_LOGGED || dbState == DB_CONN) 
        {
            if(req == null)
            {
                req = new TBReqVersion(this);
            }
        }
        else
        {
        	throw TBException.getSQLException(30020);
        }
        return req.getVersion();
    }

	public final int getDatabaseMajorVersion() throws SQLException 
	{
        if (dbState == DB_LOGGED || dbState == DB_CONN) 
        {
            if(req == null)
            {
                req = new TBReqVersion(this);
            }
        }
        else
        {
        	throw TBException.getSQLException(30020);
        }
        return req.getMajorVersion();
	}

    public final int getDatabaseMinorVersion() throws SQLException 
    {
        if (dbState == DB_LOGGED || dbState == DB_CONN) 
        {
            if(req == null)
            {
                req = new TBReqVersion(this);
            }
        }
        else
        {
        	throw TBException.getSQLException(30020);
        }
        return req.getMinorVersion();
    }
	// Communication Version Number
	protected int commVersion = 0;
	
	// Spooling Protocol Version Number
	protected int spoolVersion = 0;
	
	public final int getCommVersion() {
		return commVersion;
	}

	public final int getSpoolVersion() {
		return spoolVersion;
	}
	
	protected TBFeatures mTBFeatures = null;
	
	/**
	 * Returns false until a subclass sets mTBFeatures.
	 */
	public final boolean supportsFeature(long aFeature) {
		if (mTBFeatures != null) {
			return mTBFeatures.supportsFeature(aFeature);
		}
		return false;
	}

	protected boolean supportsGrids = false;
	protected boolean supportsUTF8 = false;
	public boolean supportsIEEE = false;

	/**
	 * Before setEncoder runs, callers get the shared UTF-8 encoder.
	 */
	public CharEncodingFactory getCharEncodingFactory()
	{
		if(enc == null)
		{
			return CharEncodingFactory.Utf8Encoder;
		}
		return enc;
	}
	
	public abstract int getQuid() throws SQLException;

	public abstract void freeQuid(int quid);

	protected boolean isExecuting = false;

	public abstract void close() throws SQLException;

	public abstract void cancelRequest();

	public abstract void cancelTransaction() throws SQLException;

	public abstract void setQueryTimeout(int timeoutSeconds);

	/**
	 * Empty defaults that subclasses may override; the stream variants must be implemented.
	 */
	public void receive() { };
	
	public abstract void receive(TBStreamInterface stream) throws SQLException;
	
	public void send() throws SQLException { };
	
	public abstract void send(TBStreamInterface stream) throws SQLException;

	protected TBXTransactionIf transaction = null;

	public abstract void bindTransaction(TBXTransactionIf trans)
			throws SQLException;

	public abstract void freeTransaction(TBXTransactionIf trans)
			throws SQLException;
	
	/**
	 * Every connection starts disconnected.
	 */
	protected int dbState = DB_DCONN;

	/**
	 * Acts only on hard errors while a transaction with a nonnegative taid is bound, and aborts
	 * that transaction. The method never throws: a failed abort returns early, and the finally
	 * block still runs. taid is read before abort so the logged error names the aborted
	 * transaction.
	 */
	public final synchronized void handleHardError(SQLException ex) {
		if (TBException.isHardError(ex) && transaction != null
				&& transaction.getTaid() >= 0) {
			int taid = transaction.getTaid();
			try {
				transaction.abort();
			}
			catch (SQLException e)
			{
				return;
			}
			finally
			{
	    		if (TBJDBCLog.LOGGING)
	    			TBJDBCLog.println("The following error is only logged internally:");
				// The 11029 exception built here is not thrown.
				TBException.getSQLException(11029, new String[] {
						Integer.toString(taid)});
			}
		}
	}

	public final boolean isInsensitive()
	{
		return isInsensitive;
	}	
	
	public final boolean getPlansOn() 
	{
		if(planMode != 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Sends a request only when the mode changes. Mode 2 sends "TBMODE PROFILES ON", and 0 or any
	 * value other than 1 and 2 sends "TBMODE PLANS OFF". planMode is stored before the request is
	 * sent.
	 */
	public final void setPlans(int mode) throws SQLException
	{	
		if (planMode != mode)
		{
			planMode = mode;
			
			switch(mode)
			{
				case 1:
					new TBReqTbMode(this, strTBMode+strPlans+strOn);
					break;
				case 2:
					new TBReqTbMode(this, strTBMode+strProfiles+strOn);
					break;
				default:
					new TBReqTbMode(this, strTBMode+strPlans+strOff);
			}
		}
	}
	
	public final boolean supportsGrids() {
		return supportsGrids;
	}
	
	/**
	 * Throws 16005 with the URL unless logged in, so url must be set.
	 */
	public final synchronized void testLogged() throws SQLException {
		if (dbState != DB_LOGGED) {
			throw TBException.getSQLException(16005,
					new String[] { url.getUrl() });
		}
	}

	/**
	 * Throws 30001 when nothing is bound; getBoundTransactionInternal returns null in that case
	 * instead.
	 */
	public final synchronized TBXTransactionIf getBoundTransaction()
			throws SQLException {
		if (transaction == null) {
			throw TBException.getSQLException(30001,
					new String[] { url.getUrl() });
		}
		return transaction;
	}

	public final TBXTransactionIf getBoundTransactionInternal() {
		return transaction;
	}
	
}
