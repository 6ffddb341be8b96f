/*
 * Describes type code 15, which has no size: its maximum precision is always 0.
 */
package peltanex.tbx.types.info;

import peltanex.tbx.types.helpers.TSpec;

public final class TBNulltypInfo extends TBTypeInfo {

	public TBNulltypInfo(TSpec spec) {
		super(spec);
	}

	public final int getTypeCode() {
		return 15;
	}

	public final int getMaxprec() {
		return 0;
	}
}
