package peltanex.tbx.types;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.sql.SQLException;

import peltanex.jdbc.TBException;
import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.types.helpers.TBObjectBase;

/**
 * Implements the unpacked bigint data type.
 * <p>
 * This class implements data type 31. This type is stored in 8 bytes
 * using the Java Long representation.
 */
public class TBBigint extends TBObjectBase {
    // Java Long representation
    protected Long value;

    /**
     * Creates a new null TBBigint.
     */
    public TBBigint() {
        super();
    }

    /**
     * Creates a new TBBigint value.
     *
     * @param x value
     */
    public TBBigint(long x) {
        super();
        this.value = Long.valueOf(x);
    }

    /**
     * Creates a new TBBigint from a byte[].
     *
     * @param attribute value in byte[] format
     */
    public TBBigint(byte[] attribute) throws SQLException {
        super();

        setBytes(attribute);
    }

    //==============================================================
    // internal TB
    //==============================================================

    /**
     * Sets the TB value of the data type.
     *
     * @param attribute a byte[]-attribute holding the TB value
     * @exception SQLException can not read byte[]-attribute
     */
    public void setBytes(byte[] attribute) throws SQLException {
        // The attribute holds the value as eight bytes starting at offset 0, as read by readLong.
        setLong(readLong(attribute, 0));
    }

    /**
     * Reads the 8-byte value from the buffer.
     */
    public void readValue(TBXConnectionIf con, ByteBuffer bb, int length) throws SQLException {
        // Consumes exactly eight bytes from the current position in the buffer's byte order.
        setLong(bb.getLong());
    }

    /**
     * Returns an 8-byte internal value.
     *
     * @return internal value, empty if NULL
     */
    public byte[] getInternalValue() {
        // NULL is encoded as an empty array, so a length of 0 is how callers tell NULL from a
        // value.
        if (isNull()) {
            return new byte[0];
        }
        byte[] b = new byte[8];
        try {
            insertLong(b, 0, getLong());
        } catch (SQLException e) {
        }
        return b;
    }

    /**
     * Returns the TBType of the data type.
     *
     * @return TBType
     */
    public int getTBType() {
        // Type code 31, matching the eight-byte layout written by getInternalValue.
        return 31;
    }

    //==============================================================
    // is NULL / set NULL
    //==============================================================


    /**
     * Sets the type to NULL.
     */
    public final void setNull() {
        this.value = null;
    }

    /**
     * Returns true if the type is NULL, false otherwise.
     *
     * @return true if NULL, false otherwise
     */
    public final boolean isNull() {
        if (value == null) {
            return true;
        } else {
            return false;
        }
    }
    //==============================================================
    // read from type
    //==============================================================


    /**
     * Returns the TB type as String.
     *
     * @return String representing the TB type
     */
    public final String getString() {
        if (isNull()) {
            return null;
        } else {
            return this.value.toString();
        }
    }

    /**
     * Returns the TB type as Long.
     *
     * @return Long representing the TB type
     */
    public final long getLong() throws SQLException {
        // NULL reads as 0 here and in getFloat and getDouble, so callers must check isNull to tell
        // NULL from a stored zero.
        if (isNull()) {
            return 0;
        } else {
            return value.longValue();
        }
    }

    /**
     * Returns the TB type as Float.
     *
     * @return Float representing the TB type
     */
    public final float getFloat() throws SQLException {
        if (isNull()) {
            return 0;
        } else {
            // Longs above 2^24 in magnitude can lose precision, e.g. 16777217 becomes 16777216.0f;
            // getDouble loses precision only above 2^53.
            return value.floatValue();
        }
    }

    /**
     * Returns the TB type as Double.
     *
     * @return Double representing the TB type
     */
    public final double getDouble() throws SQLException {
        if (isNull()) {
            return 0;
        } else {
            return value.doubleValue();
        }
    }

    /**
     * Returns the TB type as BigDecimal.
     *
     * @return BigDecimal representing the TB type
     */
    public final BigDecimal getBigDecimal() throws SQLException {
        if (isNull()) {
            return null;
        } else {
            // Going through the decimal string gives an exact BigDecimal with scale 0, e.g. 123
            // becomes 123 rather than 123.0.
            return new BigDecimal(String.valueOf(value));
        }
    }

    //==============================================================
    // write
    //==============================================================


    /**
     * Write the TB type as Long.
     *
     * @param x Long representing the TB type
     */
    public void setLong(long x) throws SQLException {
        // Every setter except setNull ends here, and so do setBytes and readValue, so an override
        // of this method sees all of those writes.
        this.value = Long.valueOf(x);
    }

    /**
     * Write the TB type as float.
     *
     * @param x float representing the TB type
     */
    public final void setFloat(float x) throws SQLException {
        // The cast truncates toward zero: 2.9f becomes 2 and -2.9f becomes -2. NaN becomes 0, and
        // values out of range clamp to Long.MIN_VALUE or Long.MAX_VALUE.
        setLong((long) x);
    }

    /**
     * Write the TB type as double.
     *
     * @param x double representing the TB type
     */
    public final void setDouble(double x) throws SQLException {
        setLong((long) x);
    }

    /**
     * Write the TB type as BigDecimal.
     *
     * @param x BigDecimal representing the TB type
     */
    public final void setBigDecimal(BigDecimal x) throws SQLException {
        if (x == null) {
            setNull();
        } else {
            // longValue drops any fraction. If the value is too large, it keeps only the low-order
            // 64 bits.
            setLong(x.longValue());
        }
    }

    /**
     * Write the TB type as String.
     *
     * @param x String representing the TB type
     */
    public final void setString(String x) throws SQLException {
        if (x == null) {
            setNull();
        } else {
            try {
                // parseLong accepts only an optional sign and digits, so "1.0" or " 5" fails with
                // error 30034, which carries the input text.
                setLong(Long.parseLong(x));
            } catch (NumberFormatException ex) {
                throw TBException.getSQLException(30034, new String[]{x});
            }
        }
    }
}
