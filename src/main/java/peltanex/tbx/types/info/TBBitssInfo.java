/*
 * Describes both bit types with one class, keyed by the code passed in. Precision is the spec's
 * length, or MAXPREC_BITS when there is no spec or the length is 0, with radix 2 and no search
 * predicates.
 */
package peltanex.tbx.types.info;

import java.sql.DatabaseMetaData;

import peltanex.tbx.TBConst;
import peltanex.tbx.types.helpers.TSpec;

/**
 * BITS (14) and BITS2 (30).
 */
public final class TBBitssInfo extends TBTypeInfo {

	private final int type;

	public TBBitssInfo(TSpec spec, int type) {
		super(spec);
		this.type = type;
	}

	public final int getTypeCode() {
		return type;
	}

	public final int getMaxprec() {
		if (spec == null || spec.getStrPrec() == 0)
			return TBConst.MAXPREC_BITS;
		return spec.getStrPrec();
	}

	public final int getSearchable() {
		return DatabaseMetaData.typePredNone;
	}

	public final int getNumPrecRadix() {
		return 2;
	}
}
