// Stand-in (not part of the driver): the database server's system catalog, as the driver's
// DatabaseMetaData reads it: systable, "@@systable", syscolumn, sysindex, sysconstraint,
// sysrefconstraint, systablepriv, syscolumnpriv, syspsmproc and sysexternalmethod as views in the
// default schema PUBLIC over HSQLDB's INFORMATION_SCHEMA, beside the server's user table sysuser;
// and the translation of the forms of the server's SQL dialect that SQL uses into HSQLDB's. A
// schema belongs to the user of the same name; PUBLIC and the engine's DBA stand for user 0.
package stubs;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

final class Catalog {

	/** the engine's own schemas, left out */
	private static final String ENGINE = "('INFORMATION_SCHEMA','SYSTEM_LOBS')";

	/** the user id of a schema or grantee %1$s; %2$s: the names standing for user 0 */
	private static final String USER = "coalesce((select u.userid from sysuser u where upper(u.username) = %1$s),"
			+ " case when %1$s in (%2$s) then 0 end)";

	/** the signature letter of a parameter or result type %s (a DATA_TYPE column), 't' for any other */
	private static final String LETTER = "case %s when 'INTEGER' then 'I' when 'BIGINT' then 'J' when 'SMALLINT' then 'S'"
			+ " when 'TINYINT' then 'B' when 'CHARACTER' then 'C' when 'DOUBLE PRECISION' then 'D' when 'NUMERIC' then 'n'"
			+ " when 'DECIMAL' then 'n' when 'BOOLEAN' then 'Z' when 'CHARACTER VARYING' then 'a' when 'VARBINARY' then 'e'"
			+ " when 'BINARY' then 'e' when 'DATE' then 'c' else 't' end";

	/** 'G' granted with grant option, 'Y' granted, 'N' not (%s = privilege type) */
	private static final String PRIV = "case max(case when privilege_type = '%s' then case is_grantable"
			+ " when 'YES' then 2 else 1 end else 0 end) when 2 then 'G' when 1 then 'Y' else 'N' end";

	/** the letters %s of a routine's parameters in their order */
	private static final String PARAMS = "coalesce((select group_concat(%s order by p.ordinal_position separator '')"
			+ " from information_schema.parameters p where p.specific_schema = r.specific_schema"
			+ " and p.specific_name = r.specific_name), '')";

	/** a type with a length, or its (*) form at the length that the dialect gives that form */
	private static final String SIZED = "'%s(' || case when c.character_maximum_length < %d"
			+ " then c.character_maximum_length || ')' else '*)' end";

