/*
 * Executes an MQL statement under opcode 23 within the caller's transaction. The reply fills a
 * query descriptor, a count and a tuple, in that order. When plans are enabled on the connection,
 * a plan request follows in the same locked block, and its result is attached to the descriptor.
 */
package peltanex.tbx.requests;

import java.sql.SQLException;

import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.TBXTransactionIf;
import peltanex.tbx.stypes.TBType;
import peltanex.tbx.stypes.TBTypeCo;
import peltanex.tbx.stypes.TBTypeCt;
import peltanex.tbx.stypes.TBTypeLo;
import peltanex.tbx.stypes.TBTypeQd;
import peltanex.tbx.stypes.TBTypeSh;
import peltanex.tbx.stypes.TBTypeSt;
import peltanex.tbx.stypes.TBTypeTb;

/**
	Request Name:	RunMQL, Opcode: 23<br/>
*/
public final class TBReqRunMQL extends TBRequest {

	private final TBTypeSt statement;
	private final TBTypeLo taid;
	private final TBTypeLo timeout;
	private final TBTypeSh needalign;
	private final TBTypeCo cons;

	private final TBTypeQd qd = new TBTypeQd();
	private final TBTypeCt count = new TBTypeCt();
	private final TBTypeTb tuple = new TBTypeTb();

	public TBReqRunMQL(TBXConnectionIf con, TBXTransactionIf tr, String stmt) throws SQLException {
		super(23);
		statement = new TBTypeSt(stmt); // mql-statement
		taid = new TBTypeLo(tr.getTaid()); // transaction-id
		timeout = new TBTypeLo(tr.getLockTimeout()); // lock-timeout
		// The alignment flag is always sent as zero.
		needalign = new TBTypeSh((short)0);
		cons = new TBTypeCo(tr.getConsistency()); /* consistency */
		synchronized (con) { // Begin of synchronized block
			con.send(this);
			con.receive(this);
			// The plan request runs before the lock is released, so the plan fetched belongs to
			// this statement and not to one sent by another thread.
			if(con.getPlansOn()) {
				qd.setPlan(new TBReqGetPlan(con, true).getPlan());
			}
		} // synchronized
	}

	public final TBTypeQd getQueryDescriptor() {
		return qd;
	}

	public final TBTypeCt getCount() {
		return count;
	}

	protected final TBType[] getValuesToSend(TBXConnectionIf con) {
		TBType[] values = {request, statement, taid, timeout, needalign, cons};
		return values;
	}

	protected final TBType[] getValuesToReceive(TBXConnectionIf con) {
		// The order must match the server reply. The tuple is read so the reply is consumed, but
		// it has no getter.
		TBType[] values = {qd, count, tuple};
		return values;
	}
}
