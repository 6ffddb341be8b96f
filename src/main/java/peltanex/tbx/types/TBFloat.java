/*
 * Keeps one nullable float with the same text, stream and getter paths as the double type, but
 * narrows incoming values to float and encodes them in 4 bytes. Stream and buffer input is
 * gathered up to a zero byte and parsed by Float.valueOf through setString. toString renders the
 * value rounded to seven significant digits in a fixed e-notation.
 */
package peltanex.tbx.types;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.sql.SQLException;

import peltanex.jdbc.TBException;
import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.types.helpers.TBObjectBase;

/**
 * 	a representation for TBFloat
 */
public final class TBFloat extends TBObjectBase {
	private Float value;
	/**
	 * 7 selects the 4-byte float branch in getInternalValue.
	 */
	protected int type = 7;
	/**
	 * Number of significant digits kept by toString.
	 */
	final static int DIGITS = 7;

	public TBFloat() {
	}

	public TBFloat(float ff) {
		this();
		value = ff;
	}

	public void readValue(TBXConnectionIf con, ByteBuffer b, int length) throws SQLException {
	}

	/**
	 * Returns the bytes consumed including the terminator; "2.5\0" gives 4, and a lone zero byte
	 * gives 1 and keeps the old value.
	 */
	public final int setValueFromStream(InputStream inStream)
			throws SQLException {
		int count = 0;
		char[] result = new char[50];
		try {
			int val = inStream.read();

			// read up to the terminating zero byte or the end of the stream
			while (val != '\0' && val != -1) {
				if (count == result.length) {
					char[] newResult = new char[result.length + 10];
					System.arraycopy(result, 0, newResult, 0, result.length);
					result = newResult;
				}
				result[count] = (char) val;
				count++;
				val = inStream.read();
			}
		} catch (IOException ex) {
			throw new SQLException(ex.getMessage());
		}
		if (count > 0) {
			setString(new String(result, 0, count));
		}
		return count + 1;
	}

	/**
	 * Running past the buffer limit without a zero byte is reported as SQLException.
	 */
	public final int setValueFromStream(ByteBuffer bb) throws SQLException {
		int count = 0;
		char[] result = new char[50];

		try {

			int val = bb.get();

			while (val != '\0') {
				if (count == result.length) {
					char[] newResult = new char[result.length + 10];
					System.arraycopy(result, 0, newResult, 0, result.length);
					result = newResult;
				}

				result[count] = (char) val;
				count++;

				val = bb.get();
			}

		} catch (BufferUnderflowException ex) {
			throw new SQLException(ex.getMessage());
		}

		if (count > 0) {
			setString(new String(result, 0, count));
		}

		return count + 1;
	}

	/**
	 * A null value gives a single zero byte.
	 */
	public final byte[] getStringArray() throws SQLException {
		if (isNull())
			return new byte[1];

		byte[] b = getString().getBytes();
		byte[] ret = new byte[b.length + 1];
		ret[b.length] = 0;
		System.arraycopy(b, 0, ret, 0, b.length);
		return ret;
	}

	@Override
	public final byte[] getInternalValue() throws SQLException {
		if (isNull())
			return new byte[0];

		boolean isFloat = type == 7;
		byte[] iv = new byte[isFloat ? 4 : 8];
		ByteBuffer bb = ByteBuffer.wrap(iv);

		if (isFloat)
			bb.putFloat(value.floatValue());
		else
			bb.putDouble(value.floatValue());

		return iv;
	}

	public final int getTBType() {
		return type;
	}

	public final boolean isNull() {
		if (value == null)
			return true;
		return false;
	}

	public final void setNull() {
		value = null;
	}

	public final String getString() {
		if(isNull())
			return null;
		
		return value.toString();
	}

	public final long getLong() throws SQLException {
		if(isNull())
			return 0;
		
		return value.longValue();
	}

	public final float getFloat() throws SQLException {
		if(isNull())
			return 0;
		
		return value.floatValue();
	}

