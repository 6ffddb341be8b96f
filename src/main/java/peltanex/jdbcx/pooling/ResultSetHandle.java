/*
 * Presents a driver result set through the standard JDBC ResultSet interface while routing every
 * call through the connection handle that owns it. Each public method locks the
 * reassignment-control object taken from that handle, asks the handle to confirm the pool is still
 * valid, and then forwards the call unchanged to the wrapped peltanex.jdbc.ResultSet. Any
 * Exception raised by the forwarded call goes to the handle's checkException, and the SQLException
 * it returns is thrown instead. A failed validity check is thrown as is, because it runs before
 * the try block. Only two methods do more than forward: getMetaData wraps its result in a
 * ResultSetMetaDataHandle, and getStatement answers from the statement given at construction.
 */
package peltanex.jdbcx.pooling;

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
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Holds no cursor state of its own. Position, current row values, pending updates and warnings all
 * live in the wrapped result set; this class only adds the lock, the validity gate and exception
 * translation around each call.
 */
public final class ResultSetHandle implements ResultSet {
	/**
	 * Does three jobs: it supplies the lock object at construction, it runs the validity check
	 * before every call, and it translates every exception caught in the forwarders.
	 */
	private final ConnectionHandle 		  mConnectionHandle;
	/**
	 * Kept only to answer getStatement. It is never compared with the wrapped result set's own
	 * statement.
	 */
	private final Statement mParentStatement;
	/**
	 * Typed as the driver's concrete result set, and every forwarded call goes here. It is set
	 * once and never replaced, so a handle stays bound to one driver result set for its whole
	 * life.
	 */
	private final peltanex.jdbc.ResultSet mResultSet;
	/**
	 * Monitor held around every public call. It is read once in the constructor, so this handle
	 * keeps using the object it got then, even if the connection handle later returns a different
	 * one.
	 */
	private final ReassignmentControl mReassignmentControl;

	/**
	 * aResultSet must really be a peltanex.jdbc.ResultSet, or the cast below throws
	 * ClassCastException and no handle is built. Nothing is opened, checked or locked here.
	 */
	public ResultSetHandle(ConnectionHandle aConnectionHandle, Statement aParentStatement, ResultSet aResultSet) {
		mConnectionHandle = aConnectionHandle;
		mResultSet = (peltanex.jdbc.ResultSet) aResultSet;
		// Reads mConnectionHandle, so this line must come after that field is assigned. A null
		// aConnectionHandle fails here with NullPointerException.
		mReassignmentControl = mConnectionHandle.getReassignmentControl();
		mParentStatement = aParentStatement;
	}

	/**
	 * Callers run this while already holding mReassignmentControl and before their try block. Its
	 * SQLException therefore reaches the caller directly and is not passed through checkException.
	 */
	private final void checkPoolValidity() throws SQLException {
		mConnectionHandle.checkPoolValidity();
	}

	/**
	 * Returns the translated exception rather than throwing it, so each caller can write throw
	 * checkException(ex). The compiler can then see that the catch path never falls through to a
	 * missing return value.
	 */
	private final SQLException checkException(Exception ex) {
		return mConnectionHandle.checkException(ex);
	}

