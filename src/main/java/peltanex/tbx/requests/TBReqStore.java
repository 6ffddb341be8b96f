/*
 * Stores a statement on the server under opcode 39 and reads back its statement id and query
 * descriptor. It needs no transaction, and its transaction field is a fresh value from GlobMtaId
 * rather than tr's id. Both send and receive run under the connection's lock.
 */
package peltanex.tbx.requests;

import java.sql.SQLException;

import peltanex.tbx.GlobMtaId;
import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.TBXTransactionIf;
import peltanex.tbx.stypes.TBType;
import peltanex.tbx.stypes.TBTypeLo;
import peltanex.tbx.stypes.TBTypeMt;
import peltanex.tbx.stypes.TBTypeQd;
import peltanex.tbx.stypes.TBTypeSt;

/**
	Request Name:	Store, Opcode: 39<br/>
	May be used without a transaction; a default lock timeout is used then.
*/
public final class TBReqStore extends TBRequest {

	private final TBTypeSt statement;
	private final TBTypeMt taid;
	private final TBTypeLo timeout;
	private final TBTypeLo stmtId = new TBTypeLo();

	private final TBTypeQd qd = new TBTypeQd();

	public TBReqStore(TBXConnectionIf con, TBXTransactionIf tr, String stmt) throws SQLException {
		super(39);
		statement = new TBTypeSt(stmt); // store-statement
   		// With no transaction, a fixed lock timeout of 30 is sent. Otherwise the transaction's
   		// lock timeout is used.
   		if (tr==null){
   			timeout = new TBTypeLo(30); // lock-timeout sans transaction
   		}else{
   			timeout = new TBTypeLo(tr.getLockTimeout()); // lock-timeout
   		}
		// Every construction draws the next value from GlobMtaId, whether or not tr is null.
		taid = new TBTypeMt(GlobMtaId.getNextTaLn());
		synchronized (con) { // Begin of synchronized block
			con.send(this);
			con.receive(this);
		} // synchronized
	}

	public final int getStatementId() {
		return stmtId.getValue();
	}

	public final TBTypeQd getQueryDescriptor() {
		return qd;
	}

	protected final TBType[] getValuesToSend(TBXConnectionIf con) {
		TBType[] values = {request, statement, taid, timeout};
		return values;
	}

	protected final TBType[] getValuesToReceive(TBXConnectionIf con) {
		// The statement id is read before the descriptor; getStatementId reports the
		// server-assigned id.
		TBType[] values = {stmtId, qd};
		return values;
	}
}
