/*
 * Keeps per-code metadata for Peltanex type codes (name, alignment class, support flag) in
 * tbTypes, indexed by the code itself, next to two JDBC/Peltanex mapping tables. mapToTB scans the
 * ordered down list for the first entry with a given java.sql.Types code, and getPreferredTBType
 * turns a miss into an SQLException. mapToJDBC goes the other way: it takes the list for a spec's
 * Peltanex code from the up map and returns the first generic entry or the first entry whose spec
 * fields all match. Separately, jdbcIdentifiers converts between JDBC type names and codes, and
 * getJDBCType picks a JDBC code from a Java value's class.
 */
package peltanex.jdbc;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;

import peltanex.tbx.types.helpers.TSpec;

/**
 * Static type tables and JDBC/Peltanex type conversions, all built once in the static
 * initializer.
 */
public final class TBTypeProperties {
	/**
	 * Row of tbTypes: align is an index into ADD and MASK used by align(), and supp marks a code
	 * as supported; placeholder rows carry a null name with supp false, so getTBTypeName never
	 * returns their null name.
	 */
	private static class TBType {
		String name;
		int align;
		boolean supp;

		TBType(String n, int a, boolean s) {
			name = n;
			align = a;
			supp = s;
		}
	}
	/**
	 * Several JDBC codes may share one Peltanex code here, e.g. NUMERIC and DECIMAL both map to 3.
	 */
	private static final ArrayList<TBTypeMapEntry> mDownMap;
	/**
	 * A Peltanex code with no key, such as 9, 27 or 30, makes mapToJDBC return null.
	 */
	private static final Hashtable<Integer, ArrayList<TBTypeMapEntry>> mUpMap;

	/**
	 * Alignment class n rounds a value up to a multiple of 2^n by adding 2^n-1 and clearing the
	 * low n bits: class 2 turns 5 into (5+3)&~3 = 8, class 3 turns 9 into 16, and class 0 leaves
	 * the value as is.
	 */
	private static final int[] ADD = { 0, 1, 3, 7 };
	private static final int[] MASK = { 0xffffffff, 0xfffffffe, 0xfffffffc,
			0xfffffff8 };

	// indexed by Peltanex type code
	private static final TBType[] tbTypes = {
			new TBType("UNDEFTYPE", 0, true),
			new TBType("INTEGER", 2, true),
			new TBType("DOUBLE", 3, true),
			new TBType("NUMERIC", 2, true),
			new TBType("CHAR", 0, true),
			new TBType("TINYINT", 0, true),
			new TBType("SMALLINT", 1, true),
			new TBType("FLOAT", 2, true),
			new TBType("DATETIME", 2, true),
			new TBType("TIMESPAN", 2, true),
			new TBType("MONEY", 2, true),
			new TBType("BOOL", 0, true),
			new TBType("BINCHAR", 2, true),
			new TBType("BLOB", 2, true),
			new TBType("BITS", 2, true),
			new TBType("NULLTYP", 0, true),
			new TBType(null, 0, false),
			new TBType(null, 0, false),
			new TBType(null, 0, false),
			new TBType(null, 0, false),
			new TBType(null, 0, false),
			new TBType(null, 0, false),
			new TBType(null, 0, false),
			new TBType(null, 0, false),
			new TBType(null, 0, false),
			new TBType(null, 0, false),
			new TBType(null, 0, false),
			new TBType("BLOBNAME", 0, true),
			new TBType("FILEREF", 0, true),
			new TBType("VARCHAR", 0, true),
			new TBType("BITS2", 1, true),
			new TBType("BIGINT", 3, true),
			new TBType(null, 0, false),
			new TBType(null, 0, false),
			new TBType("CLOB", 2, true),
	};
	
	// Supported types
	private static final int[] tbTableTypes = { 
		1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13, 14, 28, 29, 30, 31, 34
	};