	public final double getDouble() throws SQLException {
		if(isNull())
			return 0;
		
		return value.doubleValue();
	}

	public final BigDecimal getBigDecimal() throws SQLException {
		if (isNull())
			return null;
		// Uses Float.toString, so 0.1f becomes 0.1 and not its exact binary value.
		return new BigDecimal(value.toString());
	}

	public final void setLong(long x) throws SQLException {
		// Narrowing to float keeps about 24 bits, so 16777217 is stored as 16777216.
		value = new Float(new Long(x).floatValue());
	}

	public final void setFloat(float x) throws SQLException {
		value = new Float(x);
	}

	public final void setDouble(double x) throws SQLException {
		value = new Float(new Double(x).floatValue());
	}

	public final void setBigDecimal(BigDecimal x) throws SQLException {
		if (x == null)		{
			setNull();		}		else		{
			value = Float.valueOf(x.floatValue());		}
	}

	public final void setString(String x) throws SQLException {
		if (x == null) {	setNull();	}	else	{
			try {
				// Unparseable text throws SQLException 30034 with the text, and the old value is
				// kept.
				value = Float.valueOf(x);
			} catch (NumberFormatException ex) {
				throw TBException.getSQLException(30034,	new String[] { x });
			}		}
	}
	
	public void setBytes(byte[] attribute) throws SQLException {
		value = readFloat(attribute, 0);
	}

	/**
	 * too many digits for float become
	 * rounded if more than 7 digits	 */
	public String toString() {

		String sign = "";	
		// The mantissa digits are gathered as a whole-number string, with the exponent tracked
		// separately in e and the point put back at the end. For 123.456f, ss becomes "123456"
		// with e -3, is padded to "1234560" with e -4, and prints as "1.234560e+02".
		String ss = value.toString();
		String exp = "";
		if (ss.startsWith("-")) {
			sign = "-";
			ss = ss.substring(1);
		}

		int e = 0;
		int epos = ss.indexOf("E");

		if (epos >= 0) {
			exp = ss.substring(epos + 1);
			e = Integer.parseInt(exp);
			ss = ss.substring(0, epos);
		}

		// Removes the 0 before the point of values below one, so "0.05" becomes ".05".
		while (ss.startsWith("0")) // cut leading zeros
			ss = ss.substring(1);

		int ppos = ss.indexOf(".");

		if (ppos < 0)		{
			ppos = ss.length();
		}		else		{
			// Every digit after the point lowers the exponent by one, so the digits can be read as
			// a whole number.
			e -= (ss.length() - 1) - ppos;
			ss = ss.substring(0, ppos) + ss.substring(ppos + 1); // remove point
		}

		while (ss.length() > 1 && ss.startsWith("0")) // cut zeros that followed the point
			ss = ss.substring(1);

		// For 12345678f, the digits "12345678" with e 0 become "1234567.8" and e 1, round to
		// 1234568, and print as "1.234568e+07".
		if (ss.length() > DIGITS) // round off
		{
			e += ss.length() - DIGITS;
			ss = ss.substring(0, DIGITS)
					+ "." + ss.substring(DIGITS);
			ss = Integer.toString(Math.round(Float.parseFloat(ss)));
		}

		// Each appended zero multiplies the digits by ten, so e drops by one to keep the value.
		while (ss.length() < DIGITS) // extend zeros
		{
			ss = ss + '0';
			e--;
		}

		ss = ss.substring(0, 1) + "." + ss.substring(1); // one digit before dot

			// Putting the point after the first of the seven digits divides by 10^6, which this
			// offsets.
			e += DIGITS - 1;		String exps = "+";
		exp = Integer.toString(e);
		if (exp.startsWith("-"))		{
			exps = "-";
			exp = exp.substring(1);
		}		while (exp.length() < 2)
			exp = '0' + exp;		exp = "e" + exps + exp;		ss = sign + ss + exp;

		return ss;	}

}
