/*
 * Turns one character column value into Java values and back. A value comes in from the wire
 * buffer through readValue, or through a setter, a byte array or a stream. It goes out as
 * getInternalValue's zero-terminated bytes, or through the getters. The typed getters trim and
 * parse the text, report text they cannot parse as error 30034, and return 0, false or null for an
 * SQL null. The typed setters store the argument's Java text form. The value is SQL null exactly
 * when neither the text nor the byte form is present.
 */
package peltanex.tbx.types;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

import peltanex.jdbc.TBException;
import peltanex.jdbc.TBTypeProperties;
import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.types.helpers.CharEncodingFactory;
import peltanex.tbx.types.helpers.TBObjectBase;

/**
 * Holds one character value in two forms: the decoded String in value and the encoded bytes in
 * encodedValue. Either form is built from the other through enc when needed. Every setter must clear
 * the form it does not write, or a later getter would return the stale one.
 */
public class TBChar extends TBObjectBase {
    /**
     * Bytes in enc's encoding; null when only the text form is current or the value is SQL null.
     */
    private byte[] encodedValue = null;
    /**
     * Decoded text; null when only the byte form is current or the value is SQL null.
     */
    private String value = null;
    /**
     * Fixed per instance, so both forms are always converted with the same encoding.
     */
    private final CharEncodingFactory enc;

    public TBChar(CharEncodingFactory encoder) {
        this.enc = encoder;
    }

    /**
     * Text given here is encoded as UTF-8 whenever bytes are requested; a null text starts the
     * value as SQL null.
     */
    public TBChar(String text) {
        this.enc = CharEncodingFactory.Utf8Encoder;
        this.value = text;
    }

    /**
     * Starts from the byte form only; a null array makes the value SQL null through setBytes.
     */
    public TBChar(byte[] attribute, CharEncodingFactory encoder) throws SQLException {
        this.enc = encoder;
        setBytes(attribute);
    }

    /**
     * Decodes exactly length bytes and leaves the buffer just past them, so the next value is read
     * from there; afterwards only the text form is current.
     */
    @Override
    public void readValue(TBXConnectionIf con, ByteBuffer bb, int length) throws SQLException {
        byte[] bytes = new byte[length];
        // read from the current position without moving it; the position is advanced below
        bb.duplicate().get(bytes, 0, length);
        bb.position(bb.position() + length);
        this.value = this.enc.getString(bytes);
        this.encodedValue = null;
    }

    /**
     * Encodes the text and appends one terminating byte: "ab" in a one-byte encoding becomes 3
     * bytes, the last being 0. An SQL null gives an empty array, not null.
     */
    @Override
    public final byte[] getInternalValue() throws SQLException {
        if (isNull()) {
            return new byte[0];
        }
        byte[] encoded = this.enc.getBytes(this.value);
        // The extra last byte stays 0 because a new Java array is zero-filled.
        byte[] res = new byte[encoded.length + 1];
        System.arraycopy(encoded, 0, res, 0, encoded.length);
        return res;
    }

    /**
     * Also the code used to look up the type name in setBinaryStream's error message.
     */
    @Override
    public int getTBType() {
        return 4;
    }

    @Override
    public final boolean isNull() {
        // Either form alone is enough for a non-null value, so a value set only through setBytes
        // is not null.
        if (this.value == null && this.encodedValue == null) {
            return true;
        }
        return false;
    }

    @Override
    public final void setNull() {
        this.value = null;
        this.encodedValue = null;
    }

    /**
     * Fills the text only when it is missing, so repeated getters decode once and both forms stay
     * cached until the next setter.
     */
    private final void compString() throws SQLException {
        if (this.value == null && this.encodedValue != null) {
            this.value = this.enc.getString(this.encodedValue);
        }
    }

    /**
     * Encodes only when the byte form is missing; the result is kept for later getBytes calls.
     */
    private final void compBytes() throws SQLException {
        if (this.encodedValue == null && this.value != null) {
            this.encodedValue = this.enc.getBytes(this.value);
        }
    }

