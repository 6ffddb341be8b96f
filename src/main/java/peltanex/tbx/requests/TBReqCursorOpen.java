/*
 * Sends SQL statement text with the transaction id, lock timeout and consistency copied from
 * trans, plus the query id and mode, then reads back a query descriptor into qdesc. When the
 * server has the row-buffer-with-open feature, the same reply also carries row positions, the row
 * count, a tuple buffer and the closed flag. With plans on, a plan is fetched right afterwards and
 * attached to qdesc.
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
import peltanex.tbx.stypes.TBTypeSt;

public final class TBReqCursorOpen extends TBReqCursor {
    private final TBTypeSt statement;
    private final TBTypeLo taid;
    private final TBTypeLo quid;
    private final TBTypeLo timeout;
    private final TBTypeSh needalign;
    private final TBTypeLo mode;
    private final TBTypeCo cons;

    //--------------------------------------------------------------
    // Constructors

    public TBReqCursorOpen (TBXConnectionIf con, TBXTransactionIf trans,
                            String stmt, int qu, int mod) throws SQLException {
        super (62, con);

        conn = con;

        statement = new TBTypeSt (stmt);
        taid = new TBTypeLo (trans.getTaid ());
        quid = new TBTypeLo (qu);
        timeout = new TBTypeLo (trans.getLockTimeout ());
        // needalign is always sent as zero.
        needalign = new TBTypeSh ((short)0);
        mode = new TBTypeLo (mod);
        cons = new TBTypeCo (trans.getConsistency ());

        synchronized (con) {
            con.send (this);
            con.receive (this);
            // The plan is requested inside the same lock, so its reply follows this request's
            // reply with no other thread's traffic in between.
            if (con.getPlansOn ()) {
                qdesc.setPlan (new TBReqGetPlan (con, false).getPlan ());
            }
        }
    }

    ////////////////////////////////////////////////////////////////
    // overridden read/write

    protected final TBType [] getValuesToSend (TBXConnectionIf con) {
        // The wire order differs from the field order: timeout comes before quid, and cons before
        // mode.
        return new TBType [] { request, statement, taid, timeout, quid,
                         needalign, cons, mode };
    }

    protected final TBType [] getValuesToReceive (TBXConnectionIf con) {
        if (con.supportsFeature (TBFeatures.SEND_ROWBUFFER_WITH_OPEN_BIT))
            return new TBType [] { qdesc, left, right, nrows, tuple, closed };
        else
            return new TBType [] { qdesc };
    }
}
