/*
 * Translates JDBC escape syntax in an SQL statement into the target database's native SQL text.
 * The top-level constructor reads the statement's LIKE escape character from a trailing {escape
 * 'c'} clause. scan then walks the SQLParser tokens, replacing each brace-delimited escape
 * sequence through evaluateEscapeSequence and appending an escape clause after the string that
 * follows LIKE. Function escapes go through evaluateFunctionSequence, which splits the call into a
 * name and arguments, translates each argument with a nested translator, and lets convertFunction
 * build the native expression. Nested translators share the parent's escape character and
 * connection, and callers read the result with getNativeSQL once construction finishes.
 */
package peltanex.jdbc;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Each instance translates one statement or fragment entirely inside its constructor; nativeSQL is
 * appended to only by scan, so getNativeSQL returns the finished text afterwards.
 */
final class TBNativeSQL {

	/**
	 * Ids for escape keywords. They share keyWords with the function ids below, but
	 * evaluateEscapeSequence switches only on these eight, so a function name used as an escape
	 * keyword reaches its default and is rejected with 30013.
	 */
	private final static int keyEscape = 1;
	private final static int keyFn = 2;
	private final static int keyD = 3;
	private final static int keyT = 4;
	private final static int keyTs = 5;
	private final static int keyPar = 6;
	private final static int keyCall = 7;
	private final static int keyOj = 8;
	/**
	 * Function ids grouped by hundreds: 100s string, 200s date and time, 300s system, 400
	 * conversion, 500s numeric. convertFunction switches only on these, so an escape keyword such
	 * as d written after fn is reported as an unknown function.
	 */
	private final static int fnConcat = 100;
	private final static int fnLocate = 101;
	private final static int fnSubstring = 102;
	private final static int fnLength = 103;
	private final static int fnUcase = 104;
	private final static int fnLcase = 105;
	private final static int fnLtrim = 106;
	private final static int fnRtrim = 107;
	private final static int fnReplace = 108;
	private final static int fnRepeat = 109;
	private final static int fnSpace = 110;
	private final static int fnRight = 111;
	private final static int fnLeft = 112;
	private final static int fnInsert = 113;
	private final static int fnNow = 200;
	private final static int fnDayofmonth = 201;
	private final static int fnHour = 202;
	private final static int fnMinute = 203;
	private final static int fnMonth = 204;
	private final static int fnSecond = 205;
	private final static int fnYear = 206;
	private final static int fnDayofweek = 207;
	private final static int fnQuarter = 208;
	private final static int fnMonthname = 209;
	private final static int fnDayname = 210;
	private final static int fnCurdate = 211;
	private final static int fnCurtime = 212;
	private final static int fnTimestampadd = 213;
	private final static int fnTimestampdiff = 214;
	private final static int fnIfnull = 300;
	private final static int fnUser = 301;
	private final static int fnDatabase = 302;
	private final static int fnConvert = 400;
	private final static int fnAbs = 500;
    private final static int fnACos = 501;
    private final static int fnASin = 502;
    private final static int fnATan = 503;
    private final static int fnATan2 = 504;
    private final static int fnCeiling = 505;
    private final static int fnCos = 506;
    private final static int fnCot = 507;
    private final static int fnDegrees = 508;
    private final static int fnExp = 509;
    private final static int fnFloor = 510;
    private final static int fnLog = 511;
    private final static int fnLog10 = 512;
    private final static int fnMod = 513;
    private final static int fnPi = 514;
    private final static int fnPower = 515;
    private final static int fnRadians = 516;
    private final static int fnRand = 517;
    private final static int fnRound = 518;
    private final static int fnSin = 519;
    private final static int fnSqrt = 520;
    private final static int fnTruncate = 521;
    private final static int fnTan = 522;
    
	/**
	 * Default LIKE escape character; when the statement's escape character equals it,
	 * getEscapeClause adds nothing to the LIKE literal.
	 */
	private final static String standardEscapeCharacter = "\\";
	
	/**
	 * Static lookup from lower-case keyword or function name to its id, filled once in the static
	 * block and only read afterwards. Callers lower-case names before the lookup, so every key
	 * must stay lower case.
	 */
	private static Hashtable<String, Integer> keyWords;
	
	static { 	// create all key words
		
		keyWords = new Hashtable<String, Integer>();
		
		keyWords.put("escape", keyEscape);
		keyWords.put("fn", keyFn);
		keyWords.put("d", keyD);
		keyWords.put("t", keyT);
		keyWords.put("ts", keyTs);
		keyWords.put("?", keyPar);
		keyWords.put("call", keyCall);
		keyWords.put("oj", keyOj);
		keyWords.put("concat", fnConcat);
		keyWords.put("locate", fnLocate);
		keyWords.put("substring", fnSubstring);
		keyWords.put("length", fnLength);
		keyWords.put("ucase", fnUcase);
		keyWords.put("lcase", fnLcase);
		keyWords.put("ltrim", fnLtrim);
		keyWords.put("rtrim", fnRtrim);
		keyWords.put("replace", fnReplace);
		keyWords.put("repeat", fnRepeat);
		keyWords.put("space", fnSpace);
		keyWords.put("right", fnRight);
		keyWords.put("left", fnLeft);
		keyWords.put("insert", fnInsert);
		keyWords.put("now", fnNow);
		keyWords.put("dayofmonth", fnDayofmonth);
		keyWords.put("hour", fnHour);
		keyWords.put("minute", fnMinute);
		keyWords.put("month", fnMonth);
		keyWords.put("second", fnSecond);
		keyWords.put("year", fnYear);
		keyWords.put("dayofweek", fnDayofweek);
		keyWords.put("dayname", fnDayname);
		keyWords.put("monthname", fnMonthname);
		keyWords.put("quarter", fnQuarter);
		keyWords.put("curdate", fnCurdate);
		keyWords.put("curtime", fnCurtime);
		keyWords.put("timestampadd", fnTimestampadd);
		keyWords.put("timestampdiff", fnTimestampdiff);
		keyWords.put("ifnull", fnIfnull);
		keyWords.put("user", fnUser);
		keyWords.put("database", fnDatabase);
		keyWords.put("convert", fnConvert);
		keyWords.put("abs", fnAbs);
        keyWords.put("acos", fnACos);
        keyWords.put("asin", fnASin);
        keyWords.put("atan", fnATan);
        keyWords.put("atan2", fnATan2);
        keyWords.put("ceiling", fnCeiling);
        keyWords.put("cos", fnCos);
        keyWords.put("cot", fnCot);
        keyWords.put("degrees", fnDegrees);
        keyWords.put("exp", fnExp);
        keyWords.put("floor", fnFloor);
        keyWords.put("log", fnLog);
        keyWords.put("log10", fnLog10);
        keyWords.put("mod", fnMod);
        keyWords.put("pi", fnPi);
        keyWords.put("power", fnPower);
        keyWords.put("radians", fnRadians);
        keyWords.put("rand", fnRand);
        keyWords.put("round", fnRound);
        keyWords.put("sin", fnSin);
        keyWords.put("sqrt", fnSqrt);
        keyWords.put("truncate", fnTruncate);
        keyWords.put("tan", fnTan);

	}
	