	private static final String[] VIEWS = {
		"systable", "select table_schema || '.' || table_name as segno, cast(table_name as sysname) as tname, "
			+ String.format(USER, "table_schema", "'PUBLIC'") + " as schema, case when table_schema = 'PUBLIC'"
			+ " and table_name in (<names>) then 'S' when table_type = 'VIEW' then 'V' else 'R' end as ttype"
			+ " from information_schema.tables where table_schema not in " + ENGINE,
		"\"@@systable\"", "select * from systable union all select sequence_schema || '.' || sequence_name, cast(sequence_name as sysname), "
			+ String.format(USER, "sequence_schema", "'PUBLIC'") + ", 'q' from information_schema.sequences"
			+ " where sequence_schema not in " + ENGINE,
		"syscolumn", "select c.table_schema || '.' || c.table_name as tsegno, cast(c.column_name as sysname) as cname,"
			+ " cast(c.ordinal_position as integer) as cpos, case c.data_type when 'DOUBLE PRECISION' then 'double'"
			+ " when 'NUMERIC' then 'numeric(' || c.numeric_precision || ',' || c.numeric_scale || ')'"
			+ " when 'DECIMAL' then 'numeric(' || c.numeric_precision || ',' || c.numeric_scale || ')'"
			+ " when 'CHARACTER' then 'char(' || c.character_maximum_length || ')'"
			+ " when 'CHARACTER VARYING' then case when c.character_maximum_length < 32670"
			+ " then 'varchar(' || c.character_maximum_length || ')' else 'char(*)' end"
			+ " when 'BINARY' then 'binchar(' || c.character_maximum_length || ')'"
			+ " when 'VARBINARY' then " + String.format(SIZED, "binchar", 32670)
			+ " when 'BIT' then 'bits(' || c.character_maximum_length || ')'"
			+ " when 'BIT VARYING' then " + String.format(SIZED, "bits", 31968)
			+ " when 'BOOLEAN' then 'bool' when 'DATE' then 'datetime[yy:dd]'"
			+ " when 'TIME' then case c.datetime_precision when 0 then 'datetime[hh:ss]' else 'datetime[hh:ms]' end"
			+ " when 'TIMESTAMP' then case c.datetime_precision when 0 then 'datetime[yy:ss]' else 'datetime[yy:ms]' end"
			+ " when 'BINARY LARGE OBJECT' then 'blob' when 'CHARACTER LARGE OBJECT' then 'clob'"
			+ " when 'INTERVAL' then replace('timespan[' || case when position(':' in c.iv) > 0 then c.iv"
			+ " else c.iv || ':' || c.iv end || ']', 'ss]', case when c.datetime_precision > 0 then 'ms]' else 'ss]' end)"
			+ " else lower(c.data_type) end as ctype,"
			+ " case when c.is_nullable = 'NO' or k.column_name is not null then 'Y' else 'N' end as notnull,"
			+ " cast(coalesce(k.ordinal_position, 0) as integer) as ckey,"
			+ " case c.is_identity when 'YES' then 'AUTO_INCREMENT' else c.column_default end as defaultvalue"
			+ " from (select c.*, replace(replace(replace(replace(replace(replace(replace(c.interval_type, ' TO ', ':'),"
			+ " 'YEAR', 'yy'), 'MONTH', 'mo'), 'DAY', 'dd'), 'HOUR', 'hh'), 'MINUTE', 'mi'), 'SECOND', 'ss') as iv"
			+ " from information_schema.columns c where c.table_schema not in " + ENGINE + ") c"
			+ " left join (select k.* from information_schema.key_column_usage k"
			+ " join information_schema.table_constraints tc on tc.constraint_schema = k.constraint_schema"
			+ " and tc.constraint_name = k.constraint_name and tc.constraint_type = 'PRIMARY KEY') k"
			+ " on k.table_schema = c.table_schema and k.table_name = c.table_name and k.column_name = c.column_name",
		"sysindex", "select i.table_schem || '.' || i.table_name as tsegno, cast(c.ordinal_position as integer) as cpos,"
			+ " i.index_name as iname, case when i.non_unique then 'N' else 'Y' end as isuniq, i.ordinal_position as weight, "
			+ String.format(USER, "i.table_schem", "'PUBLIC'") + " as schema from information_schema.system_indexinfo i"
			+ " join information_schema.columns c on c.table_schema = i.table_schem and c.table_name = i.table_name"
			+ " and c.column_name = i.column_name",
		"sysconstraint", "select tc.table_schema || '.' || tc.table_name as segno, tc.constraint_name as constraintname,"
			+ " tc.constraint_type || ' (' || coalesce((select group_concat(k.column_name order by k.ordinal_position)"
			+ " from information_schema.key_column_usage k where k.constraint_schema = tc.constraint_schema"
			+ " and k.constraint_name = tc.constraint_name), '') || ')' as constrainttext"
			+ " from information_schema.table_constraints tc",
		"sysrefconstraint", "select fk.table_schema || '.' || fk.table_name as srcsegno,"
			+ " cast(fc.ordinal_position as integer) as srccpos,"
			+ " pk.table_schema || '.' || pk.table_name as tarsegno, cast(pc.ordinal_position as integer) as tarcpos,"
			+ " r.update_rule as updact, r.delete_rule as delact from information_schema.referential_constraints r"
			+ " join information_schema.key_column_usage fk on fk.constraint_schema = r.constraint_schema"
			+ " and fk.constraint_name = r.constraint_name"
			+ " join information_schema.key_column_usage pk on pk.constraint_schema = r.unique_constraint_schema"
			+ " and pk.constraint_name = r.unique_constraint_name and pk.ordinal_position = fk.position_in_unique_constraint"
			+ " join information_schema.columns fc on fc.table_schema = fk.table_schema and fc.table_name = fk.table_name"
			+ " and fc.column_name = fk.column_name"
			+ " join information_schema.columns pc on pc.table_schema = pk.table_schema and pc.table_name = pk.table_name"
			+ " and pc.column_name = pk.column_name",
		// upd_priv 'S': update granted on some columns only (syscolumnpriv)
		"systablepriv", "select tsegno, " + String.format(USER, "grantor", "'DBA','SA'") + " as grantor, "
			+ String.format(USER, "grantee", "'DBA','SA'") + " as grantee, sel_priv, ins_priv, del_priv,"
			+ " case when upd_priv = 'N' then 'N' when (select count(*) from information_schema.column_privileges p"
			+ " where p.privilege_type = 'UPDATE' and p.table_schema || '.' || p.table_name = g.tsegno and p.grantor = g.grantor"
			+ " and p.grantee = g.grantee) < (select count(*) from information_schema.columns c"
			+ " where c.table_schema || '.' || c.table_name = g.tsegno) then 'S' else upd_priv end as upd_priv"
			+ " from (select table_schema || '.' || table_name as tsegno, grantor, grantee, "
			+ String.format(PRIV, "SELECT") + " as sel_priv, " + String.format(PRIV, "INSERT") + " as ins_priv, "
			+ String.format(PRIV, "DELETE") + " as del_priv, " + String.format(PRIV, "UPDATE") + " as upd_priv"
			+ " from information_schema.table_privileges where table_schema not in " + ENGINE
			+ " group by table_schema, table_name, grantor, grantee) g",
		// the filter on column_privileges in a derived table: else HSQLDB cannot replay the view from its log
		"syscolumnpriv", "select p.table_schema || '.' || p.table_name as tsegno, cast(c.ordinal_position as integer) as cpos, "
			+ String.format(USER, "p.grantor", "'DBA','SA'") + " as grantor, " + String.format(USER, "p.grantee", "'DBA','SA'")
			+ " as grantee, case p.is_grantable when 'YES' then 'G' else 'Y' end as upd_priv"
			+ " from (select * from information_schema.column_privileges where privilege_type = 'UPDATE') p"
			+ " join information_schema.columns c on c.table_schema = p.table_schema"
			+ " and c.table_name = p.table_name and c.column_name = p.column_name where p.table_schema not in " + ENGINE,
		"syspsmproc", "select routine_name as procname, "
			+ String.format(USER, "routine_schema", "'PUBLIC'") + " as schema,"
			+ " case routine_type when 'PROCEDURE' then 'V' else " + String.format(LETTER, "data_type") + " end as returntype,"
			+ " case routine_type when 'PROCEDURE' then 'V' else " + String.format(LETTER, "data_type") + " end as resulttype"
			+ " from information_schema.routines where routine_schema not in " + ENGINE,
		"sysexternalmethod", "select " + String.format(USER, "r.routine_schema", "'PUBLIC'") + " as schema,"
			+ " r.routine_name as sqlname, "
			+ String.format(PARAMS, "case p.parameter_mode when 'IN' then 'I' when 'OUT' then 'O' else 'B' end")
			+ " as parammodes, " + String.format(PARAMS, String.format(LETTER, "p.data_type")) + " as sqlsig,"
			+ " case r.routine_type when 'PROCEDURE' then 'V' else " + String.format(LETTER, "r.data_type") + " end as resulttype"
			+ " from information_schema.routines r where r.routine_schema not in " + ENGINE,
	};

