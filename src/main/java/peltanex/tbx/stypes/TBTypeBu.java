package peltanex.tbx.stypes;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.sql.SQLException;

import peltanex.tbx.TBXConnectionIf;

/**
 * Local representation of the PeltaNex external "Bu" type.
 */

public final class TBTypeBu implements TBType
{
    public final String logString(TBXConnectionIf con)
    {
   		// Initial capacity only: 10 plus 3 chars per byte, so length 4 gives 22.
   		StringBuffer ret = new StringBuffer( 10+length*3 ).append("Bu(").append(new TBTypeLo(length).logString(con));
   		if ( length > 0 )
   		{
   			ret.append(", By[](").append(buffer[0]);
   			for( int i=1; i < length; i++ )
   				ret.append(",").append(buffer[i]);
   			ret.append(")"); 
   		}
   		return ret.append(")").toString();
    }
	/* Attribute */

    private byte[] buffer;
    private int length;

/*=========================================================================*/
/* Public methods                                                          */
/*=========================================================================*/

    public TBTypeBu() {buffer =  new byte[0]; length = 0;}
    /**
     * The array is kept, not copied.
     */
    public TBTypeBu( byte[] buf ) { buffer = buf; length = buf.length;};
    /**
     * len may be smaller than buf.length; only the first len bytes are written.
     */
    public TBTypeBu( byte[] buf, int len ) { buffer = buf; length = len;};
    
    protected final void setLength(int len)
    {
        length = len;
    };


    /**
     * Returns the whole array, which can be longer than length when built with an explicit len.
     */
    public final byte[] getValue()
    {
	 return buffer;
    }

	/**
	 * Reads the value from the stream in.
	 * @param in the <code>DataInput</code> stream to read the value
	 */
    public final void read( DataInput in, TBXConnectionIf con )
	    throws IOException, SQLException
    {
		// Wire format is an int length followed by that many bytes. Length 0 gives an empty array,
		// which TBTypeBl treats as the end marker. A negative length makes the allocation throw
		// NegativeArraySizeException.
		length = in.readInt();
		buffer = new byte[length];
		if ( buffer.length != 0)
			in.readFully( buffer, 0, buffer.length );
    }

	/**
	 * Writes the value to the stream writer.
	 *
	 * @param out the stream to write the value
	 */
	public final void write( DataOutput out, TBXConnectionIf con )
	        throws IOException, SQLException
	{
		write( out, con, false );
	}
	/**
	 * append0 counts a trailing zero byte in the prefix: 5 data bytes go out as length 6, the 5
	 * bytes, then 0.
	 */
	public final void write( DataOutput out, TBXConnectionIf con , boolean append0)
		throws IOException, SQLException
	{
		out.writeInt( length+(append0?1:0) );
		out.write( buffer, 0, length );
                if (append0)
                  out.writeByte(0);
	}
    
    
    
} /* end class TBTypeBu */
