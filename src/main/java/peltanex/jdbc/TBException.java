package peltanex.jdbc;

import java.sql.BatchUpdateException;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.SQLInvalidAuthorizationSpecException;
import java.sql.SQLNonTransientConnectionException;
import java.sql.SQLSyntaxErrorException;
import java.sql.SQLTransactionRollbackException;
import java.sql.SQLTransientConnectionException;
import java.util.HashMap;

/**
 * Peltanex JDBC exception, holding the driver's error codes and message
 * texts and mapping error codes to the matching SQLException types.
 */
public final class TBException extends SQLException {

	/**
	 * Holds the message strings to build the SQLExceptions.
	 */
	private final static HashMap<Integer, String> tberrors = new HashMap<>(100);
	public static final int ABORTSIGNAL = 1; // current TA is aborted
	public static final int HARD_ERROR = 5;
	public static final int WRONG_TYPE_CODE = 30;
	public static final int FILE_NOT_EXISTS = 6001; // OS_FILE_NOT_EXISTS
	public static final int ATTR_NOT_FOUND = 8003;
	public static final int DUPL_FIELDNAME = 8011; // fieldname appears more than once
	public static final int INDEXNAME_EXISTS = 8033;
	public static final int INDEX_NOT_FOUND = 8036;
	public static final int REL_EXISTS = 8052;
	public static final int REL_NOT_FOUND = 8053;
	public static final int CON_OF_TYPE = 9006; // not applicable to constructor | destructor
	public static final int REF_NOT_FOUND = 9069;
	public static final int UD_RELATION = 9082; // UD_RELATION: tablename not known
	public static final int WRONG_PATTERN2 = 9090; // Wrong pattern/argument expression
	public static final int INTEGRITY_VIOL1 = 9094;
	public static final int INTEGRITY_VIOL2 = 9146;
	public static final int INVALID_CODE_SEQUENCE = 9706;

	public static final int TB_KILLED = 1903; // Connection was killed by the administrator
	public static final int UNKNOWN_DATABASE = 11035; // DATABASE NOT FOUND OR NOT ACCESSIBLE
	public static final int LOGIN_FAILED = 16004;
	/* tbc codes */
	public static final int WRONG_TYPES = 0x1068;
	public static final int TCI_INDEX_OUT_OF_RANGE = 0x426a;
	public static final int TCI_NOT_SUFFICIENT_PARAMS = 0x4275;
	public static final int TCI_INVALID_TYPE = 0x4276;
	public static final int TCI_WIDECHAR_FAILURE = 0x4279;
	public static final int TCI_MULTIBYTE_FAILURE = 0x427a;
	public static final int TCI_DATA_TRUNCATION = 0x4287;
	public static final int TCI_NOT_IMPLEMENTED = 0x4294; // feature not supported
	/**
	 * Same value as TCI_NOT_IMPLEMENTED (0x4294 = 17044, the number getErrorCode returns), so the
	 * message registered here serves both constants.
	 */
	public static final int FEATURE_NOT_SUPPORTED = 0x4294;
	public static final int DIV_BY_ZERO = 0x4a38;
	public static final int FLOAT_OUT_OF_RANGE = 0x4a39; // FLOAT_AD_OUT_OF_RANGE
	public static final int INT8_OUT_OF_RANGE = 0x4a3a; // INT8_AD_OUT_OF_RANGE
	public static final int STRING_CAST_NOT_APPLICABLE = 0x4a3b;
	public static final int UINT8_OUT_OF_RANGE = 0x4a3e; // UINT8_AD_OUT_OF_RANGE
	public static final int CHAR_NO_NUMBER = 0x4a3f; // Character is no number
	public static final int CHAR_NO_BOOL = 0x4a41; // BOOLEAN_AD_NO_CHAR
	public static final int DOUBLE_OUT_OF_RANGE = 0x4a43;
	public static final int BINCHAR_EXP = 0x4c3d; // TBC_BINARY_NCHAR_EXP

