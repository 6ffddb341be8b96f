/*
 * A 32-bit integer type built on the bigint type's long value field, reporting type code 1 and
 * encoding its value as 4 bytes.
 */
package peltanex.tbx.types;

import java.sql.SQLException;

public final class TBInteger extends TBBigint {

	public TBInteger() {
	}

	public TBInteger(int i) {
		value = Long.valueOf(i);
	}

	public TBInteger(byte[] attribute) throws SQLException {
		setInt(readInteger(attribute, 0));
	}

	public void setBytes(byte[] attribute) throws SQLException {
		setInt(readInteger(attribute, 0));
	}


	public final int getTBType() {
		return 1;
	}
	
	public final byte[] getInternalValue() {
		if (isNull())			return new byte[0];		
		byte[] b = new byte[4];
		try {
			insertInteger(b, 0, getInt());
		} catch (SQLException e) 		{  // should never happen
		}				
		return b;
	}
	
	public final void setInt(int x) {
		value = Long.valueOf(x);
	}
	
	public final void setLong(long x) throws SQLException {
		// The cast keeps only the low 32 bits: 4294967297 is stored as 1.
		setInt((int)x);
	}
	
}
