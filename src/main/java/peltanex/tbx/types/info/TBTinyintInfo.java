/*
 * Describes the smallest integer type: code 5, maximum precision 3, signed, fixed precision and
 * scale, and reported as auto-increment. Subclasses can change the code and precision, but not
 * these final flags.
 */
package peltanex.tbx.types.info;

import peltanex.tbx.types.helpers.TSpec;

public class TBTinyintInfo extends TBTypeInfo
{	
    public TBTinyintInfo(TSpec spec)
    {
        super(spec);
    }

	public final boolean getAutoIncrement() {
		return true;
	}

	public int getTypeCode()
    {
        return 5;
    }

    public int getMaxprec()
    {
        return 3;
    }

    public final boolean getUnsignedAttribute()
    {
        return false;
    }

	public final boolean getFixedPrecScale() {
		return true;
	}

}
