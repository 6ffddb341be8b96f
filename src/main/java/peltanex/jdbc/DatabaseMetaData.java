/*
 * Answers JDBC metadata questions for one connection. Most capability methods return fixed values,
 * while a few ask the underlying TBX connection for feature flags, case sensitivity, the URL or
 * the server version. Every catalog method builds SELECT text over the server's system tables and
 * runs it through executeMetadataQuery on a fresh statement from the same connection, handing that
 * result set to the caller. Per-instance caches hold the schema-support flag, the owner expression
 * and the foreign key query once first needed. Caller strings reach the SQL only through
 * toLiteral, whose quoting depends on the connection dialect.
 */
package peltanex.jdbc;

import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import peltanex.tbx.TBFeatures;
import peltanex.tbx.types.info.TBTypeInfo;

/**
 * Implementation of the JDBC <code>DatabaseMetaData</code> interface.
 */
public final class DatabaseMetaData implements java.sql.DatabaseMetaData {

	/**
	 * Creates a new DatabaseMetaData object and associates it with the specified
	 * connection object.
	 * 
	 * @param con
	 *            The connection to associate.
	 */

	protected DatabaseMetaData(Connection con) {

		// The connection is logged as the only argument, and the return log passes null since a
		// constructor yields no value.
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, con);
		}

		// All later lookups go through this connection; the caches below start null, so
		// constructing the object makes no server request.
		this.connection = con;
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, (Object) null);
		}

	}

	/* schema specific */
	private String mSchemaField = null;
	/**
	 * Foreign key query with the owner expression filled in, built on first use by
	 * buildForeignKeySQL and shared by getImportedKeys, getExportedKeys and getCrossReference.
	 */
	private String mForeignKeySQL = null;
	/**
	 * Owning connection; final, and returned as-is by getConnection.
	 */
	private final Connection connection;

	/**
	 * Boxed so that null can mean the server has not been asked yet; supportsSchema fills it once.
	 */
	private Boolean supSchema = null;

	/**
	 * Returns the expression for the owning user id of a table, or '0' if user
	 * ids are not part of the db schema
	 */
	private final String buildSchemaField() {
		// Computed once per instance. With schema support the expression reads the schema column
		// of the table aliased t; otherwise every table is treated as owned by user id 0. Callers
		// must therefore alias the owning table as t wherever they splice this in, as getTables,
		// getColumns, getPrimaryKeys and the privilege queries do.
		if (mSchemaField == null) {
			mSchemaField = (supportsSchema()) ? "t.schema" : "0";
		}
		return mSchemaField;
	}

	/**
	 * Each output column is resolved with a correlated subquery: the target pair (tarsegno,
	 * tarcpos) gives the primary key side, the source pair (srcsegno, srccpos) the foreign key
	 * side. Rule codes follow the java.sql.DatabaseMetaData constants, so CASCADE becomes
	 * importedKeyCascade (0), SET NULL importedKeySetNull (2), NO ACTION importedKeyNoAction (3)
	 * and SET DEFAULT importedKeySetDefault (4), with null for any other text. DEFERRABILITY is
	 * fixed at 7, importedKeyNotDeferrable, and KEY_SEQ comes from ckey of the referenced column
	 * joined as sc.
	 */
	private static final String foreignKeySQLTemplate = "select null as PKTABLE_CAT, "
			+ "(select username from systable t, sysuser u where <schema>=u.userid and t.segno=ref.tarsegno) as PKTABLE_SCHEM, "
			+ "(select t.tname from systable t where t.segno = ref.tarsegno) as PKTABLE_NAME, "
			+ "(select c.cname from syscolumn c where c.tsegno = ref.tarsegno and c.cpos = ref.tarcpos) as PKCOLUMN_NAME, "
			+ "null as FKTABLE_CAT, "
			+ "(select username from systable t, sysuser u where <schema>=u.userid and t.segno=ref.srcsegno) as FKTABLE_SCHEM, "
			+ "(select t.tname from systable t where t.segno = ref.srcsegno) as FKTABLE_NAME, "
			+ "(select c.cname from syscolumn c where c.tsegno = ref.srcsegno and c.cpos = ref.srccpos) as FKCOLUMN_NAME, "
			+ "sc.ckey+0 as KEY_SEQ, case ref.updact  "
			+ " when 'NO ACTION' then 3  "
			+ " when 'CASCADE' then 0  "
			+ " when 'SET NULL' then 2  "
			+ " when 'SET DEFAULT' then 4  "
			+ "else null end as UPDATE_RULE, case ref.delact  "
			+ " when 'NO ACTION' then 3  "
			+ " when 'CASCADE' then 0  "
			+ " when 'SET NULL' then 2  "
			+ " when 'SET DEFAULT' then 4  "
			+ "else null end as DELETE_RULE,  "
			+ "null as FK_NAME, null as PK_NAME, 7 as DEFERRABILITY from sysrefconstraint ref JOIN syscolumn sc on ref.tarsegno = sc.tsegno and ref.tarcpos = sc.cpos";

	/**
	 * Returns the foreign key SQL with the schema field filled in
	 */
	private final String buildForeignKeySQL() {
		// String.replace substitutes both <schema> placeholders, so each owner subquery compares
		// the schema of its own systable alias t with u.userid. The text is built once and never
		// rebuilt, just as buildSchemaField is computed only once.
		if (mForeignKeySQL == null) {
			mForeignKeySQL = foreignKeySQLTemplate.replace("<schema>",
					buildSchemaField());
		}
		return mForeignKeySQL;
	}

	/**
	 * Determines whether the server supports schemas
	 * 
	 * @return <code>true</code> if the feature is available; <code>false</code>
	 *         otherwise
	 */
	private final boolean supportsSchema() {
		// The feature bit is queried on the first call only; later calls reuse the cached answer
		// for the life of this object.
		if (supSchema == null) {
			// schema feature flag
			supSchema = connection.getTBXConnection().supportsFeature(
					TBFeatures.SUPPORTS_SCHEMATA_BIT);
		}
		return supSchema;
	}

	/**
	 * True when the server compares identifiers case-sensitively. supportsMixedCaseIdentifiers
	 * returns this value and storesUpperCaseIdentifiers its negation, so those two always
	 * disagree.
	 */
	private final boolean isCaseSensitiveDB() throws SQLException {

		return !connection.getTBXConnection().isInsensitive();
	}

	/**
	 * Returns the maximum identifier length depending on whether the server
	 * supports enhanced limits
	 */
	private final int getIdentSize() {
		// enhanced limits feature flag
		if (connection.getTBXConnection().supportsFeature(
				TBFeatures.LONG_IDENTS)) {
			// Unlike supportsSchema, this feature flag is asked on every call rather than cached.
			// The result serves the column, cursor, schema, table and user name limits: 127
			// characters with the long identifier feature, 31 without it.
			return 127;
		} else {
			return 31;
		}
	}

	public final boolean allProceduresAreCallable() throws SQLException {

		// Fixed answers in this class share one shape: log the call when logging is on, log the
		// constant, return it. Changing such an answer means changing both the logged and the
		// returned literal.
		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCReturnValue(this, false);
		}
		return false;
	}

	public final boolean allTablesAreSelectable() throws SQLException {

		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCReturnValue(this, false);
		}
		return false;
	}

	public final String getURL() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}

		// The complete URL text held by the TBX connection's URL object, returned without change.
		String url = connection.getTBXConnection().getUrl().getUrlComplete();

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, url);
		}

		return url;
	}

	public final String getUserName() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}

		// Taken from the connection object rather than queried from the server.
		String userName = connection.getUserName();

		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCReturnValue(this, userName);
		}
		return userName;
	}

	public final boolean isReadOnly() throws SQLException {

		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCReturnValue(this, false);
		}
		return false;
	}

	public final boolean nullsAreSortedHigh() throws SQLException {

		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCReturnValue(this, false);
		}
		return false;
	}

	/**
	 * Of the four null ordering questions only this one answers true, telling tools that nulls
	 * sort as if lower than any other value.
	 */
	public final boolean nullsAreSortedLow() throws SQLException {

		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCReturnValue(this, true);
		}
		return true;
	}

	public final boolean nullsAreSortedAtStart() throws SQLException {

		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCReturnValue(this, false);
		}
		return false;
	}

	public final boolean nullsAreSortedAtEnd() throws SQLException {

		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCReturnValue(this, false);
		}
		return false;
	}

	public final String getDatabaseProductName() throws SQLException {
		String res = null;

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}

		// getDatabaseVersionString returns a longer descriptive text that the steps below cut
		// down, whereas getDatabaseProductVersion passes the server value through unchanged.
		res = connection.getTBXConnection().getDatabaseVersionString();
		// Drops everything before the product name. The version string must contain "Peltanex":
		// indexOf returns -1 otherwise, and substring(-1) throws StringIndexOutOfBoundsException.
		// For example, "xx Peltanex 8.1\nbuild 3" gives "Peltanex 8.1\nbuild 3" here.
		res = res.substring(res.indexOf("Peltanex"));

		// Keeps only the first line, so the example above becomes "Peltanex 8.1". After the
		// previous substring the text starts with 'T', so a newline can never sit at index 0.
		int ind = res.indexOf("\n");
		if (ind > 0)
			res = res.substring(0, ind);

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, res);
		}
		return res;
	}

	public final String getDatabaseProductVersion() throws SQLException {
		String res = null;

		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}

		// Returned unmodified, in contrast to the trimming done in getDatabaseProductName.
		res = connection.getTBXConnection().getDatabaseVersion();

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, res);
		}

		return res;
	}

	public final String getDriverName() throws SQLException {
		String res = null;

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}

		// Fixed driver name, independent of the server.
		res = "Peltanex JDBC";

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, res);
		}

		return res;
	}

	public final String getDriverVersion() throws SQLException {
		String res = null;

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}

		// The version comes from the driver's Version class, not from the server; the major and
		// minor getters below read the same class.
		res = peltanex.jdbc.Version.getVersionString();

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, res);
		}

		return res;
	}

	/**
	 * Declared without throws SQLException, as the java.sql.DatabaseMetaData signature of this
	 * method has none.
	 */
	public final int getDriverMajorVersion() {
		int res;

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}

		res = peltanex.jdbc.Version.getMajorVersion();

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, res);
		}
		return res;
	}

	public final int getDriverMinorVersion() {
		int res;

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}

		res = peltanex.jdbc.Version.getMinorVersion();

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, res);
		}

		return res;
	}

	/**
	 * No local file storage is reported, and usesLocalFilePerTable below is false as well.
	 */
	public final boolean usesLocalFiles() throws SQLException {

		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCReturnValue(this, false);
		}
		return false;
	}

	public final boolean usesLocalFilePerTable() throws SQLException {

		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCReturnValue(this, false);
		}
		return false;
	}

	public final boolean supportsMixedCaseIdentifiers() throws SQLException {
		boolean res;

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}

		// Mixed case identifiers are reported only for a case-sensitive server; an insensitive
		// server gives false here and true from storesUpperCaseIdentifiers.
		res = isCaseSensitiveDB();

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, res);
		}

		return res;
	}

	public final boolean storesUpperCaseIdentifiers() throws SQLException {
		boolean res;

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}

		// Negation of isCaseSensitiveDB: a case-insensitive server is reported as folding unquoted
		// names to upper case.
		res = !isCaseSensitiveDB();

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, res);
		}

		return res;
	}

	/**
	 * Lower and mixed case storage of unquoted names are never claimed, whatever the server
	 * setting.
	 */
	public final boolean storesLowerCaseIdentifiers() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, false);
		}
		return false;
	}

	public final boolean storesMixedCaseIdentifiers() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, false);
		}
		return false;
	}

	/**
	 * Quoted identifiers are reported as treated case-sensitively, and none of the three
	 * storesQuoted methods below claims any case folding.
	 */
	public final boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, true);
		}
		return true;
	}

	public final boolean storesUpperCaseQuotedIdentifiers() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, false);
		}
		return false;
	}

	public final boolean storesLowerCaseQuotedIdentifiers() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, false);
		}
		return false;
	}

	public final boolean storesMixedCaseQuotedIdentifiers() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, false);
		}
		return false;
	}

	/**
	 * A single double quote character; the same character quotes the PRIVILEGE alias inside the
	 * privilege queries of this class.
	 */
	private static final String idqustr = "\"";

	public final String getIdentifierQuoteString() throws SQLException {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, idqustr);
		}

		return idqustr;
	}

	/**
	 * Comma-separated, lower case and without spaces; getSQLKeywords hands it out unchanged, so
	 * any added entry must keep that format.
	 */
	private static final String sqlkeywords = "abs,access,add,all,"
			+ "alter,and,any,as,asc,auto_increment,avg,basename,between,bigint,"
			+

			"binary,binchar,bitand,bitnot,bitor,bits,bits2,blob,blobaccess,bool,"
			+

			"both,by,call,cascade,case,cast,char,character,"
			+ "character_length,check,clob,closure,coalesce,column,connect,connect_by_iscycle,"
			+

			"connect_by_isleaf,connect_by_root,constraint,construct,contains,corresponding,count,countbit,"
			+

			"create,cross,current,currentdate,"
			+ "currval,date,datetime,dba,dd,decimal,decode,default,"
			+

			"delete,delim,desc,diff,dirname,distinct,domain,double,drop,"
			+

			"else,end,escape,exclusive,exists,external,false,fi,"
			+ "fileref,fill,findbit,float,for,foreign,from,full,fulltext,function,"
			+

			"gentree,grant,group,having,hckey,hh,if,ifnull,ikaccess,in,inclusive,"
			+

			"index,inner,inpolygon,insensitive,insert,instr,integer,intersect,"
			+

			"interval,into,is,join,key,leading,leaf,left,levels,like,lisp,"
			+

			"load,lob,local,lock,lower,ltrim,"
			+

			"makebit,matches,max,merge,mi,min,minus,mo,money,ms,natural,nextval,not,"
			+

			"null,nullequal,nullif,number,numeric,nvl,"
			+

			"of,off,on,option,or,order,outer,positional,precision,primary,prior,privileges,"
			+

			"procedure,public,read,real,references,relation,replace,replicate,"
			+ "resource,restrict,resultcount,revoke,right,round,rtrim,"
			+

			"select,sensitive,sequence,set,sign,size,smallint,some,sorted,"
			+

			"spool,ss,start,string,subrange,subset,substr,substring,sum,surrogate,sys_connect_by_path,"
			+

			"sysdate,syskey,tab,table,tbmode,then,time,timespan,"
			+ "timestamp,tinyint,to,trailing,trigger,trim,true,trunc,truncate,"
			+

			"ubvaluefunc,unbounded,ungroup,union,unique,unload,unlock,unsorted,"
			+

			"update,upper,usage,user,using,"
			+ "values,varbinary,varchar,varying,view,when,where,with,without,"
			+

			"xmlagg,yy";

	public final String getSQLKeywords() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, sqlkeywords);
		}

		return sqlkeywords;
	}

	/**
	 * The function lists below use the same comma-separated format and are returned verbatim by
	 * their getters.
	 */
	private static final String numfunctions = "abs,acos,asin,atan,"
			+ "atan2,ceiling,cos,cot,degrees,exp,floor,log,"
			+ "log10,mod,pi,power,radians,rand,round,sin,"
			+ "sqrt,tan,truncate";

	public final String getNumericFunctions() throws SQLException {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, numfunctions);
		}

		return numfunctions;
	}

	private static final String strfunctions = "concat,insert,lcase,left,"
			+ "length,locate,ltrim,"
			+ "repeat,replace,right,rtrim," + "space,substring,ucase";

	public final String getStringFunctions() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, strfunctions);
		}

		return strfunctions;
	}

	private static final String sysfunctions = "database,ifnull,user";

	public final String getSystemFunctions() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, sysfunctions);
		}

		return sysfunctions;
	}

	private static final String dtfunctions = "curdate,curtime,"
			+ "dayname,dayofmonth,dayofweek,hour," + "minute,month,"
			+ "monthname,now,quarter,second," + "timestampadd,timestampdiff,"
			+ "year";

	public final String getTimeDateFunctions() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, dtfunctions);
		}

		return dtfunctions;
	}

	/**
	 * One backslash character, doubled only in the Java literal.
	 */
	private static final String seachstringescape = "\\";

	public final String getSearchStringEscape() throws SQLException {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, seachstringescape);
		}
		return seachstringescape;
	}

	/**
	 * Empty, so no characters beyond letters, digits and underscore are reported for unquoted
	 * names.
	 */
	public final String getExtraNameCharacters() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, "");
		}

		return "";
	}

	/**
	 * Adding columns through ALTER TABLE is reported as supported, while dropping them, in the
	 * next method, is not.
	 */
	public final boolean supportsAlterTableWithAddColumn() throws SQLException {
		final boolean res = true;

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, res);
		}

		return res;
	}

	public final boolean supportsAlterTableWithDropColumn() throws SQLException {
		final boolean res = false;

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, res);
		}

		return res;
	}

	public final boolean supportsColumnAliasing() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, true);
		}

		return true;
	}

	public final boolean nullPlusNonNullIsNull() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, true);
		}

		return true;
	}

	public final boolean supportsConvert() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, true);
		}

		return true;
	}

	public final boolean supportsConvert(int fromType, int toType)
			throws SQLException {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, fromType, toType);
		}

		// conversion is possible within each group of types
		int typePartitions[][] = {
				{ Types.BIGINT, Types.FLOAT, Types.DOUBLE, Types.INTEGER,
						Types.NUMERIC, Types.REAL, Types.SMALLINT,
						Types.TINYINT },

				{ Types.CHAR, Types.VARCHAR, Types.BINARY, Types.VARBINARY,
						Types.LONGVARBINARY, Types.LONGVARCHAR },

				{ Types.DATE, Types.TIME, Types.TIMESTAMP } };

		// Identical codes always convert, even for types in none of the groups, such as BOOLEAN to
		// BOOLEAN.
		boolean res = fromType == toType;
		// Scans the groups until one holds both codes, stopping once res is true. Example: INTEGER
		// to DOUBLE is found in the numeric group and gives true, while DATE to VARCHAR finds DATE
		// only in the date group, where VARCHAR is absent, and gives false.
		for (int part = 0; (res == false) && (part < typePartitions.length); part++) {
			// Linear search for fromType; elem ends equal to the group length when the code is
			// absent.
			int elem = 0;
			while ((elem < typePartitions[part].length)
					&& (typePartitions[part][elem] != fromType)) {

				elem++;
			}
			// Only a group containing fromType is searched for toType, so codes from different
			// groups never convert.
			if (elem < typePartitions[part].length) {
				elem = 0;
				while ((elem < typePartitions[part].length)
						&& (typePartitions[part][elem] != toType)) {

					elem++;
				}
				if (elem < typePartitions[part].length) {
					res = true;
				}
			}
		}
		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCReturnValue(this, res);
		}
		return res;
	}

	/**
	 * Correlation names are reported as supported and, per the next method, not restricted to
	 * differ from the table names.
	 */
	public final boolean supportsTableCorrelationNames() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, true);
		}
		return true;
	}

	public final boolean supportsDifferentTableCorrelationNames()
			throws SQLException {

		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, false);
		}
		return false;
	}

	/**
	 * Neither expressions nor columns missing from the select list are reported as allowed in
	 * ORDER BY (this and the next method).
	 */
	public final boolean supportsExpressionsInOrderBy() throws SQLException {

		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, false);
		}
		return false;
	}

	public final boolean supportsOrderByUnrelated() throws SQLException {

		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, false);
		}
		return false;
	}

	/**
	 * GROUP BY is supported, but the two following methods report that it cannot use columns
	 * absent from the select list.
	 */
	public final boolean supportsGroupBy() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, true);
		}
		return true;
	}

	public final boolean supportsGroupByUnrelated() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, false);
		}

		return false;
	}

	public final boolean supportsGroupByBeyondSelect() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, false);
		}

		return false;
	}

	public final boolean supportsLikeEscapeClause() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, true);
		}
		return true;
	}

	/**
	 * One result set per execution is reported, while several transactions on different
	 * connections may be open at once (next method).
	 */
	public final boolean supportsMultipleResultSets() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, false);
		}
		return false;
	}

	public final boolean supportsMultipleTransactions() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, true);
		}
		return true;
	}

	public final boolean supportsNonNullableColumns() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, true);
		}

		return true;
	}

	/**
	 * All three ODBC grammar levels and the ANSI-92 entry and intermediate levels are claimed;
	 * full ANSI-92 and the integrity enhancement facility are not.
	 */
	public final boolean supportsMinimumSQLGrammar() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, true);
		}

		return true;
	}

	public final boolean supportsCoreSQLGrammar() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, true);
		}

		return true;
	}

	public final boolean supportsExtendedSQLGrammar() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, true);
		}

		return true;
	}

	public final boolean supportsANSI92EntryLevelSQL() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, true);
		}
		return true;
	}

	public final boolean supportsANSI92IntermediateSQL() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, true);
		}
		return true;
	}

	public final boolean supportsANSI92FullSQL() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, false);
		}
		return false;
	}

	public final boolean supportsIntegrityEnhancementFacility()
			throws SQLException {

		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCReturnValue(this, false);
		}
		return false;
	}

	/**
	 * Outer joins, full outer joins and limited outer joins all answer true.
	 */
	public final boolean supportsOuterJoins() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, true);
		}
		return true;
	}

	public final boolean supportsFullOuterJoins() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, true);
		}
		return true;
	}

	public final boolean supportsLimitedOuterJoins() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, true);
		}

		return true;
	}

	/**
	 * Fixed vocabulary strings for the schema, procedure and catalog terms.
	 */
	public final String getSchemaTerm() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, "schema");
		}
		return "schema";
	}

	public final String getProcedureTerm() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, "procedure");
		}
		return "procedure";
	}

	public final String getCatalogTerm() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, "catalog");
		}
		return "catalog";
	}

	/**
	 * Catalog placement and separator are fixed answers; the query methods add a false condition
	 * whenever a non-empty catalog is passed, so no rows ever match a catalog.
	 */
	public final boolean isCatalogAtStart() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, true);
		}

		return true;
	}

	public final String getCatalogSeparator() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, ".");
		}

		return ".";
	}

	/**
	 * Schema qualification is reported as unavailable in every statement context, and the five
	 * catalog questions below answer false the same way.
	 */
	public final boolean supportsSchemasInDataManipulation() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, false);
		}
		return false;
	}

	public final boolean supportsSchemasInProcedureCalls() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, false);
		}
		return false;
	}

	public final boolean supportsSchemasInTableDefinitions() throws SQLException {

		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, false);
		}

		return false;
	}

	public final boolean supportsSchemasInIndexDefinitions() throws SQLException {

		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCReturnValue(this, false);
		}

		return false;
	}

	public final boolean supportsSchemasInPrivilegeDefinitions()
			throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, false);
		}
		return false;
	}

	public final boolean supportsCatalogsInDataManipulation()
			throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, false);
		}
		return false;
	}

	public final boolean supportsCatalogsInProcedureCalls() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, false);
		}
		return false;
	}

	public final boolean supportsCatalogsInTableDefinitions() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, false);
		}
		return false;
	}

	public final boolean supportsCatalogsInIndexDefinitions() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, false);
		}
		return false;
	}

	public final boolean supportsCatalogsInPrivilegeDefinitions()
			throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, false);
		}
		return false;
	}

	/**
	 * Positioned delete, positioned update and SELECT FOR UPDATE are reported as supported.
	 */
	public final boolean supportsPositionedDelete() throws SQLException {

		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCReturnValue(this, true);
		}
		return true;
	}

	public final boolean supportsPositionedUpdate() throws SQLException {

		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCReturnValue(this, true);
		}
		return true;
	}

	public final boolean supportsSelectForUpdate() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, true);
		}
		return true;
	}

	public final boolean supportsStoredProcedures() throws SQLException {

		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, true);
		}
		// The answer depends on the server version through storedProceduresAvailable rather than
		// on a fixed value.
		return storedProceduresAvailable();
	}

	/**
	 * All five subquery forms (comparisons, EXISTS, IN, quantified and correlated) answer true.
	 */
	public final boolean supportsSubqueriesInComparisons() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, true);
		}

		return true;
	}

	public final boolean supportsSubqueriesInExists() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, true);
		}

		return true;
	}

	public final boolean supportsSubqueriesInIns() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, true);
		}

		return true;
	}

	public final boolean supportsSubqueriesInQuantifieds() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, true);
		}

		return true;
	}

	public final boolean supportsCorrelatedSubqueries() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, true);
		}

		return true;
	}

	/**
	 * UNION and UNION ALL are both reported as supported.
	 */
	public final boolean supportsUnion() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, true);
		}

		return true;
	}

	public final boolean supportsUnionAll() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, true);
		}

		return true;
	}

	/**
	 * Cursors are reported closed by commit and by rollback, while statements stay open across
	 * both.
	 */
	public final boolean supportsOpenCursorsAcrossCommit() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, false);
		}
		return false;
	}

	public final boolean supportsOpenCursorsAcrossRollback() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, false);
		}
		return false;
	}

	public final boolean supportsOpenStatementsAcrossCommit() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, true);
		}
		return true;
	}

	public final boolean supportsOpenStatementsAcrossRollback()
			throws SQLException {

		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, true);
		}
		return true;
	}

	/**
	 * Per the JDBC contract a result of zero means no limit or an unknown limit; the same reading
	 * holds for every zero returned by the getMax methods below.
	 */
	public final int getMaxBinaryLiteralLength() throws SQLException {

		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCReturnValue(this, 0);
		}
		return 0;
	}

	public final int getMaxCharLiteralLength() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, 0);
		}
		return 0;
	}

	public final int getMaxColumnNameLength() throws SQLException {

		int res = 0;
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}

		// Follows the server feature through getIdentSize, for example 31 when long identifiers
		// are unavailable.
		res = getIdentSize();

		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCReturnValue(this, res);
		}
		return res;
	}

	/**
	 * Column count limits for GROUP BY, indexes, ORDER BY, select lists and tables are all fixed
	 * at 256.
	 */
	public final int getMaxColumnsInGroupBy() throws SQLException {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, 256);
		}
		return 256;
	}

	public final int getMaxColumnsInIndex() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, 256);
		}

		return 256;
	}

	public final int getMaxColumnsInOrderBy() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, 256);
		}

		return 256;
	}

	public final int getMaxColumnsInSelect() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, 256);
		}

		return 256;
	}

	public final int getMaxColumnsInTable() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, 256);
		}
		return 256;
	}

	public final int getMaxConnections() throws SQLException {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, 0);
		}
		return 0;
	}

	public final int getMaxCursorNameLength() throws SQLException {

		int res = 0;

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}

		res = getIdentSize();

		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCReturnValue(this, res);
		}

		return res;
	}

	public final int getMaxIndexLength() throws SQLException {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, 0);
		}

		return 0;
	}

	public final int getMaxSchemaNameLength() throws SQLException {
		int res = 0;

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}

		res = getIdentSize();

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, res);
		}
		return res;
	}

	/**
	 * Procedure names allow 128 characters regardless of the identifier feature flag that decides
	 * the other name limits.
	 */
	public final int getMaxProcedureNameLength() throws SQLException {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, 128);
		}
		return 128;
	}

	public final int getMaxCatalogNameLength() throws SQLException {

		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCReturnValue(this, 0);
		}
		return 0;
	}

	public final int getMaxRowSize() throws SQLException {

		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCReturnValue(this, 0);
		}
		return 0;
	}

	/**
	 * Row size is reported as unbounded or unknown (zero), and blobs are not counted toward it.
	 */
	public final boolean doesMaxRowSizeIncludeBlobs() throws SQLException {

		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}

		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCReturnValue(this, false);
		}
		return false;
	}

	public final int getMaxStatementLength() throws SQLException {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, 0);
		}
		return 0;
	}

	/**
	 * A fixed limit of ten statements open at the same time is reported.
	 */
	public final int getMaxStatements() throws SQLException {
		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCMethodCall(this, (Object) null);

		}
		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCReturnValue(this, 10);
		}
		return 10;
	}

	public final int getMaxTableNameLength() throws SQLException {
		int res = 0;

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}

		res = getIdentSize();

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, res);
		}

		return res;
	}

	public final int getMaxTablesInSelect() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, 0);
		}

		return 0;
	}

	public final int getMaxUserNameLength() throws SQLException {
		int res = 0;

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}

		res = getIdentSize();

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, res);
		}
		return res;
	}

	/**
	 * Serializable is reported as the default isolation, read through the driver's Connection
	 * class.
	 */
	public final int getDefaultTransactionIsolation() throws SQLException {
		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, peltanex.jdbc.Connection.TRANSACTION_SERIALIZABLE);
		}
		return peltanex.jdbc.Connection.TRANSACTION_SERIALIZABLE;
	}

	public final boolean supportsTransactions() throws SQLException {

		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, true);
		}
		return true;
	}

	public final boolean supportsTransactionIsolationLevel(int level)
			throws SQLException {
		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCMethodCall(this, level);
		}

		// The four standard isolation levels answer true; TRANSACTION_NONE and any other code fall
		// through to false.
		switch (level) {
		case java.sql.Connection.TRANSACTION_READ_UNCOMMITTED:
		case java.sql.Connection.TRANSACTION_READ_COMMITTED:
		case java.sql.Connection.TRANSACTION_REPEATABLE_READ:
		case java.sql.Connection.TRANSACTION_SERIALIZABLE:
			if (TBJDBCLog.LOGGING) {
				TBJDBCLog.logJDBCReturnValue(this, true);
			}

			return true;
		default:
			if (TBJDBCLog.LOGGING) {

				TBJDBCLog.logJDBCReturnValue(this, false);
			}

			return false;
		}
	}

	/**
	 * Data definition and manipulation may mix in one transaction, and per the methods below DDL
	 * neither commits the transaction nor is ignored in it.
	 */
	public final boolean supportsDataDefinitionAndDataManipulationTransactions()
			throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, true);
		}

		return true;
	}

	public final boolean supportsDataManipulationTransactionsOnly()
			throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, false);
		}

		return false;
	}

	public final boolean dataDefinitionCausesTransactionCommit()
			throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, false);
		}

		return false;
	}

	public final boolean dataDefinitionIgnoredInTransactions()
			throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, false);
		}

		return false;
	}

	private final boolean storedProceduresAvailable() throws SQLException {
		// Both version numbers are read from the TBX connection on every call; nothing is cached.
		int majorVersion = connection.getTBXConnection()
				.getDatabaseMajorVersion();
		int minorVersion = connection.getTBXConnection()
				.getDatabaseMinorVersion();

		// Example: server 6.0 or 5.5 gives true, while 5.4 and 4.9 give false; the minor version
		// only matters when the major version is exactly 5.
		if (majorVersion > 5) {
			return true;
		}
		if ((majorVersion == 5) && (minorVersion >= 5)) {
			return true;
		}

		return false;
	}

	public final java.sql.ResultSet getFunctionColumns(String cat, String sch,
			String fun, String col) throws SQLException {
		java.sql.ResultSet res = null;

		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCMethodCall(this, cat, sch, fun, col);
		}

		// First pass lists each matching external method with owner, parameter modes, signature
		// and result type, leaving entries with result type V to getProcedureColumns. Any non-null
		// catalog, even an empty one, adds a false condition, while schema and function name act
		// as LIKE patterns passed through toLiteral.
		String sql = "select username, sqlname, parammodes, sqlsig, resulttype\n"
				+ " from sysexternalmethod , sysuser where schema = userid"
				+ " and resulttype <> 'V'" +

				(cat != null ? " and false" : "")

				+ (sch != null ? (" and username like " + toLiteral(sch))
						: "")

				+ (fun != null ? (" and sqlname like " + toLiteral(fun)) : "");

		StringBuilder sql2 = new StringBuilder();
		// Row template filled by String.format in this order: owner, name, column name, column
		// type, data type, type name, ordinal, specific name and group number [#]. Owner, name and
		// specific name arrive quoted by toLiteral, while the template itself quotes column name,
		// column type, data type, type name and ordinal.
		String row = "select null cast string as FUNCTION_CAT, %s as FUNCTION_SCHEM, %s as FUNCTION_NAME, \n"
				+ "\t '%s' as COLUMN_NAME,\n"
				+ "\t '%s' as COLUMN_TYPE,\n"
				+ "\t '%s' as DATA_TYPE, '%s' as TYPE_NAME,\n"
				+ "\t 0 as \"PRECISION\", 0 as LENGTH, 0 cast smallint as SCALE, 10 cast smallint as RADIX,\n"
				+ "\t 2 as NULLABLE, '' as REMARKS,\n"
				+ "\t null cast integer as CHAR_OCTET_LENGTH,\n"
				+ "\t '%s' as ORDINAL_POSITION, '' as IS_NULLABLE, %s as SPECIFIC_NAME, %s as [#]";

		// The catalog query runs first because its rows drive the SQL text of the second query.
		res = ((Statement) connection.createStatement()).executeMetadataQuery(sql);

		int ord = 0;
		// The opening branch selects placeholder values from sysexternalmethod under a false
		// condition; it adds no rows but gives the union a first member, so a search without
		// matches still produces a runnable query and an empty result with the full column layout.
		sql2.append("select * from (");
		sql2.append(String.format(row, "''", "''", "''", 0, 0,
				"''", 0, "''", ord)).append(" from sysexternalmethod where false");

		// ord numbers the functions from 1 in read order, and every row of one function carries
		// the same number in [#] so its return and parameter rows stay together after sorting.
		while (res.next()) {
			ord++;

			String sUser = toLiteral(res.getString(1));
			String sName = toLiteral(res.getString(2));
			String sModes = res.getString(3), sTypes = res.getString(4), rType = res
					.getString(5);

			// sqlsig holds one type code per parameter, so its length is the parameter count;
			// parammodes is read at the same positions and needs at least that many characters, or
			// charAt throws StringIndexOutOfBoundsException.
			int nParams = sTypes.length();

			sql2.append("\n UNION ALL \n");
			// Return value row: column name Returns, COLUMN_TYPE FUNCRET (4, functionReturn),
			// ordinal 0, and a type from the first character of resulttype, which therefore must
			// not be empty.
			sql2.append(String.format(row, sUser, sName, "Returns", FUNCRET,
					decodePType(rType.charAt(0)),
					decodePTypeName(rType.charAt(0)), 0, sName, ord));

			// One row per parameter, named P0, P1 and so on, with ordinal ii + 1. Example: sqlsig
			// IJ with parammodes IO gives P0 as an INTEGER input at ordinal 1 and P1 as a BIGINT
			// output at ordinal 2.
			for (int ii = 0; ii < nParams; ++ii) {
				sql2.append("\n UNION ALL \n");
				sql2.append(String.format(row, sUser, sName, "P" + ii,
						// parameter modes: I/M=in, O/R=out, B=inout
						decodeFMode(sModes.charAt(ii)),
						decodePType(sTypes.charAt(ii)), decodePTypeName(sTypes
								.charAt(ii)), ii + 1, sName, ord));
			}
		}
		// Sorting by schema, name, group number and ordinal places each return row, with ordinal
		// 0, ahead of its function's parameters.
		sql2.append("\n) order by FUNCTION_SCHEM, FUNCTION_NAME, [#], ORDINAL_POSITION");

		// The first result set is closed only after all its rows have been turned into SQL text.
		res.close();

		res = ((Statement) connection.createStatement()).executeMetadataQuery(sql2.toString());

		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCReturnValue(this, res);
		}
		return res;
	}

	public final java.sql.ResultSet getFunctions(String cat, String sch,
			String fun) throws SQLException {
		java.sql.ResultSet res = null;
		// The two flags choose the catalog table: the first branch builds a syspsmproc query, and
		// the second, when its flag is set, assigns sysexternalmethod text afterwards and so takes
		// precedence.
		final boolean supportsPSM = true;
		final boolean supportsExt = false;
		String sql = null;

		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCMethodCall(this, cat, sch, fun);
		}

		if (supportsPSM) {
			// FUNCTION_TYPE is 1 (functionNoTable) for every row, and entries whose resulttype is
			// V are excluded.
			sql = "select null cast string as FUNCTION_CAT, username as FUNCTION_SCHEM, procname as FUNCTION_NAME, \n"
					+ "\t null as REMARKS, \n"
					+ "\t 1 cast smallint as FUNCTION_TYPE,\n"
					+ "\t procname as SPECIFIC_NAME from syspsmproc, sysuser where schema = userid and resulttype <> 'V' "
					+ (cat != null ? " and false" : "")
					+ (sch != null ? (" and username like " + toLiteral(sch))
							: "")
					+ (fun != null ? (" and procname like " + toLiteral(fun))
							: "");
		}

		if (supportsExt) {
			sql = "select null cast string as FUNCTION_CAT, username as FUNCTION_SCHEM, sqlname as FUNCTION_NAME, \n"
					+ "\t comment as REMARKS, \n"
					+ "\t decode(resulttype, 'm', 2,1) cast smallint as FUNCTION_TYPE,\n"
					+ "\t sqlname as SPECIFIC_NAME from sysexternalmethod, sysuser where schema = userid and resulttype <> 'V' "
					+ (cat != null ? " and false" : "")
					+ (sch != null ? (" and username like " + toLiteral(sch))
							: "")
					+ (fun != null ? (" and sqlname like " + toLiteral(fun))
							: "");
		}

		res = ((Statement) connection.createStatement()).executeMetadataQuery(sql);

		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCReturnValue(this, res);
		}
		return res;
	}

	/**
	 * Maps a parameter mode letter to the functionColumn constants, with any unknown letter
	 * becoming functionColumnUnknown; the short result is formatted into the row template as its
	 * decimal digits.
	 */
	private short decodeFMode(char pmode) {
		switch (pmode) {
		case 'I':
		case 'M':
			return DatabaseMetaData.functionColumnIn;
		case 'O':
		case 'R':
			return DatabaseMetaData.functionColumnOut;
		case 'B':
			return DatabaseMetaData.functionColumnInOut;
		default:
			return DatabaseMetaData.functionColumnUnknown;
		}
	}

	/**
	 * Same letters as decodeFMode, mapped to the procedureColumn constants for
	 * getProcedureColumns.
	 */
	private short decodePMode(char pmode) {
		switch (pmode) {
		case 'I':
		case 'M':
			return DatabaseMetaData.procedureColumnIn;
		case 'O':
		case 'R':
			return DatabaseMetaData.procedureColumnOut;
		case 'B':
			return DatabaseMetaData.procedureColumnInOut;
		default:
			return DatabaseMetaData.procedureColumnUnknown;
		}
	}

	/**
	 * Converts a one-letter signature code to a java.sql.Types value; m and any unlisted letter
	 * both give Types.OTHER. decodePTypeName must be kept in step with these letters.
	 */
	private int decodePType(char ptype) {
		switch (ptype) {
		case 'I':
		case 'i':
			return Types.INTEGER;
		case 'J':
			return Types.BIGINT;
		case 'S':
			return Types.SMALLINT;
		case 'B':
			return Types.TINYINT;
		case 'C':
			return Types.CHAR;
		case 'D':
			return Types.DOUBLE;
		case 'F':
			return Types.FLOAT;
		case 'n':
			return Types.NUMERIC;
		case 'Z':
			return Types.BOOLEAN;
		case 'a':
			return Types.VARCHAR;
		case 'e':
			return Types.VARBINARY;
		case 'c':
			return Types.DATE;
		case 'm':
			return Types.OTHER;
		default:
			return Types.OTHER;
		}
	}

	private String decodePTypeName(char t) {
		switch (t) {
		case 'I':
			return "INTEGER";
		case 'i':
			return "INTEGER";
		case 'J':
			return "BIGINT";
		case 'S':
			return "SMALLINT";
		case 'B':
			return "TINYINT";
		case 'C':
			return "VARCHAR";
		case 'D':
			return "DOUBLE";
		case 'F':
			return "FLOAT";
		case 'n':
			return "NUMBER";
		case 'Z':
			return "BOOLEAN";
		case 'a':
			return "STRING";
		case 'e':
			return "BINCHAR(*)";
		case 'c':
			return "DATE";
		case 'm':
			return "TABLE";
		default:
			return "NULLTYP";
		}
	}

	public final java.sql.ResultSet getProcedureColumns(String cat, String sch,
			String proc, String col) throws SQLException {
		java.sql.ResultSet res = null;

		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCMethodCall(this, cat, sch, proc, col);
		}

		// Only entries whose result type is V count as procedures here; catalog, schema and name
		// filters work as in getFunctionColumns.
		String sql = "select username, sqlname, parammodes, sqlsig\n"
				+ " from sysexternalmethod , sysuser where schema = userid"
				+ " and resulttype = 'V'" +

				(cat != null ? " and false" : "")

				+ (sch != null ? (" and username like " + toLiteral(sch))
						: "")

				+ (proc != null ? (" and sqlname like " + toLiteral(proc))
						: "");

		StringBuilder sql2 = new StringBuilder();
		// Unlike the function template, ORDINAL_POSITION is unquoted and no return row is added,
		// so the output holds parameter rows only and a procedure without parameters contributes
		// nothing.
		String row = "select null cast string as PROCEDURE_CAT, %s as PROCEDURE_SCHEM, %s as PROCEDURE_NAME, \n"
				+ "\t '%s' as COLUMN_NAME,\n"
				+ "\t '%s' as COLUMN_TYPE,\n"
				+ "\t '%s' as DATA_TYPE, '%s' as TYPE_NAME,\n"
				+ "\t 0 as \"PRECISION\", 0 as LENGTH, 0 cast smallint as SCALE, 10 cast smallint as RADIX,\n"
				+ "\t 2 as NULLABLE, '' as REMARKS,\n"
				+ "\t '' as COLUMN_DEF, 0 as SQL_DATA_TYPE, 0 as SQL_DATETIME_SUB, null cast integer as CHAR_OCTET_LENGTH,\n"
				+ "\t %s as ORDINAL_POSITION, '' as IS_NULLABLE, %s as SPECIFIC_NAME, %s as [#]";

		res = ((Statement) connection.createStatement()).executeMetadataQuery(sql);

		int ord = 0;
		sql2.append("select * from (");
		sql2.append(String.format(row, "''", "''", "''", 0, 0,
				"''", 0, "''", ord)).append(" from sysexternalmethod where false");

		while (res.next()) {
			// Incremented for every procedure read, even one without parameters, so group numbers
			// follow read order.
			++ord;
			String sUser = toLiteral(res.getString(1));
			String sName = toLiteral(res.getString(2));
			String sModes = res.getString(3), sTypes = res.getString(4);

			int nParams = sTypes.length();

			for (int ii = 0; ii < nParams; ++ii) {
				sql2.append("\n UNION ALL \n");
				sql2.append(String.format(row, sUser, sName, "P" + ii,
						// parameter modes: I/M=in, O/R=out, B=inout
						decodePMode(sModes.charAt(ii)),
						decodePType(sTypes.charAt(ii)), decodePTypeName(sTypes
								.charAt(ii)), ii + 1, sName, ord));
			}
		}
		// Rows are sorted by schema, procedure name, group number and parameter ordinal.
		sql2.append("\n) order by PROCEDURE_SCHEM, PROCEDURE_NAME, [#], ORDINAL_POSITION");

		res.close();

		res = ((Statement) connection.createStatement()).executeMetadataQuery(sql2.toString());

		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCReturnValue(this, res);
		}
		return res;
	}

	public final java.sql.ResultSet getProcedures(String cat, String sch,
			String proc) throws SQLException {
		java.sql.ResultSet res = null;
		final boolean supportsPSM = true;
		final boolean supportsExt = false;
		String sql = null;

		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCMethodCall(this, cat, sch, proc);
		}

		if (supportsPSM) {
			// Reads syspsmproc owners joined to sysuser, keeping entries whose returntype is V;
			// PROCEDURE_TYPE is fixed at 1 (procedureNoResult) and the three reserved columns are
			// null.
			sql = "select null cast string as PROCEDURE_CAT, username as PROCEDURE_SCHEM, procname as PROCEDURE_NAME, \n"
					+ "\t null as reserved, null as reserved, null as reserved,\n"
					+ "\t null as REMARKS, 1 as PROCEDURE_TYPE,\n"
					+ "\t procname as SPECIFIC_NAME from syspsmproc, sysuser where schema = userid and returntype = 'V' "
					+ (cat != null ? " and false" : "")
					+ (sch != null ? (" and username like " + toLiteral(sch))
							: "")
					+ (proc != null ? (" and procname like " + toLiteral(proc))
							: "");
		}

		if (supportsExt) {
			sql = "select null cast string as PROCEDURE_CAT, username as PROCEDURE_SCHEM, sqlname as PROCEDURE_NAME, \n"
					+ "\t null as reserved, null as reserved, null as reserved,\n"
					+ "\t comment as REMARKS, 0 as PROCEDURE_TYPE,\n"
					+ "\t sqlname as SPECIFIC_NAME from sysexternalmethod, sysuser where schema = userid and resulttype = 'V' "
					+ (cat != null ? " and false" : "")
					+ (sch != null ? (" and username like " + toLiteral(sch))
							: "")
					+ (proc != null ? (" and sqlname like " + toLiteral(proc))
							: "");
		}

		res = ((Statement) connection.createStatement()).executeMetadataQuery(sql);

		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCReturnValue(this, res);
		}
		return res;
	}

	/**
	 * Pairs of stored table type code and JDBC type name; both R and r map to TABLE, so requesting
	 * TABLE matches either code. The SEQUENCE name that getTables can report has no pair, so
	 * passing it as a filter type matches nothing here.
	 */
	private static final String[][] tableTypeMap = {

	{ "R", "TABLE" }, { "r", "TABLE" }, { "V", "VIEW" }, { "v", "SYSTEM VIEW" },
			{ "S", "SYSTEM TABLE" }
	};

	private final String[] translateTableTypes(String types[]) {

		ArrayList<String> aVector = new ArrayList<String>();
		int i;

		// Each requested name is trimmed and compared without regard to case against every entry,
		// so one name can yield several codes. Example: TABLE and " view " give R, r and V.
		// Unknown names are dropped silently, and a null element throws NullPointerException at
		// trim.
		for (i = 0; i < types.length; i++) {
			for (int j = 0; j < tableTypeMap.length; j++) {
				if (tableTypeMap[j][1].equalsIgnoreCase(types[i].trim())) {
					aVector.add(tableTypeMap[j][0]);
				}
			}
		}
		// Copies the collected codes into an array in insertion order.
		String res[] = new String[aVector.size()];

		for (i = 0; i < aVector.size(); i++) {
			res[i] = aVector.get(i);
		}
		return res;
	}

	public final java.sql.ResultSet getTables(String cat, String sch,
			String tab, String[] typ) throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, cat, sch, tab, typ);
		}

		String sql;
		// An empty catalog counts as none; any other value adds a false condition and empties the
		// result.
		boolean bWithCatalog = (cat != null) && (!cat.equals(""));
		// Schema filtering is skipped for null, empty and %, since % would match every owner
		// anyway.
		boolean bWithSchemaPattern = (sch != null) && (!sch.equals(""))
				&& (!sch.equals("%"));
		// The table pattern is skipped only for null and %; an empty string is still applied as a
		// LIKE pattern.
		boolean bWithTableNamePattern = ((tab != null) && (!tab.equals("%")));
		// A null type array means all types; a non-null one is translated into stored codes by
		// translateTableTypes.
		boolean bWithTypes = (typ != null);

		// decode turns the stored ttype code back into a JDBC table type name, reporting q as
		// SEQUENCE and any other code as an empty string. The table is read through the quoted
		// name @@systable, aliased t so buildSchemaField can refer to it.
		sql = "select null as TABLE_CAT, username as TABLE_SCHEM, tname as TABLE_NAME,"
				+
				" decode( ttype, 'R', 'TABLE', 'r', 'TABLE', " +
				"               'S', 'SYSTEM TABLE', " +
				"               'V', 'VIEW', 'v', 'SYSTEM VIEW', " +
				"               'q', 'SEQUENCE', '') as TABLE_TYPE,"
				+

				" '' as REMARKS, null as TYPE_CAT, null as TYPE_SCHEMA, null as TYPE_NAME, null as SELF_REFERENCING_COL_NAME, null as REF_GENERATION from \"@@systable\" t, sysuser where userid = "
				+ buildSchemaField();

		if (bWithSchemaPattern) {
			sql += " and username like " + toLiteral(sch);
		}

		if (bWithCatalog) {
			sql += " and false";
		}
		if (bWithTableNamePattern) {
			sql += " and tname like " + toLiteral(tab);
		}

		if (bWithTypes) {
			String[] translatedTypes = translateTableTypes(typ);
			sql += " and ttype in (";
			// Builds a comma-separated IN list of quoted codes, for example ('R', 'r', 'V').
			for (int i = 0; i < translatedTypes.length; ++i) {
				if (i > 0) {
					sql += ", ";
				}
				sql += toLiteral(translatedTypes[i]);
			}
			sql += ")";
		}
		// Column positions order the rows by TABLE_TYPE, then TABLE_SCHEM, then TABLE_NAME.
		sql += " order by 4, 2, 3";

		java.sql.ResultSet res = ((Statement) connection.createStatement())
				.executeMetadataQuery(sql);

		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCReturnValue(this, res);
		}

		return res;
	}

	public final java.sql.ResultSet getSchemas() throws SQLException {
		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}

		// Without schema support only the row for user id 0 comes back, matching the owner
		// fallback in buildSchemaField; otherwise every user is listed, whether or not it owns
		// tables.
		java.sql.ResultSet res = ((Statement) connection
				.createStatement())
				.executeMetadataQuery(
						"select username as TABLE_SCHEM, null cast CHAR(*) as TABLE_CATALOG from sysuser u "
								+ (supportsSchema() ? "" : "where 0 = u.userid")
								+ " order by TABLE_SCHEM");

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, res);
		}
		return res;
	}

	public final java.sql.ResultSet getCatalogs() throws SQLException {

		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}

		// The false condition yields no rows but keeps a TABLE_CAT column, so callers get an empty
		// result with the expected layout.
		java.sql.ResultSet res = ((Statement) connection.createStatement())
				.executeMetadataQuery("select '' as TABLE_CAT from systable where false");
		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCReturnValue(this, res);
		}
		return res;
	}

	public final java.sql.ResultSet getTableTypes() throws SQLException {

		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}

		// Each branch selects a constant from systable, so rows exist only when systable has at
		// least one row; distinct and union reduce the output to the four names, sorted
		// alphabetically.
		java.sql.ResultSet res = ((Statement) connection
				.createStatement())
				.executeMetadataQuery(
						"select distinct TABLE_TYPE from ((select 'TABLE' as TABLE_TYPE "
								+ "from systable)"
								+ " union "
								+ "(select 'VIEW' as TABLE_TYPE "
								+ "from systable)"
								+ " union "
								+ "(select 'SYSTEM VIEW' as TABLE_TYPE "
								+ "from systable)"
								+ " union "
								+ "(select 'SYSTEM TABLE' as TABLE_TYPE "
								+ "from systable)" + ") order by 1");
		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCReturnValue(this, res);
		}
		return res;
	}

	/**
	 * Builds a SQL expression mapping a Peltanex type name column to the JDBC
	 * type code
	 */
	private final StringBuffer buildTypeTranslation(String aColumnName)
			throws SQLException {

		StringBuffer aSql = new StringBuffer(200);
		// Builds a CASE expression mapping a stored type name to a java.sql.Types code, with names
		// starting nulltyp giving Types.NULL (0).
		aSql.append("case when " + aColumnName + " like 'nulltyp%' then "
				+ Types.NULL);
		// Prefix pass over rows that have CREATE_PARAMS (numeric, bits, bits2, binchar, char,
		// varchar), so sized names match; the first hit wins. Example: char(10) fails numeric%,
		// bits%, bits2% and binchar%, then matches char% for Types.CHAR (1), while varchar(20)
		// does not start with char and reaches varchar% for Types.VARCHAR (12).
		for (int ii = 0; ii < typeinfos.length; ++ii) {
			Object[] ti = typeinfos[ii];
			if (ti[CREATE_PARAMS_COL] == null)
				continue;
			aSql.append(
					"\nwhen " + aColumnName + " like "
							+ toLiteral(ti[TYPE_NAME_COL] + "%")
							+ " then " + ti[DATA_TYPE_COL]).toString();
		}

		// Exact pass for the remaining rows. Example: integer gives Types.INTEGER (4) and date
		// Types.DATE (91), while a name matched by neither pass falls to Types.OTHER (1111).
		aSql.append("\nelse case " + aColumnName);
		for (int ii = 0; ii < typeinfos.length; ++ii) {
			Object[] ti = typeinfos[ii];

			if (ti[CREATE_PARAMS_COL] != null)
				continue;
			aSql.append(
					"\nwhen " + toLiteral(ti[TYPE_NAME_COL]) + " then "
							+ ti[DATA_TYPE_COL]).toString();
		}

		aSql.append("\nelse " + Types.OTHER + " end").append(" end");

		// Returned as a StringBuffer; callers splice it into their SQL through string
		// concatenation.
		return aSql;
	}

	private final String buildTypePrecTranslation(String aColumnName)
			throws SQLException {

		String aSql = " case ";
		// Each datetime qualifier takes the precision getTypeInfo lists for its name.
		for (int ii = 0; ii < typeinfos.length; ++ii)
			if (((String) typeinfos[ii][TYPE_NAME_COL]).startsWith("datetime["))
				aSql += " when " + aColumnName + " = " + toLiteral(typeinfos[ii][TYPE_NAME_COL]) + " then " + typeinfos[ii][PRECISION_COL];
		// After the datetime branches, each table type code from TBTypeProperties adds a
		// lowercased LIKE test and the size expression TBTypeInfo gives for the column. CASE takes
		// the first true branch, so the exact datetime matches win over any later test that also
		// fits, and unmatched types give 0.
		int[] aTBTypes = TBTypeProperties.getTBTableTypes();
		for (int i = 0; i < aTBTypes.length; i++) {
			TBTypeInfo aTypeInfo = TBTypeInfo.createTypeInfo(aTBTypes[i], null);
			aSql += " when "
					+ aTypeInfo.getTypeLikeExpr(aColumnName).toLowerCase()
					+ " then " + aTypeInfo.getTypeColSizeExpr(aColumnName);
		}
		aSql += " else 0 end ";
		return aSql;
	}

	private final String buildTypeNameTranslation(String aColumnName)
			throws SQLException {
		// Maps the stored type name to the name TBTypeInfo reports for each table type; a type
		// matched by no branch is returned as stored.
		String aSql = " case ";
		int[] aTBTypes = TBTypeProperties.getTBTableTypes();
		for (int i = 0; i < aTBTypes.length; i++) {
			TBTypeInfo aTypeInfo = TBTypeInfo.createTypeInfo(aTBTypes[i], null);
			aSql += " when "
					+ aTypeInfo.getTypeLikeExpr(aColumnName).toLowerCase()
					+ " then " + toLiteral(aTypeInfo.getTypeName());
		}
		aSql += " else " + aColumnName + " end ";
		return aSql;
	}

	private final String buildTypeDecDigitsTranslation(String aColumnName)
			throws SQLException {
		// Decimal digits come from each TBTypeInfo expression, with 0 for any unmatched type.
		String aSql = " case ";
		int[] aTBTypes = TBTypeProperties.getTBTableTypes();
		for (int i = 0; i < aTBTypes.length; i++) {
			TBTypeInfo aTypeInfo = TBTypeInfo.createTypeInfo(aTBTypes[i], null);
			aSql += " when "
					+ aTypeInfo.getTypeLikeExpr(aColumnName).toLowerCase()
					+ " then " + aTypeInfo.getTypeDecDigitExpr(aColumnName);
		}
		aSql += " else 0 end ";
		return aSql;
	}

	private final String buildTypePrecRadTranslation(String aColumnName)
			throws SQLException {
		// Radix per TBTypeInfo, with 10 for any unmatched type.
		String aSql = " case ";
		int[] aTBTypes = TBTypeProperties.getTBTableTypes();
		for (int i = 0; i < aTBTypes.length; i++) {
			TBTypeInfo aTypeInfo = TBTypeInfo.createTypeInfo(aTBTypes[i], null);
			aSql += " when "
					+ aTypeInfo.getTypeLikeExpr(aColumnName).toLowerCase()
					+ " then " + aTypeInfo.getNumPrecRadix();
		}
		aSql += " else 10 end ";
		return aSql;
	}

	public final java.sql.ResultSet getColumns(String cat, String sch,
			String tab, String col) throws SQLException {
		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCMethodCall(this, cat, sch, tab, col);
		}

		String sql;
		boolean bWithCatalog = (cat != null) && (!cat.equals(""));
		boolean bWithSchemaPattern = (sch != null) && (!sch.equals(""))
				&& (!sch.equals("%"));
		// Table and column patterns apply whenever non-null, empty strings included; only the
		// schema pattern is skipped for empty and %.
		boolean bWithTableNamePattern = (tab != null);
		boolean bWithColumnNamePattern = (col != null);
		String typeColumn = "c.ctype";
		// Column data is built in a derived table so the filters below can use output names such
		// as TABLE_SCHEM. notnull Y maps to columnNoNulls (0) and IS_NULLABLE NO, N to
		// columnNullable (1) and YES, anything else to columnNullableUnknown (2) and an empty
		// string. CHAR_OCTET_LENGTH repeats the COLUMN_SIZE expression, and IS_AUTOINCREMENT is
		// YES only when defaultvalue equals AUTO_INCREMENT.
		sql = "select * FROM (SELECT null cast varchar(*) as TABLE_CAT, username as TABLE_SCHEM, t.tname as TABLE_NAME,"
				+ "c.cname as COLUMN_NAME,"
				+ buildTypeTranslation(typeColumn)
				+ " as DATA_TYPE, "
				+ typeColumn
				+ " as TYPE_NAME, "
				+ buildTypePrecTranslation(typeColumn)
				+ " as COLUMN_SIZE, "
				+ "null as BUFFER_LENGTH, "
				+ buildTypeDecDigitsTranslation(typeColumn)
				+ " as DECIMAL_DIGITS, "
				+ buildTypePrecRadTranslation(typeColumn)
				+ " as NUM_PREC_RADIX, "
				+ " case (c.notnull) when 'Y' then "
				+ DatabaseMetaData.columnNoNulls
				+ " when 'N' then "
				+ DatabaseMetaData.columnNullable
				+ "  else "
				+ DatabaseMetaData.columnNullableUnknown
				+ " end as NULLABLE,"
				+ " null cast string as REMARKS, null as COLUMN_DEF, null as SQL_DATA_TYPE, null as SQL_DATETIME_SUB, "
				+ buildTypePrecTranslation(typeColumn)
				+ " as CHAR_OCTET_LENGTH, "
				+ " c.cpos+0 as ORDINAL_POSITION,"
				+ " case (c.notnull) when 'N' then 'YES' when 'Y' then 'NO' "
				+ "else '' end as IS_NULLABLE,"
				+ " null as SCOPE_CATALOG, null as SCOPE_SCHEMA, null as SCOPE_TABLE, null as SOURCE_DATA_TYPE, "
				+ " decode(defaultvalue, 'AUTO_INCREMENT', 'YES', 'NO') as IS_AUTOINCREMENT, '' as IS_GENERATEDCOLUMN"
				+ " from systable t, syscolumn c, sysuser u where c.tsegno = t.segno and "
				+ buildSchemaField() + " = u.userid )";

		// where true gives the optional conditions a clause to join with and; a non-empty catalog
		// turns it into where false.
		sql += " where " + (bWithCatalog ? "false" : "true");
		if (bWithSchemaPattern) {
			sql += " and TABLE_SCHEM like " + toLiteral(sch);
		}
		if (bWithTableNamePattern) {
			sql += " and TABLE_NAME like " + toLiteral(tab);
		}

		if (bWithColumnNamePattern) {
			sql += " and COLUMN_NAME like " + toLiteral(col);
		}

		// Rows are ordered by schema, table and column position.
		sql += " order by TABLE_SCHEM, TABLE_NAME, ORDINAL_POSITION ";

		java.sql.ResultSet res = ((Statement) connection.createStatement())
				.executeMetadataQuery(sql);

		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCReturnValue(this, res);
		}
		return res;
	}

	/**
	 * Renders a value as SQL text: null becomes the keyword null, strings go through the quoting
	 * overload, and other objects use toString, so Integer 12 becomes 12 and Boolean true becomes
	 * true. getTypeInfo relies on this for the mixed cells of typeinfos.
	 */
	final String toLiteral(Object obj) {
		if (obj == null)
			return "null";
		else if (obj instanceof String)
			return toLiteral((String) obj);
		else
			return obj.toString();
	}

	final String toLiteral(String name) {
		if (name == null) {
			return "null";
		}
		// dialect 1 escapes with backslashes, the others double the quote
		if (connection.getDialect() == 1) {
			// Backslashes are doubled before quotes are escaped, since the reverse order would
			// double the backslash just placed before each quote. Example: the input a'b\ yields
			// 'a\'b\\' here and 'a''b\' in the other dialects.
			return "'" + name.replace("\\", "\\\\").replace("'", "\\'") + "'";
		} else {
			return "'" + name.replace("'", "''") + "'";
		}
	}

	public final java.sql.ResultSet getColumnPrivileges(String cat,
			String sch, String tab, String col) throws SQLException {
		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCMethodCall(this, cat, sch, tab, col);
		}

		String sql = null;

		// Here the table and schema match by equality, while the column name is a LIKE pattern
		// skipped when null or empty.
		boolean bWithCatalog = (cat != null) && (!cat.equals(""));
		boolean bWithSchema = (sch != null) && (!sch.equals(""));
		boolean bWithColumnNamePattern = (col != null) && (!col.equals(""));

		// Shared filter, appended to each of the four privilege branches; it opens a parenthesis
		// that is closed after the optional terms.
		String whereClause = " and ( t.segno = tp.tsegno and t.tname = "
				+ toLiteral(tab);
		if (bWithColumnNamePattern) {
			whereClause += " and sc.cname like " + toLiteral(col);
		}
		if (bWithSchema) {
			whereClause += " and username = " + toLiteral(sch);
		}
		if (bWithCatalog) {
			whereClause += " and false ";
		}
		whereClause += ") ";

		// One branch per privilege, combined with union. Each branch joins systablepriv to every
		// column of the table, so a table-level grant appears once per column; flag G yields
		// IS_GRANTABLE YES and Y yields NO. For UPDATE, a table flag S takes grantor, grantee and
		// grantable flag from the matching syscolumnpriv row. The outer query drops rows whose
		// grantor equals grantee and resolves both ids to user names.
		sql = "select null as TABLE_CAT, TABLE_SCHEM, TABLE_NAME, COLUMN_NAME, "
				+ " if "
				+ "GRANTOR_ID = null "
				+ "then "
				+ "null "
				+ "else "
				+ "(select u.username from sysuser u where u.userid = GRANTOR_ID) "
				+ "fi as GRANTOR, "
				+

				" if "
				+ "GRANTEE_ID = null "
				+ "then "
				+ "null "
				+ "else "
				+ "(select u.username from sysuser u where u.userid = GRANTEE_ID) "
				+ "fi as GRANTEE, "
				+

				" \"PRIVILEGE\", IS_GRANTABLE from ( "
				+

				" (select username as TABLE_SCHEM, t.tname as TABLE_NAME, sc.cname as COLUMN_NAME, "
				+ " tp.grantor as GRANTOR_ID, tp.grantee as GRANTEE_ID, "
				+ " 'SELECT' as \"PRIVILEGE\", if tp.sel_priv = 'G' then 'YES' else 'NO' fi "
				+ " as IS_GRANTABLE from systable t,sysuser u,systablepriv tp inner join "
				+

				" syscolumn sc on (tp.tsegno = sc.tsegno) left outer "
				+

				" join syscolumnpriv scp on (scp.tsegno = sc.tsegno and scp.cpos = sc.cpos) "
				+

				" where "
				+ buildSchemaField()
				+ "=u.userid and (tp.sel_priv = 'G' or tp.sel_priv = 'Y') "
				+ whereClause + ")" + " union " +

				" (select username as TABLE_SCHEM, t.tname as TABLE_NAME, sc.cname as COLUMN_NAME, "
				+ " tp.grantor as GRANTOR_ID, tp.grantee as GRANTEE_ID, "
				+ " 'INSERT' as \"PRIVILEGE\", if tp.ins_priv = 'G' then 'YES' else 'NO' fi "
				+ " as IS_GRANTABLE from systable t,sysuser u,systablepriv tp inner join "
				+

				" syscolumn sc on (tp.tsegno = sc.tsegno) left outer "
				+

				" join syscolumnpriv scp on (scp.tsegno = sc.tsegno and scp.cpos = sc.cpos) "
				+

				" where "
				+ buildSchemaField()
				+ "=u.userid and (tp.ins_priv = 'G' or tp.ins_priv = 'Y') "
				+ whereClause + ")" + " union " +

				" (select username as TABLE_SCHEM,  t.tname as TABLE_NAME, sc.cname as COLUMN_NAME, "
				+ " tp.grantor as GRANTOR_ID, tp.grantee as GRANTEE_ID, "
				+ " 'DELETE' as \"PRIVILEGE\", if tp.del_priv = 'G' then 'YES' else 'NO' fi "
				+ " as IS_GRANTABLE from systable t,sysuser u,systablepriv tp inner join "
				+

				" syscolumn sc on (tp.tsegno = sc.tsegno) left outer "
				+

				" join syscolumnpriv scp on (scp.tsegno = sc.tsegno and scp.cpos = sc.cpos) "
				+

				" where "
				+ buildSchemaField()
				+ "=u.userid and (tp.del_priv = 'G' or tp.del_priv = 'Y') "
				+ whereClause + ")" + " union " +

				" (select username as TABLE_SCHEM,  t.tname as TABLE_NAME, sc.cname as COLUMN_NAME, "
				+ " if tp.upd_priv = 'S' then scp.grantor else tp.grantor fi as GRANTOR_ID, "
				+ " if tp.upd_priv = 'S' then scp.grantee else tp.grantee fi as GRANTEE_ID, "
				+ " 'UPDATE' as \"PRIVILEGE\", if tp.upd_priv = 'S' then "
				+ " if scp.upd_priv ='G' then 'YES' else 'NO' fi else "
				+ " if tp.upd_priv = 'G' then 'YES' else 'NO' fi fi "
				+ " as IS_GRANTABLE from systable t,sysuser u,systablepriv tp inner join "
				+

				" syscolumn sc on (tp.tsegno = sc.tsegno) left outer "
				+

				" join syscolumnpriv scp on (scp.tsegno = sc.tsegno and scp.cpos = sc.cpos) "
				+

				" where "
				+ buildSchemaField()
				+ "=u.userid and ((tp.upd_priv = 'G' or tp.upd_priv = 'Y') or "
				+ " (tp.upd_priv = 'S' and (scp.upd_priv = 'G' or scp.upd_priv = 'Y'))) "
				+

				whereClause + ")" +

				" ) where GRANTOR_ID <> GRANTEE_ID" +

				" order by COLUMN_NAME, \"PRIVILEGE\"";

		java.sql.ResultSet res = ((Statement) connection.createStatement())
				.executeMetadataQuery(sql);

		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCReturnValue(this, res);
		}
		return res;
	}

	public final java.sql.ResultSet getTablePrivileges(String cat, String sch,
			String tab) throws SQLException {
		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCMethodCall(this, cat, sch, tab);
		}

		String sql = null;

		boolean bWithCatalog = (cat != null) && (!cat.equals(""));
		boolean bWithSchemaPattern = (sch != null) && (!sch.equals(""))
				&& (!sch.equals("%"));

		// Self grants are excluded inside every branch, and unlike getColumnPrivileges the table
		// name is a LIKE pattern.
		String whereClause = " and grantee <> grantor ";
		whereClause += " and ( t.segno = tp.tsegno and t.tname like "
				+ toLiteral(tab);
		if (bWithSchemaPattern) {
			whereClause += " and username like " + toLiteral(sch);
		}
		if (bWithCatalog) {
			whereClause += " and false ";
		}
		whereClause += " )";

		// Five union branches: SELECT, INSERT, DELETE and UPDATE from systablepriv, then UPDATE
		// from syscolumnpriv under the alias tp so the shared filter applies unchanged. union
		// merges identical rows; GRANTOR is resolved only for non-null ids, while GRANTEE is
		// always looked up.
		sql = "select TABLE_CAT, TABLE_SCHEM, TABLE_NAME, if GRANTOR_ID = null"
				+ " then "
				+ "null "
				+ "else "
				+ " (select u.username from  sysuser u where u.userid = GRANTOR_ID) "
				+ "fi as GRANTOR,"
				+

				" (select u.username from  sysuser u where u.userid = GRANTEE_ID) as GRANTEE,"
				+

				" \"PRIVILEGE\", IS_GRANTABLE from (" +

				" (select null as TABLE_CAT, username as TABLE_SCHEM, "
				+ " t.tname as TABLE_NAME, tp.grantor as GRANTOR_ID, tp.grantee as GRANTEE_ID, "
				+ " 'SELECT' as \"PRIVILEGE\", if tp.sel_priv = 'G' then 'YES' else 'NO' fi as IS_GRANTABLE "
				+

				" from systable t,sysuser u,systablepriv tp where "
				+ buildSchemaField()
				+ "=u.userid and (tp.sel_priv = 'G' or tp.sel_priv = 'Y') "
				+ whereClause + ")" + " union " +

				"(select null as TABLE_CAT, username as TABLE_SCHEM, "
				+ " t.tname as TABLE_NAME, tp.grantor as GRANTOR_ID, tp.grantee as GRANTEE_ID, "
				+ " 'INSERT' as PRIVILEGE, if tp.ins_priv = 'G' then 'YES' else 'NO' fi as IS_GRANTABLE "
				+

				" from systable t,sysuser u,systablepriv tp where "
				+ buildSchemaField()
				+ "=u.userid and (tp.ins_priv = 'G' or tp.ins_priv = 'Y') "
				+ whereClause + ")" + " union " +

				"(select null as TABLE_CAT, username as TABLE_SCHEM, "
				+ " t.tname as TABLE_NAME, tp.grantor as GRANTOR_ID, tp.grantee as GRANTEE_ID, "
				+ " 'DELETE' as PRIVILEGE, if tp.del_priv = 'G' then 'YES' else 'NO' fi as IS_GRANTABLE "
				+

				" from systable t,sysuser u,systablepriv tp where "
				+ buildSchemaField()
				+ "=u.userid and (tp.del_priv = 'G' or tp.del_priv = 'Y') "
				+ whereClause + ")" + " union " +

				"(select null as TABLE_CAT, username as TABLE_SCHEM, "
				+ " t.tname as TABLE_NAME, tp.grantor as GRANTOR_ID, tp.grantee as GRANTEE_ID, "
				+ " 'UPDATE' as PRIVILEGE, if tp.upd_priv = 'G' then 'YES' else 'NO' fi as IS_GRANTABLE "
				+

				" from systable t,sysuser u,systablepriv tp where "
				+ buildSchemaField()
				+ "=u.userid and (tp.upd_priv = 'G' or tp.upd_priv = 'Y') "
				+ whereClause + ")" + " union " +

				"(select null as TABLE_CAT, username as TABLE_SCHEM, "
				+ " t.tname as TABLE_NAME, tp.grantor as GRANTOR_ID, tp.grantee as GRANTEE_ID, "
				+ " 'UPDATE' as PRIVILEGE, if tp.upd_priv = 'G' then 'YES' else 'NO' fi as IS_GRANTABLE "

				+ " from systable t,sysuser u,syscolumnpriv tp where "
				+ buildSchemaField()
				+ "=u.userid and (tp.upd_priv = 'G' or tp.upd_priv = 'Y') "
				+ whereClause + ")" + ") ";

		// Rows are ordered by schema, table and privilege name.
		sql += " order by TABLE_SCHEM, TABLE_NAME, \"PRIVILEGE\" ";
		java.sql.ResultSet res = ((Statement) connection.createStatement())
				.executeMetadataQuery(sql);

		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCReturnValue(this, res);
		}
		return res;
	}

	public final java.sql.ResultSet getBestRowIdentifier(String cat,
			String sch, String tab, int sco, boolean nul) throws SQLException {
		String sql = null;

		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCMethodCall(this, cat, sch, tab, sco, nul);
		}

		boolean bWithSchema = (sch != null) && (!sch.equals(""));

		String typeColumn = "sc.ctype";

		// Lists the key columns (ckey > 0) of the table, or every column when it is a view (ttype
		// v or V). Every row has SCOPE bestRowSession (2) and PSEUDO_COLUMN bestRowNotPseudo (1).
		// Type columns reuse the getColumns translations, except that TYPE_NAME comes from
		// buildTypeNameTranslation; table and optional schema match by equality.
		sql = "select "
				+ (bestRowSession)
				+ " as SCOPE,"
				+ "sc.cname as COLUMN_NAME,"
				+ buildTypeTranslation(typeColumn)
				+ " as DATA_TYPE,"
				+ buildTypeNameTranslation(typeColumn)
				+ " as TYPE_NAME,"
				+ buildTypePrecTranslation(typeColumn)
				+ " as COLUMN_SIZE,"
				+ "0 as BUFFER_LENGTH,"
				+ buildTypeDecDigitsTranslation(typeColumn)
				+ " as DECIMAL_DIGITS,"
				+ (bestRowNotPseudo)
				+

				" as PSEUDO_COLUMN" +

				" from systable t,syscolumn sc,sysuser u" +

				" where t.segno=sc.tsegno and u.userid = " +

				buildSchemaField()

				+ "   and ((sc.ckey>0) or (t.ttype in ('v','V')))" +

				"   and t.tname = "

				+ toLiteral(tab)

				+ (bWithSchema ? (" and username = " + toLiteral(sch)) : "")

				+ " order by 1";

		java.sql.ResultSet res = ((Statement) connection.createStatement())
				.executeMetadataQuery(sql);

		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCReturnValue(this, res);
		}
		return res;
	}

	public final java.sql.ResultSet getVersionColumns(String cat, String sch,
			String tab) throws SQLException {

		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCMethodCall(this, cat, sch, tab);
		}

		// Always empty; the false condition returns only the JDBC column layout.
		String sql = "select null as SCOPE,''"
		+ " as COLUMN_NAME,null as DATA_TYPE,null as TYPE_NAME,null as COLUMN_SIZE,"
		+ "null as BUFFER_LENGTH,null as DECIMAL_DIGITS,"
		+ versionColumnUnknown + " as PSEUDO_COLUMN"
		+ " from systable where false";

		java.sql.ResultSet res = ((Statement) connection.createStatement())
				.executeMetadataQuery(sql);

		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCReturnValue(this, res);
		}
		return res;
	}

	public final java.sql.ResultSet getPrimaryKeys(String cat, String sch,
			String tab) throws SQLException {

		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCMethodCall(this, cat, sch, tab);
		}

		boolean bWithCatalog = (cat != null) && (!cat.equals(""));
		boolean bWithSchema = (sch != null) && (!sch.equals(""));

		// Key columns are those with a non-zero ckey, which also supplies KEY_SEQ. PK_NAME comes
		// from the table's sysconstraint row whose text starts with PRIMARY KEY; table and schema
		// match by equality.
		String sql = "select null as TABLE_CAT, username as TABLE_SCHEM,"
				+ " t.tname as TABLE_NAME,"
				+ " sc.cname as COLUMN_NAME,"
				+ " sc.ckey+0 as KEY_SEQ, "
				+ "(select constraintname from sysconstraint sr "
				+ " where t.segno=sr.segno and sr.constrainttext like 'PRIMARY KEY %') "
				+ "as PK_NAME "
				+ " from systable t, syscolumn sc, sysuser u where t.segno=sc.tsegno and "
				+ buildSchemaField() + " = u.userid and (sc.ckey<>0)"
				+ " and t.tname = " + toLiteral(tab)
				+ (bWithSchema ? " and username = " + toLiteral(sch) : "");
		if (bWithCatalog) {
			sql += " and false";
		}

		// Position 4 is COLUMN_NAME, so rows come back by column name rather than by KEY_SEQ.
		sql += " order by 4";

		java.sql.ResultSet res = ((Statement) connection.createStatement())
				.executeMetadataQuery(sql);
		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCReturnValue(this, res);
		}

		return res;
	}

	public final java.sql.ResultSet getImportedKeys(String cat, String sch,
			String tab) throws SQLException {
		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCMethodCall(this, cat, sch, tab);
		}

		final boolean bWithCatalog = (cat != null) && (!cat.equals(""));
		final boolean bWithSchema = (sch != null) && (!sch.equals(""))
				&& (!sch.equals("%"));
		// Wraps the shared foreign key query as a derived table and keeps references whose foreign
		// key side is the given table; the schema filter is skipped for null, empty and %.
		String sql = "select PKTABLE_CAT," + "PKTABLE_SCHEM," + "PKTABLE_NAME,"
				+ "PKCOLUMN_NAME," + "FKTABLE_CAT," + "FKTABLE_SCHEM,"
				+ "FKTABLE_NAME," + "FKCOLUMN_NAME," + "KEY_SEQ,"
				+ "UPDATE_RULE," + "DELETE_RULE," + "FK_NAME," + "PK_NAME,"
				+ "DEFERRABILITY from (" + buildForeignKeySQL() + ") where "
				+ "FKTABLE_NAME = "
				+ toLiteral(tab)
				+ (bWithSchema ? " and FKTABLE_SCHEM = " + toLiteral(sch) : "");
		if (bWithCatalog) {
			sql += " and false";
		}
		// Ordered by the primary key side, then KEY_SEQ.
		sql += " order by PKTABLE_CAT,PKTABLE_SCHEM,PKTABLE_NAME,KEY_SEQ";
		java.sql.ResultSet res = ((Statement) connection.createStatement())
				.executeMetadataQuery(sql);

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, res);
		}
		return res;
	}

	public final java.sql.ResultSet getExportedKeys(String cat, String sch,
			String tab) throws SQLException {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, cat, sch, tab);
		}

		boolean bWithCatalog = (cat != null) && (!cat.equals(""));
		boolean bWithSchema = (sch != null) && (!sch.equals(""))
				&& (!sch.equals("%"));

		// Same derived query filtered on the primary key side; rows are then ordered by the
		// referencing tables.
		String sql = "select PKTABLE_CAT," + "PKTABLE_SCHEM," + "PKTABLE_NAME,"
				+ "PKCOLUMN_NAME," + "FKTABLE_CAT," + "FKTABLE_SCHEM,"
				+ "FKTABLE_NAME," + "FKCOLUMN_NAME," + "KEY_SEQ,"
				+ "UPDATE_RULE," + "DELETE_RULE," +
				"FK_NAME," + "PK_NAME," + "DEFERRABILITY from ("
				+ buildForeignKeySQL() + ") where " + "PKTABLE_NAME = "
				+ toLiteral(tab)
				+ (bWithSchema ? " and PKTABLE_SCHEM = " + toLiteral(sch) : "");
		if (bWithCatalog) {
			sql += " and false";
		}
		sql += " order by FKTABLE_CAT,FKTABLE_SCHEM,FKTABLE_NAME,KEY_SEQ";
		java.sql.ResultSet res = ((Statement) connection.createStatement())
				.executeMetadataQuery(sql);

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, res);
		}
		return res;
	}

	public final java.sql.ResultSet getCrossReference(String pCat,
			String pSch, String pTab, String fCat, String fSch, String fTab)
			throws SQLException {
		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCMethodCall(this, pCat, pSch, pTab, fCat, fSch, fTab);
		}

		boolean bWithPrimaryCatalog = (pCat != null) && (!pCat.equals(""));
		boolean bWithPrimarySchema = (pSch != null) && (!pSch.equals(""));
		boolean bWithForeignCatalog = (fCat != null) && (!fCat.equals(""));
		boolean bWithForeignSchema = (fSch != null) && (!fSch.equals(""));

		// Both table names must match exactly; schema filters apply when non-empty, and a catalog
		// on either side empties the result.
		String sql = "select PKTABLE_CAT," + "PKTABLE_SCHEM," + "PKTABLE_NAME,"
				+ "PKCOLUMN_NAME," + "FKTABLE_CAT," + "FKTABLE_SCHEM,"
				+ "FKTABLE_NAME," + "FKCOLUMN_NAME," + "KEY_SEQ,"
				+ "UPDATE_RULE," + "DELETE_RULE, FK_NAME," + "PK_NAME,"
				+ "DEFERRABILITY from (" + buildForeignKeySQL() + ")"
				+ " where PKTABLE_NAME = " + toLiteral(pTab)
				+ "   and FKTABLE_NAME = " + toLiteral(fTab)
				+ (bWithPrimarySchema ? " and PKTABLE_SCHEM = "
						+ toLiteral(pSch) : "")
				+ (bWithForeignSchema ? " and FKTABLE_SCHEM = "
						+ toLiteral(fSch) : "");
		if (bWithPrimaryCatalog || bWithForeignCatalog) {
			sql += " and false";
		}

		sql += " order by FKTABLE_CAT,FKTABLE_SCHEM,FKTABLE_NAME,KEY_SEQ";
		java.sql.ResultSet res = ((Statement) connection.createStatement())
				.executeMetadataQuery(sql);

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, res);
		}
		return res;
	}

	/**
	 * Typed as Object so null cells can sit in the typeinfos rows; toLiteral renders them as SQL
	 * null.
	 */
	private static final Object NULL_VALUE = null;
	private static final boolean TRUE_VALUE = true, FALSE_VALUE = false;
	/**
	 * Value of functionReturn in java.sql.DatabaseMetaData, used for the return row in
	 * getFunctionColumns.
	 */
	private static final int FUNCRET = 4;

	// type info meta data table

	private static final int BASE_BINARY = 2, BASE_DECIMAL = 10, BASE_HEX = 16;
	/**
	 * Radix values stored in NUM_PREC_RADIX_COL; the BASE_ values fill the same column for the
	 * bit, binary and blob rows.
	 */
	private static final int RADIX_BINARY = 2, RADIX_DECIMAL = 10;

	// column indexes into the rows of typeinfos
	private static final int TYPE_NAME_COL = 0;
	/**
	 * Indexes into each 14-value typeinfos row; every row literal must list its values in this
	 * order.
	 */
	private static final int DATA_TYPE_COL = 1;
	private static final int PRECISION_COL = 2;
	private static final int LITERAL_PREFIX_COL = 3;
	private static final int LITERAL_SUFFIX_COL = 4;
	private static final int CREATE_PARAMS_COL = 5;
	private static final int CASE_SENSITIVE_COL = 6;
	private static final int SEARCHABLE_COL = 7;
	private static final int UNSIGNED_COL = 8;
	private static final int FIXED_PREC_SCALE_COL = 9;
	private static final int AUTO_INCREMENT_COL = 10;
	private static final int MIN_SCALE_COL = 11;
	private static final int MAX_SCALE_COL = 12;
	private static final int NUM_PREC_RADIX_COL = 13;

	/**
	 * Precision listed for the bits and bits2 rows.
	 */
	private static final int MAX_BITS_PRECISION = 31968;
	/**
	 * CREATE_PARAMS values; any non-null CREATE_PARAMS also makes buildTypeTranslation match that
	 * type by prefix.
	 */
	private static final String CREATE_PARAMS_LENGTH = "length";
	private static final String CREATE_PARAMS_PRECISION_SCALE = "precision,scale";

	// searchable types
	private static final int SEARCHABLE_BASIC = 2;
	/**
	 * SEARCHABLE values equal to typePredBasic (2), typePredChar (1) and typePredNone (0).
	 */
	private static final int SEARCHABLE_CHAR = 1;
	private static final int SEARCHABLE_NONE = 0;

	/**
	 * Static type catalog, one row per type. getTypeInfo emits every row, buildTypeTranslation
	 * reads TYPE_NAME, DATA_TYPE and CREATE_PARAMS, and buildTypePrecTranslation reads the
	 * precision of the datetime rows. Row order decides the first match among the prefix tests and
	 * sets the priority value in getTypeInfo.
	 */
	private static final Object[][] typeinfos = {

	{ "bool", Types.BOOLEAN, NULL_VALUE, "", "", NULL_VALUE, FALSE_VALUE,
	    SEARCHABLE_BASIC, TRUE_VALUE, FALSE_VALUE, FALSE_VALUE, NULL_VALUE,
	    NULL_VALUE, NULL_VALUE },

	{ "tinyint", Types.TINYINT, 3, "", "", NULL_VALUE, FALSE_VALUE,
	    SEARCHABLE_BASIC, FALSE_VALUE, FALSE_VALUE, TRUE_VALUE, NULL_VALUE,
	    NULL_VALUE, NULL_VALUE },

	{ "smallint", Types.SMALLINT, 5, "", "", NULL_VALUE, FALSE_VALUE,
	    SEARCHABLE_BASIC, FALSE_VALUE, FALSE_VALUE, TRUE_VALUE, NULL_VALUE,
	    NULL_VALUE, NULL_VALUE },

	{ "integer", Types.INTEGER, 10, "", "", NULL_VALUE, FALSE_VALUE,
	    SEARCHABLE_BASIC, FALSE_VALUE, FALSE_VALUE, TRUE_VALUE, NULL_VALUE,
	    NULL_VALUE, NULL_VALUE },

	{ "bigint", Types.BIGINT, 19, "", "", NULL_VALUE, FALSE_VALUE,
	    SEARCHABLE_BASIC, FALSE_VALUE, FALSE_VALUE, TRUE_VALUE, NULL_VALUE,
	    NULL_VALUE, NULL_VALUE },

	{ "number", Types.DECIMAL, 30, "", "", NULL_VALUE, FALSE_VALUE,
	    SEARCHABLE_BASIC, FALSE_VALUE, FALSE_VALUE, FALSE_VALUE, -128, 127,
	    RADIX_DECIMAL },

	{ "numeric(*,*)", Types.DECIMAL, 30, "", "", NULL_VALUE, FALSE_VALUE,
	    SEARCHABLE_BASIC, FALSE_VALUE, FALSE_VALUE, FALSE_VALUE, -128, 127,
	    RADIX_DECIMAL },

	{ "numeric", Types.NUMERIC, 30, "", "", CREATE_PARAMS_PRECISION_SCALE,
	    FALSE_VALUE, SEARCHABLE_BASIC, FALSE_VALUE, TRUE_VALUE, FALSE_VALUE,
	    -128, 127, RADIX_DECIMAL },

	{ "float", Types.FLOAT, 10, "", "", NULL_VALUE, FALSE_VALUE,
	    SEARCHABLE_BASIC, FALSE_VALUE, FALSE_VALUE, FALSE_VALUE, NULL_VALUE,
	    NULL_VALUE, NULL_VALUE },

	{ "double", Types.DOUBLE, 18, "", "", NULL_VALUE, FALSE_VALUE,
	    SEARCHABLE_BASIC, FALSE_VALUE, FALSE_VALUE, FALSE_VALUE, NULL_VALUE,
	    NULL_VALUE, NULL_VALUE },

	{ "date", Types.DATE, 10, "{d '", "'}", NULL_VALUE, FALSE_VALUE,
	    SEARCHABLE_BASIC, TRUE_VALUE, FALSE_VALUE, FALSE_VALUE, NULL_VALUE,
	    NULL_VALUE, NULL_VALUE },

	{ "time", Types.TIME, 8, "{t '", "'}", NULL_VALUE, FALSE_VALUE,
	    SEARCHABLE_BASIC, TRUE_VALUE, FALSE_VALUE, FALSE_VALUE, NULL_VALUE,
	    NULL_VALUE, NULL_VALUE },

	{ "timestamp", Types.TIMESTAMP, 23, "{ts '", "'}", NULL_VALUE,
	    FALSE_VALUE, SEARCHABLE_BASIC, TRUE_VALUE, FALSE_VALUE, FALSE_VALUE,
	    NULL_VALUE, NULL_VALUE, NULL_VALUE },

	// dealing with datetime
	{ "datetime[yy:yy]", Types.OTHER, 4, "datetime[yy](", ")", NULL_VALUE,
	    FALSE_VALUE, SEARCHABLE_BASIC, TRUE_VALUE, FALSE_VALUE, FALSE_VALUE,
	    NULL_VALUE, NULL_VALUE, NULL_VALUE },

	{ "datetime[yy:mo]", Types.OTHER, 7, "datetime[yy:mo](", ")",
	    NULL_VALUE, FALSE_VALUE, SEARCHABLE_BASIC, TRUE_VALUE, FALSE_VALUE,
	    FALSE_VALUE, NULL_VALUE, NULL_VALUE, NULL_VALUE },

	{ "datetime[yy:dd]", Types.DATE, 10, "datetime[yy:dd](", ")",
	    NULL_VALUE, FALSE_VALUE, SEARCHABLE_BASIC, TRUE_VALUE, FALSE_VALUE,
	    FALSE_VALUE, NULL_VALUE, NULL_VALUE, NULL_VALUE },

	{ "datetime[yy:hh]", Types.OTHER, 13, "datetime[yy:hh](", ")",
	    NULL_VALUE, FALSE_VALUE, SEARCHABLE_BASIC, TRUE_VALUE, FALSE_VALUE,
	    FALSE_VALUE, NULL_VALUE, NULL_VALUE, NULL_VALUE },

	{ "datetime[yy:mi]", Types.OTHER, 16, "datetime[yy:mi](", ")",
	    NULL_VALUE, FALSE_VALUE, SEARCHABLE_BASIC, TRUE_VALUE, FALSE_VALUE,
	    FALSE_VALUE, NULL_VALUE, NULL_VALUE, NULL_VALUE },

	{ "datetime[yy:ss]", Types.OTHER, 19, "datetime[yy:ss](", ")",
	    NULL_VALUE, FALSE_VALUE, SEARCHABLE_BASIC, TRUE_VALUE, FALSE_VALUE,
	    FALSE_VALUE, NULL_VALUE, NULL_VALUE, NULL_VALUE },

	{ "datetime[yy:ms]", Types.TIMESTAMP, 24, "datetime[yy:ms](", ")",
	    NULL_VALUE, FALSE_VALUE, SEARCHABLE_BASIC, TRUE_VALUE, FALSE_VALUE,
	    FALSE_VALUE, NULL_VALUE, NULL_VALUE, NULL_VALUE },

	{ "datetime[mo:mo]", Types.OTHER, 2, "datetime[mo](", ")", NULL_VALUE,
	    FALSE_VALUE, SEARCHABLE_BASIC, TRUE_VALUE, FALSE_VALUE, FALSE_VALUE,
	    NULL_VALUE, NULL_VALUE, NULL_VALUE },

	{ "datetime[mo:dd]", Types.OTHER, 5, "datetime[mo:dd](", ")",
	    NULL_VALUE, FALSE_VALUE, SEARCHABLE_BASIC, TRUE_VALUE, FALSE_VALUE,
	    FALSE_VALUE, NULL_VALUE, NULL_VALUE, NULL_VALUE },

	{ "datetime[mo:hh]", Types.OTHER, 8, "datetime[mo:hh](", ")",
	    NULL_VALUE, FALSE_VALUE, SEARCHABLE_BASIC, TRUE_VALUE, FALSE_VALUE,
	    FALSE_VALUE, NULL_VALUE, NULL_VALUE, NULL_VALUE },

	{ "datetime[mo:mi]", Types.OTHER, 11, "datetime[mo:mi](", ")",
	    NULL_VALUE, FALSE_VALUE, SEARCHABLE_BASIC, TRUE_VALUE, FALSE_VALUE,
	    FALSE_VALUE, NULL_VALUE, NULL_VALUE, NULL_VALUE },

	{ "datetime[mo:ss]", Types.OTHER, 14, "datetime[mo:ss](", ")",
	    NULL_VALUE, FALSE_VALUE, SEARCHABLE_BASIC, TRUE_VALUE, FALSE_VALUE,
	    FALSE_VALUE, NULL_VALUE, NULL_VALUE, NULL_VALUE },

	{ "datetime[mo:ms]", Types.OTHER, 18, "datetime[mo:ms](", ")",
	    NULL_VALUE, FALSE_VALUE, SEARCHABLE_BASIC, TRUE_VALUE, FALSE_VALUE,
	    FALSE_VALUE, NULL_VALUE, NULL_VALUE, NULL_VALUE },

	{ "datetime[dd:dd]", Types.OTHER, 2, "datetime[dd](", ")", NULL_VALUE,
	    FALSE_VALUE, SEARCHABLE_BASIC, TRUE_VALUE, FALSE_VALUE, FALSE_VALUE,
	    NULL_VALUE, NULL_VALUE, NULL_VALUE },

	{ "datetime[dd:hh]", Types.OTHER, 5, "datetime[dd:hh](", ")",
	    NULL_VALUE, FALSE_VALUE, SEARCHABLE_BASIC, TRUE_VALUE, FALSE_VALUE,
	    FALSE_VALUE, NULL_VALUE, NULL_VALUE, NULL_VALUE },

	{ "datetime[dd:mi]", Types.OTHER, 8, "datetime[dd:mi](", ")",
	    NULL_VALUE, FALSE_VALUE, SEARCHABLE_BASIC, TRUE_VALUE, FALSE_VALUE,
	    FALSE_VALUE, NULL_VALUE, NULL_VALUE, NULL_VALUE },

	{ "datetime[dd:ss]", Types.OTHER, 11, "datetime[dd:ss](", ")",
	    NULL_VALUE, FALSE_VALUE, SEARCHABLE_BASIC, TRUE_VALUE, FALSE_VALUE,
	    FALSE_VALUE, NULL_VALUE, NULL_VALUE, NULL_VALUE },

	{ "datetime[dd:ms]", Types.OTHER, 15, "datetime[dd:ms](", ")",
	    NULL_VALUE, FALSE_VALUE, SEARCHABLE_BASIC, TRUE_VALUE, FALSE_VALUE,
	    FALSE_VALUE, NULL_VALUE, NULL_VALUE, NULL_VALUE },

	{ "datetime[hh:hh]", Types.OTHER, 2, "datetime[hh](", ")", NULL_VALUE,
	    FALSE_VALUE, SEARCHABLE_BASIC, TRUE_VALUE, FALSE_VALUE, FALSE_VALUE,
	    NULL_VALUE, NULL_VALUE, NULL_VALUE },

	{ "datetime[hh:mi]", Types.OTHER, 5, "datetime[hh:mi](", ")",
	    NULL_VALUE, FALSE_VALUE, SEARCHABLE_BASIC, TRUE_VALUE, FALSE_VALUE,
	    FALSE_VALUE, NULL_VALUE, NULL_VALUE, NULL_VALUE },

	{ "datetime[hh:ss]", Types.TIME, 8, "datetime[hh:ss](", ")", NULL_VALUE,
	    FALSE_VALUE, SEARCHABLE_BASIC, TRUE_VALUE, FALSE_VALUE, FALSE_VALUE,
	    NULL_VALUE, NULL_VALUE, NULL_VALUE },

	{ "datetime[hh:ms]", Types.OTHER, 12, "datetime[hh:ms](", ")",
	    NULL_VALUE, FALSE_VALUE, SEARCHABLE_BASIC, TRUE_VALUE, FALSE_VALUE,
	    FALSE_VALUE, NULL_VALUE, NULL_VALUE, NULL_VALUE },

	{ "datetime[mi]", Types.OTHER, 2, "datetime[mi](", ")", NULL_VALUE,
	    FALSE_VALUE, SEARCHABLE_BASIC, TRUE_VALUE, FALSE_VALUE, FALSE_VALUE,
	    NULL_VALUE, NULL_VALUE, NULL_VALUE },

	{ "datetime[mi:ss]", Types.OTHER, 5, "datetime[mi:ss](", ")", NULL_VALUE,
	    FALSE_VALUE, SEARCHABLE_BASIC, TRUE_VALUE, FALSE_VALUE, FALSE_VALUE,
	    NULL_VALUE, NULL_VALUE, NULL_VALUE },

	{ "datetime[mi:ms]", Types.OTHER, 9, "datetime[mi:ms](", ")",
	    NULL_VALUE, FALSE_VALUE, SEARCHABLE_BASIC, TRUE_VALUE, FALSE_VALUE,
	    FALSE_VALUE, NULL_VALUE, NULL_VALUE, NULL_VALUE },

	{ "datetime[ss]", Types.OTHER, 2, "datetime[ss](", ")", NULL_VALUE,
	    FALSE_VALUE, SEARCHABLE_BASIC, TRUE_VALUE, FALSE_VALUE, FALSE_VALUE,
	    NULL_VALUE, NULL_VALUE, NULL_VALUE },

	{ "datetime[ss:ms]", Types.OTHER, 6, "datetime[ss:ms](", ")",
	    NULL_VALUE, FALSE_VALUE, SEARCHABLE_BASIC, TRUE_VALUE, FALSE_VALUE,
	    FALSE_VALUE, NULL_VALUE, NULL_VALUE, NULL_VALUE },

	{ "bits(*)", Types.OTHER, MAX_BITS_PRECISION, "0b", "", NULL_VALUE,
	    FALSE_VALUE, SEARCHABLE_NONE, TRUE_VALUE, FALSE_VALUE, FALSE_VALUE,
	    NULL_VALUE, NULL_VALUE, BASE_BINARY },

	{ "bits", Types.OTHER, MAX_BITS_PRECISION, "0b", "",
	    CREATE_PARAMS_LENGTH, FALSE_VALUE, SEARCHABLE_NONE, TRUE_VALUE,
	    FALSE_VALUE, FALSE_VALUE, NULL_VALUE, NULL_VALUE, BASE_BINARY },

	// bits2 mirrors bits
	{ "bits2(*)", Types.OTHER, MAX_BITS_PRECISION, "0b", "", NULL_VALUE,
	    FALSE_VALUE, SEARCHABLE_NONE, TRUE_VALUE, FALSE_VALUE, FALSE_VALUE,
	    NULL_VALUE, NULL_VALUE, BASE_BINARY },

	{ "bits2", Types.OTHER, MAX_BITS_PRECISION, "0b", "",
	    CREATE_PARAMS_LENGTH, FALSE_VALUE, SEARCHABLE_NONE, TRUE_VALUE,
	    FALSE_VALUE, FALSE_VALUE, NULL_VALUE, NULL_VALUE, BASE_BINARY },

	{ "binchar(*)", Types.VARBINARY, 3, "0x", "", NULL_VALUE, FALSE_VALUE,
	    SEARCHABLE_NONE, TRUE_VALUE, FALSE_VALUE, FALSE_VALUE, NULL_VALUE,
	    NULL_VALUE, BASE_HEX },

	{ "binchar", Types.BINARY, 3, "0x", "", CREATE_PARAMS_LENGTH,
	    FALSE_VALUE, SEARCHABLE_NONE, TRUE_VALUE, FALSE_VALUE, FALSE_VALUE,
	    NULL_VALUE, NULL_VALUE, BASE_HEX },

	{ "char(*)", Types.VARCHAR, 3, "'", "'", NULL_VALUE, TRUE_VALUE,
	    SEARCHABLE_CHAR, TRUE_VALUE, FALSE_VALUE, FALSE_VALUE, NULL_VALUE,
	    NULL_VALUE, NULL_VALUE },

	{ "char", Types.CHAR, 3, "'", "'", CREATE_PARAMS_LENGTH, TRUE_VALUE,
	    SEARCHABLE_CHAR, TRUE_VALUE, FALSE_VALUE, FALSE_VALUE, NULL_VALUE,
	    NULL_VALUE, NULL_VALUE },

	{ "varchar(*)", Types.VARCHAR, 3, "'", "'", NULL_VALUE, TRUE_VALUE,
	    SEARCHABLE_CHAR, TRUE_VALUE, FALSE_VALUE, FALSE_VALUE, NULL_VALUE,
	    NULL_VALUE, NULL_VALUE },

	{ "varchar", Types.VARCHAR, 3, "'", "'", CREATE_PARAMS_LENGTH, TRUE_VALUE,
	    SEARCHABLE_CHAR, TRUE_VALUE, FALSE_VALUE, FALSE_VALUE, NULL_VALUE,
	    NULL_VALUE, NULL_VALUE },

	{ "string", Types.VARCHAR, 3, "'", "'", NULL_VALUE, TRUE_VALUE,
	    SEARCHABLE_CHAR, TRUE_VALUE, FALSE_VALUE, FALSE_VALUE, NULL_VALUE,
	    NULL_VALUE, NULL_VALUE },

	{ "blob", Types.BLOB, 3, "0x", "", NULL_VALUE, FALSE_VALUE,
	    SEARCHABLE_NONE, TRUE_VALUE, FALSE_VALUE, FALSE_VALUE, NULL_VALUE,
	    NULL_VALUE, BASE_HEX },

	{ "clob", Types.CLOB, 3, "'", "'", NULL_VALUE, FALSE_VALUE,
	    SEARCHABLE_CHAR, TRUE_VALUE, FALSE_VALUE, FALSE_VALUE, NULL_VALUE,
	    NULL_VALUE, NULL_VALUE }

	};

	public final java.sql.ResultSet getTypeInfo() throws SQLException {
		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}

		// The outer select renames the short inner aliases to the JDBC column names and adds
		// constants: NULLABLE 1 (typeNullable) and null LOCAL_TYPE_NAME, SQL_DATA_TYPE and
		// SQL_DATETIME_SUB.
		String sql = "select tn as [TYPE_NAME],"
				+ " dt as [DATA_TYPE]," + " pr as [PRECISION],"
				+ "lp as LITERAL_PREFIX," + " ls as LITERAL_SUFFIX,"
				+ "cp as CREATE_PARAMS,"
				+ "1 as [NULLABLE]," + " cs as [CASE_SENSITIVE],"
				+ " src as [SEARCHABLE]," + "ua as UNSIGNED_ATTRIBUTE,"
				+ " fps as FIXED_PREC_SCALE," + " ai as [AUTO_INCREMENT],"
				+ "null as LOCAL_TYPE_NAME,"
				+ " mins as MINIMUM_SCALE, maxs as MAXIMUM_SCALE,"
				+ "null as SQL_DATA_TYPE, null as SQL_DATETIME_SUB, npr as NUM_PREC_RADIX from (";

		int ii = 0, count = typeinfos.length;

		for (ii = 0; ii < count; ++ii) {
			Object[] ti = typeinfos[ii];

			// One single-row select per typeinfos entry, every cell rendered by toLiteral: strings
			// quoted, null as null, numbers and booleans as text. The loop index becomes the
			// priority column of the inner rows.
			sql += " (select " + toLiteral(ti[TYPE_NAME_COL]) + " as tn,"
					+ toLiteral(ti[DATA_TYPE_COL]) + " as dt,"
					+ toLiteral(ti[PRECISION_COL]) + " as pr,"

					+ toLiteral(ti[LITERAL_PREFIX_COL]) + " as lp,"
					+ toLiteral(ti[LITERAL_SUFFIX_COL]) + " as ls,"
					+ toLiteral(ti[CREATE_PARAMS_COL]) + " as cp,"
					+ toLiteral(ti[CASE_SENSITIVE_COL]) + " as cs,"
					+ toLiteral(ti[SEARCHABLE_COL]) + " as src,"
					+ toLiteral(ti[UNSIGNED_COL]) + " as ua,"
					+ toLiteral(ti[FIXED_PREC_SCALE_COL]) + " as fps,"
					+ toLiteral(ti[AUTO_INCREMENT_COL]) + " as ai,"
					+ toLiteral(ti[MIN_SCALE_COL]) + " as mins,"
					+ toLiteral(ti[MAX_SCALE_COL]) + " as maxs,"
					+ toLiteral(ti[NUM_PREC_RADIX_COL]) + " as npr,"
					+ ii + " as priority "

					+ ")";
			// union is placed between entries only, never after the last one.
			if (ii < count - 1) {
				sql = sql + " union ";
			}
		}

		// Rows are sorted by DATA_TYPE, then TYPE_NAME.
		sql += ") order by DATA_TYPE, TYPE_NAME";

		java.sql.ResultSet res = ((Statement) connection.createStatement())
				.executeMetadataQuery(sql);

		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCReturnValue(this, res);
		}
		return res;
	}

	public final java.sql.ResultSet getIndexInfo(String cat, String sch,
			String tab, boolean uq, boolean apx) throws SQLException {
		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCMethodCall(this, cat, sch, tab, uq, apx);
		}

		// A non-empty catalog empties the result, and a non-empty schema must match by equality.
		boolean bWithCatalog = (cat != null) && (!cat.equals("")), bWithSchema = (sch != null)
				&& (!sch.equals(""));
		// One row per indexed column: NON_UNIQUE is the boolean isuniq = 'N', TYPE is 1
		// (tableIndexClustered), ORDINAL_POSITION is the index weight, and cardinality and pages
		// are 0. The owner comes from the index's own schema column, or user id 0 without schema
		// support, and uq true keeps unique indexes only. Positions 4, 7, 6, 8 sort by NON_UNIQUE,
		// TYPE, INDEX_NAME, ORDINAL_POSITION.
		String sql = "SELECT null as TABLE_CAT, username as TABLE_SCHEM, t.tname as TABLE_NAME,"
				+ "\n\t i.isuniq='N' as NON_UNIQUE, null as INDEX_QUALIFIER,"
				+ "\n\t i.iname as INDEX_NAME,"
				+ "1 as TYPE,"
				+ "\n\t i.weight as ORDINAL_POSITION, c.cname as COLUMN_NAME,"
				+ "\n\t 'A' as ASC_OR_DESC, 0 as CARDINALITY, 0 as PAGES, null as FILTER_CONDITION"
				+ "\n FROM sysindex i, systable t, syscolumn c, sysuser u "
				+ "\n WHERE i.tsegno = t.segno and i.tsegno = c.tsegno and i.cpos = c.cpos"
				+ "\n\t and t.tname="
				+ toLiteral(tab)
				+ "\n\t and u.userid = "
				+ (supportsSchema() ? "i.schema" : "0")

				+ (bWithSchema ? ("\n\t and username=" + toLiteral(sch)) : "")
				+ (uq ? "\n\t and i.isuniq='Y'" : "")

				+ (bWithCatalog ? "\n\t and false" : "")
				+

				"\n order by 4,7,6,8";

		java.sql.ResultSet res = ((Statement) connection.createStatement())
				.executeMetadataQuery(sql);

		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCReturnValue(this, res);
		}

		return res;
	}

	public final boolean supportsResultSetType(int type) throws SQLException {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, type);
		}

		// Forward-only and scroll-insensitive are supported; TYPE_SCROLL_SENSITIVE and unknown
		// codes are not.
		final boolean res = (type == java.sql.ResultSet.TYPE_FORWARD_ONLY || type == java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE);

		if (TBJDBCLog.LOGGING) {

			TBJDBCLog.logJDBCReturnValue(this, res);
		}

		return res;
	}

	public final boolean supportsResultSetConcurrency(int type,
			int concurrency) throws SQLException {
		boolean res;

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, type, concurrency);
		}

		// Delegates the type check, which logs its own call, and accepts only CONCUR_READ_ONLY;
		// TYPE_SCROLL_INSENSITIVE with CONCUR_UPDATABLE therefore gives false.
		res = supportsResultSetType(type)
				&& (concurrency == java.sql.ResultSet.CONCUR_READ_ONLY);

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, res);
		}

		return res;
	}

	/**
	 * This and the following visibility and detection questions answer false whatever result set
	 * type is passed.
	 */
	public final boolean ownUpdatesAreVisible(int type) throws SQLException {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, type);
		}

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, false);
		}

		return false;
	}

	public final boolean ownDeletesAreVisible(int type) throws SQLException {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, type);
		}

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, false);
		}

		return false;
	}

	public final boolean ownInsertsAreVisible(int type) throws SQLException {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, type);
		}

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, false);
		}

		return false;
	}

	public final boolean othersUpdatesAreVisible(int type) throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, type);
		}

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, false);
		}

		return false;
	}

	public final boolean othersDeletesAreVisible(int type) throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, type);
		}

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, false);
		}

		return false;
	}

	public final boolean othersInsertsAreVisible(int type) throws SQLException {
		boolean res;

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, type);
		}

		res = false;

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, res);
		}

		return res;
	}

	public final boolean updatesAreDetected(int type) throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, type);
		}

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, false);
		}

		return false;
	}

	public final boolean deletesAreDetected(int type) throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, type);
		}

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, false);
		}

		return false;
	}

	public final boolean insertsAreDetected(int type) throws SQLException {
		boolean res;

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, type);
		}

		res = false;

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, res);
		}

		return res;
	}

	/**
	 * Batch updates are reported as unsupported.
	 */
	public final boolean supportsBatchUpdates() throws SQLException {
		boolean res;

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}

		res = false;

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, res);
		}

		return res;
	}

	public final java.sql.ResultSet getUDTs(String cat, String sch, String typ,
			int[] types) throws SQLException {
		java.sql.ResultSet res = null;

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, cat, sch, typ, types);
		}

		// Always empty; the false condition only supplies the JDBC column layout for user-defined
		// types.
		String sql = "select '' as TYPE_CAT," + "'' as TYPE_SCHEM,"
				+ "'' as TYPE_NAME," + "'' as CLASS_NAME,"
				+ "0 as DATA_TYPE,'' as REMARKS," + "0 as BASE_TYPE "
				+ "from systable where false";

		res = ((Statement) connection.createStatement()).executeMetadataQuery(sql);

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, res);
		}

		return res;
	}

	/**
	 * Returns the stored connection without logging.
	 */
	public final java.sql.Connection getConnection() throws SQLException {
		return connection;
	}

	public final int getDatabaseMajorVersion() throws SQLException {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		// Server version numbers read from the TBX connection on each call.
		int res = connection.getTBXConnection().getDatabaseMajorVersion();

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, res);
		}

		return res;
	}

	public final int getDatabaseMinorVersion() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		int res = connection.getTBXConnection().getDatabaseMinorVersion();

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, res);
		}

		return res;
	}

	/**
	 * JDBC version constants from the driver's Version class, returned without logging.
	 */
	public final int getJDBCMajorVersion() throws SQLException {
		return peltanex.jdbc.Version.JDBCMajorVersion;
	}

	public final int getJDBCMinorVersion() throws SQLException {
		return peltanex.jdbc.Version.JDBCMinorVersion;
	}

	public final int getResultSetHoldability() throws SQLException {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}

		// Reports the connection's current holdability, so the answer follows any change made on
		// the connection.
		int res = connection.getHoldability();
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, res);
		}

		return res;
	}

	public final int getSQLStateType() throws SQLException {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}

		if (TBJDBCLog.LOGGING) {
			// Reports SQLSTATE codes in the SQL standard form.
			TBJDBCLog.logJDBCReturnValue(this, DatabaseMetaData.sqlStateSQL);
		}

		return DatabaseMetaData.sqlStateSQL;
	}

	/**
	 * Updates through LOB locators are reported as made to a copy.
	 */
	public final boolean locatorsUpdateCopy() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, true);
		}

		return true;
	}

	/**
	 * Generated keys, multiple open results, named parameters, savepoints and statement pooling
	 * all answer false.
	 */
	public final boolean supportsGetGeneratedKeys() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, false);
		}

		return false;
	}

	public final boolean supportsMultipleOpenResults() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, false);
		}

		return false;
	}

	public final boolean supportsNamedParameters() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, false);
		}

		return false;
	}

	public final boolean supportsSavepoints() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, false);
		}

		return false;
	}

	public final boolean supportsStatementPooling() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, false);
		}

		return false;
	}

	/**
	 * Every holdability code answers false.
	 */
	public final boolean supportsResultSetHoldability(int holdability)
			throws SQLException {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, false);
		}

		return false;
	}

	public final java.sql.ResultSet getSuperTables(String catalog,
			String schemaPattern, String tableNamePattern) throws SQLException {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, catalog, schemaPattern,
					tableNamePattern);
		}

		// Always empty; only the supertable column layout is returned.
		String sql = "select '' as TABLE_CAT," + "'' as TABLE_SCHEM,"
				+ "'' as TABLE_NAME," + "'' as SUPERTABLE_NAME "
				+ "from systable where false";
		java.sql.ResultSet res = ((Statement) connection.createStatement())
				.executeMetadataQuery(sql);

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, res);
		}

		return res;
	}

	public final java.sql.ResultSet getSuperTypes(String cat, String sch,
			String typ) throws SQLException {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, cat, sch, typ);
		}
		String sql = "select '' as TYPE_CAT," + "'' as TYPE_SCHEM,"
				+ "'' as TYPE_NAME," + "'' as SUPERTYPE_CAT,"
				+ "'' as SUPERTYPE_SCHEM,"
				+ "'' as SUPERTYPE_NAME from systable where false";

		java.sql.ResultSet res = ((Statement) connection.createStatement())
				.executeMetadataQuery(sql);

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, res);
		}

		return res;
	}

	public final java.sql.ResultSet getAttributes(String cat, String sch,
			String typ, String att) throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, cat, sch, typ, att);
		}
		String sql = "select '' as TYPE_CAT,'' as TYPE_SCHEM,'' as TYPE_NAME,'' as ATTR_NAME,"
				+ "\t0 as DATA_TYPE, '' as ATTR_TYPE_NAME, 0 as ATTR_SIZE, 0 as DECIMAL_DIGITS, "
				+ "0 as NUM_PREC_RADIX, 0 as NULLABLE, '' as REMARKS, '' as ATTR_DEF, "
				+ "0 as SQL_DATA_TYPE, 0 as SQL_DATETIME_SUB, 0 as CHAR_OCTET_LENGTH, "
				+ "0 as ORDINAL_POSITION, '' as IS_NULLABLE, '' as SCOPE_CATALOG, "
				+ "'' as SCOPE_SCHEMA, '' as SCOPE_TABLE, 0 as SOURCE_DATA_TYPE "
				+ "from systable where false";

		java.sql.ResultSet res = ((Statement) connection.createStatement())
				.executeMetadataQuery(sql);

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, res);
		}
		return res;
	}

	public final boolean autoCommitFailureClosesAllResultSets()
			throws SQLException {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, false);
		}

		return false;
	}

	public final java.sql.ResultSet getClientInfoProperties()
			throws SQLException {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}
		// Always empty; only the client info column layout is returned.
		String sql = "select '' as NAME,0 as MAX_LEN,'' as DEFAULT_VALUE,'' as DESCRIPTION from systable where false";

		java.sql.ResultSet res = ((Statement) connection.createStatement())
				.executeMetadataQuery(sql);

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, res);
		}
		return res;
	}

	public final RowIdLifetime getRowIdLifetime() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog
					.logJDBCReturnValue(this,
							RowIdLifetime.ROWID_UNSUPPORTED.ordinal());
		}

		// Row ids are reported unsupported; the log records the enum ordinal rather than the
		// constant.
		return RowIdLifetime.ROWID_UNSUPPORTED;
	}

	public final java.sql.ResultSet getSchemas(String cat, String sch)
			throws SQLException {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, cat, sch);
		}

		boolean bWithCatalog = ((cat != null) && (!cat.equals("")));
		boolean bWithSchemaPattern = (sch != null) && (!sch.equals(""))
				&& (!sch.equals("%"));
		String whereClause = "";

		if (bWithSchemaPattern) {
			whereClause += " and username like " + toLiteral(sch);
		}

		if (bWithCatalog) {
			whereClause += " and false";
		}

		// Lists distinct owners of at least one table, unlike getSchemas() which lists every user;
		// the schema is a LIKE pattern unless null, empty or %, and a non-empty catalog empties
		// the result.
		java.sql.ResultSet res = ((Statement) connection
				.createStatement())
				.executeMetadataQuery(
						"select distinct username as TABLE_SCHEM, "
								+ "null cast CHAR(*) as TABLE_CATALOG "
								+ "from systable t, sysuser u "
								+ "where "
								+ buildSchemaField()
								+ " = u.userid"
								+ whereClause
								+ " order by TABLE_SCHEM");

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, res);
		}

		return res;
	}

	/**
	 * Stored functions are reported as callable through the CALL escape syntax.
	 */
	public final boolean supportsStoredFunctionsUsingCallSyntax()
			throws SQLException {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, true);
		}

		return true;
	}

	public final boolean isWrapperFor(Class<?> iface) {
		// True when iface is this class or any of its supertypes or interfaces, for example
		// java.sql.DatabaseMetaData.
		return iface.isAssignableFrom(getClass());
	}

	@SuppressWarnings("unchecked")
	public final <T> T unwrap(Class<T> iface) throws SQLException {
		// Returns this object when it qualifies; otherwise raises the driver's SQLException 30307
		// with the requested class name as argument.
		if (isWrapperFor(iface)) {
			return (T) this;
		} else {
			throw TBException.getSQLException(30307,
					new String[] { iface.getName() });
		}

	}

	public final java.sql.ResultSet getPseudoColumns(String cat, String sch,
			String tab, String col) throws SQLException {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, cat, sch, tab, col);
		}
		// Always empty; only the pseudo column layout is returned.
		String sql = "select '' as TABLE_CAT,'' as TABLE_SCHEM,'' as TABLE_NAME,"
				+ "'' as COLUMN_NAME,0 as DATA_TYPE,0 as COLUMN_SIZE,0 as DECIMAL_DIGITS,"
				+ "0 as NUM_PREC_RADIX,'' as COLUMN_USAGE,'' as REMARKS,0 as CHAR_OCTET_LENGTH,"
				+ "'' as IS_NULLABLE from systable where false";

		java.sql.ResultSet res = ((Statement) connection.createStatement())
				.executeMetadataQuery(sql);
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, res);
		}

		return res;
	}

	/**
	 * Generated keys are never reported as always returned.
	 */
	public final boolean generatedKeyAlwaysReturned() throws SQLException {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, false);
		}

		return false;
	}
	
	public final java.sql.ResultSet getProperties() throws SQLException {

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, (Object) null);
		}

		// Publishes the JVM system properties as a two-column result by building one literal
		// select per property and joining them with union. stringPropertyNames covers only entries
		// whose key and value are both strings.
		Properties ps = System.getProperties();
		java.sql.ResultSet res;
		boolean first = true;
		String sql = "select pn as [PROPERTY_NAME], pv as [PROPERTY_VALUE] from (";

		Set<String> pns = ps.stringPropertyNames();
		Iterator<String> iter = pns.iterator();
		while (iter.hasNext()) {
			String pn = iter.next();
			String pv = ps.getProperty(pn);
			// union prefixes every branch after the first, and names and values pass through
			// toLiteral, so quotes inside values are escaped per dialect.
			sql += (first ? "" : "union") + "\n"
					+ "\t (select " + toLiteral(pn) + " as pn," 
					+ toLiteral(pv) + " as pv"
					+ ")";
			first = false;
		}
		// Rows are sorted alphabetically by property name.
		sql += ") order by [PROPERTY_NAME]";
		
		res = ((Statement) connection.createStatement()).executeMetadataQuery(sql);

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, res);
		}

		return res;
	}

}
