/*
 * Describes type code 1, changing only the code and precision from TBSmallintInfo; TBBigintInfo
 * extends it in turn.
 */
package peltanex.tbx.types.info;

import peltanex.tbx.TBConst;
import peltanex.tbx.types.helpers.TSpec;

public class TBIntegerInfo extends TBSmallintInfo {

	public TBIntegerInfo(TSpec spec) {
		super(spec);
	}

	public int getTypeCode() {
		return 1;
	}

	public int getMaxprec() {
		return TBConst.MAXPREC_INTEGER;
	}
}
