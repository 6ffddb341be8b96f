package peltanex.jdbc;

import java.sql.DriverPropertyInfo;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import tbi.tbi_2;

import peltanex.tbx.TBURL;

/**
 * The JDBC driver implements the JDBC standard for the Peltanex database.
 */
public final class Driver implements java.sql.Driver {
	
  /** The Product name of the JDBC driver */
  private static final String pname = "Peltanex JDBC/JDBCX Driver";
  
  
	static {
		// Registers an instance when the class is loaded, so Class.forName on this class is enough
		// to make it usable. A registration failure is only printed, and loading still succeeds.
		try {
			java.sql.DriverManager.registerDriver(new peltanex.jdbc.Driver());	}
		catch (java.sql.SQLException ex) {
			ex.printStackTrace();
		}
	}
	
  /**
   * Creates the driver object.
   */
  public Driver() {
		/*************************************************************************
   ************************************************************************
   *********************** Customization Section: **************************
   ********* Enable or disable debugging for production. **********
   ***************************************************************************
   *************************************************************************/

		boolean debug = false; /* Set to true for debugging */

  	/*************************************************************************
   ********************* Customization Section end **************************
   ***************************************************************************
   *************************************************************************/

		if (debug) {
			// A local switch, so that logging a program has switched on stays on.
			TBJDBCLog.setDefaultStream();
		}
  }

  /**
   * Does nothing. It deregisters nothing from DriverManager.
   */
  public void deregister() {

  }
  
  /** {@inheritDoc} */
  public final boolean acceptsURL(String url) throws java.sql.SQLException {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, url);
		}
		// The prefix check ignores case. The default-connection URL must match as a whole string.
		// A null url throws NullPointerException.
		boolean ret = url.toLowerCase().startsWith("jdbc:peltanex:") 
	        				|| url.equalsIgnoreCase("jdbc:default:connection");
    if (TBJDBCLog.LOGGING) {
      TBJDBCLog.logJDBCReturnValue(this, ret);
    }
    return ret;
  }

  /** connect to a database instance Method interface of JDBC driver is used for this */
  public final java.sql.Connection connect(String url, Properties info)
      throws java.sql.SQLException {
    if (TBJDBCLog.LOGGING) {
      TBJDBCLog.logJDBCMethodCall(this, url);
    }
    TBURL tburl = new TBURL(url);
    // Per the java.sql.Driver contract, null means "not my URL", so DriverManager can try other
    // drivers.
    if (!tburl.isValid()) {
      return null;
    }
    java.sql.Connection con = new Connection(tburl, info);
    if (TBJDBCLog.LOGGING) {
      TBJDBCLog.logJDBCReturnValue(this, con);
    }
    return con;
	}

  /** {@inheritDoc} */
	public final int getMajorVersion() {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, null);
		}
		int aRetValue = Version.getMajorVersion();
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, aRetValue);
		}
		return aRetValue;
	}

  /** {@inheritDoc} */
	public final int getMinorVersion() {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, null);
		}
		int aRetValue = Version.getMinorVersion();
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, aRetValue);
		}
		return aRetValue;
  }

  /** {@inheritDoc} */
	public final DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
			throws java.sql.SQLException {
		if (TBJDBCLog.LOGGING) {
			// Properties stay out of the log because they may include the password.
			TBJDBCLog.logJDBCMethodCall(this, url, "{Properties hidden}");
		}
		DriverPropertyInfo[] tbProperties = DriverSettings.getPropertyInfo(url, info);
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, "Properties hidden");
		}
		return tbProperties;
	}

  /** {@inheritDoc} */
	public final boolean jdbcCompliant() {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, true);
		}
		return true;
	}

  /** Shows the driver version without arguments, starts tbi with the argument "tbi". */
  public static final void main(String[] args) throws Exception {
    if (args.length == 0) {
      String vers = Version.getVersionString();

      try {
        // Newlines become <br> because the dialog text is HTML.
        String message = "<html><center>Version " + vers.replace("\n", "<br>") + "</center></html>";
        javax.swing.JOptionPane.showMessageDialog(null, message, pname,
            javax.swing.JOptionPane.INFORMATION_MESSAGE);
      } catch (Throwable e) {
        System.out.println(pname + "\n" + vers);
      }
    } else if (args[0].equals("tbi")) {
      tbi_2.main(args);
    } else {
      System.out.println("Illegal Argument: " + args[0]);
    }
    // Always exits, which also ends any Swing threads started by the dialog.
    System.exit(0);
  }


  /**
	 * Logging via java.util.logging is not supported.
	 * 
	 * @throws SQLFeatureNotSupportedException
	 *             always
	 */
  public final Logger getParentLogger() throws SQLFeatureNotSupportedException {
		// SQLSTATE 0A000 is the standard "feature not supported" class.
		throw new SQLFeatureNotSupportedException("Driver does not yet use java.util.logging.", "0A000");
	}
}
