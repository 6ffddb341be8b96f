/*
 * Describes type code 12, whose length comes from the spec. With no spec or a length of 0 it means
 * the largest size and shows as (*) in the full description; otherwise it is the given length. The
 * type is not searchable and reports radix 16.
 */
package peltanex.tbx.types.info;

import java.sql.DatabaseMetaData;

import peltanex.tbx.TBConst;
import peltanex.tbx.types.helpers.TSpec;

public final class TBBincharInfo extends TBTypeInfo {

	public TBBincharInfo(TSpec spec) {
		super(spec);
	}

	public final int getTypeCode() {
		return 12;
	}

	public final int getMaxprec() {
		// the 4-byte length prefix shares the attribute with the bytes
		if (spec == null || spec.getStrPrec() == 0)
			return TBConst.MAXATTRSIZE - 4;
		return spec.getStrPrec();
	}

	public final String getFullTypeDesc() {
		if (spec == null || spec.getStrPrec() == 0)
			return getTypeName() + "(*)"; //$NON-NLS-1$
		return getTypeName() + "(" + spec.getStrPrec() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public final int getSearchable() {
		return DatabaseMetaData.typePredNone;
	}

	public final int getNumPrecRadix() {
		return 16;
	}
}