    @Override
    public final String getString() throws SQLException {
        compString();
        return this.value;
    }

    /**
     * After trimming, any text other than "true" in some letter case gives false: " TRUE " is
     * true, while "1" and "yes" are false.
     */
    @Override
    public final boolean getBoolean() throws SQLException {
        if (isNull()) {
            return false;
        }
        return Boolean.valueOf(getString().trim()).booleanValue();
    }

    /**
     * Trims before parsing, so " 42 " gives 42, but "12.5" fails Long.parseLong and becomes error
     * 30034 carrying the trimmed text.
     */
    @Override
    public final long getLong() throws SQLException {
        if (isNull()) {
            return 0;
        }
        try {
            return Long.parseLong(getString().trim());
        } catch (NumberFormatException ex) {
            throw TBException.getSQLException(30034, new String[] { getString().trim() });
        }
    }

    /**
     * Float.valueOf also accepts forms such as "1e3" or "NaN"; any other unparseable text becomes
     * error 30034.
     */
    @Override
    public final float getFloat() throws SQLException {
        if (isNull()) {
            return 0;
        }
        try {
            return Float.valueOf(getString().trim()).floatValue();
        } catch (NumberFormatException ex) {
            throw TBException.getSQLException(30034, new String[] { getString().trim() });
        }
    }

    @Override
    public final double getDouble() throws SQLException {
        if (isNull()) {
            return 0;
        }
        try {
            return Double.valueOf(getString().trim()).doubleValue();
        } catch (NumberFormatException ex) {
            throw TBException.getSQLException(30034, new String[] { getString().trim() });
        }
    }

    /**
     * Unlike the primitive getters, an SQL null gives null here rather than zero.
     */
    @Override
    public final BigDecimal getBigDecimal() throws SQLException {
        if (isNull()) {
            return null;
        }
        try {
            return new BigDecimal(getString().trim());
        } catch (NumberFormatException ex) {
            throw TBException.getSQLException(30034, new String[] { getString().trim() });
        }
    }

    /**
     * The trimmed text must be in the yyyy-[m]m-[d]d form Date.valueOf accepts; its
     * IllegalArgumentException becomes error 30034.
     */
    @Override
    public final Date getDate() throws SQLException {
        if (isNull()) {
            return null;
        }
        try {
            return Date.valueOf(getString().trim());
        } catch (IllegalArgumentException ex) {
            throw TBException.getSQLException(30034, new String[] { getString().trim() });
        }
    }

    /**
     * The trimmed text must be hh:mm:ss for Time.valueOf; anything else becomes error 30034.
     */
    @Override
    public final Time getTime() throws SQLException {
        if (isNull()) {
            return null;
        }
        try {
            return Time.valueOf(getString().trim());
        } catch (IllegalArgumentException ex) {
            throw TBException.getSQLException(30034, new String[] { getString().trim() });
        }
    }

    /**
     * The trimmed text must be yyyy-mm-dd hh:mm:ss with an optional fraction, as Timestamp.valueOf
     * requires.
     */
    @Override
    public final Timestamp getTimestamp() throws SQLException {
        if (isNull()) {
            return null;
        }
        try {
            return Timestamp.valueOf(getString().trim());
        } catch (IllegalArgumentException ex) {
            throw TBException.getSQLException(30034, new String[] { getString().trim() });
        }
    }

    /**
     * Builds the byte form if needed and lets enc turn those encoded bytes into an ASCII stream.
     */
    @Override
    public final InputStream getAsciiStream() throws SQLException {
        if (isNull()) {
            return null;
        }
        return this.enc.getASCIIStream(new ByteArrayInputStream(getBytes()));
    }

    /**
     * Streams the encoded bytes unchanged, so the content is in enc's encoding.
     */
    @Override
    public final InputStream getUnicodeStream() throws SQLException {
        if (isNull()) {
            return null;
        }
        return new ByteArrayInputStream(getBytes());
    }

