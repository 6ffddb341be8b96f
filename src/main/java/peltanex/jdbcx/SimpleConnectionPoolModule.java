package peltanex.jdbcx;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import peltanex.jdbc.TBException;
import peltanex.jdbc.TBJDBCLog;
import peltanex.jdbcx.pooling.ConnectionCache;

/**
 * DataSource that hands out logical connections from PooledConnections, which it gets by JNDI
 * lookup of the ConnectionPoolDataSource named by dataSourceName and keeps per user in a
 * ConnectionCache. getReference lets it be bound in JNDI and rebuilt by TBPoolModuleFactory.
 */
public final class SimpleConnectionPoolModule implements javax.sql.DataSource, javax.naming.Referenceable, Serializable{
	private static final long serialVersionUID = 6877666186436224450L;
	/**
	 * The most pooled connections getConnection holds. Defaults to 10. The setter accepts any int,
	 * including zero or negative values, without a check.
	 */
	private int mMaxConnections = 10;
	private String mDataSourceName = "";
	private String mDescription = "";
	private String mUser = "";
	private String mPassword = "";
	
	public final static String PROPS_MAX_CONNECTIONS = "maxConnections"; // Maximale Anzahl zu zu verwaltender Connections im Cache  
	public final static String PROPS_DATA_SOURCE_NAME = "dataSourceName"; // Name der Datasource aus welcher die Connections bezogen werden sollen
	public final static String PROPS_DESCRIPTION = "description"; // Beschreibung des "ConnectionPoolModules
	public final static String PROPS_USER = "user"; // default user
	public final static String PROPS_PASSWORD = "password"; // default Passwort

	
	/**
	 * Only logs. All fields keep their initial values: 10 for maxConnections, empty strings for
	 * the rest.
	 */
	public SimpleConnectionPoolModule(){
		if(TBJDBCLog.LOGGING){
			TBJDBCLog.logJDBCMethodCall(this , null);
		}
		
		if(TBJDBCLog.LOGGING){
			TBJDBCLog.logJDBCReturnValue(this , null);
		}
	}
	
	public final void setDescription(String aDescription){
		if(TBJDBCLog.LOGGING){
			TBJDBCLog.logJDBCMethodCall(this , new Object[]{aDescription});
		}
		
		mDescription = aDescription;
		
		if(TBJDBCLog.LOGGING){
			TBJDBCLog.logJDBCReturnValue(this , null);
		}
	}
	
	/**
	 * Setze die maximale Anzahl allokierbarer Connections
	 * @param aMaxConnections
	 */
	public final void setMaxConnections(int aMaxConnections){
		if(TBJDBCLog.LOGGING){
			TBJDBCLog.logJDBCMethodCall(this , new Object[]{Integer.valueOf(aMaxConnections)});
		}
		
		mMaxConnections = aMaxConnections;
		
		if(TBJDBCLog.LOGGING){
			TBJDBCLog.logJDBCReturnValue(this , null);
		}
	}
	
	/**
	 * Setze den Namen der Datasource 
	 * @param aDataSourceName
	 */
	public final void setDataSourceName(String aDataSourceName){
		if(TBJDBCLog.LOGGING){
			TBJDBCLog.logJDBCMethodCall(this , new Object[]{aDataSourceName});
		}
		
		mDataSourceName = aDataSourceName;
		
		if(TBJDBCLog.LOGGING){
			TBJDBCLog.logJDBCReturnValue(this , null);
		}
	}
	
	/**
	 * Setze Passwort
	 * @param aPassword
	 */
	public final  void setPassword(String aPassword){
		if(TBJDBCLog.LOGGING){
			// The password is logged as "xxx" so its real value never reaches the JDBC log.
			// getPassword and getConnection(user, password) mask it the same way.
			TBJDBCLog.logJDBCMethodCall(this , new Object[]{"xxx"});
		}
		
		mPassword = aPassword;
		
		if(TBJDBCLog.LOGGING){
			TBJDBCLog.logJDBCReturnValue(this , null);
		}
	}
	
	/**
	 * Setze User
	 * @param aUser
	 */
	public final void setUser(String aUser){
		if(TBJDBCLog.LOGGING){
			TBJDBCLog.logJDBCMethodCall(this , new Object[]{aUser});
		}
		
		mUser = aUser;
		
		if(TBJDBCLog.LOGGING){
			TBJDBCLog.logJDBCReturnValue(this , null);
		}	
	}
	
	// Getter ------------------------------------------------------------------------------------
	
	/**
	 * Frage maximale Anzahl allokierbarer Connections ab
	 * @return
	 */
	public final int getMaxConnections(){
		if(TBJDBCLog.LOGGING){
			TBJDBCLog.logJDBCMethodCall(this , null);
		}
		
		if(TBJDBCLog.LOGGING){
			TBJDBCLog.logJDBCReturnValue(this , Integer.valueOf(mMaxConnections));
		}
		return mMaxConnections;
	}
	
