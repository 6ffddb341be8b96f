package peltanex.tbx.stypes;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.sql.SQLException;

import peltanex.tbx.TBXConnectionIf;

/**
 * Address made of a 4-byte high part and a 2-byte low part.
 * 
 */
public final class TBTypeLa implements TBType {

    private int highAddr;

    private short lowAddr;

    public TBTypeLa(int high, short low) {
	highAddr = high;
	lowAddr = low;
    }

    /*
     * return String representing Object
     */
    public final String logString(TBXConnectionIf con) {
	return (new StringBuilder()).append("La(").append(
		new TBTypeLo(highAddr).logString(con)).append(",").append(
			new TBTypeSh(lowAddr).logString(con)).append(")")
		.toString();
    }

    /**
     * decode TBTypeLa from Sstream
     */
    public final void read(DataInput in, TBXConnectionIf con) throws IOException,
	    SQLException {
	highAddr = in.readInt();
	lowAddr = in.readShort();
    }

    /**
     * Encode TBTypeLa to Sstream
     */
    public final void write(DataOutput out, TBXConnectionIf con) throws IOException,
	    SQLException {
	out.writeInt(highAddr);
	out.writeShort(lowAddr);
    }
}
