/*
 * Sends one transaction request on a logged-in connection and reads back one integer state. The
 * constructor checks the login, sends the request code, the MTA id and the transaction id, and
 * receives the reply, all under one lock on the connection. getState only reports the value stored
 * by that reply.
 */
package peltanex.tbx.requests;

import java.sql.SQLException;

import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.stypes.TBType;
import peltanex.tbx.stypes.TBTypeLo;
import peltanex.tbx.stypes.TBTypeMt;

public final class TBReqAT extends TBRequest {
    private final TBTypeMt	mtaId;
    private final TBTypeLo	taid;

    private final TBTypeLo	state	= new TBTypeLo ();

    //--------------------------------------------------------------
    // Constructors

    public TBReqAT (TBXConnectionIf con, TBTypeMt mta, int ta) throws SQLException {
        super (14);

        con.testLogged ();
        mtaId = mta;
        taid = new TBTypeLo (ta);

        // Send and receive share one lock on the connection, so another thread's request cannot
        // slip in between this request and its reply.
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
        return new TBType [] { request, mtaId, taid };
    }

    protected final TBType [] getValuesToReceive (TBXConnectionIf con) {
        return new TBType [] { state };
    }
}
