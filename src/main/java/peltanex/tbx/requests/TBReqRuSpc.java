/*
 * Runs a statement string with request 19, sending it with the transaction's taid, lock timeout
 * and consistency. The transaction values are captured when the object is built, and send and
 * receive share one lock on the connection. The reply is a query descriptor followed by a string
 * that getFileName returns.
 */
package peltanex.tbx.requests;

import java.sql.SQLException;

import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.TBXTransactionIf;
import peltanex.tbx.stypes.TBType;
import peltanex.tbx.stypes.TBTypeCo;
import peltanex.tbx.stypes.TBTypeLo;
import peltanex.tbx.stypes.TBTypeQd;
import peltanex.tbx.stypes.TBTypeSt;

public final class TBReqRuSpc extends TBRequest {

	private final TBTypeSt statement;
	private final TBTypeLo taid;
	private final TBTypeLo timeout;
	private final TBTypeCo cons;
	private final TBTypeQd qd = new TBTypeQd();
	private final TBTypeSt st = new TBTypeSt();

	public TBReqRuSpc(TBXConnectionIf con, TBXTransactionIf trans, String stmt) throws SQLException {
		super(19);
		statement = new TBTypeSt(stmt);
		taid = new TBTypeLo(trans.getTaid());
		timeout = new TBTypeLo(trans.getLockTimeout());
		cons = new TBTypeCo(trans.getConsistency());
		synchronized (con) {
			con.send(this);
			con.receive(this);
		}
	}

	public final TBTypeQd getQueryDescriptor() { return qd; }

	public final String getFileName() {
		return st.getValue();
	}

	protected final TBType[] getValuesToSend(TBXConnectionIf con) {
		return new TBType[] { request, statement, taid, timeout, cons };
	}

	/**
	 * The descriptor is read before the string.
	 */
	protected final TBType[] getValuesToReceive(TBXConnectionIf con) {
		return new TBType[] { qd, st };
	}
}
