/*
 * Splits one SQL string at construction into typed runs of text and records what kind of statement
 * it is. scan fills the token list and sets the statement type from the first top-level keyword
 * found in TBXQuery.keyTab, along with flags for RETURNING, CURRENT and EXTERNAL. The constructor
 * then runs validatePositioned and validateInsert, which walk the list with the shared tokenCursor
 * and reset it to the start. Callers later read tokens through nextToken, nextSQLToken and
 * getTokenType, which advance or inspect that same cursor.
 */
package peltanex.jdbc;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import peltanex.tbx.TBXQuery;

public class SQLParser {

	public final static int UNDEFINED = 0;

	public final static int SQL = 1;

	public final static int IDENT = 2;

	public final static int STRING = 3;

	public final static int ESCAPE_SEQUENCE = 4;

	public final static int SPACE = 5;

	public final static int COMMENT = 6;

	public final static int DIALECT_PELTANEX = 0;

	public final static int DIALECT_MYSQL = 1;

	private class TypedToken {

		String token;

		int type;

		TypedToken(String token, int type) {
			this.token = token;
			this.type = type;
		}

		String getToken() {
			return this.token;
		}

		int getType() {
			return this.type;
		}
	}

	private final String sql;

	private final Connection connection;

	private final int dialect;

	/**
	 * Adjacent pieces of the same type are merged into one entry. The list starts with an empty
	 * SPACE entry unless the SQL begins with whitespace, and an empty string yields just that one
	 * entry.
	 */
	private final ArrayList<TypedToken> tokens = new ArrayList<TypedToken>(100);

	private int tokenCursor = 0;

	/*
	 * Keyword token e.g. select, insert ...
	 */

	private String keyToken = null;

	private int statementType = 0;

	/*
	 * Flag statements e.g. alter statement ...
	 */

	private boolean alterStatement = false;

	private boolean createStatement = false;

	private boolean deleteStatement = false;

	private boolean insertStatement = false;

	private boolean updateStatement = false;

	/*
	 * Flag CREATE ... EXTERNAL and ALTER ... EXTERNAL statements
	 */

	private boolean externalStatement = false;

	/*
	 * Flag update|delete positioned
	 */

	private boolean positionedStatement = false;

	/*
	 * Flag returning statement
	 */

	private boolean returningStatement = false;

	/**
	 * Once a keyword is recorded, scan stops matching tokens against keyTab, so the first
	 * top-level keyword found there decides the statement type.
	 */
	private boolean isTyped() {
		if (keyToken != null) {
			return true;
		}
		return false;
	}

	private String cursorName = null;

	protected SQLParser(String sql, Connection con) throws SQLException {

		this.sql = sql;

		this.connection = con;

		this.dialect = connection.getDialect();

		this.scan();

		if (this.isPositionedStatement()) {
			this.validatePositioned();
		}
		if (this.insertStatement == true) {
			this.validateInsert();
		}
	}

	protected final boolean isTbmodeStatement() {
		return "tbmode".equals(keyToken);
	}

	protected final boolean isDeleteStatement() {
		return "delete".equals(keyToken);
	}

	protected final boolean isInsertStatement() {
		return "insert".equals(keyToken);
	}

	protected final boolean isReturningStatement() {
		return returningStatement;
	}

	protected final boolean isPositionedDelete() {
		if (isDeleteStatement() && isPositionedStatement()) {
			return true;
		}
		return false;
	}

	protected final boolean isPositionedStatement() {
		return positionedStatement;
	}

	protected final String getCursorName() {
		return cursorName;
	}

	protected final String getOriginalStatement() {
		return sql;
	}

	protected final String getNativeStatement() throws SQLException {
		TBNativeSQL nsql = new TBNativeSQL(this, connection);
		return nsql.getNativeSQL();
	}

	private final void reset() {
		this.tokenCursor = 0;
	}

	protected final boolean hasMoreTokens() {
		if (tokenCursor < tokens.size()) {
			return true;
		}
		return false;
	}

	private final void addToken(String token, int tokenType) {
		this.tokens.add(new TypedToken(token, tokenType));
	}

	private final String tokenAt(int pos) {

		String retValue = null;

		if (pos >= 0 && pos < tokens.size()) {
			retValue = tokens.get(pos).getToken();
		}
		return retValue;
	}

	private final int typeAt(int pos) {

		int retValue = UNDEFINED;

		if (pos >= 0 && pos < tokens.size()) {
			retValue = tokens.get(pos).getType();
		}
		return retValue;
	}

