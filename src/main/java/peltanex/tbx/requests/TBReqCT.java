/*
 * Sends a transaction request with a timeout on a logged-in connection and reads back an integer
 * state. It follows the same layout as TBReqAT with the timeout appended to the message. Sending,
 * receiving and storing the state all happen in the constructor, so getState only reports the
 * stored result.
 */
package peltanex.tbx.requests;

import java.sql.SQLException;

import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.stypes.TBType;
import peltanex.tbx.stypes.TBTypeLo;
import peltanex.tbx.stypes.TBTypeMt;

public final class TBReqCT extends TBRequest {
    private final TBTypeMt	mtaId;
    private final TBTypeLo	taid;
    private final TBTypeLo	timeout;

    private final TBTypeLo	state	= new TBTypeLo ();

    //--------------------------------------------------------------
    // Constructors

    public TBReqCT (TBXConnectionIf con, TBTypeMt mta, int ta, int to) throws SQLException {
        super (13);

        con.testLogged ();
        mtaId = mta;
        taid = new TBTypeLo (ta);
        timeout = new TBTypeLo (to);

        // One lock on the connection covers both send and receive, so the reply read here belongs
        // to this request.
        synchronized (con) {
            con.send (this);
            con.receive (this);
        }
    }

    ////////////////////////////////////////////////////////////////
    // user level

    public final int getState () throws SQLException {
        return state.getValue ();
    }

    ////////////////////////////////////////////////////////////////
    // overridden read/write
    protected final TBType [] getValuesToSend (TBXConnectionIf con) {
        return new TBType [] { request, mtaId, taid, timeout };
    }

    protected final TBType [] getValuesToReceive (TBXConnectionIf con) {
        return new TBType [] { state };
    }
}
