/*
 * Sends request 21 and reads a two-part reply. The first part is streamed to fp1 through
 * TBTypeByCtFp, which also yields the tuple count and whether blobs must be sent; the second part
 * goes to fp2. With plans on, a plan request follows under the same lock and first commits the
 * bound transaction when its taid is -1.
 */
package peltanex.tbx.requests;

import java.io.OutputStream;
import java.sql.SQLException;

import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.TBXTransactionIf;
import peltanex.tbx.stypes.TBType;
import peltanex.tbx.stypes.TBTypeByCtFp;
import peltanex.tbx.stypes.TBTypeFp;
import peltanex.tbx.stypes.TBTypeQd;

public final class TBReqRuSpf extends TBRequest {

	private final TBTypeByCtFp mOutput;
	private final TBTypeFp afp2;

	public TBReqRuSpf(TBXConnectionIf con, TBXTransactionIf trans, OutputStream fp1, OutputStream fp2, TBTypeQd qd) throws SQLException {
		super(21);
		mOutput = new TBTypeByCtFp(fp1);
		afp2 = new TBTypeFp(fp2);
		synchronized (con) {
			con.send(this);
			con.receive(this);
			if (con.getPlansOn()) {
				qd.setPlan(new TBReqGetPlan(con, true).getPlan());
			}
		}
	}

	public final int getNTuples() { return mOutput.getNTuples(); }

	public final boolean mustSendBlobs() { return mOutput.mustSendBlobs(); }

	protected final TBType[] getValuesToReceive(TBXConnectionIf con) {
		return new TBType[] { mOutput, afp2 };
	}

}
