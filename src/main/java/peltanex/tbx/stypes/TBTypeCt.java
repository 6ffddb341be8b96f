package peltanex.tbx.stypes;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.sql.SQLException;

import peltanex.tbx.TBXConnectionIf;

/**
 * Local representation of the PeltaNex type "Ct".
 */

public final class TBTypeCt implements TBType
{
    public final String logString(TBXConnectionIf con)
    {
    	return "Ct("+new TBTypeLo(ntups).logString(con)+","+new TBTypeLo(tried).logString(con)+")";
    }
    /* Attribute */

    private int ntups = 0;
    private int tried = 0;

    public final int getNTuples()
    {
        return ntups;
    }

	/**
	 * Reads the value from the stream in.
	 *
	 * @param in the <code>DataInput</code> stream to read the value
	 */
    public final void read (DataInput in, TBXConnectionIf con) throws IOException, SQLException
    {
        // ntups then tried; the order must match write. tried is only transported and logged.
        ntups = in.readInt();
        tried = in.readInt();
    }

	/**
	 * Writes the value to the stream write.
	 *
	 * @param out the <code>DataOutput</code> stream to write the value
	 */
    public final void write (DataOutput out, TBXConnectionIf con)
      throws IOException, SQLException
    {
    	out.writeInt(ntups);
    	out.writeInt(tried);
    }
}
