package peltanex.tbx.stypes;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.sql.SQLException;

import peltanex.tbx.TBXConnectionIf;

/**
 * Representation of PeltaNex external "Ct" types with following By and Fp.
 */

public final class TBTypeByCtFp implements TBType
{
    public final String logString(TBXConnectionIf con)
    {
	return "By("+mustsend+")"+count.logString(con)+"Fp(File)";
    }

	/* Attribute */

    private final TBTypeCt count = new TBTypeCt();
    private final Object inout;
    private byte mustsend;

	/* Access */

    public final int getNTuples()
    {
	return count.getNTuples();
    }

    /**
     * Any nonzero byte counts as true.
     */
    public final boolean mustSendBlobs()
    {
	if ( mustsend != 0)
	    return true;
	else
	    return false;
    }

    /**
     * inout is handed to TBTypeFp when an Fp part follows on read.
     */
    public TBTypeByCtFp (Object aInOutStream)
    {
      inout = aInOutStream;
    }
	/**
	 * Reads the value from the stream in.
	 * @param in the <code>DataInput</code> stream to read the value
	 */
	public final void read(DataInput in, TBXConnectionIf con)
		throws IOException, SQLException
	{
		// The flag byte comes before the count. When it is nonzero, an Fp value follows the count
		// and is read into inout.
		mustsend = in.readByte(); /* that makes a difference to a simple protocol ! */
		count.read(in, con);
		if ( mustSendBlobs() )
			new TBTypeFp(inout).read( in, con );
	}
	/**
	 *  Writes the value to the stream write.
	 */
	public final void write(DataOutput out, TBXConnectionIf con)
		throws IOException, SQLException
	{
		throw new IOException("TBTypeByCtFp: write not implemented");
	}
}
