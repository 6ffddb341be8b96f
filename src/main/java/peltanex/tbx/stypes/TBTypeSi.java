/*
 * Holds a segment id made of a type byte, a device byte and a 4-byte segment number, read and
 * written in that order as six big-endian bytes with no comm-version dependence.
 */
package peltanex.tbx.stypes;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.sql.SQLException;

import peltanex.tbx.TBXConnectionIf;

/**
 * Segment id: segment type, device and segment number.
 * 
 *  
 */
public final class TBTypeSi implements TBType {

     private byte stype, dev;

     private int segno;

    public TBTypeSi(byte t, byte d, int s) {
	stype = t;
	dev = d;
	segno = s;
    }

    /*
     * return String representing Object
     */
    public final String logString(TBXConnectionIf con) {
	// For stype 1, dev 0 and segno 42 this gives Si(By(1),By(0),Lo(42)); the parts are formatted
	// inline rather than through the other types' logString.
	return (new StringBuilder()).append("Si(By(").append(stype).append("),By(").append(
		dev).append("),Lo(").append(segno).append("))").toString();
    }

    /**
     * decode TBTypeSi from Sstream
     */
    public final void read(DataInput in, TBXConnectionIf con) throws IOException, SQLException {

	stype = in.readByte();
	dev = in.readByte();
	segno = in.readInt();
    }

    /**
     * 
     * Encode TBTypeSi to Sstream
     */
    public final void write(DataOutput out, TBXConnectionIf con) throws IOException, SQLException {
	out.writeByte(stype);
	out.writeByte(dev);
	out.writeInt(segno);
    }
}