	public static final int E_BROKEN_CONN = 0x5dc6; // CONNECTION TO SERVER IS BROKEN
	public static final int E_CODE_CONVERSION = 0x5dca; // Problem when calling a code conversion
	public static final int SY_FREAD = 1810; // fread
	public static final int SY_FWRITE = 1813; // fwrite
	public static final int BLF_FORMAT = 1904;
	public static final int UNKNOWN_HOST = 10036;
	public static final int AT_TROUBLE = 11000; /*TB_ILL_ABORTTA_STATE or TB_ILL_SQL_COMMAND*/
	public static final int CT_TROUBLE = 11004; /* ILLEGAL COMMIT-TA SQL-COMMAND */
	public static final int ILL_DB_ID = 11011;
	public static final int MU_LOCK = 11014; // WS NOT LOGGED OR INDEXED
	public static final int TA_OPEN = 11027;
	public static final int TBX_AT = 11029; // TBX_AT_RECEIVED_ERROR
	public static final int TOO_MANY_QU = 11032; // TB_TOO_MANY_QUERIES
	public static final int PTUPLE_TOO_LARGE = 11034; // TB_PTUPLE_TOO_LARGE
	/**
	 * Same value as UNKNOWN_DATABASE (11035). The map holds one text per value, so this message is
	 * what both codes get, and the switch maps 11035 to an 08004 connection exception. Two
	 * constants with equal values cannot both be case labels in one switch.
	 */
	public static final int TOO_MANY_TUPLES_IN_BUFFER = 11035; // TOO MANY TUPLES in Buffer
	public static final int DLLLOAD = 11054; // couldn't load the Library
	public static final int NOT_LOGGED = 16005; // NOT_LOGGED
	public static final int NOT_ON_ROW = 16006;
	public static final int SERVERVERSION_MISMATCH = 16812;
	public static final int STRCAST_ADAPT = 19003; // STRCAST AD NO TYPE1
	public static final int STRCAST_RANGE = 19004; // STRCAST AD OUT OF RANGE
	public static final int INVALID_DATETIME = 21004; // INVALID_DATETIME
	public static final int INVALID_TIMESPAN = 21005; // INVALID_TIMESPAN
	public static final int PASSWORD_ALGORITHM_MISMATCH = 22003; // Client and Server Password Algorithm Mismatch
	public static final int UNSUPPORTED_DISTRIBUTED_TA = 29999;
	public final static int SSL_REQUIRED_3 = 25109;
	public final static int E_SSL_LOAD = 25111;
	public final static int E_SSL_VERSION = 25112;
	public final static int E_SSL_NOT_CONFIGURED = 25113;
	public final static int E_SERVICE_NOT_FOUND = 25114;
	public final static int SERVER_DOMAIN_NOT_VERIFIED = 25115;
	public final static int E_SERVICE_NOTFOUND = 25116;
	public final static int E_RELATIVE_PATH_NOT_ALLOWED = 25117;
	public final static int E_DELIMITED_PATH_EXPEC = 25118;
	public final static int DATA_BUFFER_OVERFLOW = 25119;
	public final static int E_NO_CERT_CONFIGURED = 25125;
	public final static int E_CERT_NOT_VALID = 25126;
	public final static int E_SSL_ENTRY = 25127;
	public final static int E_CERT_NOT_FOUND = 25128;
	public final static int E_CERT_ERROR = 25129;
	public final static int E_CERT_VERIFY_LOCAL_STORE = 25130;
	public final static int E_SSL_VERSION_2 = 25132;
	/**
	 * The connection is not bound to any transaction.
	 */
	public static final int CON_HAS_NO_TA = 30001;
	public static final int CURSOR_CLOSED = 30004;
	public static final int TUPLE_BUFFER_PARSE_ERROR = 30005;
	public static final int UNKNOWN_COLUMN = 30007;
	public static final int UNKNOWN_PARAMETER = 30008;
	public static final int SELECT_STATEMENT_IN_EXECUTEUPDATE = 30009;
	public static final int STORED_STATEMENT_DROPPED = 30010;
	public static final int INTERNAL_ERROR = 30011;
	public static final int STREAM_ERROR = 30012;
	public static final int JDBCSQL_PARSE_ERROR = 30013;
	public static final int LITERAL_PARSE_ERROR = 30014;
	public static final int JDBC_FUNCTION_PARAMETERS = 30017;
	public static final int JDBC_INVALID_FUNCTION_NAME = 30018;
	public static final int JDBC_INVALID_JDBC_TYPE = 30019;
	public static final int CONNECTION_CLOSED = 30020; // ILLEGAL OPERATION ON CLOSED CONNECT
	public static final int UPDATE_STATEMENT_IN_EXECUTEQUERY = 30021;
	public static final int JDBC_CURSOR_NAME_USED = 30022;
	public static final int JDBC_CURSOR_NAME_UNKNOWN = 30023;
	public static final int JDBC_CURSOR_NAME_PARSING = 30024;
	public static final int TRANSACTION_INACTIVE = 30026;
	public final static int JDBC_CANNOT_SET_OBJECT = 30027;
	public static final int JDBC_INVALID_PROPERTY = 30029;
	public static final int JDBC_INVALID_URL = 30031;
	public final static int TBX_WRITE_CONVERSION = 30032;
	public final static int TBX_READ_CONVERSION = 30033;
	public static final int TBX_OUTOFRANGE = 30034;
	public static final int TBX_UNDEFTYPE = 30035;
	public static final int TBX_UNKNOWN_TYPE_CODE = 30036;
	public static final int JDBC_NOT_MAPPED = 30037;
	public static final int TBX_UNSUPPORTED_ENCODING = 30039;
	public static final int TBX_SCROLLABLE_CURSOR_REQUIRED = 30040;
	public static final int JDBC_ILLEGAL_INTERFACE_CALL = 30041;
	public static final int STATEMENT_CLOSED = 30042;
	public final static int PREP_STATEMENT_PARAMNO = 30043;
	public static final int JDBC_INVALID_FETCH_DIRECTION = 30200;
	public static final int JDBC_NO_CUSTOM_MAPPING_ALLOWED = 30201;
	public static final int JDBC_INVALID_FETCH_SIZE = 30202;
	public static final int JDBC_NO_BATCH_UPDATES = 30203;
	public static final int JDBC_RESULTSET_FORWARD_ONLY = 30204;
	public static final int JDBC_RESULTSET_TYPE_NOTSUPPORTED = 30205;
	public static final int JDBC_RESULTSET_CONCURRENCY_NOTSUPPORTED = 30206;
	public static final int JDBC_RESULTSET_READONLY = 30207;
	public static final int JDBC_CONNECTION_REASSIGNED = 30208;
	public static final int TBX_CONNECTION_IO = 30209;
	public static final int TBX_TB_SERVER_IO = 30210;
	public static final int TBX_INVALID_SUBTYPE = 30212;
	public static final int JDBC_REGISTER_NONNUMERIC_SCALE = 30213;
	public static final int JDBC_CALL_NO_PARAMETERS = 30214;
	public static final int JDBC_CALL_NOT_REGISTERED = 30215;
	public static final int JDBC_CALL_NOT_OUTPUT = 30216;
	public static final int JDBC_CALL_NO_COMMIT = 30217; // Commit not allowed
	public static final int JDBC_CALL_NO_CONSISTENCY = 30218; // Consistency not allowed
	public static final int JDBC_BATCH_PARAM_NO = 30219;
	public static final int JDBC_BATCH_PARAM_TYP = 30220;
	public static final int JDBC_INVALID_TIMEOUT = 30222;
	public static final int JDBC_INVALID_MAXROWS = 30223;
	public static final int JDBC_INVALID_MAXFIELDSIZE = 30224;
	public static final int JDBC_PENDING_BATCH = 30225;
	public static final int JDBC_NAMED_PARAMS_NOT_SUPPORTED = 30300;
	public static final int JDBC_HOLDABILITY_NOT_SUPPORTED = 30301;
	public static final int JDBC_SAVEPOINTS_NOT_SUPPORTED = 30302;
	public static final int JDBC_GENKEYS_NOT_SUPPORTED = 30303;
	public static final int JDBC_INVALID_GENKEYS = 30304;
	public static final int JDBC_QUERY_TIMEDOUT = 30305; // The query timed out, cursor is cancelled
	public static final int JDBC_PARAM_OUTOFRANGE = 30306; // Parameters out of range
	public static final int JDBC_UNABLE_TO_UNWRAP = 30307; // Unable to unwrap

