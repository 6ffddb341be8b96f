/*
 * Wraps a driver PreparedStatement for a pooled connection handle, forwarding parameter setters
 * and execution calls under the same lock, pool check and exception mapping as
 * ParameterMetaDataHandle. It extends StatementHandle, which receives the same driver statement
 * and supplies the inherited mConnectionHandle and mReassignmentControl. This class keeps its own
 * typed reference to reach the PreparedStatement-only methods. Three kinds of result are wrapped
 * in their own handle classes bound to the same connection handle: the query result set, the
 * result-set metadata and the parameter metadata. Calls on those objects therefore keep going
 * through the pool checks, while plain values and counts come back unchanged.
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
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * PreparedStatement wrapper for handles
 */
@SuppressWarnings("deprecation")
public final class PreparedStatementHandle extends StatementHandle implements PreparedStatement {

    /**
     * Same driver object that is passed to the superclass constructor. It is kept with its
     * PreparedStatement type so the overrides here can call parameter and execute methods without
     * casts.
     */
    private final PreparedStatement mPreparedStatement;

    public PreparedStatementHandle(final ConnectionHandle aConnectionHandle, final PreparedStatement aPreparedStatement) {
        // The superclass is set up first. mPreparedStatement is assigned afterwards, so it is
        // still null while the super constructor runs.
        super(aConnectionHandle, aPreparedStatement);
        this.mPreparedStatement = aPreparedStatement;
    }

    private final void checkPoolValidity() throws SQLException {
        // mConnectionHandle is inherited. This private helper only forwards, as the matching
        // helper does in ParameterMetaDataHandle.
        mConnectionHandle.checkPoolValidity();
    }

    private final SQLException checkException(Exception ex) {
        // Gives back the SQLException to throw instead of throwing it, so every catch block below
        // ends in a single throw statement.
        return mConnectionHandle.checkException(ex);
    }

