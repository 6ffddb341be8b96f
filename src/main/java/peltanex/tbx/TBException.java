/*
 * Builds the driver's SQLException subtype, where the vendor code is the driver error number and
 * the SQLState is always HY000. A static table, filled once when the class loads, maps each error
 * code to a message template. Client-side constructors fill the template's '%' placeholders in
 * order from their parameters. The server-side constructor instead appends the server's own text
 * and keeps the update counts it was given. Callers can also classify the error as hard and set
 * two one-way flags that record how it has been dealt with.
 */
package peltanex.tbx;

import java.sql.SQLException;
import java.util.HashMap;

import peltanex.jdbc.Version;

/**
 * Extending SQLException lets code that catches standard SQL errors also catch these. Besides the
 * message, each instance holds an optional update-count array and two boolean flags that start
 * false.
 */
public final class TBException extends SQLException {

  // prevent warning
  private static final long serialVersionUID = -4076161105511521600L;


  /**
   * generate message text for use in SQLException
   */
  private final static StringBuffer getMsgPrefix(int errCode, String errType, String msgType) {
    // Builds a fresh buffer on every call, so callers can append the message body to it directly.
    // With errPrefix it yields, for example, "\nPeltanex JDBC/JDBCX Driver\n<version>\nPeltanex
    // Client Error <30007>:\n".
    return new StringBuffer(errPrefix).append(errType).append(" ").append(msgType).
      append(" <").append(errCode).append(">:\n");
  }

  // generate message text for use in SQLException
  public static final StringBuffer buildMessage(int errCode, String msgType,
    String[] params) {
    // Always uses the Client header, whatever msgType is. msgType only supplies the word after it
    // and the fallback text, so for code 30007 the header reads "Client Error <30007>:".
    StringBuffer res = getMsgPrefix(errCode, ErrTypeClient, msgType);
    // The code is boxed the same way put() boxes keys, and Integer keys compare by value, so the
    // lookup finds the template stored for that number.
    String msg = (String) tberrors.get(new Integer(errCode));
    // An unregistered code still yields a readable message. For code 12345 with msgType "Error",
    // the body becomes "General TB Error", which has no '%', so any parameters are dropped.
    if(msg == null)
      msg = "General TB "+msgType;
    if(params != null) {
      int cnt = 0;
      // pos1 marks the start of template text not yet copied, and pos2 is the index of the next
      // '%' found from there.
      int pos1 = 0, pos2;

      // replace each '%' placeholder with the next parameter
      while(params.length > cnt && (pos2 = msg.indexOf('%', pos1)) != -1) {
        // Copies the text before the placeholder, drops the '%' itself and puts the next parameter
        // in its place. A null element shows up as the text "null", as StringBuffer.append does
        // for a null String.
        res.append(msg.substring(pos1, pos2)).append(params[cnt++]);
        pos1 = pos2 + 1;
      }
      // The loop stops when either the parameters or the placeholders run out, and this appends
      // whatever is left. Surplus '%' stay literal and surplus parameters are ignored. For "Add
      // batch with % parameters, needed %", {"3","2"} gives "Add batch with 3 parameters, needed
      // 2", but {"3"} gives "Add batch with 3 parameters, needed %".
      res.append(msg.substring(pos1));
      return res;
    }
    // With a null parameter array, the template is copied verbatim, so TBException(UNKNOWN_COLUMN)
    // reads "Column % unknown".
    res.append(msg);

    return res;
  }

  // construct message and initialize fields
  private TBException(StringBuffer tbErrMsg, int tbErrCode) {
    // All public constructors end here, so every instance has SQLState HY000. The error code
    // becomes the vendor code, which getErrorCode() returns and isHardError() inspects.
    super(tbErrMsg.toString(), sqlErrState, tbErrCode);
  }

  // used in client-side errors without parameters
  public TBException(int tbErrCode) throws TBException {
    // Passes null parameters, which suits codes whose template has no placeholder, such as
    // NOT_ON_ROW or CONNECTION_CLOSED.
    this(buildMessage(tbErrCode, MsgTypeError, null), tbErrCode);
  }