	/**
	 * Builds the prefix that is put in front of every SQLException message.
	 *
	 * @see #getSQLException(String, int, String)
	 */
	private final static String getMsgPrefix(int errCode, String source) {
		// Newlines in the version string become spaces so the version stays on the first line.
		// Code 30020 gives "Peltanex JDBC <version>\nError Code <30020>:\n" in front of the
		// message.
		return String.format("Peltanex JDBC %s\nError Code <%d>:\n", Version.getVersionString().replace ("\n", " "), errCode);
	}

	/**
	 * Passed to getMsgPrefix as the error source; client for errors raised by the driver itself,
	 * server for codes reported back by the server.
	 */
	private final static String ExSourceClient = "Client";
	private final static String ExSourceServer = "Server";

	static {
		// This block runs after tberrors is created because the field is declared earlier in the
		// class; moving the block above that declaration would make put fail on null. The map is
		// written only here, during class initialization, so later reads from any thread see every
		// entry.
		put(FEATURE_NOT_SUPPORTED, "Feature not supported.");
		put(SY_FREAD, "fread(): %");
		put(SY_FWRITE, "fwrite(): %");
		put(BLF_FORMAT, "Format error in Blob-source file, line contains: %");
		put(UNKNOWN_HOST, "Unknown host: %");
		put(AT_TROUBLE, "Cannot abort TA %, state is <undefined>\n Chained: %");
		put(CT_TROUBLE, "Cannot commit TA %, state is <%>\n Chained: %");
		put(ILL_DB_ID, "Illegal db_id: %");
		put(MU_LOCK, "Cannot login on multiuser database,\n Logserver unavailable");
		put(TA_OPEN, "Transaction % is open on database %");
		put(TBX_AT, "Transaction % aborted by JDBC driver");
		put(TOO_MANY_QU, "Too many queries open");
		put(PTUPLE_TOO_LARGE, "Tuple too large or too many attributes");
		put(TOO_MANY_TUPLES_IN_BUFFER, "Too many tuples in buffer");
		put(NOT_LOGGED, "You are not logged in on %");
		put(NOT_ON_ROW, "Cursor is not on a row");
		put(SERVERVERSION_MISMATCH, "Server version does not support this feature: %");
		put(STRCAST_ADAPT, "Error in type adaption: string '%' is no valid representation of type %");
		put(STRCAST_RANGE, "Error in type adaption: value % is not in range of type %");
		put(INVALID_DATETIME, "Invalid DATETIME value");
		put(INVALID_TIMESPAN, "Invalid TIMESPAN value");
		put(PASSWORD_ALGORITHM_MISMATCH, "Password algorithm mismatch.");
		put(UNSUPPORTED_DISTRIBUTED_TA, "Distributed transactions are not supported");
		put(CON_HAS_NO_TA, "Connection % not bound to any transaction");
		put(CURSOR_CLOSED, "Invalid operation on closed cursor");
		put(TUPLE_BUFFER_PARSE_ERROR, "There are not enough bytes in the tuple buffer for constructing instance of %");
		put(UNKNOWN_COLUMN, "Column % unknown");
		put(UNKNOWN_PARAMETER, "Parameter % unknown");
		put(SELECT_STATEMENT_IN_EXECUTEUPDATE, "SELECT or CALL statement not allowed for method Statement.executeUpdate()");
		put(STORED_STATEMENT_DROPPED, "Illegal access to dropped stored query");
		put(INTERNAL_ERROR, "Internal error in Java client: %");
		put(STREAM_ERROR, "Error while reading/writing stream for type %: %");
		put(JDBCSQL_PARSE_ERROR, "Error in JDBC SQL statement: format of escape sequence {%}");
		put(LITERAL_PARSE_ERROR, "Error while parsing literal %");
		put(JDBC_FUNCTION_PARAMETERS, "Function % called with % parameters, needed %");
		put(JDBC_INVALID_FUNCTION_NAME, "Invalid function name: %");
		put(JDBC_INVALID_JDBC_TYPE, "Invalid JDBC SQL type identifier % in CONVERT function");
		put(CONNECTION_CLOSED, "Invalid operation on closed connection");
		put(UPDATE_STATEMENT_IN_EXECUTEQUERY, "DML or SPOOL statement not allowed for method Statement.executeQuery()");
		put(JDBC_CURSOR_NAME_USED, "Cursor name '%' not unique within connection");
		put(JDBC_CURSOR_NAME_UNKNOWN, "No open cursor named '%'");
		put(JDBC_CURSOR_NAME_PARSING, "No cursor name specified in update/delete positioned statement");
		put(TRANSACTION_INACTIVE, "Transaction instance is not active anymore");
		put(JDBC_CANNOT_SET_OBJECT, "Cannot convert object of class % for setObject");
		put(JDBC_INVALID_PROPERTY, "Invalid property value '%' for property '%'");
		put(JDBC_INVALID_URL, "Invalid Peltanex URL '%'");
		put(TBX_WRITE_CONVERSION, "Cannot convert Java type % to Peltanex type %");
		put(TBX_READ_CONVERSION, "Cannot convert Peltanex type % to Java type %");
		put(TBX_OUTOFRANGE, "value out of range: %");
		put(TBX_UNDEFTYPE, "Cannot handle Peltanex type TB__UNDEF");
		put(TBX_UNKNOWN_TYPE_CODE, "Unknown Peltanex type code '%'");
		put(JDBC_NOT_MAPPED, "No Peltanex mapping for JDBC type % defined");
		put(TBX_UNSUPPORTED_ENCODING, "Character encoding '%' not supported on this platform");
		put(TBX_SCROLLABLE_CURSOR_REQUIRED, "A scrollable cursor is required for this operation");
		put(JDBC_ILLEGAL_INTERFACE_CALL, "Illegal interface call");
		put(STATEMENT_CLOSED, "Invalid operation on closed statement");
		put(PREP_STATEMENT_PARAMNO, "value not set for parameter on position %");
		put(JDBC_INVALID_FETCH_DIRECTION, "Invalid fetch direction: %");
		put(JDBC_NO_CUSTOM_MAPPING_ALLOWED, "Custom type mapping not supported");
		put(JDBC_INVALID_FETCH_SIZE, "Invalid fetch size: %");
		put(JDBC_NO_BATCH_UPDATES, "Batch updates not supported for non-stored queries");
		put(JDBC_RESULTSET_FORWARD_ONLY, "The result set can be traversed forward only");
		put(JDBC_RESULTSET_TYPE_NOTSUPPORTED, "Result set type % not supported, using % instead");
		put(JDBC_RESULTSET_CONCURRENCY_NOTSUPPORTED, "Result set concurrency % not supported for result set type %, using % instead");
		put(JDBC_RESULTSET_READONLY, "Result set is read-only");
		put(JDBC_CONNECTION_REASSIGNED, "Connection has been reassigned by pooling mechanism");
		put(TBX_CONNECTION_IO, "IO exception on socket: % ");
		put(TBX_TB_SERVER_IO, "TB Server IO exception on socket: % ");
		put(TBX_INVALID_SUBTYPE, "Invalid sub type % for %");
		put(JDBC_REGISTER_NONNUMERIC_SCALE, "Cannot register non-NUMERIC type with scale");
		put(JDBC_CALL_NO_PARAMETERS, "Callable statement executed with % parameters, needed %");
		put(JDBC_CALL_NOT_REGISTERED, "Callable statement parameter % neither registered nor set");
		put(JDBC_CALL_NOT_OUTPUT, "Callable statement parameter % is no OUTPUT parameter");
		put(JDBC_CALL_NO_COMMIT, "The active transaction was begun outside the stored procedure. Commit, Abort, Prepare not allowed");
		put(JDBC_CALL_NO_CONSISTENCY, "The active transaction was begun outside the stored procedure. Access to consistency level is not possible");
		put(JDBC_BATCH_PARAM_NO, "Add batch with % parameters, needed %");
		put(JDBC_BATCH_PARAM_TYP, "Add batch with type % parameter on position %, expected type is %");
		put(JDBC_INVALID_TIMEOUT, "Invalid timeout: %");
		put(JDBC_INVALID_MAXROWS, "Invalid maxrows: %");
		put(JDBC_INVALID_MAXFIELDSIZE, "Invalid maxfieldsize: %");
		put(JDBC_PENDING_BATCH, "Must execute or clear pending batch");
		put(JDBC_NAMED_PARAMS_NOT_SUPPORTED, "Named parameters are not supported");
		put(JDBC_HOLDABILITY_NOT_SUPPORTED, "Holdability is not supported");
		put(JDBC_SAVEPOINTS_NOT_SUPPORTED, "Savepoints are not supported");
		put(JDBC_GENKEYS_NOT_SUPPORTED, "Auto generated keys are not supported");
		put(JDBC_INVALID_GENKEYS, "Invalid auto generated keys parameter %");
		put(JDBC_QUERY_TIMEDOUT, "Query timed out, cursor has been cancelled");
		put(JDBC_PARAM_OUTOFRANGE, "Parameter out of range: %");
		put(JDBC_UNABLE_TO_UNWRAP, "Unable to unwrap: %");
		put(DLLLOAD, "Couldn't load DLL %\n%");
	}