	/** Creates the catalog views in a database whose user table sysuser is there. */
	static void create(Connection c) throws SQLException {
		String names = "'SYSUSER'";
		for (int i = 0; i < VIEWS.length; i += 2)
			names += ",'" + (VIEWS[i].startsWith("\"") ? VIEWS[i].replace("\"", "") : VIEWS[i].toUpperCase()) + "'";
		try (Statement s = c.createStatement()) {
			s.execute("set database sql character literal false");
			// the names of tables and columns compare in any case (DbProperty insensitive)
			if (!s.executeQuery("select * from information_schema.domains where domain_name = 'SYSNAME'").next())
				s.execute("create domain sysname as varchar(128) collate SQL_TEXT_UCC");
			for (int i = 0; i < VIEWS.length; i += 2)
				s.execute("create view if not exists " + VIEWS[i] + " as " + VIEWS[i + 1].replace("<names>", names));
		}
	}

	/**
	 * Turns the dialect's forms into HSQLDB's: [name] identifiers, "= null", select without from,
	 * if..then..else..fi, postfix "expr cast type", LIKE without ESCAPE (the server's escape is \).
	 */
	static String translate(String sql) {
		List<String> t = tokens(sql);
		List<Integer> ifs = new ArrayList<>(), froms = new ArrayList<>();
		for (int i = 0; i < t.size(); i++) {
			String w = t.get(i).toLowerCase();
			if (w.equals("[") && i + 2 < t.size() && (i == 0 || !word(t.get(i - 1))) && t.get(i + 2).equals("]")
					&& (word(t.get(i + 1)) || t.get(i + 1).equals("#"))) {
				t.set(i, "\"" + t.get(i + 1) + "\"");
				t.set(i + 1, "");
				t.set(i + 2, "");
			}
			else if (w.equals("=") && next(t, i) > 0 && t.get(next(t, i)).equalsIgnoreCase("null") && !assigns(t, i))
				t.set(i, "is");
			else if (w.equals("like") && next(t, i) > 0)
				escape(t, next(t, i));
			else if (w.equals("if"))
				ifs.add(i);
			else if (w.equals("fi") && !ifs.isEmpty()) {
				t.set(ifs.remove(ifs.size() - 1), "case when");
				t.set(i, "end");
			}
			else if (w.equals("select") && next(t, i) > 0 && !t.get(next(t, i)).matches(",|(?i)on")) {
				int end = fromless(t, i); // a select of a grant's list is none
				if (end >= 0)
					froms.add(end);
			}
		}
		froms.sort(null);
		for (int i = froms.size() - 1; i >= 0; i--)
			t.add(froms.get(i), " from (values(0)) ");
		for (int i = 0; i < t.size(); i++)
			if (t.get(i).equalsIgnoreCase("cast") && next(t, i) > 0 && !t.get(next(t, i)).equals("("))
				cast(t, i);
		return String.join("", t);
	}

