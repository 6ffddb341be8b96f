package peltanex.jdbc;

import java.sql.SQLException;

import peltanex.tbx.types.TBBits;
import peltanex.tbx.types.TBDatetime;
import peltanex.tbx.types.TBTimespan;
import peltanex.tbx.types.helpers.QueryDescriptor;
import peltanex.tbx.types.helpers.TSpec;
import peltanex.tbx.types.info.TBTypeInfo;

/**
 * The MetaData class is used for storing additional information about the
 * parameters or the results of a prepared statement.
 * 
 */
public abstract class MetaData {

	/** indicates that it is used within a parameter descriptor */
	protected boolean params;

	/** the column count actually used */
	protected int colcount;

	/** holds the information on the command referred to */
	protected QueryDescriptor mQueryDescriptor;

	/** stores the type information retrieved */
	protected final TBTypeInfo[] mInfoVector;

	/**
	 * Builds the type information for all parameters or result columns.
	 * 
	 * @param desc
	 *          as the abstraction of the result and or parameters
	 * @param params
	 *          flag indicating whether the stored information is referring to
	 *          parameters or to result objects
	 * @throws SQLException
	 */
	protected MetaData(QueryDescriptor desc, boolean params) throws SQLException {
		// params decides whether columns are statement parameters or result fields.
		this.params = params;
		mQueryDescriptor = desc;
		colcount = params ? desc.getParamNo() : desc.getFieldNo();
		mInfoVector = new TBTypeInfo[colcount];
		// The descriptor numbers columns from 1, while mInfoVector is 0-based.
		for (int i = 1; i <= colcount; i++) {
			TSpec ts = params ? desc.getParamTspec(i) : desc.getFieldTspec(i);
			TBTypeInfo aElement = TBTypeInfo.createTypeInfo(ts);
			mInfoVector[i - 1] = aElement;
		}
	}

	/**
	 * Retrieves the stored type information.
	 * 
	 * @param column
	 *          number which is used from 1 for the parameter of the statement
	 * @return the requested type information
	 * @throws SQLException
	 */
	protected final TBTypeInfo getTypeInfo(int column) throws SQLException {
		// column is 1-based. A value of 0 or above colcount throws ArrayIndexOutOfBoundsException,
		// not SQLException.
		return mInfoVector[column - 1];
	}

	/**
	 * Retrieves the Precision of the data object as defined with
	 * {@link peltanex.tbx.types.helpers.TSpec#getPrecision()}.
	 * 
	 * @param column
	 *          number which is used from 1 for the parameter of the statement
	 * @return the requested type information
	 * @throws SQLException
	 */
	public final int getPrecision(int column) throws SQLException {
		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCMethodCall(this, column);
		int res = getTypeInfo(column).getPrecision();
		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCReturnValue(this, res);
		return res;
	}

	/**
	 * Retrieves the Scale of the data object as defined with
	 * {@link peltanex.tbx.types.helpers.TSpec#getScale()}.
	 * 
	 * @param column
	 *          number which is used from 1 for the parameter of the statement
	 * @return the requested type information
	 * @throws SQLException
	 */
	public final int getScale(int column) throws SQLException {
		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCMethodCall(this, column);
		int res = getTypeInfo(column).getScale();
		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCReturnValue(this, res);
		return res;
	}

	/**
	 * Retrieves the Nullability of the data object within the SQL/JDBC
	 * specification.
	 * 
	 * @param column
	 *          number which is used from 1 for the parameter of the statement
	 * @return the requested type information
	 * @throws SQLException
	 */
	public final int isNullable(int column) throws SQLException {
		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCMethodCall(this, column);
		// Always reports "unknown", never a value derived from the column.
		int ret = this.params ? java.sql.ParameterMetaData.parameterNullableUnknown
				: java.sql.ResultSetMetaData.columnNullableUnknown;
		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCReturnValue(this, ret);
		return ret;
	}

