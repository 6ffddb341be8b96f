/*
 * Describes both character types with one class, keyed by the code passed in. Precision is the
 * spec's length, or MAXSTRINGSIZE when there is no spec or the length is 0. The type is case
 * sensitive and searchable with character predicates.
 */
package peltanex.tbx.types.info;

import java.sql.DatabaseMetaData;

import peltanex.tbx.TBConst;
import peltanex.tbx.types.helpers.TSpec;

/**
 * CHAR (4) and VARCHAR (29). A length of 0 stands for char(*).
 */
public final class TBCharInfo extends TBTypeInfo {

	private final int type;

	public TBCharInfo(TSpec spec, int type) {
		super(spec);
		this.type = type;
	}

	public final int getTypeCode() {
		return type;
	}

	public final int getMaxprec() {
		if (spec == null || spec.getStrPrec() == 0)
			return TBConst.MAXSTRINGSIZE;
		return spec.getStrPrec();
	}

	public final String getFullTypeDesc() {
		if (spec == null || spec.getStrPrec() == 0)
			return getTypeName() + "(*)"; //$NON-NLS-1$
		return getTypeName() + "(" + spec.getStrPrec() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public final boolean getCaseSensitive() {
		return true;
	}

	public final int getSearchable() {
		return DatabaseMetaData.typePredChar;
	}

	@Override
	public final String getTypeColSizeExpr(String varName) {
		// The length between the brackets of e.g. varchar(80), char(*) giving getMaxprec().
		String aPrecExpr = new StringBuilder(" substring(").append(varName).append(" from (position('(' in ").append(varName).append(")+1) for (position(')' in ").append(varName).append(") - (position('(' in ").append(varName).append(")+1))) ").toString(); //$NON-NLS-1$ //$NON-NLS-2$
		// The bracket substring is placed twice in the SQL. For a column typed varchar(80) it
		// yields 80, which is then cast to integer. For char(*) it yields *, and the case returns
		// the number baked in here, which is this object's own getMaxprec() at build time and not
		// a value per row.
		return new StringBuilder("(case when (").append(aPrecExpr).append(" = '*' ) then ").append(getMaxprec()).append(" else ").append(aPrecExpr).append(" cast integer end) ").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
