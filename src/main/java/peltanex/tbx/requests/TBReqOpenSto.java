/*
 * Opens a prepared statement for execution with request 37. The request carries the statement id,
 * the transaction's taid, lock timeout and consistency, the quid and a parameter tuple buffer. The
 * reply fills a query descriptor and, with SEND_ROWBUFFER_WITH_OPEN_BIT, a first tuple buffer and
 * a closed flag. When plans are on, a plan request follows under the same lock, and its text is
 * stored in the descriptor.
 */
package peltanex.tbx.requests;

import java.sql.SQLException;

import peltanex.tbx.TBFeatures;
import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.TBXTransactionIf;
import peltanex.tbx.stypes.TBType;
import peltanex.tbx.stypes.TBTypeCo;
import peltanex.tbx.stypes.TBTypeLo;
import peltanex.tbx.stypes.TBTypeQd;
import peltanex.tbx.stypes.TBTypeSh;
import peltanex.tbx.stypes.TBTypeTb;

public final class TBReqOpenSto extends TBRequest {

	private TBXConnectionIf con;
	private final TBTypeLo stmtId;
	private final TBTypeLo taid;
	private final TBTypeLo quid;
	private final TBTypeTb parameters;
	private final TBTypeLo timeout;
	private final TBTypeSh needalign;
	private final TBTypeCo cons;
	private final TBTypeQd qd = new TBTypeQd();
	private final TBTypeTb tuple = new TBTypeTb();
	private final TBTypeSh closed = new TBTypeSh();

	public TBReqOpenSto(TBXConnectionIf con, TBXTransactionIf trans, int stmt, int qu, TBTypeTb params) throws SQLException {
		super(37);

		this.con = con;
		stmtId = new TBTypeLo(stmt);
		taid = new TBTypeLo(trans.getTaid());
		quid = new TBTypeLo(qu);
		parameters = params;
		timeout = new TBTypeLo(trans.getLockTimeout());
		// needalign is always sent as 0.
		needalign = new TBTypeSh((short) 0);
		cons = new TBTypeCo(trans.getConsistency());

		synchronized (con) {
			con.send(this);
			con.receive(this);
			// TBReqGetPlan locks con again. Java monitors are reentrant, so this nested request
			// runs without blocking, and no other thread's request can come between the two.
			if (con.getPlansOn()) {
				qd.setPlan(new TBReqGetPlan(con, false).getPlan());
			}
		}
	}

	public final TBTypeQd getQueryDescriptor() { return qd; }

	public final boolean isClosed() {
		if (con.supportsFeature(TBFeatures.SEND_ROWBUFFER_WITH_OPEN_BIT)) {
			if (closed.getValue() != 0) {
				return true;
			}
		} else {
			return false;
		}
		return false;
	}

	public final TBTypeTb getTupleBuffer() throws SQLException {
		return tuple;
	}

	protected final TBType[] getValuesToSend(TBXConnectionIf con) {
		return new TBType[] { request, stmtId, taid, quid, parameters, timeout, needalign, cons };
	}

	protected final TBType[] getValuesToReceive(TBXConnectionIf con) {
		if (con.supportsFeature(TBFeatures.SEND_ROWBUFFER_WITH_OPEN_BIT)) {
			return new TBType[] { qd, tuple, closed };
		} else {
			return new TBType[] { qd };
		}
	}
}
