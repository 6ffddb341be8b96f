/*
 * Describes type code 31 by inheriting everything from TBIntegerInfo except the type code and its
 * maximum precision, MAXPREC_BIGINT.
 */
package peltanex.tbx.types.info;

import peltanex.tbx.TBConst;
import peltanex.tbx.types.helpers.TSpec;

public final class TBBigintInfo extends TBIntegerInfo {

	public TBBigintInfo(TSpec spec) {
		super(spec);
	}

	public int getTypeCode() {
		return 31;
	}

	public int getMaxprec() {
		return TBConst.MAXPREC_BIGINT;
	}
}