	protected final String nextToken() {

		String retValue = null;

		if (hasMoreTokens()) {
			retValue = tokenAt(tokenCursor);
			++tokenCursor;
		}
		return retValue;
	}

	protected final int getTokenType() {
		return typeAt(tokenCursor);
	}

	public final int getStatementType() {
		return statementType;
	}

	/*
	 * Splits the statement into typed tokens and flags the statement kind.
	 */

	private final void scan() {

		boolean mySQL = (dialect == DIALECT_MYSQL);

		boolean backSlash = false;

		boolean inComment = false;

		boolean inIdentifier = false;

		boolean inString = false;

		boolean inEscape = false;

		int escapeBracketCount = 0;

		int normalBracketCount = 0;

		String lastToken = "";

		// The MySQL set also splits on backslash, so outside strings a backslash becomes its own
		// token.
		String delimsSQL = (dialect == DIALECT_MYSQL) ? "{}'`\"[]\\-\n\t ()"
				: "{}'`\"[]-\n\t ()";

		String delims = delimsSQL;

		// Delimiters are returned as tokens, and nextToken(delims) switches the tokenizer's
		// delimiter set for the rest of the string. Inside a comment only newline splits, and
		// inside a string only quote and backslash split.
		StringTokenizer st = new StringTokenizer(sql, delims, true);

		String token = "";
		String currentBuffer = "";

		int currentBufferType = SPACE;
		int currentTokenType = UNDEFINED;

		while (st.hasMoreTokens()) {

			lastToken = token;

			token = st.nextToken(delims);

			// Inside a string, identifier, comment or escape, currentTokenType keeps the type set
			// when the region opened. The whole region, closing character included, therefore
			// joins one entry.
			if (inString || inComment || inIdentifier || inEscape) {

				if (inComment && token.equals("\n")) {
					inComment = false;
					delims = delimsSQL;
				}

				if (inString && token.equals("'")) {
					// In the MySQL dialect a quote after an odd run of backslashes is escaped.
					if ((!mySQL) || !(lastToken.equals("\\") && backSlash)) {
						inString = false;
						delims = delimsSQL;
					}
				} else if (inString && token.equals("\\")) {
					// Backslashes toggle in runs, so two in a row leave backSlash false and the
					// following quote closes the string.
					if (lastToken.equals("\\")) {
						backSlash = !backSlash;
					} else {
						backSlash = true;
					}
				}

				// Here delims holds only the closing character: the same quote for a double quote
				// or backtick, or ] for [.
				if (inIdentifier && token.equals(delims)) {
					inIdentifier = false;
					delims = delimsSQL;
				}

				// Nested braces are counted, so an escape such as {fn f({d x})} ends only at the
				// brace that brings the count back to zero.
				if (inEscape) {
					if (token.equals("{")) {
						escapeBracketCount++;
					}
					if (token.equals("}")) {
						if (escapeBracketCount > 0) {
							escapeBracketCount--;
						}
						if (escapeBracketCount == 0)
							inEscape = false;
					}
				}
			} else {

				currentTokenType = SQL;

				// Because - is a delimiter, -- arrives as two tokens. Setting currentBufferType as
				// well relabels the pending buffer, which ends with the first dash, as COMMENT.
				if (token.equals("-") && lastToken.equals("-")) {
					inComment = true;
					delims = "\n";
					currentTokenType = COMMENT;
					currentBufferType = COMMENT;
				} else if (token.equals("'")) {
					inString = true;
					delims = "'\\";
					currentTokenType = STRING;
				} else if (token.equals(" ") || token.equals("\n")
						|| token.equals("\t")) {
					currentTokenType = SPACE;
				} else if (token.equals("\"") || token.equals("`")) {
					inIdentifier = true;
					delims = token;
					currentTokenType = IDENT;
				} else if (token.equals("[")) {
					inIdentifier = true;
					delims = "]";
					currentTokenType = IDENT;
				} else if (token.equals("{")) {
					inEscape = true;
					escapeBracketCount++;
					currentTokenType = ESCAPE_SEQUENCE;
				} else if (token.equals("(")) {
					normalBracketCount++;
				} else if (token.equals(")")) {
					if (normalBracketCount > 0)
						normalBracketCount--;
				} else if (isTyped() == false && currentTokenType == SQL
						/* only top level */
						&& normalBracketCount == 0) {
					String ltoken = token.toLowerCase();
					if (TBXQuery.keyTab.containsKey(ltoken)) {
						keyToken = ltoken;
						statementType = TBXQuery.keyTab.get(keyToken);
					}

					/*
					 * Flag the statement kinds needing further checks
					 */
					if (ltoken.equals("alter")) {
						alterStatement = true;
					} else {
						if (ltoken.equals("create")) {
							createStatement = true;
						} else {
							if (ltoken.equals("insert")) {
								insertStatement = true;
							} else {
								if (ltoken.equals("delete")) {
									deleteStatement = true;
								} else {
									if (ltoken.equals("update")) {
										updateStatement = true;
									}
								}
							}
						}
					}
				} else if (alterStatement || createStatement
						|| deleteStatement || insertStatement || updateStatement) {
					String ltoken = token.toLowerCase();
					if ((insertStatement || updateStatement)
							&& !returningStatement && currentTokenType == SQL
							&& ltoken.equals("returning")) {
						returningStatement = true;
					}
					if ((deleteStatement || updateStatement)
							&& positionedStatement == false
							&& currentTokenType == SQL
							&& ltoken.equals("current")) {
						positionedStatement = true;
					}
					if ((createStatement || alterStatement)
							&& externalStatement == false
							&& currentTokenType == SQL
							&& ltoken.equals("external")) {
						externalStatement = true;
						// EXTERNAL replaces the keyTab statement type with 122 after CREATE or 124
						// after ALTER.
						statementType = createStatement ? 122 : 124;
					}
				}
			}

			// A token of the same type as the buffer extends it, and a type change flushes the
			// buffer as an entry. For example, select followed by two spaces gives one SQL entry
			// and one SPACE entry.
			if (currentBufferType == currentTokenType) {
				currentBuffer += token;
				continue;
			}
			addToken(currentBuffer, currentBufferType);

			currentBuffer = token;

			currentBufferType = currentTokenType;
		}

		addToken(currentBuffer, currentBufferType);
	}

