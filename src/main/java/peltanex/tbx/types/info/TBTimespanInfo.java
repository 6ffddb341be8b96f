/*
 * Describes the timespan type. Its name and maximum precision come from the spec's high and low
 * field indices into the fieldNames and mPrecisions tables.
 */
package peltanex.tbx.types.info;

import peltanex.tbx.types.helpers.TSpec;

public final class TBTimespanInfo extends TBTypeInfo
{
    public TBTimespanInfo(TSpec spec) {
		super(spec);
  	}

	public final int getTypeCode() {
		return 9;
	}

	static int[] mPrecisions = {3,2,2,2,2,2,4};
	static String[] fieldNames =  {"MS","SS","MI","HH","DD","MO","YY"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$

	private String decode(int index) {
		return fieldNames[index];
	}

	/**
	 * Example: high field 4 and low field 0 give timespan[DD:MS].
	 */
	public String getTypeName() {
		if (spec == null)
			return "timespan"; //$NON-NLS-1$
		else
			return String.format("timespan[%s:%s]", decode(spec.getHighf()), decode(spec.getLowf())); //$NON-NLS-1$
	}

	public final String getLiteralPrefix() {
		return new StringBuilder(String.valueOf(getFullTypeDesc())).append("(").toString(); //$NON-NLS-1$
	}

	public final String getLiteralSuffix() {
		return ")"; //$NON-NLS-1$
	}

	/**
	 * Sums mPrecisions from the low field up to but not including the high one, then adds 10 and
	 * the field distance. For low 1 and high 3 this is 2+2+10+2 = 16.
	 */
	public final int getMaxprec() 
	{
		if (spec == null)
			return 0;
		
		int	prec = 0;
		int lowF = spec.getLowf();
		int highF = spec.getHighf();
		
		for(int i=lowF;i<=highF-1;i++)
			prec += mPrecisions[i];
		prec += 10;
		prec += highF - lowF;
		return prec;
	}

	public final boolean getUnsignedAttribute() {
		return false;
	}

}