	/**
	 * Frage Namen der Datasource ab
	 * @return
	 */
	public final String getDataSourceName(){
		if(TBJDBCLog.LOGGING){
			TBJDBCLog.logJDBCMethodCall(this , null);
		}
		
		if(TBJDBCLog.LOGGING){
			TBJDBCLog.logJDBCReturnValue(this , mDataSourceName);
		}
		return mDataSourceName;
	}
	
	/**
	 * Frage Beschreibung ab
	 * @return
	 */
	public final String getDescription(){
		if(TBJDBCLog.LOGGING){
			TBJDBCLog.logJDBCMethodCall(this , null);
		}
		
		if(TBJDBCLog.LOGGING){
			TBJDBCLog.logJDBCReturnValue(this , mDescription);
		}
		return mDescription;
	}
	
	/**
	 * Frage Passwort ab
	 * @return		mPassword
	 */
	public final String getPassword(){
		if(TBJDBCLog.LOGGING){
			TBJDBCLog.logJDBCMethodCall(this , null);
		}
		
		if(TBJDBCLog.LOGGING){
			TBJDBCLog.logJDBCReturnValue(this , "xxx");
		}
		return mPassword;
	}
	
	/**
	 * Frage Benutzernamen ab mit welchem defaultmäßig connected wird
	 * @return
	 */
	public final String getUser(){
		if(TBJDBCLog.LOGGING){
			TBJDBCLog.logJDBCMethodCall(this , null);
		}
		
		if(TBJDBCLog.LOGGING){
			TBJDBCLog.logJDBCReturnValue(this , mUser);
		}
		return mUser;
	}
	
	public final javax.naming.Reference getReference() throws javax.naming.NamingException {
		    if(TBJDBCLog.LOGGING){
		    	TBJDBCLog.logJDBCMethodCall(this , null);
		    }

		    // TBPoolModuleFactory is named as the factory, so a JNDI lookup of this reference
		    // yields a new SimpleConnectionPoolModule rather than this instance.
		    javax.naming.Reference ref =
			new javax.naming.Reference(getClass().getName(),
						   "peltanex.jdbcx.naming.TBPoolModuleFactory",
						   null);

		    // These address names match the PROPS_ constants and the names TBPoolModuleFactory
		    // reads. Renaming one on either side breaks the lookup.
		    ref.add (new javax.naming.StringRefAddr("dataSourceName", getDataSourceName()));
		    ref.add (new javax.naming.StringRefAddr("description", getDescription()));
		    // Stored as a decimal string, for example "10". The factory turns it back into an int
		    // with Integer.parseInt.
		    ref.add (new javax.naming.StringRefAddr("maxConnections", Integer.toString(getMaxConnections())));
		    ref.add (new javax.naming.StringRefAddr("user", getUser()));
		    ref.add (new javax.naming.StringRefAddr("password", getPassword()));

		    if(TBJDBCLog.LOGGING){
		    	TBJDBCLog.logJDBCReturnValue(this , ref);
		    }
		    return ref;
	
		}

	/**
	 * Holds pooled connections per user. It is also the lock for getConnection and the event
	 * listener of every pooled connection it holds.
	 */
	private ConnectionCache mCache = new ConnectionCache();

	/**
	 * Password with which the last pooled connection of each user was opened. A cached connection
	 * is handed out only when the supplied password matches it.
	 */
	private final java.util.Map<String, String> mPasswords = new java.util.HashMap<String, String>();
	
	public final Connection getConnection() throws SQLException{
		if(TBJDBCLog.LOGGING){
			TBJDBCLog.logJDBCMethodCall(this , null);
		}
		
		// Uses the configured default user and password.
		Connection aRetValue =  getConnection(getUser() , getPassword());
		
		if(TBJDBCLog.LOGGING){
			TBJDBCLog.logJDBCReturnValue(this , aRetValue);
		}
		
		return aRetValue;
	}