	/**
	 * Moves the wrapped cursor forward; under the ResultSet contract it returns false once it
	 * moves past the last row. The lock covers this single call only, so if several threads share
	 * the handle, nothing stops another thread from moving the row between next and the getters
	 * that follow.
	 */
	public final boolean next() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.next();
			} catch (Exception ex) {
				// The catch takes any Exception, not only SQLException, so runtime failures thrown
				// by the driver also come out as whatever checkException returns. Errors are not
				// Exceptions and pass through untouched.
				throw checkException(ex);
			}
		}
	}

	/**
	 * Passes through the same validity gate as every other call. When checkPoolValidity throws,
	 * the wrapped result set is left open and the caller sees that exception. Holding the lock
	 * means the close cannot overlap a forwarded read that another thread is running under the
	 * same monitor.
	 */
	public final void close() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.close();
			} catch (Exception ex) {
				throw checkException (ex);
			}
		}
	}

	/**
	 * Reports on the last getter run against the wrapped result set. Locking is per call, so a
	 * getter from another thread can slip in between; call it right after the getter it is meant
	 * to describe.
	 */
	public final boolean wasNull() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.wasNull();
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Column indexes are 1-based as in JDBC. An index out of range is rejected by the wrapped
	 * result set, and that exception goes through checkException like any other.
	 */
	public final String getString(int columnIndex) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getString(columnIndex);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Under the ResultSet contract, SQL NULL reads as false, so wasNull is the only way to tell a
	 * NULL apart from a stored false.
	 */
	public final boolean getBoolean(int columnIndex) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getBoolean(columnIndex);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * No narrowing is done here. Whether a stored value too large for a byte is cut down or
	 * rejected is up to the wrapped result set.
	 */
	public final byte getByte(int columnIndex) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getByte(columnIndex);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	public final short getShort(int columnIndex) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getShort(columnIndex);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * SQL NULL comes back as 0 under the ResultSet contract. The same holds for the byte, short,
	 * long, float and double getters around it, which use the same lock-check-forward pattern.
	 */
	public final int getInt(int columnIndex) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getInt(columnIndex);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	public final long getLong(int columnIndex) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getLong(columnIndex);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	public final float getFloat(int columnIndex) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getFloat(columnIndex);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	public final double getDouble(int columnIndex) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getDouble(columnIndex);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Deprecated form in java.sql.ResultSet. The scale is passed through untouched, so a scale of
	 * 2 asks the wrapped result set for a value with two digits after the point, and any rounding
	 * is done there.
	 */
	public final BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getBigDecimal(columnIndex, scale);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * The array goes back to the caller exactly as the wrapped result set produced it; no copy is
	 * made at this level.
	 */
	public final byte[] getBytes(int columnIndex) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getBytes(columnIndex);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * With no Calendar, the ResultSet contract uses the JVM's default time zone to build the Date.
	 * The Calendar overloads further down take an explicit zone.
	 */
	public final Date getDate(int columnIndex) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getDate(columnIndex);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	public final Time getTime(int columnIndex) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getTime(columnIndex);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	public final Timestamp getTimestamp(int columnIndex) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getTimestamp(columnIndex);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * The stream comes back unwrapped, so later reads on it run without mReassignmentControl and
	 * without a validity check. Under the contract it must be fully read before the cursor moves
	 * or another column is read.
	 */
	public final InputStream getAsciiStream(int columnIndex) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getAsciiStream(columnIndex);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Deprecated in java.sql.ResultSet. The stream it returns has the same unguarded lifetime as
	 * the one from getAsciiStream.
	 */
	public final InputStream getUnicodeStream(int columnIndex) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getUnicodeStream(columnIndex);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Like the other stream getters, it hands over a raw driver stream whose reads bypass the lock
	 * held here.
	 */
	public final InputStream getBinaryStream(int columnIndex) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getBinaryStream(columnIndex);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * From here on, the name-based overloads pass the label straight through. The ResultSet
	 * contract asks for case-insensitive matching, with the first matching column winning.
	 * findColumn exposes the index that a label resolves to.
	 */
	public final String getString(String columnName) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getString(columnName);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Same NULL-as-false rule as getBoolean(int). The label lookup and the read both happen inside
	 * one forwarded call, so both run under a single hold of the lock.
	 */
	public final boolean getBoolean(String columnName) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getBoolean(columnName);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	public final byte getByte(String columnName) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getByte(columnName);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	public final short getShort(String columnName) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getShort(columnName);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Same NULL-as-zero rule as getInt(int). An unknown label makes the wrapped result set throw,
	 * and the exception is translated like any other.
	 */
	public final int getInt(String columnName) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getInt(columnName);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	public final long getLong(String columnName) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getLong(columnName);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	public final float getFloat(String columnName) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getFloat(columnName);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	public final double getDouble(String columnName) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getDouble(columnName);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Deprecated label form that takes a scale. It behaves like getBigDecimal(int, int) once the
	 * label is resolved.
	 */
	public final BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getBigDecimal(columnName, scale);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Returns the driver's array without copying it, the same as the index overload.
	 */
	public final byte[] getBytes(String columnName) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getBytes(columnName);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Uses the default time zone under the contract, like getDate(int). Pass a Calendar to one of
	 * the overloads below to choose the zone.
	 */
	public final Date getDate(String columnName) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getDate(columnName);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	public final Time getTime(String columnName) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getTime(columnName);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	public final Timestamp getTimestamp(String columnName) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getTimestamp(columnName);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Returns an unwrapped stream. Finish reading it before the next cursor move or column read,
	 * because the lock no longer guards it once this call returns.
	 */
	public final InputStream getAsciiStream(String columnName) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getAsciiStream(columnName);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * The warning suppression only silences the compiler for the call to the deprecated wrapped
	 * method. At run time the method acts like every other forwarder.
	 */
	@SuppressWarnings("deprecation")
	public final InputStream getUnicodeStream(String columnName) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getUnicodeStream(columnName);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * The binary stream is returned as the driver built it, outside any later locking.
	 */
	public final InputStream getBinaryStream(String columnName) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getBinaryStream(columnName);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Returns the head of the wrapped result set's warning chain, or null when there is none,
	 * under the ResultSet contract. The warning objects are not wrapped.
	 */
	public final SQLWarning getWarnings() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getWarnings();
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Clears only the wrapped result set's chain. Warnings held by the statement or the connection
	 * are separate objects and are not touched here.
	 */
	public final void clearWarnings() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.clearWarnings();
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Returns the driver's name for the positioned-update cursor. Under the contract, a driver
	 * without positioned updates throws, and checkException translates that exception.
	 */
	public final String getCursorName() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getCursorName();
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * The only getter whose result is wrapped. Each call builds a new ResultSetMetaDataHandle
	 * around the driver metadata with the same connection handle, so two calls give two distinct
	 * objects, and comparing them by identity fails.
	 */
	public final ResultSetMetaData getMetaData() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				// The metadata handle is constructed inside the try, so any exception from the
				// driver's getMetaData or from that constructor is translated before it reaches
				// the caller.
				return new ResultSetMetaDataHandle(mConnectionHandle, mResultSet.getMetaData());
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * The Java type follows the driver's default mapping for the column's SQL type. SQL NULL gives
	 * null, so wasNull is not needed to detect it.
	 */
	public final Object getObject(int columnIndex) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getObject(columnIndex);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Same mapping as getObject(int), with the column found by label first.
	 */
	public final Object getObject(String columnName) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getObject(columnName);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Turns a label into the 1-based index used by the index overloads. For example, for a query
	 * selecting id then name, findColumn("name") gives 2, because the contract numbers columns
	 * left to right.
	 */
	public final int findColumn(String columnName) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.findColumn(columnName);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * The Reader is returned unwrapped and, under the contract, is only good until the cursor
	 * moves or another column is read.
	 */
	public final Reader getCharacterStream(int columnIndex) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getCharacterStream(columnIndex);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	public final Reader getCharacterStream(String columnName) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getCharacterStream(columnName);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Unlike the deprecated overload, this one takes no scale argument, so the value keeps
	 * whatever scale the wrapped result set reports.
	 */
	public final BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getBigDecimal(columnIndex);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	public final BigDecimal getBigDecimal(String columnName) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getBigDecimal(columnName);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Under the contract, this returns false for a result set that has no rows, so it can test for
	 * emptiness before the first next. Support for it on forward-only result sets is optional.
	 */
	public final boolean isBeforeFirst() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.isBeforeFirst();
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Becomes true only after a cursor move has gone past the last row, and is false for an empty
	 * result set.
	 */
	public final boolean isAfterLast() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.isAfterLast();
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * True only while the cursor sits on row 1.
	 */
	public final boolean isFirst() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.isFirst();
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * To answer, the wrapped result set may have to read one row ahead, and that read happens
	 * while the lock is held.
	 */
	public final boolean isLast() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.isLast();
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Cursor jumps like this need a scrollable result set. On TYPE_FORWARD_ONLY the wrapped result
	 * set throws, and the translated exception reaches the caller.
	 */
	public final void beforeFirst() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.beforeFirst();
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Moves past the last row. A following previous call then lands on the last row, if there is
	 * one.
	 */
	public final void afterLast() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.afterLast();
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Returns false, with no current row, when the result set has no rows.
	 */
	public final boolean first() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.first();
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Like first, it returns false for an empty result set and needs a scrollable type.
	 */
	public final boolean last() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.last();
			} catch (Exception ex) {
				throw checkException (ex);
			}
		}
	}

	/**
	 * 1-based number of the current row, or 0 when there is no current row, as the contract
	 * defines it.
	 */
	public final int getRow() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getRow();
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Negative numbers count back from the end: absolute(-1) is the last row and absolute(-2) the
	 * one before it. absolute(0) puts the cursor before the first row and returns false.
	 */
	public final boolean absolute(int row) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.absolute(row);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * relative(0) is allowed and leaves the cursor where it is. Moving past either end leaves the
	 * cursor before the first row or after the last one, and returns false.
	 */
	public final boolean relative(int rows) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.relative(rows);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * The backward counterpart of next. It returns false once the cursor goes before the first
	 * row.
	 */
	public final boolean previous() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.previous();
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Takes ResultSet.FETCH_FORWARD, FETCH_REVERSE or FETCH_UNKNOWN as a hint to the driver. The
	 * value is not checked at this level.
	 */
	public final void setFetchDirection(int direction) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.setFetchDirection(direction);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	public final int getFetchDirection() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getFetchDirection();
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * A size of 0 lets the driver choose. A negative size is rejected by the wrapped result set
	 * under the contract, not by this method.
	 */
	public final void setFetchSize(int rows) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.setFetchSize(rows);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	public final int getFetchSize() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getFetchSize();
			} catch (Exception ex) {
				throw checkException (ex);
			}
		}
	}

	/**
	 * Tells whether the scroll methods above can be used; TYPE_FORWARD_ONLY rules them out.
	 */
	public final int getType() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getType();
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * A CONCUR_READ_ONLY result set rejects the update methods below, and each rejection comes
	 * back through checkException.
	 */
	public final int getConcurrency() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getConcurrency();
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Under the contract, whether an updated row is detected depends on the driver's
	 * ownUpdatesAreVisible support, so false does not prove that no update happened.
	 */
	public final boolean rowUpdated() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.rowUpdated();
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Same visibility caveat as rowUpdated, applied to rows added through insertRow.
	 */
	public final boolean rowInserted() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.rowInserted();
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Same visibility caveat again; depending on the driver, a deleted row may stay in the result
	 * set.
	 */
	public final boolean rowDeleted() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.rowDeleted();
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * The update methods change the current row, or the insert row after moveToInsertRow, only in
	 * the wrapped result set's buffer. Nothing reaches the database until updateRow or insertRow,
	 * and cancelRowUpdates or a cursor move drops the pending changes.
	 */
	public final void updateNull(int columnIndex) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateNull(columnIndex);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Buffers the value the same way updateNull does. Only updateRow or insertRow makes it take
	 * effect.
	 */
	public final void updateBoolean(int columnIndex, boolean x) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateBoolean(columnIndex, x);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	public final void updateByte(int columnIndex, byte x) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateByte(columnIndex, x);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	public final void updateShort(int columnIndex, short x) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateShort(columnIndex, x);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	public final void updateInt(int columnIndex, int x) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateInt(columnIndex, x);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	public final void updateLong(int columnIndex, long x) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateLong(columnIndex, x);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	public final void updateFloat(int columnIndex, float x) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateFloat(columnIndex, x);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	public final void updateDouble(int columnIndex, double x) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateDouble(columnIndex, x);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Passes the BigDecimal through with its own scale. A null value has the same effect as
	 * updateNull under the contract.
	 */
	public final void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateBigDecimal(columnIndex, x);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * A null string sets SQL NULL in the buffered row.
	 */
	public final void updateString(int columnIndex, String x) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateString(columnIndex, x);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * The array reference is passed on to the wrapped result set without being copied here.
	 */
	public final void updateBytes(int columnIndex, byte[] x) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateBytes(columnIndex, x);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	public final void updateDate(int columnIndex, Date x) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateDate(columnIndex, x);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	public final void updateTime(int columnIndex, Time x) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateTime(columnIndex, x);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	public final void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateTimestamp(columnIndex, x);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Here length counts bytes. This int overload and the long one further down are separate
	 * forwarders, and each goes to the matching wrapped overload.
	 */
	public final void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateAsciiStream(columnIndex, x, length);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	public final void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateBinaryStream(columnIndex, x, length);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Here length counts characters of the Reader, not bytes.
	 */
	public final void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateCharacterStream(columnIndex, x, length);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Under the contract, scale applies to DECIMAL and NUMERIC values and is ignored for other
	 * types.
	 */
	public final void updateObject(int columnIndex, Object x, int scale) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateObject(columnIndex, x, scale);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * The driver picks the SQL type from the Java class of x.
	 */
	public final void updateObject(int columnIndex, Object x) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateObject(columnIndex, x);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Label form of updateNull. The label is resolved by the wrapped result set at the time of the
	 * call.
	 */
	public final void updateNull(String columnName) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateNull(columnName);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	public final void updateBoolean(String columnName, boolean x) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateBoolean(columnName, x);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	public final void updateByte(String columnName, byte x) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateByte(columnName, x);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	public final void updateShort(String columnName, short x) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateShort(columnName, x);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	public final void updateInt(String columnName, int x) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateInt(columnName, x);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	public final void updateLong(String columnName, long x) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateLong(columnName, x);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	public final void updateFloat(String columnName, float x) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateFloat(columnName, x);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	public final void updateDouble(String columnName, double x) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateDouble(columnName, x);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	public final void updateBigDecimal(String columnName, BigDecimal x) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateBigDecimal(columnName, x);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Same buffering as updateString(int); the change takes effect at updateRow or insertRow.
	 */
	public final void updateString(String columnName, String x) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateString(columnName, x);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	public final void updateBytes(String columnName, byte[] x) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateBytes(columnName, x);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	public final void updateDate(String columnName, Date x) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateDate(columnName, x);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	public final void updateTime(String columnName, Time x) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateTime(columnName, x);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	public final void updateTimestamp(String columnName, Timestamp x) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateTimestamp(columnName, x);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Label form of the byte-counted ASCII stream update.
	 */
	public final void updateAsciiStream(String columnName, InputStream x, int length) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateAsciiStream(columnName, x, length);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	public final void updateBinaryStream(String columnName, InputStream x, int length) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateBinaryStream(columnName, x, length);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	public final void updateCharacterStream(String columnName, Reader reader, int length) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateCharacterStream(columnName, reader, length);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Same scale rule as updateObject(int, Object, int), with the column found by label.
	 */
	public final void updateObject(String columnName, Object x, int scale) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateObject(columnName, x, scale);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	public final void updateObject(String columnName, Object x) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateObject(columnName, x);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Only valid while the cursor is on the insert row after moveToInsertRow. It writes the
	 * buffered columns to the database and into the wrapped result set.
	 */
	public final void insertRow() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.insertRow();
			} catch (Exception ex) {
				throw checkException (ex);
			}
		}
	}

	/**
	 * Writes the pending update values for the current row. It is not allowed while the cursor is
	 * on the insert row.
	 */
	public final void updateRow() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateRow();
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Removes the current row from the database and from the wrapped result set. It is not allowed
	 * on the insert row.
	 */
	public final void deleteRow() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.deleteRow();
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Reads the current row again from the database, dropping any update values that updateRow has
	 * not yet written.
	 */
	public final void refreshRow() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.refreshRow();
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Throws away the buffered update values for the current row. It has no effect once updateRow
	 * has already run.
	 */
	public final void cancelRowUpdates() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.cancelRowUpdates();
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Remembers the current position so moveToCurrentRow can go back to it. Until update calls
	 * fill it, the insert row holds no set values.
	 */
	public final void moveToInsertRow() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.moveToInsertRow();
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Leaves the insert row and returns to the position saved by moveToInsertRow. Outside the
	 * insert row it has no effect.
	 */
	public final void moveToCurrentRow() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.moveToCurrentRow();
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Returns the statement given to the constructor, which is null if null was passed, without
	 * asking the wrapped result set. Nothing inside the try can throw, but the validity check
	 * still runs first, so an invalid pool makes even this call fail.
	 */
	@Override
	public final Statement getStatement() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mParentStatement;
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * The map from SQL user-defined type names to Java classes goes to the wrapped result set
	 * unchanged.
	 */
	@Override
	public final Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getObject(columnIndex, map);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Here i is the 1-based column index. The Ref comes back unwrapped.
	 */
	@Override
	public final Ref getRef(int i) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getRef(i);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * The Blob comes back unwrapped, so later reads and writes on it skip the lock and the
	 * validity check, as the streams above do.
	 */
	@Override
	public final Blob getBlob(int i) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getBlob(i);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Same unwrapped lifetime as getBlob, but for character data.
	 */
	@Override
	public final Clob getClob(int i) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getClob(i);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * The returned Array gives access to its elements outside this handle's locking.
	 */
	@Override
	public final Array getArray(int i) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getArray(i);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Label form of the custom-type mapping lookup.
	 */
	@Override
	public final Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getObject(columnLabel, map);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	@Override
	public final Ref getRef(String colName) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getRef(colName);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	@Override
	public final Blob getBlob(String colName) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getBlob(colName);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	@Override
	public final Clob getClob(String colName) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getClob(colName);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	@Override
	public final Array getArray(String colName) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getArray(colName);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * The Calendar gives the time zone used to build the Date when the database stores none. For
	 * example, a Calendar for UTC turns a stored date into midnight UTC rather than midnight in
	 * the JVM's default zone.
	 */
	@Override
	public final Date getDate(int columnIndex, Calendar cal) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getDate(columnIndex, cal);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	@Override
	public final Date getDate(String columnName, Calendar cal) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getDate(columnName, cal);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Same time-zone rule as getDate with a Calendar, applied to a time-of-day value.
	 */
	@Override
	public final Time getTime(int columnIndex, Calendar cal) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getTime(columnIndex, cal);
			} catch (Exception ex) {
				throw checkException (ex);
			}
		}
	}

	@Override
	public final Time getTime(String columnName, Calendar cal) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getTime(columnName, cal);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * The Calendar decides which zone the stored wall-clock timestamp is read in, which changes
	 * the instant that the returned Timestamp stands for.
	 */
	@Override
	public final Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getTimestamp(columnIndex, cal);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	@Override
	public final Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getTimestamp(columnName, cal);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Under the contract, a malformed stored value makes the wrapped result set throw
	 * SQLException, which then goes through checkException.
	 */
	@Override
	public final URL getURL(int columnIndex) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getURL(columnIndex);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Buffers an Array value for the current row or the insert row, like the other update methods.
	 */
	@Override
	public final void updateArray(int columnIndex, Array x) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateArray(columnIndex, x);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	@Override
	public final void updateBlob(int columnIndex, Blob x) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateBlob(columnIndex, x);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	@Override
	public final void updateClob(int columnIndex, Clob x) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateClob(columnIndex, x);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	@Override
	public final void updateRef(int columnIndex, Ref x) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateRef(columnIndex, x);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Label form of getURL, with the same rule for malformed values.
	 */
	@Override
	public final URL getURL(String columnName) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getURL(columnName);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	@Override
	public final void updateArray(String columnName, Array x) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateArray(columnName, x);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	@Override
	public final void updateBlob(String columnName, Blob x) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateBlob(columnName, x);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	@Override
	public final void updateClob(String columnName, Clob x) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateClob(columnName, x);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	@Override
	public final void updateRef(String columnName, Ref x) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateRef(columnName, x);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Reports HOLD_CURSORS_OVER_COMMIT or CLOSE_CURSORS_AT_COMMIT, as decided by the wrapped
	 * result set.
	 */
	@Override
	public final int getHoldability() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getHoldability();
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * National-character counterpart of getCharacterStream. The Reader is again returned outside
	 * the lock.
	 */
	@Override
	public final Reader getNCharacterStream(int columnIndex) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getNCharacterStream(columnIndex);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	@Override
	public final Reader getNCharacterStream(String columnLabel) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getNCharacterStream(columnLabel);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Unwrapped NClob for a national-character large object column.
	 */
	@Override
	public final NClob getNClob(int columnIndex) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getNClob(columnIndex);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	@Override
	public final NClob getNClob(String columnLabel) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getNClob(columnLabel);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Reads NCHAR, NVARCHAR or LONGNVARCHAR columns as a Java String.
	 */
	@Override
	public final String getNString(int columnIndex) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getNString(columnIndex);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	@Override
	public final String getNString(String columnLabel) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getNString(columnLabel);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * The RowId is driver-specific and is returned unwrapped.
	 */
	@Override
	public final RowId getRowId(int columnIndex) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getRowId(columnIndex);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	@Override
	public final RowId getRowId(String columnLabel) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getRowId(columnLabel);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Under the contract, the SQLXML object is only valid for the transaction it was created in,
	 * and it is not wrapped here.
	 */
	@Override
	public final SQLXML getSQLXML(int columnIndex) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getSQLXML(columnIndex);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	@Override
	public final SQLXML getSQLXML(String columnLabel) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getSQLXML(columnLabel);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Goes through the validity gate like every other method, so whenever the pool is invalid it
	 * throws instead of answering. It cannot be used to check a handle whose pool is gone.
	 */
	@Override
	public final boolean isClosed() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.isClosed();
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Overloads with no length read the stream to its end. Under the contract, drivers may handle
	 * them less efficiently than the length-taking forms.
	 */
	@Override
	public final void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateAsciiStream(columnIndex, x);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	@Override
	public final void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateAsciiStream(columnLabel, x);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Long-length form, for streams longer than Integer.MAX_VALUE bytes.
	 */
	@Override
	public final void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateAsciiStream(columnIndex, x, length);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	@Override
	public final void updateAsciiStream(String col, InputStream x, long length) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateAsciiStream(col, x, length);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	@Override
	public final void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateBinaryStream(columnIndex, x);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	@Override
	public final void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateBinaryStream(columnLabel, x);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Here idx and col are the same column index and label as in the sibling overloads.
	 */
	@Override
	public final void updateBinaryStream(int idx, InputStream x, long length) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateBinaryStream(idx, x, length);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	@Override
	public final void updateBinaryStream(String col, InputStream x, long length) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateBinaryStream(col, x, length);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Fills a BLOB column from the stream until it ends. Nothing is read here; the wrapped result
	 * set does the reading.
	 */
	@Override
	public final void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateBlob(columnIndex, inputStream);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	@Override
	public final void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateBlob(columnLabel, inputStream);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * With a length, the wrapped result set reads exactly that many bytes. Under the contract, a
	 * stream with fewer bytes causes an SQLException.
	 */
	@Override
	public final void updateBlob(int idx, InputStream inputStream, long length) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateBlob(idx, inputStream, length);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	@Override
	public final void updateBlob(String col, InputStream inputStream, long length) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateBlob(col, inputStream, length);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * The no-length Reader form; the Reader is read until it ends.
	 */
	@Override
	public final void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateCharacterStream(columnIndex, x);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	@Override
	public final void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateCharacterStream(columnLabel, reader);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	@Override
	public final void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateCharacterStream(columnIndex, x, length);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	@Override
	public final void updateCharacterStream(String col, Reader reader, long length) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateCharacterStream(col, reader, length);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Fills a CLOB column from a Reader instead of a Clob object.
	 */
	@Override
	public final void updateClob(int columnIndex, Reader reader) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateClob(columnIndex, reader);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	@Override
	public final void updateClob(String columnLabel, Reader reader) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateClob(columnLabel, reader);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Under the contract, a Reader with fewer than length characters causes an SQLException.
	 */
	@Override
	public final void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateClob(columnIndex, reader, length);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	@Override
	public final void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateClob(columnLabel, reader, length);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * National-character form of updateCharacterStream.
	 */
	@Override
	public final void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateNCharacterStream(columnIndex, x);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	@Override
	public final void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateNCharacterStream(columnLabel, reader);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	@Override
	public final void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateNCharacterStream(columnIndex, x, length);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	@Override
	public final void updateNCharacterStream(String col, Reader reader, long length) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateNCharacterStream(col, reader, length);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Buffers an existing NClob object rather than reading from a stream.
	 */
	@Override
	public final void updateNClob(int columnIndex, NClob clob) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateNClob(columnIndex, clob);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	@Override
	public final void updateNClob(String columnLabel, NClob clob) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateNClob(columnLabel, clob);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Fills an NCLOB column from a Reader until it ends.
	 */
	@Override
	public final void updateNClob(int columnIndex, Reader reader) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateNClob(columnIndex, reader);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	@Override
	public final void updateNClob(String columnLabel, Reader reader) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateNClob(columnLabel, reader);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	@Override
	public final void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateNClob(columnIndex, reader, length);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	@Override
	public final void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateNClob(columnLabel, reader, length);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Sets an NCHAR, NVARCHAR or LONGNVARCHAR column from a Java String.
	 */
	@Override
	public final void updateNString(int columnIndex, String string) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateNString(columnIndex, string);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	@Override
	public final void updateNString(String columnLabel, String string) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateNString(columnLabel, string);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Buffers a RowId value. Whether a RowId column can be updated is decided by the wrapped
	 * result set.
	 */
	@Override
	public final void updateRowId(int columnIndex, RowId x) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateRowId(columnIndex, x);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	@Override
	public final void updateRowId(String columnLabel, RowId x) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateRowId(columnLabel, x);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Under the contract, the SQLXML must be writable and already filled when updateRow or
	 * insertRow runs.
	 */
	@Override
	public final void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateSQLXML(columnIndex, xmlObject);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	@Override
	public final void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				mResultSet.updateSQLXML(columnLabel, xmlObject);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * The question goes to the wrapped result set, so the answer describes the driver object and
	 * not this handle.
	 */
	@Override
	public final boolean isWrapperFor(Class<?> iface) throws SQLException {
		synchronized (mReassignmentControl)	{
			checkPoolValidity();
			try	{
				return mResultSet.isWrapperFor(iface);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Returns the driver object, or whatever it unwraps to. Calls on that object skip
	 * mReassignmentControl, the validity check and exception translation.
	 */
	@Override
	public final <T> T unwrap(Class<T> iface) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.unwrap(iface);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Converts the column to the requested Java type, for example getObject(1, Long.class). An
	 * unsupported conversion makes the wrapped result set throw, and the exception is translated
	 * as usual.
	 */
	@Override
	public final <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mResultSet.getObject(columnIndex, type);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

	/**
	 * Label form of the typed getObject, and the last forwarder. Like every other method, it holds
	 * the lock and runs the validity check before delegating.
	 */
	@Override
	public final <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
		synchronized (mReassignmentControl)	{
			checkPoolValidity();
			try	{
				return mResultSet.getObject(columnLabel, type);
			} catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

}
