/*
 * Declares the contract for one typed database value as the driver handles it. The getter family
 * mirrors the JDBC ResultSet accessors and the setter family mirrors the PreparedStatement
 * setters. A further pair of methods moves the value between its raw byte form and the object.
 * getTBType reports the type code of the value, while isNull and setNull handle the NULL state
 * apart from the typed setters. Every getter and setter can throw SQLException, so an
 * implementation can refuse a conversion it does not support.
 */
package peltanex.tbx.types.helpers;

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

/**
 * Wrapper of one database value: JDBC style accessors and mutators, and the value's wire form.
 * An empty internal value means NULL.
 */
public interface TBObject
{
	boolean isNull();

	void setNull();

	String getString() throws SQLException;

	byte[] getInternalValue() throws SQLException;

	/**
	 * Fills the value from the byte buffer, given the connection it came from and how many bytes
	 * belong to this value.
	 */
	void readValue(TBXConnectionIf con, ByteBuffer bb, int length) throws SQLException;

	/**
	 * Takes the value from a raw byte array rather than from a Java type.
	 */
	void setFromBytes(byte[] attribute) throws SQLException;

	int getTBType();

	boolean getBoolean() throws SQLException;

	byte getByte() throws SQLException;

	short getShort() throws SQLException;

	int getInt() throws SQLException;

	long getLong() throws SQLException;

	float getFloat() throws SQLException;

	double getDouble() throws SQLException;

	BigDecimal getBigDecimal() throws SQLException;

	byte[] getBytes() throws SQLException;

	Date getDate() throws SQLException;

	/**
	 * As in JDBC, the Calendar overloads use the calendar's time zone to build the date, time or
	 * timestamp.
	 */
	Date getDate(Calendar cal) throws SQLException;

	Time getTime() throws SQLException;

	Time getTime(Calendar cal) throws SQLException;

	Timestamp getTimestamp() throws SQLException;

	Timestamp getTimestamp(Calendar cal) throws SQLException;

	InputStream getAsciiStream() throws SQLException;

	InputStream getUnicodeStream() throws SQLException;

	InputStream getBinaryStream() throws SQLException;

	Reader getCharacterStream() throws SQLException;

	Ref getRef() throws SQLException;

	URL getURL() throws SQLException;

	Blob getBlob() throws SQLException;

	Clob getClob() throws SQLException;

	Array getArray() throws SQLException;

	void setBoolean(boolean x) throws SQLException;

	void setByte(byte x) throws SQLException;

	void setShort(short x) throws SQLException;

	void setInt(int x) throws SQLException;

	void setLong(long x) throws SQLException;

	void setFloat(float x) throws SQLException;

	void setDouble(double x) throws SQLException;

	void setBigDecimal(BigDecimal x) throws SQLException;

	void setString(String x) throws SQLException;

	void setBytes(byte[] x) throws SQLException;

	void setDate(Date x) throws SQLException;

	void setDate(Date x, Calendar cal) throws SQLException;

	void setTime(Time x) throws SQLException;

	void setTime(Time x, Calendar cal) throws SQLException;

	void setTimestamp(Timestamp x) throws SQLException;

	void setTimestamp(Timestamp x, Calendar cal) throws SQLException;

	/**
	 * As in PreparedStatement, the length given with a stream or reader is how many bytes or
	 * characters to take from it.
	 */
	void setAsciiStream(InputStream x, int length) throws SQLException;

	void setUnicodeStream(InputStream x, int length) throws SQLException;

	void setBinaryStream(InputStream x, int length) throws SQLException;

	void setCharacterStream(Reader reader, int length) throws SQLException;

	void setRef(Ref x) throws SQLException;

	void setBlob(Blob x) throws SQLException;

	void setClob(Clob x) throws SQLException;

	void setArray(Array x) throws SQLException;

	void setURL(URL x) throws SQLException;
}