	/** "expr cast type" at token i becomes one token "CAST(expr AS type)" */
	private static void cast(List<String> t, int i) {
		int a = prev(t, i), b = next(t, i), e = b;
		if (t.get(a).equals(")")) {
			for (int d = 0; !(t.get(a).equals("(") && --d == 0); a--)
				if (t.get(a).equals(")"))
					d++;
			if (a > 0 && word(t.get(a - 1)))
				a--;
		}
		if (e + 1 < t.size() && t.get(e + 1).equals("("))
			while (!t.get(e).equals(")"))
				e++;
		String type = String.join("", t.subList(b, e + 1)).toLowerCase();
		if (type.equals("string") || type.equals("varchar(*)"))
			type = "char(*)";
		String s = "CAST(" + String.join("", t.subList(a, prev(t, i) + 1)) + " AS " + type + ")";
		for (int k = a; k <= e; k++)
			t.set(k, k == a ? s : "");
	}

	/** the pattern from token e on, without an ESCAPE clause after it, gets "escape '\'" */
	private static void escape(List<String> t, int e) {
		for (int d = 0, n; e >= 0; e = n) {
			d += t.get(e).equals("(") ? 1 : t.get(e).equals(")") ? -1 : 0;
			n = next(t, e);
			if (d == 0 && (n < 0 || !t.get(n).matches("[(|]") && !t.get(e).equals("|")))
				break;
		}
		if (e >= 0 && (next(t, e) < 0 || !t.get(next(t, e)).matches("(?i)escape|\\{")))
			t.set(e, t.get(e) + " escape '\\'");
	}

	/** the index before which a select at token i lacks its from clause, or -1 */
	private static int fromless(List<String> t, int i) {
		int d = 0;
		for (int j = i + 1; j < t.size(); j++) {
			String w = t.get(j).toLowerCase();
			if (w.equals("("))
				d++;
			else if (w.equals(")") && d-- == 0)
				return j;
			else if (d == 0 && w.equals("from"))
				return -1;
			else if (d == 0 && (w.equals("union") || w.equals("where") || w.equals("order") || w.equals(";")))
				return j;
		}
		return t.size();
	}

	/** whether "=" at token i is an assignment of an update's set clause */
	private static boolean assigns(List<String> t, int i) {
		while ((i = prev(t, i)) >= 0) {
			String w = t.get(i).toLowerCase();
			if (w.equals("set"))
				return true;
			if (w.equals("where") || w.equals("on") || w.equals("when") || w.equals("if") || w.equals("having"))
				return false;
		}
		return false;
	}

	private static boolean word(String s) {
		return !s.isEmpty() && (Character.isLetterOrDigit(s.charAt(0)) || s.charAt(0) == '_');
	}

	private static int prev(List<String> t, int i) {
		while (--i >= 0 && t.get(i).isBlank());
		return i;
	}

	private static int next(List<String> t, int i) {
		while (++i < t.size() && t.get(i).isBlank());
		return i < t.size() ? i : -1;
	}

	/** words, quoted strings and names, whitespace runs and single other characters */
	private static List<String> tokens(String s) {
		List<String> t = new ArrayList<>();
		for (int i = 0, j, n = s.length(); i < n; i = j) {
			char c = s.charAt(i);
			j = i + 1;
			if (c == '\'' || c == '"') {
				while (j < n && !(s.charAt(j) == c && (j + 1 == n || s.charAt(j + 1) != c)))
					j += s.charAt(j) == c ? 2 : 1;
				j = Math.min(j + 1, n);
			}
			else if (Character.isWhitespace(c)) {
				while (j < n && Character.isWhitespace(s.charAt(j)))
					j++;
			}
			else if (word(String.valueOf(c))) {
				while (j < n && (word(s.substring(j, j + 1)) || s.charAt(j) == '.' || s.charAt(j) == '$'))
					j++;
			}
			t.add(s.substring(i, j));
		}
		return t;
	}
}