	/**
	 * Starts false, and the setter can only turn it on; there is no way to reset it.
	 */
	private boolean mIgnoreOnRequests = false;

	public final boolean getIgnoreOnRequests() {
		return mIgnoreOnRequests;
	}

	public final void setIgnoreOnRequests() {
		mIgnoreOnRequests = true;
	}

	/**
	 * Holds the update count(s), when this exception appears in connection with a
	 * BatchUpdateException.
	 */
	private final int[] counts;

	public final int[] getCounts() {
		return counts;
	}

	private TBException(String tbErrMsg, int tbErrCode) {
		// Uses the generic SQLState HY000 and keeps the Peltanex code as the vendor code; no
		// mapping to a specific SQLException subclass happens on this path.
		super(tbErrMsg, "HY000", tbErrCode);
		// Without batch data the counts are a single element holding 0.
		counts = new int[1];
		// Logging runs after the fields are set, so the logger sees a fully built exception.
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCException(this);
		}
	}

	public TBException(String tbErrMsg, String sqlstate, int tbErrCode, int[] counts) {
		super(tbErrMsg, sqlstate, tbErrCode);
		// The array is kept by reference, and getCounts returns that same array, so later changes
		// by the caller show through.
		this.counts = counts;
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCException(this);
		}
	}

	/*
	 * Creates the exception from the error code; the parameter serves as message
	 * type when no message is registered for the code.
	 */
	public TBException(int tbErrCode, String parameter) {
		// The parameter is used only as the message type for codes with no registered text. No
		// values are substituted, so a registered '%' stays literal. For example, 30007 gives
		// "Column % unknown", and an unregistered 99999 with "Foo" gives "General TB Foo".
		this(buildMessage(tbErrCode, parameter), tbErrCode);
	}

	/**
	 * Returns <tt>true</tt> or <tt>false</tt> depending on the error code in the
	 * <tt>SQLException</tt>.
	 *
	 * @param ex The <tt>SQLException</tt> with the errorcode to check.
	 * @return <tt>true</tt> when the errorcode is > 0 and < 5000 which indicates a
	 *         hard error.
	 */
	static public boolean isHardError(SQLException ex) {
		return isHardError(ex.getErrorCode());
	}

	/**
	 * Returns <tt>true</tt> or <tt>false</tt> based on the error code of this
	 * TB exception.
	 *
	 * @return <tt>true</tt> if the error number is > 0 and < 5000.
	 */
	public final boolean isHardError() {
		int error = getErrorCode();
		return isHardError(error);
	}

	/**
	 * Returns <tt>true</tt> or <tt>false</tt> based on the given (Peltanex) error
	 * number.
	 *
	 * @return <tt>true</tt> if the given error number is > 0 and < 5000.
	 */
	static public final boolean isHardError(int error) {
		// Zero, negative codes and 5000 itself are not hard errors; the range is 1 to 4999
		// inclusive.
		if (error > 0 && error < 5000) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Creates a SQLException stating "Feature not supported!".
	 *
	 * @return the SQLException
	 */
	public static SQLException getSQLException() {
		// Carries error code 0, which is never a hard error, and its message has no version
		// prefix.
		return new SQLFeatureNotSupportedException("Feature not supported!", "0A000", 0);
	}

	/**
	 * Creates a BatchUpdateException with the given (Peltanex) error code. The
	 * error code is mapped to a standard JDBC SQLState. The
	 * BatchUpdateException provides the update counts for all executed update
	 * statements in the corresponding batch.
	 *
	 * @see BatchUpdateException#getUpdateCounts()
	 * @param msg          the Peltanex error message
	 * @param ecode        the Peltanex error code
	 * @param updateCounts the update counts of executed update statements in a
	 *                     batch
	 * @return the BatchUpdateException
	 */
	static public SQLException getSQLException(String msg, int ecode, int[] updateCounts) {
		SQLException ex = getSQLException(msg, ecode, ExSourceServer);
		// The intermediate exception is built only to look up the SQLState for ecode and is then
		// dropped. The BatchUpdateException carries the raw msg without the version prefix.
		return new BatchUpdateException(msg, ex.getSQLState(), ecode, updateCounts);
	}

	static public SQLException getSQLException(int ecode, String... params) {
		// Returns null for a code with no registered text, so callers must handle null. For
		// registered codes the params fill the text and the source is marked as client.
		String msg = tberrors.get(ecode);
		if (msg == null) {
			return null;
		} else {
			msg = buildMessage(ecode, msg, params);
			return getSQLException(msg, ecode, ExSourceClient);
		}
	}

	/**
	 * Creates a SQLException with the given (Peltanex) error code. The error code
	 * is mapped to a standard JDBC SQLException with the corresponding
	 * message string and sqlState.
	 *
	 * @param msg   the Peltanex error message
	 * @param ecode the Peltanex error code
	 * @return the SQLException
	 */
	static public SQLException getSQLException(String msg, int ecode) {
		// Marks the error as coming from the server; the resulting type and SQLState depend only
		// on ecode.
		return getSQLException(msg, ecode, ExSourceServer);
	}

	/**
	 * Returns a SQLException with the specific message and cause-message.
	 *
	 * @param msg   the Peltanex error message
	 * @param ecode the Peltanex error code
	 * @param t     the cause Throwable
	 * @return a new SQLException with the specific message and cause-message.
	 */
	public static SQLException getSQLException(String msg, int ecode, Throwable t) {
		if (t != null) {
			// The cause's message is copied into the text as well as attached below, so it still
			// shows where only getMessage is printed.
			msg += "\ncaused by: " + t.getMessage();
		}
		SQLException sex = getSQLException(msg, ecode, ExSourceClient);
		// The exception was just created without a cause, so initCause succeeds; t may be null.
		sex.initCause(t);
		return sex;
	}

	/**
	 * Creates the SQLException subclass and SQLState matching the given
	 * (Peltanex) error code. Hard errors become transaction rollback exceptions.
	 *
	 * @param msg     the Peltanex error message
	 * @param ecode   the Peltanex error code
	 * @param esource the source of the error (client or server)
	 * @return the SQLException
	 */
	static public SQLException getSQLException(String msg, int ecode, String esource) {

		// The prefix is added before the checks below, so the "compile error" search in the
		// default branch also scans the prefix.
		msg = getMsgPrefix(ecode, esource) + msg;

		// Any code from 1 to 4999 returns here as a rollback with SQLState 40000, before the
		// switch is consulted, except TB_KILLED, WRONG_TYPE_CODE and WRONG_TYPES, which keep their
		// own mapping below.
		if (isHardError(ecode) && ecode != TB_KILLED && ecode != WRONG_TYPE_CODE && ecode != WRONG_TYPES) {
			return new SQLTransactionRollbackException(msg, "40000", ecode);
		}

		switch (ecode) {
		case HARD_ERROR:
		case ABORTSIGNAL:
			return new SQLTransactionRollbackException(msg, "40000", ecode);
		case UNKNOWN_HOST:
		case UNKNOWN_DATABASE:
		case DLLLOAD:
		case JDBC_INVALID_URL:
		case TBX_CONNECTION_IO:
			return new SQLNonTransientConnectionException(msg, "08004", ecode);
		case TB_KILLED:
		case E_BROKEN_CONN:
			return new SQLTransientConnectionException(msg, "08S01", ecode); // Connection is broken
		case TCI_DATA_TRUNCATION:
			return new SQLDataException(msg, "22001", ecode);
		case JDBC_NO_CUSTOM_MAPPING_ALLOWED:
		case JDBC_NAMED_PARAMS_NOT_SUPPORTED:
		case JDBC_HOLDABILITY_NOT_SUPPORTED:
		case JDBC_SAVEPOINTS_NOT_SUPPORTED:
		case JDBC_GENKEYS_NOT_SUPPORTED:
			return new SQLFeatureNotSupportedException(msg, "0A000", ecode);
		case JDBC_INVALID_GENKEYS:
			return new SQLSyntaxErrorException(msg, "42000", ecode);
		case TCI_INVALID_TYPE:
		case WRONG_TYPE_CODE:
		case WRONG_TYPES:
			// A plain SQLException, not a subclass, with SQLState 07006.
			return new SQLException(msg, "07006", ecode);
		case CON_OF_TYPE:
			return new SQLSyntaxErrorException(msg, "07006", ecode);
		case REL_NOT_FOUND:
		case UD_RELATION:
			return new SQLSyntaxErrorException(msg, "42S02", ecode); // Illegal Identifier (Table or View not found)
		case DUPL_FIELDNAME: // fieldname appears more than once
			return new SQLSyntaxErrorException(msg, "42S21", ecode);
		case ATTR_NOT_FOUND:
		case REF_NOT_FOUND:
			return new SQLSyntaxErrorException(msg, "42S22", ecode);
		case INDEXNAME_EXISTS:
			return new SQLSyntaxErrorException(msg, "42S11", ecode);
		case INDEX_NOT_FOUND:
			return new SQLSyntaxErrorException(msg, "42S12", ecode);
		case REL_EXISTS:
			return new SQLSyntaxErrorException(msg, "42S01", ecode);
		case TCI_NOT_SUFFICIENT_PARAMS:
			return new SQLException(msg, "07002", ecode);
		case TCI_INDEX_OUT_OF_RANGE:
			return new SQLException(msg, "07009", ecode);
		case INTEGRITY_VIOL1:
		case INTEGRITY_VIOL2:
			return new SQLIntegrityConstraintViolationException(msg, "23000", ecode);
		case DIV_BY_ZERO:
			return new SQLDataException(msg, "22012", ecode);
		case FLOAT_OUT_OF_RANGE:
		case INT8_OUT_OF_RANGE:
		case UINT8_OUT_OF_RANGE:
		case DOUBLE_OUT_OF_RANGE:
			return new SQLDataException(msg, "22003", ecode);
		case BINCHAR_EXP:
		case STRING_CAST_NOT_APPLICABLE:
		case CHAR_NO_NUMBER:
		case CHAR_NO_BOOL:
			return new SQLDataException(msg, "22018", ecode);
		case WRONG_PATTERN2:
			return new SQLDataException(msg, "22019", ecode);
		case TCI_WIDECHAR_FAILURE:
		case TCI_MULTIBYTE_FAILURE:
		case E_CODE_CONVERSION:
			return new SQLDataException(msg, "22021", ecode); // character not in repertoire
		case INVALID_CODE_SEQUENCE:
			return new SQLDataException(msg, "22021", ecode); // ILLEGAL CHARACTER OVERFLOW
		case LOGIN_FAILED:
			return new SQLInvalidAuthorizationSpecException(msg, "28000", ecode);
		default:
			// Case-sensitive search for unmapped codes only; a match turns the generic HY000 into
			// a syntax error with SQLState 42000.
			if (msg.indexOf("compile error") >= 0) { // statement does not compile
				return new SQLSyntaxErrorException(msg, "42000", ecode);
			}
		}
		// Reached by unmapped codes and by zero or negative codes not listed above.
		return new SQLException(msg, "HY000", ecode); // generic SQLException
	}

	/**
	 * Builds a message from the text registered for the error code, replacing
	 * each '%' in turn by the next of the given parameters. Unknown error codes
	 * give "General TB " followed by the message type.
	 *
	 * @param errCode the Peltanex error code
	 * @param msgType the message type used for unknown error codes
	 * @param params  the values to insert
	 * @return the message
	 */
	public final static String buildMessage(final int errCode, final String msgType, final String... params) {
		// Fills '%' placeholders strictly left to right, one parameter each. With "Function %
		// called with % parameters, needed %" and ("F", "2", "3") the result is "Function F called
		// with 2 parameters, needed 3"; with only ("F") the result is "Function F called with %
		// parameters, needed %". Parameters beyond the last '%' are ignored.
		StringBuffer res = new StringBuffer();
		String msg = tberrors.get(errCode);

		if (msg == null) {
			msg = "General TB " + msgType;
		}

		// params is null only when a caller passes an explicit null array; a call without varargs
		// yields an empty array and takes the loop path, copying the whole text.
		if (params != null) {
			int cnt = 0;
			int pos1 = 0;
			while (params.length > cnt) {
				int pos2 = msg.indexOf('%', pos1);
				if (pos2 == -1) {
					break;
				}
				// A null element is appended as the text "null".
				res.append(msg.substring(pos1, pos2)).append(params[cnt++]);
				pos1 = pos2 + 1;
			}
			// Appends the rest of the text, including any '%' left without a parameter.
			res.append(msg.substring(pos1));
		} else {
			res.append(msg);
		}

		return res.toString();
	}

	/**
	 * Silent replacement for tberrors.put
	 *
	 * @param key
	 * @param msg
	 */
	private static final void put(int key, String msg) {
		// A later put with an existing key silently replaces the earlier text.
		tberrors.put(key, msg);
	}
}
