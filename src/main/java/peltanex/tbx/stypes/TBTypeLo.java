package peltanex.tbx.stypes;

import java.io.IOException;
import java.sql.SQLException;

import peltanex.tbx.TBXConnectionIf;

/**
 * Defines a 4-byte integer TBX type.
 * 
 * 
 */
public final class TBTypeLo implements TBType {

    private int value;

    public TBTypeLo() {
    }

    public TBTypeLo(int val) {
	value = val;
    }

    /*
     * return String representing Object
     */
    public final String logString(TBXConnectionIf con) {
	return (new StringBuilder()).append("I4(").append(value).append(")").toString();
    }

    public final int getValue() {
	return value;
    }

    /**
     * decode TBTypeLo from SStream
     */
    public final void read(java.io.DataInput in, TBXConnectionIf con) throws IOException, SQLException {
	value = in.readInt();
    }

    /**
     * Encode TBTypeLo to SStream
     */
    public final void write(java.io.DataOutput out, TBXConnectionIf con) throws IOException, SQLException {
	out.writeInt(value);
    }
}
