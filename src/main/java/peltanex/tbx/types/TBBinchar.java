package peltanex.tbx.types;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.sql.SQLException;

import peltanex.jdbc.TBException;
import peltanex.jdbc.TBTypeProperties;
import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.types.helpers.TBObject;
import peltanex.tbx.types.helpers.TBObjectBase;

/**
 * Implements the unpacked binchar data type.
 * <p>
 * This class implements data type 12. This type is internally
 * represented as a 4-byte length followed by the bytes. The Java
 * representation is a Java byte[].
 */
public final class TBBinchar
        extends TBObjectBase {

    /**
     * A null value means NULL. The byte[] constructor and setBytes keep the caller's array, not a
     * copy, so later changes to it show through.
     */
    private byte[] value;

    /**
     * Instantiates an empty (NULL) TBBinchar instance.
     */
    public TBBinchar() {
        super();
    }

    /**
     * Instantiates a TBBinchar instance from a byte[].
     *
     * @param b byte[] value
     */
    public TBBinchar(byte[] b) {
        value = b;
    }

    /**
     * Creates a TBType instance from a byte[].
     *
     * @param attribute value byte[]
     * @return new TBType instance
     * @exception SQLException can not read attribute
     */
    public static TBBinchar read(byte[] attribute) throws SQLException {
        TBBinchar bc = new TBBinchar();
        // Layout is a 4-byte length followed by the bytes, e.g. a length of 3 needs a 7-byte
        // attribute. A shorter attribute makes arraycopy throw IndexOutOfBoundsException.
        bc.value = new byte[bc.readInteger(attribute, 0)];
        System.arraycopy(attribute, 4, bc.value, 0, bc.value.length);
        return bc;
    }

    //==============================================================
    // internal TB
    //==============================================================


    /**
     * Reads the value from the buffer.
     */
    public void readValue(TBXConnectionIf con, ByteBuffer bb, int length) {
        // The absolute getInt reads the length prefix without moving the buffer position.
        int start = bb.position();
        byte[] val = new byte[bb.getInt(start)];
        bb.position(start + 4);
        bb.get(val, 0, val.length);
        this.setBytes(val);
        bb.position(start + length);
    }

    /**
     * @see peltanex.tbx.types.helpers.TBObject#getInternalValue()
     */
    public final byte[] getInternalValue() throws SQLException {
        if (this.isNull()) {
            return new byte[0];
        } else {
            // Same layout as read(): a 4-byte length, then the bytes, e.g. 3 data bytes give a
            // 7-byte array.
            byte[] b = new byte[this.value.length + 4];
            insertInteger(b, 0, this.value.length);
            System.arraycopy(this.value, 0, b, 4, this.value.length);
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
        this.value = null;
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
        return 12;
    }

    /**
     * Lowercase digits, so getString always returns lowercase hex.
     */
    private final static char[] hexCode = "0123456789abcdef".toCharArray();

    /**
     * Returns the TB type as String.
     *
     * @return String representing the TB type
     */
    public final String getString() {
        if (isNull()) {
            return null;
        } else {
            StringBuilder buf = new StringBuilder(this.value.length * 2);
            for (int i = 0; i < this.value.length; i++) {
                // The byte is sign-extended before the shift, so the mask is needed to keep only
                // the high nibble, e.g. 0xAB (-85) gives "ab".
                buf.append(hexCode[(this.value[i] >>> 4) & 0xF]);
                buf.append(hexCode[this.value[i] & 0xF]);
            }
            return buf.toString();
        }
    }

    /**
     * Converts a byte[] given as argument to a short[] holding the
     * high and the low nibble of each byte.
     *
     * @param bytes byte[] whose members are converted
     * @return nibble values, or null if bytes is null
     */
    public final static short[] getAsciis(byte[] bytes) {
        // The results are nibble values 0 to 15, not character codes, e.g. {0x1F} gives {1, 15}.
        if (bytes == null) {
            return null;
        } else {
            short[] asciis = new short[bytes.length * 2];
            // generate result asciis
            int jj = 0;
            for (int ii = 0; ii < bytes.length; ii++) {
                asciis[jj++] = (short) ((bytes[ii] >>> 4) & 0xF);
                // even if result has leading 0, the value 0 has to be
                // written because in the input string value there may be a 0!
                asciis[jj++] = (short) (bytes[ii] & 0xF);
            }

            return asciis;
        }
    }

    /**
     * Returns the TB type as byte[].
     *
     * @return byte[] representing the TB type
     */
    public final byte[] getBytes() throws SQLException {
        if (isNull()) {
            return null;
        } else {
            // Returns a copy, so changes by the caller do not reach the stored value.
            byte[] b = new byte[this.value.length];
            System.arraycopy(this.value, 0, b, 0, this.value.length);
            return b;
        }
    }

    /**
     * InputStream returning the nibble values of a byte[] one by one.
     */
    class HexStream extends InputStream {
        // uses the getAsciis method
        private short[] asciis = null;

        /**
         * nn is the total number of nibbles and ii the next one to return. A null byte[] leaves nn
         * at 0, so the first read already returns -1.
         */
        int nn = 0;
        int ii = 0;

        /**
         * creates a new Stream
         */
        public HexStream(byte[] bytes) {
            if (bytes != null) {
                asciis = TBBinchar.getAsciis(bytes);
                nn = asciis.length;
            }
        }

        /**
         * read data
         */
        public int read() throws IOException {
            if (ii == nn) {
                return -1;
            } else {
                // Returns values 0 to 15, not the codes of the hex digit characters.
                return asciis[ii++];
            }
        }

        /**
         * returns number of available bytes
         */
        public int available() throws IOException {
            return nn - ii;
        }

        /**
         * close the stream
         */
        public void close() throws IOException {
            super.close();
            asciis = null;
            nn = 0;
        }
    }

    /**
     * Returns the TB type as AsciiStream.
     * The stream delivers the nibble values of the bytes.
     *
     * @return AsciiStream representing the TB type
     */
    public final InputStream getAsciiStream() throws SQLException {
        // Unlike the other stream getters, a NULL value gives an empty stream here rather than
        // null.
        return new HexStream(value);
    }

    /**
     * Returns the hex string of the TB type as UTF-16 big-endian stream.
     *
     * @return UnicodeStream
     */
    public final InputStream getUnicodeStream() throws SQLException {
        if (isNull()) {
            return null;
        }
        try {
            // "UnicodeBig" writes a FE FF byte-order mark first, e.g. "1f" becomes FE FF 00 31 00
            // 66.
            return new ByteArrayInputStream(getString().getBytes("UnicodeBig"));
        } catch (UnsupportedEncodingException ex) {
            throw TBException.getSQLException(30012,
                    new String[]{TBTypeProperties.getTBTypeName(getTBType()), ex.getMessage()});
        }
    }

    /**
     * Returns the hex string of the TB type as CharacterStream.
     *
     * @return CharacterStream representing the TB type
     */
    public final Reader getCharacterStream() throws SQLException {
        if (isNull()) {
            return null;
        } else {
            return new StringReader(getString());
        }
    }

    /**
     * Returns the TB type as BinaryStream.
     *
     * @return BinaryStream
     */
    public final InputStream getBinaryStream() throws SQLException {
        if (isNull()) {
            return null;
        } else {
            return new ByteArrayInputStream(value);
        }
    }
    //==============================================================
    // write
    //==============================================================

    /**
     * Converts a hexadecimal character to its binary value.
     *
     * @param ch hexadecimal character
     * @return value of the character
     * @exception SQLException character is not hexadecimal
     */
    private static int hexToBin(char ch) throws SQLException {
        // Both upper and lower case hex digits are accepted.
        if ('0' <= ch && ch <= '9') {
            return ch - '0';
        }
        if ('A' <= ch && ch <= 'F') {
            return ch - 'A' + 10;
        }
        if ('a' <= ch && ch <= 'f') {
            return ch - 'a' + 10;
        }
        throw new SQLException("illegal character for hexBinary: " + ch);
    }

    /**
     * Sets the TB type as String.
     *
     * @param x String representing the TB type
     * @exception SQLException value has odd length
     */
    public final void setString(String x) throws SQLException {
        if (x != null) {
            int len = x.length();
            // Each byte needs two digits, so odd lengths are rejected. An empty string gives a
            // zero-length value, not NULL.
            if (len % 2 != 0) {
                throw new SQLException("hexBinary not even-length: " + x);
            }
            // The new array is assigned before the digits are checked, so an illegal character
            // leaves a partly filled value behind.
            this.value = new byte[len / 2];
            for (int i = 0; i < len; i += 2) {
                // High digit times 16 plus low digit, e.g. "1F" gives 31. Values above 127 wrap in
                // the cast, e.g. "ff" gives -1.
                this.value[i / 2] = (byte) (hexToBin(x.charAt(i)) * 0x10 + hexToBin(x.charAt(i + 1)));
            }
        } else {
            this.setNull();
        }
    }

    /**
     * Sets the TB type as byte[].
     *
     * @param x byte[] representing the TB type
     */
    public final void setBytes(byte[] x) {
        if (x == null) {
            setNull();
        } else {
            this.value = x;
        }
    }

    /**
     * Sets the TB type from its length-prefixed byte[] representation.
     *
     * @param x byte[] representing the TB type
     */
    public void setFromBytes(byte[] x) throws SQLException {
        // Same length-prefixed layout as read(): a 4-byte length at offset 0, with the data from
        // offset 4.
        this.value = new byte[readInteger(x, 0)];
        System.arraycopy(x, 4, this.value, 0, this.value.length);
    }

    /**
     * Sets the TB type as AsciiStream.
     * The stream is read as a hex string.
     *
     * @param x      AsciiStream representing the TB type
     * @param length length to be read from the stream
     */
    public final void setAsciiStream(InputStream x, int length) throws SQLException {
        if (x == null) {
            setNull();
        } else {
            try {
                // The stream is decoded as ASCII text and parsed as hex digits, not taken as raw
                // bytes.
                setCharacterStream(new InputStreamReader(x, "ASCII"), length);
            } catch (UnsupportedEncodingException e) {
                throw TBException.getSQLException(30012,
                        new String[]{TBTypeProperties.getTBTypeName(getTBType()), e.getMessage()});
            }
        }
    }

    /**
     * Sets the TB type as UnicodeStream.
     * The stream is read as a hex string.
     *
     * @param x      UnicodeStream representing the TB type
     * @param length length to be read from the stream
     */
    public final void setUnicodeStream(InputStream x, int length) throws SQLException {
        if (x == null) {
            setNull();
        } else {
            try {
                setCharacterStream(new InputStreamReader(x, "UnicodeBig"), length);
            } catch (UnsupportedEncodingException e) {
                throw TBException.getSQLException(30012,
                        new String[]{TBTypeProperties.getTBTypeName(getTBType()), e.getMessage()});
            }
        }
    }

    /**
     * Sets the TB type as BinaryStream.
     *
     * @param x      BinaryStream representing the TB type
     * @param length length to be read from the stream
     */
    public final void setBinaryStream(InputStream x, int length) throws SQLException {
        if (x == null) {
            setNull();
        } else {
            // length is not used. The stream is read until read returns 0 or -1, and it is left
            // open.
            byte[] buf = new byte[2048];
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int read;
            try {
                while ((read = x.read(buf)) > 0) {
                    out.write(buf, 0, read);
                }
            } catch (IOException e) {
                throw TBException.getSQLException(30012,
                        new String[]{TBTypeProperties.getTBTypeName(getTBType()), e.getMessage()});
            }
            this.value = out.toByteArray();
        }
    }

    /**
     * Sets the TB type as CharacterStream.
     *
     * @param reader CharacterStream representing the TB type
     * @param length length to be read from the stream
     */
    public final void setCharacterStream(Reader reader, int length) throws SQLException {
        if (reader == null) {
            setNull();
        } else {
            char[] buf = new char[2048];
            // length only presizes the buffer, and a negative length throws
            // NegativeArraySizeException. The whole reader is consumed either way.
            StringBuffer out = new StringBuffer(length);
            int read;
            try {
                while ((read = reader.read(buf)) > 0) {
                    out.append(buf, 0, read);
                }
            } catch (IOException e) {
                throw TBException.getSQLException(30012,
                        new String[]{TBTypeProperties.getTBTypeName(getTBType()), e.getMessage()});
            }
            // The text is parsed as hex, so odd-length or non-hex input raises SQLException.
            this.setString(out.toString());
        }
    }
}