	/**
	 * Text this instance translates: the whole statement for the top-level constructor, or an
	 * escape body or argument for nested ones. getEscapeCharacter reads it.
	 */
	private final String javaSQL;
	
	/**
	 * Output built by scan during construction; getNativeSQL returns its content as a String.
	 */
	private final StringBuffer nativeSQL = new StringBuffer();
	
	/**
	 * LIKE escape character for the whole statement, handed unchanged to each nested translator,
	 * because fragments do not carry the trailing escape clause themselves.
	 */
	private final String escapeCharacter;
	
	/**
	 * Handed to nested translators and their SQLParser, and read by getDatabaseName for the
	 * DATABASE function.
	 */
	private final Connection connection;
	
	
	/**
	 * Field order matters: javaSQL must be set before getEscapeCharacter reads it, and
	 * escapeCharacter before scan, whose getEscapeClause reads it. All translation happens here,
	 * so a malformed escape raises SQLException from the constructor.
	 */
	protected TBNativeSQL(SQLParser pars, Connection con) throws SQLException {
		super();
		
		this.connection = con;
		
		this.javaSQL = pars.getOriginalStatement();
		
		this.escapeCharacter = getEscapeCharacter();
		
		scan(pars);
	}

	/**
	 * Used for recursion on fragments: it builds its own SQLParser over the fragment and inherits
	 * the caller's escape character instead of searching the fragment for one.
	 */
	private TBNativeSQL(String strSQL, String escCharacter, Connection con) throws SQLException {
		super();
		
		this.connection = con;
		
		this.javaSQL = strSQL;
		
		this.escapeCharacter = escCharacter;
		
		scan(new SQLParser(strSQL, this.connection));
	}
	
	protected final String getNativeSQL() {
		
		return nativeSQL.toString();	
	}

	
	/**
	 * Unknown words give -1, which matches no case label, so both switches reach their default and
	 * throw.
	 */
	private final int keyVal(String key) {
		
		Integer retVal = keyWords.get(key);
		
		if (retVal == null) {
			return -1;
		} else {
			return retVal.intValue();
		}
	}
	
	/**
	 * Takes the text between the braces. The keyword is the part before the first space,
	 * lower-cased; a body with no space, such as fn alone, keeps an empty keyword and is rejected
	 * with 30013. The trimmed rest is the JDBC syntax handled per keyword.
	 */
	private final String evaluateEscapeSequence(String escapeSequence) throws SQLException {
		
		escapeSequence = escapeSequence.trim();
		
		int pos = escapeSequence.indexOf(" ");
		
		String keyWord = "";
		String jdbcSyntax = "";
		
		if (pos >= 0) {
			
			keyWord = escapeSequence.substring(0, pos).toLowerCase();
			jdbcSyntax = escapeSequence.substring(pos + 1, escapeSequence.length()).trim();
		}
		
		
		String retVal = "";
		
		int keyVal = keyVal(keyWord);
		
		switch (keyVal) {
		
			case keyEscape:
			
				// the escape character is applied to LIKE expressions via getEscapeClause
				break;
				
			case keyFn:
			
				retVal = evaluateFunctionSequence(jdbcSyntax);
				break;
				
			case keyD:
			
			case keyT:
			
			case keyTs:
			
				// Date, time and timestamp literals pass through with their braces, only the
				// keyword lower-cased: {D '2024-01-31'} becomes {d '2024-01-31'}.
				retVal = "{" + keyWord + " " + jdbcSyntax + "}";
				break;
			
			case keyPar:
					
				// Return-value call: '?' must be followed by a space, then '=' and the call. The
				// text after '=' gets the output placeholder as its first argument: '? = call
				// p(a)' yields 'call p(?,a)', 'call p()' yields 'call p(?)', and 'call p' yields
				// 'call p(?)'. A body without '=' is rejected with 30013.
				pos = jdbcSyntax.indexOf("=");
				
				if (pos >= 0) {
					
					jdbcSyntax = jdbcSyntax.substring(pos + 1, jdbcSyntax.length()).trim();
					
					pos = jdbcSyntax.indexOf("(");
					
					if (pos >= 0) {
						
						// The comma is inserted only when the original argument list is not empty,
						// so p() becomes p(?) rather than p(?,).
						jdbcSyntax = jdbcSyntax.substring(0, pos + 1) + 
						"?" + (jdbcSyntax.substring(pos + 1, jdbcSyntax.length()).trim().startsWith(")") ? "" : ",") +
						jdbcSyntax.substring(pos + 1, jdbcSyntax.length()).trim();
						
					} else {
						
						jdbcSyntax += "(?)";
					}
					
					// The rewritten call is translated again so escapes nested in its arguments
					// are converted too.
					retVal = new TBNativeSQL(jdbcSyntax, escapeCharacter, connection).getNativeSQL();
					
				} else {
				
					throw TBException.getSQLException(30013, new String[] {escapeSequence});
				}
				
				break;
				
			case keyCall:
			
				// A call without parentheses gets an empty list appended; the whole body, call
				// keyword included and in its original case, is then translated again.
				if (jdbcSyntax.indexOf("(") == -1) {
				
					escapeSequence += "()";
				}	
			
				retVal = new TBNativeSQL(escapeSequence, escapeCharacter, connection).getNativeSQL();
			
				break;
				
			case keyOj:
			
				// Outer join: only the oj keyword is dropped; the join text is retranslated so
				// escapes inside it are converted.
				retVal = new TBNativeSQL(jdbcSyntax, escapeCharacter, connection).getNativeSQL();
				break;
				
			default:
			
				throw TBException.getSQLException(30013, new String[] {escapeSequence});
		}
				
		// Padding with spaces keeps the replacement from fusing with the tokens around the braces;
		// an escape clause body yields just two spaces.
		return " " + retVal + " ";
	}
	