	/**
	 * JDBC identifier string &lt;-&gt; SQL Type mapping
	 * @see java.sql.Types
	 */
	private static final Object [][] jdbcIdentifiers = {
	  	{ new Integer(Types.BIGINT), "BIGINT" },
	  	{ new Integer(Types.BINARY), "BINARY" },
	  	{ new Integer(Types.BIT), "BIT" },
	  	{ new Integer(Types.BLOB), "BLOB" },
	  	{ new Integer(Types.BOOLEAN), "BOOLEAN" },
	  	{ new Integer(Types.CHAR), "CHAR" },
	  	{ new Integer(Types.CLOB), "CLOB" },
	  	{ new Integer(Types.DATE), "DATE" },
	  	{ new Integer(Types.DECIMAL), "DECIMAL" },
	  	{ new Integer(Types.DOUBLE), "DOUBLE" },
	  	{ new Integer(Types.FLOAT), "FLOAT" },
	  	{ new Integer(Types.INTEGER), "INTEGER" },
	  	{ new Integer(Types.LONGVARBINARY), "LONGVARBINARY" },
	  	{ new Integer(Types.LONGVARCHAR), "LONGVARCHAR" },
	  	{ new Integer(Types.NULL), "NULL" },
	  	{ new Integer(Types.NUMERIC), "NUMERIC" },
	  	{ new Integer(Types.REAL), "REAL" },
	  	{ new Integer(Types.SMALLINT), "SMALLINT" },
	  	{ new Integer(Types.TIME), "TIME" },
	  	{ new Integer(Types.TIMESTAMP), "TIMESTAMP" },
	  	{ new Integer(Types.TINYINT), "TINYINT" },
	  	{ new Integer(Types.VARBINARY), "VARBINARY" },
	  	{ new Integer(Types.VARCHAR), "VARCHAR" }
	};
	
