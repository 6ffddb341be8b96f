/*
 * Implements JDBC prepared statements on top of a server-side TBXStoredQuery. The constructor
 * parses the SQL, keeps either its native or its original text, and creates the stored query,
 * which then holds parameters and batches until close releases it. Each value setter turns a Java
 * value into a TBObject wrapper fetched from the connection and stores it at a position; the
 * wrapper is chosen by the JDBC type the method implies, by the value's size, or by the
 * parameter's declared type, and setters that take a name resolve the position with findParameter
 * and delegate. executeQuery and non-positioned executeUpdate lock the connection, set the query
 * timeout on its TBX connection and surround the run with auto-commit handling, while positioned
 * updates and deletes go through a cursor looked up by name. execute chooses between the two by
 * query class, and every form that takes SQL text is refused.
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
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

import peltanex.tbx.TBXCursor;
import peltanex.tbx.TBXStoredQuery;
import peltanex.tbx.types.TBNumeric;
import peltanex.tbx.types.helpers.TBObject;
import peltanex.tbx.types.helpers.TSpec;
import peltanex.tbx.types.info.TBTypeInfo;

/**
 * 
 * The object used for executing a prepared SQL statement
 *
 */
public class PreparedStatement extends Statement implements java.sql.PreparedStatement
{
  /**
   * The SQL text that is actually prepared: the parser's native form when escape processing is on,
   * otherwise the text as given. It is fixed for the object's life, so the execute methods that
   * take new SQL text all refuse to run.
   */
  private final String statement;
  /**
   * Server-side query that holds the bound parameters and the batch and runs the statement; every
   * setter writes into it, and close() releases it after the base statement is closed.
   */
  protected final TBXStoredQuery storedQuery;

  /**
   * Set to <code>true</code> by derived classes generating a
   * <code>CallableStatement</code>.
   */
  protected boolean callableStatement = false;

  /**
   * Parse-time facts set once in the constructor; executeUpdate uses them to hand the statement to
   * a named cursor instead of running it, with positionedDelete choosing delete over update.
   */
  private final boolean positionedStatement;
  private final boolean positionedDelete;
  /**
   * Cursor name as the parser found it; executeUpdate upper-cases it before asking the connection
   * for the cursor.
   */
  private final String statementCursorName;

  /**
   * Parses the given SQL text and prepares it on the server.
   */
  protected PreparedStatement(Connection con, String sql, int rType, int rConcur, int autoGenKeys)
    throws SQLException
  {
    // The base statement is built first; escapeProcessing, read a few lines below, has whatever
    // value it holds once that constructor returns.
    super(con, rType, rConcur, autoGenKeys);
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCMethodCall(this, con, sql);
    SQLParser pars = new SQLParser(sql, this.connection);
    // The text chosen here is the one the stored query is built from, so changing escapeProcessing
    // later has no effect on this statement.
    this.statement = escapeProcessing ? pars.getNativeStatement() : pars.getOriginalStatement();   
    if (autoGenKeys == RETURN_GENERATED_KEYS && pars.isInsertStatement())
      throw TBException.getSQLException(30303);
    // The positioned-statement facts are taken from the same parse, so they always describe the
    // text in this.statement.
    positionedStatement = pars.isPositionedStatement();
    positionedDelete = pars.isPositionedDelete();
    statementCursorName = pars.getCursorName();
    // The stored query is created from the chosen text and the connection's TBX connection; any
    // SQLException its creation raises propagates out of this constructor.
    this.storedQuery = new TBXStoredQuery(this.statement, connection.getTBXConnection());
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCReturnValue(this, null);
  }
  
  /**
   * Maps a java.sql.Types code to the engine type the driver prefers for it and asks the
   * connection for a wrapper of that engine type. Most setters go through this, so the preferred
   * mapping decides how their values are sent.
   */
  protected final TBObject getPreferredWrapper(int sqlType) throws SQLException
  {
    return getWrapper(TBTypeProperties.getPreferredTBType(sqlType));
  }
  
  /**
   * Gets a wrapper for an engine type code directly, such as the declared type the stored query
   * reports for a parameter; the stream setters use it before falling back to a preferred JDBC
   * mapping.
   */
  private final TBObject getWrapper(int tbType) throws SQLException
  {
    return connection.getTBXConnection().getWrapper(tbType);
  }

  /* (non-Javadoc)
   * @see peltanex.jdbc.Statement#close()
   */
  public final void close() throws SQLException
  {
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCMethodCall(this, null);
    // The base statement is closed first and the stored query released second; after this the
    // stored query used by every setter and execute method of this object is closed.
    super.close();
    this.storedQuery.close();
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCReturnValue(this, null);
  }

  public java.sql.ResultSet executeQuery() throws SQLException
  {
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCMethodCall(this, null);
    // Warnings are cleared and closeCurrentResultSet is called before the closed check; then only
    // select-class queries may open a cursor, and any other query fails with 30021.
    mWarningQueue.clearWarnings();
    closeCurrentResultSet();
    testClosed();
    if (!storedQuery.isQuerySelectClass())
      throw TBException.getSQLException(30021);

    // Auto-commit handling, the timeout setting and the cursor open run under one lock on the
    // connection, because the timeout is set on the connection's TBX object, which every statement
    // of that connection shares.
    synchronized (this.connection)
    {
      // Auto-commit handling runs in the select mode before the cursor exists.
      connection.tryAutoCommit(Connection.CMT_SELECTQUERY);
      TBXCursor cursor = null;

      try
      {
        // Mode 3 is used when the statement's result set type is TYPE_SCROLL_INSENSITIVE or the
        // query is of the returning class, and 0 in every other case. For example a plain select
        // on a TYPE_FORWARD_ONLY statement opens with 0, while the same select on a
        // scroll-insensitive statement opens with 3.
        int openMode =
          getResultSetType() == java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE || storedQuery.isReturningClass()
            ? 3
            : 0;

        connection.getTBXConnection().setQueryTimeout(queryTimeout);
        // The cursor is opened in the connection's current transaction, with maxRows from the base
        // statement passed along.
        cursor = storedQuery.open(connection.getTBXTransaction(), openMode, maxRows);
      }
      catch (SQLException ex)
      {
        // terminate the transaction if the AUTO COMMIT
        // has started one.
        try
        {
          // Any error from this cleanup call is dropped by the empty catch, so the caller receives
          // the original SQLException rather than the cleanup failure.
          connection.tryAutoCommit(Connection.CMT_UPDATEQUERY);
        }
        catch (Throwable t)
        {
        }

        throw ex; //rethrow
      }

      // The new result set is stored both as openResultSet, which the next execute call hands to
      // closeCurrentResultSet, and as lastResult; it is given the statement's cursorName and a
      // reference back to this statement.
      lastResult = openResultSet =
        new ResultSet(this.connection, cursor, this.cursorName, this);
    }
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCReturnValue(this, this.openResultSet);
    return this.openResultSet;
  }