	/**
	 * Splits 'name(arg, ...)' into a name and top-level arguments. The tokenizer returns the
	 * delimiters quote, brackets, minus, newline and comma as tokens, and each token is appended
	 * to currentBuffer after the checks, so an argument's buffer starts with the '(' or ',' that
	 * opened it. Quotes toggle inString and '--' starts a comment up to a newline; brackets and
	 * commas inside either are ignored. Example: concat('a', name) gives name 'concat' and
	 * arguments 'a' with its quotes, and name.
	 */
	private final String evaluateFunctionSequence(String functionSequence) throws SQLException {
		
		int bracketCount = 0;
		String currentBuffer = "";
		String functionName = "";
		String lastToken = "";
		ArrayList<String> parameters = new ArrayList<String>();
		
		boolean inString = false;
		boolean inComment = false;
		
		functionSequence = functionSequence.trim();
		
		StringTokenizer st = new StringTokenizer(functionSequence, "'()-" + "\n" + ",", true);
		
		while (st.hasMoreTokens()) {
			
			// get token from string
			String token = st.nextToken();
			
			// Toggling on every quote handles doubled quotes: 'it''s' flips four times and ends
			// outside the string.
			if (!inComment && token.equals("'")) {
				
				inString = !inString;
			}
			
			if (!inComment && !inString && token.equals("-") && lastToken.equals("-")) {
				
				inComment = true;
			}
			
			if (token.equals("\n") && inComment) {
				
				inComment = false;
			}
			
			if (!inComment && !inString && token.equals("(")) {
				
				// Only the first top-level '(' names the function; the text before it becomes
				// functionName, which convertFunction trims. With no '(' at all the name stays
				// empty and convertFunction rejects it as unknown.
				if (bracketCount == 0) {
					
					// function name found
					
					functionName = currentBuffer;
					
					currentBuffer = "";
				}
				
				bracketCount++;
			} 
			
			if (!inComment && !inString && token.equals(")")) {
				
				bracketCount--;
				
				if (bracketCount == 0) {
					
					// The input was trimmed, so only real text after the final ')' triggers this
					// rejection of the whole sequence.
					if (st.hasMoreTokens()) {

						throw TBException.getSQLException(30013, new String[] {functionSequence});
					}
					
					// A final argument that is empty after its opening '(' is not added, so now()
					// yields zero arguments and passes a count check of 0.
					if (currentBuffer.substring(1, currentBuffer.length()).trim().length() > 0) {
					
						// last parameter
						int size = parameters.size();
						parameters.ensureCapacity(size + 1);
						currentBuffer = currentBuffer.substring(1, currentBuffer.length());  // strip leading "(" or ","
						parameters.add(currentBuffer.trim());
						currentBuffer = "";
					}
				}
			}
			
			// Only commas at depth 1 separate arguments; in f(g(a,b),c) the comma inside g stays
			// part of the first argument g(a,b).
			if (!inComment && !inString && token.equals(",") && bracketCount == 1) {
			
				// next parameter
				int size = parameters.size();
				parameters.ensureCapacity(size + 1);
				currentBuffer = currentBuffer.substring(1, currentBuffer.length());  // strip leading "(" or ","
				parameters.add(currentBuffer.trim());
				currentBuffer = "";
			}
			
			// The delimiter that caused a split is appended after the split, which is why the next
			// argument's buffer begins with it.
			currentBuffer = currentBuffer + token;
			
			lastToken = token;
		}
		
		// Arguments are translated before the function is built, so a nested {fn ...} inside an
		// argument becomes native text first.
		convertParameters(parameters);
		
		return convertFunction(functionName, parameters);
	}

	/**
	 * Replaces each argument in place with its translation by a nested translator sharing this
	 * instance's escape character and connection.
	 */
	private final void convertParameters(ArrayList<String> parameters) throws SQLException {
	
		for (int i = 0; i < parameters.size(); i++) {
		
			String parameter = parameters.get(i);
			
			parameters.set(i, (new TBNativeSQL(parameter, escapeCharacter, connection)).getNativeSQL());
		}
	}