	/**
	 * Retrieves flag whether the retrieved data is signed (mainly used for
	 * numerical values in Peltanex)
	 * 
	 * @param column
	 *          number which is used from 1 for the parameter of the statement
	 * @return the requested type information
	 * @throws SQLException
	 */
	public final boolean isSigned(int column) throws SQLException {
		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCMethodCall(this, column);
		// Signedness is the negation of the unsigned attribute, so a type without that attribute
		// counts as signed.
		boolean res = !getTypeInfo(column).getUnsignedAttribute();
		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCReturnValue(this, res);
		return res;
	}

	/**
	 * Maps a type specification to the name of the Java class used for its
	 * values in the JDBC driver.
	 */
	protected final String mapClassName(TSpec aSpec) {
		TBTypeMapEntry aMapEntry = TBTypeProperties.mapToJDBC(aSpec);
		// Without a JDBC mapping, the Peltanex type code decides. Codes 8, 9, 14 and 30 get
		// Peltanex classes, and every other code gets Object.
		if (aMapEntry == null) {
			// Peltanex-specific types without a JDBC mapping
			switch (aSpec.getType()) {
			case 8:
				return TBDatetime.class.getName();
			case 9:
				return TBTimespan.class.getName();
			case 14:
			case 30:
				return TBBits.class.getName();
			default:
				return Object.class.getName();
			}
		} else {
			int aJDBCSqlType = aMapEntry.getJDBCType();
			switch (aJDBCSqlType) {
			case java.sql.Types.BIT:
			case java.sql.Types.BOOLEAN:
				return Boolean.class.getName();
			case java.sql.Types.TINYINT:
				return Byte.class.getName();
			case java.sql.Types.BIGINT:
				return Long.class.getName();
			case java.sql.Types.VARBINARY:
			case java.sql.Types.LONGVARBINARY:
			case java.sql.Types.BINARY:
				return byte[].class.getName();
			case java.sql.Types.CHAR:
			case java.sql.Types.VARCHAR:
			case java.sql.Types.LONGVARCHAR:
				return String.class.getName();
			case java.sql.Types.DECIMAL:
			case java.sql.Types.NUMERIC:
				return java.math.BigDecimal.class.getName();
			case java.sql.Types.INTEGER:
				return Integer.class.getName();
			case java.sql.Types.SMALLINT:
				return Short.class.getName();
			// FLOAT is reported as Float, the same class Reader casts FLOAT and REAL values to.
			case java.sql.Types.FLOAT:
			case java.sql.Types.REAL:
				return Float.class.getName();
			case java.sql.Types.DOUBLE:
				return Double.class.getName();
			case java.sql.Types.DATE:
				return java.sql.Date.class.getName();
			case java.sql.Types.TIME:
				return java.sql.Time.class.getName();
			case java.sql.Types.TIMESTAMP:
				return java.sql.Timestamp.class.getName();
			case java.sql.Types.BLOB:
				return java.sql.Blob.class.getName();
			case java.sql.Types.CLOB:
				return java.sql.Clob.class.getName();
			// A mapped JDBC type not listed here gives null, unlike an unmapped type, which gives
			// Object.
			default:
				return null;
			}
		}
	}

	/**
	 * @param iface
	 *          Class with which the driver is attempted to
	 * @return true if this implements the interface
	 */
	public final boolean isWrapperFor(Class<?> iface) {
		// Tests the runtime class, so it is true for any superclass or implemented interface,
		// including Object.
		return iface.isAssignableFrom(getClass());
	}

	/**
	 * This unwraps (casts downwards) this object to the given interface.
	 * 
	 * @param iface
	 *          Class with which the driver is attempted to
	 * @return this object cast to iface
	 * @throws SQLException
	 *           if this does not implement iface
	 */
	public final <T> T unwrap(Class<T> iface) throws SQLException {
		// Returns this object itself. Error 30307 reports an interface it does not implement.
		if (isWrapperFor(iface))
			return iface.cast(this);
		else
			throw peltanex.jdbc.TBException.getSQLException(30307, new String[] { iface.getName() });
	}

}