	static {
		// Reassigned to a fresh list before each put, so no two Peltanex codes share a list.
		ArrayList<TBTypeMapEntry> aTmpVect = null;

		// mapToTB returns the first entry with a matching JDBC type, so the first entry for each
		// JDBC type is its preferred Peltanex type. For example, TINYINT yields 5, not 3. The
		// later entries are reachable only through getTypeDownMap.
		mDownMap = new ArrayList<TBTypeMapEntry>();
		mDownMap.add(new TBTypeMapEntry(Types.TINYINT, 5,
				null));
		// The TINYINT, SMALLINT, INTEGER and BIGINT entries for code 3 differ only in the fourth
		// spec argument: 3, 5, 10 and 19.
		mDownMap.add(new TBTypeMapEntry(Types.TINYINT, 3,
				new JDBCTSpec(3, 0, 0, 3, 0, 0)));
		mDownMap.add(new TBTypeMapEntry(Types.SMALLINT, 6,
				null)); 
		mDownMap.add(new TBTypeMapEntry(Types.SMALLINT, 3,
				new JDBCTSpec(3, 0, 0, 5, 0, 0))); 
		mDownMap.add(new TBTypeMapEntry(Types.INTEGER, 1,
				null)); 
		mDownMap.add(new TBTypeMapEntry(Types.INTEGER, 3,
				new JDBCTSpec(3, 0, 0, 10, 0, 0)));
		mDownMap.add(new TBTypeMapEntry(Types.BIGINT, 31,
				null)); 
		mDownMap.add(new TBTypeMapEntry(Types.BIGINT, 3,
				new JDBCTSpec(3, 0, 0, 19, 0, 0)));
		mDownMap.add(new TBTypeMapEntry(Types.NUMERIC, 3,
				null));
		// DECIMAL has no entry in the up map, so a code-3 value maps back up to NUMERIC.
		mDownMap.add(new TBTypeMapEntry(Types.DECIMAL, 3,
				null)); 
		mDownMap.add(new TBTypeMapEntry(Types.DOUBLE, 2,
			 null)); 
		mDownMap.add(new TBTypeMapEntry(Types.FLOAT, 2,
			 null)); 
		// REAL goes to 7 while DOUBLE and FLOAT both go to 2; going back up, 7 yields FLOAT and 2
		// yields DOUBLE.
		mDownMap.add(new TBTypeMapEntry(Types.REAL, 7,
			 null)); 
		mDownMap.add(new TBTypeMapEntry(Types.CHAR, 4,
			 null)); 

		mDownMap.add(new TBTypeMapEntry(Types.BINARY, 12,
			 null));
		// BINARY and VARBINARY both give code 12; on the way up only the spec tells them apart.
		mDownMap.add(new TBTypeMapEntry(Types.VARBINARY, 12,
			 new JDBCTSpec(12, 0, 0, 0, 0, 0)));

		mDownMap.add(new TBTypeMapEntry(Types.VARCHAR, 29,
			 null)); 
		mDownMap.add(new TBTypeMapEntry(Types.VARCHAR, 4,
			 new JDBCTSpec(4, 0, 0, 0, 0, 0))); 
		// LONGVARCHAR shares 29 with VARCHAR, and the up map returns VARCHAR for 29.
		mDownMap.add(new TBTypeMapEntry(Types.LONGVARCHAR, 29,
			 null)); 
	    // DATE, TIME and TIMESTAMP all become code 8 and differ only in their spec, so mapToTB
	    // returns an entry with a spec here and TBTypeMapEntry.getTBTypeInfo builds the type info
	    // from that spec.
	    mDownMap.add(new TBTypeMapEntry(Types.DATE, 8,
            new JDBCTSpec(8, 4, 6, 0, 0, 0)));
	    mDownMap.add(new TBTypeMapEntry(Types.TIME, 8,
            new JDBCTSpec(8, 1, 3, 0, 0, 0)));
	    mDownMap.add(new TBTypeMapEntry(Types.TIMESTAMP, 8,
            new JDBCTSpec(8, 0, 6, 0, 0, 0)));
		mDownMap.add(new TBTypeMapEntry(Types.LONGVARBINARY, 13,
				null));
		mDownMap.add(new TBTypeMapEntry(Types.BLOB, 13,
				null));
		mDownMap.add(new TBTypeMapEntry(Types.CLOB, 34,
				null));
		// BIT and BOOLEAN both give 11; upward, 11 yields BOOLEAN only.
		mDownMap.add(new TBTypeMapEntry(Types.BIT, 11,
				null));
		mDownMap.add(new TBTypeMapEntry(Types.BOOLEAN, 11,
				null)); 
		
		// Keyed by Peltanex type code. mapToJDBC returns the first entry in a list that matches,
		// so entries with a spec must come before the generic entry, or they are never reached.
		mUpMap = new Hashtable<Integer, ArrayList<TBTypeMapEntry>>();
		aTmpVect = new ArrayList<TBTypeMapEntry>();
		aTmpVect.add(new TBTypeMapEntry(Types.TINYINT, 5,
				null));        
		mUpMap.put(new Integer(5), aTmpVect);
		aTmpVect = new ArrayList<TBTypeMapEntry>();
		aTmpVect.add(new TBTypeMapEntry(Types.SMALLINT, 6,
				 null));
		mUpMap.put(new Integer(6), aTmpVect);
		aTmpVect = new ArrayList<TBTypeMapEntry>();
		aTmpVect.add(new TBTypeMapEntry(Types.INTEGER, 1,
				 null));
		mUpMap.put(new Integer(1), aTmpVect);
		aTmpVect = new ArrayList<TBTypeMapEntry>();
		aTmpVect.add(new TBTypeMapEntry(Types.BIGINT, 31,
				 null));
		mUpMap.put(new Integer(31), aTmpVect);
		aTmpVect = new ArrayList<TBTypeMapEntry>();
		aTmpVect.add(new TBTypeMapEntry(Types.NUMERIC, 3,
				 null));
		mUpMap.put(new Integer(3), aTmpVect);
		aTmpVect = new ArrayList<TBTypeMapEntry>();
		// Code 7 maps up to FLOAT, not REAL, although REAL is what maps down to 7.
		aTmpVect.add(new TBTypeMapEntry(Types.FLOAT, 7,
				 null));
		mUpMap.put(new Integer(7), aTmpVect);
		aTmpVect = new ArrayList<TBTypeMapEntry>();
		aTmpVect.add(new TBTypeMapEntry(Types.DOUBLE, 2,
				 null));
		mUpMap.put(new Integer(2), aTmpVect); 
		aTmpVect = new ArrayList<TBTypeMapEntry>();
		// A code-4 spec whose fields equal this VARCHAR spec maps to VARCHAR; any other code-4
		// spec falls through to the generic CHAR entry.
		aTmpVect.add(new TBTypeMapEntry(Types.VARCHAR, 4,
		   	new JDBCTSpec(4, 0, 0, 0, 0, 0)));
		aTmpVect.add(new TBTypeMapEntry(Types.CHAR, 4,
	        null));
		mUpMap.put(new Integer(4), aTmpVect);
		aTmpVect = new ArrayList<TBTypeMapEntry>();
		aTmpVect.add(new TBTypeMapEntry(Types.VARCHAR, 29,
				 null));
		mUpMap.put(new Integer(29), aTmpVect);
		aTmpVect = new ArrayList<TBTypeMapEntry>();
	    // No generic entry follows, so a code-8 spec matching none of these three makes mapToJDBC
	    // return null.
	    aTmpVect.add(new TBTypeMapEntry(Types.DATE, 8, 
                new JDBCTSpec(8, 4, 6, 0, 0, 0)));
	    aTmpVect.add(new TBTypeMapEntry(Types.TIME, 8, 
                new JDBCTSpec(8, 1, 3, 0, 0, 0)));
	    aTmpVect.add(new TBTypeMapEntry(Types.TIMESTAMP, 8, 
                new JDBCTSpec(8, 0, 6, 0, 0, 0)));
		mUpMap.put(new Integer(8), aTmpVect); 
		aTmpVect = new ArrayList<TBTypeMapEntry>();
		aTmpVect.add(new TBTypeMapEntry(Types.BOOLEAN, 11,
				 null));
		mUpMap.put(new Integer(11), aTmpVect);
		aTmpVect = new ArrayList<TBTypeMapEntry>();
		aTmpVect.add(new TBTypeMapEntry(Types.VARBINARY, 12,
				new JDBCTSpec(12, 0, 0, 0, 0, 0)));
		aTmpVect.add(new TBTypeMapEntry(Types.BINARY, 12,
				null)); 
		mUpMap.put(new Integer(12), aTmpVect);
		aTmpVect = new ArrayList<TBTypeMapEntry>();
		// The generic BLOB entry comes first, so mapToJDBC returns BLOB for every code-13 spec.
		aTmpVect.add(new TBTypeMapEntry(Types.BLOB, 13,
                null));
		aTmpVect.add(new TBTypeMapEntry(Types.LONGVARBINARY, 13,
                null));
		mUpMap.put(new Integer(13), aTmpVect);
		aTmpVect = new ArrayList<TBTypeMapEntry>();
		aTmpVect.add(new TBTypeMapEntry(Types.CLOB, 34,
                null));
		mUpMap.put(new Integer(34), aTmpVect);		
		aTmpVect = new ArrayList<TBTypeMapEntry>();
		// NULLTYP maps up to Types.NULL, but mDownMap has no Types.NULL entry, so this pairing
		// works in one direction only.
		aTmpVect.add(new TBTypeMapEntry(Types.NULL, 15,
              null));
		mUpMap.put(new Integer(15), aTmpVect);
	}
	/**
	 * Hands out the shared array, not a copy; writes by a caller change it for all later calls.
	 */
	public static final int[] getTBTableTypes() {
		return tbTableTypes;
	}