    /**
     * compString is needed because a value set through setBytes or a stream holds only the byte
     * form.
     */
    @Override
    public final Reader getCharacterStream() throws SQLException {
        if (isNull()) {
            return null;
        }
        compString();
        return new StringReader(this.value);
    }

    /**
     * This and the numeric setters store Java's text form, such as "true" or "1.0" for
     * setFloat(1.0f), which the matching getters parse back.
     */
    @Override
    public final void setBoolean(boolean x) throws SQLException {
        setString(Boolean.toString(x));
    }

    @Override
    public final void setLong(long x) throws SQLException {
        setString(Long.toString(x));
    }

    @Override
    public final void setFloat(float x) throws SQLException {
        setString(Float.toString(x));
    }

    @Override
    public final void setDouble(double x) throws SQLException {
        setString(Double.toString(x));
    }

    /**
     * BigDecimal.toString may use exponent notation such as "1E+3"; getBigDecimal parses that back
     * to an equal value.
     */
    @Override
    public final void setBigDecimal(BigDecimal x) throws SQLException {
        if (x == null)
            setNull();
        else {
            this.value = x.toString();
            this.encodedValue = null;
        }
    }

    /**
     * A null x leaves both forms null, so it makes the value SQL null just as setNull does.
     */
    @Override
    public final void setString(String x) throws SQLException {
        this.value = x;
        this.encodedValue = null;
    }

    /**
     * Stores the caller's array itself, so getBytes later returns that same array until the text
     * form is set again.
     */
    @Override
    public final void setBytes(byte[] x) throws SQLException {
        if (x == null)
            setNull();
        else {
            this.encodedValue = x;
            this.value = null;
        }
    }

    @Override
    public final byte[] getBytes() throws SQLException {
        compBytes();
        return this.encodedValue;
    }

    @Override
    public final void setDate(Date x) throws SQLException {
        if (x == null)
            setNull();
        else
            setString(x.toString());
    }

    @Override
    public final void setTime(Time x) throws SQLException {
        if (x == null)
            setNull();
        else
            setString(x.toString());
    }

    @Override
    public final void setTimestamp(Timestamp x) throws SQLException {
        if (x == null)
            setNull();
        else
            setString(x.toString());
    }

    /**
     * Reads the whole stream in 2048-byte chunks into the byte form, stopping once read returns
     * zero or less. An IOException becomes error 30012 with this type's name and the cause's
     * message.
     */
    @Override
    public final void setBinaryStream(InputStream x, int length) throws SQLException {
        if (x == null) {
            setNull();
        } else {
            byte[] buffer = new byte[2048];
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            try {
                int bytesRead;
                while ((bytesRead = x.read(buffer)) > 0) {
                    output.write(buffer, 0, bytesRead);
                }
            } catch (IOException ex) {
                throw TBException.getSQLException(30012, new String[] {
                        TBTypeProperties.getTBTypeName(getTBType()), ex.getMessage() });
            }
            this.encodedValue = output.toByteArray();
            this.value = null;
        }
    }

    /**
     * enc converts the characters into its encoding, and the resulting byte stream is stored
     * through setBinaryStream with a length of -1.
     */
    @Override
    public final void setCharacterStream(Reader reader, int length) throws SQLException {
        if (reader == null)
            setNull();
        else
            setBinaryStream(this.enc.getCharToByteStream(reader, length), -1);
    }

    /**
     * enc converts the ASCII input into its own encoding before the bytes are stored.
     */
    @Override
    public final void setAsciiStream(InputStream x, int length) throws SQLException {
        if (x == null)
            setNull();
        else
            setBinaryStream(this.enc.getASCIIToByteStream(x), -1);
    }

    /**
     * enc converts the Unicode input into its own encoding before the bytes are stored.
     */
    @Override
    public final void setUnicodeStream(InputStream x, int length) throws SQLException {
        if (x == null)
            setNull();
        else
            setBinaryStream(this.enc.getUnicodeToByteStream(x), -1);
    }
}
