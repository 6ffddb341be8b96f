/*
 * Wraps a server cursor as a JDBC result set. The constructor copies type, fetch size and fetch
 * direction from the creating statement and registers the cursor with the connection; close()
 * undoes that registration and tells the statement. Moves other than next() first reject
 * forward-only result sets, then go to the cursor, with the statement's query timeout where the
 * cursor takes one. Value getters fetch the column's TBObject through get(), which turns a bad
 * index into error 30007, and let that object convert it; label getters first resolve the label
 * with findColumn. Every update and row-editing method throws 30207.
 */
package peltanex.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

import peltanex.tbx.TBXCursor;
import peltanex.tbx.types.helpers.TBObject;

/**
 * The result of a query: moves through the rows of a TBXCursor and converts the cursor's TBObject
 * values. Always CONCUR_READ_ONLY. While open, its cursor is registered with the connection under
 * the cursor name, so positioned UPDATE/DELETE statements find it.
 */
public class ResultSet implements java.sql.ResultSet {

	/**
	 * Used twice: the constructor registers the cursor with it under the cursor name, and close()
	 * removes the cursor again in a finally block.
	 */
	private final Connection connection;
	/**
	 * Holds the rows, the current position and the column values; every move, getter and position
	 * query is delegated to it, and it stays the same object for the life of this result set.
	 */
	private final TBXCursor cursor;
	/**
	 * Supplies the query timeout read on each move that passes one to the cursor, plus the initial
	 * type and fetch settings; close() also checks whether this is the statement's open result
	 * set.
	 */
	private final Statement statement;
	/**
	 * Copied once from the statement; TYPE_FORWARD_ONLY makes testScrollable reject every move
	 * except next().
	 */
	private final int mType;
	/**
	 * Kept in JDBC terms for getFetchDirection, while the cursor receives the translated TBXCursor
	 * constant; setFetchDirection updates both only after all checks pass.
	 */
	private int mFetchDirection;
	/**
	 * Starts from the statement's fetch size and changes only through setFetchSize, which bounds
	 * it by the cursor's row limit.
	 */
	private int mFetchSize;
	/**
	 * Set only by close(); testClosed looks at this flag alone, whereas isClosed() also asks the
	 * cursor.
	 */
	private boolean isClosed = false;
	/**
	 * Built on the first getMetaData call from the cursor's query descriptor and then reused, so
	 * getObject does not rebuild it for each column.
	 */
	private ResultSetMetaData mMetaData = null;
	/**
	 * Owned by this result set; getWarnings and clearWarnings read and empty it, both after the
	 * closed check.
	 */
	private final SQLWarningQueue mWarningQueue = new SQLWarningQueue();

