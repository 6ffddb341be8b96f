package peltanex.tbx.types.helpers;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

import peltanex.jdbc.TBTypeProperties;
import peltanex.jdbc.TBException;

/**
 * Default for every value type: each accessor and mutator throws a conversion error unless a
 * subclass overrides it. Narrow integer and boolean access is routed through getLong and setLong.
 */
public abstract class TBObjectBase implements TBObject
{
	@Override
	public int getTBType()
	{
		// Subclasses report their own type here; the value only feeds the type name shown in
		// conversion errors.
		return 15;
	}

	@Override
	public String toString()
	{
		// toString never throws; if getString fails it falls back to the identity string from
		// Object.
		try
		{
			return getString();
		}
		catch (SQLException e)
		{
			return super.toString();
		}
	}

	@Override
	public boolean getBoolean() throws SQLException
	{
		final long lv = getLong();
		// Only 0 and 1 are accepted; any other value, such as 2 or -1, is a conversion error
		// rather than true.
		if (lv == 0)
			return false;
		else if (lv == 1)
			return true;
		else
			throw TBException.getSQLException(30034);
	}

	@Override
	public byte getByte() throws SQLException
	{
		final long lv = getLong();
		// Range check before the cast, so 200 throws instead of wrapping to -56.
		if (lv <= Byte.MAX_VALUE && lv >= Byte.MIN_VALUE)
			return (byte) lv;
		else
			throw TBException.getSQLException(30034);
	}

	@Override
	public short getShort() throws SQLException
	{
		final long lv = getLong();
		if (lv <= Short.MAX_VALUE && lv >= Short.MIN_VALUE)
			return (short) lv;
		else
			throw TBException.getSQLException(30034);
	}

	@Override
	public int getInt() throws SQLException
	{
		final long lv = getLong();
		if (lv <= Integer.MAX_VALUE && lv >= Integer.MIN_VALUE)
			return (int) lv;
		else
			throw TBException.getSQLException(30034);

	}

	@Override
	public long getLong() throws SQLException
	{
		// getBoolean, getByte, getShort and getInt all read through this, so a subclass that
		// supports long gets those conversions too, and one that doesn't reports the failure as a
		// long conversion.
		throw readException(getTBType(), null, long.class.getName());
	}

	@Override
	public float getFloat() throws SQLException
	{
		throw readException(getTBType(), null, float.class.getName());
	}

	@Override
	public double getDouble() throws SQLException
	{
		throw readException(getTBType(), null, double.class.getName());
	}

	@Override
	public BigDecimal getBigDecimal() throws SQLException
	{
		throw readException(getTBType(), null, BigDecimal.class.getName());
	}

	@Override
	public byte[] getBytes() throws SQLException
	{
		throw readException(getTBType(), null, byte[].class.getName());
	}

	@Override
	public Date getDate() throws SQLException
	{
		throw readException(getTBType(), null, Date.class.getName());
	}

	@Override
	public Date getDate(Calendar cal) throws SQLException
	{
		// The Calendar is ignored, so the result is the same as without one.
		return getDate();
	}

	@Override
	public Time getTime() throws SQLException
	{
		throw readException(getTBType(), null, Time.class.getName());
	}

	@Override
	public Time getTime(Calendar cal) throws SQLException
	{
		return getTime();
	}

	@Override
	public Timestamp getTimestamp() throws SQLException
	{
		throw readException(getTBType(), null, Timestamp.class.getName());
	}

	@Override
	public Timestamp getTimestamp(Calendar cal) throws SQLException
	{
		return getTimestamp();
	}

	@Override
	public InputStream getAsciiStream() throws SQLException
	{
		throw readException(getTBType(), null, "AsciiStream");
	}

	@Override
	public InputStream getUnicodeStream() throws SQLException
	{
		throw readException(getTBType(), null, "UnicodeStream");
	}

	@Override
	public InputStream getBinaryStream() throws SQLException
	{
		throw readException(getTBType(), null, "BinaryStream");
	}

	@Override
	public Reader getCharacterStream() throws SQLException
	{
		throw readException(getTBType(), null, "CharacterStream");
	}

