package peltanex.tbx.types;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

import peltanex.jdbc.TBException;
import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.types.helpers.BlobStream;

/**
 * Character LOB. Every read builds a new stream or reader from value.getCopy() rather than reading
 * value directly. Positional writes are rejected with error 17044.
 */
public class TBClob extends TBLob implements Clob {
	public TBClob(TBXConnectionIf con, int quid) {
		super(34, con, quid);
	}

	public final InputStream getAsciiStream() throws SQLException {
		if (isNull())
			return null;
		return enc.getASCIIStream(value.getCopy());
	}

	public final Reader getCharacterStream() throws SQLException {
		if (isNull())
			return null;
		return enc.getInputStreamReader(value.getCopy());
	}

	public Reader getCharacterStream(long pos, long length)
			throws SQLException {
		if(isNull())
		    return null;
		
		try {
		    Reader ret = enc.getInputStreamReader(value.getCopy());
		    ret.skip(pos);
		    return ret;
		}catch(IOException e) {
		    throw new SQLException(e.getMessage());
		}
	}

	public final String getSubString(long pos, int length)
			throws SQLException {
		if(isNull())
			return null;
		// A pos of 0 or below is treated as 1; pos 3 skips two characters before reading.
		char[] cbuf=new char[length];
		Reader r=enc.getInputStreamReader(value.getCopy());
		try {
			// pos is 1-based
			r.skip(Math.max(pos - 1, 0));
			r.read(cbuf);
		}catch(IOException io)
		{
			throw new SQLException(io.getMessage());
		}
		return new String(cbuf);
	}

	public final long length() throws SQLException {
		return getString().length();
	}

	public final long position(String searchstr, long start)
			throws SQLException {
		if(isNull())
		    return -1;
		// Decodes the whole LOB into one String before searching. In "abcabc", searching "c" from
		// start 4 begins at index 3, finds index 5 and returns 6. When nothing is found the result
		// is -1.
		try
		{
			// start and the result are 1-based
			int index = enc.getString(value.getCopy().getByteArray()).indexOf(searchstr, (int) Math.max(start - 1, 0));
			return index < 0 ? -1 : index + 1;
		}catch(IOException io)
		{
			throw new SQLException(io.getMessage());
		}
	}

	public final long position(Clob searchstr, long start)
			throws SQLException {
		if(isNull())
			return -1;
		// Reads the whole search CLOB as text; its length is cast to int.
		return position(searchstr.getSubString(1,(int)searchstr.length()),start);
	}

	public final OutputStream setAsciiStream(long pos) throws SQLException {
		throw TBException.getSQLException(17044);
	}

	public final Writer setCharacterStream(long pos) throws SQLException {
		throw TBException.getSQLException(17044);
	}

	public final int setString(long pos, String text) throws SQLException {
		throw TBException.getSQLException(17044);
	}

	public final int setString(long pos, String text, int offset, int len)
			throws SQLException {
		throw TBException.getSQLException(17044);
	}

	public final void truncate(long len) throws SQLException {
			// Keeps the first len characters, re-encoded into a new BlobStream of the same type.
			value = new BlobStream(enc.getBytes(this.getSubString(1,(int)len)),type);
	}

	public final Clob getClob() throws SQLException {
		return this;
	}

	public final void setClob(Clob b) throws SQLException {
		// Replaces the content with the characters of b converted through enc; b's length is cast
		// to int.
		value = new BlobStream(enc.getCharToByteStream(b
				.getCharacterStream(), (int) b.length()), 0L,
				type);
	}

	@Deprecated
	public final InputStream getUnicodeStream() throws SQLException {
		if (isNull())
			return null;
		return enc.getUnicodeStream(value.getCopy());
	}

	public final void setAsciiStream(InputStream x, int length)
			throws SQLException {
		if (x == null)
			setNull();
		else
			setBinaryStream(enc.getASCIIToByteStream(x), length);
	}

	public final void setCharacterStream(Reader reader, int length)
			throws SQLException {
		if (reader == null)
			setNull();
		else
			setBinaryStream(enc.getCharToByteStream(reader, length), -1);
	}

	@Deprecated
	public final void setUnicodeStream(InputStream x, int length)
			throws SQLException {
		if (x == null)
			setNull();
		else
			setBinaryStream(enc.getUnicodeToByteStream(x), length);
	}
}
