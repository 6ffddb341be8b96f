package peltanex.tbx.stypes;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.sql.SQLException;

import peltanex.tbx.TBXConnectionIf;

/**
 * Local representation of the PeltaNex internal external "Cons" (TxConstraints) type.
 */

public final class TBTypeCo implements TBType
{
    public final String logString(TBXConnectionIf con)
    {
        final StringBuilder sb;
        // Log, read and write all depend on feature 8192. Without it the field is absent from the
        // wire and the log is empty.
        if (con.supportsFeature(8192L))
        {
            sb = new StringBuilder("Cons(");
            sb.append(new TBTypeSh(cons).logString(con));
            sb.append(")");
        }
        else
            sb = new StringBuilder("");
        return sb.toString();
    }
    
	/* Attribute */

	private short cons; // constraints
	
	/* Methods */

	public TBTypeCo (short c) { cons = c; };

	/**
	 * Reads the value from the stream in.
	 * @param in the <code>DataInput</code> stream to read the value
	 */
	public final void read(DataInput in, TBXConnectionIf con)
			throws IOException, SQLException
	{
	    // Without the feature, cons keeps the value passed to the constructor.
	    if (con.supportsFeature(8192L))
	    {
	        cons = in.readShort();
	    }
	}
	
	/**
	 * Writes the value to the stream write.
	 * @param out the <code>DataOutput</code> stream to write the value
	 */
	public final void write(DataOutput out, TBXConnectionIf con)
			throws IOException, SQLException 
	{
	    if (con.supportsFeature(8192L))
	    {
	        out.writeShort(cons);
	    }
	}
}