	@Override
	public Ref getRef() throws SQLException
	{
		throw readException(getTBType(), null, Ref.class.getName());
	}

	@Override
	public URL getURL() throws SQLException
	{
		throw readException(getTBType(), null, URL.class.getName());
	}

	@Override
	public Blob getBlob() throws SQLException
	{
		throw readException(getTBType(), null, Blob.class.getName());
	}

	@Override
	public Clob getClob() throws SQLException
	{
		throw readException(getTBType(), null, Clob.class.getName());
	}

	@Override
	public Array getArray() throws SQLException
	{
		throw readException(getTBType(), null, Array.class.getName());
	}

	@Override
	public void setBoolean(boolean x) throws SQLException
	{
		// True is stored as 1 and false as 0, which getBoolean reads back.
		setLong(x ? 1 : 0);
	}

	@Override
	public void setByte(byte x) throws SQLException
	{
		setLong(x);
	}

	@Override
	public void setShort(short x) throws SQLException
	{
		setLong(x);
	}

	@Override
	public void setInt(int x) throws SQLException
	{
		setLong(x);
	}

	@Override
	public void setLong(long x) throws SQLException
	{
		// Narrow setters and setBoolean all land here, so a type that rejects long reports the
		// failure as a long conversion even when setInt or setBoolean was called.
		throw writeException(long.class.getName(), getTBType(), null);
	}

	@Override
	public void setFloat(float x) throws SQLException
	{
		throw writeException(float.class.getName(), getTBType(), null);
	}

	@Override
	public void setDouble(double x) throws SQLException
	{
		throw writeException(double.class.getName(), getTBType(), null);
	}

	@Override
	public void setBigDecimal(BigDecimal x) throws SQLException
	{
		throw writeException(BigDecimal.class.getName(), getTBType(), null);
	}

	@Override
	public void setString(String x) throws SQLException
	{
		throw writeException(String.class.getName(), getTBType(), null);
	}

	@Override
	public void setBytes(byte x[]) throws SQLException
	{
		throw writeException(byte[].class.getName(), getTBType(), null);
	}

	@Override
	public void setDate(Date x) throws SQLException
	{
		throw writeException(Date.class.getName(), getTBType(), null);
	}

	@Override
	public void setDate(Date x, Calendar cal) throws SQLException
	{
		setDate(x);
	}

	@Override
	public void setTime(Time x) throws SQLException
	{
		throw writeException(Time.class.getName(), getTBType(), null);
	}

	@Override
	public void setTime(Time x, Calendar cal) throws SQLException
	{
		setTime(x);
	}

	@Override
	public void setTimestamp(Timestamp x) throws SQLException
	{
		throw writeException(Timestamp.class.getName(), getTBType(), null);
	}

	@Override
	public void setTimestamp(Timestamp x, Calendar cal) throws SQLException
	{
		setTimestamp(x);
	}

	@Override
	public void setAsciiStream(java.io.InputStream x, int length) throws SQLException
	{
		throw writeException("AsciiStream", getTBType(), null);
	}

	@Override
	@SuppressWarnings("deprecation")
	public void setUnicodeStream(java.io.InputStream x, int length) throws SQLException
	{
		throw writeException("UnicodeStream", getTBType(), null);
	}

	@Override
	public void setBinaryStream(java.io.InputStream x, int length) throws SQLException
	{
		throw writeException("BinaryStream", getTBType(), null);
	}

	@Override
	public void setCharacterStream(java.io.Reader reader, int length) throws SQLException
	{
		throw writeException("CharacterStream", getTBType(), null);
	}

	@Override
	public void setRef(Ref x) throws SQLException
	{
		throw writeException(Ref.class.getName(), getTBType(), null);
	}

	@Override
	public void setBlob(Blob x) throws SQLException
	{
		throw writeException(Blob.class.getName(), getTBType(), null);
	}

	@Override
	public void setClob(Clob x) throws SQLException
	{
		throw writeException(Clob.class.getName(), getTBType(), null);
	}

