/*
 * Holds one nullable double and converts it between Java numeric types, decimal text,
 * zero-terminated text bytes and an 8-byte binary form. Text that arrives from a stream or a
 * buffer is collected up to a zero byte and parsed through setString, so these text paths end in
 * Double.valueOf. The null state is simply a null value field, which isNull, the getters and
 * getInternalValue check first. toString builds a fixed-width scientific notation instead of
 * Java's default form.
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

public class TBDouble extends TBObjectBase {
	/**
	 * Null means SQL NULL; the setters replace it, and setNull or a null argument clears it.
	 */
	private Double value;
	/**
	 * Type code returned by getTBType; getInternalValue picks the 4-byte float encoding only when
	 * it is 7, so with the 2 set here it writes 8 bytes.
	 */
	protected int type = 2;

	public TBDouble() {
	}

	public TBDouble(double dd) {
		this();
		value = dd;
	}

	public void readValue(TBXConnectionIf con, ByteBuffer b, int length) throws SQLException {
	}
		
	/**
	 * Bytes are taken one per char with no charset decoding. Returns the bytes consumed including
	 * the terminator: "1.5\0" gives 4. An immediate zero byte returns 1 and leaves the value
	 * unchanged.
	 */
	public final int setValueFromStream(InputStream inStream)
			throws SQLException {
		int count = 0;
		char[] result = new char[50];
		try {
			int val = inStream.read();

			// read up to the terminating zero byte or the end of the stream
			while (val != '\0' && val != -1) {
				// Grows by 10 chars whenever the buffer is full, so text of any length fits.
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
	 * Works like the stream version, but a buffer that runs out before a zero byte raises
	 * SQLException instead of ending the text.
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
	 * Null yields one zero byte, which is an empty terminated string.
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
		// ByteBuffer writes big-endian by default.
		ByteBuffer bb = ByteBuffer.wrap(iv);

		if (isFloat)
			bb.putFloat(value.floatValue());
		else
			bb.putDouble(value.doubleValue());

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
		
		return value;
	}

	/**
	 * Goes through Double.toString, so 0.1 becomes BigDecimal 0.1, not the long exact binary
	 * expansion.
	 */
	public final BigDecimal getBigDecimal() throws SQLException {
		if (isNull())
			return null;
		return new BigDecimal(value.toString());
	}

	public final void setLong(long x) throws SQLException {
		value = new Double(x);
	}

	public final void setFloat(float x) throws SQLException {
		value = new Double(x);
	}

	public final void setDouble(double x) throws SQLException {
		value = new Double(x);
	}

	public final void setBigDecimal(BigDecimal x) throws SQLException {
		if (x == null)		{
			setNull();		}		else		{
			value = Double.valueOf(x.doubleValue());		}
	}

	public final void setString(String x) throws SQLException {
		if (x == null) {	setNull();	}	else	{
			try {
				// Double.valueOf also accepts forms such as "NaN" or "1e3"; unparseable text
				// becomes SQLException 30034 carrying the text, and the old value is kept.
				value = Double.valueOf(x);
			} catch (NumberFormatException ex) {
				throw TBException.getSQLException(30034,	new String[] { x });
			}		}
	}
	
	public void setBytes(byte[] attribute) throws SQLException {
		value = readDouble(attribute, 0);
	}

	
	@Override
	public String toString() {
		
		// Normalises to one digit before the point, 17 characters of mantissa after the sign, and
		// at least two exponent digits: 123.45 gives val "1.2345" and ee 2, then
		// "1.234500000000000e+02".
		String ss = value.toString();
		
		String sign = ""; // remember sign, clear for calculation
		
		if(ss.startsWith("-"))
		{
			sign = "-";
			ss = ss.substring(1);
		}
		
		int epos = ss.indexOf("E");
		if(epos < 0)
			epos = ss.length();
		
		String val = ss.substring(0, epos);
		
		int ee = 0;
		String exp = ss.substring(epos);
		String eval = "";
		if(exp.length() > 0)
		{
			eval = exp.substring(1);
			ee = Integer.parseInt(eval);
		}
		
		int dotpos = val.indexOf(".");
		if(dotpos < 0)
			dotpos = val.length();

		// A point at index 1 already has one leading digit and only needs padding.
		if(1 != dotpos)
		{
			// move the dot behind the first digit
			if(dotpos < val.length())
				val = val.substring(0, dotpos) + val.substring(dotpos+1);
			
			val = val.substring(0, 1) + "." + val.substring(1);
			// Each place the point moves left raises the exponent by one: dotpos 3 adds 2.
			ee += dotpos - 1;
		}
		
		
		while (val.length() < 17)
			val = val+"0";
		
		
		eval = Integer.toString(ee);
		while (eval.length() < 2)
			eval = "0"+eval;
		
		exp = "e+"+eval;
		// A negative exponent is first formatted as "e+-..."; this turns it into "e-...".
		exp = exp.replace("e+-", "e-");
		
		
		ss = sign + val + exp;
		
		return ss;
	}

	

}
