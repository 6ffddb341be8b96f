/*
 * Follows the same exchange as TBReqCursorOpen but for a stored statement. It sends the statement
 * id and the caller's parameter tuple instead of statement text, along with the transaction id,
 * query id, lock timeout, alignment flag, consistency and mode. It reads back the query descriptor
 * and, when the row-buffer feature is on, the first rows and closed flag.
 */
package peltanex.tbx.requests;

import java.sql.SQLException;

import peltanex.tbx.TBFeatures;
import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.TBXTransactionIf;
import peltanex.tbx.stypes.TBType;
import peltanex.tbx.stypes.TBTypeCo;
import peltanex.tbx.stypes.TBTypeLo;
import peltanex.tbx.stypes.TBTypeSh;
import peltanex.tbx.stypes.TBTypeTb;

public final class TBReqCursorOpenStored extends TBReqCursor {
    private final TBTypeLo stmtId;
    private final TBTypeLo taid;
    private final TBTypeLo quid;
    private final TBTypeTb ptuple;
    private final TBTypeLo timeout;
    private final TBTypeSh needalign;
    private final TBTypeLo mode;
    private final TBTypeCo cons;

    //--------------------------------------------------------------
    // Constructors

    public TBReqCursorOpenStored (TBXConnectionIf con, TBXTransactionIf trans,
        int stmt, int qu, TBTypeTb tup, int mod) throws SQLException {
        super (63, con);

        stmtId = new TBTypeLo (stmt);
        taid = new TBTypeLo (trans.getTaid ());
        quid = new TBTypeLo (qu);
        // The caller's tuple object is sent as given, so it must already hold the parameter values
        // when this constructor runs.
        ptuple = tup;
        timeout = new TBTypeLo (trans.getLockTimeout ());
        needalign = new TBTypeSh ((short)0);
        mode = new TBTypeLo (mod);
        cons = new TBTypeCo (trans.getConsistency ());

        synchronized (con) {
            con.send (this);
            con.receive (this);
            if (con.getPlansOn ()) {
                qdesc.setPlan (new TBReqGetPlan (con, false).getPlan ());
            }
        }
    }

    ////////////////////////////////////////////////////////////////
    // overridden read/write
    protected final TBType [] getValuesToSend (TBXConnectionIf con) {
        // Here quid and the parameter tuple come before timeout, whereas in the text-statement
        // request timeout precedes quid.
        return new TBType [] { request, stmtId, taid, quid, ptuple, timeout,
                               needalign, cons, mode };
    }

    protected final TBType [] getValuesToReceive (TBXConnectionIf con) {
        // Without the feature only qdesc is filled, so left, right, nrows, tuple and closed keep
        // their initial values.
        if (con.supportsFeature (TBFeatures.SEND_ROWBUFFER_WITH_OPEN_BIT))
            return new TBType [] { qdesc, left, right, nrows, tuple, closed };
        else
            return new TBType [] { qdesc };
    }
}
