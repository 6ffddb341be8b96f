/*
 * Base for per-type metadata. createTypeInfo maps a numeric type code to a subclass that holds the
 * optional TSpec, and callers then read catalogue-style properties from it. Defaults chain through
 * overridable hooks: getPrecision follows getMaxprec and getScale follows getMaximumScale unless a
 * subclass replaces them. The name-based methods all start from getTypeName.
 */
package peltanex.tbx.types.info;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import peltanex.jdbc.TBException;
import peltanex.jdbc.TBTypeProperties;
import peltanex.tbx.types.helpers.TSpec;

public abstract class TBTypeInfo {

	protected TSpec spec;

	protected TBTypeInfo(TSpec tspec) {
		spec = tspec;
	}

	/**
	 * Codes 13 and 34 share the blob class and keep their own code. Codes 28 and 29 both build a
	 * char info with code 29. Any unlisted code, such as 10, throws SQLException 30036 with the
	 * code as text.
	 */
	public static final TBTypeInfo createTypeInfo(int type, TSpec tspec)
		throws SQLException
	{
		switch (type) {
		case 1:
			return new TBIntegerInfo(tspec);
		case 2:
			return new TBDoubleInfo(tspec);
		case 3:
			return new TBNumericInfo(tspec);
		case 4:
			return new TBCharInfo(tspec, 4);
		case 5:
			return new TBTinyintInfo(tspec);
		case 6:
			return new TBSmallintInfo(tspec);
		case 7:
			return new TBFloatInfo(tspec);			
		case 8:
			return new TBDatetimeInfo(tspec);
		case 9:
			return new TBTimespanInfo(tspec);
		case 11:
			return new TBBoolInfo(tspec);
		case 12:
			return new TBBincharInfo(tspec);
		case 13:
		case 34:
			return new TBBlobInfo(tspec, type);
		case 14:
			return new TBBitssInfo(tspec, 14);
		case 15:
			return new TBNulltypInfo(tspec);
		case 28:
		case 29:
			return new TBCharInfo(tspec, 29);
		case 30:
			return new TBBitssInfo(tspec, 30);
		case 31:
			return new TBBigintInfo(tspec);
		default:
			throw TBException.getSQLException(30036, new String[] {Integer.toString(type)});
		}
	}

	public static final TBTypeInfo createTypeInfo(TSpec aTypeSpec) throws SQLException
	{
		// The spec must be non-null, because its type is read before dispatch.
		return createTypeInfo(aTypeSpec.getType(), aTypeSpec);
	}

	public abstract int getTypeCode();

	public String getTypeName() {
		return TBTypeProperties.getTBTypeName(getTypeCode());
	}

	public final String getLocalTypeName()
	{
		return getTypeName();
	}
	
	public boolean getAutoIncrement() {
		return false;
	}
	
	public String getFullTypeDesc() {
		return getTypeName();
	}
	
	public int getPrecision() {
		return getMaxprec();
	}
	
	public String getLiteralPrefix() {
		return ""; //$NON-NLS-1$
	}

	public String getLiteralSuffix() {
		return "";		 //$NON-NLS-1$
	}
	
	public int getSearchable() {
		return DatabaseMetaData.typePredBasic;
	}
	
	public String getCreateParams() {
		return ""; //$NON-NLS-1$
	}

	
	public final int getNullable() {
		return DatabaseMetaData.typeNullable;
	}
	
	public boolean getCaseSensitive() {
		return false;
	}
	
	public boolean getUnsignedAttribute() {
		return true;
	}
	
	public boolean getFixedPrecScale() {
		return false;
	}
	
	public int getMinimumScale() {
		return 0;
	}
	
	public int getMaximumScale() {
		return 0;
	}
	
	public int getLowField() {
		return 0;
	}
	
	public int getHighField() {
		return 0;
	}
	
	public int getScale() {
		return getMaximumScale();
	}
	
	public int getNumPrecRadix() {
		return 10;
	}
	
	public abstract int getMaxprec();

	/**
	 * With no spec, the pattern matches any name that starts with getTypeName(); with a spec, the
	 * name must equal getFullTypeDesc(). For column t and NUMERIC without a spec the result is "t
	 * like 'NUMERIC%' ".
	 */
	public String getTypeLikeExpr(String varName)
	{
		String aLikeExpr;
		if (spec == null)
			aLikeExpr = getTypeName()+"%"; //$NON-NLS-1$
		else
			aLikeExpr = getFullTypeDesc();
		return new StringBuilder(String.valueOf(varName)).append(" like '").append(aLikeExpr).append("' ").toString();   //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
    }
	
	/**
	 * Returns a constant literal; TBNumericInfo replaces it with an expression evaluated per row.
	 */
	public String getTypeColSizeExpr(String varName) {
		return Integer.toString(getPrecision());
	}

	public String getTypeDecDigitExpr(String varName) {
		return "0";	//$NON-NLS-1$	
	}
}
