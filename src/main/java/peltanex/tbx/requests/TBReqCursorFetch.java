/*
 * Fetches rows for a query. It sends the query id taken from the given descriptor, a position and
 * a direction. It then reads left and right row positions, the row count and a tuple buffer into
 * the fields inherited from TBReqCursor. The descriptor itself is kept but is not part of this
 * reply.
 */
package peltanex.tbx.requests;

import java.sql.SQLException;

import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.stypes.TBType;
import peltanex.tbx.stypes.TBTypeLo;
import peltanex.tbx.stypes.TBTypeQd;
import peltanex.tbx.stypes.TBTypeSh;

public final class TBReqCursorFetch extends TBReqCursor {
    private final TBTypeLo quid;
    private final TBTypeLo cpos;
    private final TBTypeSh asc; //fetch direction

    //--------------------------------------------------------------
    // Constructors

    public TBReqCursorFetch (TBXConnectionIf con, TBTypeQd qd, int pos, short dir) throws SQLException {
        super (64, con, qd);

        // The query id comes from qd, so qd must not be null.
        quid = new TBTypeLo (qd.getQuid ());
        cpos = new TBTypeLo (pos);
        asc  = new TBTypeSh (dir);
        conn = con;

        synchronized (con) {
            con.send (this);
            con.receive (this);
        }
    }

    ////////////////////////////////////////////////////////////////
    // overridden read/write

    protected final TBType [] getValuesToSend (TBXConnectionIf con) {
        return new TBType [] {request, quid, cpos, asc };
    }

    protected final TBType [] getValuesToReceive (TBXConnectionIf con) {
        return new TBType [] { left, right, nrows, tuple };
    }
}
