package peltanex.jdbc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.stypes.TBType;
import peltanex.tbx.stypes.TBTypeSt;

/**
 * Logging Utilities. The log file used by {@link #setDefaultStream()} can be set 
 * with the command line option -Dpeltanex.jdbc.Driver.LOGGING=&lt;LOGFILENAME&gt;
 *
 * @see TBJDBCLog#logJDBCException
 * @see TBJDBCLog#logJDBCMethodCall
 * @see TBJDBCLog#logReceive
 * @see TBJDBCLog#logJDBCReturnValue
 * @see TBJDBCLog#logSend
 * 
 */
public final class TBJDBCLog {

	/**
	 * Turns ANY logging on/off
	 */
	public static boolean LOGGING = false;
 
	/**
	 * Codes passed to logSwitchChanged; they only choose which switch name goes into the log
	 * message.
	 */
	private static final int LOG_JDBC_CALL = 0, LOG_JDBC_RETURN = 1, LOG_JDBC_REQUEST = 2;

	/**
	 * You can switch off the more specific request log and return log values
	 * here. 
	 * <P>The protocol log requires special knowledge of the wire protocol on the 
	 * quasi physical level.  
	 */
	private static boolean JDBCRequestLogging = false, JDBCCallLogging = true,
	JDBCReturnValues = false;

	/**
	 * Base of the elapsed time in each log line; 0 means no line has been written yet, so the
	 * first line printed shows 0.
	 */
	private static long start = 0;

	public final static int lvc = 1;

	private static PrintWriter logWriter;

	static {
		logWriter = null;
	}

	/**
	 * Turns the communication protocol specific logging either on or off
	 * @param enabled
	 */
	public final static void setJDBCRequestLogging(boolean enabled) {
		// Every switch change goes through logSwitchChanged, which recomputes LOGGING.
		JDBCRequestLogging = enabled;
		logSwitchChanged(LOG_JDBC_REQUEST, enabled);
	}

	/**
	 * Writes nothing while no writer is set. Format: four-digit thread id, then nanoseconds since
	 * the first line, e.g. thread 7 shows as "0007".
	 */
	public final static void println(String outPut) {
		if (logWriter != null) {
			String sth = outPut;
			long th = Thread.currentThread().getId();
			long nt = System.nanoTime();
			if (0 == start)
				start = nt;
			sth = String.format("%1$04d | %2$,020d | ", th, nt - start);
			// Embedded newlines become tabs, so every message stays on one line.
			sth += outPut.replace("\n", "\t");
			logWriter.println(sth);
			// Flushed per line so entries reach the file without waiting for close.
			logWriter.flush();
		}	
	}

	/**
	 * Sets the log writer to <CODE>outStream</CODE>.
	 * @param outStream The stream to which diagnostic messages are
	 * to be logged
	 */
	@Deprecated
	public final static void setLogStream(PrintWriter outStream) {
		setLogWriter(outStream);
	}

	/**
	 * Sets the log writer to the file specified by the
	 * <CODE>peltanex.jdbc.Driver.LOGGING</CODE> System property; the file is
	 * appended to. If no property is specified, the file <CODE>tbjdbc.log</CODE>
	 * in the <CODE>java.io.tmpdir</CODE> directory is used.
	 * Call, return value and request logging are all enabled.
	 */
	public static final void setDefaultStream() {
		String LogFileSpec = System.getProperty("peltanex.jdbc.Driver.LOGGING");
		String pTmpDir = System.getProperty("java.io.tmpdir");
		String pLogfile = "tbjdbc.log";
		// The property wins over the temp-dir default.
		if (LogFileSpec == null)
			LogFileSpec = new File(pTmpDir, pLogfile).getPath();
		String pLogging = "";
		boolean bCall = true, bReturn = true, bRequest = true;
		if (pLogging != null && pLogging.length() > 0) {
			pLogging = pLogging.toLowerCase();
			bCall = pLogging.indexOf("call") >= 0 ? true : false;
			bReturn = pLogging.indexOf("return") >= 0 ? true : false;
			bRequest = pLogging.indexOf("request") >= 0 ? true : false;
		}
		if (LogFileSpec != null && LogFileSpec.length() > 0){
			// The writer is installed before the switches are set, so their "enabled" messages go
			// into the new file. If opening fails, the stack trace is printed, the previous writer
			// stays in place, and the switches are still set.
			try {
				setDSLogWriter(new PrintWriter(new FileOutputStream(LogFileSpec, true)));
				System.out.println("JDBC logging to: " + LogFileSpec);
			} catch (Exception TbErr) {TbErr.printStackTrace();}
			setJDBCCallLogging(bCall);
			setJDBCReturnValueLogging(bReturn);
			setJDBCRequestLogging(bRequest);
		}
	}

	private final static boolean loggingEnabled() {
		if (logWriter != null)
			return (true);
		return (false);
	}

	/**
	 * Turns the JDBC API log on or off                            
	 * @param enabled
	 */
	public final static void setJDBCCallLogging(boolean enabled) {
		JDBCCallLogging = enabled;
		logSwitchChanged(LOG_JDBC_CALL, enabled);
	}

	/**
	 * Turns on the return values for method calls of the JDBC API. 
	 * @param enabled
	 */
	public final static void setJDBCReturnValueLogging(boolean enabled) {
		JDBCReturnValues = enabled;
		logSwitchChanged(LOG_JDBC_RETURN, enabled);
	}

