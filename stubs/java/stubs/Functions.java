// Stand-in (not part of the driver): the database server's scalar function forms, as the driver's
// escape translation (TBNativeSQL) writes them for {fn ...}, turned into HSQLDB's: "x OF (e)" for
// the parts of a date or a size, "REPLACE (a BY b IN s)", "TIMESPAN [q] (n)", CURRENTDATE, a % b
// (names, numbers or bracketed terms) and the math functions deg, pow, rad, random and ntruncate;
// USER and CURRENT_USER are the session's login name (StandInSession.login). Quoted literals and
// names are left as they are.
package stubs;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Functions {

	private static final Pattern FORM = Pattern.compile("'([^']|'')*'|\"([^\"]|\"\")*\""
		+ "|(?i)\\b(SIZE|YY|MO|DD|HH|MI|SS|WEEKDAY)\\s+OF\\s*\\(|\\bTIMESPAN\\s*\\[\\s*(\\w\\w)\\s*\\]\\s*\\("
		+ "|\\bREPLACE\\s*\\(|\\b(deg|pow|rad|random|ntruncate)\\s*\\(|\\bCURRENTDATE\\b|([\\w.?]+|\\((?:[^()]++|\\([^()]*+\\))*+\\))\\s*%\\s*([\\w.?]+|\\((?:[^()]++|\\([^()]*+\\))*+\\))"
		+ "|(?<!\\b(?:CREATE|ALTER|DROP)\\s{1,9})\\b(?:CURRENT_)?USER\\b(?:\\s*\\(\\s*\\))?");
	private static final Map<String, String> NAMES = Map.ofEntries(Map.entry("SIZE", "CHAR_LENGTH"),
		Map.entry("YY", "YEAR"), Map.entry("MO", "MONTH"), Map.entry("DD", "DAY"), Map.entry("HH", "HOUR"),
		Map.entry("MI", "MINUTE"), Map.entry("SS", "SECOND"), Map.entry("DEG", "DEGREES"), Map.entry("POW", "POWER"),
		Map.entry("RAD", "RADIANS"), Map.entry("RANDOM", "RAND"), Map.entry("NTRUNCATE", "TRUNC"));

	static String translate(String sql) {
		StringBuilder sb = new StringBuilder();
		Matcher m = FORM.matcher(sql);
		int at = 0;
		while (m.find(at)) {
			sb.append(sql, at, m.start());
			at = m.end();
			String g = m.group().toUpperCase();
			if (g.startsWith("'") || g.startsWith("\""))
				sb.append(m.group());
			else if (g.equals("CURRENTDATE"))
				sb.append("LOCALTIMESTAMP");
			else if (m.group(5) != null)
				sb.append(NAMES.get(m.group(5).toUpperCase())).append('(');
			else if (m.group(6) != null)
				sb.append("MOD(").append(translate(m.group(6))).append(", ").append(translate(m.group(7))).append(')');
			else if (g.matches("(CURRENT_)?USER.*"))
				sb.append("(select name from module.login)");
			else {
				int end = close(sql, at - 1);
				String e = sql.substring(at, end);
				at = end + 1;
				if (m.group(3) != null)
					sb.append(m.group(3).equalsIgnoreCase("WEEKDAY") ? "(DAYOFWEEK(" + translate(e) + ") - 1)"
						: NAMES.get(m.group(3).toUpperCase()) + "(" + translate(e) + ")");
				else if (m.group(4) != null)
					sb.append("(").append(interval(m.group(4).toUpperCase())).append(" * (").append(translate(e)).append("))");
				else
					sb.append(replace(e));
			}
		}
		return sb.append(sql.substring(at)).toString();
	}

	/** the interval of one unit of the timespan field q */
	private static String interval(String q) {
		int k = "MS SS MI HH DD MO YY".indexOf(q) / 3;
		return "INTERVAL '" + (k == 0 ? "0.001" : "1") + "' " + new String[] { "SECOND", "SECOND", "MINUTE", "HOUR", "DAY", "MONTH", "YEAR" }[k];
	}

	/** "REPLACE (a BY b IN s)" as REPLACE(s, a, b); an engine form REPLACE(s, a, b) stays */
	private static String replace(String e) {
		int by = top(e, " BY ", 0), in = by < 0 ? -1 : top(e, " IN ", by);
		if (in < 0)
			return "REPLACE(" + translate(e) + ")";
		return "REPLACE(" + translate(e.substring(in + 4)) + ", " + translate(e.substring(0, by)) + ", "
			+ translate(e.substring(by + 4, in)) + ")";
	}

	/** the index of the quote that ends the quoted text at i, or the end of s */
	private static int quote(String s, int i) {
		int j = s.indexOf(s.charAt(i), i + 1);
		return j < 0 ? s.length() : j;
	}

	/** the index of the ")" that closes the "(" at i, past quoted text */
	private static int close(String s, int i) {
		for (int d = 0;; i++) {
			char c = s.charAt(i);
			if (c == '\'' || c == '"')
				i = quote(s, i);
			else if (c == '(')
				d++;
			else if (c == ')' && --d == 0)
				return i;
		}
	}

	/** the index of word in s from i on, outside brackets and quoted text, or -1 */
	private static int top(String s, String word, int i) {
		for (int d = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\'' || c == '"')
				i = quote(s, i);
			else if (c == '(' || c == ')')
				d += c == '(' ? 1 : -1;
			else if (d == 0 && s.regionMatches(true, i, word, 0, word.length()))
				return i;
		}
		return -1;
	}
}