  // used in client-side SQL errors
  public TBException(int tbErrCode, String parameter) {
    // The single value fills only the first '%'. For a two-placeholder template like TA_OPEN, the
    // second '%' stays in the text.
    this(buildMessage(tbErrCode, MsgTypeError, new String[]{parameter}), tbErrCode);
  }

  public TBException(int tbErrCode, String[] parameters) {
    // Array elements fill the placeholders from left to right, so their order must follow the
    // template. For JDBC_INVALID_PROPERTY, the value comes before the property name.
    this(buildMessage(tbErrCode, MsgTypeError, parameters), tbErrCode);
  }

  // used in case of server-side error
  public TBException(int tbErrCode, String tbErrMsg, int[] tbUpdateCounts) {
    // No table lookup here: the server's text is trimmed and appended after a "Server Error
    // <code>:" header, so server codes need no entry in tberrors. tbErrMsg must be non-null
    // because trim() is called on it.
    this(getMsgPrefix(tbErrCode, ErrTypeServer, MsgTypeError).append(tbErrMsg.trim()), tbErrCode);
    // Only this constructor sets the update counts, and it stores the array reference as given.
    // Client-side instances leave the field null, and getUpdateCounts() turns that into an empty
    // array.
    mUpdateCount = tbUpdateCounts;
  }

  // static constants for parameter handling of method buildMessage()
  private final static String errPrefix;
  /**
   * The generic SQLState passed to SQLException for every instance, whether it comes from the
   * client or the server.
   */
  private final static String sqlErrState = "HY000";
  /**
   * The only message type the constructors pass. It appears in the header and in the "General TB"
   * fallback text.
   */
  private final static String MsgTypeError = "Error";
  private final static String ErrTypeClient = "Client";
  private final static String ErrTypeServer = "Server";

  // static data for generating messages
  private static final HashMap tberrors = new HashMap(100);

  // private method for data initialization
  private static final void put(int key, String msg) {
    // Keys are boxed so the raw HashMap can hold them. A second put for the same code would
    // replace the earlier template, and the static block registers each code once.
    tberrors.put(new Integer(key), msg);
  }

