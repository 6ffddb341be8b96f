/*
 * Wraps a driver ResultSetMetaData so that every query about result columns passes through the
 * same gate as the pooled connection it came from. Each call locks the ReassignmentControl taken
 * from the ConnectionHandle at construction and asks the handle to check pool validity. It then
 * forwards to the driver metadata, and if that throws, it hands the exception to the handle's
 * checkException and throws what that returns. The lock makes these calls run one at a time with
 * any other code synchronized on the same control object.
 */
package peltanex.jdbcx.pooling;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public final class ResultSetMetaDataHandle implements ResultSetMetaData {

	/**
	 * Supplies the validity check and the exception mapping; both private helpers below only
	 * delegate to it.
	 */
	private final ConnectionHandle mConnectionHandle;
	/**
	 * Read once in the constructor and kept for the life of this handle; every public method
	 * synchronizes on this object.
	 */
	private final ReassignmentControl mReassignmentControl;
	/**
	 * Receives every call; column numbers are passed on unchanged, so JDBC's one-based numbering
	 * and any out-of-range error come from the driver.
	 */
	private final ResultSetMetaData mMetaData;

	
	/**
	 * A null connection handle fails here with NullPointerException when the control is read; the
	 * metadata argument is not checked until a method uses it.
	 */
	public ResultSetMetaDataHandle(ConnectionHandle aConnectionHandle, ResultSetMetaData aMetaData) {
		mConnectionHandle = aConnectionHandle;
		mReassignmentControl = mConnectionHandle.getReassignmentControl();
		mMetaData = aMetaData;
	}
	
	private final void checkPoolValidity() throws SQLException {
		mConnectionHandle.checkPoolValidity();
	}
	
	/**
	 * Returns rather than throws, so each catch block can end with throw checkException(ex).
	 * Because the catch blocks take Exception, runtime exceptions from the driver are routed here
	 * as well.
	 */
	private final SQLException checkException(Exception ex) {
		return mConnectionHandle.checkException(ex);
	}

	/**
	 * Every method below follows this pattern. The validity check runs inside the lock but before
	 * the try, so a SQLException from it goes straight to the caller, not through checkException,
	 * and the driver is never called. The column count needs no index and is the upper bound for
	 * every column argument below.
	 */
	@Override
	public final int getColumnCount() throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mMetaData.getColumnCount();
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final boolean isAutoIncrement(int column) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mMetaData.isAutoIncrement(column);
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final boolean isCaseSensitive(int column) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mMetaData.isCaseSensitive(column);
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final boolean isSearchable(int column) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mMetaData.isSearchable(column);
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final boolean isCurrency(int column) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mMetaData.isCurrency(column);
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	/**
	 * The driver's nullability code is returned unchanged, so callers compare it against the
	 * ResultSetMetaData constants.
	 */
	@Override
	public final int isNullable(int column) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mMetaData.isNullable(column);
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final boolean isSigned(int column) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mMetaData.isSigned(column);
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final int getColumnDisplaySize(int column) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mMetaData.getColumnDisplaySize(column);
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final String getColumnLabel(int column) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mMetaData.getColumnLabel(column);
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final String getColumnName(int column) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mMetaData.getColumnName(column);
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final String getSchemaName(int column) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mMetaData.getSchemaName(column);
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final int getPrecision(int column) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mMetaData.getPrecision(column);
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final int getScale(int column) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mMetaData.getScale(column);
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final String getTableName(int column) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mMetaData.getTableName(column);
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final String getCatalogName(int column) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mMetaData.getCatalogName(column);
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final int getColumnType(int column) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mMetaData.getColumnType(column);
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final String getColumnTypeName(int column) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mMetaData.getColumnTypeName(column);
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final boolean isReadOnly(int column) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mMetaData.isReadOnly(column);
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final boolean isWritable(int column) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mMetaData.isWritable(column);
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final boolean isDefinitelyWritable(int column) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mMetaData.isDefinitelyWritable(column);
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	@Override
	public final String getColumnClassName(int column) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mMetaData.getColumnClassName(column);
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	/**
	 * Asks the driver metadata, not this handle, so a query naming this wrapper class gets the
	 * driver's answer.
	 */
	@Override
	public final boolean isWrapperFor(Class<?> iface) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mMetaData.isWrapperFor(iface);
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}
	
	/**
	 * The object comes straight from the driver metadata, with no handle around it.
	 */
	@Override
	public final <T> T unwrap(Class<T> iface) throws SQLException {
		synchronized (mReassignmentControl) {
			checkPoolValidity();
			try {
				return mMetaData.unwrap(iface);
			}
			catch (Exception ex) {
				throw checkException(ex);
			}
		}
	}

}
