package peltanex.jdbc;

import java.sql.SQLException;

import peltanex.tbx.types.helpers.TSpec;
import peltanex.tbx.types.info.TBTypeInfo;

/**
 * One JDBC-to-Peltanex type pairing. A null spec marks a generic mapping that matches any spec of
 * its Peltanex type.
 */
public final class TBTypeMapEntry {

    private final TSpec mSpec;
    private final int mJDBCType;
    private final int mTBType;

    protected TBTypeMapEntry(int aJDBCType, int aTBType, TSpec aSpec) {
	mSpec = aSpec;
	mJDBCType = aJDBCType;
	mTBType = aTBType;
    }

    protected final TSpec getTypeSpec() {
	return (mSpec);
    }

    public final int getJDBCType() {
	return (mJDBCType);
    }

    public final int getTBType() {
	return (mTBType);
    }

    /**
     * Generic entries build the info from the type code, the others from their spec.
     */
    protected final TBTypeInfo getTBTypeInfo() throws SQLException {
	return (mSpec == null ? TBTypeInfo.createTypeInfo(
		mTBType, mSpec) : TBTypeInfo.createTypeInfo(mSpec));
    }

    protected final boolean isGenericMapping() {
	return (mSpec == null);
    }
}
