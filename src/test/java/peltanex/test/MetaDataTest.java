/*
 * Checks DatabaseMetaData and ResultSetMetaData answers against a fixed schema. objects opens one
 * shared connection and creates two linked tables, an index, a view, a user with grants, a
 * function and a procedure. Every test then reads catalog result sets through rows, which turns
 * each row into one blank-separated string so a whole answer can be compared as a list.
 * tablesOutliveTheEngine uses its own database, and resultSetMetaData adds its own table.
 */
package peltanex.test;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MetaDataTest {

	/**
	 * con and md are shared by all tests of the class and are not closed here.
	 */
	static Connection con;
	static DatabaseMetaData md;

	@BeforeAll
	static void objects() throws Exception {
		Class.forName("peltanex.jdbc.Driver");
		con = DriverManager.getConnection(StandIn.url("meta"), "tbadmin", "");
		md = con.getMetaData();
		try (Statement s = con.createStatement()) {
			// The grants and the mproc and mfun routines created here are what the privilege,
			// procedure and function tests below expect to find.
			for (String sql : new String[] { "create table mp (a integer, b integer, c varchar(10), d date, e timestamp, f time, primary key (a, b))",
					"create table mf (x integer primary key, pa integer, pb integer,"
							+ " foreign key (pa, pb) references mp (a, b) on delete cascade)",
					"create index mfi on mf (pb)", "create view mv as select a from mp",
					"create user bob password 'x'", "insert into sysuser values (1, 'bob', 'x')",
					"grant select on mp to bob", "grant update (c) on mp to bob",
					"create function mfun(x integer) returns integer return x + 1",
					"create procedure mproc(in a integer, out b varchar(10)) begin atomic set b = 'x'; end" })
				s.execute(sql);
		}
	}

	/** the rows of rs, each as its columns cols joined by blanks */
	static List<String> rows(ResultSet rs, String... cols) throws Exception {
		List<String> l = new ArrayList<>();
		while (rs.next()) {
			List<String> r = new ArrayList<>();
			for (String c : cols)
				r.add(rs.getString(c));
			// String.join writes a null column value as the text "null".
			l.add(String.join(" ", r));
		}
		// Closing here means callers never have to close a metadata result set passed to rows.
		rs.close();
		return l;
	}

	@Test
	void tablesAndSchemas() throws Exception {
		// Names are stored in upper case, so "M%" matches MF, MP and MV, and rows come back
		// ordered by name.
		assertEquals(List.of("tbadmin MF TABLE", "tbadmin MP TABLE", "tbadmin MV VIEW"), rows(md.getTables(null,
				"tbadmin", "M%", new String[] { "TABLE", "VIEW" }), "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE"));
		assertEquals(List.of("SYSTEM TABLE"), rows(md.getTables(null, null, "SYSCOLUMN", null), "TABLE_TYPE"));
		assertEquals(List.of("bob", "tbadmin"), rows(md.getSchemas(), "TABLE_SCHEM"));
		assertEquals(List.of("tbadmin"), rows(md.getSchemas(null, "%"), "TABLE_SCHEM"));
		assertEquals(List.of(), rows(md.getCatalogs(), "TABLE_CAT"));
		assertEquals(List.of("SYSTEM TABLE", "SYSTEM VIEW", "TABLE", "VIEW"), rows(md.getTableTypes(), "TABLE_TYPE"));
	}

	@Test
	void patternsInAnyCaseWithBackslashEscapes() throws Exception {
		try (Statement s = con.createStatement()) {
			s.execute("create table tag_a (a integer)");
			s.execute("create table tagxa (a integer)");
		}
		// "\\_" in Java source is backslash-underscore, which makes the underscore literal. TAGXA
		// would otherwise match it as a one-character wildcard, and the lower-case pattern still
		// finds the upper-case name.
		assertEquals(List.of("TAG_A"), rows(md.getTables(null, null, "tag\\_%", null), "TABLE_NAME"));
	}

	@Test
	void columns() throws Exception {
		// DATA_TYPE holds java.sql.Types codes: 4 INTEGER, 12 VARCHAR, 91 DATE, 93 TIMESTAMP and
		// 92 TIME. The primary-key columns A and B report NO for IS_NULLABLE.
		assertEquals(List.of("A 4 integer 1 NO 10", "B 4 integer 2 NO 10", "C 12 varchar(10) 3 YES 10",
				"D 91 datetime[yy:dd] 4 YES 10", "E 93 datetime[yy:ms] 5 YES 24", "F 92 datetime[hh:ss] 6 YES 8"), rows(md.getColumns(null, null, "MP", "%"), "COLUMN_NAME", "DATA_TYPE",
				"TYPE_NAME", "ORDINAL_POSITION", "IS_NULLABLE", "COLUMN_SIZE"));
		// The best row identifier is the primary key (a, b), in key order.
		assertEquals(List.of("A", "B"), rows(md.getBestRowIdentifier(null, null, "MP", 0, true), "COLUMN_NAME"));
		assertEquals(List.of(), rows(md.getVersionColumns(null, null, "MP"), "COLUMN_NAME"));
		assertEquals(List.of("tbadmin bob SELECT NO", "tbadmin bob UPDATE NO"), rows(md.getColumnPrivileges(null, null,
				"MP", "C"), "GRANTOR", "GRANTEE", "PRIVILEGE", "IS_GRANTABLE"));
		assertEquals(List.of("MP bob SELECT", "MP bob UPDATE"), rows(md.getTablePrivileges(null, null, "MP"),
				"TABLE_NAME", "GRANTEE", "PRIVILEGE"));
	}

	@Test
	void keysAndIndexes() throws Exception {
		ResultSet rs = md.getPrimaryKeys(null, null, "MP");
		assertTrue(rs.next());
		assertNotNull(rs.getString("PK_NAME"));
		// rs.next above already consumed the first key row (A 1) to read PK_NAME, so rows only
		// sees the second one.
		assertEquals(List.of("B 2"), rows(rs, "COLUMN_NAME", "KEY_SEQ"));
		// These are DatabaseMetaData rule constants: UPDATE_RULE 3 is importedKeyNoAction and
		// DELETE_RULE 0 is importedKeyCascade, which matches "on delete cascade". The same two
		// rows must come back from imported, exported and cross-reference queries.
		List<String> fk = List.of("MP A MF PA 1 3 0", "MP B MF PB 2 3 0");
		String[] cols = { "PKTABLE_NAME", "PKCOLUMN_NAME", "FKTABLE_NAME", "FKCOLUMN_NAME", "KEY_SEQ", "UPDATE_RULE",
				"DELETE_RULE" };
		assertEquals(fk, rows(md.getImportedKeys(null, null, "MF"), cols));
		assertEquals(fk, rows(md.getExportedKeys(null, null, "MP"), cols));
		assertEquals(fk, rows(md.getCrossReference(null, null, "MP", null, null, "MF"), cols));
		// The unique entry is the primary key X. The single PB entry is mfi, and the two-column
		// PA, PB entry covers the foreign-key columns even though no index was created on them
		// explicitly.
		assertEquals(List.of("false 1 X", "true 1 PB", "true 1 PA", "true 2 PB"),
				rows(md.getIndexInfo(null, null, "MF", false, false), "NON_UNIQUE", "ORDINAL_POSITION", "COLUMN_NAME"));
	}

	@Test
	void routines() throws Exception {
		assertEquals(List.of("tbadmin MPROC"), rows(md.getProcedures(null, null, "M%"), "PROCEDURE_SCHEM", "PROCEDURE_NAME"));
		// COLUMN_TYPE 1 is procedureColumnIn and 4 is procedureColumnOut, and the parameters are
		// reported as P0 and P1.
		assertEquals(List.of("MPROC P0 1 4", "MPROC P1 4 12"), rows(md.getProcedureColumns(null, null, "M%", null),
				"PROCEDURE_NAME", "COLUMN_NAME", "COLUMN_TYPE", "DATA_TYPE"));
		assertEquals(List.of("tbadmin MFUN"), rows(md.getFunctions(null, null, "M%"), "FUNCTION_SCHEM", "FUNCTION_NAME"));
		// For function columns, COLUMN_TYPE 4 is functionReturn and 1 is functionColumnIn.
		assertEquals(List.of("MFUN Returns 4 4", "MFUN P0 1 4"), rows(md.getFunctionColumns(null, null, "M%", null),
				"FUNCTION_NAME", "COLUMN_NAME", "COLUMN_TYPE", "DATA_TYPE"));
	}

	@Test
	void tablesOutliveTheEngine() throws Exception {
		// This test uses a separate database, so stopping its engine does not affect con.
		String url = StandIn.url("restart");
		try (Connection c = DriverManager.getConnection(url, "tbadmin", ""); Statement s = c.createStatement()) {
			s.execute("create table kept (a integer)");
		}
		// after "shutdown immediately" the engine replays its log, after "shutdown" it reads its script
		for (String stop : new String[] { "shutdown immediately", "shutdown" })
			try (Connection c = DriverManager.getConnection(url, "tbadmin", ""); Statement s = c.createStatement()) {
				s.execute("insert into kept values (1)");
				s.execute(stop);
			}
		try (Connection c = DriverManager.getConnection(url, "tbadmin", ""); Statement s = c.createStatement()) {
			assertEquals(List.of("A"), rows(c.getMetaData().getColumns(null, null, "KEPT", "%"), "COLUMN_NAME"));
			// Each of the two loop passes inserted one row before stopping, so a count of 2 shows
			// both rows survived both kinds of stop.
			assertEquals(List.of("2"), rows(s.executeQuery("select count(*) as n from kept"), "N"));
		}
	}

	@Test
	void typesAndTheRest() throws Exception {
		List<String> types = rows(md.getTypeInfo(), "TYPE_NAME", "DATA_TYPE");
		// The expected number of rows returned by getTypeInfo.
		assertEquals(53, types.size());
		assertTrue(types.contains("datetime[yy:dd] 91"));
		assertEquals(List.of(), rows(md.getUDTs(null, null, "%", null), "TYPE_NAME"));
		assertEquals(List.of(), rows(md.getSuperTables(null, null, "%"), "TABLE_NAME"));
		assertEquals(List.of(), rows(md.getSuperTypes(null, null, "%"), "TYPE_NAME"));
		assertEquals(List.of(), rows(md.getAttributes(null, null, "%", "%"), "ATTR_NAME"));
		assertEquals(List.of(), rows(md.getClientInfoProperties(), "NAME"));
		assertEquals(List.of(), rows(md.getPseudoColumns(null, null, "%", "%"), "COLUMN_NAME"));
		// getProperties is not part of java.sql.DatabaseMetaData, so md is cast to the driver's
		// own class to reach it.
		assertTrue(rows(((peltanex.jdbc.DatabaseMetaData) md).getProperties(), "PROPERTY_NAME", "PROPERTY_VALUE")
				.contains("java.version " + System.getProperty("java.version")));
	}

	@Test
	void capabilitiesAndVersion() throws Exception {
		assertTrue(md.getDatabaseProductName().startsWith("Peltanex"));
		assertEquals("V8.1.0", md.getDatabaseProductVersion());
		assertEquals(8, md.getDatabaseMajorVersion());
		assertEquals(1, md.getDatabaseMinorVersion());
		assertEquals("Peltanex JDBC", md.getDriverName());
		assertTrue(md.getDriverVersion().startsWith(md.getDriverMajorVersion() + "." + md.getDriverMinorVersion()));
		// getURL must be the tail of the URL that objects passed to DriverManager.
		assertTrue(StandIn.url("meta").endsWith(md.getURL()));
		assertEquals("tbadmin", md.getUserName());
		assertTrue(md.supportsTransactions());
		assertEquals(10, md.getMaxStatements());
		// The argument is a timeout in seconds.
		assertTrue(con.isValid(5));
	}

	@Test
	void resultSetMetaData() throws Exception {
		try (Statement s = con.createStatement()) {
			s.execute("create table rt (i integer, n numeric(10,2), c char(3), v varchar(20), o bool, d datetime[yy:dd],"
					+ " ts datetime[yy:ms], y binchar(4), bl blob, bt bits(3), sp timespan[dd:ss])");
			ResultSetMetaData m = s.executeQuery("select i as k, rt.* from rt").getMetaData();
			List<String> l = new ArrayList<>();
			for (int i = 1; i <= m.getColumnCount(); i++)
				l.add(String.join(" ", m.getColumnLabel(i), m.getColumnName(i), m.getTableName(i), m.getSchemaName(i),
						m.getColumnTypeName(i), "" + m.getColumnType(i), m.getPrecision(i) + "," + m.getScale(i),
						"" + m.getColumnDisplaySize(i), m.getColumnClassName(i)));
			// getColumnType gives java.sql.Types codes, such as -2 BINARY, 2004 BLOB and 16
			// BOOLEAN. BITS and timespan both give 1111 (OTHER), and their class names are the
			// driver's own types.
			assertEquals(List.of("K I RT PUBLIC INTEGER 4 10,0 10 java.lang.Integer",
					"I I RT PUBLIC INTEGER 4 10,0 10 java.lang.Integer",
					"N N RT PUBLIC NUMERIC 2 10,2 11 java.math.BigDecimal",
					"C C RT PUBLIC CHAR 1 3,0 3 java.lang.String", "V V RT PUBLIC VARCHAR 12 20,0 20 java.lang.String",
					"O O RT PUBLIC BOOL 16 1,0 1 java.lang.Boolean",
					"D D RT PUBLIC datetime[YY:DD] 91 10,0 10 java.sql.Date",
					"TS TS RT PUBLIC datetime[YY:MS] 93 23,0 23 java.sql.Timestamp",
					"Y Y RT PUBLIC BINCHAR -2 4,0 4 [B", "BL BL RT PUBLIC BLOB 2004 2147483647,0 2147483647 java.sql.Blob",
					"BT BT RT PUBLIC BITS 1111 3,0 3 peltanex.tbx.types.TBBits",
					"SP SP RT PUBLIC timespan[DD:MS] 1111 23,0 23 peltanex.tbx.types.TBTimespan"), l);
		}
	}
}