	@Override
	public void setArray(Array x) throws SQLException
	{
		throw writeException(Array.class.getName(), getTBType(), null);
	}

	@Override
	public void setURL(URL x) throws SQLException
	{
		throw writeException(URL.class.getName(), getTBType(), null);
	}

	protected SQLException readException(final int tbType, final String tbTypeQual, final String javaType)
	{
		// Arguments are the database type name then the Java type; writeException uses the reverse
		// order. The qualifier is appended with no separator.
		return TBException.getSQLException(30033, new String[] {
				TBTypeProperties.getTBTypeName(tbType) + (tbTypeQual == null ? "" : tbTypeQual), javaType});
	}

	protected SQLException writeException(final String javaType, final int tbType, final String tbTypeQual)
	{
		return TBException.getSQLException(30032, new String[] {javaType,
				TBTypeProperties.getTBTypeName(tbType) + (tbTypeQual == null ? "" : tbTypeQual)});
	}

	private int unsignedInt(final byte b)
	{
		// Masking drops sign extension, so the byte 0xF0 adds 240 instead of -16.
		return b & 0xFF;
	}

	/**
	 * Read a byte array as a long representation. The lowest byte array
	 * position is the most significant byte.
	 * 
	 * @param srcArray The array to read from.
	 * @param position The starting position within the array.
	 * @return The long value read.
	 * @throws SQLException If bytes can not be read from given position.
	 */
	protected long readLong(final byte[] srcArray, final int position) throws SQLException
	{
		// Requires bytes position to position + 7; a shorter array throws before any byte is read.
		testArrayLength(srcArray, position + 8);
		long l = 0;
		for (int i = 0; i < 8; i++)
		{
			// Shift before adding so the first byte ends up in the top eight bits; bytes 00 00 00
			// 00 00 00 01 02 give 258.
			l <<= 8;
			l += unsignedInt(srcArray[i + position]);
		}
		return l;
	}

	/**
	 * Read a byte array as a integer representation. The lowest byte array
	 * position is the most significant byte.
	 * 
	 * @param srcArray The array to read from.
	 * @param position The starting position within the array.
	 * @return The integer value read.
	 * @throws SQLException If bytes can not be read from given position.
	 */
	protected int readInteger(final byte[] srcArray, final int position) throws SQLException
	{
		testArrayLength(srcArray, position + 4);
		final int ch1 = unsignedInt(srcArray[0 + position]);
		final int ch2 = unsignedInt(srcArray[1 + position]);
		final int ch3 = unsignedInt(srcArray[2 + position]);
		final int ch4 = unsignedInt(srcArray[3 + position]);
		// A first byte of 0x80 or more sets the sign bit, so 0xFF 0xFF 0xFF 0xFE gives -2.
		return (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0);
	}

	protected float readFloat(final byte[] srcArray, final int position) throws SQLException
	{
		return Float.intBitsToFloat(readInteger(srcArray, position));
	}

	protected double readDouble(final byte[] srcArray, final int position) throws SQLException
	{
		return Double.longBitsToDouble(readLong(srcArray, position));
	}

	/**
	 * Reads the wire form of the value; for most types the same layout that setBytes takes.
	 */
	@Override
	public void setFromBytes(final byte[] attribute) throws SQLException
	{
		setBytes(attribute);
	}

	/**
	 * Read a byte array as a short representation. The lowest byte array
	 * position is the most significant byte.
	 * 
	 * @param srcArray The array to read from.
	 * @param position The starting position within the array.
	 * @return The short value read.
	 * @throws SQLException If bytes can not be read from given position.
	 */
	protected short readShort(final byte[] srcArray, final int position) throws SQLException
	{
		testArrayLength(srcArray, position + 2);
		final int ch1 = unsignedInt(srcArray[0 + position]);
		final int ch2 = unsignedInt(srcArray[1 + position]);
		// The cast makes the result signed: 0xFF 0xFF gives -1, where readUnsignedShort gives
		// 65535.
		return (short) ((ch1 << 8) + (ch2 << 0));
	}

