/*
 * Keeps the tiny-int behaviour but uses type code 6 and maximum precision 5.
 */
package peltanex.tbx.types.info;

import peltanex.tbx.types.helpers.TSpec;

public class TBSmallintInfo extends TBTinyintInfo {

	public TBSmallintInfo(TSpec spec) {
		super(spec);
	}

	public int getTypeCode() {
		return 6;
	}

	public int getMaxprec() {
		return 5;
	}
}
