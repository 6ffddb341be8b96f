/*
 * Runs stored procedure calls on top of PreparedStatement and returns the procedure's out
 * parameters by reading them from the result set that execution leaves open. Before execution each
 * out parameter is registered, which stores a type wrapper in its parameter slot. execute and
 * executeQuery call storedQuery.checkProcAllRegistered, run the call through the superclass, and
 * then build ParamMapping. ParamMapping turns a parameter index into a result column, so each
 * index-based getter goes through applyParamMapping and then reads openResultSet. Each overload
 * that takes a parameter name, and executeUpdate, throws instead of doing any work.
 */
package peltanex.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;

import peltanex.tbx.TBConst;
import peltanex.tbx.tuple.TBTuple;
import peltanex.tbx.types.helpers.TBObject;

public final class CallableStatement extends PreparedStatement implements
		java.sql.CallableStatement {


	/**
	 * Builds the statement with NO_GENERATED_KEYS, since a procedure call here never asks for
	 * generated keys. The mapping array is sized once from the parameter count the superclass
	 * found in the SQL.
	 */
	protected CallableStatement(Connection con, String sql,
			int resultSetType, int resultSetConcurrency) throws SQLException {
		super(con, sql, resultSetType, resultSetConcurrency,
				java.sql.Statement.NO_GENERATED_KEYS);
		// Each public method guards its logging calls with TBJDBCLog.LOGGING, so no logging
		// arguments are built or passed when logging is off.
		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCMethodCall(this, con, sql);

		// The array holds one slot more than the parameter count, so JDBC's 1-based indices can be
		// used directly and slot 0 stays unused. Java fills a new int array with 0, so each
		// parameter starts out as not mapped until buildParamMapping runs. For 4 parameters the
		// array has length 5, with indices 0 to 4.
		ParamMapping = new int[storedQuery.getParameterCount() + 1];

		// Sets the flag inherited from the superclass that marks this statement as a callable one.
		callableStatement = true;

		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCReturnValue(this, null);
	}

	/**
	 * Runs the call and returns its result set; the out parameters come from the same open result.
	 */
	@Override
	public final java.sql.ResultSet executeQuery() throws SQLException {
		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCMethodCall(this, null);

		// The closed check comes first, so a closed statement fails before any registration check
		// or execution.
		testClosed();

		// The registration check runs before the superclass executes, so a call with an
		// unregistered out parameter fails before the statement is sent. In that case the mapping
		// is not rebuilt.
		storedQuery.checkProcAllRegistered();

		// Unlike execute, this method does not call next on the result, so the row position is
		// left as the superclass returns it.
		java.sql.ResultSet rs = super.executeQuery();
		// The mapping is built only after execution succeeds. If super.executeQuery throws, this
		// line is not reached.
		buildParamMapping();

		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCReturnValue(this, rs);

		return rs;
	}

	/**
	 * Runs the call and returns the superclass's result flag. When that flag is true, it also
	 * moves the open result to its first row so the out getters can read it right away.
	 */
	@Override
	public final boolean execute() throws SQLException {
		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCMethodCall(this, null);

		testClosed();

		storedQuery.checkProcAllRegistered();

		// retVal is the superclass's flag saying a result set was produced. It decides whether a
		// cursor exists that can be moved below.
		boolean retVal = super.execute();
		// Calling next moves the cursor onto the first row, which holds the out values. Without
		// it, every getter would read from a result set positioned before its first row. When
		// retVal is false, no cursor is moved.
		if (retVal)
			openResultSet.next();
		// The mapping is built after execution, so getters called before any successful execute
		// find only zeros and throw.
		buildParamMapping();

		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCReturnValue(this, retVal);

		return retVal;
	}


	// Maps a parameter index to its column in the result set of out values (0 = not an out parameter)
	private final int[] ParamMapping;

	/**
	 * Always throws exception code 30009, without logging, a closed check or any execution,
	 * whatever the statement's state.
	 */
	@Override
	public final int executeUpdate() throws SQLException {
		throw TBException.getSQLException(30009);
	}

	/**
	 * Numbers the out parameters in ascending index order, starting at result column 1. For
	 * example, with parameters 1 IN, 2 OUT, 3 IN and 4 OUT, slot 2 gets 1 and slot 4 gets 2. Slots
	 * 1 and 3 keep the 0 they got at construction. Only out slots are written, so each execution
	 * of the same statement writes the same values again.
	 */
	private final void buildParamMapping() throws SQLException {
		int paramCount = storedQuery.getParameterCount();
		// outIndex is the next free result column. It is raised only after an out parameter takes
		// it, so the columns are contiguous with no gaps.
		int outIndex = 1;
		for (int paramIndex = 1; paramIndex <= paramCount; paramIndex++)
			if (storedQuery.isOutParameter(paramIndex))
				ParamMapping[paramIndex] = outIndex++;
	}

	/**
	 * Turns a parameter index into a result column, and is the single check that an index getter
	 * reads an out parameter. Indices from 1 to the parameter count that are not out parameters,
	 * and index 0, find 0 and throw. A negative index, or one above the parameter count, is
	 * outside the array, so the array access throws ArrayIndexOutOfBoundsException before this
	 * check.
	 */
	private final int applyParamMapping(int parameterIndex)
			throws SQLException {
		int mappedIndex = ParamMapping[parameterIndex];

		// 0 means either an in parameter or a statement that has not yet run, because
		// buildParamMapping fills the array only after execution.
		if (mappedIndex != 0)
			return mappedIndex;
		// Exception code 30216 carries the rejected index as its single text argument.
		// registerOutParameter uses the same code for a parameter that is not an out parameter.
		throw TBException.getSQLException(30216, new String[]{Integer
				.toString(parameterIndex)});
	}

	/**
	 * Registers an out parameter by storing the superclass's preferred wrapper for sqlType in its
	 * parameter slot.
	 */
	@Override
	public final void registerOutParameter(int parameterIndex, int sqlType)
			throws SQLException {

		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCMethodCall(this, parameterIndex);

		// The closed check comes before the wrapper is looked up, so a closed statement fails
		// without touching storedQuery.
		testClosed();

		// The wrapper is fetched before the out check, so an unsupported sqlType can fail inside
		// getPreferredWrapper even for an index that is not an out parameter.
		TBObject aTBWrapper = getPreferredWrapper(sqlType);

		// Storing the wrapper at the parameter slot is the registration that
		// checkProcAllRegistered later verifies. Registering again overwrites the earlier wrapper;
		// a value already set (the input of an INOUT parameter) stays.
		if (storedQuery.isOutParameter(parameterIndex)) {
			// For example, if an INOUT parameter already holds a non-null value from a setter, the
			// wrapper is not stored and the input value is kept.
			if (!isValueSet(parameterIndex))
				storedQuery.setObject(parameterIndex, aTBWrapper);
		} else {
			// An index that storedQuery does not report as an out parameter is rejected with the
			// same code applyParamMapping uses.
			throw TBException.getSQLException(30216, new String[]{Integer
					.toString(parameterIndex)});
		}

		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCReturnValue(this, null);
	}

	/**
	 * Registers a NUMERIC or DECIMAL out parameter with a caller-given scale. Any other sqlType is
	 * rejected before the parameter index is looked at.
	 */
	@Override
	public final void registerOutParameter(int parameterIndex, int sqlType,
			int scale) throws SQLException {
		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCMethodCall(this, parameterIndex);

		testClosed();

		TBObject aTBWrapper = null;

		switch (sqlType) {
			// We will not check, if number is compatible with scale
			case Types.NUMERIC:
			case Types.DECIMAL:
				// The type spec carries TB__NUMERIC with 0 in every field except the scale. For
				// example, scale 2 yields a NUMERIC wrapper with scale 2 and no precision given.
				aTBWrapper = connection.getTBXConnection().getWrapper(
						new TBTypeMapEntry(sqlType, TBConst.TB__NUMERIC,
								new JDBCTSpec(TBConst.TB__NUMERIC, 0, 0, scale, 0, 0))
								.getTBType());
				break;
			// Every sqlType other than NUMERIC and DECIMAL throws exception code 30213. The index
			// check below is then never reached, so a wrong index combined with an unsupported
			// type reports the type first.
			default :
				throw TBException.getSQLException(30213);
		}

		// From here on, the rules match the two-argument overload: out parameters only, and a
		// value already set by a setter is kept.
		if (storedQuery.isOutParameter(parameterIndex)) {
			if (!isValueSet(parameterIndex))
				storedQuery.setObject(parameterIndex, aTBWrapper);
		} else
			throw TBException.getSQLException(30216, new String[]{Integer
					.toString(parameterIndex)});

		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCReturnValue(this, null);
	}

	// true when the parameter slot holds a non-null value set by a setter
	private final boolean isValueSet(int parameterIndex) throws SQLException {
		// Reads the current parameter tuple each time, so the answer reflects setter calls made
		// since the last check.
		TBTuple params = storedQuery.getParameters();
		// The column count check comes first, so getColumnValue is never called for an index the
		// tuple does not reach. For example, a tuple of 3 columns makes index 4 false. A present
		// column counts as set only when it holds an object whose isNull is false, so both a
		// missing object and an SQL NULL count as unset.
		return params.getColumnCount() >= parameterIndex
				&& params.getColumnValue(parameterIndex) != null
				&& !params.getColumnValue(parameterIndex).isNull();
	}

	/**
	 * Asks the open result set directly, without index mapping, so the answer refers to the last
	 * column read there. That is the column read by the last out getter called on this statement.
	 */
	@Override
	public final boolean wasNull() throws SQLException {
		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCMethodCall(this, null);

		boolean result = openResultSet.wasNull();

		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCReturnValue(this, result);

		return result;
	}

	/**
	 * Each index-based getter follows the same pattern: it maps the parameter index to its result
	 * column, then reads that column with the matching ResultSet getter. With the mapping 2 to 1,
	 * getString(2) returns openResultSet.getString(1).
	 */
	@Override
	public final String getString(int parameterIndex) throws SQLException {
		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCMethodCall(this, parameterIndex);

		String result = openResultSet
				.getString(applyParamMapping(parameterIndex));

		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCReturnValue(this, result);

		return result;
	}

	@Override
	public final boolean getBoolean(int parameterIndex) throws SQLException {
		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCMethodCall(this, parameterIndex);

		// Any conversion from the column's stored type to boolean is done by the open result set,
		// not by this class.
		boolean result = openResultSet
				.getBoolean(applyParamMapping(parameterIndex));

		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCReturnValue(this, result);

		return result;
	}

	@Override
	public final byte getByte(int parameterIndex) throws SQLException {
		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCMethodCall(this, parameterIndex);

		// Narrowing to byte, and any error that comes with it, is left to the result set's getByte
		// for the mapped column.
		byte result = openResultSet.getByte(applyParamMapping(parameterIndex));

		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCReturnValue(this, result);

		return result;
	}

	@Override
	public final short getShort(int parameterIndex) throws SQLException {
		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCMethodCall(this, parameterIndex);

		short result = openResultSet.getShort(applyParamMapping(parameterIndex));

		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCReturnValue(this, result);

		return result;
	}

	@Override
	public final int getInt(int parameterIndex) throws SQLException {
		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCMethodCall(this, parameterIndex);

		// For example, with out parameters at indices 2 and 4, getInt(4) reads result column 2.
		int result = openResultSet.getInt(applyParamMapping(parameterIndex));

		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCReturnValue(this, result);

		return result;
	}

	@Override
	public final long getLong(int parameterIndex) throws SQLException {
		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCMethodCall(this, parameterIndex);

		// The mapped column is read as long by the result set; this class adds only the index
		// translation and logging.
		long result = openResultSet.getLong(applyParamMapping(parameterIndex));

		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCReturnValue(this, result);

		return result;
	}

	@Override
	public final float getFloat(int parameterIndex) throws SQLException {
		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCMethodCall(this, parameterIndex);

		float result = openResultSet.getFloat(applyParamMapping(parameterIndex));

		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCReturnValue(this, result);

		return result;
	}

	@Override
	public final double getDouble(int parameterIndex) throws SQLException {
		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCMethodCall(this, parameterIndex);

		// The mapped index is computed before the read. A wrong index therefore throws from
		// applyParamMapping and never reaches the result set.
		double result = openResultSet
				.getDouble(applyParamMapping(parameterIndex));

		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCReturnValue(this, result);

		return result;
	}

	/**
	 * Passes the requested scale through unchanged to the result set's getter that takes a scale.
	 */
	@Override
	public final BigDecimal getBigDecimal(int parameterIndex, int scale)
			throws SQLException {
		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCMethodCall(this, parameterIndex, new Integer(
					scale));

		BigDecimal result = openResultSet.getBigDecimal(
				applyParamMapping(parameterIndex), scale);

		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCReturnValue(this, result);

		return result;
	}

	@Override
	public final byte[] getBytes(int parameterIndex) throws SQLException {
		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCMethodCall(this, parameterIndex);

		// Returns whatever array the result set's getBytes gives for the mapped column; this class
		// keeps no copy.
		byte[] result = openResultSet
				.getBytes(applyParamMapping(parameterIndex));

		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCReturnValue(this, result);

		return result;
	}

	@Override
	public final Date getDate(int parameterIndex) throws SQLException {
		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCMethodCall(this, parameterIndex);

		// The version without a Calendar leaves any time zone handling to the result set's own
		// getDate.
		Date result = openResultSet.getDate(applyParamMapping(parameterIndex));

		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCReturnValue(this, result);

		return result;
	}

	@Override
	public final Time getTime(int parameterIndex) throws SQLException {
		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCMethodCall(this, parameterIndex);

		Time result = openResultSet.getTime(applyParamMapping(parameterIndex));

		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCReturnValue(this, result);

		return result;
	}

	@Override
	public final Timestamp getTimestamp(int parameterIndex) throws SQLException {
		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCMethodCall(this, parameterIndex);

		Timestamp result = openResultSet
				.getTimestamp(applyParamMapping(parameterIndex));

		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCReturnValue(this, result);

		return result;
	}

	/**
	 * The Java type of the returned object is chosen by the result set's getObject for the mapped
	 * column.
	 */
	@Override
	public final Object getObject(int parameterIndex) throws SQLException {
		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCMethodCall(this, parameterIndex);

		Object result = openResultSet
				.getObject(applyParamMapping(parameterIndex));

		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCReturnValue(this, result);

		return result;
	}

	@Override
	public final BigDecimal getBigDecimal(int parameterIndex)
			throws SQLException {
		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCMethodCall(this, parameterIndex);

		BigDecimal result = openResultSet
				.getBigDecimal(applyParamMapping(parameterIndex));

		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCReturnValue(this, result);

		return result;
	}

	/**
	 * The type map goes to the result set as given; this class neither reads nor changes it.
	 */
	@Override
	public final Object getObject(int parameterIndex,
			Map<String, Class<?>> map) throws SQLException {
		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCMethodCall(this, parameterIndex, map);

		Object result = openResultSet
				.getObject(applyParamMapping(parameterIndex), map);

		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCReturnValue(this, result);

		return result;
	}

	@Override
	public final Ref getRef(int parameterIndex) throws SQLException {
		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCMethodCall(this, parameterIndex);

		// Like the other index getters, this requires a successful execute first, otherwise the
		// mapping still holds 0 for this slot.
		Ref result = openResultSet.getRef(applyParamMapping(parameterIndex));

		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCReturnValue(this, result);

		return result;
	}

	@Override
	public final Blob getBlob(int parameterIndex) throws SQLException {
		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCMethodCall(this, parameterIndex);

		// The Blob comes from the open result set, so its use depends on that result set staying
		// open.
		Blob result = openResultSet.getBlob(applyParamMapping(parameterIndex));

		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCReturnValue(this, result);

		return result;
	}

	@Override
	public final Clob getClob(int parameterIndex) throws SQLException {
		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCMethodCall(this, parameterIndex);

		Clob result = openResultSet.getClob(applyParamMapping(parameterIndex));

		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCReturnValue(this, result);

		return result;
	}

	@Override
	public final Array getArray(int parameterIndex) throws SQLException {
		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCMethodCall(this, parameterIndex);

		// The read goes through the same mapping as every other out getter.
		Array result = openResultSet.getArray(applyParamMapping(parameterIndex));

		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCReturnValue(this, result);

		return result;
	}

	/**
	 * The three Calendar overloads map the index and then forward the caller's Calendar to the
	 * result set's matching getter.
	 */
	@Override
	public final Date getDate(int parameterIndex, Calendar cal)
			throws SQLException {
		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCMethodCall(this, parameterIndex, cal);

		Date result = openResultSet.getDate(applyParamMapping(parameterIndex),
				cal);

		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCReturnValue(this, result);

		return result;
	}

	@Override
	public final Time getTime(int parameterIndex, Calendar cal)
			throws SQLException {
		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCMethodCall(this, parameterIndex, cal);

		Time result = openResultSet.getTime(applyParamMapping(parameterIndex),
				cal);

		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCReturnValue(this, result);

		return result;
	}

	@Override
	public final Timestamp getTimestamp(int parameterIndex, Calendar cal)
			throws SQLException {
		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCMethodCall(this, parameterIndex, cal);

		Timestamp result = openResultSet
				.getTimestamp(applyParamMapping(parameterIndex), cal);

		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCReturnValue(this, result);

		return result;
	}

	/**
	 * typeName is ignored and the call is handled as the two-argument registration, so the same
	 * out check and wrapper choice apply.
	 */
	@Override
	public final void registerOutParameter(int paramIndex, int sqlType,
			String typeName) throws SQLException {
		registerOutParameter(paramIndex, sqlType);
	}

	/**
	 * Each overload that takes a parameter name, whether getter, setter or registration, throws
	 * exception code 30300 at once. It does no logging and no closed check, so out parameters can
	 * only be reached by position.
	 */
	@Override
	public final byte getByte(String parameterName) throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final double getDouble(String parameterName) throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final float getFloat(String parameterName) throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final int getInt(String parameterName) throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final long getLong(String parameterName) throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final short getShort(String parameterName) throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final boolean getBoolean(String parameterName) throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final byte[] getBytes(String parameterName) throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final void setByte(String parameterName, byte x) throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final void setDouble(String parameterName, double x)
			throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final void setFloat(String parameterName, float x)
			throws SQLException {
		throw TBException.getSQLException(30300);
	}

	/**
	 * Registering by name fails the same way, so a parameter can only be registered through an
	 * index overload.
	 */
	@Override
	public final void registerOutParameter(String parameterName, int sqlType)
			throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final void setInt(String parameterName, int x) throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final void setNull(String parameterName, int sqlType)
			throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final void registerOutParameter(String parameterName, int sqlType,
			int scale) throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final void setLong(String parameterName, long x) throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final void setShort(String parameterName, short x)
			throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final void setBoolean(String parameterName, boolean x)
			throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final void setBytes(String parameterName, byte[] x)
			throws SQLException {
		throw TBException.getSQLException(30300);
	}

	/**
	 * getURL by index is supported like the other index getters; the conversion to URL happens in
	 * the result set.
	 */
	@Override
	public final URL getURL(int parameterIndex) throws SQLException {
		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCMethodCall(this, parameterIndex);

		URL result = openResultSet.getURL(applyParamMapping(parameterIndex));

		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCReturnValue(this, result);

		return result;
	}

	@Override
	public final void setAsciiStream(String parameterName, InputStream x,
			int length) throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final void setBinaryStream(String parameterName, InputStream x,
			int length) throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final void setCharacterStream(String parameterName, Reader reader,
			int length) throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final Object getObject(String parameterName) throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final void setObject(String parameterName, Object x)
			throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final void setObject(String parameterName, Object x,
			int targetSqlType) throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final void setObject(String parameterName, Object x,
			int targetSqlType, int scale) throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final String getString(String parameterName) throws SQLException {
		throw TBException.getSQLException(30300);
	}

	/**
	 * This three-argument registration by name throws too, unlike its index form, which delegates.
	 */
	@Override
	public final void registerOutParameter(String parameterName, int sqlType,
			String typeName) throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final void setNull(String parameterName, int sqlType, String typeName)
			throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final void setString(String parameterName, String x)
			throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final BigDecimal getBigDecimal(String parameterName)
			throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final void setBigDecimal(String parameterName, BigDecimal x)
			throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final URL getURL(String parameterName) throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final void setURL(String parameterName, URL val) throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final Array getArray(String parameterName) throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final Blob getBlob(String parameterName) throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final Clob getClob(String parameterName) throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final Date getDate(String parameterName) throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final void setDate(String parameterName, Date x) throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final Ref getRef(String parameterName) throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final Time getTime(String parameterName) throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final void setTime(String parameterName, Time x) throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final Timestamp getTimestamp(String parameterName)
			throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final void setTimestamp(String parameterName, Timestamp x)
			throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final Object getObject(String parameterName,
			Map<String, Class<?>> map) throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final Date getDate(String parameterName, Calendar cal)
			throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final Time getTime(String parameterName, Calendar cal)
			throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final Timestamp getTimestamp(String parameterName, Calendar cal)
			throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final void setDate(String parameterName, Date x, Calendar cal)
			throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final void setTime(String parameterName, Time x, Calendar cal)
			throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final void setTimestamp(String parameterName, Timestamp x,
			Calendar cal) throws SQLException {
		throw TBException.getSQLException(30300);
	}

	/**
	 * The character and national character stream getters both read the mapped column from the
	 * same open result set.
	 */
	@Override
	public final Reader getCharacterStream(int parameterIndex)
			throws SQLException {
		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCMethodCall(this, parameterIndex);

		Reader result = openResultSet
				.getCharacterStream(applyParamMapping(parameterIndex));

		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCReturnValue(this, result);

		return result;
	}

	@Override
	public final Reader getCharacterStream(String parameterName)
			throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final Reader getNCharacterStream(int parameterIndex)
			throws SQLException {
		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCMethodCall(this, parameterIndex);

		Reader result = openResultSet
				.getNCharacterStream(applyParamMapping(parameterIndex));

		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCReturnValue(this, result);

		return result;
	}

	@Override
	public final Reader getNCharacterStream(String parameterName)
			throws SQLException {
		throw TBException.getSQLException(30300);
	}

	/**
	 * The national variants go through the same mapping and differ only in which ResultSet method
	 * they call.
	 */
	@Override
	public final NClob getNClob(int parameterIndex) throws SQLException {
		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCMethodCall(this, parameterIndex);

		NClob result = openResultSet.getNClob(applyParamMapping(parameterIndex));

		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCReturnValue(this, result);

		return result;
	}

	@Override
	public final NClob getNClob(String parameterName) throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final String getNString(int parameterIndex) throws SQLException {
		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCMethodCall(this, parameterIndex);

		String result = openResultSet
				.getNString(applyParamMapping(parameterIndex));

		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCReturnValue(this, result);

		return result;
	}

	@Override
	public final String getNString(String parameterName) throws SQLException {
		throw TBException.getSQLException(30300);
	}

	/**
	 * The RowId is whatever the result set returns for the mapped column of the current row.
	 */
	@Override
	public final RowId getRowId(int parameterIndex) throws SQLException {
		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCMethodCall(this, parameterIndex);

		RowId result = openResultSet
				.getRowId(applyParamMapping(parameterIndex));

		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCReturnValue(this, result);

		return result;
	}

	@Override
	public final RowId getRowId(String parameterName) throws SQLException {
		throw TBException.getSQLException(30300);
	}

	/**
	 * SQLXML values are read by position only; the name-based overload below throws.
	 */
	@Override
	public final SQLXML getSQLXML(int parameterIndex) throws SQLException {
		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCMethodCall(this, parameterIndex);

		SQLXML result = openResultSet
				.getSQLXML(applyParamMapping(parameterIndex));

		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCReturnValue(this, result);

		return result;
	}

	@Override
	public final SQLXML getSQLXML(String parameterName) throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final void setNClob(String parameterName, NClob value)
			throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final void setRowId(String parameterName, RowId x)
			throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final void setSQLXML(String parameterName, SQLXML xmlObject)
			throws SQLException {
		throw TBException.getSQLException(30300);
	}

	/**
	 * The setter overloads below that take a stream or Reader by name also throw code 30300,
	 * whatever stream or length is passed.
	 */
	@Override
	public final void setAsciiStream(String pName, InputStream x)
			throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final void setAsciiStream(String pName, InputStream x, long length)
			throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final void setBinaryStream(String pName, InputStream x)
			throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final void setBinaryStream(String pName, InputStream x, long length)
			throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final void setBlob(String parameterName, Blob x) throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final void setBlob(String parameterName, InputStream inputStream)
			throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final void setBlob(String pName, InputStream inputStream, long length)
			throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final void setCharacterStream(String parameterName, Reader reader)
			throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final void setCharacterStream(String pName, Reader reader, long length)
			throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final void setClob(String parameterName, Clob x) throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final void setClob(String parameterName, Reader reader)
			throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final void setClob(String parameterName, Reader reader, long length)
			throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final void setNCharacterStream(String parameterName, Reader value)
			throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final void setNCharacterStream(String parameterName, Reader value,
			long length) throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final void setNClob(String parameterName, Reader reader)
			throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final void setNClob(String parameterName, Reader reader, long length)
			throws SQLException {
		throw TBException.getSQLException(30300);
	}

	@Override
	public final void setNString(String parameterName, String value)
			throws SQLException {
		throw TBException.getSQLException(30300);
	}

	/**
	 * The typed getObject maps the index and lets the result set convert the column to the
	 * requested class. The return type comes from the type argument.
	 */
	@Override
	public final <T> T getObject(int paramIndex, Class<T> type)
			throws SQLException {
		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCMethodCall(this, paramIndex);

		// Here the log records only the index, not the requested class.
		T result = openResultSet.getObject(applyParamMapping(paramIndex), type);

		if (TBJDBCLog.LOGGING)
			TBJDBCLog.logJDBCReturnValue(this, result);

		return result;
	}

	/**
	 * The typed getObject by name throws like every other name-based method.
	 */
	@Override
	public final <T> T getObject(String paramName, Class<T> type)
			throws SQLException {
		throw TBException.getSQLException(30300);
	}
}
