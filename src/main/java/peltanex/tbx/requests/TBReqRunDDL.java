/*
 * Executes a DDL statement under opcode 22 inside the caller's transaction. The constructor takes
 * the transaction id, lock timeout and consistency from tr, sends them with the statement, and
 * reads the reply under the connection's lock. The reply always fills the query descriptor. It
 * fills the file name only on servers with the JVM feature.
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
import peltanex.tbx.stypes.TBTypeSt;

/**
	Request Name:	RunDDL, Opcode: 22<br/>
*/
public final class TBReqRunDDL extends TBRequest {

	private final TBTypeSt statement;
	private final TBTypeLo taid;
	private final TBTypeLo timeout;
	private final TBTypeCo cons;

	private final TBTypeQd qdesc = new TBTypeQd();
  private final TBTypeSt fname = new TBTypeSt();

	/**
	 * tr is dereferenced right away, so a null transaction fails with a NullPointerException
	 * before anything is sent.
	 */
	public TBReqRunDDL(TBXConnectionIf con, TBXTransactionIf tr, String stmt) throws SQLException {
		super(22);
		statement = new TBTypeSt(stmt); // ddl-statement
		taid = new TBTypeLo(tr.getTaid()); // transaction-id
		timeout = new TBTypeLo(tr.getLockTimeout()); // lock-timeout
		cons = new TBTypeCo(tr.getConsistency()); /* consistency */
		synchronized (con) { // Begin of synchronized block
			con.send(this);
			con.receive(this);
		} // synchronized
	}

	public final TBTypeQd getQueryDescriptor() {
		return qdesc;
	}

  /**
   * Returns whatever fname holds when the server lacks the JVM feature, because the field is then
   * never received.
   */
  public final String getFileName() {
    return fname.getValue();
  }

	protected final TBType[] getValuesToSend(TBXConnectionIf con) {
		TBType[] values = {request, statement, taid, timeout, cons};
		return values;
	}

	protected final TBType[] getValuesToReceive(TBXConnectionIf con) {
        // the file name is only sent by servers supporting feature 8
        if(con.supportsFeature(TBFeatures.JVM)) {
          TBType[] values = {qdesc, fname};
          return values;
        }
        else {
          TBType[] values = {qdesc};
          return values;
        }
	}
}
