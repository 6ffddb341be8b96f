package peltanex.tbx.stypes;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.sql.SQLException;

import peltanex.tbx.TBFeatures;
import peltanex.tbx.TBXConnectionIf;

/**
 * PeltaNex external "F" runtime structure describing a field.
 */

public final class TBTypeF implements TBType
{
    public final String logString(TBXConnectionIf con)
    {
        String ret = "F("+new TBTypeSh(ftype).logString(con)+","+tspec.logString(con)+",";
	// The log follows the wire layout and its version and feature gates.
	if (con.getCommVersion() > 0)
	    ret += unnamed + ",";
	ret += label.logString(con);
 	if (con.supportsFeature(TBFeatures.NATIVE_FnT_NAMES))
	{
	    ret += ","+cname.logString(con)+","+tname.logString(con); 
	}
	if (con.supportsFeature(TBFeatures.SUPPORTS_SCHEMATA_BIT))
	{
	    ret += ","+sname.logString(con);
	}
	return ret+")";
    }

    /* Attribute */

    private short ftype = 0;
    /**
     * Built for type 0 here; read replaces it, because its layout depends on the received field
     * type.
     */
    private TBTypeTspec tspec = new TBTypeTspec(ftype);
    private byte unnamed = 1;
    private TBTypeSt cname = new TBTypeSt();	// column name
    private final TBTypeSt label  = new TBTypeSt(); // label as defined in SELECT ..
    private final TBTypeSt tname = new TBTypeSt();  // tablename
    private final TBTypeSt sname = new TBTypeSt();	// schema name

    public final TBTypeTspec getTspec() { return tspec; };
    public final String getLabelName() { return label.getValue(); };
    public final String getColumnName() { return cname.getValue(); };
    public final String getTableName() { return tname.getValue(); };
    public final String getSchemaName() { return sname.getValue(); };
    public final short getFieldType() { return ftype; }

    /**
     * Reads the value from the stream in.
     *
     * @param in the <code>DataInput</code> stream to read the value
     */
    public final void read (DataInput in, TBXConnectionIf con)
	throws IOException, SQLException
    {
	// Wire order: ftype, tspec, unnamed (comm version above 0), label, cname and tname (feature
	// 65536), sname (feature 1048576). write must keep this order.
	ftype = in.readShort();
	tspec = new TBTypeTspec( ftype );
	tspec.read( in, con );
	if (con.getCommVersion() > 0)
	    unnamed = in.readByte();
	else
	    unnamed = 0;
	label.read( in, con );
	if (con.supportsFeature(TBFeatures.NATIVE_FnT_NAMES))
	{
	    cname.read( in, con );
	    tname.read( in, con );
	    if ( tname.getValue().equals("") )
	    { // no table name: the label serves as column name
		// After this, cname refers to the same object as label, not to a copy.
		cname = label;
	    }
	} else {
	    // Without feature 65536 there is no column name on the wire, so the label takes its place.
	    cname = label;
	}
	if (con.supportsFeature(TBFeatures.SUPPORTS_SCHEMATA_BIT))
	    sname.read( in, con );
    }
    
    /**
     * Writes the value to the stream write.
     *
     * @param out the <code>DataOutput</code> stream to write the value
     */
    public final void write (DataOutput out, TBXConnectionIf con)
	throws IOException, SQLException
    {
	// Mirrors read, but writes cname and tname exactly as held, with no label substitution.
	out.writeShort( ftype );
	tspec.write( out, con );
	if (con.getCommVersion() > 0)
	    out.writeByte( unnamed );
	label.write( out, con );
	if (con.supportsFeature(TBFeatures.NATIVE_FnT_NAMES))
	{
	    cname.write( out, con );
	    tname.write( out, con );
	}
	if (con.supportsFeature(TBFeatures.SUPPORTS_SCHEMATA_BIT))
	    sname.write( out, con );
    }

} /* end class TBTypeF */
