package peltanex.tbx.types;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.sql.SQLException;

import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.types.helpers.TBObjectBase;

/**
 * Boolean type 11, stored in one byte where any nonzero value is true.
 */
public final class TBBool
        extends TBObjectBase {

    private Boolean value;

    public TBBool() {
        super();
    }

    public TBBool(boolean b) {
        value = Boolean.valueOf(b);
    }

    /**
     * Creates a new TBBool from a byte[].
     *
     * @param attribute value byte[]
     * @exception SQLException can not read attribute type
     */
    public TBBool(byte[] attribute)
            throws SQLException {
        setBytes(attribute);
    }

    //==============================================================
    // internal TB
    //==============================================================

    /**
     * Reads the value from the buffer; a length of 0 means NULL.
     */
    public void readValue(TBXConnectionIf con, ByteBuffer bb, int length)
            throws SQLException {
        if (length == 0) {
            value = null;
            return;
        }
        // Any nonzero byte reads as true.
        value = Boolean.valueOf((bb.get(bb.position())) != 0);
        bb.position(bb.position() + length);
    }

    /**
     * Sets the TB value of the data type.
     *
     * @param attribute a byte[]-attribute holding the TB value
     * @exception SQLException can not read byte[]-attribute
     */
    public void setBytes(byte[] attribute)
            throws SQLException {
        // Only the first byte is examined. An empty array throws ArrayIndexOutOfBoundsException.
        setBoolean(attribute[0] != 0);
    }

    /**
     * Returns a 1-byte internal value.
     *
     * @return internal value, empty if NULL
     */
    public final byte[] getInternalValue() throws SQLException {
        if (isNull()) {
            return new byte[0];
        } else {
            byte[] b = new byte[1];
            // Always writes 1 or 0, whatever nonzero byte was read.
            b[0] = (byte) (getBoolean() ? 1 : 0);
            return b;
        }
    }

    //==============================================================
    // is NULL / set NULL
    //==============================================================


    /**
     * Returns true if the type is NULL, false otherwise.
     *
     * @return true if null, false otherwise
     */
    public final boolean isNull() {
        if (value == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets the value to NULL.
     */
    public final void setNull() {
        value = null;
    }

    //==============================================================
    // read from type
    //==============================================================


    /**
     * Returns the TB type.
     *
     * @return TB type
     */
    public final int getTBType() {
        return 11;
    }

    /**
     * Returns the TB type as String.
     *
     * @return String representing the TB type
     */
    public final String getString() {
        if (isNull()) {
            return null;
        } else {
            // Gives "true" or "false".
            return value.toString();
        }
    }

    /**
     * Returns the TB type as Boolean.
     *
     * @return Boolean representing the TB type
     */
    public final boolean getBoolean() throws SQLException {
        if (isNull()) {
            // NULL reads as false here and as 0 in the numeric getters, so check isNull to tell
            // them apart.
            return false;
        } else {
            return value.booleanValue();
        }
    }

    /**
     * Returns the TB type as Long.
     *
     * @return Long representing the TB type
     */
    public final long getLong() throws SQLException {
        if (isNull()) {
            return 0;
        } else {
            return value.booleanValue() ? 1 : 0;
        }
    }

    /**
     * Returns the TB type as Float.
     *
     * @return Float representing the TB type
     */
    public final float getFloat() throws SQLException {
        return (float) getLong();
    }

    /**
     * Returns the TB type as Double.
     *
     * @return Double representing the TB type
     */
    public final double getDouble() throws SQLException {
        return (double) getLong();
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
            // Yields 0 or 1, with scale 0.
            return new BigDecimal(getLong());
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
    public final void setLong(long x) throws SQLException {
        // Any nonzero value, including negatives, becomes true.
        value = Boolean.valueOf(x != 0);
    }

    /**
     * Write the TB type as Float.
     *
     * @param x Float representing the TB type
     */
    public final void setFloat(float x) throws SQLException {
        // NaN compares unequal to 0, so it becomes true. -0.0f equals 0.0F, so it becomes false.
        value = Boolean.valueOf(x != 0.0F);
    }

    /**
     * Write the TB type as Double.
     *
     * @param x Double representing the TB type
     */
    public final void setDouble(double x) throws SQLException {
        value = Boolean.valueOf(x != 0.0);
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
            // signum ignores scale, so 0.00 becomes false.
            value = Boolean.valueOf(x.signum() != 0);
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
            // Only "true" in any case gives true. "1", "yes" or " true" give false, and no input
            // throws.
            value = Boolean.valueOf(x);
        }
    }
}
