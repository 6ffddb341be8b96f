/*
 * Asks for a lob's size with request 77. It sends the blob descriptor, the bound transaction's
 * taid, a one-byte flag and, if the connection supports QUID_4_GETLOB_BIT, the quid. The single
 * int reply is returned by getSize.
 */
package peltanex.tbx.requests;

import java.sql.SQLException;

import peltanex.tbx.TBFeatures;
import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.stypes.TBType;
import peltanex.tbx.stypes.TBTypeBf;
import peltanex.tbx.stypes.TBTypeBy;
import peltanex.tbx.stypes.TBTypeLo;
import peltanex.tbx.types.helpers.BlobStream;

public final class TBReqGetLobSize extends TBRequest {

	private final TBTypeBf bf;
	private final TBTypeLo taid;
	private final TBTypeLo quid;
	private final TBTypeBy addrCheck;
	private final TBTypeLo size = new TBTypeLo();

	public TBReqGetLobSize(TBXConnectionIf con, int quid, BlobStream blob) throws SQLException {
		super(77);
		taid = new TBTypeLo(con.getBoundTransaction().getTaid());
		this.quid = new TBTypeLo(quid);
		bf = new TBTypeBf(blob);
		addrCheck = new TBTypeBy(new byte[] { 1} );
		synchronized (con) {
			con.send(this);
			con.receive(this);
		}
	}


	public final int getSize() { return size.getValue(); }


	protected final TBType[] getValuesToSend(TBXConnectionIf con) {
		// The layout matches the blob download requests: the quid goes last and is sent only with
		// that feature.
		if (con.supportsFeature(TBFeatures.QUID_4_GETLOB_BIT)) {
			return new TBType[] { request, bf, taid, addrCheck, quid };
		} else {
			return new TBType[] { request, bf, taid, addrCheck, };
		}
	}


	protected final TBType[] getValuesToReceive(TBXConnectionIf con) {
		return new TBType[]	{ size };
	}

}
