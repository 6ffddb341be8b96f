/*
 * Holds a binary or character large object as a BlobStream, chosen by the type byte (0 binary, 1
 * text). Values come either from local bytes or text, wrapped in a stream directly, or from a
 * server descriptor read by setFromBytes or readValue, which builds a stream bound to the
 * connection and quid. size follows each of these and feeds toString. getString hex-encodes binary
 * content and decodes text content through the connection's character encoding.
 */
package peltanex.tbx.types;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.sql.SQLException;

import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.types.helpers.BlobStream;
import peltanex.tbx.types.helpers.CharEncodingFactory;
import peltanex.tbx.types.helpers.TBObjectBase;

/**
 * 
 * a representation for blob and clob
 */
public class TBLob extends TBObjectBase {

	// 0 = binary stream, 1 = text stream
	protected byte type;

	private final TBXConnectionIf con;
	private final int quid;
	protected final CharEncodingFactory enc;
	private int size = 0;
	
	protected BlobStream value;

	/**
	 * con must not be null, because its encoding factory is fetched here. Type code 34 means text;
	 * any other code means binary.
	 */
	protected TBLob(int tbtype, TBXConnectionIf con, int quid) {
		this.con = con;
		this.quid = quid;
		type = (byte) ((tbtype == 34) ? 1 : 0);
		enc = con.getCharEncodingFactory();
	}

	@Override
	final public byte[] getInternalValue() throws SQLException {
		if (isNull())
			return new byte[0];
		// The internal value is the stream's name as zero-terminated bytes in the platform
		// charset.
		String name = getBlobStream().getName();
		byte[] b = name.getBytes();
		byte[] b2 = new byte[b.length + 1];
		b2[b.length] = 0;
		System.arraycopy(b, 0, b2, 0, b.length);
		return b2;
	}

	@Override
	final public boolean isNull() {
		if (value == null)
			return true;
		return false;
	}

	@Override
	final public void setNull() {
		value = null;
	}
	

	@Override
	final public int getTBType() {
		// Inverse of the constructor mapping: 0 gives 13, anything else gives 34.
		return (type == 0) ? 13 : 34;
	}

	@Override
	final public String getString() throws SQLException {
		if (isNull())
			return null;

		// Any failure inside, including I/O, is rethrown as SQLException with the same message.
		try {
			String s;
			switch (type) {
			case 0:
				return toHexString(getBytes());

			case 1:
				s = enc.getString(value.getCopy().getByteArray());
				break;

			default:
				return null;
			}
			return s;

		} catch (Exception io) {
			throw new SQLException(io.getMessage());
		}
	}
	
	@Override
	public String toString() {
		if (isNull())
			return null;
		
		switch (type)
		{
		case 0:
			// size is set by setFromBytes, setString, setBytes and readValue.
			return java.lang.String.format("Blob(%s bytes)", size);
		case 1:
			return java.lang.String.format("Clob(%s bytes)", size);
		default:
			return null;
		}
	}

	private final String toHexString(byte[] bytes) {
		int bl = bytes.length;
		final StringBuilder sb = new StringBuilder(2 * bl + 2);
		for (int ii = 0; ii < bl; ii++)
			sb.append(Integer.toHexString(bytes[ii] + 0x200).substring(1));
		return sb.toString();
	}

	public final BlobStream getBlobStream() throws SQLException {
		return value;
	}
	
	@Override
	final public void setString(String x) throws SQLException {
		if (x == null)
			setNull();
		else {
			byte[] b = enc.getBytes(x);
			size = b.length;
			value = new BlobStream(b, type);
		}
	}

	@Override
	final public void setBytes(byte[] x) throws SQLException {
		if (x == null)
			setNull();
		else
		{
			// Copies the array so later changes to x do not alter the stored content.
			byte[] b = new byte[x.length];
			System.arraycopy(x, 0, b, 0, x.length);
			size = x.length;
			value = new BlobStream(b, type);
		}
	}
	
	public void free() throws SQLException {
		if(isNull())
			return; // nothing to do
		try {
			// The stream stays in value after closing, so isNull remains false.
			value.close();
		} catch (IOException e) {
			throw new SQLException(e.getMessage());
		}
	}
	
	public void setFromBytes(byte[] attribute) throws SQLException {

		// Descriptor layout: size at 0, segment at 4, stype and dev at 8 and 9, haddr at 12 and
		// laddr at 16.
		size = readInteger(attribute, 0);
		int segno = readInteger(attribute, 4);
		byte stype = attribute[8];
		byte dev = attribute[9];
		int haddr = readInteger(attribute, 12);
		short laddr = readShort(attribute, 16);
		int spoolvers = con.getSpoolVersion();

		// connID at 18 is read from spool version 2 and the type byte at 19 from version 4; older
		// versions reset type to binary.
		byte connID = spoolvers >= 2 ? attribute[18] : 0;
		type = spoolvers >= 4 ? attribute[19] : 0;

		value = new BlobStream(con, quid, size, segno, stype, dev, haddr,
				laddr, connID, type);
	}
	
	public void readValue(TBXConnectionIf con, ByteBuffer b, int length) throws SQLException {
		
		// Reads the same layout from the buffer position, which then moves past the value, and
		// keeps the current type. The size field is updated as well.
		int p = b.position();
		// Absolute gets leave the position at p until it is moved by the full length, which also
		// skips any bytes past these fields.
		size = b.getInt(p);
		int segno = b.getInt(p + 4);
		byte stype = b.get(p + 8);
		byte dev = b.get(p + 9);
		int haddr = b.getInt(p + 12);
		short laddr = b.getShort(p + 16);
		int spoolvers = con.getSpoolVersion();
		byte connID = spoolvers >= 2 ? b.get(p + 18) : 0;
		b.position(p + length);
		
		value = new BlobStream(con, quid, size, segno, stype, dev, haddr,
				laddr, connID, type);		
	}
}