    /**
     * @see java.sql.PreparedStatement#executeQuery()
     */
    @Override
    public final ResultSet executeQuery() throws SQLException {
        // The lock is held for the whole driver call, including the time the query takes to
        // execute. Any other call that synchronizes on the same control object waits until the
        // query returns.
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                // The result set is wrapped with this handle as its owning statement, not the
                // driver statement. If executeQuery throws, no ResultSetHandle is built and the
                // failure goes through checkException.
                ResultSetHandle resultSet = new ResultSetHandle(this.mConnectionHandle, this, this.mPreparedStatement
                        .executeQuery());
                return resultSet;
            } catch (Exception ex) {
                // Exception is caught broadly, so unchecked failures from the driver are also
                // turned into the SQLException that the connection handle returns.
                throw checkException(ex);
            }
        }
    }

    /**
     * @see java.sql.PreparedStatement#executeUpdate()
     */
    @Override
    public final int executeUpdate() throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                // The driver's row count is returned as is. Under JDBC it is 0 for statements that
                // return nothing, such as DDL.
                return mPreparedStatement.executeUpdate();
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /**
     * @see java.sql.PreparedStatement#setNull(int, int)
     */
    @Override
    public final void setNull(int parameterIndex, int sqlType) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                // sqlType is a java.sql.Types code and is passed straight through without any
                // check in the wrapper.
                mPreparedStatement.setNull(parameterIndex, sqlType);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /**
     * @see java.sql.PreparedStatement#setBoolean(int, boolean)
     */
    @Override
    public final void setBoolean(int parameterIndex, boolean x) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                mPreparedStatement.setBoolean(parameterIndex, x);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /**
     * @see java.sql.PreparedStatement#setByte(int, byte)
     */
    @Override
    public final void setByte(int parameterIndex, byte x) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                mPreparedStatement.setByte(parameterIndex, x);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /**
     * @see java.sql.PreparedStatement#setShort(int, short)
     */
    @Override
    public final void setShort(int parameterIndex, short x) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                mPreparedStatement.setShort(parameterIndex, x);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /**
     * @see java.sql.PreparedStatement#setInt(int, int)
     */
    @Override
    public final void setInt(int parameterIndex, int x) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                // Like every setter here, this only records a value on the driver statement, and
                // nothing runs until an execute method is called. The wrapper keeps no record of
                // which indexes have been set.
                mPreparedStatement.setInt(parameterIndex, x);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /**
     * @see java.sql.PreparedStatement#setLong(int, long)
     */
    @Override
    public final void setLong(int parameterIndex, long x) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                mPreparedStatement.setLong(parameterIndex, x);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /**
     * @see java.sql.PreparedStatement#setFloat(int, float)
     */
    @Override
    public final void setFloat(int parameterIndex, float x) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                mPreparedStatement.setFloat(parameterIndex, x);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /**
     * @see java.sql.PreparedStatement#setDouble(int, double)
     */
    @Override
    public final void setDouble(int parameterIndex, double x) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                mPreparedStatement.setDouble(parameterIndex, x);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /**
     * @see java.sql.PreparedStatement#setBigDecimal(int, java.math.BigDecimal)
     */
    @Override
    public final void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                // x reaches the driver unchanged, so a null reference is handled by the driver's
                // own rules.
                mPreparedStatement.setBigDecimal(parameterIndex, x);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /**
     * @see java.sql.PreparedStatement#setString(int, java.lang.String)
     */
    @Override
    public final void setString(int parameterIndex, String x) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                mPreparedStatement.setString(parameterIndex, x);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /**
     * @see java.sql.PreparedStatement#setBytes(int, byte[])
     */
    @Override
    public final void setBytes(int parameterIndex, byte[] x) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                // The array reference goes to the driver as given, and the wrapper makes no copy
                // of it.
                mPreparedStatement.setBytes(parameterIndex, x);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /**
     * @see java.sql.PreparedStatement#setDate(int, java.sql.Date)
     */
    @Override
    public final void setDate(int parameterIndex, Date x) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                mPreparedStatement.setDate(parameterIndex, x);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /**
     * @see java.sql.PreparedStatement#setTime(int, java.sql.Time)
     */
    @Override
    public final void setTime(int parameterIndex, Time x) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                mPreparedStatement.setTime(parameterIndex, x);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /**
     * @see java.sql.PreparedStatement#setTimestamp(int, java.sql.Timestamp)
     */
    @Override
    public final void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                mPreparedStatement.setTimestamp(parameterIndex, x);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /**
     * @see java.sql.PreparedStatement#setAsciiStream(int,
     * java.io.InputStream, int)
     */
    @Override
    public final void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                // The int-length form is forwarded as an int. The long and length-free forms
                // further down reach their own matching driver overloads, so the wrapper never
                // converts between them.
                mPreparedStatement.setAsciiStream(parameterIndex, x, length);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /**
     * @see java.sql.PreparedStatement#setUnicodeStream(int,
     * java.io.InputStream, int)
     */
    @Override
    public final void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                // This is the deprecated JDBC method that the class-level deprecation suppression
                // covers. It is forwarded exactly like the other setters.
                mPreparedStatement.setUnicodeStream(parameterIndex, x, length);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /**
     * @see java.sql.PreparedStatement#setBinaryStream(int,
     * java.io.InputStream, int)
     */
    @Override
    public final void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                // JDBC lets the driver read the stream when the statement executes, so the caller
                // must keep it open until then.
                mPreparedStatement.setBinaryStream(parameterIndex, x, length);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /**
     * @see java.sql.PreparedStatement#clearParameters()
     */
    @Override
    public final void clearParameters() throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                // Only the driver statement holds parameter values, so clearing them there leaves
                // nothing in the wrapper to reset.
                mPreparedStatement.clearParameters();
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /**
     * @see java.sql.PreparedStatement#setObject(int, java.lang.Object, int, int)
     */
    @Override
    public final void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                // Under JDBC, scale is the number of digits after the decimal point for DECIMAL
                // and NUMERIC targets and is ignored for other types.
                mPreparedStatement.setObject(parameterIndex, x, targetSqlType, scale);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /**
     * @see java.sql.PreparedStatement#setObject(int, java.lang.Object, int)
     */
    @Override
    public final void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                mPreparedStatement.setObject(parameterIndex, x, targetSqlType);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /**
     * @see java.sql.PreparedStatement#setObject(int, java.lang.Object)
     */
    @Override
    public final void setObject(int parameterIndex, Object x) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                // With no target type, the driver picks the SQL type from the Java class of x. The
                // wrapper does not inspect x.
                mPreparedStatement.setObject(parameterIndex, x);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /**
     * @see java.sql.PreparedStatement#execute()
     */
    @Override
    public final boolean execute() throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                // Returns true when the first result is a ResultSet. That result set is not
                // fetched or wrapped here; the caller obtains it with getResultSet.
                return mPreparedStatement.execute();
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /**
     * @see java.sql.PreparedStatement#addBatch()
     */
    @Override
    public final void addBatch() throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                // Adds the current parameter values to a batch that exists only on the driver
                // statement. Running or clearing it happens through the Statement batch methods.
                mPreparedStatement.addBatch();
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /**
     * @see java.sql.PreparedStatement#setCharacterStream(int,
     * java.io.Reader, int)
     */
    @Override
    public final void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                // Under JDBC, length counts characters, not bytes, for a Reader.
                mPreparedStatement.setCharacterStream(parameterIndex, reader, length);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /**
     * @see java.sql.PreparedStatement#setRef(int, java.sql.Ref)
     */
    @Override
    public final void setRef(int i, Ref x) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                mPreparedStatement.setRef(i, x);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /**
     * @see java.sql.PreparedStatement#setBlob(int, java.sql.Blob)
     */
    @Override
    public final void setBlob(int i, Blob x) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                // x is passed on whatever Blob implementation it is.
                mPreparedStatement.setBlob(i, x);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /**
     * @see java.sql.PreparedStatement#setClob(int, java.sql.Clob)
     */
    @Override
    public final void setClob(int i, Clob x) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                mPreparedStatement.setClob(i, x);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /**
     * @see java.sql.PreparedStatement#setArray(int, java.sql.Array)
     */
    @Override
    public final void setArray(int i, Array x) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                mPreparedStatement.setArray(i, x);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /**
     * @see java.sql.PreparedStatement#getMetaData()
     */
    @Override
    public final ResultSetMetaData getMetaData() throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                // Describes the columns the statement would return. The metadata is wrapped so
                // that later calls on it also go through mConnectionHandle's pool check and
                // exception mapping.
                return new ResultSetMetaDataHandle(this.mConnectionHandle, this.mPreparedStatement.getMetaData());
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /**
     * @see java.sql.PreparedStatement#setDate(int, java.sql.Date, java.util.Calendar)
     */
    @Override
    public final void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                // The Calendar supplies the time zone the driver uses to build the value. The
                // wrapper neither reads nor changes it.
                mPreparedStatement.setDate(parameterIndex, x, cal);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /**
     * @see java.sql.PreparedStatement#setTime(int, java.sql.Time, java.util.Calendar)
     */
    @Override
    public final void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                mPreparedStatement.setTime(parameterIndex, x, cal);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /**
     * @see java.sql.PreparedStatement#setTimestamp(int, java.sql.Timestamp, java.util.Calendar)
     */
    @Override
    public final void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                mPreparedStatement.setTimestamp(parameterIndex, x, cal);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /**
     * @see java.sql.PreparedStatement#setNull(int, int, java.lang.String)
     */
    @Override
    public final void setNull(int paramIndex, int sqlType, String typeName) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                // Under JDBC, typeName matters for user-defined and REF parameters and may be
                // ignored for other types.
                mPreparedStatement.setNull(paramIndex, sqlType, typeName);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /**
     * @see java.sql.PreparedStatement#setURL(int, java.net.URL)
     */
    @Override
    public final void setURL(int parameterIndex, URL x) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                mPreparedStatement.setURL(parameterIndex, x);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /**
     * @see java.sql.PreparedStatement#getParameterMetaData()
     */
    @Override
    public final ParameterMetaData getParameterMetaData() throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                // The new ParameterMetaDataHandle takes its lock object from
                // mConnectionHandle.getReassignmentControl() when it is constructed, not from this
                // statement's mReassignmentControl field.
                return new ParameterMetaDataHandle(this.mConnectionHandle, this.mPreparedStatement
                        .getParameterMetaData());
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setAsciiStream(int, java.io.InputStream)
     */
    @Override
    public final void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                // With no length, the driver reads the stream to its end. A driver that does not
                // support this form throws, and that exception is mapped like any other failure.
                mPreparedStatement.setAsciiStream(parameterIndex, x);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setAsciiStream(int, java.io.InputStream, long)
     */
    @Override
    public final void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                mPreparedStatement.setAsciiStream(parameterIndex, x, length);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setBinaryStream(int, java.io.InputStream)
     */
    @Override
    public final void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                mPreparedStatement.setBinaryStream(parameterIndex, x);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setBinaryStream(int, java.io.InputStream,
     * long)
     */
    @Override
    public final void setBinaryStream(int pIndex, InputStream x, long length) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                // pIndex is the parameter index. Because length is a long here, values above
                // Integer.MAX_VALUE reach the driver without truncation.
                mPreparedStatement.setBinaryStream(pIndex, x, length);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setBlob(int, java.io.InputStream)
     */
    @Override
    public final void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                // The stream's bytes become a BLOB parameter. The wrapper does not buffer them, so
                // the stream must stay readable until execution.
                mPreparedStatement.setBlob(parameterIndex, inputStream);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setBlob(int, java.io.InputStream, long)
     */
    @Override
    public final void setBlob(int pIndex, InputStream inputStream, long length) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                // Under JDBC, length must equal the number of bytes in the stream.
                mPreparedStatement.setBlob(pIndex, inputStream, length);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setCharacterStream(int, java.io.Reader)
     */
    @Override
    public final void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                mPreparedStatement.setCharacterStream(parameterIndex, reader);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setCharacterStream(int, java.io.Reader, long)
     */
    @Override
    public final void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                mPreparedStatement.setCharacterStream(parameterIndex, reader, length);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setClob(int, java.io.Reader)
     */
    @Override
    public final void setClob(int parameterIndex, Reader reader) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                // The reader's characters become a CLOB parameter, handed to the driver without
                // buffering in the wrapper.
                mPreparedStatement.setClob(parameterIndex, reader);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setClob(int, java.io.Reader, long)
     */
    @Override
    public final void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                mPreparedStatement.setClob(parameterIndex, reader, length);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setNCharacterStream(int, java.io.Reader)
     */
    @Override
    public final void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                // Forwarded as national character data, and any character-set conversion is left
                // to the driver.
                mPreparedStatement.setNCharacterStream(parameterIndex, value);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setNCharacterStream(int, java.io.Reader, long)
     */
    @Override
    public final void setNCharacterStream(int pIndex, Reader value, long length) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                // pIndex is the parameter index, and length is passed as a long exactly as
                // received.
                mPreparedStatement.setNCharacterStream(pIndex, value, length);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setNClob(int, java.sql.NClob)
     */
    @Override
    public final void setNClob(int parameterIndex, NClob value) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                // value is handed over whatever NClob implementation it is.
                mPreparedStatement.setNClob(parameterIndex, value);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setNClob(int, java.io.Reader)
     */
    @Override
    public final void setNClob(int parameterIndex, Reader reader) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                mPreparedStatement.setNClob(parameterIndex, reader);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setNClob(int, java.io.Reader, long)
     */
    @Override
    public final void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                mPreparedStatement.setNClob(parameterIndex, reader, length);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setNString(int, java.lang.String)
     */
    @Override
    public final void setNString(int parameterIndex, String value) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                // National-character counterpart of setString. value reaches the driver unchanged.
                mPreparedStatement.setNString(parameterIndex, value);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setRowId(int, java.sql.RowId)
     */
    @Override
    public final void setRowId(int parameterIndex, RowId x) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                // RowId values are driver-specific. The wrapper passes x on and leaves acceptance
                // to the driver.
                mPreparedStatement.setRowId(parameterIndex, x);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setSQLXML(int, java.sql.SQLXML)
     */
    @Override
    public final void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
        synchronized (this.mReassignmentControl) {
            checkPoolValidity();
            try {
                // xmlObject is forwarded as is, and any driver failure goes through checkException
                // like every other call in this class.
                mPreparedStatement.setSQLXML(parameterIndex, xmlObject);
            } catch (Exception ex) {
                throw checkException(ex);
            }
        }
    }
}
