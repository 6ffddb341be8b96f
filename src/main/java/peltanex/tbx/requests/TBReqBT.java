/*
 * Sends one transaction request carrying the MTA id, transaction id, timestamp and consistency
 * level after checking that the connection is logged in. No reply values are kept.
 */
package peltanex.tbx.requests;

import java.sql.SQLException;

import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.stypes.TBType;
import peltanex.tbx.stypes.TBTypeLo;
import peltanex.tbx.stypes.TBTypeMt;
import peltanex.tbx.stypes.TBTypeSh;

public final class TBReqBT extends TBRequest {
    private final TBTypeMt	mtaId;
    private final TBTypeLo	taid;
    private final TBTypeLo	timestamp;
    private final TBTypeSh	consistency;

    //--------------------------------------------------------------
    // Constructors

    public TBReqBT (TBXConnectionIf con, TBTypeMt mta, int ta, int ts, short cons) throws SQLException {
        super (12);

        // testLogged runs before any value is built or sent.
        con.testLogged ();
        mtaId = mta;
        taid = new TBTypeLo (ta);
        timestamp = new TBTypeLo (ts);
        consistency = new TBTypeSh (cons);

        synchronized (con) {
            con.send (this);
            con.receive (this);
        }
    }

    ////////////////////////////////////////////////////////////////
    // overridden read/write
    protected final TBType [] getValuesToSend (TBXConnectionIf con) {
        // Consistency goes on the wire before timestamp, which is the reverse of the constructor's
        // ts, cons argument order.
        return new TBType [] { request, mtaId, taid, consistency, timestamp };
    }
}
