/*
 * Sends a query id and waits for the reply. When the connection has plans on, it then issues a
 * TBReqGetPlan and stores the returned plan in the TBTypeQd the caller passed in.
 */
package peltanex.tbx.requests;

import java.sql.SQLException;

import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.stypes.TBType;
import peltanex.tbx.stypes.TBTypeLo;
import peltanex.tbx.stypes.TBTypeQd;

public final class TBReqClose extends TBRequest {
    private final TBTypeLo quid;

    //--------------------------------------------------------------
    // Constructors

    public TBReqClose (TBXConnectionIf con, int qu, TBTypeQd qd) throws SQLException {
        super (25);

        quid = new TBTypeLo (qu);

        synchronized (con) {
            con.send (this);
            con.receive (this);
            // The plan request runs inside the same lock, so its reply cannot be mixed with
            // another thread's traffic. qd must not be null whenever plans are on.
            if (con.getPlansOn ()) {
                qd.setPlan (new TBReqGetPlan (con, true).getPlan ());
            }
        }
    }

    ////////////////////////////////////////////////////////////////
    // overridden read/write
    protected final TBType [] getValuesToSend (TBXConnectionIf con) {
        return new TBType [] { request, quid };
    }
}
