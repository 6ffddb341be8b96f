/*
 * Sends an SQL statement with the transaction id, lock timeout and consistency taken from trans,
 * plus a query id, and reads back a query descriptor into its own TBTypeQd. When the server
 * supports the row-buffer-with-open feature, the reply also fills a tuple buffer and a closed
 * flag. Otherwise those keep their initial values and isClosed returns false. With plans on, a
 * plan is fetched right after the reply and attached to the descriptor.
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
import peltanex.tbx.stypes.TBTypeSt;
import peltanex.tbx.stypes.TBTypeTb;

public final class TBReqDML extends TBRequest {
    /**
     * Kept after construction so that isClosed can check the server's features.
     */
    private TBXConnectionIf conn;

    private final TBTypeSt statement;
    private final TBTypeLo taid;
    private final TBTypeLo quid;
    private final TBTypeLo timeout;
    private final TBTypeSh needalign;
    private final TBTypeCo cons;
    private final TBTypeQd qd             = new TBTypeQd ();
    private final TBTypeTb tuple          = new TBTypeTb ();
    private final TBTypeSh closed         = new TBTypeSh ();

    //--------------------------------------------------------------
    // Constructors

    public TBReqDML (TBXConnectionIf con, TBXTransactionIf trans, String stmt, int qu) throws SQLException {
        super (17);

        conn = con;

        statement = new TBTypeSt (stmt);
        taid = new TBTypeLo (trans.getTaid ());
        quid = new TBTypeLo (qu);
        timeout = new TBTypeLo (trans.getLockTimeout ());
        needalign = new TBTypeSh ((short)0);
        cons = new TBTypeCo (trans.getConsistency ());

        // Holding the connection lock across the send, the receive and the plan request keeps all
        // three exchanges together on the stream.
        synchronized (con) {
            con.send (this);
            con.receive (this);
            if (con.getPlansOn ()) {
                qd.setPlan (new TBReqGetPlan (con, false).getPlan ());
            }
        }
    }

    ////////////////////////////////////////////////////////////////
    // user level

    public final TBTypeQd getQueryDescriptor () {
        return qd;
    }

    public final boolean isClosed () {
        if (conn.supportsFeature (TBFeatures.SEND_ROWBUFFER_WITH_OPEN_BIT))
            if (closed.getValue () != 0)
                return true;
            else
                return false;
            else
                return false;
    }

    public final TBTypeTb getTupleBuffer () {
        return tuple;
    }

    ////////////////////////////////////////////////////////////////
    // overridden read/write

    protected final TBType [] getValuesToSend (TBXConnectionIf con) {
        // Unlike the cursor open requests, no mode value is sent. The order is statement, taid,
        // timeout, quid, needalign, cons.
        return new TBType [] { request, statement, taid, timeout, quid,
                         needalign, cons };
    }

    protected final TBType [] getValuesToReceive (TBXConnectionIf con) {
        // The reply always starts with the descriptor. The tuple buffer and closed flag follow
        // only when the feature is on, matching what the server sends for that setting.
        if (con.supportsFeature (TBFeatures.SEND_ROWBUFFER_WITH_OPEN_BIT))
            return new TBType [] { qd, tuple, closed };
        else
            return new TBType [] { qd };
    }
}
