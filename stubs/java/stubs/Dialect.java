// Stand-in (not part of the driver): translation of the database server's SQL dialect, as the
// driver and its users write it, into the embedded engine's (HSQLDB, PGS syntax mode). Only the
// type names of table definitions and casts are translated so far: datetime[..], timespan[..], bits(..),
// binchar(..), char(*), varchar(*), numeric(*,*), decimal(*,*) and bool. Quoted literals and names are
// left as they are; in the MySQL dialect a literal's backslash escapes are read first.
package stubs;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Dialect {

	private static final Pattern QUOTED = Pattern.compile("'([^']|'')*'|\"([^\"]|\"\")*\"");
	/** a literal of the MySQL dialect, whose backslash escapes a character, or a quoted name */
	private static final Pattern MYSQL = Pattern.compile("(?s)'((?:[^'\\\\]|''|\\\\.)*)'|\"([^\"]|\"\")*\"");
	private static final Pattern TYPE = Pattern.compile(
		"(?i)\\b(datetime|timespan)\\s*\\[\\s*(\\w\\w)\\s*:\\s*(\\w\\w)\\s*\\]|\\b(bits2?|binchar|char|varchar)\\s*\\(\\s*(\\*|\\d+)\\s*\\)|\\bbool\\b|\\b(numeric|decimal)\\s*\\(\\s*\\*\\s*,\\s*\\*\\s*\\)");
	/** the field codes of datetime and timespan, from the lowest (ms) to the highest (years) */
	private static final List<String> FIELDS = Arrays.asList("ms", "ss", "mi", "hh", "dd", "mo", "yy");
	private static final String[] INTERVAL = { "SECOND", "SECOND", "MINUTE", "HOUR", "DAY", "MONTH", "YEAR" };

	static String toEngine(String sql, boolean mysql) {
		sql = Catalog.translate(Functions.translate(mysql ? mysql(sql) : sql));
		StringBuilder sb = new StringBuilder();
		Matcher q = QUOTED.matcher(sql);
		int at = 0;
		while (q.find()) {
			sb.append(types(sql.substring(at, q.start()))).append(q.group());
			at = q.end();
		}
		return sb.append(types(sql.substring(at))).toString();
	}

	/** the literals of the MySQL dialect in the engine's form: \0 \b \n \r \t \Z \' and \\ are read, \% and \_ stay */
	private static String mysql(String sql) {
		Matcher q = MYSQL.matcher(sql);
		StringBuilder sb = new StringBuilder();
		while (q.find()) {
			String v = q.group(1);
			StringBuilder lit = new StringBuilder("'");
			for (int k = 0; v != null && k < v.length(); k++) {
				char ch = v.charAt(k);
				int e = ch == '\\' ? "0bnrtZ'%_".indexOf(ch = v.charAt(++k)) : -1;
				lit.append(e < 0 ? String.valueOf(ch) : new String[] { "\0", "\b", "\n", "\r", "\t", "\032", "''", "\\%", "\\_" }[e]);
			}
			q.appendReplacement(sb, Matcher.quoteReplacement(v == null ? q.group() : lit.append('\'').toString()));
		}
		q.appendTail(sb);
		return sb.toString();
	}

	private static String types(String text) {
		Matcher m = TYPE.matcher(text);
		StringBuilder sb = new StringBuilder();
		while (m.find())
			m.appendReplacement(sb, type(m));
		m.appendTail(sb);
		return sb.toString();
	}

	private static String type(Matcher m) {
		if (m.group(1) != null) {
			int high = FIELDS.indexOf(m.group(2).toLowerCase()), low = FIELDS.indexOf(m.group(3).toLowerCase());
			if (m.group(1).equalsIgnoreCase("timespan"))
				return INTERVAL[high].equals(INTERVAL[low]) ? "INTERVAL " + INTERVAL[high] + (low == 0 ? "(9,3)" : "(9)")
					: "INTERVAL " + INTERVAL[high] + "(9) TO " + INTERVAL[low] + (low == 0 ? "(3)" : "");
			String frac = low == 0 ? "(3)" : "(0)";
			return high == 6 && low == 4 ? "DATE" : high <= 3 ? "TIME" + frac : "TIMESTAMP" + frac;
		}
		if (m.group(6) != null) // the driver's numeric(*,*) has precision 30
			return "DECIMAL(30,15)";
		if (m.group(4) == null)
			return "BOOLEAN";
		String size = m.group(5);
		switch (m.group(4).toLowerCase()) {
			case "binchar": return "VARBINARY(" + (size.equals("*") ? "32670" : size) + ")";
			case "char": case "varchar": return size.equals("*") ? "VARCHAR(32670)" : m.group();
			default: return "BIT VARYING(" + (size.equals("*") ? "31968" : size) + ")";
		}
	}
}
