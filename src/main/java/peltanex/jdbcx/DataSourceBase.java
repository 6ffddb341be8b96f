package peltanex.jdbcx;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

import peltanex.jdbc.TBJDBCLog;
import peltanex.tbx.TBConst;

/**
 * Holds the connection settings shared by DataSource and ConnectionPoolDataSource and turns them
 * into the connect URL, the Driver.connect properties and the JNDI reference.
 */
public abstract class DataSourceBase implements java.io.Serializable, javax.naming.Referenceable,
                                    javax.sql.CommonDataSource {
    private static final long serialVersionUID = 1L;

    /**
     * Names of data source properties.
     */
    public final static String PROPS_DATABASE_NAME = "databaseName";

    /**
     * These strings are the address types written by getReference, and "user" and "password" are
     * also the keys used in getProperties. Renaming one changes what stored references and the
     * driver receive.
     */
    public final static String PROPS_DATA_SOURCE_NAME = "dataSourceName";

    public final static String PROPS_DESCRIPTION = "description";

    public final static String PROPS_NETWORK_PROTOCOL = "networkProtocol";

    public final static String PROPS_PASSWORD = "password";

    public final static String PROPS_PORT_NUMBER = "portNumber";

    public final static String PROPS_SERVER_NAME = "serverName";

    public final static String PROPS_SERVER_PROPERTIES = "serverProperties";

    public final static String PROPS_USER = "user";

    public final static String PROPS_SSLVERIFYCA = "sslverifyca";

    public final static String PROPS_SSLVERIFYDOMAIN = "sslverifydomain";

    private String databaseName = "";

    private String dataSourceName = "";

    private String description = "";

    private String networkProtocol = "";

    private String password = "";

    /**
     * Used in the URL when setPortNumber is never called.
     */
    private int portNumber = TBConst.TBKERNEL;

    private String serverName = "";

    private String user = "";
    
    private boolean sslverifyca = true;
    private boolean sslverifydomain = true;

    /**
     * These three go to every new connection through getProperties and into the reference under
     * lowercase keys.
     */
    private String mAutoCommitMode = "STRICT";

    private String mEscapeSyntax = "DISABLED";

    private String mCharacterEncoding = "UTF8";

    /**
     * Null means getURL appends no query string at all.
     */
    private java.util.Properties serverProperties = null;

    /**
     * Data source logging stream.
     */
    private java.io.PrintWriter mLogStream = null;

    /**
     * <P>
     * The login timeout in seconds. Do NOT modify or read this variable directly, but via the
     * provided standard methods.
     */
    private int mLoginTimeout = 0;

    /**
     * <P>
     * A read-only method determining the connection URL. Server properties, if any, are appended
     * as property=value pairs.
     * 
     * @return the current value of the url for this <CODE>DataSource</CODE> instance
     */
    protected final String getURL() throws SQLException {
        String url = "jdbc:peltanex:"
                     + (networkProtocol.equalsIgnoreCase("SSL") ? "ssl:" : "") + "//"
                     + getServerName() + ":" + getPortNumber() + "/" + getDatabaseName();
        if (serverProperties != null) {
            // placeholder first parameter, the real ones follow with '&'
            url += "?xx=xx";
            // Entries follow the placeholder in the order of the returned name set, which is not
            // fixed. Only entries whose key and value are both strings are included. {a=1} gives
            // "...?xx=xx&a=1".
            for (String pn : serverProperties.stringPropertyNames())
                url += "&" + pn + "=" + serverProperties.getProperty(pn);
        }
        return url;
    }

    /**
     * <P>
     * Get the login timeout value in seconds. If no value was previously specified, it is
     * defaulted to 0.
     * 
     * @see javax.sql.CommonDataSource#getLoginTimeout
     */
    @Override
    public final int getLoginTimeout() throws SQLException {
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCMethodCall(this, null);
        }
        int aRetValue = mLoginTimeout;
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCReturnValue(this, aRetValue);
        }
        return aRetValue;
    }

    /**
     * <P>
     * Set the login timeout value in seconds.
     * 
     * @see javax.sql.CommonDataSource#setLoginTimeout
     */
    @Override
    public final void setLoginTimeout(int seconds) throws SQLException {
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCMethodCall(this, Integer.valueOf(seconds));
        }
        // Stored as given, negative values included. It is put into neither getURL nor
        // getProperties, so it does not reach Driver.connect from this class.
        mLoginTimeout = seconds;
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCReturnValue(this, null);
        }
    }

    /**
     * Gets a handle to the PrintWriter object for this data source.
     * 
     * @return This data source character writer.
     */
    @Override
    public final java.io.PrintWriter getLogWriter() throws java.sql.SQLException {
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCMethodCall(this, null);
        }
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCReturnValue(this, mLogStream);
        }
        return mLogStream;
    }

    /**
     * Sets the PrintWriter object for this data source. When logging is enabled, it also becomes
     * the data source log writer of the driver log.
     * 
     * @param aOut
     *            This data source character writer.
     */
    @Override
    public final void setLogWriter(java.io.PrintWriter aOut) throws SQLException {
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCMethodCall(this, aOut);
        }
        // The field is set even when logging is off. Only with LOGGING on is the writer, null
        // included, also handed to the driver log.
        mLogStream = aOut;
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.setDSLogWriter(mLogStream);
        }
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCReturnValue(this, null);
        }
    }

    /**
     * @return the current value of the auto commit mode for this <CODE>DataSource</CODE> instance
     */

    public final String getAutoCommitMode() {
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCMethodCall(this, null);
        }
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCReturnValue(this, mAutoCommitMode);
        }
        return mAutoCommitMode;
    }

    /**
     * <P>
     * Sets the auto commit mode passed to new connections.
     * 
     * @param aAutoCommitMode
     *            The mode name used connection.
     */

    public final void setAutoCommitMode(String aAutoCommitMode) throws SQLException {
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCMethodCall(this, aAutoCommitMode);
        }
        // No validation is done here. A null value drops the "autocommitmode" key from the connect
        // properties.
        mAutoCommitMode = aAutoCommitMode;
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCReturnValue(this, null);
        }
    }

    /**
     * @return the current value of the escape syntax for this <CODE>DataSource</CODE> instance
     */

    public final String getEscapeSyntax() {
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCMethodCall(this, null);
        }
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCReturnValue(this, mEscapeSyntax);
        }
        return mEscapeSyntax;
    }

    /**
     * <P>
     * Sets the escape syntax passed to new connections.
     * 
     * @param aEscapeSyntax
     *            The escape syntax name used connection.
     */
    public final void setEscapeSyntax(String aEscapeSyntax) throws SQLException {
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCMethodCall(this, aEscapeSyntax);
        }
        mEscapeSyntax = aEscapeSyntax;
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCReturnValue(this, null);
        }
    }

    /**
     * @return the current value of the character encoding for this <CODE>DataSource</CODE> instance
     */

    public final String getCharacterEncoding() {
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCMethodCall(this, null);
        }
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCReturnValue(this, mCharacterEncoding);
        }
        return mCharacterEncoding;
    }

    /**
     * <P>
     * Sets the character encoding passed to new connections.
     * 
     * @param aCharacterEncoding
     *            The character encoding name used connection.
     */
    @Deprecated
    public final void setCharacterEncoding(String aCharacterEncoding) throws SQLException {
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCMethodCall(this, aCharacterEncoding);
        }
        // Although deprecated, the value is still passed to every new connection through
        // getProperties.
        mCharacterEncoding = aCharacterEncoding;
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCReturnValue(this, null);
        }
    }

    /**
     * <P>
     * Get database name used for the connection URL. This must be provided by the client before
     * this object is asked to create a socket.
     * 
     * @return the database name used for connection attempts
     */
    public final String getDatabaseName() {
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCMethodCall(this, null);
        }
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCReturnValue(this, databaseName);
        }
        return databaseName;
    }

    /**
     * <P>
     * Set database name used for the connection URL. This must be provided by the client before
     * this object is asked to create a socket.
     */
    public final void setDatabaseName(String aDatabaseName) {
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCMethodCall(this, aDatabaseName);
        }
        databaseName = aDatabaseName;
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCReturnValue(this, null);
        }
    }

    /**
     * <P>
     * Set the name of the datasource (JNDI name).
     */
    public final void setDataSourceName(String aDataSourceName) {
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCMethodCall(this, aDataSourceName);
        }
        dataSourceName = aDataSourceName;
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCReturnValue(this, null);
        }
    }

    /**
     * <P>
     * sets the description of the datasource.
     */
    public final void setDescription(String aDescription) {
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCMethodCall(this, aDescription);
        }
        description = aDescription;
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCReturnValue(this, null);
        }
    }

    /**
     * <P>
     * Set the password to use for establishing a connection. Changes to this attribute of the
     * <CODE>ConnectionPoolDataSource</CODE> instance do not affect connections that exist in the
     * connection pool at the time of the change.
     */

    public final void setPassword(String aPassword) {
        if (TBJDBCLog.LOGGING) {
            // "xxx" is logged instead of the password.
            TBJDBCLog.logJDBCMethodCall(this, "xxx");
        }
        password = aPassword;
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCReturnValue(this, null);
        }
    }

    /**
     * <P>
     * Set the TCP/IP port number. The port number must be within the boundaries of the range of
     * port addresses as defined by TCP/IP, of course.
     */
    public final void setPortNumber(int aPortNumber) {
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCMethodCall(this, Integer.valueOf(aPortNumber));
        }
        // No range check is made here, so an out-of-range port only fails once a connection is
        // attempted.
        portNumber = aPortNumber;
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCReturnValue(this, null);
        }
    }

    /**
     * <P>
     * Set the server name IP address (or server name). Changes to this attribute of the
     * <CODE>ConnectionPoolDataSource</CODE> instance do not affect connections that exist in the
     * connection pool at the time of the change.
     */
    public final void setServerName(String aServerName) {
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCMethodCall(this, aServerName);
        }
        serverName = aServerName;
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCReturnValue(this, null);
        }
    }

    /**
     * <P>
     * Set user name to use when getting a connection. Changes to this attribute of the
     * <CODE>ConnectionPoolDataSource</CODE> instance do not affect connections that exist in the
     * connection pool at the time of the change.
     */
    public final void setUser(String aUser) {
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCMethodCall(this, aUser);
        }
        user = aUser;
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCReturnValue(this, null);
        }
    }

    /**
     * <P>
     * Set the network protocol: "SSL" selects the ssl: form of the connection URL.
     */
    public final void setNetworkProtocol(String aNetworkProtocol) {
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCMethodCall(this, aNetworkProtocol);
        }
        networkProtocol = aNetworkProtocol;
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCReturnValue(this, null);
        }
    }

    /**
     * <P>
     * Set the server properties appended to the connection URL as property=value pairs.
     */
    public final void setServerProperties(java.util.Properties aServerProperties) {
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCMethodCall(this, aServerProperties);
        }
        serverProperties = aServerProperties;
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCReturnValue(this, null);
        }
    }

    /**
     * <P>
     * Set whether the server certificate chain is verified on TLS connections.
     */
    public final void setSslverifyca(boolean aVerify) {
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCMethodCall(this, Boolean.valueOf(aVerify));
        }
        sslverifyca = aVerify;
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCReturnValue(this, null);
        }
    }

    /**
     * <P>
     * Set whether the host name is checked against the server certificate on TLS connections.
     */
    public final void setSslverifydomain(boolean aVerify) {
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCMethodCall(this, Boolean.valueOf(aVerify));
        }
        sslverifydomain = aVerify;
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCReturnValue(this, null);
        }
    }

    /**
     * <P>
     * Get the name of the datasource (JNDI name).
     */
    public final String getDataSourceName() {
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCMethodCall(this, null);
        }
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCReturnValue(this, dataSourceName);
        }
        return dataSourceName;
    }

    /**
     * <P>
     * gets the description of the datasource.
     */
    public final String getDescription() {
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCMethodCall(this, null);
        }
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCReturnValue(this, description);
        }
        return description;
    }

    /**
     * <P>
     * Get the password to use for establishing a connection.
     */
    public final String getPassword() {
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCMethodCall(this, null);
        }
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCReturnValue(this, "xxx");
        }
        return password;
    }

    /**
     * <P>
     * Get the TCP/IP port number.
     */
    public final int getPortNumber() {
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCMethodCall(this, null);
        }
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCReturnValue(this, Integer.valueOf(portNumber));
        }
        return portNumber;
    }

    /**
     * <P>
     * Get the server name IP address (or server name) determining the peltanex server instance. The
     * server instance must run on this server name and allow access through TCP/IP permissions on
     * the particular port.
     */
    public final String getServerName() {
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCMethodCall(this, null);
        }
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCReturnValue(this, serverName);
        }
        return serverName;
    }

    /**
     * <P>
     * Get user name to use when getting a connection.
     */
    public final String getUser() {
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCMethodCall(this, null);
        }
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCReturnValue(this, user);
        }
        return user;
    }

    /**
     * <P>
     * Creates a proper reference object for storing in a JNDI namespace.
     * 
     * @see javax.naming.Referenceable#getReference
     */
    @Override
    public final javax.naming.Reference getReference() throws javax.naming.NamingException {
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCMethodCall(this, null);
        }
        // getClass() records the concrete subclass, so the two data source kinds stay distinct.
        // The factory is found on the class path; no location is recorded.
        javax.naming.Reference ref = new javax.naming.Reference(
            getClass().getName(), // ClassName
            "peltanex.jdbcx.naming.TBObjectFactory", // Factory
            null // Location
            );

        // Add the initialization arguments to the reference

        ref.add(new javax.naming.StringRefAddr(DataSourceBase.PROPS_DATABASE_NAME,
            getDatabaseName()));

        ref.add(new javax.naming.StringRefAddr(DataSourceBase.PROPS_DATA_SOURCE_NAME,
            getDataSourceName()));

        ref.add(new javax.naming.StringRefAddr(DataSourceBase.PROPS_DESCRIPTION, getDescription()));

        ref.add(new javax.naming.StringRefAddr(DataSourceBase.PROPS_PASSWORD, getPassword()));

        // Stored as decimal text, for example "2024".
        ref.add(new javax.naming.StringRefAddr(DataSourceBase.PROPS_PORT_NUMBER, Integer
            .toString(getPortNumber())));

        ref.add(new javax.naming.StringRefAddr(DataSourceBase.PROPS_SERVER_NAME, getServerName()));

        ref.add(new javax.naming.StringRefAddr(DataSourceBase.PROPS_USER, getUser()));

        ref.add(new javax.naming.StringRefAddr(DataSourceBase.PROPS_NETWORK_PROTOCOL, networkProtocol));

        ref.add(new javax.naming.StringRefAddr(DataSourceBase.PROPS_SSLVERIFYCA, Boolean.toString(sslverifyca)));

        ref.add(new javax.naming.StringRefAddr(DataSourceBase.PROPS_SSLVERIFYDOMAIN, Boolean.toString(sslverifydomain)));

        // Stored in the text form of Properties.store, and only when set.
        if (serverProperties != null) {
            java.io.StringWriter aText = new java.io.StringWriter();
            try {
                serverProperties.store(aText, null);
            } catch (java.io.IOException ex) {
                throw new javax.naming.NamingException(ex.getMessage());
            }
            ref.add(new javax.naming.StringRefAddr(DataSourceBase.PROPS_SERVER_PROPERTIES, aText.toString()));
        }

        // These lowercase keys match those in getProperties. The login timeout and the log writer
        // are not stored, so an object rebuilt from this reference has their defaults.
        ref.add(new javax.naming.StringRefAddr("autocommitmode",
            getAutoCommitMode()));

        ref.add(new javax.naming.StringRefAddr("escapesyntax",
            getEscapeSyntax()));

        ref.add(new javax.naming.StringRefAddr("characterencoding",
            getCharacterEncoding()));
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCReturnValue(this, ref);
        }
        return ref;
    }

    /**
     * Builds the Driver.connect properties. Properties.setProperty throws NullPointerException on
     * a null value, hence the null checks: a null argument leaves its key out instead.
     */
    protected final java.util.Properties getProperties(String aUserName, String aPassword) {
        java.util.Properties props = new java.util.Properties();

        // Push all properties unique to this data source into the
        // properties to pass to the Driver.connect function.

        if (aUserName != null)
            props.setProperty(DataSourceBase.PROPS_USER, aUserName);
        if (aPassword != null)
            props.setProperty(DataSourceBase.PROPS_PASSWORD, aPassword);

        // With the defaults "STRICT", "DISABLED" and "UTF8", these three keys are always present
        // unless a setter was given null.
        String aValue = getAutoCommitMode();
        if (aValue != null) {
            // AutoCommit
            props.setProperty("autocommitmode", aValue);
        }

        aValue = getEscapeSyntax();
        if (aValue != null) {
            // escape syntax
            props.setProperty("escapesyntax", aValue);
        }

        aValue = getCharacterEncoding();
        if (aValue != null) {
            // character encoding
            props.setProperty("characterencoding", aValue);
        }

        props.setProperty(DataSourceBase.PROPS_SSLVERIFYCA, Boolean.toString(sslverifyca));
        props.setProperty(DataSourceBase.PROPS_SSLVERIFYDOMAIN, Boolean.toString(sslverifydomain));

        return props;
    }

	@Override
	public final java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
		// Always throws. SQLSTATE 0A000 is the standard class for an unsupported feature.
		throw new SQLFeatureNotSupportedException("Doesn't use java.util.logging, yet!", "0A000");
	}

}