	/**
	 * Throws 30017 with the function name, the actual count and the expected count; LEFT given
	 * three arguments reports 3 against 2.
	 */
	private final void checkParameters(ArrayList<String> parameters, int count, String functionName) throws SQLException {
		
		if (parameters.size() != count) {
			
			throw TBException.getSQLException(30017, functionName, 
					Integer.toString(parameters.size()), Integer.toString(count));
		}
	}
	
	private final String getParameter(ArrayList<String> parameters, int index) {
		
		return parameters.get(index);
	}
	
	/**
	 * Builds the native expression from the lower-cased name and the translated arguments,
	 * checking the argument count first in the cases that call checkParameters. The result is
	 * padded with spaces like escape sequences.
	 */
	private final String convertFunction(String functionName, ArrayList<String> parameters) throws SQLException {

		functionName = functionName.trim().toLowerCase();
		
		int keyVal = keyVal(functionName);
		
		String retVal = "";
		
		switch (keyVal) {
		
			case fnConcat:
			
				checkParameters(parameters, 2, "CONCAT");
				
				// Concatenation is written with the + operator between the two arguments.
				retVal = getParameter(parameters, 0) + " + " + getParameter(parameters, 1);
				
				break;
				
			case fnLocate:
				
				if (parameters.size() == 3) {
					
					// Searches within the substring starting at start, then shifts the result back
					// by start-1. LOCATE('b','abcb',3) searches "cb", finds 2, and returns 2+2=4.
					// No match (0) stays 0: NULLIF makes it NULL before the shift, COALESCE 0 again.
					retVal = fnCoalesce("NULLIF(" + fnPosition(getParameter(parameters, 0), fnSubstring(getParameter(parameters, 1), getParameter(parameters, 2))) + 
						", 0) + ((" + getParameter(parameters, 2) + ")-1)", "0");
					
				} else {
					
					checkParameters(parameters, 2, "LOCATE");
					
					// Two-argument LOCATE(search, source) maps to POSITION(search IN source) in
					// the same argument order.
					retVal = fnPosition(getParameter(parameters, 0), getParameter(parameters, 1));
				}
				break;
				
			case fnSubstring:
			
				checkParameters(parameters, 3, "SUBSTRING");
				
				retVal = fnSubstring(getParameter(parameters, 0), getParameter(parameters, 1), getParameter(parameters, 2));
				
				break;
			
			case fnLength:
					
				checkParameters(parameters, 1, "LENGTH");
				
				// LENGTH maps to SIZE OF.
				retVal = fnSizeOf(getParameter(parameters, 0));
				
				break;
			
			case fnUcase:
			
				checkParameters(parameters, 1, "UPPER");
				
				retVal = fnUpper(getParameter(parameters, 0));
				
				break;
				
			case fnLcase:
			
				checkParameters(parameters, 1, "LOWER");
				
				retVal = fnLower(getParameter(parameters, 0));
				
				break;
			case fnLtrim:
			
				checkParameters(parameters, 1, "LTRIM");
				
				// LTRIM and RTRIM differ only in the boolean, which picks LEADING or TRAILING in
				// fnTrim.
				retVal = fnTrim(getParameter(parameters, 0), false);
				
				break;
				
			case fnRtrim:
			
				checkParameters(parameters, 1, "RTRIM");
				
				retVal = fnTrim(getParameter(parameters, 0), true);
				
				break;
				
			case fnReplace:
			
				checkParameters(parameters, 3, "REPLACE");
				
				// JDBC order is (source, search, replacement); fnReplace reorders them into the
				// native REPLACE form.
				retVal = fnReplace(getParameter(parameters, 0), getParameter(parameters, 1), getParameter(parameters, 2));
				
				break;
				
			case fnRepeat:
			
				checkParameters(parameters, 2, "REPEAT");
				
				retVal = fnReplicate(getParameter(parameters, 0), getParameter(parameters, 1));
				
				break;
				
			case fnSpace:
			
				checkParameters(parameters, 1, "SPACE");
				
				// SPACE(n) repeats a quoted single blank n times.
				retVal = fnReplicate("' '", getParameter(parameters, 0));
				
				break;
				
			case fnRight:
			
				checkParameters(parameters, 2, "RIGHT");
				
				// RIGHT(s, n) takes s from position SIZE OF(s) - n + 1 to the end; for a
				// 5-character s and n = 2 that starts at 4 and yields the last 2 characters.
				retVal = fnSubstring(getParameter(parameters, 0), "(" + fnSizeOf(getParameter(parameters, 0)) + ") - (" + getParameter(parameters, 1) + ") + 1");
				
				break;
				
			case fnLeft:
			
				checkParameters(parameters, 2, "LEFT");
				
				retVal = fnSubstring(getParameter(parameters, 0), "1", getParameter(parameters, 1));
				
				break;
				
			case fnInsert:
			
				checkParameters(parameters, 4, "INSERT");
				
				// INSERT(s, start, len, text) joins s before start, the new text, and s after the
				// replaced run: INSERT('abcdef', 2, 3, 'X') gives 'a' + 'X' + 'ef'.
				retVal = 
				"(" + fnSubstring(getParameter(parameters, 0), "1", "(" +  getParameter(parameters, 1) + ")-1") + 
					") + (" +
				getParameter(parameters, 3) + 
					") + (" + 
				fnSubstring(getParameter(parameters, 0), "(" + getParameter(parameters, 1) + ") + (" + getParameter(parameters, 2) + ")") + 
				")";
				
				break;
				
			case fnNow:
			
				checkParameters(parameters, 0, "NOW");
				
				// NOW returns CURRENTDATE as is, while CURDATE and CURTIME cast it to DATE or
				// TIME.
				retVal = fnCurrentdate();
				
				break;				
				
			case fnDayofmonth:
			
				checkParameters(parameters, 1, "DAYOFMONTH");
				
				retVal = fnDDof(getParameter(parameters, 0));
				
				break;
				
			case fnHour:
			
				checkParameters(parameters, 1, "HOUR");
				
				retVal = fnHHof(getParameter(parameters, 0));
				
				break;
				
			case fnMinute:
			
				checkParameters(parameters, 1, "MINUTE");
				
				retVal = fnMIof(getParameter(parameters, 0));
				
				break;
				
			case fnMonth:
			
				checkParameters(parameters, 1, "MONTH");
				
				retVal = fnMOof(getParameter(parameters, 0));
				
				break;
				
			case fnSecond:
			
				checkParameters(parameters, 1, "SECOND");
				
				retVal = fnSSof(getParameter(parameters, 0));
				
				break;
				
			case fnYear:
			
				checkParameters(parameters, 1, "YEAR");
				
				retVal = fnYYof(getParameter(parameters, 0));
				
				break;
				
			case fnDayofweek:
			
				checkParameters(parameters, 1, "DAYOFWEEK");
				
				// DAYOFWEEK adds 1 to WEEKDAY OF; per the decode in fnDayname weekday 0 is Sunday,
				// so Sunday becomes 1 and Saturday 7.
				retVal = fnSundayBasedWeekday(getParameter(parameters, 0));
				
				break;
				
			case fnQuarter:
			
				checkParameters(parameters, 1, "QUARTER");
				
				retVal = fnQuarter(getParameter(parameters, 0));
				
				break;
							
			case fnMonthname:
			
				checkParameters(parameters, 1, "MONTHNAME");
				
				retVal = fnMonthname(getParameter(parameters, 0));
				
				break;
				
			case fnDayname:
			
				checkParameters(parameters, 1, "DAYNAME");
				
				retVal = fnDayname(getParameter(parameters, 0));
				
				break;

				
			case fnCurdate:
			
				checkParameters(parameters, 0, "CURDATE");
				
				retVal = fnCurdate();
				
				break;
				
			case fnCurtime:
			
				checkParameters(parameters, 0, "CURTIME");

				retVal = fnCurtime();
				
				break;
				
			case fnTimestampadd:
			
				checkParameters(parameters, 3, "TIMESTAMPADD");
				
				// The trailing true selects '+' in fnTimestampadd; TIMESTAMPADD keeps its JDBC
				// order of interval, count, timestamp.
				retVal = fnTimestampadd(getParameter(parameters, 0), getParameter(parameters, 1), getParameter(parameters, 2), true);
			
				break;
				
			case fnTimestampdiff:
			
				checkParameters(parameters, 3, "TIMESTAMPDIFF");
				
				// TIMESTAMPDIFF(interval, ts1, ts2) subtracts ts1 from ts2, so a later ts2 gives a
				// positive count.
				retVal = fnTimestampdiff(getParameter(parameters, 0), getParameter(parameters, 1), getParameter(parameters, 2));
			
				break;
				
			case fnIfnull:
			
				checkParameters(parameters, 2, "IFNULL");
			
				retVal = fnCoalesce(getParameter(parameters, 0), getParameter(parameters, 1));
				
				break;
				
			case fnUser:
			
				checkParameters(parameters, 0, "USER");
				
				// USER is emitted as the bare native keyword.
				retVal = "USER";
				
				break;
				
			case fnDatabase:
			
				// DATABASE becomes a string literal holding the database name from the connection
				// URL, fixed at translation time rather than evaluated by the server.
				retVal = "'" + getDatabaseName() + "'";
				
				break;
				
			case fnConvert:
				
				checkParameters(parameters, 2, "CONVERT");

				// CONVERT(value, type) becomes a CAST to the native type mapped from the JDBC type
				// name.
				retVal = fnCast(getParameter(parameters, 0), getParameter(parameters, 1));
				
				break;
			// Numeric functions map one to one onto native functions, several under other names:
			// CEILING to ceil, POWER to pow, RAND to random, DEGREES to deg, RADIANS to rad.
			case fnAbs:
                checkParameters(parameters, 1, "ABS");
                retVal = fnAbs(getParameter(parameters, 0));
                break;
            case fnACos:
                checkParameters(parameters, 1, "ACOS");
                retVal = fnACos(getParameter(parameters, 0));
                break;
            case fnASin:
                checkParameters(parameters, 1, "ASIN");
                retVal = fnASin(getParameter(parameters, 0));
                break;
            case fnATan:
                checkParameters(parameters, 1, "ATAN");
                retVal = fnATan(getParameter(parameters, 0));
                break;
            case fnATan2:
                checkParameters(parameters, 2, "ATAN2");
                retVal = fnATan2(getParameter(parameters, 0), getParameter(parameters, 1));
                break;
            case fnCeiling:
                checkParameters(parameters, 1, "CEILING");
                retVal = fnCeiling(getParameter(parameters, 0));
                break;
            case fnCos:
                checkParameters(parameters, 1, "COS");
                retVal = fnCos(getParameter(parameters, 0));
                break;
            case fnCot:
                checkParameters(parameters, 1, "COT");
                retVal = fnCot(getParameter(parameters, 0));
                break;
            case fnDegrees:
                checkParameters(parameters, 1, "DEGREES");
                retVal = fnDegrees(getParameter(parameters, 0));
                break;
            case fnExp:
                checkParameters(parameters, 1, "EXP");
                retVal = fnExp(getParameter(parameters, 0));
                break;
            case fnFloor:
                checkParameters(parameters, 1, "FLOOR");
                retVal = fnFloor(getParameter(parameters, 0));
                break;
            case fnLog:
                checkParameters(parameters, 1, "LOG");
                retVal = fnLog(getParameter(parameters, 0));
                break;
            case fnLog10:
                checkParameters(parameters, 1, "LOG10");
                retVal = fnLog10(getParameter(parameters, 0));
                break;
            case fnMod:
                checkParameters(parameters, 2, "MOD");
                retVal = fnMod(getParameter(parameters, 0), getParameter(parameters, 1));
                break;
            case fnPi:
                checkParameters(parameters, 0, "PI");
                retVal = fnPi();
                break;
            case fnPower:
                checkParameters(parameters, 2, "POWER");
                retVal = fnPower(getParameter(parameters, 0), getParameter(parameters, 1));
                break;
            case fnRadians:
                checkParameters(parameters, 1, "RADIANS");
                retVal = fnRadians(getParameter(parameters, 0));
                break;
            case fnRand:
                checkParameters(parameters, 1, "RAND");
                retVal = fnRand(getParameter(parameters, 0));
                break;
            case fnRound:
                checkParameters(parameters, 2, "ROUND");
                retVal = fnRound(getParameter(parameters, 0), getParameter(parameters, 1));
                break;
            case fnSin:
                checkParameters(parameters, 1, "SIN");
                retVal = fnSin(getParameter(parameters, 0));
                break;
            case fnSqrt:
                checkParameters(parameters, 1, "SQRT");
                retVal = fnSqrt(getParameter(parameters, 0));
                break;
            case fnTan:
                checkParameters(parameters, 1, "TAN");
                retVal = fnTan(getParameter(parameters, 0));
                break;
            case fnTruncate:
                checkParameters(parameters, 2, "TRUNCATE");
                retVal = fnTruncate(getParameter(parameters, 0), getParameter(parameters, 1));
                break;
				
			// Unknown names, including an empty one and escape keywords such as d, are reported
			// with 30018.
			default: throw TBException.getSQLException(30018, new String[] {functionName});
		}
		
		return " " + retVal + " ";
	}
	
