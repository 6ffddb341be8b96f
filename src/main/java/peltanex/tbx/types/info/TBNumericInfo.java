/*
 * Describes the NUMERIC column type for metadata queries. Precision and scale come from the
 * optional TSpec, and default to precision 30 and scale 0 when there is no spec. It also builds
 * SQL text that reads precision and scale back out of a stored type-name column.
 */
package peltanex.tbx.types.info;

import peltanex.tbx.types.helpers.TSpec;

public final class TBNumericInfo extends TBTypeInfo {

	private static final String numeric = "NUMERIC"; //$NON-NLS-1$
	private final static String range_floating = "(*,*)"; //$NON-NLS-1$

	public TBNumericInfo(TSpec spec) {
		super(spec);
	}

	public final int getTypeCode() {
		return 3;
	}

	public String getTypeName() {return String.format(numeric);}

	/**
	 * Example: a spec with precision 10 and scale 2 gives NUMERIC(10,2); with no spec the text is
	 * NUMERIC(*,*).
	 */
	public String getFullTypeDesc() {
		if (spec == null)
			return numeric + range_floating;
		else 
			return String.format("NUMERIC(%s,%s)", getPrecision(), getScale()); //$NON-NLS-1$
	}

	public final int getPrecision() {
		if (spec==null)
			return 30;
		else
			return spec.getPrecision();
	}
	
	public final int getMaxprec() {
		return getPrecision();
	}

	public String getCreateParams() {
		return "PRECISION,SCALE"; //$NON-NLS-1$
	}

	public final boolean getUnsignedAttribute() {
		return false;
	}

	/**
	 * True only when a spec exists and its scale is not zero.
	 */
	public final boolean getFixedPrecScale() {
		if (spec==null)
			return false;
		else {
			if (spec.getScale() == 0)
				return false; // if Scale == 0 return INT like, fixed prec true otherwise							
		}
		return true;
	}
	
	public final int getMinimumScale() {
		return -128;
	}

	public final int getMaximumScale() {
		return 127;
	}

	public final int getScale() {
		if (spec == null)
			return 0;
		else
			return spec.getScale();
	}
	
	@Override
	public final String getTypeColSizeExpr(String varName) {
		String aPrecExpr = new StringBuilder(" substring(").append(varName).append(" from (position('(' in ").append(varName).append(")+1) for (position(',' in ").append(varName).append(") - (position('(' in ").append(varName).append(")+1))) ").toString(); //$NON-NLS-1$ //$NON-NLS-2$
		String retVal =new StringBuilder("(case when (").append(aPrecExpr).append(" = '*' ) then ").append(getMaxprec()).append(" else ").append(aPrecExpr).append(" cast integer end) ").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return retVal;
	}

	@Override
	public final String getTypeDecDigitExpr(String varName) {
		String aPrecExpr = new StringBuilder(" substring(").append(varName).append(" from position(',' in ").append(varName).append(") + 1 for ").append("(position(')' in ").append(varName).append(") - (position(',' in ").append(varName).append(")+1))) ").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String retVal =new StringBuilder("(case when (").append(aPrecExpr).append(" = '*' ) then ").append(getMaxprec()).append(" else ").append(aPrecExpr).append(" cast integer end) ").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return retVal;
	}
}
