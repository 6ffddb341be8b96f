// Stand-in (not part of the driver): the locator of a BLOB or CLOB value in a result row, as the
// database server writes it (20 bytes: size, segno, stype, dev, 2 pad bytes, haddr, laddr, connID,
// type). The stand-in puts its query id in segno and the value's number within that query in
// haddr; the value itself stays with the query's Result until Close.
package stubs;

import java.nio.ByteBuffer;

import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.types.helpers.TBObjectBase;

final class Locator extends TBObjectBase {

	private final int tbType;
	private byte[] locator;

	Locator(int tbType, int size, int quid, int index) {
		this.tbType = tbType;
		locator = ByteBuffer.allocate(20).putInt(size).putInt(quid).putInt(12, index)
			.put(19, (byte) (tbType == 34 ? 1 : 0)).array();
	}

	public int getTBType() { return tbType; }
	public boolean isNull() { return locator == null; }
	public void setNull() { locator = null; }
	public String getString() { throw new UnsupportedOperationException(); }
	public byte[] getInternalValue() { return locator == null ? new byte[0] : locator; }
	public void readValue(TBXConnectionIf con, ByteBuffer bb, int length) { throw new UnsupportedOperationException(); }
}