	/**
	 * Frage Connection ab
	 * Wenn connection eines Benutzers nicht existiert so wird einer erstellt und der connectionlistener hinzugefügt
	 * anderfalls wird die PooledConnection aus dem Cache geholt und als "verwendet" markiert
	 */
	public final Connection getConnection(String user , String password) throws SQLException {
		if(TBJDBCLog.LOGGING){
			TBJDBCLog.logJDBCMethodCall(this , new Object[]{user , "xxx"});
		} 
		
		Connection aRetValue = null;
		
		// Lookup, creation and marking as used happen under one lock. Otherwise two callers for
		// the same user could both receive the same available PooledConnection.
		synchronized(mCache){
			
			// Hole eine verfügbare Connection des Benutzers
			javax.sql.PooledConnection aConnection = (PooledConnection) mCache.lookup(user);
			if (aConnection != null && !java.util.Objects.equals(password, mPasswords.get(user))) {
				aConnection = null;
			}
			// Null means the cache has no available connection for this user with this password,
			// so a new pooled connection is requested from the data source.
			if (aConnection == null) {
				// At most maxConnections are held: an unused one of another user is closed to
				// make room, and with all of them in use no further connection is made.
				if (mCache.size() >= getMaxConnections()) {
					javax.sql.PooledConnection aUnused = mCache.removeUnused();
					if (aUnused == null)
						throw new SQLException("All " + getMaxConnections() + " pooled connections are in use");
					aUnused.close();
				}
				try {
		                Context ctx = new InitialContext();
		                ConnectionPoolDataSource cpds;
		                try {
		                    cpds = (ConnectionPoolDataSource)ctx.lookup(getDataSourceName());
		                } finally {
		                    ctx.close();
		                }
		                    
		                // Hole eine Connection aus der Datasource
		                aConnection = cpds.getPooledConnection(user , password);
				} catch (NamingException ex) {
				   // A naming failure is rethrown as SQLException, the only checked exception this
				   // method declares. Only the message is kept.
				   throw new SQLException(ex.getMessage());
				}
				
				// Setze Connection in den Cache und setze sie als "verwendet"; Konstruiere dann den connectionlistener
				mCache.addConnection(aConnection, user);
				mPasswords.put(user, password);
				mCache.setUsed(aConnection , true);
				aConnection.addConnectionEventListener(mCache);
			} else {
				// Falls bereits eine Connection vorhanden ist so wird diese als "verwendet" markiert
				mCache.setUsed(aConnection , true);
			}
			// The caller gets the logical handle from the PooledConnection, not the pooled
			// connection itself.
			aRetValue =  aConnection.getConnection();
			
			if(TBJDBCLog.LOGGING){
				TBJDBCLog.logJDBCReturnValue(this , aRetValue);
			}  
		}	
		return aRetValue;
	}

	private java.io.PrintWriter mLogStream=null;
	private int mLoginTimeout=0;

 
  public final void setLoginTimeout(int seconds) throws SQLException {
    if (TBJDBCLog.LOGGING) {
      TBJDBCLog.logJDBCMethodCall(this, new Object[]{Integer.valueOf(seconds)});}

    mLoginTimeout = seconds;

    if (TBJDBCLog.LOGGING) {
      TBJDBCLog.logJDBCReturnValue(this, null);}
  }

  public final int getLoginTimeout() throws SQLException {
    if (TBJDBCLog.LOGGING) {
      TBJDBCLog.logJDBCMethodCall(this, null);}

    if (TBJDBCLog.LOGGING) {
      TBJDBCLog.logJDBCReturnValue(this, Integer.valueOf(mLoginTimeout));}
    return mLoginTimeout;
  }

  public final void setLogWriter(java.io.PrintWriter out ) throws SQLException {
    if (TBJDBCLog.LOGGING) {
      TBJDBCLog.logJDBCMethodCall(this, new Object[]{out});}

    // The writer always goes to this instance, but it is passed to TBJDBCLog only when logging is
    // enabled.
    mLogStream = out;
    if (TBJDBCLog.LOGGING) {
    	TBJDBCLog.setDSLogWriter(out);
    }

    if (TBJDBCLog.LOGGING) {
      TBJDBCLog.logJDBCReturnValue(this, null);}
  }

  public final java.io.PrintWriter getLogWriter() throws SQLException {
    if (TBJDBCLog.LOGGING) {
      TBJDBCLog.logJDBCMethodCall(this, null);}

    if (TBJDBCLog.LOGGING) {
      TBJDBCLog.logJDBCReturnValue(this, mLogStream);}
    return mLogStream;
  }

/** Returns the parent Logger for this DataSource.
   *
   * @return The parent Logger
   * @SQLException SQLFeatureNotSupportedException if the driver does not use
   * java.util.logging.
   */

  public final java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
    // SQLSTATE 0A000 is the standard class for a feature that is not supported.
    throw new java.sql.SQLFeatureNotSupportedException("Driver does not yet use java.util.logging.","0A000");
  }

  public final boolean isWrapperFor(Class<?> iface) {
    // True only for this class or one of its supertypes or interfaces. This object wraps nothing
    // else.
    return iface.isAssignableFrom(getClass());
  }

  /** Returns an object that implements the given interface to allow access to
   * non-standard methods, or standard methods not exposed by the proxy.
   *
   * <p>If the receiver implements the interface then the result is the receiver
   * or a proxy for the receiver. If the receiver is a wrapper
   * and the wrapped object implements the interface then the result is the
   * wrapped object or a proxy for the wrapped object. Otherwise return the
   * the result of calling <code>unwrap</code> recursively on the wrapped object
   * or a proxy for that result. If the receiver is not a
   * wrapper and does not implement the interface, then an <code>SQLException</code> is thrown.
   *
   * @param iface A Class defining an interface that the result must implement.
   * @return An object that implements the interface. May be a proxy for the actual implementing object.
   * @SQLException SQLException if no object if found that implements the interface
   */
  public final <T> T unwrap(Class<T> iface) throws SQLException {
    // Returns this object itself. No wrapped or proxy object is ever returned.
    if (isWrapperFor(iface)) {return iface.cast(this);}
    throw TBException.getSQLException(30307,new String[]{iface.getName()});
  }
 

}
// end class
