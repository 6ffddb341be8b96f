/*
 * Downloads a blob's contents. Each constructor picks request 44 or 73 from the stream's blob type
 * and builds the blob descriptor, the bound transaction's taid, the quid and a one-byte flag, then
 * sends and receives under the connection's lock. The reply lands in blobPackage, which getStream
 * exposes; the second constructor gives that package an OutputStream to receive into.
 */
package peltanex.tbx.requests;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

import peltanex.tbx.TBFeatures;
import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.stypes.TBType;
import peltanex.tbx.stypes.TBTypeBf;
import peltanex.tbx.stypes.TBTypeBl;
import peltanex.tbx.stypes.TBTypeBy;
import peltanex.tbx.stypes.TBTypeLo;
import peltanex.tbx.types.helpers.BlobStream;

public final class TBReqGetBlob extends TBRequest {

	private final TBTypeBf bf;
	private final TBTypeLo taid;
	private final TBTypeBy addrCheck;
	private final TBTypeLo quid;
	TBTypeBl blobPackage = null;
	

	public TBReqGetBlob(TBXConnectionIf con, int quid, BlobStream blob)
			throws SQLException {
		// Blob type 0 selects code 44, any other type selects 73.
		super(((blob.getBType() == 0) ? 44
				: 73));
		blobPackage = new TBTypeBl();
		bf = new TBTypeBf(blob);
		// The bound transaction's taid is captured at construction, before anything is sent.
		taid = new TBTypeLo(con.getBoundTransaction().getTaid());
		this.quid = new TBTypeLo(quid);
		addrCheck = new TBTypeBy(new byte[] { 1 });
		synchronized (con) {
			con.send(this);
			con.receive(this);
		}
	}

	public TBReqGetBlob(TBXConnectionIf con, int quid, BlobStream b,
			OutputStream out) throws SQLException {
		super(((b.getBType() == 0) ? 44
				: 73));
		blobPackage = new TBTypeBl(out);
		bf = new TBTypeBf(b);
		taid = new TBTypeLo(con.getBoundTransaction().getTaid());
		this.quid = new TBTypeLo(quid);
		addrCheck = new TBTypeBy(new byte[] { 1 });
		synchronized (con) {
			con.send(this);
			con.receive(this);
		}
	}

	/**
	 * The message has to be sent conform to the rules of the peltanex
	 * application interface.
	 */
	protected final TBType[] getValuesToSend(TBXConnectionIf con) {
		// The quid is appended only when the connection reports QUID_4_GETLOB_BIT; otherwise the
		// message ends after addrCheck.
		if (con.supportsFeature(TBFeatures.QUID_4_GETLOB_BIT)) {
			return new TBType[] { request, bf, taid, addrCheck, quid };
		} else {
			return new TBType[] { request, bf, taid, addrCheck, };
		}
	}

	/**
	 * The inputstream is read.
	 */
	protected final TBType[] getValuesToReceive(TBXConnectionIf con) {
		return new TBType[] { blobPackage };
	}

	public final InputStream getStream() {
		return blobPackage.getValue();
	}

}
