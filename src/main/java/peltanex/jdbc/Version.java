package peltanex.jdbc;

public class Version {
	/**
	 * Peltanex build date String
	 */
	public static final String BuildDate = "2022-08-04"; 
	/**
	 * Peltanex JDBC build number
	 */
	public static final int TBJDBC_BuildVersion = 586; 
	/**
	 * The major JDBC version, cf. DatabaseMetaData.getJDBCMajorVersion()
	 */
	public static final int JDBCMajorVersion = 4; 
	/**
	 * The minor JDBC version, cf. DatabaseMetaData.getJDBCMinorVersion()
	 */
	public static final int JDBCMinorVersion = 2;
	/**
	 * The minimum required JRE version
	 */
	public static final String JREVersion = "1.8";
	public static final int TBMajorVersion = 8;
	/**
	 * Driver major version , cf. DatabaseMetaData.getDriverMajorVersion()
	 */
	public static final int DriverMajorVersion = JDBCMajorVersion; 
	/**
	 * Driver minor version, cf. DatabaseMetaData.getDriverMinorVersion()
	 */
	public static final int DriverMinorVersion = JDBCMinorVersion; 

  public static int getMajorVersion() {
    return (DriverMajorVersion);
  }

  public static int getMinorVersion() {
    return (DriverMinorVersion);
  }
  
  public static String getVersionString() {
    return ( DriverMajorVersion+"."+ DriverMinorVersion +"."+TBMajorVersion+"."+TBJDBC_BuildVersion+" ["+BuildDate+"]\n for JRE "+JREVersion+" or higher");
  }
}