  public int executeUpdate() throws SQLException
  {
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCMethodCall(this, null);
    // Same preparation as executeQuery, with the opposite class test: select-class queries fail
    // here with 30009, so each statement is accepted by exactly one of executeQuery and
    // executeUpdate, which execute() relies on.
    mWarningQueue.clearWarnings();
    closeCurrentResultSet();
    testClosed();
    if (storedQuery.isQuerySelectClass())
      throw TBException.getSQLException(30009);
    
    // A positioned statement does not run by itself: it is given to the connection's cursor with
    // the parsed name, which deletes or updates with this stored query. This path takes no
    // connection lock, sets no timeout and makes no auto-commit call.
    if (positionedStatement)
    {
      // The lookup key is the upper-cased name, so a cursor name parsed as c1 is looked up as C1.
      TBXCursor destCursor = connection.getCursorByName(statementCursorName.toUpperCase());
      if (positionedDelete)  
        destCursor.deletePositionedStored(storedQuery);
      else
        destCursor.updatePositionedStored(storedQuery);
      
      // A positioned statement always reports one affected row, whatever the cursor call did.
      lastResult = 1;
    }
    else
    {
      synchronized (this.connection)
      {
        // Auto-commit handling runs once before the statement and once more after it succeeds,
        // both inside the lock.
        connection.tryAutoCommit(Connection.CMT_UPDATEQUERY);
        
        try
        {
          connection.getTBXConnection().setQueryTimeout(queryTimeout);
          // run returns the update count, which is boxed into lastResult; the query plan is read
          // only after a successful run.
          lastResult = storedQuery.run(connection.getTBXTransaction());
          this.queryPlan = storedQuery.getPlan();
        }
        catch (SQLException ex)
        {
          // lastResult is reset to 0 before the cleanup, so a failed update leaves no count from
          // an earlier run behind.
          lastResult = 0;
          // terminate the transaction if the AUTO COMMIT
          // has started one.
          try
          {
            connection.tryAutoCommit(Connection.CMT_UPDATEQUERY);
          }
          catch (Throwable t)
          {
          }
          
          throw ex; //rethrow
        }

        connection.tryAutoCommit(Connection.CMT_UPDATEQUERY);
      }
    }
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCReturnValue(this, (Integer) this.lastResult);
    // Both branches above store an Integer in lastResult, so this cast holds; an update that
    // changed 3 rows returns 3, a positioned one returns 1.
    return ((Integer) this.lastResult).intValue();
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setNull(int, int)
   */
  public final void setNull(int idx, int sqlType) throws SQLException
  {
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCMethodCall(this, idx, sqlType);
    // A JDBC type with no map entry falls back to engine type code 15; a mapped type binds a null
    // of its mapped engine type. The stored query records a typed null, not a wrapper.
    TBTypeMapEntry aMapEntry = TBTypeProperties.mapToTB(sqlType);
    int aTBType = 15;
    if (aMapEntry != null)
      aTBType = aMapEntry.getTBType();

    this.storedQuery.setNull(idx, aTBType);
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCReturnValue(this, null);
  }

  /* (non-Javadoc)
   * @see java.sql.CallableStatement#setNull(java.lang.String, int)
   */
  public void setNull(String n, int sqlType) throws SQLException {
    // Every setter that takes a parameter name resolves it to a position with findParameter and
    // calls the positional form, so logging, type choice and binding live in one place, and a
    // change to a positional setter changes its named form too.
    setNull(this.storedQuery.findParameter(n), sqlType);
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setBoolean(int, boolean)
   */
  public final void setBoolean(int idx, boolean x) throws SQLException
  {
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCMethodCall(this, idx, x);
    // The scalar setters share three steps: get the wrapper preferred for their JDBC type, load
    // the value into it, then store that wrapper at the index. A boolean uses the mapping for
    // Types.BOOLEAN.
    TBObject aTBWrapper = getPreferredWrapper(Types.BOOLEAN);
    aTBWrapper.setBoolean(x);
    this.storedQuery.setObject(idx, aTBWrapper);
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCReturnValue(this, null);
  }

  /* (non-Javadoc)
   * @see java.sql.CallableStatement#setBoolean(java.lang.String, boolean)
   */
  public void setBoolean(String n, boolean x) throws SQLException {
    setBoolean(this.storedQuery.findParameter(n), x);
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setByte(int, byte)
   */
  public final void setByte(int idx, byte x) throws SQLException
  {
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCMethodCall(this, idx, x);
    // A byte uses the preferred wrapper for Types.TINYINT.
    TBObject aTBWrapper = getPreferredWrapper(Types.TINYINT);
    aTBWrapper.setByte(x);
    this.storedQuery.setObject(idx, aTBWrapper);
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCReturnValue(this, null);
  }

  /* (non-Javadoc)
   * @see java.sql.CallableStatement#setByte(java.lang.String, byte)
   */
  public void setByte(String n, byte x) throws SQLException {
    setByte(this.storedQuery.findParameter(n), x);
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setShort(int, short)
   */
  public final void setShort(int idx, short x) throws SQLException
  {
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCMethodCall(this, idx, x);
    // A short uses the preferred wrapper for Types.SMALLINT.
    TBObject aTBWrapper = getPreferredWrapper(Types.SMALLINT);
    aTBWrapper.setShort(x);
    this.storedQuery.setObject(idx, aTBWrapper);
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCReturnValue(this, null);
  }

  /* (non-Javadoc)
   * @see java.sql.CallableStatement#setShort(java.lang.String, short)
   */
  public void setShort(String n, short x) throws SQLException {
    setShort(this.storedQuery.findParameter(n), x);
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setInt(int, int)
   */
  public final void setInt(int idx, int x) throws SQLException
  {
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCMethodCall(this, idx, x);
    // An int uses the preferred wrapper for Types.INTEGER.
    TBObject aTBWrapper = getPreferredWrapper(Types.INTEGER);
    aTBWrapper.setInt(x);
    this.storedQuery.setObject(idx, aTBWrapper);
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCReturnValue(this, null);
  }
  
  /* (non-Javadoc)
   * @see java.sql.CallableStatement#setInt(java.lang.String, int)
   */
  public void setInt(String n, int x) throws SQLException {
    setInt(this.storedQuery.findParameter(n), x);
  }
  
  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setLong(int, long)
   */
  public final void setLong(int idx, long x) throws SQLException
  {
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCMethodCall(this, idx, x);
    // A long uses the preferred wrapper for Types.BIGINT.
    TBObject aTBWrapper = getPreferredWrapper(Types.BIGINT);
    aTBWrapper.setLong(x);
    this.storedQuery.setObject(idx, aTBWrapper);
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCReturnValue(this, null);
  }

  /* (non-Javadoc)
   * @see java.sql.CallableStatement#setLong(java.lang.String, long)
   */
  public void setLong(String n, long x) throws SQLException {
    setLong(this.storedQuery.findParameter(n), x);
  }
  
  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setFloat(int, float)
   */
  public final void setFloat(int idx, float x) throws SQLException
  {
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCMethodCall(this, idx, x);
    // A float goes through the mapping for Types.FLOAT, whereas setObject with a Float value
    // reaches setFloat through the REAL case.
    TBObject aTBWrapper = getPreferredWrapper(Types.FLOAT);
    aTBWrapper.setFloat(x);
    this.storedQuery.setObject(idx, aTBWrapper);
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCReturnValue(this, null);
  }

  /* (non-Javadoc)
   * @see java.sql.CallableStatement#setFloat(java.lang.String, float)
   */
  public void setFloat(String n, float x) throws SQLException {
    setFloat(this.storedQuery.findParameter(n), x);
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setDouble(int, double)
   */
  public final void setDouble(int idx, double x) throws SQLException
  {
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCMethodCall(this, idx, x);
    // A double uses the preferred wrapper for Types.DOUBLE.
    TBObject aTBWrapper = getPreferredWrapper(Types.DOUBLE);
    aTBWrapper.setDouble(x);
    this.storedQuery.setObject(idx, aTBWrapper);
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCReturnValue(this, null);
  }

  /* (non-Javadoc)
   * @see java.sql.CallableStatement#setDouble(java.lang.String, double)
   */
  public void setDouble(String n, double x) throws SQLException {
    setDouble(this.storedQuery.findParameter(n), x);
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setBigDecimal(int, java.math.BigDecimal)
   */
  public final void setBigDecimal(int idx, BigDecimal x) throws SQLException
  {
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCMethodCall(this, idx, x);
    // The BigDecimal is loaded with its own scale unchanged; only the four-argument setObject
    // truncates to a requested scale.
    TBObject aTBWrapper = getPreferredWrapper(Types.NUMERIC);
    aTBWrapper.setBigDecimal(x);
    this.storedQuery.setObject(idx, aTBWrapper);
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCReturnValue(this, null);
  }

  /* (non-Javadoc)
   * @see java.sql.CallableStatement#setBigDecimal(java.lang.String, java.math.BigDecimal)
   */
  public void setBigDecimal(String n, BigDecimal x) throws SQLException {
    setBigDecimal(this.storedQuery.findParameter(n), x);
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setString(int, java.lang.String)
   */
  public final void setString(int idx, String x) throws SQLException
    {
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCMethodCall(this, idx, x);
    TBTypeInfo aInfo = null;
    TBObject aTBWrapper = null;

    try
    {
      // The type info for the VARCHAR wrapper is created only to read its maximum precision for
      // the size test below.
      aTBWrapper = getPreferredWrapper(Types.VARCHAR);
      aInfo = TBTypeInfo.createTypeInfo(aTBWrapper.getTBType(), null);
    }
    catch (SQLException ex)
    {
    }

    // The CLOB wrapper is used when the string is longer than the VARCHAR maximum precision, or
    // when that precision could not be determined (LONGVARCHAR maps to the VARCHAR code). For
    // example, with a maximum of 100, a 100-character string stays VARCHAR and a 101-character
    // string goes to CLOB. A null string keeps the VARCHAR wrapper.
    if ((x != null) && ((aInfo == null) || (aInfo.getMaxprec() < x.length())))
    {
      aTBWrapper = getPreferredWrapper(Types.CLOB);
    }

    // The same string is loaded whichever wrapper was chosen; only the wrapper's type differs.
    aTBWrapper.setString(x);
    this.storedQuery.setObject(idx, aTBWrapper);
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCReturnValue(this, null);
  }

  /* (non-Javadoc)
   * @see java.sql.CallableStatement#setString(java.lang.String, java.lang.String)
   */
  public void setString(String n, String x) throws SQLException {
    setString(this.storedQuery.findParameter(n), x);
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.sql.PreparedStatement#setBytes(int,
   *      byte[])
   */
  public final void setBytes(int idx, byte[] x) throws SQLException
    {
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCMethodCall(this, idx, "byte[] of length " + (x != null ? x.length : -1));
    TBTypeInfo aInfo = null;
    TBObject aTBWrapper = null;

    // When the stored query reports type code 13 for this parameter, the bytes always go to the
    // LONGVARBINARY wrapper, whatever their length, and no precision lookup is made.
    if (this.storedQuery.getParameterType(idx) == 13)
    {
      aTBWrapper = getPreferredWrapper(Types.LONGVARBINARY);
    }
    else
    {
      try
      {
        // Otherwise VARBINARY is tried first; if getting its wrapper or type info fails, the
        // exception is swallowed and aInfo stays null.
        aTBWrapper = getPreferredWrapper(Types.VARBINARY);
        aInfo = TBTypeInfo.createTypeInfo(aTBWrapper.getTBType(), null);
      }
      catch (SQLException ex)
      {
      }

      // Longer data, or an unknown maximum, switches to LONGVARBINARY: with a maximum of 100, 100
      // bytes stay VARBINARY and 101 bytes switch. A null array keeps the VARBINARY wrapper.
      if ((x != null) && ((aInfo == null) || (aInfo.getMaxprec() < x.length)))
      {
        aTBWrapper = getPreferredWrapper(Types.LONGVARBINARY);
      }
    }

    aTBWrapper.setBytes(x);
    this.storedQuery.setObject(idx, aTBWrapper);
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCReturnValue(this, null);

  } // setBytes

  /* (non-Javadoc)
   * @see java.sql.CallableStatement#setBytes(java.lang.String, byte[])
   */
  public void setBytes(String n, byte[] x) throws SQLException {
    setBytes(this.storedQuery.findParameter(n), x);
  }
  
  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setDate(int, java.sql.Date)
   */
  public final void setDate(int idx, Date x) throws SQLException
  {
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCMethodCall(this, idx, x);
    // The date, time and timestamp setters without a Calendar leave time-zone handling to the
    // wrapper's one-argument method; the Calendar overloads further down pass the calendar on.
    TBObject aTBWrapper = getPreferredWrapper(Types.DATE);
    aTBWrapper.setDate(x);
    this.storedQuery.setObject(idx, aTBWrapper);
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCReturnValue(this, null);

  }

  /* (non-Javadoc)
   * @see java.sql.CallableStatement#setDate(java.lang.String, java.sql.Date)
   */
  public void setDate(String n, Date x) throws SQLException {
    setDate(this.storedQuery.findParameter(n), x);
  }
  
  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setTime(int, java.sql.Time)
   */
  public final void setTime(int idx, Time x) throws SQLException
  {
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCMethodCall(this, idx, x);
    TBObject aTBWrapper = getPreferredWrapper(Types.TIME);
    aTBWrapper.setTime(x);
    this.storedQuery.setObject(idx, aTBWrapper);
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCReturnValue(this, null);
  }

  /* (non-Javadoc)
   * @see java.sql.CallableStatement#setTime(java.lang.String, java.sql.Time)
   */
  public void setTime(String n, Time x) throws SQLException {
    setTime(this.storedQuery.findParameter(n), x);
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setTimestamp(int, java.sql.Timestamp)
   */
  public final void setTimestamp(int idx, Timestamp x) throws SQLException
  {
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCMethodCall(this, idx, x);
    TBObject aTBWrapper = getPreferredWrapper(Types.TIMESTAMP);
    aTBWrapper.setTimestamp(x);
    this.storedQuery.setObject(idx, aTBWrapper);
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCReturnValue(this, null);
  }

  /* (non-Javadoc)
   * @see java.sql.CallableStatement#setTimestamp(java.lang.String, java.sql.Timestamp)
   */
  public void setTimestamp(String n, Timestamp x) throws SQLException {
    setTimestamp(this.storedQuery.findParameter(n), x);
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setAsciiStream(int, java.io.InputStream, int)
   */
  public final void setAsciiStream(int idx, InputStream x, int length)
    throws SQLException
  {
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCMethodCall(this, idx, x, length);
    // The parameter's declared engine type is tried first, so the stream goes into a wrapper of
    // that type; a failure to get it is swallowed and leaves aTBWrapper null.
    int type = this.storedQuery.getParameterType(idx);
    TBObject aTBWrapper = null;
    
    try
    {
      aTBWrapper = getWrapper(type);
    }
    catch (SQLException ex)
    {
      // there might probably be not suitable type configured
      // use the next most common type.
    }

    // Only when no declared-type wrapper exists is the length used: VARCHAR if its maximum
    // precision is at least length, LONGVARCHAR when it is smaller or unknown. With a maximum of
    // 100, length 100 stays VARCHAR and 101 switches; length -1, passed by the overload without a
    // length, keeps VARCHAR for any non-negative maximum.
    if (aTBWrapper == null)
    {
      TBTypeInfo aInfo = null;
      try
      {
        aTBWrapper = getPreferredWrapper(Types.VARCHAR);
        aInfo = TBTypeInfo.createTypeInfo(aTBWrapper.getTBType(), null);
      }
      catch (SQLException ex)
      {
        // there might probably nor a suitable type configured
        // try with the next most common type.
      }

      if ((aInfo == null) || (aInfo.getMaxprec() < length))
        aTBWrapper = getPreferredWrapper(Types.LONGVARCHAR);
    }
    // The wrapper receives the length as given, including -1.
    aTBWrapper.setAsciiStream(x, length);
    this.storedQuery.setObject(idx, aTBWrapper);
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCReturnValue(this, null);
  }

  /* (non-Javadoc)
   * @see java.sql.CallableStatement#setAsciiStream(java.lang.String, java.io.InputStream, int)
   */
  public void setAsciiStream(String n, InputStream x, int length) throws SQLException {
    setAsciiStream(this.storedQuery.findParameter(n), x, length);
  }

  /**
   * Returns a character wrapper for the parameter: the parameter's own type
   * if possible, otherwise VARCHAR or, for longer data, LONGVARCHAR.
   */
  private final TBObject getUnicodeWrapper(int idx, int length) throws SQLException
  {
    TBObject aTBWrapper = null;
    // Same choice as setAsciiStream: the declared parameter type first, then VARCHAR or
    // LONGVARCHAR by comparing length with the VARCHAR maximum; callers pass a character count
    // here.
    int type = this.storedQuery.getParameterType(idx);
    try
    {
      aTBWrapper = getWrapper(type);
    }
    catch (SQLException ex)
    {
      // there might probably be no suitable type configured
      // use the next most common type.
    }
    
    if (aTBWrapper == null)
    {
      TBTypeInfo aInfo = null;
      try
      {
        aTBWrapper = getPreferredWrapper(Types.VARCHAR);
        aInfo = TBTypeInfo.createTypeInfo(aTBWrapper.getTBType(), null);
      }
      catch (SQLException ex)
      {
        // there might probably be no suitable type configured
        // use the next most common type.
      }

      if ((aInfo == null) || (aInfo.getMaxprec() < length))
        aTBWrapper = getPreferredWrapper(Types.LONGVARCHAR);
    }
    return aTBWrapper;
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setUnicodeStream(int, java.io.InputStream, int)
   */
  public final void setUnicodeStream(int idx, InputStream x, int length)
    throws SQLException
  {
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCMethodCall(this, idx, x, new Integer(length));
    // setUnicodeStream's length counts bytes of two-byte characters, so it is halved before the
    // size test: 201 bytes become 100 characters by integer division. The wrapper itself still
    // receives the full byte length.
    TBObject aTBWrapper = getUnicodeWrapper(idx, length / 2);

    aTBWrapper.setUnicodeStream(x, length);
    this.storedQuery.setObject(idx, aTBWrapper);
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCReturnValue(this, null);

  }

  public final void setUnicodeStream(String n, InputStream x, int length) throws SQLException {
    setUnicodeStream(this.storedQuery.findParameter(n), x, length);
  }
  
  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setBinaryStream(int, java.io.InputStream, int)
   */
  public final void setBinaryStream(int idx, InputStream x, int length)
    throws SQLException
  {
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCMethodCall(this, idx, x, length);
    // The declared parameter type is tried first; if no wrapper exists for it, LONGVARBINARY is
    // used with no size test, so the length, including -1 from the overloads without one, goes
    // only to the wrapper.
    int type = this.storedQuery.getParameterType(idx);
    TBObject aTBWrapper = null;
    
    try
    {
      aTBWrapper = getWrapper(type);
    }
    catch (SQLException ex)
    {
      // there might probably be no suitable type configured
      // use the next most common type.
    }
      
    if (aTBWrapper == null)
      aTBWrapper = getPreferredWrapper(Types.LONGVARBINARY);

    aTBWrapper.setBinaryStream(x, length);
    this.storedQuery.setObject(idx, aTBWrapper);
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCReturnValue(this, null);

  }
  
  /* (non-Javadoc)
   * @see java.sql.CallableStatement#setBinaryStream(java.lang.String, java.io.InputStream, int)
   */
  public void setBinaryStream(String n, InputStream x, int length) throws SQLException {
    setBinaryStream(this.storedQuery.findParameter(n), x, length);
  }
  
  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#clearParameters()
   */
  public final void clearParameters() throws SQLException
  {
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCMethodCall(this, null);
    // The closed check runs before the stored query is touched, so clearing a closed statement
    // fails here.
    testClosed();
    this.storedQuery.clearParameters();
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCReturnValue(this, null);
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setObject(int, java.lang.Object, int, int)
   */
  public final void setObject(int idx, Object x, int tgtTyp, int scale)
    throws SQLException
  {
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCMethodCall(this, idx, x, tgtTyp, scale);
    // A null value becomes a typed null of the target type, so setObject(i, null, Types.INTEGER)
    // acts like setNull(i, Types.INTEGER); the scale plays no part.
    if (x == null)
    {
      setNull(idx, tgtTyp);
      return;
    }

    // Types.OTHER accepts only an object that is already a TBObject, which is stored as it is; any
    // other class fails with 30027, naming that class.
    if (tgtTyp == Types.OTHER)
    {
      if (x instanceof TBObject)
        this.storedQuery.setObject(idx, (TBObject) x);
      else
        throw TBException.getSQLException(30027, new String[]{x
          .getClass().getName()});
    }
    else
    {
      // The wrapper comes from the target type, while the switch picks the setter from the value's
      // own Java type, so an Integer with Types.VARCHAR, for example, is loaded by setInt into the
      // wrapper preferred for VARCHAR.
      TBObject aTBWrapper = getPreferredWrapper(tgtTyp);

      // Each case casts x to the class that its JDBC type stands for; a value whose type matches
      // none of the cases fails with 30027.
      switch (TBTypeProperties.getJDBCType(x))
      {
        case Types.TINYINT :
          aTBWrapper.setByte(((Byte) x).byteValue());
          break;
        case Types.SMALLINT :
          aTBWrapper.setShort(((Short) x).shortValue());
          break;
        case Types.INTEGER :
          aTBWrapper.setInt(((Integer) x).intValue());
          break;
        case Types.BIGINT :
          aTBWrapper.setLong(((Long) x).longValue());
          break;
        case Types.REAL :
          aTBWrapper.setFloat(((Float) x).floatValue());
          break;
        case Types.DOUBLE :
          aTBWrapper.setDouble(((Double) x).doubleValue());
          break;
        case Types.NUMERIC :
          // The value is truncated toward zero to the requested scale: 12.789 with scale 2 becomes
          // 12.78, -12.789 becomes -12.78, and 1.5 with scale 3 is padded to 1.500.
          BigDecimal aTempBd =
            ((BigDecimal) x).setScale(scale, RoundingMode.DOWN);
          aTBWrapper.setBigDecimal(aTempBd);
          break;
        case Types.VARCHAR :
          aTBWrapper.setString((String) x);
          break;
        case Types.VARBINARY :
          aTBWrapper.setBytes((byte[]) x);
          break;
        case Types.DATE :
          aTBWrapper.setDate((java.sql.Date) x);
          break;
        case Types.TIME :
          aTBWrapper.setTime((Time) x);
          break;
        case Types.TIMESTAMP :
          // The value is read as a java.util.Date and a new Timestamp is built from its
          // millisecond count, so for a Timestamp argument only whole milliseconds are carried
          // over.
          aTBWrapper.setTimestamp(new Timestamp(((java.util.Date) x)
            .getTime()));
          break;
        case Types.BOOLEAN :
          aTBWrapper.setBoolean(((Boolean) x).booleanValue());
          break;
        case Types.CLOB :
          aTBWrapper.setClob((java.sql.Clob) x);
          break;
        case Types.BLOB :
          aTBWrapper.setBlob((java.sql.Blob) x);
          break;
        default :
          throw TBException.getSQLException(30027, new String[]{x
            .getClass().getName()});
      }
      // The wrapper is stored only after its setter succeeded, so a failure in the switch leaves
      // the parameter's earlier binding in place.
      this.storedQuery.setObject(idx, aTBWrapper);
    }
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCReturnValue(this, null);
  }

  /* (non-Javadoc)
   * @see java.sql.CallableStatement#setObject(java.lang.String, java.lang.Object, int, int)
   */
  public void setObject(String n, Object x, int tgtTyp, int scale) throws SQLException {
    setObject(this.storedQuery.findParameter(n), x, tgtTyp, scale);
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setObject(int, java.lang.Object, int)
   */
  public final void setObject(int idx, Object x, int tgtTyp) throws SQLException
  {
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCMethodCall(this, idx, x, tgtTyp);
    // if the value is a java.math.BigDecimal, its own scale is used;
    // otherwise there is no proper scale, so 0 is passed
    this.setObject(
      idx, 
      x, 
      tgtTyp, 
      x instanceof BigDecimal ? ((BigDecimal) x).scale() : 0);
    
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCReturnValue(this, null);    
  }
  
  /* (non-Javadoc)
   * @see java.sql.CallableStatement#setObject(java.lang.String, java.lang.Object, int)
   */
  public void setObject(String n, Object x, int tgtTyp) throws SQLException {
    setObject(this.storedQuery.findParameter(n), x, tgtTyp);
  }
  
  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setObject(int, java.lang.Object)
   */
  public final void setObject(int idx, Object x) throws SQLException
  {
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCMethodCall(this, idx, x);
    // A TBObject is passed on with Types.OTHER, so it is stored as it is; the scale handed along
    // is that of a TBNumeric's BigDecimal, or 0 for other wrappers.
    if (x instanceof TBObject)
    {
      this.setObject(
        idx,
        x,
        Types.OTHER,
        (x instanceof TBNumeric) ? ((TBNumeric) x).getBigDecimal().scale() : 0);
    }
    else
    {
      int aTargetSqlType = Types.OTHER;   
      if (!this.callableStatement)
      {
        // for callable statements the target type is taken from the value only
        try
        {
          // For a plain prepared statement, the parameter's declared TSpec is mapped to a JDBC
          // type, so the value is bound as the type the statement declares. If the lookup throws
          // or has no mapping, the target stays OTHER and the value's own type decides below.
          TSpec aSpec = this.storedQuery.getQueryDescriptor().getParamTspec(idx);    
          TBTypeMapEntry aMapEntry = TBTypeProperties.mapToJDBC(aSpec);
          if (aMapEntry != null)
            aTargetSqlType = aMapEntry.getJDBCType();
        }
        catch (SQLException ex)
        {
        }
      }
      
      if (aTargetSqlType == Types.OTHER)
      {
        // The value's own JDBC type becomes the target. Byte arrays and strings longer than 32670
        // move to BLOB and CLOB: a 32670-character string stays VARCHAR and a 32671-character one
        // becomes CLOB. Other listed types pass through unchanged, and OTHER, for a class with no
        // mapping, fails with 30027.
        aTargetSqlType = TBTypeProperties.getJDBCType(x);
        
        switch (aTargetSqlType)
        {
          case Types.VARBINARY :
          {
            if (((byte[]) x).length > 32670)
              aTargetSqlType = Types.BLOB;
            break;
          }
          case Types.VARCHAR :
          {
            if (((String) x).length() > 32670)
              aTargetSqlType = Types.CLOB;
            break;
          }
          case Types.OTHER :
            throw TBException.getSQLException(30027, new String[]{x
              .getClass().getName()});
        }
      }

      // A BigDecimal passes its own scale, so the NUMERIC case truncates nothing; every other
      // value passes 0.
      this.setObject(
        idx,
        x,
        aTargetSqlType,
        (x instanceof BigDecimal) ? ((BigDecimal) x).scale() : 0);
    }
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCReturnValue(this, null);
  }

  /* (non-Javadoc)
   * @see java.sql.CallableStatement#setObject(java.lang.String, java.lang.Object)
   */
  public void setObject(String n, Object x) throws SQLException {
    setObject(this.storedQuery.findParameter(n), x);
  }
  
  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#execute()
   */
  public boolean execute() throws SQLException
{
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCMethodCall(this, null);
    // execute returns true when a select-class query was run through executeQuery, so a result set
    // is open, and false when executeUpdate recorded a count; both of those repeat the result-set
    // close and closed check.
    closeCurrentResultSet();
    testClosed();

      boolean retVal;
      // The assignment inside the condition keeps the class test's result as the value returned
      // below.
      if (retVal = storedQuery.isQuerySelectClass())
        executeQuery();
      else
        executeUpdate();
      if (TBJDBCLog.LOGGING)
        TBJDBCLog.logJDBCReturnValue(this, retVal);
      return retVal;
  } // execute

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#execute(java.lang.String)
   */
  public final boolean execute(String sql) throws SQLException
  {
    // Every execute form that takes SQL text fails with 30041, since this object runs only the
    // text prepared in its constructor, as JDBC requires of a prepared statement.
    throw TBException.getSQLException(30041);
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#executeQuery(java.lang.String)
   */
  public final java.sql.ResultSet executeQuery(String sql) throws SQLException
  {
    throw TBException.getSQLException(30041);
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#executeUpdate(java.lang.String)
   */
  public final int executeUpdate(String sql) throws SQLException
  {
    throw TBException.getSQLException(30041);
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#executeUpdate(java.lang.String, int)
   */
  public final int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException
  {
    throw TBException.getSQLException(30041);
  }
  
  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#executeUpdate(java.lang.String, int[])
   */
  public final int executeUpdate(String sql, int[] columnIndexes) throws SQLException
  {
    throw TBException.getSQLException(30041);
  }
  
  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#executeUpdate(java.lang.String, java.lang.String[])
   */
  public final int executeUpdate(String sql, String[] columnNames) throws SQLException
  {
    throw TBException.getSQLException(30041);
  }

  /**
   * Throws if the server's communication version does not support batches.
   */
  private final void checkBatch() throws SQLException
  {
    // Batches need a communication version above 10; at 10 or lower, each batch method fails with
    // 16812, and it does so before the closed check runs.
    if (this.connection.getTBXConnection().getCommVersion() <= 10)
      throw TBException.getSQLException(16812, new String[]{"batches"});
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#addBatch()
   */
  public final void addBatch() throws SQLException
  {
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCMethodCall(this, null);
    checkBatch();
    testClosed();
    // The current parameter values are added to the stored query's batch, so every parameter must
    // be bound before each call.
    this.storedQuery.addBatch();
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCReturnValue(this, null);
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#clearBatch()
   */
  public final void clearBatch() throws SQLException
  {
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCMethodCall(this, null);
    checkBatch();
    testClosed();
    this.storedQuery.clearBatch();
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCReturnValue(this, null);
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#executeBatch()
   */
  public final int[] executeBatch() throws SQLException
  {
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCMethodCall(this, null);
    checkBatch();
    testClosed();
   
    int[] ret;
    // Like executeUpdate, the batch runs under the connection lock with the statement's timeout,
    // and auto-commit handling follows only when runBatch returns normally; the log records only
    // the length of the returned array.
    synchronized (this.connection)
    {
      connection.getTBXConnection().setQueryTimeout(queryTimeout);
      ret = this.storedQuery.runBatch(connection.getTBXTransaction());
      connection.tryAutoCommit(Connection.CMT_UPDATEQUERY);
    }
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCReturnValue(this, ret.length);
    return ret;
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setCharacterStream(int, java.io.Reader, int)
   */
  public final void setCharacterStream(int idx, Reader reader, int length)
    throws SQLException
  {
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCMethodCall(this, idx, length);
    // The length is taken as a character count and is not halved, unlike in setUnicodeStream; -1
    // from the overloads without a length keeps the VARCHAR fallback whenever a maximum is known.
    TBObject aTBWrapper = getUnicodeWrapper(idx, length);

    aTBWrapper.setCharacterStream(reader, length);
    this.storedQuery.setObject(idx, aTBWrapper);
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCReturnValue(this, null);

  }

  /* (non-Javadoc)
   * @see java.sql.CallableStatement#setCharacterStream(java.lang.String, java.io.Reader, int)
   */
  public void setCharacterStream(String n, Reader x, int length) throws SQLException {
    setCharacterStream(this.storedQuery.findParameter(n), x, length);
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setRef(int, java.sql.Ref)
   */
  public final void setRef(int i, Ref x) throws SQLException
  {
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCMethodCall(this, i, x);
    // The Ref, Blob, Clob and Array setters always use the preferred wrapper for their own JDBC
    // type and never look at the parameter's declared type.
    TBObject aTBWrapper = getPreferredWrapper(Types.REF);
    aTBWrapper.setRef(x);
    this.storedQuery.setObject(i, aTBWrapper);
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCReturnValue(this, null);
  }

  /**
   * Sets a Ref parameter by name.
   */
  public final void setRef(String n, Ref x) throws SQLException {
    setRef(this.storedQuery.findParameter(n), x);
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setBlob(int, java.sql.Blob)
   */
  public final void setBlob(int i, Blob x) throws SQLException
  {
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCMethodCall(this, i, x);
    TBObject aTBWrapper = getPreferredWrapper(Types.BLOB);
    aTBWrapper.setBlob(x);
    this.storedQuery.setObject(i, aTBWrapper);
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCReturnValue(this, null);
  }

  /* (non-Javadoc)
   * @see java.sql.CallableStatement#setBlob(java.lang.String, java.sql.Blob)
   */
  public void setBlob(String n, Blob x) throws SQLException {
    setBlob(this.storedQuery.findParameter(n), x);
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setClob(int, java.sql.Clob)
   */
  public final void setClob(int i, Clob x) throws SQLException
  {
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCMethodCall(this, i, x);
    TBObject aTBWrapper = getPreferredWrapper(Types.CLOB);
    aTBWrapper.setClob(x);
    this.storedQuery.setObject(i, aTBWrapper);
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCReturnValue(this, null);
  }

  /* (non-Javadoc)
   * @see java.sql.CallableStatement#setClob(java.lang.String, java.sql.Clob)
   */
  public void setClob(String n, Clob x) throws SQLException {
    setClob(this.storedQuery.findParameter(n), x);
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setArray(int, java.sql.Array)
   */
  public final void setArray(int i, Array x) throws SQLException
  {
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCMethodCall(this, i, x);
    TBObject aTBWrapper = getPreferredWrapper(Types.ARRAY);
    aTBWrapper.setArray(x);
    this.storedQuery.setObject(i, aTBWrapper);
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCReturnValue(this, null);
  }

  /**
   * Sets an array parameter by name.
   */
  public final void setArray(String n, Array x) throws SQLException {
    setArray(this.storedQuery.findParameter(n), x);
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#getMetaData()
   */
  public final java.sql.ResultSetMetaData getMetaData() throws SQLException
  {
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCMethodCall(this, null);
    testClosed();
    // Column metadata is built only for select-class queries; every other statement gets null,
    // which JDBC allows when a statement returns no result set.
    ResultSetMetaData retVal =
      storedQuery.isQuerySelectClass()
        ? new ResultSetMetaData(storedQuery.getQueryDescriptor())
        : null;
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCReturnValue(this, retVal);
    return retVal;
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setDate(int, java.sql.Date, java.util.Calendar)
   */
  public final void setDate(int idx, Date x, Calendar cal)
    throws SQLException
  {
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCMethodCall(this, idx, x, cal);
    TBObject aTBWrapper = getPreferredWrapper(Types.DATE);

    // The calendar goes to the wrapper along with the value; this method itself does no
    // conversion.
    aTBWrapper.setDate(x, cal);
    this.storedQuery.setObject(idx, aTBWrapper);
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCReturnValue(this, null);
  }

  /* (non-Javadoc)
   * @see java.sql.CallableStatement#setDate(java.lang.String, java.sql.Date, java.util.Calendar)
   */
  public void setDate(String n, Date x, Calendar cal) throws SQLException {
    setDate(this.storedQuery.findParameter(n), x, cal);
  }
  
  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setTime(int, java.sql.Time, java.util.Calendar)
   */
  public final void setTime(int idx, Time x, Calendar cal)
    throws SQLException
  {
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCMethodCall(this, idx, x, cal);
    TBObject aTBWrapper = getPreferredWrapper(Types.TIME);

    aTBWrapper.setTime(x, cal);
    this.storedQuery.setObject(idx, aTBWrapper);
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCReturnValue(this, null);
  }
  
  /* (non-Javadoc)
   * @see java.sql.CallableStatement#setTime(java.lang.String, java.sql.Time, java.util.Calendar)
   */
  public void setTime(String n, Time x, Calendar cal) throws SQLException {
    setTime(this.storedQuery.findParameter(n), x, cal);
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setTimestamp(int, java.sql.Timestamp, java.util.Calendar)
   */
  public final void setTimestamp(int idx, Timestamp x, Calendar cal)
    throws SQLException
  {
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCMethodCall(this, idx, x, cal);
    TBObject aTBWrapper = getPreferredWrapper(Types.TIMESTAMP);
    aTBWrapper.setTimestamp(x, cal);
    this.storedQuery.setObject(idx, aTBWrapper);
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCReturnValue(this, null);
  }

  /* (non-Javadoc)
   * @see java.sql.CallableStatement#setTimestamp(java.lang.String, java.sql.Timestamp, java.util.Calendar)
   */
  public void setTimestamp(String n, Timestamp x, Calendar cal) throws SQLException {
    setTimestamp(this.storedQuery.findParameter(n), x, cal);
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setNull(int, int, java.lang.String)
   */
  public final void setNull(int idx, int sqlType, String typeName)
    throws SQLException
  {
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCMethodCall(this, idx, sqlType, typeName);
    setNull(idx, sqlType);    
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCReturnValue(this, null);
  }

  /* (non-Javadoc)
   * @see java.sql.CallableStatement#setNull(java.lang.String, int, java.lang.String)
   */
  public void setNull(String n, int sqlType, String typeName) throws SQLException {
    setNull(this.storedQuery.findParameter(n), sqlType, typeName);
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setURL(int, java.net.URL)
   */
  public final void setURL(int idx, URL x) throws SQLException
  {
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCMethodCall(this, idx, x);
    // A URL is bound through the wrapper preferred for Types.DATALINK.
    TBObject aTBWrapper = getPreferredWrapper(Types.DATALINK);
    aTBWrapper.setURL(x);
    this.storedQuery.setObject(idx, aTBWrapper);
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCReturnValue(this, null);
  }

  /* (non-Javadoc)
   * @see java.sql.CallableStatement#setURL(java.lang.String, java.net.URL)
   */
  public void setURL(String n, URL x) throws SQLException {
    setURL(this.storedQuery.findParameter(n), x);
  }
  
  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#getParameterMetaData()
   */
  public final java.sql.ParameterMetaData getParameterMetaData() throws SQLException
  {
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCMethodCall(this, null);
    testClosed();
    // Parameter metadata comes from the same query descriptor but, unlike getMetaData, is built
    // for every statement class.
    ParameterMetaData retVal = new ParameterMetaData(storedQuery.getQueryDescriptor());
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCReturnValue(this, retVal);
    return retVal;
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setAsciiStream(int, java.io.InputStream)
   */
  public final void setAsciiStream(int idx, InputStream x) throws SQLException {
    // -1 stands for an unknown length and goes straight to the int overload; the long overloads
    // would reject it.
    setAsciiStream(idx, x, -1);
  }
  
  /* (non-Javadoc)
   * @see java.sql.CallableStatement#setAsciiStream(java.lang.String, java.io.InputStream)
   */
  public void setAsciiStream(String n, InputStream x) throws SQLException {
    setAsciiStream(this.storedQuery.findParameter(n), x);
  }
  
  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setAsciiStream(int, java.io.InputStream, long)
   */
  public final void setAsciiStream(int idx, InputStream x, long length) throws SQLException {
    // The length is checked before it is narrowed to int: -1 and 3000000000 both fail with 30306,
    // since (int) 3000000000L would wrap to -1294967296.
    if (length < 0 || length > Integer.MAX_VALUE)
      throw TBException.getSQLException(30306, new String[]{Long.toString(length)});
    
    setAsciiStream(idx, x, (int) length);
  }

  /* (non-Javadoc)
   * @see java.sql.CallableStatement#setAsciiStream(java.lang.String, java.io.InputStream, long)
   */
  public void setAsciiStream(String n, InputStream x, long length) throws SQLException {
    setAsciiStream(this.storedQuery.findParameter(n), x, length);
  }
  
  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setBinaryStream(int, java.io.InputStream)
   */
  public final void setBinaryStream(int idx, InputStream x) throws SQLException {
    // As with the ASCII form, -1 marks an unknown length and reaches the int overload directly.
    setBinaryStream(idx, x, -1);
  }
  
  /* (non-Javadoc)
   * @see java.sql.CallableStatement#setBinaryStream(java.lang.String, java.io.InputStream)
   */
  public void setBinaryStream(String n, InputStream x) throws SQLException {
    setBinaryStream(this.storedQuery.findParameter(n), x);
  }
  
  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setBinaryStream(int, java.io.InputStream, long)
   */
  public final void setBinaryStream(int idx, InputStream x, long length) throws SQLException {
    // Same range check as the ASCII form before the length is narrowed to int.
    if (length < 0 || length > Integer.MAX_VALUE)
      throw TBException.getSQLException(30306, new String[]{Long.toString(length)});
    
    setBinaryStream(idx, x, (int) length);
  }
  
  /* (non-Javadoc)
   * @see java.sql.CallableStatement#setBinaryStream(java.lang.String, java.io.InputStream, long)
   */
  public void setBinaryStream(String n, InputStream x, long length) throws SQLException {
    setBinaryStream(this.storedQuery.findParameter(n), x, length);
  }
  
  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setBlob(int, java.io.InputStream)
   */
  public final void setBlob(int idx, InputStream inputStream) throws SQLException {
    // The -1 length goes straight to the int overload of setBinaryStream, because the long
    // overloads reject negative lengths.
    setBinaryStream(idx, inputStream, -1);
  }
  
  /* (non-Javadoc)
   * @see java.sql.CallableStatement#setBlob(java.lang.String, java.io.InputStream)
   */
  public void setBlob(String n, InputStream x) throws SQLException {
    setBlob(this.storedQuery.findParameter(n), x);
  }
  
  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setBlob(int, java.io.InputStream, long)
   */
  public final void setBlob(int idx, InputStream inputStream, long length) throws SQLException {
    // The range check runs before logging, so a rejected length is never logged as a call.
    if (length < 0 || length > Integer.MAX_VALUE)
      throw TBException.getSQLException(30306, new String[]{Long.toString(length)});
    
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCMethodCall(this, idx, inputStream, length);
    // Unlike setBinaryStream, this always uses the BLOB wrapper, whatever the parameter's declared
    // type, with no size test.
    TBObject aTBWrapper = getPreferredWrapper(Types.BLOB);

    aTBWrapper.setBinaryStream(inputStream, (int) length);
    this.storedQuery.setObject(idx, aTBWrapper);
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCReturnValue(this, null);
  }
  
  /* (non-Javadoc)
   * @see java.sql.CallableStatement#setBlob(java.lang.String, java.io.InputStream, long)
   */
  public void setBlob(String n, InputStream x, long length) throws SQLException {
    setBlob(this.storedQuery.findParameter(n), x, length);
  }
  
  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setCharacterStream(int, java.io.Reader)
   */
  public final void setCharacterStream(int idx, Reader reader) throws SQLException {
    setCharacterStream(idx, reader, -1);
  }

  /* (non-Javadoc)
   * @see java.sql.CallableStatement#setCharacterStream(java.lang.String, java.io.Reader)
   */
  public void setCharacterStream(String n, Reader reader) throws SQLException {
    setCharacterStream(this.storedQuery.findParameter(n), reader);
  }
  
  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setCharacterStream(int, java.io.Reader, long)
   */
  public final void setCharacterStream(int idx, Reader reader, long length) throws SQLException {
    // Same range check as the stream setters above, before the length is narrowed for the int
    // overload.
    if (length < 0 || length > Integer.MAX_VALUE)
      throw TBException.getSQLException(30306, new String[]{Long.toString(length)});

    setCharacterStream(idx, reader, (int) length);
  }

  /* (non-Javadoc)
   * @see java.sql.CallableStatement#setCharacterStream(java.lang.String, java.io.Reader, long)
   */
  public void setCharacterStream(String n, Reader reader, long length) throws SQLException {
    setCharacterStream(this.storedQuery.findParameter(n), reader, length);
  }
  
  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setClob(int, java.io.Reader)
   */
  public final void setClob(int idx, Reader reader) throws SQLException {
    // The -1 length goes straight to the int overload of setCharacterStream, because the long
    // overloads reject negative lengths.
    setCharacterStream(idx, reader, -1);
  }
  
  /* (non-Javadoc)
   * @see java.sql.CallableStatement#setClob(java.lang.String, java.io.Reader)
   */
  public void setClob(String n, Reader reader) throws SQLException {
    setClob(this.storedQuery.findParameter(n), reader);
  }
  
  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setClob(int, java.io.Reader, long)
   */
  public final void setClob(int idx, Reader reader, long length) throws SQLException {
    if (length < 0 || length > Integer.MAX_VALUE)
      throw TBException.getSQLException(30306, new String[]{Long.toString(length)});

    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCMethodCall(this, idx, reader, length);
    // The CLOB wrapper is used every time, without the declared-type lookup or size choice that
    // setCharacterStream makes.
    TBObject aTBWrapper = getPreferredWrapper(Types.CLOB);
    
    aTBWrapper.setCharacterStream(reader, (int) length);
    this.storedQuery.setObject(idx, aTBWrapper);
    if (TBJDBCLog.LOGGING)
      TBJDBCLog.logJDBCReturnValue(this, null);
  }

  /* (non-Javadoc)
   * @see java.sql.CallableStatement#setClob(java.lang.String, java.io.Reader, long)
   */
  public void setClob(String n, Reader reader, long length) throws SQLException {
    setClob(this.storedQuery.findParameter(n), reader, length);
  }
  
  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setNCharacterStream(int, java.io.Reader)
   */
  public final void setNCharacterStream(int idx, Reader reader) throws SQLException {
    // The national-character setters delegate to the plain character forms, so no separate
    // national type is ever chosen.
    setCharacterStream(idx, reader);
  }
  
  /* (non-Javadoc)
   * @see java.sql.CallableStatement#setNCharacterStream(java.lang.String, java.io.Reader)
   */
  public void setNCharacterStream(String n, Reader reader) throws SQLException {
    setNCharacterStream(this.storedQuery.findParameter(n), reader);
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setNCharacterStream(int, java.io.Reader, long)
   */
  public final void setNCharacterStream(int idx, Reader value, long length) throws SQLException {
    setCharacterStream(idx, value, length);
  }
  
  /* (non-Javadoc)
   * @see java.sql.CallableStatement#setNCharacterStream(java.lang.String, java.io.Reader, long)
   */
  public void setNCharacterStream(String n, Reader reader, long length) throws SQLException {
    setNCharacterStream(this.storedQuery.findParameter(n), reader, length);
  }
  
  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setNClob(int, java.io.Reader)
   */
  public final void setNClob(int idx, Reader reader) throws SQLException {
    // Without a length this goes through setClob and on to setCharacterStream with -1.
    setClob(idx, reader);
  }
  
  /* (non-Javadoc)
   * @see java.sql.CallableStatement#setNClob(java.lang.String, java.io.Reader)
   */
  public void setNClob(String n, Reader reader) throws SQLException {
    setNClob(this.storedQuery.findParameter(n), reader);
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setNClob(int, java.io.Reader, long)
   */
  public final void setNClob(int idx, Reader reader, long length)
      throws SQLException {
    // With a length, setClob's range check and CLOB wrapper apply.
    setClob(idx, reader, length);
  }
  
  /* (non-Javadoc)
   * @see java.sql.CallableStatement#setNClob(java.lang.String, java.io.Reader, long)
   */
  public void setNClob(String n, Reader reader, long length) throws SQLException {
    setNClob(this.storedQuery.findParameter(n), reader, length);
  }
  
  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setNString(int, String)
   */
  public final void setNString(int idx, String value) throws SQLException {
    // setNString binds exactly like setString, including the VARCHAR or CLOB size choice.
    setString(idx, value);
  }
  
  /* (non-Javadoc)
   * @see java.sql.CallableStatement#setNString(String, String)
   */
  public void setNString(String n, String value) throws SQLException {
    setNString(this.storedQuery.findParameter(n), value);
  }
  
  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setNClob(int, java.sql.NClob)
   */
  public final void setNClob(int idx, NClob value) throws SQLException {
    // An NClob is a Clob, so it is bound by setClob through the CLOB wrapper.
    setClob(idx, value);
  }
  
  /* (non-Javadoc)
   * @see java.sql.CallableStatement#setNClob(java.lang.String, java.sql.NClob)
   */
  public void setNClob(String n, NClob value) throws SQLException {
    setNClob(this.storedQuery.findParameter(n), value);
  }
  
  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setRowId(int, RowId)
   */
  public final void setRowId(int idx, RowId x) throws SQLException {
    // Row ids are not supported: this always fails with 17044, and the named form resolves the
    // name before reaching it.
    throw TBException.getSQLException(17044); 
  }
  
  /* (non-Javadoc)
   * @see java.sql.CallableStatement#setRowId(String, RowId)
   */
  public void setRowId(String n, RowId x) throws SQLException {
    setRowId(this.storedQuery.findParameter(n), x);
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setSQLXML(int, SQLXML)
   */
  public final void setSQLXML(int idx, SQLXML xmlObject) throws SQLException {
    // SQLXML values are not supported either; this always fails with 17044.
    throw TBException.getSQLException(17044); 
  }
  
  /* (non-Javadoc)
   * @see java.sql.CallableStatement#setSQLXML(java.lang.String, SQLXML)
   */
  public void setSQLXML(String n, SQLXML xmlObject) throws SQLException {
    setSQLXML(this.storedQuery.findParameter(n), xmlObject);
  }
}
