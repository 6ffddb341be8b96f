// Stand-in (not part of the driver): the stand-in server's side of one connection, as the project's
// stypes see it. It stands in for the database server's connection state: the negotiated versions,
// feature bits and encoding that decide how the wire values are read and written.
package stubs;

import peltanex.tbx.TBFeatures;
import peltanex.tbx.TBStreamInterface;
import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.TBXTransactionIf;
import peltanex.tbx.types.helpers.CharEncodingFactory;

final class Wire extends TBXConnectionIf {

	Wire() {
		enc = CharEncodingFactory.Utf8Encoder; // the codepage reported: 5
	}

	/** Takes the versions and features agreed in Commvers for every later value. */
	void negotiate(int comm, int spool, long features) {
		commVersion = comm;
		spoolVersion = spool;
		mTBFeatures = new TBFeatures(features);
	}

	// the client side's members; the server never calls them
	public int getQuid() { throw new UnsupportedOperationException(); }
	public void freeQuid(int quid) { throw new UnsupportedOperationException(); }
	public void close() { throw new UnsupportedOperationException(); }
	public void cancelRequest() { throw new UnsupportedOperationException(); }
	public void cancelTransaction() { throw new UnsupportedOperationException(); }
	public void setQueryTimeout(int timeoutSeconds) { throw new UnsupportedOperationException(); }
	public void receive(TBStreamInterface stream) { throw new UnsupportedOperationException(); }
	public void send(TBStreamInterface stream) { throw new UnsupportedOperationException(); }
	public void bindTransaction(TBXTransactionIf trans) { throw new UnsupportedOperationException(); }
	public void freeTransaction(TBXTransactionIf trans) { throw new UnsupportedOperationException(); }
}
