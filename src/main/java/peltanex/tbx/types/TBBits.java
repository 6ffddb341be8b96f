package peltanex.tbx.types;

import java.nio.ByteBuffer;
import java.sql.SQLException;

import peltanex.jdbc.TBException;
import peltanex.jdbc.TBTypeProperties;
import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.types.helpers.TBObject;
import peltanex.tbx.types.helpers.TBObjectBase;

/**
 * Implements the unpacked bits data type.
 * <p>
 * This class implements data type 14 or 30 (unpacked longbits).
 * The internal representation is the number of bits (4 bytes for
 * type 14, 2 bytes for type 30) followed by the bit bytes.
 */
public final class TBBits
        extends TBObjectBase {

    // length of the data type; inits to 0
    private int length = 0;
    /**
     * Holds (length + 7) / 8 bytes, most significant bit first: bit 0 is mask 0x80 of byte 0. A
     * null value means NULL.
     */
    private byte[] value;

    /**
     * Only 14 (bits) or 30 (longbits). It selects the width of the bit-count prefix.
     */
    private int mSubType = 14;

    /**
     * Creates a new TBBits with TBType 14.
     */
    public TBBits() {
        super();
    }

    /**
     * Creates a new TBBits with the specified TBType.
     *
     * @exception SQLException TBType unknown to this data type
     */
    public TBBits(int aBitsType)
            throws SQLException {
        super();

        setSubType(aBitsType);
    }

    /**
     * Sets the value from a byte[].
     *
     * @param attribute value byte[]
     * @exception SQLException can not read attribute type
     */
    public final void setBytes(byte[] attribute) throws SQLException {
        // Type 14 has a 4-byte bit count, so the bits start at offset 4.
        int aArrayOffset = 4; // offset of bit-string within byte-array

        switch (mSubType) {
            case 14:
                this.length = readInteger(attribute, 0);
                break;

            case 30:
                // Longbits store the bit count as a 2-byte unsigned value, at most 65535.
                this.length = readUnsignedShort(attribute, 0);
                aArrayOffset = 2;
                break;

            default:
                throw TBException.getSQLException(30212,
                        new String[]{TBTypeProperties.getTBTypeName(mSubType),
                                TBTypeProperties.getTBTypeName(14)});
        }
        // Rounds up to whole bytes, e.g. 10 bits need 2 bytes. A count of 0 gives an empty,
        // non-NULL value.
        this.value = new byte[(length + 7) / 8];

        System.arraycopy(attribute, aArrayOffset, this.value, 0, this.value.length);
    }

    /**
     * Creates a new TBBits from a byte[].
     * A longbits type can be specified by passing 30 in aBitsType
     *
     * @param attribute value byte[]
     * @param aBitsType specification whether we return bits or longbits
     * @exception SQLException can not read attribute type
     */
    public TBBits(byte[] attribute, int aBitsType)
            throws SQLException {
        this(aBitsType);

        setBytes(attribute);
    }

    //==============================================================
    // internal TB
    //==============================================================

    /**
     * Reads the value from the buffer.
     */
    public void readValue(TBXConnectionIf con, ByteBuffer bb, int length)
            throws SQLException {
        // A zero length means NULL.
        if (length == 0) {
            this.setNull();
            return;
        } else {
            int offset = 0;
            switch (mSubType) {
                case 14: {
                    bb.getInt(bb.position());
                    offset = 4;
                    break;
                }
                case 30: {
                    bb.getShort(bb.position());
                    offset = 2;
                    break;
                }
                default: {
                    throw TBException.getSQLException(30212,
                            new String[]{TBTypeProperties.getTBTypeName(mSubType),
                                    TBTypeProperties.getTBTypeName(14)});
                }
            }
            byte[] aBytes = new byte[length];
            bb.duplicate().get(aBytes, 0, length);
            this.setBytes(aBytes);
            bb.position(bb.position() + length);
        }
    }

    /**
     * Returns the bit length followed by the bit bytes.
     *
     * @see peltanex.tbx.types.helpers.TBObject#getInternalValue()
     */
    public final byte[] getInternalValue() throws SQLException {
        if (isNull()) {
            return new byte[0];
        } else {
            byte[] b;
            // The prefix width must match setBytes: 2 bytes for type 30, 4 for type 14. For
            // example, 10 bits of type 14 give 4 + 2 = 6 bytes.
            if (mSubType == 30) {
                b = new byte[value.length + 2];
                insertUnsignedShort(b, 0, length);
                System.arraycopy(value, 0, b, 2, value.length);
            } else {
                b = new byte[value.length + 4];
                insertInteger(b, 0, length);
                System.arraycopy(value, 0, b, 4, value.length);
            }
            return b;
        }
    }

    /**
     * Tests index and throws exception.
     */
    private final void testIndex(int aPos) throws SQLException {
        // Negative positions are always rejected, and positions above 65534 only for type 30. This
        // throws IndexOutOfBoundsException, not SQLException.
        if (aPos < 0 ||
                mSubType == 30 && aPos > 65534) {
            throw new IndexOutOfBoundsException(String.valueOf(aPos));
        }
    }

    /**
     * Sets the type to bits (14) or longbits (30).
     *
     * @exception SQLException sub type unknown
     */
    final private void setSubType(int aSubType)
            throws SQLException {
        if (aSubType == 14 ||
                aSubType == 30) {
            mSubType = aSubType;
        } else {
            throw TBException.getSQLException(30212,
                    new String[]{TBTypeProperties.getTBTypeName(aSubType),
                            TBTypeProperties.getTBTypeName(14)});
        }
    }

    //==============================================================
    // is NULL / set NULL
    //==============================================================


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

    /**
     * Sets the type to NULL.
     */
    public final void setNull() {
        this.length = 0;
        this.value = null;
    }

    //==============================================================
    // read from type
    //==============================================================


    /**
     * Returns the TBType of the data type.
     *
     * @return TBType
     */
    public final int getTBType() {
        return mSubType;
    }

    /**
     * Returns the length to the current TBBits.
     *
     * @return length value
     */
    public final int getLength() {
        return length;
    }

    /**
     * Returns the data bits to the current TBBits.
     *
     * @return byte[]
     */
    public final byte[] getBytes() {
        return value;
    }

    /**
     * Returns an integer value representing the bit at position
     * pos
     *
     * @param pos the position tested
     * @throws SQLException
     * @return 1 if the bit is set, 0 otherwise
     */
    public final int testBit(int pos) throws SQLException {
        testIndex(pos);
        return getBit(pos);
    }

    private final int getBit(int pos) {
        // Positions at or beyond length read as 0 instead of failing.
        if (pos >= length) {
            return 0;
        } else {
            // Byte pos / 8, mask 0x80 shifted right by pos % 8, e.g. pos 9 is byte 1, mask 0x40.
            return (value[pos / 8] & (128 >> (pos % 8))) != 0 ? 1 : 0;
        }
    }

    /**
     * Adds (sets) a bit to length pos in the bitstring
     * if the marker extends the current length of the bitstring
     * the bitstring will be resized.
     *
     * @param pos the bit (position) to be added
     */
    public final void addSingleBit(int pos) throws SQLException {
        testIndex(pos);
        if (pos >= length) {
            // extend the byte[] if necessary
            byte[] b = new byte[(pos + 8) / 8];
            // A NULL value has no bits to keep.
            if (value != null)
                System.arraycopy(value, 0, b, 0, value.length);
            value = b;
            // The new bits between the old length and pos are zero.
            length = pos + 1;
        }
        // set the newly added bit at pos
        value[pos / 8] |= 128 >> (pos % 8);
    }

    /**
     * Deletes a bit mark at length pos in the bitstring.
     * The new bitstring will be resized.
     *
     * @param pos the bit (position) to be deleted
     */
    public final void delSingleBit(int pos) throws SQLException {
        testIndex(pos);
        // check length
        if (pos < length) {
            value[pos / 8] &= ~(128 >> (pos % 8));
            // The length shrinks to just past the highest remaining 1 bit, so trailing zeros are
            // dropped, e.g. "0110" after deleting bit 2 becomes "01".
            trimArray();
        }
    }

    /**
     * Returns a String of '0' and '1' characters representing the TB type.
     *
     * @return String representing the TB type
     */
    public final String getString() throws SQLException {
        if (isNull()) {
            return null;
        } else {
            // One '0' or '1' per bit up to length, including trailing zeros kept from setBytes.
            StringBuilder aStringBuffer = new StringBuilder(this.length);
            for (int i = 0; i < length; i++) {
                aStringBuffer.append(getBit(i));
            }
            return aStringBuffer.toString();
        }
    }

    //==============================================================
    // write
    //==============================================================

    /**
     * Write the TB type as String.
     * It resizes the TBBits object as needed.
     * Any character other than '1' is treated as a zero bit.
     *
     * @param x String representing the TB type
     */
    public final void setString(String x) throws SQLException {
        if (x != null) {
            // reset length
            length = 0;
            // clear memory
            value = new byte[0];
            // start add loop
            for (int i = x.length() - 1; i >= 0; i--) {
                if (x.charAt(i) == '1') {
                    addSingleBit(i);
                }
            }
        } else {
            this.setNull();
        }
    }

    //==============================================================
    // private helper
    //==============================================================

    /**
     * Returns the maximal position (counting left to right) of
     * a bit set to 1.
     * <br>
     * or -1 if no bit is 1
     *
     * @return int
     */
    public final int getMaxBitPos() {
        int i, j;

        // value must not be NULL. Scanning the last nonzero byte from its low bit finds the
        // highest position first, e.g. {0x80, 0x40} gives 8 + 1 = 9.
        for (i = value.length - 1; i >= 0; i--) {
            if (value[i] != 0) {
                // there is a bit set
                for (j = 0; j < 8; j++) {
                    if ((value[i] & (1 << j)) != 0) {
                        return i * 8 + (7 - j);
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Trims the allocated array to an array that meets the
     * current length.
     * Called after a bit was deleted by delSingleBit.
     * <br>
     * The length is set to the max bitpos +1.
     */
    private final void trimArray() {
        // When no bit is set, -1 + 1 gives length 0 and an empty array.
        length = getMaxBitPos() + 1;
        byte[] tmp = new byte[(length + 7) / 8];
        System.arraycopy(value, 0, tmp, 0, tmp.length);
        value = tmp;
    }
}
