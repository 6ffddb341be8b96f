/*
 * Extends the host address with a transaction count and a database ident, each sent as a 4-byte
 * big-endian int after the inherited host fields.
 */
package peltanex.tbx.stypes;

import peltanex.tbx.TBXConnectionIf;

/**
 * <tt>Md</tt>. Host address with transaction count and database ident.
 * 
 */
public final class TBTypeMd extends TBTypeH {

    private int taCnt;

    private int dbIdent;

    /*
     * return String representing Object
     */
    public final String logString(TBXConnectionIf con) {
	return (new StringBuilder()).append("Md(").append(super.logString(con)).append(
		",").append(new TBTypeLo(taCnt).logString(con)).append(",").append(
		new TBTypeLo(dbIdent).logString(con)).append(")").toString();
    }

    public final void read(java.io.DataInput in, TBXConnectionIf con)
	    throws java.io.IOException, java.sql.SQLException {

	// The inherited read rejects comm version 1 or lower before the two ints are touched; taCnt
	// and dbIdent stay 0 until a read sets them.
	super.read(in, con);
	taCnt = in.readInt();
	dbIdent = in.readInt();
    }

    public final void write(java.io.DataOutput out, TBXConnectionIf con)
	    throws java.io.IOException, java.sql.SQLException {
	super.write(out, con);
	out.writeInt(taCnt);
	out.writeInt(dbIdent);
    }
}
