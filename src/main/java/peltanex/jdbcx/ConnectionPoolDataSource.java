package peltanex.jdbcx;

import java.sql.SQLException;

import peltanex.jdbc.Connection;
import peltanex.jdbc.Driver;
import peltanex.jdbc.TBJDBCLog;

/**
 * <P>
 * A <CODE>DataSource</CODE> object is used to store the logical information required to connect to
 * a data source. Connecting to a data source and obtaining a connection is the reponsibility of the
 * DataSource.
 *
 * @see DataSourceBase
 */
public final class ConnectionPoolDataSource extends DataSourceBase implements
    javax.sql.ConnectionPoolDataSource, java.io.Serializable, javax.naming.Referenceable
{
    private static final long serialVersionUID = 4135371591876314934L;

    /**
     * Trivial constructor.
     */
    public ConnectionPoolDataSource() {
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCMethodCall(this, null);
        }
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCReturnValue(this, null);
        }
    }

    /**
     * <P>
     * Attempts to establish a physical database connection that can be used for connection pooling
     * using the username and password stored in the <CODE>DataSource</CODE> instance.
     * 
     * @return A <CODE>PooledConnection</CODE> object that is a physical connection to the data
     *         source referred to by this <CODE>DataSource</CODE> object.
     * @exception SQLException
     *                if a database access error occurs
     * 
     */
    @Override
    public final javax.sql.PooledConnection getPooledConnection() throws SQLException {
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCMethodCall(this, null);
        }
        javax.sql.PooledConnection aRetVal;
        // Delegates with the stored user and password, so both overloads share one path. Both
        // fields default to "" rather than null, so the connect properties carry user and password
        // entries unless a setter was given null.
        aRetVal = getPooledConnection(getUser(), getPassword());
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCReturnValue(this, aRetVal);
        }
        return aRetVal;
    }

    /**
     * <P>
     * Attempts to establish a physical database connection that can be used for connection pooling
     * using the supplied username and password instead the values stored in the
     * <CODE>DataSource</CODE> instance.
     * 
     * @param aUserName
     *            The name of the user name provided during connection attempt.
     * 
     * @param aPassword
     *            The name of the password provided during connection attempt.
     * 
     * @return A <CODE>PooledConnection</CODE> object that is a physical connection to the data
     *         source referred to by this <CODE>DataSource</CODE> object.
     * @exception SQLException
     *                if a database access error occurs
     */
    @Override
    public final javax.sql.PooledConnection getPooledConnection(String aUserName, String aPassword)
                                                                                                   throws SQLException {
        if (TBJDBCLog.LOGGING) {
            // The literal "xxx" is logged in place of the password so the log never holds it.
            TBJDBCLog.logJDBCMethodCall(this, aUserName, "xxx");
        }
        String aURL = getURL();
        // The URL and properties are read at call time, so setter changes apply only to pooled
        // connections created after them.
        Driver aDriver = new Driver();
        java.util.Properties props = getProperties(aUserName, aPassword);
        // Wrap the physical connection from the driver in a PooledConnection.

        PooledConnection aRetVal = new PooledConnection((Connection) aDriver.connect(aURL, props));
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.logJDBCReturnValue(this, aRetVal);
        }
        return aRetVal;
    }

}
