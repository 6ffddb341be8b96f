/*
 * Wraps a driver ParameterMetaData so that each call made through a pooled connection handle is
 * serialized on a lock object and checked against the pool before it runs. Each public method
 * takes the lock, asks the connection handle whether the pool is still usable, then forwards to
 * the wrapped object. Any exception from the forwarded call, checked or unchecked, is handed to
 * the connection handle, and the SQLException it returns is thrown. Apart from the three
 * references fixed at construction, the wrapper keeps no state.
 */
package peltanex.jdbcx.pooling;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * ParameterMetaData wrapper for handles.
 */
public final class ParameterMetaDataHandle implements ParameterMetaData {

    /**
     * Receives every pool-validity check and every exception thrown by a forwarded call.
     */
    private final ConnectionHandle mConnectionHandle;

    /**
     * Lock object read once from the connection handle. A later change to the handle's control
     * object is not seen by this wrapper.
     */
    private final ReassignmentControl mReassignmentControl;

    /**
     * Driver-level object that receives every forwarded call.
     */
    private final ParameterMetaData mMetaData;

    public ParameterMetaDataHandle(final ConnectionHandle aConnectionHandle, final ParameterMetaData aMetaData) {
        this.mConnectionHandle = aConnectionHandle;
        // Runs after mConnectionHandle is assigned, so a null connection handle fails here with a
        // NullPointerException rather than on first use.
        this.mReassignmentControl = this.mConnectionHandle.getReassignmentControl();
        this.mMetaData = aMetaData;
    }

    private final void checkPoolValidity() throws SQLException {
        // Called inside the synchronized block before the forwarded call, so the check and the
        // call run under the same lock.
        mConnectionHandle.checkPoolValidity();
    }

    private final SQLException checkException(Exception ex) {
        // Returns the exception instead of throwing it, so callers can write throw
        // checkException(ex) and the compiler treats every catch path as ending in a throw.
        return mConnectionHandle.checkException(ex);
    }

    /**
     * @see java.sql.ParameterMetaData#getParameterCount()
     */
    @Override
    public final int getParameterCount() throws SQLException {
        // The same steps repeat in every method below: lock, pool check, forward, map the failure.
        // The pool check sits outside the try, so if it throws, the wrapped object is never
        // touched and that exception does not go through checkException.
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                return mMetaData.getParameterCount();
            } catch (Exception ex) {
                // Exception is caught here, not just SQLException, so runtime failures from the
                // driver also come back as the SQLException chosen by the connection handle.
                throw checkException(ex);
            }
        }
    }

    /**
     * @see java.sql.ParameterMetaData#getParameterMode(int)
     */
    @Override
    public final int getParameterMode(int param) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                // Parameter numbers are 1-based as in JDBC. An out-of-range number makes the
                // driver throw, and that exception is mapped in the same way.
                return mMetaData.getParameterMode(param);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /**
     * @see java.sql.ParameterMetaData#getParameterType(int)
     */
    @Override
    public final int getParameterType(int param) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                return mMetaData.getParameterType(param);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /**
     * @see java.sql.ParameterMetaData#getPrecision(int)
     */
    @Override
    public final int getPrecision(int param) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                return mMetaData.getPrecision(param);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /**
     * @see java.sql.ParameterMetaData#getScale(int)
     */
    @Override
    public final int getScale(int param) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                return mMetaData.getScale(param);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /**
     * @see java.sql.ParameterMetaData#isNullable(int)
     */
    @Override
    public final int isNullable(int param) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                return mMetaData.isNullable(param);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /**
     * @see java.sql.ParameterMetaData#isSigned(int)
     */
    @Override
    public final boolean isSigned(int param) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                return mMetaData.isSigned(param);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /**
     * @see java.sql.ParameterMetaData#getParameterClassName(int)
     */
    @Override
    public final String getParameterClassName(int param) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                return mMetaData.getParameterClassName(param);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /**
     * @see java.sql.ParameterMetaData#getParameterTypeName(int)
     */
    @Override
    public final String getParameterTypeName(int param) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                return mMetaData.getParameterTypeName(param);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see java.sql.Wrapper#isWrapperFor(java.lang.Class)
     */
    @Override
    public final boolean isWrapperFor(Class<?> iface) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                // Answered by the wrapped driver object, so the result describes what the driver
                // object wraps, not this class.
                return mMetaData.isWrapperFor(iface);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see java.sql.Wrapper#unwrap(java.lang.Class)
     */
    @Override
    public final <T> T unwrap(Class<T> iface) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                // Returns the driver's object, or whatever that object unwraps to, without a new
                // handle. Calls on the result therefore skip this lock and the pool check.
                return mMetaData.unwrap(iface);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }
}
