package peltanex.jdbc;

import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;

import peltanex.tbx.TBURL;

/** contains a local list of JDBC properties as well as information on them
 *  internally (like Strings)
 *  imports and exports those to and from the Developer outside of the driver.
 */
public class DriverSettings {

  // Property names
  public static final String PROPS_USER = "user";
  public static final String PROPS_PASSWORD = "password";
  public static final String PROPS_AUTOCOMMIT_MODE = "autocommitmode";
  public static final String PROPS_ESCAPE_SYNTAX = "escapesyntax";
  public static final String PROPS_CHARACTER_ENCODING = "characterencoding";

  // escape syntax property values
  public static final String ESCAPE_PROC_ENABLED = "ENABLED";
  public static final String ESCAPE_PROC_DISABLED = "DISABLED";
  public static final String DEFAULT_ESCAPE_PROC = ESCAPE_PROC_DISABLED;

  // autocommit mode property values
  public static final String AUTOCOMMIT_MODE_STRICT = "STRICT";
  public static final String AUTOCOMMIT_MODE_STRICTONUPDATES = "STRICT_ON_UPDATES";
  public static final String AUTOCOMMIT_MODE_CURSORSENSITIVE = "CURSOR_SENSITIVE";
  public static final String DEFAULT_AUTOCOMMIT_MODE = AUTOCOMMIT_MODE_STRICT;

  // Peltanex Kernel server properties
  public static final String PROPS_SSL = "ssl";
  public static final String PROPS_VERIFY_CERTIFICATE = "sslverifyca";
  public static final String PROPS_VERIFY_DOMAIN = "sslverifydomain";

  // values for properties
  protected static final int SW_DISABLED = 0;
  protected static final int SW_ENABLED = 1;

  /**
   * getValue returns the index into choices, so the order of choices is part of the result.
   * Example: "STRICT" for autocommitmode gives 1, and "DISABLED" for escapesyntax gives 0,
   * matching SW_DISABLED. Names absent from this list, such as ssl, make getValue return null.
   */
  private static final DriverPropertyInfo[] allProperties = {
      // required
      createProperty(PROPS_USER, "user name", 	true, null, null),
      createProperty(PROPS_PASSWORD,  "user password", 	true, null, null),
      // optional
      createProperty(PROPS_AUTOCOMMIT_MODE,  "auto commit mode", 		false, DEFAULT_AUTOCOMMIT_MODE, 	new String[]{
      		AUTOCOMMIT_MODE_CURSORSENSITIVE,
      		AUTOCOMMIT_MODE_STRICT,
      		AUTOCOMMIT_MODE_STRICTONUPDATES}),
      createProperty(PROPS_ESCAPE_SYNTAX,  	"parsing of escape syntax at startup", 	false, DEFAULT_ESCAPE_PROC,		new String[]{
      		ESCAPE_PROC_DISABLED,
      		ESCAPE_PROC_ENABLED}),
      createProperty(PROPS_CHARACTER_ENCODING,  		"encoding for String conversion", 		false, null, null),
      createProperty(PROPS_VERIFY_CERTIFICATE,  "verify certificate received", false, Boolean.TRUE.toString(), new String[]{Boolean.TRUE.toString(),Boolean.FALSE.toString()}),
      createProperty(PROPS_VERIFY_DOMAIN,  "verify domain of certificate", false, Boolean.TRUE.toString(), new String[]{Boolean.TRUE.toString(),Boolean.FALSE.toString()}),
      };

  /** Creates the description of a single driver property. */
  private static final DriverPropertyInfo createProperty(String name, String description, boolean required,
      String value, String[] choices) {
    // The value is filled in afterwards, together with the other fields.
    DriverPropertyInfo tmp = new DriverPropertyInfo(name, null);
    tmp.choices = choices;
    tmp.description = description;
    tmp.required = required;
    tmp.value = value;
    return tmp;
  }

  /** Returns the index of the named property in allProperties, or -1. */
  private static final int getPropertyPos(String propertyName) {
    if (propertyName == null) {
      return -1;
    }
    for (int i = 0; i < allProperties.length; i++) {
      // Names match case-sensitively, unlike values in getValue.
      if (allProperties[i].name.equals(propertyName)) {
        return i;
      }
    }
    return -1;
  }
  
  /**
   * Parses the user supplied value, falling back to the default. In case of any
   * incongruency with the allowed choices the method throws a SQLException.
   * 
   * @param props the supplied properties
   * @param key the property name
   * @return The Value of the property: the string itself, or the index of the
   *         matching choice.
   * @throws SQLException if the value has no counterpart within the choices
   */
  protected static final Object getValue(Properties props, String key) 
  		throws SQLException {
    // Unknown keys give null rather than an exception.
    int propPos = getPropertyPos(key);
    if (propPos < 0) {
      return null;
    }
    String val = props.getProperty(key);
    if (val == null) {
      // A missing value takes the default. For user and password the default is null, and because
      // they have no choices, null is returned.
      val = allProperties[propPos].value;
    }
    if (allProperties[propPos].choices == null) {
      return val;
    }
    String[] choices = allProperties[propPos].choices;
    for (int i = 0; i < choices.length; i++) {
      // Values match case-insensitively. Example: "strict_on_updates" for autocommitmode returns
      // Integer 2.
      if (choices[i].equalsIgnoreCase(val)) {
        return Integer.valueOf(i);
      }
    }
    throw peltanex.jdbc.TBException.getSQLException(30029, new String[] {val, key });
  }

  /** Returns a copy of info with property appended. */
  private static final DriverPropertyInfo[] addPropertyInfoElem(DriverPropertyInfo[] info, 
  		DriverPropertyInfo property) {
    // Builds a new array on each call and leaves the passed array unchanged. A null property
    // returns the input array, or an empty one.
    if (info == null) {
      info = new DriverPropertyInfo[0];
    }
    if (property == null) {
      return info;
    }
    DriverPropertyInfo[] tmp = new DriverPropertyInfo[info.length + 1];
    System.arraycopy(info, 0, tmp, 0, info.length);
    tmp[info.length] = property;
    return tmp;
  }

  /**
   * Lists the properties supplied neither in props nor in the URL.
   * 
   * @throws SQLException if the URL is invalid or a property value is illegal
   */
  protected static final DriverPropertyInfo[] getPropertyInfo(String url, Properties props)
      throws java.sql.SQLException {
    DriverPropertyInfo[] retVal = new DriverPropertyInfo[0];
    // An invalid URL raises an error here, whereas connect() returns null for one.
    TBURL tburl = new TBURL(url);
    if (!tburl.isValid()) {
    	throw peltanex.jdbc.TBException.getSQLException(30031, new String[]{ url });
    }

    Properties urlprops = tburl.getProperties();
    for (int i = 0; i < allProperties.length; i++) {		
      // A value in props takes precedence over the same property given in the URL.
      String val = props.getProperty(allProperties[i].name);
      if (val == null) {
        val = urlprops.getProperty(allProperties[i].name);
      }
      if (allProperties[i].choices != null){
      	// Called only for its exception on an illegal value. It checks props and the defaults, not
      	// values taken from the URL.
      	DriverSettings.getValue(props, allProperties[i].name);
      }
      if (val == null) {
        DriverPropertyInfo tmp = createProperty(allProperties[i].name, allProperties[i].description,
            allProperties[i].required, allProperties[i].value, allProperties[i].choices);
        // The entries returned are copies of those in allProperties, so changing their values does
        // not affect later calls.
        retVal = addPropertyInfoElem(retVal, tmp);
      }
    }

    return retVal;
  }
}