	/**
	 * Reads the name from the URL of the connection's TBX connection.
	 */
	private final String getDatabaseName() throws SQLException {
		
		return connection.getTBXConnection().getUrl().getDatabase();
	}
	
	/**
	 * Copies tokens into nativeSQL in order, rewriting only escape sequences and the string after
	 * LIKE. After the word LIKE the next string literal gets the escape clause and the flag
	 * resets, so each LIKE affects one literal. scanningGentree is never reset, so once GENTREE
	 * appears, later escape sequences are copied with their braces.
	 */
	private final void scan(SQLParser ps) throws SQLException {
		
		boolean scanningLikeExpr = false;
		boolean scanningGentree = false;
		
		// token types: SQL (1) unquoted word, STRING (3) string literal, ESCAPE_SEQUENCE (4) escape
		// sequence in braces; quoted identifiers are IDENT (2)
		while (ps.hasMoreTokens()) {
			
			int tokenType = ps.getTokenType();
			String token = ps.nextToken();

			if ((tokenType == SQLParser.SQL) && token.equalsIgnoreCase("like")) {
				
				scanningLikeExpr = true;
			}
			if ((tokenType == SQLParser.SQL) && token.equalsIgnoreCase("gentree")) {
			    scanningGentree = true;
			}
			
			if (!scanningGentree && (tokenType == SQLParser.ESCAPE_SEQUENCE)) {
				
				// The braces are stripped before evaluation; the replacement comes back with
				// surrounding spaces.
				token = evaluateEscapeSequence(token.substring(1, token.length()-1));
			}
			
			if (scanningLikeExpr && (tokenType == SQLParser.STRING)) {
				
				token += getEscapeClause();
				
				scanningLikeExpr = false;
			}
			
			nativeSQL.append(token);
		}
	}
	
