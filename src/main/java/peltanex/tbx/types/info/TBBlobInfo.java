/*
 * Describes the two large object types by the code passed in. Both share MAXPREC_BLOB; only code
 * 34 reports character searchability and code 13 reports none.
 */
package peltanex.tbx.types.info;

import java.sql.DatabaseMetaData;

import peltanex.tbx.TBConst;
import peltanex.tbx.types.helpers.TSpec;

/**
 * BLOB (13) and CLOB (34).
 */
public final class TBBlobInfo extends TBTypeInfo {

	private final int type;

	public TBBlobInfo(TSpec spec, int type) {
		super(spec);
		this.type = type;
	}

	public final int getTypeCode() {
		return type;
	}

	public final int getMaxprec() {
		return TBConst.MAXPREC_BLOB;
	}

	public final int getSearchable() {
		return type == 34 ? DatabaseMetaData.typePredChar : DatabaseMetaData.typePredNone;
	}
}
