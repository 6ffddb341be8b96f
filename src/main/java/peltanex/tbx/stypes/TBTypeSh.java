/*
 * Wraps a signed 16-bit value written and read as two big-endian bytes through DataOutput and
 * DataInput, logged as I2(value); the default constructor leaves it 0.
 */
package peltanex.tbx.stypes;

import peltanex.tbx.TBXConnectionIf;

/**
 * Defines the <tt>INT16</tt> TBX type.
 * 
 */
public final class TBTypeSh implements TBType {

    private short value;

    public TBTypeSh() {
    }

    public TBTypeSh(short val) {
	value = val;
    }

    /*
     * return String representing Object
     */
    public final String logString(TBXConnectionIf con) {
	return (new StringBuilder()).append("I2(").append(value).append(")").toString();
    }

    public final short getValue() {
	return value;
    }

    /**
     * decode TBTypeSh from Sstream
     */

    public final void read(java.io.DataInput in, TBXConnectionIf con)
	    throws java.io.IOException, java.sql.SQLException {
	value = in.readShort();
    }

    /**
     * Encode TBTypeSh to SStream
     */
    public final void write(java.io.DataOutput out, TBXConnectionIf con)
	    throws java.io.IOException, java.sql.SQLException {
	// Since value is already a short, the round trip through writeShort and readShort is exact for
	// every value.
	out.writeShort(value);
    }
}
