/*
 * Fetches the next rows of an open query. Request 26 carries the quid taken from the given
 * descriptor, and the reply fills a row count, a tuple buffer and, with
 * SEND_ROWBUFFER_WITH_OPEN_BIT, a closed flag. The reply layout and isClosed both hinge on that
 * one feature check.
 */
package peltanex.tbx.requests;

import java.sql.SQLException;

import peltanex.tbx.TBFeatures;
import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.stypes.TBType;
import peltanex.tbx.stypes.TBTypeCt;
import peltanex.tbx.stypes.TBTypeLo;
import peltanex.tbx.stypes.TBTypeQd;
import peltanex.tbx.stypes.TBTypeSh;
import peltanex.tbx.stypes.TBTypeTb;

public final class TBReqEval extends TBRequest {

	private final TBTypeLo quid;
	private final TBTypeCt count = new TBTypeCt();
	private final TBTypeTb tuple = new TBTypeTb();
	private final TBTypeSh closed = new TBTypeSh();
	final private TBTypeQd qdesc;
	private final TBXConnectionIf conn;

	public TBReqEval(TBXConnectionIf con, TBTypeQd qd) throws SQLException {
		super(26);
		qdesc = qd;
		quid = new TBTypeLo(qdesc.getQuid());
		conn = con;
		synchronized (con) {
			con.send(this);
			con.receive(this);
		}
	}

	public final int getNTuples() {
		return count.getNTuples();
	}

	/**
	 * Returns true only when the feature is on and the received flag is nonzero. Without the
	 * feature the flag is never listed for reading, so the answer is false.
	 */
	public final boolean isClosed() {
		if (conn.supportsFeature(TBFeatures.SEND_ROWBUFFER_WITH_OPEN_BIT)) {
			if (closed.getValue() != 0) {
				return true;
			}
		} else {
			return false;
		}
		return false;
	}

	public final TBTypeTb getTupleBuffer() {
		return tuple;
	}

	protected final TBType[] getValuesToSend(TBXConnectionIf con) {
		return new TBType[] { request, quid };
	}

	protected final TBType[] getValuesToReceive(TBXConnectionIf con) {
		if (con.supportsFeature(TBFeatures.SEND_ROWBUFFER_WITH_OPEN_BIT)) {
			return new TBType[] { count, tuple, closed };
		} else {
			return new TBType[] { count, tuple };
		}
	}

}