	/**
	 * Logs JDBC call from object to object via standardized string 
	 * representation i.e. caused by <CODE>caller.toString()</CODE>
	 * @param caller   The caller object 
	 * @param returnValue    The return value object
	 */
	public final static void logJDBCReturnValue(Object caller,
			Object returnValue) {
		// Return values need both a writer and their own switch; exceptions and calls share
		// JDBCCallLogging.
		if (!loggingEnabled() || !JDBCReturnValues)
			return;
		StringBuffer sbuf = new StringBuffer("APIRET : ");

		methName(sbuf, 2, caller);
		sbuf.append(" <----- ").append(
				returnValue == null ? "<void or null>" : returnValue.toString());
		methEpilog(sbuf);
	}

	/**
	 * Logs an Exception the JDBC API is going to throw
	 * @param ex  the exception 
	 */
	public final static void logJDBCException(Exception ex) {
		if (!loggingEnabled() || !JDBCCallLogging)
			return;
		println("EXCEPT : " + ex.getMessage());
	}

	private final static void methName(StringBuffer sbuf, int nest, Object caller) {
		// Index 0 is methName itself, so nest counts the frames up to the API method: 2 from
		// logJDBCReturnValue, 3 via methProlog and logJDBCMethodCall. Adding or removing a layer
		// in between reports the wrong method name.
		StackTraceElement se = new Exception().getStackTrace()[nest];
		sbuf.append("[").append(caller).append("]");
		sbuf.append(":").append(se.getMethodName());
	}

	private final static StringBuffer methProlog(Object caller) {
		StringBuffer sbuf = new StringBuffer("APICALL: ");

		methName(sbuf, 3, caller);
		return sbuf.append(" -----> ");
	}

	private final static void methParam(StringBuffer sbuf, Object value) {
		if (value == null)
			sbuf.append("<null>");
		else
			sbuf.append(value.toString());
	}

	private final static void methEpilog(StringBuffer sbuf) {
		println(sbuf.toString());
	}

	/**
	 * Logs a JDBC method call. This will compile the entire JDBC API
	 * method call using the string representation of the parameters
	 * caused by <CODE>object.toString()</CODE>.
	 * @param caller     The calling object of the JDBC method call.
	 * @param firstParam     The first method parameter or null.
	 * @param params      Other method parameters
	 */
	public final static void logJDBCMethodCall(Object caller,
			Object firstParam, Object... params) {
		if (!loggingEnabled() || !JDBCCallLogging)
			return;
		StringBuffer sbuf = methProlog(caller);
		methParam(sbuf, firstParam);
		// Each further parameter is comma-separated; null parameters print as <null>.
		for (Object param : params) {
			sbuf.append(",");
			methParam(sbuf, param);
		}
		methEpilog(sbuf);
	}

	private final static void logSwitchChanged(int logClass, boolean value) {
		// True only with a writer and with call or request logging on; the return-value switch
		// alone never sets it.
		LOGGING = logWriter == null || !JDBCCallLogging && !JDBCRequestLogging ? false
				: true;
		String res = "LOGGING: ";
		switch (logClass) {
		case LOG_JDBC_CALL:
			res += "JDBC API call log";
			break;
		case LOG_JDBC_RETURN:
			res += "JDBC API return value log";
			break;
		case LOG_JDBC_REQUEST:
			res += "communication stream log";
		}
		res += " " + (value ? "en" : "dis") + "abled";
		println(res);

	}

	/**
	 * Sets the JDBC API log writer
	 * @see TBJDBCLog#setDSLogWriter
	 * @see TBJDBCLog#setDefaultStream()
	 * @param writer
	 */
	public final static void setLogWriter(PrintWriter writer) {
		// The previous writer is flushed and closed, so this class owns whatever writer it holds.
		// Null turns output off; LOGGING follows the writer as in logSwitchChanged.
		if (logWriter != null) {
			logWriter.flush();
			logWriter.close();
		}
		logWriter = writer;
		LOGGING = writer != null && (JDBCCallLogging || JDBCRequestLogging);
	}

	/**
	 * Sets the communication protocol log writer
	 * @param writer
	 * @see TBJDBCLog#setLogWriter(PrintWriter)
	 * @see TBJDBCLog#setDefaultStream()
	 */
	public final static void setDSLogWriter(PrintWriter writer) {
		setLogWriter(writer);
	}

	@Deprecated
	public final static void setDSLogStream(PrintWriter writer) {
		setDSLogWriter(writer);
	}

	/**
	 * Logs a datastream send event
	 * @param con
	 * @param req
	 * @param parameters
	 */
	public final static void logSend(TBXConnectionIf con, int req,
			TBType[] parameters) {
		if (!loggingEnabled())
			return;
		if (JDBCRequestLogging) {
			println("REQSND : " + req);
			// Requires at least three parameters for this request. The caller's array is changed
			// only while the line is built, then the original element is put back.
			if (req == 9) {
				// the third parameter of this request is a password; mask it in the log
				TBType savedPassword = parameters[2]; // get pwd
				parameters[2] = new TBTypeSt("password");
				println("REQVAL : " + getParameterLog(con, parameters));
				parameters[2] = savedPassword;
			} else
				println("REQVAL : " + getParameterLog(con, parameters));
		}
	}

	/**
	 * Logs a receive event
	 * @param con
	 * @param req
	 * @param params
	 */
	public final static void logReceive(TBXConnectionIf con, int req,
			TBType[] params) {
		if (!loggingEnabled())
			return;
		if (JDBCRequestLogging) {
			println("REQRCV : " + req);
			println("REQVAL : " + getParameterLog(con, params));
		}
	}

	private final static String getParameterLog(TBXConnectionIf con,
			TBType[] params) {
		// No parameters give an empty string; otherwise each is braced, e.g. two give "{a},{b}".
		if (params.length == 0)
			return "";
		String res = "{" + params[0].logString(con) + "}";
		for (int i = 1; i < params.length; i++) {
			res += ",{" + params[i].logString(con) + "}";
		}
		return res;
	}

}
