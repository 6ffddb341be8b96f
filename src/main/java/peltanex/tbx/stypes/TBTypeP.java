/*
 * Decodes and encodes one parameter description whose layout depends on the comm version: above 9
 * a mode byte, above 8 a name, then always a 2-byte field type and a type spec built for that
 * field type. Version 9 therefore carries the name but no mode.
 */
package peltanex.tbx.stypes;

import peltanex.tbx.TBXConnectionIf;

/**
 * Parameter description: mode, name, field type and type specification.
 * 
 *  
 */
public final class TBTypeP implements TBType {

    /**
     * Stays 73 when the comm version is 9 or lower, since read then never sets it.
     */
    private byte pmode = 73;

    private final TBTypeSt pname = new TBTypeSt();

    private short ftype;

    private TBTypeTspec tspec;

    public final TBTypeTspec getTspec() {
	return tspec;
    }

    public final short getFieldType() {
	return ftype;
    }

    public final byte getParameterMode() {
	return pmode;
    }

    public final String getParameterName() {
	return pname.getValue();
    }

    /*
     * return String representing Object
     */
    public final String logString(TBXConnectionIf con) {
	return (new StringBuilder()).append("P(").append(
		new TBTypeSh(ftype).logString(con)).append(",").append(
		tspec.logString(con)).append(")").toString();
    }

    /**
     * decode TBTypeP from Sstream
     */
    public final void read(java.io.DataInput in, TBXConnectionIf con)
	    throws java.io.IOException, java.sql.SQLException {

	if (con.getCommVersion() > 9) {
	    pmode = in.readByte();
	}
	if (con.getCommVersion() > 8) {
	    pname.read(in, con);
	}
	ftype = in.readShort();
	// The spec is created from ftype before it reads because its layout follows the field type;
	// tspec is set only here, so logString and write need a prior read.
	tspec = new TBTypeTspec(ftype);
	tspec.read(in, con);
    }

    /**
     * Encode TBTypeP to SStream
     */

    public final void write(java.io.DataOutput out, TBXConnectionIf con)
	    throws java.io.IOException, java.sql.SQLException {
	if (con.getCommVersion() > 9) {
	    out.writeByte(pmode);
	}
	if (con.getCommVersion() > 8) {
	    pname.write(out, con);
	}
	out.writeShort(ftype);
	tspec.write(out, con);
    }
}
