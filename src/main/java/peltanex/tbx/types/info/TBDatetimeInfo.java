/*
 * Describes type code 8, which is named and sized by the spec's high and low qualifier fields.
 * Those fields index the name and precision tables of TBTimespanInfo. With no spec, the name is
 * plain datetime and the precision is 0.
 */
package peltanex.tbx.types.info;

import peltanex.tbx.types.helpers.TSpec;

public final class TBDatetimeInfo extends TBTypeInfo {

	public TBDatetimeInfo(TSpec spec) {
		super(spec);
	}

	public final int getTypeCode() {
		return 8;
	}

	public String getTypeName() {
		if (spec == null)
			return "datetime"; //$NON-NLS-1$
		return String.format("datetime[%s:%s]", TBTimespanInfo.fieldNames[spec.getHighf()], TBTimespanInfo.fieldNames[spec.getLowf()]); //$NON-NLS-1$
	}

	public final int getMaxprec() {
		if (spec == null)
			return 0;
		// every field, MS..YY, plus one separator between two fields
		int prec = spec.getHighf() - spec.getLowf();
		for (int i = spec.getLowf(); i <= spec.getHighf(); i++)
			prec += TBTimespanInfo.mPrecisions[i];
		return prec;
	}
}
