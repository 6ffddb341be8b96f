package peltanex.tbx.stypes;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.sql.SQLException;

import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.types.helpers.BlobStream;

/**
 * Representation of the PeltaNex external "Bf" pseudo type.
 */

public final class TBTypeBf implements TBType
{
    public final String logString(TBXConnectionIf con)
    {
    	String ret = "Bf("+new TBTypeLo(size).logString(con)+","+segid.logString(con)+","+laddr.logString(con); 
    	// The log follows the wire layout: connID only from spool version 2, the type byte only
    	// from version 4.
    	if (con.getSpoolVersion() >= 2)
    	    ret+= ","+" By("+connID+")";
    	if(con.getSpoolVersion() >= 4)
    	    ret+= ","+" By("+type+")";
        return ret+")";
    }
	/* Attribute */

	private int size;
	private final TBTypeSi segid;
	private final TBTypeLa laddr;
	
	private byte connID;

	private byte type;
	
/*=========================================================================*/
/* Public methods                                                          */
/*=========================================================================*/

	public TBTypeBf( BlobStream blob )
		throws SQLException
	{
	    // Copies the blob's descriptor fields; blob must not be null.
	    size = blob.getSize();
	    segid = new TBTypeSi( blob.getSType(), blob.getDev(), blob.getSegid() );
	    laddr = new TBTypeLa( blob.getHaddr(), blob.getLaddr() );
	    connID = blob.getConnID();
	    type = blob.getBType();
	}

	/**
	 * Reads the value from the stream in.
	 *
	 * @param in the <code>DataInput</code> stream to read the value
	 */
	public final void read (DataInput in, TBXConnectionIf con)
		throws IOException, SQLException
	{
		// The field order and version gates must match write exactly. Below spool version 2
		// neither trailing byte is on the wire, and connID and type keep their previous values.
		size = in.readInt();
		segid.read(in, con);
		laddr.read(in, con);
		if(con.getSpoolVersion() >= 2)
			connID = in.readByte();
		if(con.getSpoolVersion() >= 4)
            type = in.readByte();	    
	}
	/**
	 * Writes the value to the stream write.
	 *
	 * @param out the <code>DataOutput</code> stream to write the value
	 */
	public final void write (DataOutput out, TBXConnectionIf con)
		throws IOException, SQLException
	{
		// Mirrors read: int size, segid, laddr, then the version-gated bytes.
		out.writeInt( size );
		segid.write( out, con );
		laddr.write( out, con );
		if(con.getSpoolVersion() >= 2)
			out.writeByte( connID );
		if(con.getSpoolVersion() >= 4)
		    out.writeByte( type );
	}
}
