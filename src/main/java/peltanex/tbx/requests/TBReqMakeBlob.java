package peltanex.tbx.requests;

import java.sql.SQLException;

import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.TBXTransactionIf;
import peltanex.tbx.stypes.TBType;
import peltanex.tbx.stypes.TBTypeBl;
import peltanex.tbx.stypes.TBTypeLo;
import peltanex.tbx.stypes.TBTypeSt;
import peltanex.tbx.types.helpers.BlobStream;

public final class TBReqMakeBlob extends TBRequest {

	private final TBTypeSt blobName;
	private final TBTypeLo taid;
	private final TBTypeBl blobPackage;

	public TBReqMakeBlob(TBXConnectionIf con, TBXTransactionIf trans, BlobStream bStream, String bName)
	throws SQLException {

		// Blob type 0 uses request 45; any other type uses 75.
		super(bStream.getBType() == 0 ? 45 : 75);

		blobName = new TBTypeSt(bName);
		// The taid comes from the passed transaction, not the connection's bound one; no reply
		// fields are declared. A copy is sent, so that a value of bytes goes out again at the
		// next execution.
		taid = new TBTypeLo(trans.getTaid());
		blobPackage = new TBTypeBl(bStream.getCopy());

		synchronized (con) {
			con.send(this);
			con.receive(this);
		}

	}

	protected final TBType[] getValuesToSend(TBXConnectionIf con) {
		return new TBType[] { request, blobName, taid, blobPackage };
	}

}
