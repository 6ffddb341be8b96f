/*
 * Answers JDBC result-set column metadata from a QueryDescriptor, passing column numbers unchanged
 * to the descriptor or to the inherited getTypeInfo. Label, column, schema and table names come
 * straight from the descriptor, and type facts come from the column's TBTypeInfo. The JDBC type
 * and class name are derived from the column's type spec. Currency, catalog and writability
 * answers are constants that ignore the column. Each public method except getPlan logs its call
 * and result when TBJDBCLog.LOGGING is on.
 */
package peltanex.jdbc;

import java.sql.SQLException;

import peltanex.tbx.types.helpers.QueryDescriptor;
import peltanex.tbx.types.info.TBTypeInfo;

public class ResultSetMetaData extends MetaData implements
		java.sql.ResultSetMetaData {
	protected ResultSetMetaData(QueryDescriptor desc) throws SQLException {
		// Passes false where ParameterMetaData passes true to the same base constructor.
		super(desc, false);
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, desc);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, null);
		}
	}

	@Override
	public final int getColumnCount() throws SQLException {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, null);
		}

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, colcount);
		}
		return colcount;
	}

	@Override
	public final boolean isAutoIncrement(int column) throws SQLException {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, column);
		}
		boolean res = getTypeInfo(column).getAutoIncrement();
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, res);
		}
		return res;
	}

	@Override
	public final boolean isCaseSensitive(int column) throws SQLException {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, column);
		}
		boolean res = getTypeInfo(column).getCaseSensitive();
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, res);
		}
		return res;
	}

	@Override
	public final boolean isSearchable(int column) throws SQLException {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, column);
		}
		boolean res;
		// Any searchability other than typePredNone counts, so both typePredChar and typePredBasic
		// give true.
		res = getTypeInfo(column).getSearchable() != java.sql.DatabaseMetaData.typePredNone;
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, res);
		}
		return res;
	}

	@Override
	public final boolean isCurrency(int column) throws SQLException {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, column);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, false);
		}
		// Currency is reported false for every column without consulting the type info.
		return false;
	}

	@Override
	public final int getColumnDisplaySize(int column) throws SQLException {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, column);
		}

		TBTypeInfo aTypeInfo = getTypeInfo(column);
		int type = aTypeInfo.getTypeCode();
		int res;

		switch (type) {
		// For native type code 3 the width is the precision plus one when the scale is non-zero.
		// Precision 10 with scale 2 gives 11, and with scale 0 gives 10.
		case 3:
			res = getPrecision(column)
					+ ((getScale(column) != 0) ? 1 : 0);
			break;
		default:
			res = aTypeInfo.getPrecision();
		}
		// A zero width from either branch is reported as 10. With code 3, a precision of 0 and a
		// non-zero scale gives 1, so the fallback does not apply.
		if (res == 0)
			res = 10;
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, res);
		}
		return res;
	}

	@Override
	public final String getColumnLabel(int column) throws SQLException {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, column);
		}

		// The label comes from a separate descriptor lookup from the one getColumnName uses, so
		// the two can differ.
		String res = mQueryDescriptor.getLabelName(column);

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, res);
		}

		return res;
	}

	@Override
	public final String getColumnName(int column) throws SQLException {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, column);
		}

		String res = mQueryDescriptor.getColumnName(column);

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, res);
		}

		return res;
	}

	@Override
	public final String getSchemaName(int column) throws SQLException {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, column);
		}

		String res = mQueryDescriptor.getSchemaName(column);

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, res);
		}

		return res;
	}

	/**
	 * Not part of java.sql.ResultSetMetaData. It returns the raw type code that
	 * getColumnDisplaySize switches on, not the JDBC type.
	 */
	public final int getNativeType(int column) throws SQLException {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, column);
		}
		int res = getTypeInfo(column).getTypeCode();
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, res);
		}
		return res;
	}

	/**
	 * Like getLowField below, this is an extra accessor outside java.sql.ResultSetMetaData that
	 * passes the TBTypeInfo value through unchanged.
	 */
	public final int getHighField(int column) throws SQLException {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, column);
		}
		int res = getTypeInfo(column).getHighField();
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, res);
		}

		return res;
	}

	public final int getLowField(int column) throws SQLException {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, column);
		}
		int res = getTypeInfo(column).getLowField();
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, res);
		}
		return res;
	}

	@Override
	public final String getTableName(int column) throws SQLException {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, column);
		}

		String res = mQueryDescriptor.getTableName(column);

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, res);
		}

		return res;
	}

	@Override
	public final String getCatalogName(int column) throws SQLException {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, column);
		}

		if (TBJDBCLog.LOGGING) {
			// The catalog is the empty string, never null, for every column.
			TBJDBCLog.logJDBCReturnValue(this, "");
		}

		return "";
	}

	@Override
	public final int getColumnType(int column) throws SQLException {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, column);
		}

		// Uses the field type spec, where ParameterMetaData uses the parameter type spec. An
		// unmapped spec gives Types.OTHER.
		TBTypeMapEntry aMapEntry = TBTypeProperties
				.mapToJDBC(mQueryDescriptor.getFieldTspec(column));

		int res = (aMapEntry == null) ? java.sql.Types.OTHER : aMapEntry
				.getJDBCType();

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, res);
		}

		return res;
	}

	@Override
	public final String getColumnTypeName(int column) throws SQLException {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, column);
		}

		TBTypeInfo ti = getTypeInfo(column);
		String res = ti.getTypeName();

		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, res);
		}

		return res;
	}

	@Override
	public final boolean isReadOnly(int column) throws SQLException {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, column);
		}
		// The column index is not checked here or in the two writability methods below, so they
		// return the same constant even for an index past getColumnCount.
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, false);
		}
		return false;
	}

	@Override
	public final boolean isWritable(int column) throws SQLException {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, column);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, true);
		}
		return true;
	}

	@Override
	public final boolean isDefinitelyWritable(int column) throws SQLException {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, column);
		}
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, true);
		}
		return true;
	}

	@Override
	public final String getColumnClassName(int column) throws SQLException {
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCMethodCall(this, column);
		}
		// The class name is derived by the inherited mapClassName from the same field type spec
		// that getColumnType maps.
		String res = mapClassName(mQueryDescriptor.getFieldTspec(column));
		if (TBJDBCLog.LOGGING) {
			TBJDBCLog.logJDBCReturnValue(this, res);
		}
		return res;
	}

	/**
	 * Returns the descriptor's plan string without logging.
	 */
	public final String getPlan() {
		return mQueryDescriptor.getPlan();
	}
}