	/**
	 * Codes out of range or on placeholder rows fall through: 29 gives "VARCHAR", while 16 and 35
	 * give "UNKNOWN TYPE CODE 16" and "UNKNOWN TYPE CODE 35".
	 */
	public final static String getTBTypeName(int tbCode) {
		if (((tbCode >= 0) && (tbCode < tbTypes.length)) && tbTypes[tbCode].supp)
			return tbTypes[tbCode].name;
		return "UNKNOWN TYPE CODE " + tbCode;
	}

	/**
	 * Range-checked like getTBTypeName; a negative code or one of 35 or more counts as
	 * unsupported.
	 */
	public static final boolean isSupportedTBType(int tbCode) {
		if (((tbCode >= 0) && (tbCode < tbTypes.length)))
			return tbTypes[tbCode].supp;
		return false;
	}

	/**
	 * type is not range-checked and is overwritten with its alignment class. Example: align(5, 1)
	 * uses INTEGER's class 2 and returns 8; align(9, 31) uses BIGINT's class 3 and returns 16;
	 * align(5, 4) for CHAR returns 5 unchanged.
	 */
	public static final int align(int val, int type) {
		if ((type =tbTypes[type].align) != 0)
			return val = (val + ADD[type]) & MASK[type];
		return val;
	}

	/**
	 * Returns the live list, so changes affect every later mapToTB call.
	 */
	protected static final ArrayList<TBTypeMapEntry> getTypeDownMap() {
		return mDownMap;
	}

	/**
	 * Returns the live table that mapToJDBC reads.
	 */
	protected static final Hashtable<Integer, ArrayList<TBTypeMapEntry>> getTypeUpMap() {
		return mUpMap;
	}

	/**
	 * Linear scan; returns null for any code without an entry, such as Types.NULL or Types.OTHER.
	 */
	public static final TBTypeMapEntry mapToTB(int jdbcType) {
		int vectSize = mDownMap.size();

		for (int i = 0; i < vectSize; i++) {
			TBTypeMapEntry retVal = mDownMap.get(i);
	
			if (retVal.getJDBCType() == jdbcType)
				return (retVal);
		}
		return (null);
	}