  // constants of the SQL errors that are thrown from the client
  // SY_XXXX errors from C++ client
  public final static int SY_FREAD              = 1810;
  public final static int SY_FWRITE             = 1813;
  /**
   * SY_FREAD, SY_FWRITE and BLF_FORMAT lie in the 1 to 4999 range, so isHardError() reports true
   * for them. Every other code declared here is 5005 or higher and reports false.
   */
  public final static int BLF_FORMAT            = 1904;
  // client time errors (except real network errors)
  public final static int ILL_QU_ID             = 5005;
  public final static int UNKNOWN_HOST          = 10036;
  // ATs
  public final static int AT_TROUBLE            = 11000;
  public final static int CT_TROUBLE            = 11004;
  public final static int ILL_DB_ID             = 11011;
  public final static int MU_LOCK               = 11014;
  //
  public final static int TA_OPEN               =  11027;
  public final static int TBX_AT                =  11029;
  public final static int TOO_MANY_QU           =  11032;
  public final static int TUPLE_TOO_LARGE       =  11034;
  public final static int TOO_MANY_TUPLES_IN_BUFFER = 11035;
  public final static int NOT_LOGGED            = 16005;
  public final static int NOT_ON_ROW            = 16006;
  // server version errors
  public final static int SERVERVERSION_MISMATCH        =  16812;
  // Literal Errors
  public final static int STRCAST_ADAPT         =  19003;
  public final static int STRCAST_RANGE         =  19004;
  public final static int INVALID_DATETIME      =  21004;
  public final static int INVALID_TIMESPAN      =  21005;
  public final static int PASSWORD_ALGORITHM_MISMATCH = 22003;
  // Peltanex client errors start here
  // must be above the actual Peltanex errors range of 0-4999
  public final static int UNSUPPORTED_DISTRIBUTED_TA =  29999;
  /**
   * Several templates in this block take more than one placeholder. For example, STREAM_ERROR
   * expects a type and a detail, so callers must use the String[] constructor to fill both.
   */
  public final static int CON_HAS_NO_TA         =  30001;
  public final static int CURSOR_CLOSED         =  30004;
  public final static int TUPLE_BUFFER_PARSE_ERROR =   30005;
  public final static int UNKNOWN_COLUMN        =  30007;
  public final static int UNKNOWN_PARAMETER     =  30008;
  public final static int SELECT_STATEMENT_IN_EXECUTEUPDATE =     30009;
  public final static int STORED_STATEMENT_DROPPED = 30010;
  public final static int INTERNAL_ERROR        =  30011;
  public final static int STREAM_ERROR          =  30012;
  public final static int JDBCSQL_PARSE_ERROR   =  30013; // JDBC SQL parse failed
  public final static int LITERAL_PARSE_ERROR   =  30014; // createLiteral() failed
  public final static int JDBC_FUNCTION_PARAMETERS =  30017; // JDBC function call has insufficient parameters
  public final static int JDBC_INVALID_FUNCTION_NAME =     30018; // JDBC function call has unknown function name
  public final static int JDBC_INVALID_JDBC_TYPE  =  30019; // JDBC function call has invalid value for JDBC type in CONVERT
  public final static int CONNECTION_CLOSED     =  30020;
  public final static int UPDATE_STATEMENT_IN_EXECUTEQUERY =     30021;
  public final static int JDBC_CURSOR_NAME_USED  =   30022; // JDBC setCursorName() called for a name that was already used
  public final static int JDBC_CURSOR_NAME_UNKNOWN  =  30023; // no open cursor with the given name
  public final static int JDBC_CURSOR_NAME_PARSING  =  30024; // no cursor name in positioned update/delete statement
  public final static int TRANSACTION_INACTIVE  =  30026;
  public final static int JDBC_CANNOT_SET_OBJECT =     30027;
  public final static int JDBC_INVALID_PROPERTY  =     30029;
  public final static int JDBC_INVALID_URL      = 30031;
  public final static int TBX_WRITE_CONVERSION  = 30032;
  public final static int TBX_READ_CONVERSION   = 30033;
  public final static int TBX_OUTOFRANGE        = 30034;
  public final static int TBX_UNDEFTYPE         = 30035;
  public final static int TBX_UNKNOWN_TYPE_CODE = 30036;
  public final static int JDBC_NOT_MAPPED       = 30037;
  public final static int TBX_UNSUPPORTED_ENCODING = 30039;
  public final static int TBX_SCROLLABLE_CURSOR_REQUIRED = 30040;
  public final static int JDBC_ILLEGAL_INTERFACE_CALL = 30041;
  public final static int STATEMENT_CLOSED =     30042;
  public final static int PREP_SATEMENT_PARAMNO = 30043;

  /**
   * These codes start a new numeric block at 30200 and a later one at 30300. They are registered
   * in the same static block as the rest and get no special treatment elsewhere in this class.
   */
  public final static int JDBC_INVALID_FETCH_DIRECTION =  30200;
  public final static int JDBC_NO_CUSTOM_MAPPING_ALLOWED = 30201;
  public final static int JDBC_INVALID_FETCH_SIZE =    30202;
  public final static int JDBC_NO_BATCH_UPDATES  =     30203;
  public final static int JDBC_RESULTSET_FORWARD_ONLY =   30204;
  public final static int JDBC_RESULTSET_TYPE_NOTSUPPORTED = 30205;
  public final static int  JDBC_RESULTSET_CONCURRENCY_NOTSUPPORTED = 30206;
  public final static int JDBC_RESULTSET_READONLY =   30207;
  public final static int JDBC_CONNECTION_REASSIGNED =   30208;
  public final static int TBX_CONNECTION_IO        =   30209;
  public final static int TBX_TB_SERVER_IO        =   30210;
  public final static int TBX_INVALID_SUBTYPE      = 30212;
  public final static int JDBC_REGISTER_NONNUMERIC_SCALE = 30213;
  public final static int JDBC_CALL_NO_PARAMETERS = 30214;
  public final static int JDBC_CALL_NOT_REGISTERED = 30215;
  public final static int JDBC_CALL_NOT_OUTPUT =   30216;
  public final static int JDBC_CALL_NO_COMMIT = 30217;
  public final static int JDBC_CALL_NO_CONSISTENCY = 30218;
  public final static int JDBC_BATCH_PARAM_NO = 30219; // Add batch with wrong number of parameters
  public final static int JDBC_BATCH_PARAM_TYP = 30220; // Add batch with wrong parameter type
  public final static int JDBC_INVALID_TIMEOUT = 30222;
  public final static int JDBC_INVALID_MAXROWS = 30223;
  public final static int JDBC_INVALID_MAXFIELDSIZE = 30224; 
  public final static int JDBC_PENDING_BATCH = 30225; //Must execute or clear pending batch
  public final static int CLIENTVERSION_MISMATCH = 30226;
  public final static int JDBC_NAMED_PARAMS_NOT_SUPPORTED  = 30300;
  public final static int JDBC_HOLDABILITY_NOT_SUPPORTED = 30301;
  public final static int JDBC_SAVEPOINTS_NOT_SUPPORTED = 30302;
  public final static int JDBC_GENKEYS_NOT_SUPPORTED = 30303; //userkey is not supported by peltanex
  public final static int JDBC_INVALID_GENKEYS = 30304; //(userkey) autogenerated keys parameter is invalid
  public final static int JDBC_QUERY_TIMEDOUT = 30305;
  public final static int JDBC_PARAM_OUTOFRANGE = 30306;
  public final static int JDBC_UNABLE_TO_UNWRAP = 30307;