	/**
	 * Example: with {escape '!'} ending the statement, LIKE 'a!%' becomes LIKE 'a!%' escape '!' .
	 */
	private final String getEscapeClause() {

		if (escapeCharacter.equals(TBNativeSQL.standardEscapeCharacter)) {
			
			return "";
		} else {
			
			return " escape '" + escapeCharacter + "' ";
		}
	}

	/**
	 * Only a trailing escape clause counts: if the trimmed statement ends with '}', the nearest
	 * '{' before it opens the last escape. If that body starts with 'escape', its literal must be
	 * one character in single quotes, such as '!', or 30013 is thrown; any other ending yields the
	 * backslash default.
	 */
	private final String getEscapeCharacter() throws SQLException {
		
		String tmp = javaSQL.trim();
		
		int length = tmp.length();
		 
		if (tmp.length() == 0 || !tmp.substring(length - 1, length).equals("}")) {
			
			return TBNativeSQL.standardEscapeCharacter;
		}
		
		for (int pos = length - 2; pos >= 0; pos--) {
			
			if (tmp.substring(pos, pos + 1).equals("{")) {
				
				// { found
				
				String escapeSequence = tmp.substring(pos + 1, length - 1).trim();
				
				if (escapeSequence.length() >= 6 && escapeSequence.substring(0, 6).toLowerCase().equals("escape")) {
					
					String escapeLiteral = escapeSequence.substring(6, escapeSequence.length()).trim();
				
					// Length 3 means quote, character, quote; '!!' has length 4 and is rejected.
					if (escapeLiteral.length() != 3 || !escapeLiteral.substring(0, 1).equals("'") || !escapeLiteral.substring(2, 3).equals("'")) {
						
						throw TBException.getSQLException(30013, new String[]{"escape"});
					}
					
					return escapeLiteral.substring(1, 2);
					
				} else {
					
					return TBNativeSQL.standardEscapeCharacter;
				}
			}
		}
		
		return TBNativeSQL.standardEscapeCharacter;
	}
	
	private final static String fnPosition(String searchString, String sourceString) {
		
		return "POSITION (" + searchString + " IN " + sourceString + ")";
	}
	
