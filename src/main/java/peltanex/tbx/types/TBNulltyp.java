/*
 * Represents an SQL NULL of a given type code: it always reports null, each getter here returns
 * null, zero or false, and setNull and setBytes do nothing. readValue still moves the buffer past
 * the value's bytes so that the next value is read from the right place.
 */
package peltanex.tbx.types;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.ByteBuffer;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.types.helpers.TBObjectBase;

public final class TBNulltyp extends TBObjectBase
{
	public Blob getBlob() throws SQLException {
		return null;
	}
	public Clob getClob() throws SQLException {
		return null;
	}
	/**
	 * Type code reported by getTBType; it is 15 unless the constructor supplies another.
	 */
	private int type = 15;

	public TBNulltyp() {
	}

	public TBNulltyp(int type) {
		this.type = type;
	}

	@Override
	public final byte[] getInternalValue() {
		// An empty encoding, the same as a null value of the other types gives.
		return new byte[0];
	}
	@Override
	public boolean getBoolean() throws SQLException {
		return false;
	}
	@Override
	public byte getByte() throws SQLException {
		return 0;
	}
	@Override
	public short getShort() throws SQLException { 
			return 0;	}
	@Override
	public int getInt() throws SQLException { 
			return 0;	}
	@Override
	public Date getDate(Calendar cal) throws SQLException { 		return null;	}
	@Override
	public Time getTime(Calendar cal) throws SQLException { 		return null;	}
	@Override
	public Timestamp getTimestamp(Calendar cal) throws SQLException { 		return null;	}
	@Override
	public Ref getRef() throws SQLException { 		return null;	}
	@Override
	public URL getURL() throws SQLException { return null; }
	@Override
	public Array getArray() throws SQLException { return null; }
	
	public final int getTBType() {
			return type;	}
	public final boolean isNull() {		return true;	}
	/**
	 * There is nothing to clear, because the object is always null.
	 */
	public final void setNull() {	}
	public final String getString() {		return null;	}
	public final long getLong() throws SQLException {		return 0;	}
	public final float getFloat() throws SQLException {			return 0;	}
	public final double getDouble() throws SQLException {			return 0;	}
	public final BigDecimal getBigDecimal() throws SQLException {		return null;	}
	@Override
	public final  byte[] getBytes() throws SQLException {
		return null;
	}
	@Override
	public final  Date getDate() throws SQLException {
		return null;
	}
	@Override
	public final  Time getTime() throws SQLException {
		return null;
	}
	@Override
	public final  Timestamp getTimestamp() throws SQLException {
		return null;
	}
	@Override
	public final  InputStream getAsciiStream()
			throws SQLException {
		return null;
	}
	@Override
	public final  InputStream getUnicodeStream()
			throws SQLException {
		return null;
	}
	@Override
	public final  InputStream getBinaryStream()
			throws SQLException {
		return null;
	}
	@Override
	public final  Reader getCharacterStream()
			throws SQLException {
		return null;
	}
	
	/**
	 * Incoming bytes are discarded.
	 */
	@Override
	public void setBytes(byte[] x) throws SQLException {
			}
	

	public void readValue(TBXConnectionIf con, ByteBuffer b, int length) throws SQLException {
		// A zero or negative length leaves the position unchanged.
		if(length <= 0)
			return; // nothing
		// skip
		int cp = b.position(); 
		// Skips exactly length bytes; if that goes past the limit, ByteBuffer.position throws
		// IllegalArgumentException.
		b.position(cp + length);
	}
}