  static {
    // Runs once at class load, so the version text in every message header is fixed from that
    // point on. The tberrors map already exists when the put calls below run, because its
    // declaration comes earlier in the class and static initializers run in textual order.
    errPrefix = new StringBuilder("\nPeltanex JDBC/JDBCX Driver\n" +
      Version.getVersionString() + "\nPeltanex ").toString();

    //other SQL errors
    put(SY_FREAD,    "fread(): %");
    put(SY_FWRITE,   "fwrite(): %");
    put(BLF_FORMAT,  "Format error in Blob-source file, line contains: %");
    put(ILL_QU_ID,   "Illegal qu_id: %");
    put(UNKNOWN_HOST, "Unknown host: %");

    // Kommandos
    put(TA_OPEN, "Transaction % is open on database %");
    put(NOT_LOGGED,  "You are not logged in on %");
    put(NOT_ON_ROW, "Cursor is not on a row");

    // ATs: connection trouble or protocol change
    put(AT_TROUBLE, "Cannot abort TA %, state is <undefined>\n" +
                    " Chained: %");
    // This template has three placeholders, so a caller must pass three parameters. With fewer,
    // the remaining '%' stay in the message.
    put(CT_TROUBLE, "Cannot commit TA %, state is <%>\n" +
                    " Chained: %");
    put(ILL_DB_ID, "Illegal db_id: %");
    put(MU_LOCK, "Cannot login on multiuser database,\n" +
                 " Logserver unavailable");

    put(TOO_MANY_QU, "Too many queries open");
    put(TUPLE_TOO_LARGE, "Tuple too large or too many attributes");
    put(TOO_MANY_TUPLES_IN_BUFFER, "Too many tuples in buffer");
    put(SERVERVERSION_MISMATCH, "Server version does not support this feature: %");
    put(PASSWORD_ALGORITHM_MISMATCH, "");

    // constants for literals
    put(STRCAST_ADAPT, "Error in type adaption: string '%' is no valid representation of type %");
    put(STRCAST_RANGE, "Error in type adaption: value % is not in range of type %");
    put(INVALID_DATETIME, "Invalid DATETIME value");
    put(INVALID_TIMESPAN, "Invalid TIMESPAN value");

    put(TBX_AT, "Transaction % aborted by JDBC driver");
    put(UNSUPPORTED_DISTRIBUTED_TA, "Distributed transactions are not supported");
    put(CON_HAS_NO_TA, "Connection % not bound to any transaction");
    put(TRANSACTION_INACTIVE, "Transaction instance is not active anymore");
    put(TBX_CONNECTION_IO, "IO exception on socket: %");
    put(TBX_TB_SERVER_IO, "TB Server IO exception on socket: %");

    // constants for the JDBC driver that have no JDBC/SQL Exception or that close the Statement
    put(UNKNOWN_COLUMN, "Column % unknown");
    put(UNKNOWN_PARAMETER, "Parameter % unknown");
    put(SELECT_STATEMENT_IN_EXECUTEUPDATE, "SELECT or CALL statement not allowed for method Statement.executeUpdate()");
    put(STORED_STATEMENT_DROPPED, "Illegal access to dropped stored query");
    put(STATEMENT_CLOSED, "Invalid operation on closed statement");
    // Two placeholders: a single-parameter construction fills only the type and leaves the detail
    // as a literal '%'.
    put(STREAM_ERROR, "Error while reading/writing stream for type %: %");
    put(PREP_SATEMENT_PARAMNO, "value not set for parameter on position %");
    // constants for the JDBC driver that shall never occur
    put(INTERNAL_ERROR, "Internal error in Java client: %");
    put(LITERAL_PARSE_ERROR, "Error while parsing literal %");
    put(JDBC_BATCH_PARAM_NO, "Add batch with % parameters, needed %");
    put(JDBC_BATCH_PARAM_TYP, "Add batch with type % parameter on position %, expected type is %");
    put(JDBCSQL_PARSE_ERROR, "Error in JDBC SQL statement: format of escape sequence {%}");
    put(JDBC_FUNCTION_PARAMETERS,"Function % called with % parameters, needed %");
    put(JDBC_INVALID_FUNCTION_NAME,"Invalid function name: %");
    put(JDBC_INVALID_JDBC_TYPE,"Invalid JDBC SQL type identifier % in CONVERT function");
    put(TBX_SCROLLABLE_CURSOR_REQUIRED, "A scrollable cursor is required for this operation");
    put(CONNECTION_CLOSED, "Invalid operation on closed connection");
    put(JDBC_QUERY_TIMEDOUT, "Query timed out, cursor has been cancelled");
    put(JDBC_RESULTSET_READONLY, "Result set is read-only");
    put(JDBC_CONNECTION_REASSIGNED, "Connection has been reassigned by pooling mechanism");
    put(TBX_OUTOFRANGE, "value out of range");
    put(JDBC_ILLEGAL_INTERFACE_CALL, "Illegal interface call");
    put(TBX_UNDEFTYPE, "Cannot handle Peltanex type TB__UNDEF");
    put(TBX_UNKNOWN_TYPE_CODE, "Unknown Peltanex type code '%'");
    put(JDBC_NOT_MAPPED, "No Peltanex mapping for JDBC type % defined");
    put(TBX_WRITE_CONVERSION, "Cannot convert Java type % to Peltanex type %");
    put(TBX_READ_CONVERSION, "Cannot convert Peltanex type % to Java type %");
    put(TBX_UNSUPPORTED_ENCODING, "Character encoding '%' not supported on this platform");
    put(TBX_INVALID_SUBTYPE, "Invalid sub type % for %");
    put(UPDATE_STATEMENT_IN_EXECUTEQUERY,
        "DML or SPOOL statement not allowed for method Statement.executeQuery()");
    put(JDBC_CALL_NO_PARAMETERS, "Callable statement executed with % parameters, needed %");
    put(JDBC_CALL_NOT_REGISTERED, "Callable statement parameter % neither registered nor set");
    put(JDBC_CALL_NOT_OUTPUT, "Callable statement parameter % is no OUTPUT parameter");
    put(JDBC_CALL_NO_COMMIT, "The active transaction was begun outside the stored procedure. " +
      "Commit, Abort, Prepare not allowed");
    put(JDBC_CALL_NO_CONSISTENCY, "The active transaction was begun outside the stored procedure. " +
      "Access to consistency level is not possible");
    put(JDBC_CANNOT_SET_OBJECT, "Cannot convert object of class % for setObject");
    put(JDBC_CURSOR_NAME_USED, "Cursor name '%' not unique within connection");
    put(JDBC_CURSOR_NAME_UNKNOWN, "No open cursor named '%'");
    put(JDBC_CURSOR_NAME_PARSING, "No cursor name specified in update/delete positioned statement");
    put(CURSOR_CLOSED, "Invalid operation on closed cursor");
    put(TUPLE_BUFFER_PARSE_ERROR, "There are not enough bytes in the tuple buffer for constructing instance of %");
    put(JDBC_INVALID_PROPERTY, "Invalid property value '%' for property '%'");
    put(JDBC_INVALID_URL, "Invalid Peltanex URL '%'");
    put(JDBC_INVALID_FETCH_DIRECTION, "Invalid fetch direction: %");
    put(JDBC_NO_CUSTOM_MAPPING_ALLOWED, "Custom type mapping not supported");
    put(JDBC_INVALID_FETCH_SIZE, "Invalid fetch size: %");
    put(JDBC_NO_BATCH_UPDATES, "Batch updates not supported for non-stored queries");
    put(JDBC_RESULTSET_FORWARD_ONLY, "The result set can be traversed forward only");
    // Both this template and the concurrency one below describe a fallback setting, and they need
    // two and three parameters respectively.
    put(JDBC_RESULTSET_TYPE_NOTSUPPORTED, "Result set type % not supported, using % instead");
    put(JDBC_RESULTSET_CONCURRENCY_NOTSUPPORTED,
        "Result set concurrency % not supported for result set type %, using % instead");
    put(JDBC_REGISTER_NONNUMERIC_SCALE, "Cannot register non-NUMERIC type with scale");
    put(JDBC_INVALID_TIMEOUT, "Invalid timeout: %");
    put(JDBC_INVALID_MAXROWS, "Invalid maxrows: %");
    put(JDBC_INVALID_MAXFIELDSIZE, "Invalid maxfieldsize: %");
    put(JDBC_PENDING_BATCH, "Must execute or clear pending batch");
    put(CLIENTVERSION_MISMATCH, "The feature '%' is not supported by this driver version");
    put(JDBC_NAMED_PARAMS_NOT_SUPPORTED, "Named parameters are not supported");
    put(JDBC_HOLDABILITY_NOT_SUPPORTED, "Holdability is not supported");
    put(JDBC_SAVEPOINTS_NOT_SUPPORTED, "Savepoints are not supported");
    put(JDBC_GENKEYS_NOT_SUPPORTED, "Auto generated keys are not supported");
    put(JDBC_INVALID_GENKEYS, "Invalid auto generated keys parameter %");

    put(JDBC_UNABLE_TO_UNWRAP, "Unable to unwrap: %");
    put(JDBC_PARAM_OUTOFRANGE, "Parameter out of range: %");
  }