	/**
	 * Type, fetch direction and fetch size start from the statement's. A null cursor name gets a
	 * generated one ("C" plus the slot) from the connection.
	 */
	protected ResultSet(Connection con, TBXCursor cursor, String cursorName, Statement statement) throws SQLException {
		// The logging calls sit behind the static LOGGING flag, so with logging off nothing is
		// passed to the logger at all.
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, cursorName);
		}
		this.connection = con;
		this.cursor = cursor;
		this.statement = statement;
		// These settings are read once here; changing them on the statement afterwards does not
		// reach an existing result set.
		mType = statement.getResultSetType();
		mFetchSize = statement.getFetchSize();
		mFetchDirection = statement.getFetchDirection();
		// The statement's direction is not put through testFetchDirection here, so any value other
		// than FETCH_FORWARD or FETCH_REVERSE reaches the cursor as FETCH_UNKNOWN.
		cursor.setFetchDirection(toTBXFetchDirection(mFetchDirection));
		// Done after all fields are set; in this class only close() removes the name from the
		// connection again.
		con.addCursor(cursor, cursorName);
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, null);
		}
	}

	/**
	 * Turns a result set type constant into its name for display; any other number comes back as
	 * its decimal text, e.g. 42 gives "42", so an invalid type never throws here.
	 */
	public static String getTypeDesc(int resultSetType) {
		switch (resultSetType) {
		case TYPE_FORWARD_ONLY:
			return "TYPE_FORWARD_ONLY";
		case TYPE_SCROLL_INSENSITIVE:
			return "TYPE_SCROLL_INSENSITIVE";
		case TYPE_SCROLL_SENSITIVE:
			return "TYPE_SCROLL_SENSITIVE";
		default:
			return Integer.toString(resultSetType);
		}
	}

	/**
	 * Same scheme for concurrency constants: CONCUR_UPDATABLE is named even though this class
	 * always reports CONCUR_READ_ONLY, and unknown values come back as digits.
	 */
	public static String getConcurrencyDesc(int concurrency) {
		switch (concurrency) {
		case CONCUR_READ_ONLY:
			return "CONCUR_READ_ONLY";
		case CONCUR_UPDATABLE:
			return "CONCUR_UPDATABLE";
		default:
			return Integer.toString(concurrency);
		}
	}

	/**
	 * Accepts FETCH_FORWARD, FETCH_REVERSE and FETCH_UNKNOWN; anything else is error 30200.
	 */
	public static void testFetchDirection(int direction) throws SQLException {
		// Static, so it needs no result set; in setFetchDirection it runs before anything is
		// changed, and the error carries the rejected number as text, e.g. "7".
		if (direction != FETCH_FORWARD && direction != FETCH_REVERSE && direction != FETCH_UNKNOWN) {
			throw TBException.getSQLException(30200, Integer.toString(direction));
		}
	}

	/**
	 * Maps JDBC direction constants to the cursor's short constants: FETCH_FORWARD and
	 * FETCH_REVERSE go to their namesakes, and every other value, FETCH_UNKNOWN included, becomes
	 * TBXCursor.FETCH_UNKNOWN.
	 */
	private static short toTBXFetchDirection(int direction) {
		return direction == FETCH_FORWARD ? TBXCursor.FETCH_FORWARD
				: direction == FETCH_REVERSE ? TBXCursor.FETCH_REVERSE : TBXCursor.FETCH_UNKNOWN;
	}

	/**
	 * Checks only the local flag; a cursor closed from the connection side passes this test, and
	 * isClosed() is the method that reports that case.
	 */
	private final void testClosed() throws SQLException {
		if (isClosed) {
			throw TBException.getSQLException(30004);
		}
	}

	/**
	 * Called by previous, absolute, relative, first, last, beforeFirst and afterLast, and by
	 * setFetchDirection for any direction other than FETCH_FORWARD; next() never calls it.
	 */
	private final void testScrollable() throws SQLException {
		if (mType == TYPE_FORWARD_ONLY) {
			throw TBException.getSQLException(30204);
		}
	}

	/**
	 * Builds the exception without throwing it, so callers write "throw readOnly()" and the
	 * compiler sees that the method cannot return normally.
	 */
	private static SQLException readOnly() {
		return TBException.getSQLException(30207);
	}

	/**
	 * The value of a column in the current row; a TBNulltyp for SQL NULL. A column outside the row
	 * is error 30007.
	 */
	private final TBObject get(int column) throws SQLException {
		// Only an IndexOutOfBoundsException from the cursor is translated, into 30007 with the
		// column number as text (a request for column 9 gives "9"); any other exception from the
		// cursor passes through unchanged.
		try {
			return cursor.getObject(column);
		} catch (IndexOutOfBoundsException ex) {
			throw TBException.getSQLException(30007, Integer.toString(column));
		}
	}

	/**
	 * A value as the given class; null for SQL NULL. A class that is neither one of the JDBC value
	 * classes nor one the value object itself belongs to is error 30033.
	 */
	private static Object convert(TBObject o, Class<?> type) throws SQLException {
		// Tested first, so SQL NULL gives null for every requested class, even one that would
		// otherwise end in 30033.
		if (o.isNull()) return null;
		// The checks compare class objects with ==, so only these exact classes select a getter;
		// java.util.Date, for instance, is not the java.sql Date.class here and falls through to
		// the isInstance test.
		if (type == String.class) return o.getString();
		if (type == Boolean.class) return o.getBoolean();
		if (type == Byte.class) return o.getByte();
		if (type == Short.class) return o.getShort();
		if (type == Integer.class) return o.getInt();
		if (type == Long.class) return o.getLong();
		if (type == Float.class) return o.getFloat();
		if (type == Double.class) return o.getDouble();
		if (type == BigDecimal.class) return o.getBigDecimal();
		if (type == byte[].class) return o.getBytes();
		if (type == Date.class) return o.getDate();
		if (type == Time.class) return o.getTime();
		if (type == Timestamp.class) return o.getTimestamp();
		if (type == Blob.class) return o.getBlob();
		if (type == Clob.class) return o.getClob();
		if (type == Array.class) return o.getArray();
		if (type == Ref.class) return o.getRef();
		if (type == URL.class) return o.getURL();
		// Catches Object.class, the value object's own class and its supertypes, returning the
		// TBObject unchanged; getObject ends up here with Object.class when the metadata names no
		// loadable class.
		if (type.isInstance(o)) return o;
		// The message names the value's server type and the requested class; a primitive class
		// such as int.class always lands here because isInstance is false for primitives.
		throw TBException.getSQLException(30033, TBTypeProperties.getTBTypeName(o.getTBType()), type.getName());
	}

	// Navigation. The moves that the cursor sends to the server take the statement's query timeout.

	public boolean next() throws SQLException {
		if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCMethodCall(this, null);
		// The only move allowed on a forward-only result set; the returned flag is whatever the
		// cursor reports about landing on a row.
		boolean res = cursor.next(statement.queryTimeout);
		if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCReturnValue(this, res);
		return res;
	}

	public boolean previous() throws SQLException {
		if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCMethodCall(this, null);
		// A forward-only result set fails here with 30204 before the cursor is touched.
		testScrollable();
		boolean res = cursor.previous(statement.queryTimeout);
		if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCReturnValue(this, res);
		return res;
	}

	/**
	 * Row 0 is the position before the first row; the cursor itself cannot address it.
	 */
	public boolean absolute(int row) throws SQLException {
		if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCMethodCall(this, row);
		testScrollable();
		// Stays false for row 0, since before the first row there is no current row.
		boolean res = false;
		if (row == 0)
			cursor.beforeFirst();
		else
			res = cursor.absolute(row, statement.queryTimeout);
		if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCReturnValue(this, res);
		return res;
	}

	public boolean relative(int rows) throws SQLException {
		if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCMethodCall(this, rows);
		testScrollable();
		// Moves by an offset from the current row; sign and range handling are left to the cursor.
		boolean res = cursor.relative(rows, statement.queryTimeout);
		if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCReturnValue(this, res);
		return res;
	}

	public boolean first() throws SQLException {
		if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCMethodCall(this, null);
		testScrollable();
		// The first row is addressed as absolute position 1, so first() and absolute(1) behave
		// alike.
		boolean res = cursor.absolute(1, statement.queryTimeout);
		if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCReturnValue(this, res);
		return res;
	}

	public boolean last() throws SQLException {
		if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCMethodCall(this, null);
		testScrollable();
		// Position -1 counts from the end, so last() is the same cursor call as absolute(-1).
		boolean res = cursor.absolute(-1, statement.queryTimeout);
		if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCReturnValue(this, res);
		return res;
	}

	public void beforeFirst() throws SQLException {
		if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCMethodCall(this, null);
		testScrollable();
		// Unlike afterLast, this move is passed no query timeout.
		cursor.beforeFirst();
		if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCReturnValue(this, null);
	}

	public void afterLast() throws SQLException {
		if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCMethodCall(this, null);
		testScrollable();
		// Passed the statement's query timeout, as the other cursor moves that take one are.
		cursor.afterLast(statement.queryTimeout);
		if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCReturnValue(this, null);
	}

	public boolean isBeforeFirst() throws SQLException {
		if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCMethodCall(this, null);
		// The position queries, unlike the moves, check the closed flag first and fail with 30004
		// after close().
		testClosed();
		boolean res = cursor.isBeforeFirst();
		if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCReturnValue(this, res);
		return res;
	}

	public boolean isAfterLast() throws SQLException {
		if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCMethodCall(this, null);
		testClosed();
		boolean res = cursor.isAfterLast();
		if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCReturnValue(this, res);
		return res;
	}

	public boolean isFirst() throws SQLException {
		if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCMethodCall(this, null);
		testClosed();
		boolean res = cursor.isFirst();
		if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCReturnValue(this, res);
		return res;
	}

	public boolean isLast() throws SQLException {
		if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCMethodCall(this, null);
		testClosed();
		boolean res = cursor.isLast();
		if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCReturnValue(this, res);
		return res;
	}

	public int getRow() throws SQLException {
		if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCMethodCall(this, null);
		testClosed();
		// The number comes from the cursor; this class keeps no row counter of its own.
		int res = cursor.getRow();
		if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCReturnValue(this, res);
		return res;
	}

	/**
	 * A forward-only result set takes FETCH_FORWARD only (30204).
	 */
	public void setFetchDirection(int direction) throws SQLException {
		if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCMethodCall(this, direction);
		testClosed();
		// Validation comes before any change: an invalid value gives 30200, a non-forward
		// direction on a forward-only set gives 30204 (FETCH_UNKNOWN included), and in both cases
		// the cursor and mFetchDirection keep their old direction.
		testFetchDirection(direction);
		if (direction != FETCH_FORWARD) testScrollable();
		// The cursor is updated before the field, both with the same direction.
		cursor.setFetchDirection(toTBXFetchDirection(direction));
		mFetchDirection = direction;
		if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCReturnValue(this, null);
	}

	public int getFetchDirection() throws SQLException {
		// Returns the JDBC constant last accepted, not the cursor's translated value, so
		// FETCH_UNKNOWN reads back as FETCH_UNKNOWN.
		testClosed();
		return mFetchDirection;
	}

	/**
	 * Same rule as Statement.setFetchSize: 0 or more, and no more than a nonzero row limit.
	 */
	public void setFetchSize(int rows) throws SQLException {
		if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCMethodCall(this, rows);
		testClosed();
		// && binds tighter than ||, so a negative size always fails and the row limit applies only
		// when nonzero; with a limit of 100, sizes 0 to 100 pass and 101 gives 30202, while with
		// limit 0 any size of 0 or more passes.
		if (rows < 0 || cursor.getMaxRows() != 0 && rows > cursor.getMaxRows()) {
			throw TBException.getSQLException(30202, Integer.toString(rows));
		}
		// Only stored, to be returned by getFetchSize.
		mFetchSize = rows;
		if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCReturnValue(this, null);
	}

	public int getFetchSize() throws SQLException {
		testClosed();
		return mFetchSize;
	}

	/**
	 * Closes the cursor, drops its name from the connection and tells the statement, which then
	 * forgets this result set (and closes itself if closeOnCompletion was asked for). A second
	 * call does nothing.
	 */
	public void close() throws SQLException {
		if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCMethodCall(this, null);
		// The flag is set before the cursor is closed, so if closing throws, the result set still
		// counts as closed and a later close() does nothing.
		if (!isClosed) {
			isClosed = true;
			try {
				cursor.close(true);
			} finally {
				// In the finally block so the connection drops the cursor name even when
				// cursor.close throws; otherwise a positioned statement could still find this
				// cursor by name.
				connection.removeCursor(cursor);
				// Identity test: only when the statement's current open result set is this one is
				// it notified, so closing an older result set leaves a newer one alone.
				if (statement.openResultSet == this)
					statement.closeCurrentResultSet();
			}
		}
		if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCReturnValue(this, null);
	}

	/**
	 * Also true once the connection has closed the cursor, e.g. at commit.
	 */
	public boolean isClosed() throws SQLException {
		// Needs no closed check or logging; after the connection closes the cursor this returns
		// true even though close() was never called and the flag is still false.
		return isClosed || cursor.isClosed();
	}

	public java.sql.ResultSetMetaData getMetaData() throws SQLException {
		if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCMethodCall(this, null);
		testClosed();
		// Built lazily and cached; later calls return the same object.
		if (mMetaData == null)
			mMetaData = new ResultSetMetaData(cursor.getQueryDescriptor());
		if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCReturnValue(this, mMetaData);
		return mMetaData;
	}

	/**
	 * Labels are compared ignoring case; an unknown label is error 30007.
	 */
	public int findColumn(String columnLabel) throws SQLException {
		if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCMethodCall(this, columnLabel);
		testClosed();
		// Columns are numbered from 1 and searched in order, so with a duplicate label such as two
		// columns named ID the lower index wins; the column count is read again on each pass.
		for (int i = 1; i <= cursor.getColumnCount(); i++) {
			// A null label throws NullPointerException here, since equalsIgnoreCase is called on
			// it.
			if (columnLabel.equalsIgnoreCase(cursor.getColumnLabel(i))) {
				if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCReturnValue(this, i);
				return i;
			}
		}
		// Reached only after every column was compared without a match.
		throw TBException.getSQLException(30007, columnLabel);
	}

	/**
	 * The raw value object of a column, a TBNulltyp for SQL NULL (as tbi prints it).
	 */
	public TBObject getTbObject(int columnIndex) throws SQLException {
		// Unlike the typed getters this neither logs nor converts, so SQL NULL comes back as a
		// value object, not null.
		return get(columnIndex);
	}

	/**
	 * Returns the class that ResultSetMetaData.getColumnClassName names for the column; columns
	 * without a JDBC class give the value object itself.
	 */
	public Object getObject(int columnIndex) throws SQLException {
		if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCMethodCall(this, columnIndex);
		TBObject o = get(columnIndex);
		Class<?> type = Object.class;
		// For SQL NULL the metadata lookup is skipped, since convert returns null whatever the
		// class.
		String name = o.isNull() ? null : getMetaData().getColumnClassName(columnIndex);
		try {
			// The class name from metadata picks the getter in convert: "java.math.BigDecimal"
			// loads BigDecimal.class and leads to getBigDecimal; a null name keeps Object.class,
			// so the TBObject itself is returned.
			if (name != null) type = Class.forName(name);
		} catch (ClassNotFoundException ex) {
			// a class of the driver or of java.sql, always there
		}
		Object res = convert(o, type);
		if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCReturnValue(this, res);
		return res;
	}

	/**
	 * Only an empty (or no) type map is accepted, as in Connection.setTypeMap (30201).
	 */
	public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
		// A null map or an empty one, such as Collections.emptyMap(), is accepted and ignored; a
		// single entry is enough for 30201.
		if (map != null && !map.isEmpty()) throw TBException.getSQLException(30201);
		return getObject(columnIndex);
	}

	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCMethodCall(this, columnIndex, type);
		// convert returns boxed objects, so a primitive class like int.class ends in 30033 rather
		// than an int; SQL NULL gives null for any class, and Class.cast lets null through.
		return type.cast(convert(get(columnIndex), type));
	}

	/**
	 * Answered by the cursor alone; this class records nothing about the last value read.
	 */
	public boolean wasNull() throws SQLException { return cursor.wasNull(); }

	// Values by column index.

	public String getString(int c) throws SQLException { if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCMethodCall(this, c); return get(c).getString(); }
	/**
	 * Each index getter reads through get(), so a bad column is 30007, and leaves conversion and
	 * NULL handling to the TBObject; none of them checks the closed flag itself.
	 */
	public boolean getBoolean(int c) throws SQLException { if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCMethodCall(this, c); return get(c).getBoolean(); }
	public byte getByte(int c) throws SQLException { if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCMethodCall(this, c); return get(c).getByte(); }
	public short getShort(int c) throws SQLException { if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCMethodCall(this, c); return get(c).getShort(); }
	public int getInt(int c) throws SQLException { if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCMethodCall(this, c); return get(c).getInt(); }
	public long getLong(int c) throws SQLException { if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCMethodCall(this, c); return get(c).getLong(); }
	public float getFloat(int c) throws SQLException { if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCMethodCall(this, c); return get(c).getFloat(); }
	public double getDouble(int c) throws SQLException { if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCMethodCall(this, c); return get(c).getDouble(); }
	public BigDecimal getBigDecimal(int c) throws SQLException { if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCMethodCall(this, c); return get(c).getBigDecimal(); }
	public byte[] getBytes(int c) throws SQLException { if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCMethodCall(this, c); return get(c).getBytes(); }
	public Date getDate(int c) throws SQLException { if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCMethodCall(this, c); return get(c).getDate(); }
	public Time getTime(int c) throws SQLException { if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCMethodCall(this, c); return get(c).getTime(); }
	public Timestamp getTimestamp(int c) throws SQLException { if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCMethodCall(this, c); return get(c).getTimestamp(); }
	/**
	 * The Calendar variants pass the calendar through to the value object for the date and time
	 * conversion.
	 */
	public Date getDate(int c, Calendar cal) throws SQLException { if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCMethodCall(this, c, cal); return get(c).getDate(cal); }
	public Time getTime(int c, Calendar cal) throws SQLException { if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCMethodCall(this, c, cal); return get(c).getTime(cal); }
	public Timestamp getTimestamp(int c, Calendar cal) throws SQLException { if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCMethodCall(this, c, cal); return get(c).getTimestamp(cal); }
	public InputStream getAsciiStream(int c) throws SQLException { if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCMethodCall(this, c); return get(c).getAsciiStream(); }
	@Deprecated
	public InputStream getUnicodeStream(int c) throws SQLException { if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCMethodCall(this, c); return get(c).getUnicodeStream(); }
	public InputStream getBinaryStream(int c) throws SQLException { if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCMethodCall(this, c); return get(c).getBinaryStream(); }
	public Reader getCharacterStream(int c) throws SQLException { if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCMethodCall(this, c); return get(c).getCharacterStream(); }
	public Ref getRef(int c) throws SQLException { if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCMethodCall(this, c); return get(c).getRef(); }
	public Blob getBlob(int c) throws SQLException { if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCMethodCall(this, c); return get(c).getBlob(); }
	public Clob getClob(int c) throws SQLException { if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCMethodCall(this, c); return get(c).getClob(); }
	public Array getArray(int c) throws SQLException { if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCMethodCall(this, c); return get(c).getArray(); }
	public URL getURL(int c) throws SQLException { if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCMethodCall(this, c); return get(c).getURL(); }

	/**
	 * The value rounded half up to the given scale.
	 */
	@Deprecated
	public BigDecimal getBigDecimal(int c, int scale) throws SQLException {
		// Goes through getBigDecimal(int), so it logs; e.g. 2.345 at scale 2 gives 2.35, -2.345
		// gives -2.35 (HALF_UP rounds a tie away from zero), 2.344 gives 2.34, and 2.5 at scale 3
		// is padded to 2.500.
		BigDecimal res = getBigDecimal(c);
		return res == null ? null : res.setScale(scale, RoundingMode.HALF_UP);
	}

	// The national character variants read like the plain ones, as PreparedStatement's setters
	// write like them; RowId, SQLXML and NClob values are not supported (17044).

	public String getNString(int c) throws SQLException { return getString(c); }
	/**
	 * Same for streams: the national variant returns the plain character stream.
	 */
	public Reader getNCharacterStream(int c) throws SQLException { return getCharacterStream(c); }
	/**
	 * These three throw before reading the column, so even a bad column index reports 17044, not
	 * 30007.
	 */
	public NClob getNClob(int c) throws SQLException { throw TBException.getSQLException(17044); }
	public RowId getRowId(int c) throws SQLException { throw TBException.getSQLException(17044); }
	public SQLXML getSQLXML(int c) throws SQLException { throw TBException.getSQLException(17044); }

	// Values by column label.

	public String getString(String l) throws SQLException { return getString(findColumn(l)); }
	/**
	 * Each label getter resolves the label with findColumn first, so an unknown label is 30007 and
	 * a result set closed by close() fails with 30004 even where the index getter would not check.
	 */
	public boolean getBoolean(String l) throws SQLException { return getBoolean(findColumn(l)); }
	public byte getByte(String l) throws SQLException { return getByte(findColumn(l)); }
	public short getShort(String l) throws SQLException { return getShort(findColumn(l)); }
	public int getInt(String l) throws SQLException { return getInt(findColumn(l)); }
	public long getLong(String l) throws SQLException { return getLong(findColumn(l)); }
	public float getFloat(String l) throws SQLException { return getFloat(findColumn(l)); }
	public double getDouble(String l) throws SQLException { return getDouble(findColumn(l)); }
	public BigDecimal getBigDecimal(String l) throws SQLException { return getBigDecimal(findColumn(l)); }
	@Deprecated
	public BigDecimal getBigDecimal(String l, int scale) throws SQLException { return getBigDecimal(findColumn(l), scale); }
	public byte[] getBytes(String l) throws SQLException { return getBytes(findColumn(l)); }
	public Date getDate(String l) throws SQLException { return getDate(findColumn(l)); }
	public Time getTime(String l) throws SQLException { return getTime(findColumn(l)); }
	public Timestamp getTimestamp(String l) throws SQLException { return getTimestamp(findColumn(l)); }
	public Date getDate(String l, Calendar cal) throws SQLException { return getDate(findColumn(l), cal); }
	public Time getTime(String l, Calendar cal) throws SQLException { return getTime(findColumn(l), cal); }
	public Timestamp getTimestamp(String l, Calendar cal) throws SQLException { return getTimestamp(findColumn(l), cal); }
	public InputStream getAsciiStream(String l) throws SQLException { return getAsciiStream(findColumn(l)); }
	@Deprecated
	public InputStream getUnicodeStream(String l) throws SQLException { return getUnicodeStream(findColumn(l)); }
	public InputStream getBinaryStream(String l) throws SQLException { return getBinaryStream(findColumn(l)); }
	public Reader getCharacterStream(String l) throws SQLException { return getCharacterStream(findColumn(l)); }
	public Object getObject(String l) throws SQLException { return getObject(findColumn(l)); }
	public Object getObject(String l, Map<String, Class<?>> map) throws SQLException { return getObject(findColumn(l), map); }
	public <T> T getObject(String l, Class<T> type) throws SQLException { return getObject(findColumn(l), type); }
	public Ref getRef(String l) throws SQLException { return getRef(findColumn(l)); }
	public Blob getBlob(String l) throws SQLException { return getBlob(findColumn(l)); }
	public Clob getClob(String l) throws SQLException { return getClob(findColumn(l)); }
	public Array getArray(String l) throws SQLException { return getArray(findColumn(l)); }
	public URL getURL(String l) throws SQLException { return getURL(findColumn(l)); }
	public String getNString(String l) throws SQLException { return getNString(findColumn(l)); }
	public Reader getNCharacterStream(String l) throws SQLException { return getNCharacterStream(findColumn(l)); }
	/**
	 * The label is resolved first, so an unknown label reports 30007 here, not 17044.
	 */
	public NClob getNClob(String l) throws SQLException { return getNClob(findColumn(l)); }
	public RowId getRowId(String l) throws SQLException { return getRowId(findColumn(l)); }
	public SQLXML getSQLXML(String l) throws SQLException { return getSQLXML(findColumn(l)); }

	// Properties of the result set.

	public int getType() throws SQLException { testClosed(); return mType; }
	/**
	 * Constant answers: concurrency is always read-only and holdability always
	 * CLOSE_CURSORS_AT_COMMIT, matching cursors that the connection closes at commit.
	 */
	public int getConcurrency() throws SQLException { testClosed(); return CONCUR_READ_ONLY; }
	public int getHoldability() throws SQLException { testClosed(); return CLOSE_CURSORS_AT_COMMIT; }
	/**
	 * The name given to the constructor, or the generated one, as the cursor holds it.
	 */
	public String getCursorName() throws SQLException { testClosed(); return cursor.getName(); }
	public java.sql.Statement getStatement() throws SQLException { testClosed(); return statement; }
	public SQLWarning getWarnings() throws SQLException { testClosed(); return mWarningQueue.getWarnings(); }
	public void clearWarnings() throws SQLException { testClosed(); mWarningQueue.clearWarnings(); }
	/**
	 * Nothing can change a row through this class, so these three always report false.
	 */
	public boolean rowUpdated() throws SQLException { testClosed(); return false; }
	public boolean rowInserted() throws SQLException { testClosed(); return false; }
	public boolean rowDeleted() throws SQLException { testClosed(); return false; }

	/**
	 * True for this class and anything it extends or implements, e.g. java.sql.ResultSet,
	 * java.sql.Wrapper or Object; a null interface throws NullPointerException.
	 */
	public boolean isWrapperFor(Class<?> iface) { return iface.isAssignableFrom(getClass()); }

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (isWrapperFor(iface))
			return iface.cast(this);
		// Anything else is error 30307 with the requested class name.
		throw TBException.getSQLException(30307, iface.getName());
	}

	// Every result set is read-only (30207).

	public void insertRow() throws SQLException { throw readOnly(); }
	public void updateRow() throws SQLException { throw readOnly(); }
	public void deleteRow() throws SQLException { throw readOnly(); }
	public void refreshRow() throws SQLException { throw readOnly(); }
	public void cancelRowUpdates() throws SQLException { throw readOnly(); }
	public void moveToInsertRow() throws SQLException { throw readOnly(); }
	public void moveToCurrentRow() throws SQLException { throw readOnly(); }
	/**
	 * The update methods throw before looking at their arguments, so a bad column index still
	 * reports 30207 rather than 30007.
	 */
	public void updateNull(int c) throws SQLException { throw readOnly(); }
	public void updateBoolean(int c, boolean x) throws SQLException { throw readOnly(); }
	public void updateByte(int c, byte x) throws SQLException { throw readOnly(); }
	public void updateShort(int c, short x) throws SQLException { throw readOnly(); }
	public void updateInt(int c, int x) throws SQLException { throw readOnly(); }
	public void updateLong(int c, long x) throws SQLException { throw readOnly(); }
	public void updateFloat(int c, float x) throws SQLException { throw readOnly(); }
	public void updateDouble(int c, double x) throws SQLException { throw readOnly(); }
	public void updateBigDecimal(int c, BigDecimal x) throws SQLException { throw readOnly(); }
	public void updateString(int c, String x) throws SQLException { throw readOnly(); }
	public void updateNString(int c, String x) throws SQLException { throw readOnly(); }
	public void updateBytes(int c, byte[] x) throws SQLException { throw readOnly(); }
	public void updateDate(int c, Date x) throws SQLException { throw readOnly(); }
	public void updateTime(int c, Time x) throws SQLException { throw readOnly(); }
	public void updateTimestamp(int c, Timestamp x) throws SQLException { throw readOnly(); }
	public void updateAsciiStream(int c, InputStream x) throws SQLException { throw readOnly(); }
	public void updateAsciiStream(int c, InputStream x, int length) throws SQLException { throw readOnly(); }
	public void updateAsciiStream(int c, InputStream x, long length) throws SQLException { throw readOnly(); }
	public void updateBinaryStream(int c, InputStream x) throws SQLException { throw readOnly(); }
	public void updateBinaryStream(int c, InputStream x, int length) throws SQLException { throw readOnly(); }
	public void updateBinaryStream(int c, InputStream x, long length) throws SQLException { throw readOnly(); }
	public void updateCharacterStream(int c, Reader x) throws SQLException { throw readOnly(); }
	public void updateCharacterStream(int c, Reader x, int length) throws SQLException { throw readOnly(); }
	public void updateCharacterStream(int c, Reader x, long length) throws SQLException { throw readOnly(); }
	public void updateNCharacterStream(int c, Reader x) throws SQLException { throw readOnly(); }
	public void updateNCharacterStream(int c, Reader x, long length) throws SQLException { throw readOnly(); }
	public void updateObject(int c, Object x) throws SQLException { throw readOnly(); }
	public void updateObject(int c, Object x, int scaleOrLength) throws SQLException { throw readOnly(); }
	public void updateRef(int c, Ref x) throws SQLException { throw readOnly(); }
	public void updateBlob(int c, Blob x) throws SQLException { throw readOnly(); }
	public void updateBlob(int c, InputStream x) throws SQLException { throw readOnly(); }
	public void updateBlob(int c, InputStream x, long length) throws SQLException { throw readOnly(); }
	public void updateClob(int c, Clob x) throws SQLException { throw readOnly(); }
	public void updateClob(int c, Reader x) throws SQLException { throw readOnly(); }
	public void updateClob(int c, Reader x, long length) throws SQLException { throw readOnly(); }
	public void updateNClob(int c, NClob x) throws SQLException { throw readOnly(); }
	public void updateNClob(int c, Reader x) throws SQLException { throw readOnly(); }
	public void updateNClob(int c, Reader x, long length) throws SQLException { throw readOnly(); }
	public void updateArray(int c, Array x) throws SQLException { throw readOnly(); }
	public void updateRowId(int c, RowId x) throws SQLException { throw readOnly(); }
	public void updateSQLXML(int c, SQLXML x) throws SQLException { throw readOnly(); }
	/**
	 * The label forms do not call findColumn, so even an unknown label gives 30207, and they throw
	 * the same after close().
	 */
	public void updateNull(String l) throws SQLException { throw readOnly(); }
	public void updateBoolean(String l, boolean x) throws SQLException { throw readOnly(); }
	public void updateByte(String l, byte x) throws SQLException { throw readOnly(); }
	public void updateShort(String l, short x) throws SQLException { throw readOnly(); }
	public void updateInt(String l, int x) throws SQLException { throw readOnly(); }
	public void updateLong(String l, long x) throws SQLException { throw readOnly(); }
	public void updateFloat(String l, float x) throws SQLException { throw readOnly(); }
	public void updateDouble(String l, double x) throws SQLException { throw readOnly(); }
	public void updateBigDecimal(String l, BigDecimal x) throws SQLException { throw readOnly(); }
	public void updateString(String l, String x) throws SQLException { throw readOnly(); }
	public void updateNString(String l, String x) throws SQLException { throw readOnly(); }
	public void updateBytes(String l, byte[] x) throws SQLException { throw readOnly(); }
	public void updateDate(String l, Date x) throws SQLException { throw readOnly(); }
	public void updateTime(String l, Time x) throws SQLException { throw readOnly(); }
	public void updateTimestamp(String l, Timestamp x) throws SQLException { throw readOnly(); }
	public void updateAsciiStream(String l, InputStream x) throws SQLException { throw readOnly(); }
	public void updateAsciiStream(String l, InputStream x, int length) throws SQLException { throw readOnly(); }
	public void updateAsciiStream(String l, InputStream x, long length) throws SQLException { throw readOnly(); }
	public void updateBinaryStream(String l, InputStream x) throws SQLException { throw readOnly(); }
	public void updateBinaryStream(String l, InputStream x, int length) throws SQLException { throw readOnly(); }
	public void updateBinaryStream(String l, InputStream x, long length) throws SQLException { throw readOnly(); }
	public void updateCharacterStream(String l, Reader x) throws SQLException { throw readOnly(); }
	public void updateCharacterStream(String l, Reader x, int length) throws SQLException { throw readOnly(); }
	public void updateCharacterStream(String l, Reader x, long length) throws SQLException { throw readOnly(); }
	public void updateNCharacterStream(String l, Reader x) throws SQLException { throw readOnly(); }
	public void updateNCharacterStream(String l, Reader x, long length) throws SQLException { throw readOnly(); }
	public void updateObject(String l, Object x) throws SQLException { throw readOnly(); }
	public void updateObject(String l, Object x, int scaleOrLength) throws SQLException { throw readOnly(); }
	public void updateRef(String l, Ref x) throws SQLException { throw readOnly(); }
	public void updateBlob(String l, Blob x) throws SQLException { throw readOnly(); }
	public void updateBlob(String l, InputStream x) throws SQLException { throw readOnly(); }
	public void updateBlob(String l, InputStream x, long length) throws SQLException { throw readOnly(); }
	public void updateClob(String l, Clob x) throws SQLException { throw readOnly(); }
	public void updateClob(String l, Reader x) throws SQLException { throw readOnly(); }
	public void updateClob(String l, Reader x, long length) throws SQLException { throw readOnly(); }
	public void updateNClob(String l, NClob x) throws SQLException { throw readOnly(); }
	public void updateNClob(String l, Reader x) throws SQLException { throw readOnly(); }
	public void updateNClob(String l, Reader x, long length) throws SQLException { throw readOnly(); }
	public void updateArray(String l, Array x) throws SQLException { throw readOnly(); }
	public void updateRowId(String l, RowId x) throws SQLException { throw readOnly(); }
	public void updateSQLXML(String l, SQLXML x) throws SQLException { throw readOnly(); }
}