	public static final TBTypeMapEntry mapToJDBC(TSpec aSpec) {
		// aSpec must not be null. A Peltanex code with no list returns null.
		ArrayList<TBTypeMapEntry> aSubTypes = mUpMap.get(new Integer(aSpec.getType()));
		if (aSubTypes == null)
			return (null);
		int aVectSize = aSubTypes.size();
		for (int i = 0; i < aVectSize; i++) {
	    	TBTypeMapEntry mapEntry = aSubTypes.get(i);
	  
	    	if (mapEntry.isGenericMapping())
				return (mapEntry);

	     	// Spec entries are compared on five fields only; the Peltanex type was already matched
	     	// by the map key.
	     	TSpec aMappedSpec = mapEntry.getTypeSpec();

	    	if ((aSpec.getHighf() == aMappedSpec.getHighf()) &&
		   		(aSpec.getLowf() == aMappedSpec.getLowf()) &&
		   		(aSpec.getPrecision() == aMappedSpec.getPrecision()) &&
		   		(aSpec.getScale() == aMappedSpec.getScale()) &&
		   		(aSpec.getStrPrec() == aMappedSpec.getStrPrec()))
				return (mapEntry);
		}
	
		// Reached when every entry in the list carries a spec and none matches, as can happen for
		// code 8.
		return (null);
	}

	/**
	 * Returns a preferred builtin Peltanex do-site DB type for a given JDBC SQL type.
	 * <SMALL>This function implements a default N-to-1 mapping from JDBC to Peltanex  
	 * types.</SMALL>
	 * @param sqlType  Any JDBC java.sql.Types type, e.g. Types.BIGINT
	 * @see #mapToTB
	 */
	public static final int getPreferredTBType(int sqlType)
									throws SQLException {
		TBTypeMapEntry aMapEntry = mapToTB(sqlType);
		// The message argument is the JDBC name of sqlType, or "OTHER" when the code is not in
		// jdbcIdentifiers.
		if (aMapEntry == null)
			throw TBException.getSQLException(30037,
					 new String[]{getJDBCTypeName(sqlType)});
		return aMapEntry.getTBType() ;
	}

	/**
	 * Returns the JDBC SQL type for a given JDBC SQL type identifier,
	 * or Types.OTHER if the identifier is unknown.
	 * @param typeIdentifier JDBC SQL type identifier, e.g. "BIGINT" etc. 
	 * @see java.sql.Types 
	 */
	protected static final int getSQLType(String typeIdentifier) {
	    // Trimming and upper-casing make the lookup ignore case and surrounding blanks: " bigint "
	    // yields Types.BIGINT; a null identifier throws NullPointerException.
	    typeIdentifier = typeIdentifier.trim().toUpperCase();
		for ( int i=0; i < jdbcIdentifiers.length; i++ ) {
			if (((String) jdbcIdentifiers[i][1]).equals(typeIdentifier)) {
				return (Integer) jdbcIdentifiers[i][0];
			}
		}
		return Types.OTHER;
	}
	
	/**
	 * Returns the inverse mapping for getSQLType.
	 * @param jdbcType  Any JDBC java.sql.Types type, e.g. Types.BIGINT
	 * @see #getSQLType
	 */
	private static final String getJDBCTypeName(int jdbcType) {
		// Linear search over the same table used by getSQLType; the first row with the code wins.
		for ( int i=0; i < jdbcIdentifiers.length; i++ ) {
			if (((Integer) jdbcIdentifiers[i][0]).intValue() == jdbcType) {
				return (String) jdbcIdentifiers[i][1];
			}
		}
		return "OTHER";
	}
	
	/**
	 * Returns a JDBC type code, e.g. Types.BIGINT for the java type x
	 * @param x any legal java object type
	 * @see java.sql.Types
	 */
	protected final static int getJDBCType(Object x) {
		// Null yields OTHER rather than Types.NULL.
		if (x == null) return Types.OTHER;
		if (x instanceof String) return Types.VARCHAR;
		if (x instanceof java.math.BigDecimal) return Types.NUMERIC;
		if (x instanceof Boolean) return Types.BOOLEAN;
		if (x instanceof Integer) return Types.INTEGER;
		if (x instanceof Long) return Types.BIGINT;
		if (x instanceof Float) return Types.REAL;
		if (x instanceof Double) return Types.DOUBLE;
		if (x instanceof byte[]) return Types.VARBINARY;
		// java.sql.Date, Time and Timestamp extend java.util.Date, so they must be tested before
		// the java.util.Date line or all three would report TIMESTAMP.
		if (x instanceof java.sql.Date) return Types.DATE;
		if (x instanceof java.sql.Time) return Types.TIME;
		if (x instanceof java.sql.Timestamp) return Types.TIMESTAMP;
		if (x instanceof java.util.Date) return Types.TIMESTAMP;
		if (x instanceof Byte) return Types.TINYINT;
		if (x instanceof Short) return Types.SMALLINT;
		if (x instanceof Blob) return Types.BLOB;
		if (x instanceof Clob) return Types.CLOB;
		
		// Any other class, for example Character, yields OTHER.
		return Types.OTHER;
	}

}