  /**
   * Reads the vendor code set by the constructor, so it also classifies server-side exceptions by
   * whatever code the server sent.
   */
  public final boolean isHardError() {
    // Only codes 1 to 4999 count as hard. For example, SY_FREAD (1810) gives true, while
    // UNKNOWN_COLUMN (30007), 0 and negative codes give false.
    int error = getErrorCode();
    // error codes below 5000 are hard errors
    if((error > 0) && (error < 5000)) {
      return true;
    }
    else
      return false;
  }

  public final int[] getUpdateCounts() {
    // Never returns null. A missing array becomes a fresh zero-length one each time; otherwise the
    // stored array itself is returned.
    return mUpdateCount == null? new int[0] : mUpdateCount;
  }

  public final boolean getHardErrorHandled() {
    return mHardErrorHandled;
  }

  /**
   * A one-way switch: nothing here clears it, so once set it stays true for the life of this
   * instance.
   */
  public final void setHardErrorHandled() {
    mHardErrorHandled = true;
  }

  public final boolean getIgnoreOnRequests() {
    return mIgnoreOnRequests;
  }

  /**
   * Also one-way, with no way to reset it, so getIgnoreOnRequests() stays true once this has been
   * called.
   */
  public final void setIgnoreOnRequests() {
    mIgnoreOnRequests = true;
  }

  // instance data
  private int[] mUpdateCount;
  /**
   * Starts false and changes only through setHardErrorHandled().
   */
  private boolean mHardErrorHandled = false;
  /**
   * Starts false and changes only through setIgnoreOnRequests().
   */
  private boolean mIgnoreOnRequests = false;
}
