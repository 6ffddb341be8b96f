package peltanex.tbx.stypes;

import peltanex.tbx.TBXConnectionIf;

/**
 * Defines the <tt>INT32</tt>-wrapper types <tt>NPD</tt> and <tt>PD</tt>.
 * 
 * 
 */
public final class TBTypePd implements TBType {

    private int pd;

    public TBTypePd() {
    }

    public TBTypePd(int value) {
	pd = value;
    }

    public final int getValue() {
	return pd;
    }

    /*
     * return String representing Object
     */
    public final String logString(TBXConnectionIf con) {
	// Commvers1: this is USH
	if (con.getCommVersion() <= 1) {
	    return (new TBTypeUSh(pd)).logString(con);
	}
	// regular TBXINT32 type
	else {
	    return (new TBTypeLo(pd)).logString(con);
	}
    }

    /**
     * decode TBTypePd from Sstream
     */
    public final void read(java.io.DataInput in, TBXConnectionIf con)
	    throws java.io.IOException, java.sql.SQLException {
	// Commvers1: this is USH
	if (con.getCommVersion() <= 1) {
	    pd = in.readUnsignedShort();
	}
	// regular TBXINT32 type
	else {
	    pd = in.readInt();
	}
    }

    /**
     * Encode TBTypePd to SStream
     */
    public final void write(java.io.DataOutput out, TBXConnectionIf con)
	    throws java.io.IOException, java.sql.SQLException {
	// Commvers1: this is USH
	if (con.getCommVersion() <= 1) {
	    out.writeShort(pd);
	}
	// regular TBXINT32 type
	else {
	    out.writeInt(pd);
	}
    }
}
