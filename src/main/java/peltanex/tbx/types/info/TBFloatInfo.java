/*
 * Describes type code 7 as a signed type whose maximum precision is MAXPREC_FLOAT, with the rest
 * from TBTypeInfo.
 */
package peltanex.tbx.types.info;

import peltanex.tbx.TBConst;
import peltanex.tbx.types.helpers.TSpec;

public final class TBFloatInfo extends TBTypeInfo {

	public TBFloatInfo(TSpec spec) {
		super(spec);
	}

	public final int getTypeCode() {
		return 7;
	}

	public final int getMaxprec() {
		return TBConst.MAXPREC_FLOAT;
	}

	public final boolean getUnsignedAttribute() {
		return false;
	}
}