	/**
	 * This form runs from startPos to the end of the string.
	 */
	private final static String fnSubstring(String sourceString, String startPos) {
		
		return "SUBSTRING (" + sourceString + " FROM " + startPos + ")";
	}
	
	private final static String fnSubstring(String sourceString, String startPos, String length) {
		
		return "SUBSTRING (" + sourceString + " FROM " + startPos + " FOR " + length + ")";
	}
	
	private final static String fnSizeOf(String sourceString) {
		
		return "SIZE OF (" + sourceString + ")";
	}
	
	private final static String fnUpper(String sourceString) {
		
		return "UPPER (" + sourceString + ")";
	}
	
	private final static String fnLower(String sourceString) {
		
		return "LOWER (" + sourceString + ")";
	}
	
	/**
	 * rightSide true removes trailing blanks, false leading ones.
	 */
	private final static String fnTrim(String sourceString, boolean rightSide) {
		
		return "TRIM (" + (rightSide ? "TRAILING" : "LEADING") + " FROM " + sourceString + ")";
	}
	
	private final static String fnReplace(String sourceString, String searchString, String replaceString) {
		
		// Output order differs from the argument order: search BY replacement IN source.
		return "REPLACE (" + searchString + " BY " + replaceString + " IN " + sourceString + ")";
	}
	
	private final static String fnReplicate(String sourceString, String count) {
		
		return "REPEAT (" + sourceString + ", " + count + ")";
	}
	
	private final static String fnCurrentdate() {
		
		return "CURRENTDATE";
	}
	
	private final static String fnDDof(String datetime) {
		
		return "DD OF (" + datetime + ")";
	}
	
	private final static String fnYYof(String datetime) {
		
		return "YY OF (" + datetime + ")";
	}
	
	private final static String fnMOof(String datetime) {
		
		return "MO OF (" + datetime + ")";
	}
	
	private final static String fnHHof(String datetime) {
		
		return "HH OF (" + datetime + ")";
	}
	
	private final static String fnMIof(String datetime) {
		
		return "MI OF (" + datetime + ")";
	}
	
	private final static String fnSSof(String datetime) {
		
		return "SS OF (" + datetime + ")";
	}
	
	private final static String fnWeekday(String datetime) {
		
		return "WEEKDAY OF (" + datetime + ")";
	}
	
	private final static String fnSundayBasedWeekday(String datetime) {
		
		String normDay = "(" + fnWeekday(datetime) + " +1)";
		return normDay;
	}
	
	/**
	 * Months 1-3, 4-6, 7-9 and 10-12 give 1, 2, 3 and 4 when the division truncates; month 5 gives
	 * 7/3, that is 2.
	 */
	private final static String fnQuarter(String datetime) {

		String month = "(" + fnMOof(datetime) + ")";
		return "((" + month + "+2)/3)";
	}
	
	/**
	 * decode maps weekday numbers 0 to 6 onto day names and yields null for any other value.
	 */
	private final static String fnDayname(String datetime) {

		String day = "(" + fnWeekday(datetime) + ")";
		return "(decode(" + day + "," +
				"0,'Sunday',1,'Monday',2,'Tuesday'," +
				"3,'Wednesday',4,'Thursday',5,'Friday'," +
				"6,'Saturday',null))";
	}
	
	private final static String fnMonthname(String datetime) {

		String month = "(" + fnMOof(datetime) + ")";
		// decode maps months 1 to 12 onto English names and yields null for any other value.
		return "(decode(" + month + 
				",1,'January',2,'February',3,'March',4,'April',5,'May',6,'June'," +
				"7,'July',8,'August',9,'September',10,'October',11,'November',12,'December',null))";
	}
	
	private final static String fnCurdate() {
		
		// Uses the postfix CAST form on CURRENTDATE; fnCurtime does the same with TIME.
		return "(" + fnCurrentdate() + " CAST DATE)";
	}
	
	private final static String fnCurtime() {
		
		return "(" + fnCurrentdate() + " CAST TIME)";
	}
	
	/**
	 * The qualifier is upper-cased, so case does not matter. "WEEK" and "QUARTER" are interim
	 * values that fnTimestampadd and fnTimestampdiff always rewrite before output.
	 */
	private final String getTBDateQual(String jdbcDateQual) throws SQLException {
			
		jdbcDateQual = jdbcDateQual.toUpperCase().trim();
		
		if (jdbcDateQual.equals("SQL_TSI_FRAC_SECOND")) {
			
			return "MS";
		}

		if (jdbcDateQual.equals("SQL_TSI_SECOND")) {
			
			return "SS";
		}

		if (jdbcDateQual.equals("SQL_TSI_MINUTE")) {
			
			return "MI";
		}

		if (jdbcDateQual.equals("SQL_TSI_HOUR")) {
		
			return "HH";
		}

		if (jdbcDateQual.equals("SQL_TSI_DAY")) {
		
			return "DD";
		}

		if (jdbcDateQual.equals("SQL_TSI_WEEK")) {
		
			return "WEEK";
		}

		if (jdbcDateQual.equals("SQL_TSI_MONTH")) {
		
			return "MO";
		}

		if (jdbcDateQual.equals("SQL_TSI_QUARTER")) {
		
			return "QUARTER";
		}

		if (jdbcDateQual.equals("SQL_TSI_YEAR")) {
		
			return "YY";
		}
		
		// Any other qualifier is rejected with 30013, reporting the upper-cased, trimmed name.
		throw TBException.getSQLException(30013, new String[]{jdbcDateQual});
	}
	
