/*
 * Answers JDBC parameter metadata for a prepared query by reading each fact from the
 * QueryDescriptor passed at construction, with parameter positions starting at 1. The count and
 * type name come through the shared MetaData base, while mode, JDBC type, class name and name are
 * looked up per position in the descriptor. Most calls log their argument and result when
 * TBJDBCLog.LOGGING is on.
 */
package peltanex.jdbc;

import java.sql.SQLException;

import peltanex.tbx.types.helpers.QueryDescriptor;

public final class ParameterMetaData extends MetaData implements
		java.sql.ParameterMetaData {

	protected ParameterMetaData(QueryDescriptor desc) throws SQLException {
		super(desc, true);
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, desc);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, null);
		}
	}

	@Override
	public final int getParameterCount() throws SQLException {
		return colcount;
	}

	@Override
	public final int getParameterMode(int param) throws SQLException {
		// The descriptor returns a mode byte: 66 maps to parameterModeInOut, 73 to
		// parameterModeIn, 79 to parameterModeOut, and any other byte falls through to
		// parameterModeUnknown.
		byte pmode = mQueryDescriptor.getParamMode(param);
		switch (pmode) {
		case 66:
			return ParameterMetaData.parameterModeInOut;
		case 73:
			return ParameterMetaData.parameterModeIn;
		case 79:
			return ParameterMetaData.parameterModeOut;
		}
		return ParameterMetaData.parameterModeUnknown;
	}

	@Override
	public final int getParameterType(int param) throws SQLException {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, param);
		}
		TBTypeMapEntry aMapEntry = TBTypeProperties.mapToJDBC(mQueryDescriptor
				.getParamTspec(param));
		// A type spec with no JDBC mapping entry is reported as Types.OTHER instead of failing.
		int res = (aMapEntry == null) ? java.sql.Types.OTHER : aMapEntry
				.getJDBCType();
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, res);
		}
		return res;
	}

	@Override
	public final String getParameterClassName(int param) throws SQLException {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, param);
		}
		String res = mapClassName(mQueryDescriptor.getParamTspec(param));
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, res);
		}
		return res;
	}

	@Override
	public final String getParameterTypeName(int param) throws SQLException {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, param);
		}
		String res = getTypeInfo(param).getTypeName();
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, res);
		}
		return res;

	}

	public final String getParameterName(int param) throws SQLException {
		return mQueryDescriptor.getParamName(param);
	}

	/**
	 * Exact matches win over case-insensitive ones, so a case-insensitive hit is taken only when
	 * no name matches exactly. Positions start at 1, as getParameterName takes them. Returns
	 * -1 when no name matches, and a null name throws NullPointerException.
	 */
	public final int getParameterPosition(String name) throws SQLException {
		int ii;
		// getParameterCount is re-read on each pass. A parameter whose name is null never matches,
		// because equals and equalsIgnoreCase return false for a null argument.
		for (ii = 1; ii <= getParameterCount(); ii++) {
			if (name.equals(getParameterName(ii))) {
				return ii;
			}
		}

		for (ii = 1; ii <= getParameterCount(); ii++) {
			if (name.equalsIgnoreCase(getParameterName(ii))) {
				return ii;
			}
		}

		return -1;
	}

}
