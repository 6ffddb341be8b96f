/*
 * Sends a signal request with a process id under opcode 8. Unlike the other requests, it locks the
 * connection's server-stream semaphore rather than the connection itself. It then hands the
 * request to requestTBServer and declares no reply values.
 */
package peltanex.tbx.requests;

import java.sql.SQLException;

import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.java.TBXJavaConnection;
import peltanex.tbx.stypes.TBType;
import peltanex.tbx.stypes.TBTypePd;

/**
	Request Name:	SndSig, Opcode: 8<br/>
*/
public final class TBReqSndSig extends TBRequest {

	private final TBTypePd procId;

	public TBReqSndSig(TBXJavaConnection con, int pid) throws SQLException {
		super(8);
		procId = new TBTypePd(pid);
		// The lock is taken on this object, so the request is serialized with other users of the
		// server stream, not with requests locked on con.
		java.lang.Object aSema = con.getServerStreamSema();
		synchronized (aSema) {
			con.requestTBServer(this);
		}
	}

	protected final TBType[] getValuesToSend(TBXConnectionIf con) {
		TBType[] values = {request, procId};
		return values;
	}
}
