package peltanex.tbx.stypes;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.sql.SQLException;

import peltanex.tbx.TBXConnectionIf;

/**
 * PeltaNex external data type By(arr-length, element(byte))
 * but we assume only
 * arr-length=const-size-of-buffers
 */

public final class TBTypeBy implements TBType
{
    /**
     * Logs every byte, so the output grows with the buffer size.
     */
    public final String logString(TBXConnectionIf con)
    {
		StringBuffer ret = new StringBuffer(buffer.length*3).append("By[](");
		if (buffer.length > 0) {
		    ret.append(buffer[0]);
		    for (int i=1; i<buffer.length; i++)
			ret.append(",").append(buffer[i]);
		}
		return ret.append(")").toString();
    }
	/* Attribute */

    private final byte[] buffer;

/*=========================================================================*/
/* Public methods                                                          */
/*=========================================================================*/

    public  TBTypeBy( byte[] buf )
    {
	// The array is kept, not copied; read fills the caller's array in place.
	buffer = buf;
    };

    public final byte[] getValue()
    {
	 return buffer;
    }

	/**
	 * Reads the value from the stream in.
	 *
	 * @param in the <code>DataInput</code> stream to read the value
	 */
	public final void read (DataInput in, TBXConnectionIf con)
	    throws IOException, SQLException
	{
	    // No length travels on the wire, so both sides must agree on the array size. readFully
	    // blocks until that many bytes arrive or throws EOFException.
	    in.readFully( buffer, 0, buffer.length );
	}

	/**
	 * Writes the value to the stream writer.
	 *
	 * @param out the stream to write the value
	 */
	public final void write(DataOutput out, TBXConnectionIf con)
		throws IOException, SQLException
	{
		// Writes the raw bytes with no length prefix.
		out.write( buffer, 0, buffer.length );
	}


} /* end class TBTypeBy */
