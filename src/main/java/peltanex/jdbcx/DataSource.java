package peltanex.jdbcx;

import java.sql.Connection;
import java.sql.SQLException;

import peltanex.jdbc.Driver;
import peltanex.jdbc.TBException;
import peltanex.jdbc.TBJDBCLog;

/**
 * <P>
 * A <CODE>DataSource</CODE> object is used to store the logical information required to connect to
 * a data source. Connecting to a data source and obtaining a connection is the reponsibility of the
 * DataSource.
 *
 * @see DataSourceBase
 */
public final class DataSource extends DataSourceBase implements javax.sql.DataSource,
        java.io.Serializable, javax.naming.Referenceable {
    private static final long serialVersionUID = 7102568493732988625L;

    public DataSource() {
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCMethodCall(this, null);
        }
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCReturnValue(this, null);
        }
    }

    /**
     * <P>
     * Attempts to establish a physical database <CODE>Connection</CODE> using the username and
     * password stored in the <CODE>DataSource</CODE> instance.
     * 
     * @return immediately a fresh database connection upon success
     * @exception SQLException
     *                if a database access error occurs
     */
    @Override
    public final Connection getConnection() throws SQLException {
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCMethodCall(this, null);
        }
        // Delegates with the stored credentials, so logging and connecting happen in the
        // two-argument overload only.
        Connection aRetVal = getConnection(getUser(), getPassword());
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCReturnValue(this, aRetVal);
        }
        return aRetVal;
    }

    /**
     * <P>
     * Attempts to establish a physical database <CODE>Connection</CODE> using the supplied username
     * and password instead the values stored in instance.
     * 
     * @param aUserName
     *            The name of the database user.
     * @param aPassword
     *            The password used for connection.
     * @return immediately a fresh database connection upon success
     * @exception SQLException
     *                if a database access error occurs
     */
    @Override
    public final Connection getConnection(String aUserName, String aPassword) throws SQLException {
        if (TBJDBCLog.LOGGING) {
            // "xxx" is logged instead of the password so it never reaches the log.
            TBJDBCLog.logJDBCMethodCall(this, aUserName, "xxx");
        }
        String aURL = getURL();
        // A fresh Driver is made and the URL and properties are read on every call, so setter
        // changes affect the next connection.
        Driver aDriver = new Driver();
        java.util.Properties props = getProperties(aUserName, aPassword);

        // Every call opens a new physical connection; nothing is pooled or reused here.
        Connection aRetVal = aDriver.connect(aURL, props);
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCReturnValue(this, aRetVal);
        }
        return aRetVal;
    }

    /**
	 * Returns true if this object is an instance of iface.
	 */
	@Override
	public final boolean isWrapperFor(Class<?> iface) {
		// True for this class, DataSourceBase and every interface they implement, such as
		// javax.sql.DataSource. A null iface throws NullPointerException.
		return iface.isAssignableFrom(getClass());
	}

	/**
	 * Ruturns an instance of object if this implements
	 * the interface specified by iface
	 */
	@Override
	public final <T> T unwrap(Class<T> iface) throws SQLException {
		// Only this object itself is returned; nothing else is wrapped, so an unsupported type
		// always ends in error 30307 carrying the interface name.
		if(isWrapperFor(iface)) {
			return iface.cast(this);
		}
		throw TBException.getSQLException(30307,
				new  String[] {iface.getName()});		
	}
}
