package peltanex.tbx.stypes;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.sql.SQLException;

import peltanex.tbx.TBXConnectionIf;

/**
 * String type, transferred as a zero-terminated byte buffer. The connection's
 * character encoding factory is used to convert the String's
 * bytes to the byte stream sent to the server and vice versa.
 */
public final class TBTypeSt implements TBType
{

	/**
	 * Reused across reads. Replaced on every write, so it always holds the bytes last sent or
	 * received.
	 */
	private TBTypeBu sbuffer = new TBTypeBu();
	private String value = "";

    public TBTypeSt() {}

    /**
     * 
     * @param str (Unicode) String
     */
	public TBTypeSt(String str)
	{
		value = str;
	}

	/**
	 *@return this TBTypeSt value as a (Uni)String 
	 */
	public final String getValue()
	{
		return value;
	}

	@Override
	public final String logString(TBXConnectionIf con)
	{
		return new StringBuilder("St('").append(value).append("')").toString();
	}

	@Override
	public void read(DataInput in, TBXConnectionIf con) throws IOException, SQLException
	{
		sbuffer.read(in, con);
		// Cleared before the terminator check, so a rejected buffer leaves the value empty, not
		// stale.
		value = "";
		byte buffer[] = sbuffer.getValue();
		// The received buffer must end with a zero byte. An empty buffer is rejected too.
		if(buffer.length < 1 || buffer[buffer.length - 1] != 0)
			throw new IOException("TBTypeSt: non-zero-terminated String");
		// A buffer of length 1 holds only the terminator and decodes to "". Otherwise the
		// terminator is left out of the decoded length.
		if(buffer.length > 1) {
			value = con.getCharEncodingFactory().getString(buffer, buffer.length - 1);
		}
	}

	@Override
	public void write(DataOutput out, TBXConnectionIf con) throws IOException, SQLException
	{
		byte[] buffer = con.getCharEncodingFactory().getBytes(value);
		sbuffer = new TBTypeBu(buffer);
		sbuffer.write(out, con, true);
	}
}
