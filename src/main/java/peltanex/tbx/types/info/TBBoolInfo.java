/*
 * Describes type code 11, with the fixed maximum precision MAXPREC_BOOL and all other behaviour
 * taken from TBTypeInfo.
 */
package peltanex.tbx.types.info;

import peltanex.tbx.TBConst;
import peltanex.tbx.types.helpers.TSpec;

public final class TBBoolInfo extends TBTypeInfo {

	public TBBoolInfo(TSpec spec) {
		super(spec);
	}

	public final int getTypeCode() {
		return 11;
	}

	public final int getMaxprec() {
		return TBConst.MAXPREC_BOOL;
	}
}