	/**
	 * Read a byte array as a unsigned short representation. The lowest byte
	 * array position is the most significant byte.
	 * 
	 * @param srcArray The array to read from.
	 * @param position The starting position within the array.
	 * @return The unsigned short value read.
	 * @throws SQLException If bytes can not be read from given position.
	 */
	protected int readUnsignedShort(final byte[] srcArray, final int position) throws SQLException
	{
		testArrayLength(srcArray, position + 2);
		final int ch1 = unsignedInt(srcArray[0 + position]);
		final int ch2 = unsignedInt(srcArray[1 + position]);
		return (ch1 << 8) + (ch2 << 0);
	}

	/**
	 * Inserts a long value into a byte array. The lowest byte array position is
	 * the most significant byte.
	 * 
	 * @param destArray The array to be filled.
	 * @param position The starting position within the array.
	 * @param value The long value to be inserted
	 * @throws SQLException If array.length - position is smaller then required
	 *             bytes.
	 */
	protected void insertLong(final byte[] destArray, int position, long value) throws SQLException
	{
		// position now marks the end of the field; the loop fills from the last byte backwards,
		// least significant first.
		position += 8;
		testArrayLength(destArray, position);
		for (int i = 1; i < 9; i++)
		{
			destArray[position - i] = (byte) (value & 0xFF);
			// Eight shifts cover all 64 bits, so the sign extension of the arithmetic shift never
			// reaches a written byte.
			value >>= 8;
		}
	}

	/**
	 * Inserts a integer value into a byte array. The lowest byte array position
	 * is the most significant byte.
	 * 
	 * @param destArray The array to be filled.
	 * @param position The starting position within the array.
	 * @param value The integer value to be inserted
	 * @throws SQLException If array.length - position is smaller then required
	 *             bytes.
	 */
	protected void insertInteger(final byte[] destArray, final int position, final int value) throws SQLException
	{
		testArrayLength(destArray, position + 4);
		// The mask keeps only the top byte; the arithmetic shift may sign-extend it, but the cast
		// to byte keeps the right bits.
		destArray[position + 0] = (byte) ((value & (~(0xffffff))) >> 24);
		destArray[position + 1] = (byte) ((value & 0xff0000) >> 16);
		destArray[position + 2] = (byte) ((value & 0xff00) >> 8);
		destArray[position + 3] = (byte) ((value & 0xff) >> 0);
	}

	/**
	 * Inserts a short value into a byte array. The lowest byte array position
	 * is the most significant byte.
	 * 
	 * @param destArray The array to be filled.
	 * @param position The starting position within the array.
	 * @param value The short value to be inserted
	 * @throws SQLException If array.length - position is smaller then required
	 *             bytes.
	 */
	protected void insertShort(final byte[] destArray, final int position, final short value) throws SQLException
	{
		testArrayLength(destArray, position + 2);
		// The short is sign-extended to int before masking, so -1 still writes 0xFF 0xFF.
		destArray[position + 0] = (byte) ((value & 0xff00) >> 8);
		destArray[position + 1] = (byte) ((value & 0xff) >> 0);
	}

	/**
	 * Inserts a unsigned short value into a byte array. The lowest byte array
	 * position is the most significant byte.
	 * 
	 * @param destArray The array to be filled.
	 * @param position The starting position within the array.
	 * @param value The unsigned short value to be inserted
	 * @throws SQLException If array.length - position is smaller then required
	 *             bytes.
	 */
	protected void insertUnsignedShort(final byte[] destArray, final int position, final int value) throws SQLException
	{
		testArrayLength(destArray, position + 2);
		// Only the low 16 bits are written; 65536 writes 0x00 0x00.
		destArray[position + 0] = (byte) ((value & 0xff00) >> 8);
		destArray[position + 1] = (byte) ((value & 0xff) >> 0);
	}

	private void testArrayLength(final byte[] array, final int length) throws SQLException
	{
		// length is the end offset the caller needs, not a byte count; the check does not reject a
		// negative start position.
		if (array.length < length)
			throw TBException.getSQLException(30005, "TBAttr");
	}

}
