package peltanex.tbx.stypes;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.sql.SQLException;

import peltanex.tbx.TBXConnectionIf;

/**
 * Defines the <tt>TBXMCT</tt> TBX type.
 * 
 */
public final class TBTypeMct implements TBType {

    public TBTypeCt counts[] = { new TBTypeCt() };

    public final int[] getNTuples() {
	int ret[] = new int[counts.length];
	for (int i = counts.length - 1; i >= 0; i--) {
	    ret[i] = getNTuples(i);
	}
	return ret;
    }

    public final int getNTuples(int i) {
	return counts[i].getNTuples();
    }

    /*
     * return String representing Object
     */
    public final String logString(TBXConnectionIf con) {
	return (new StringBuilder()).append("Mct(").append(
		new TBTypeLo(counts.length).logString(con)).append(")").toString();

    }

    /**
     * decode TBTypeMct from Sstream
     */
    public final void read(DataInput in, TBXConnectionIf con) throws IOException, SQLException {
	if (con.getCommVersion() > 10) {
	    // multiple CTs
	    counts = new TBTypeCt[in.readInt()];
	}
	else {
	    // single CTs
	    counts = new TBTypeCt[1];
	}
	for (int i = 0; i < counts.length; i++) {
	    counts[i] = new TBTypeCt();
	    counts[i].read(in, con);
	}
    }

    /**
     * Encode TBTypeMct to SStream
     */
    public final void write(DataOutput out, TBXConnectionIf con) throws IOException, SQLException {
	if (con.getCommVersion() > 10) {
	    // multiple CTs
	    out.writeInt(counts.length);
	    for (int i = 0; i < counts.length; i++) {
		counts[i].write(out, con);
	    }
	}
	else {
	    // single CT, nothing is written for more than one
	    if (counts.length == 1) {
		counts[0].write(out, con);
	    }
	}
    }
}