	/**
	 * Adds or subtracts a TIMESPAN of count units; WEEK and QUARTER become days and months scaled
	 * by 7 and 3, so SQL_TSI_QUARTER, 2, t gives ((t) + TIMESPAN [MO] ((2)*3)).
	 */
	private final String fnTimestampadd(String interval, String count, String timestamp, boolean addition) throws SQLException {
		
		String tbQual = getTBDateQual(interval);
		
		if (tbQual.equals("WEEK")) {
		
			tbQual = "DD";
			count = "(" + count + ")*7";
		}

		if (tbQual.equals("QUARTER")) {
			
			tbQual = "MO";
			count = "(" + count + ")*3";
		}
		
		String timespan = "TIMESPAN [" + tbQual + "] (" + count + ")";
		
		return "((" + timestamp + ")" + (addition ? " + " : " - ") + timespan + ")";
	}
	
	private final String fnTimestampdiff(String interval, String timestamp1, String timestamp2) throws SQLException {
		
		// The divisor goes after the whole count expression: SQL_TSI_QUARTER from 2024-01-15 to
		// 2024-07-15 gives ((0 * 12 + 7 - 1) / 3), that is 2.
		String tbQual = getTBDateQual(interval);
		String divisor = "";
		
		if (tbQual.equals("WEEK")) {
		
			tbQual = "DD";
			// WEEK is counted in days, so the day count is divided by 7.
			divisor = " / 7";
		}

		if (tbQual.equals("QUARTER")) {
			
			tbQual = "MO";
			// QUARTER is counted in months, so the month count is divided by 3.
			divisor = " / 3";
		}
		
		if (tbQual.equals("MO") || tbQual.equals("YY")) {
			
			// The span between two timestamps counts days, which have no month or year field, so
			// months and years are counted from the fields of the two timestamps: from
			// 2024-01-31 to 2024-03-01 is 2 months.
			String years = "(YY OF (" + timestamp2 + ") - YY OF (" + timestamp1 + "))";
			
			// Years come from the year fields alone: 2023-12-31 to 2024-01-01 counts as 1 year.
			return tbQual.equals("YY") ? years
					: "((" + years + " * 12 + MO OF (" + timestamp2 + ") - MO OF (" + timestamp1 + "))" + divisor + ")";
		}
		
		// The span from the first timestamp to the second, cast to the single field of the
		// interval, holds the count in that field. For example, SQL_TSI_HOUR becomes
		// (HH OF (CAST ((ts2) - (ts1) AS TIMESPAN[HH:HH]))).
		return "(" + tbQual + " OF (CAST ((" + timestamp2 + ") - (" + timestamp1 + ") AS TIMESPAN[" + tbQual + ":" + tbQual + "]))" + divisor + ")";
	}
	
	private final String fnCoalesce(String expr1, String expr2) {
		
		return "COALESCE(" + expr1 + ", " + expr2 + ")";
	}
	
	private final String fnCast(String value, String JDBCType) throws SQLException {
		
		// Looks up the native type for the JDBC type name given as CONVERT's second argument
		// through TBTypeProperties; a name without a mapping raises 30019.
		TBTypeMapEntry aMap = TBTypeProperties.mapToTB(TBTypeProperties.getSQLType(JDBCType));
		
		if (aMap == null) {
			
			throw TBException.getSQLException(30019, new String[]{JDBCType});
		}
		
		String destinationType = aMap.getTBTypeInfo().getFullTypeDesc();
		
		return "CAST (" + value + " AS " + destinationType + ")";
	}
	
	/**
	 * Numeric helpers wrap their arguments in the native call without checking them.
	 */
	private final static String fnAbs(String val) {
        return "ABS(" + val + ")";
    }
    private final static String fnACos(String val) {
        return "acos(" + val + ")";
    }
    private final static String fnASin(String val) {
        return "asin(" + val + ")";
    }
    private final static String fnATan(String val) {
        return "atan(" + val + ")";
    }
    private final static String fnATan2(String val1, String val2) {
        return "atan2(" + val1 + "," + val2 + ")";
    }
    private final static String fnCeiling(String val) {
        return "ceil(" + val + ")";
    }
    private final static String fnCos(String val) {
        return "cos(" + val + ")";
    }
    private final static String fnCot(String val) {
        return "cot(" + val + ")";
    }
    private final static String fnDegrees(String val) {
        return "deg(" + val + ")";
    }
    private final static String fnExp(String val) {
        return "exp(" + val + ")";
    }
    private final static String fnFloor(String val) {
        return "floor(" + val + ")";
    }
    private final static String fnLog(String val) {
        return "log(" + val + ")";
    }
    private final static String fnLog10(String val) {
        return "log10(" + val + ")";
    }
    /**
     * MOD uses the % operator with both operands parenthesised so expressions keep their
     * precedence: MOD(a+1, 3) gives ((a+1)%(3)).
     */
    private final static String fnMod(String val1, String val2) {
        return "((" + val1 + ")%(" + val2 + "))";
    }
    private final static String fnPi() {
        return "pi()";
    }
    private final static String fnPower(String val1, String val2) {
        return "pow(" + val1 + "," + val2 + ")";
    }
    private final static String fnRadians(String val) {
        return "rad(" + val + ")";
    }
    private final static String fnRand(String val) {
        // RAND's single argument is passed on to random.
        return "random(" + val + ")";
    }
    private final static String fnRound(String val1, String val2) {
        return "ROUND(" + val1 + "," + val2 + ")";
    }
    private final static String fnSin(String val) {
        return "sin(" + val + ")";
    }
    private final static String fnSqrt(String val) {
        return "sqrt(" + val + ")";
    }
    private final static String fnTan(String val) {
        return "tan(" + val + ")";
    }
    /**
     * TRUNCATE(x, d) maps to ntruncate with the same argument order.
     */
    private final static String fnTruncate(String val1, String val2) {
        return "ntruncate(" + val1 + "," + val2 + ")";
    }
}
