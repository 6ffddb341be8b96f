package peltanex.tbx.types;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

import peltanex.jdbc.TBException;
import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.types.helpers.BlobStream;

/**
 * Character LOB. Every read builds a new stream or reader from value.getCopy() rather than reading
 * value directly. A positional write through an ASCII stream is rejected with error 17044.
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
		
		// pos is 1-based, as in getSubString, which reads the length characters
		return new StringReader(getSubString(pos, (int) length));
	}

	public final String getSubString(long pos, int length)
			throws SQLException {
		if(isNull())
			return null;
		// A pos of 0 or below is treated as 1; pos 3 skips two characters before reading.
		char[] cbuf=new char[length];
		int n = 0;
		Reader r=enc.getInputStreamReader(value.getCopy());
		try {
			// pos is 1-based; a read may return fewer characters than asked, so it is repeated
			r.skip(Math.max(pos - 1, 0));
			for (int k; n < length && (k = r.read(cbuf, n, length - n)) > 0; n += k);
		}catch(IOException io)
		{
			throw new SQLException(io.getMessage());
		}
		return new String(cbuf, 0, n);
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

	/**
	 * The characters written go in from pos on when the writer is closed.
	 */
	public final Writer setCharacterStream(final long pos) throws SQLException {
		return new StringWriter() {
			public void close() throws IOException {
				try {
					setString(pos, toString());
				} catch (SQLException e) {
					throw new IOException(e.getMessage());
				}
			}
		};
	}

	public final int setString(long pos, String text) throws SQLException {
		return setString(pos, text, 0, text.length());
	}

	/**
	 * Writes len characters of text from offset on (0-based) over the value from pos on (1-based),
	 * growing it as needed; a gap before pos is filled with zero characters.
	 */
	public final int setString(long pos, String text, int offset, int len)
			throws SQLException {
		StringBuilder sb = new StringBuilder(isNull() ? "" : getString());
		sb.setLength(Math.max(sb.length(), (int) pos - 1));
		sb.replace((int) pos - 1, (int) pos - 1 + len, text.substring(offset, offset + len));
		setString(sb.toString());
		return len;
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
		// to int. The byte length is not known beforehand: -1.
		value = new BlobStream(enc.getCharToByteStream(b
				.getCharacterStream(), (int) b.length()), -1L,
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

	/**
	 * The bytes of x in the connection's encoding; the character setters above come here.
	 */
	public final void setBinaryStream(InputStream x, int length)
			throws SQLException {
		if (x == null)
			setNull();
		else
			value = new BlobStream(x, length, type);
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