	private final String skipSpacesAndComments() {

		String retValue = "";

		int type;

		while (hasMoreTokens()
				&& ((((type = getTokenType()) == SPACE) || (type == COMMENT)))) {
			retValue += nextToken();
		}
		return retValue;
	}

	protected final String nextSQLToken() {
		skipSpacesAndComments();
		return nextToken();
	}

	private final void validatePositioned() throws SQLException {

		// Skips the leading empty SPACE entry along with any whitespace or comments before the
		// first word.
		skipSpacesAndComments();

		String keyWord = nextToken().toLowerCase();

		if (keyWord.equals("delete") || keyWord.equals("update")) {
			cursorName = scanForCursorName(false);
		} else {

			positionedStatement = false;

		}

		// Rewinds before the error check so later reads start at the first entry.
		reset();

		if (positionedStatement && cursorName == null) {
			throw TBException.getSQLException(30024);
		}
	}

	private final void validateInsert() {

		skipSpacesAndComments();

		String keyWord = nextToken().toLowerCase();

		// The insert flag survives only when INSERT is the first word of the statement.
		if (!keyWord.equals("insert")) {

			insertStatement = false;

		}

		reset();
	}

	/**
	 * Finds WHERE, then expects CURRENT, an optional OF and the cursor name, returning the name
	 * only when nothing but spaces or comments follows. For where current of c1 it returns c1, and
	 * for where current of c1 x it returns null.
	 */
	private final String scanForCursorName(boolean forDeletes) {

		String retValue = null;
		while (hasMoreTokens() && ((nextToken().equalsIgnoreCase("where")) == false)) {
			;
		}
		skipSpacesAndComments();
		if (hasMoreTokens() && nextToken().equalsIgnoreCase("current")) {
			skipSpacesAndComments();
			if (hasMoreTokens()) {
				String tmp = nextToken();
				if (!tmp.equalsIgnoreCase("of")) {
					retValue = tmp;
				}
				skipSpacesAndComments();
				if (retValue == null && hasMoreTokens()) {
					retValue = nextToken();
				}
			}
		} else {
			// When the word after a WHERE is not CURRENT and more tokens remain, recursion
			// searches from the next WHERE, unless forDeletes is true.
			if (forDeletes == false && hasMoreTokens()) {
				// look for the next WHERE
				return scanForCursorName(forDeletes);
			}
		}
		skipSpacesAndComments();
		if (hasMoreTokens()) {
			return null;
		} else {
			return retValue;
		}
	}
}
