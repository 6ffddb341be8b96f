/*
 * Describes type code 2 as a signed type whose maximum precision is the constant MAXPREC_DOUBLE,
 * with the rest from TBTypeInfo.
 */
package peltanex.tbx.types.info;

import peltanex.tbx.TBConst;
import peltanex.tbx.types.helpers.TSpec;

public final class TBDoubleInfo extends TBTypeInfo {

	public TBDoubleInfo(TSpec spec) {
		super(spec);
	}

	public final int getTypeCode() {
		return 2;
	}

	public final int getMaxprec() {
		return TBConst.MAXPREC_DOUBLE;
	}

	public final boolean getUnsignedAttribute() {
		return false;
	}
}
