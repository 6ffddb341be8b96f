package peltanex.tbx.stypes;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.sql.SQLException;

import peltanex.tbx.TBXConnectionIf;

    /**
     * Local representation of the PeltaNex type "Error".
     */
    
    public final class TBTypeError implements TBType
    {
	public final String logString(TBXConnectionIf con)
	{
	    return "Error("+(new TBTypeLo(errCode)).logString(con)+","+errMsg.logString(con)+")";
	}
	/* Attribute */
	
	private int errCode;
	
	private final TBTypeSt errMsg;
	
	/**
	 * counts is neither read nor written by this type.
	 */
	public final TBTypeMct counts = new TBTypeMct();
	
	public TBTypeError (int code, String msg)
	{
	    errCode = code;
	    errMsg = new TBTypeSt(msg);
	}
	
	/**
	 * errCode stays 0, so read and write skip the message until a nonzero code is set.
	 */
	public TBTypeError ()
	{
	    errMsg = new TBTypeSt();
	}
	
	public final int getErrorCode()
	{
	    return errCode;
	}
	
	public final String getErrorMessage()
	{
	    return errMsg.getValue();
	}
	
	public final TBTypeMct getCounts()
	{
	    return counts;
	}
	
	/**
	 * Reads the value from the stream in.
	 *
	 * @param in the <code>DataInput</code> stream to read the value
	 */
	public final void read (DataInput in, TBXConnectionIf con)
        throws IOException, SQLException
	{
	    errCode = in.readInt();
	    // The message is on the wire only for a nonzero code. With code 0, errMsg keeps its
	    // previous value.
	    if(getErrorCode() != 0)
	        errMsg.read(in, con);
	}
	
	/**
	 * Writes the value to the stream write.
	 *
	 * @param out the <code>DataOutput</code> stream to write the value
	 */
	public final void write (DataOutput out, TBXConnectionIf con)
        throws IOException, SQLException
	{
	        out.writeInt(errCode);
	        if(getErrorCode() != 0)
	    	errMsg.write(out, con);
	}
    }
