/*
 * Asks the server stream for a port number. The constructor sends the request code and a
 * default-valued long placeholder, then reads an unsigned short into port, which getPort returns.
 */
package peltanex.tbx.requests;

import java.sql.SQLException;

import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.java.TBXJavaConnection;
import peltanex.tbx.stypes.TBType;
import peltanex.tbx.stypes.TBTypeLo;
import peltanex.tbx.stypes.TBTypeUSh;

public final class TBReqAppl extends TBRequest {

    private final TBTypeLo	dummy	= new TBTypeLo ();
    private final TBTypeUSh	port	= new TBTypeUSh ();

    //--------------------------------------------------------------
    // Constructors

    public TBReqAppl (TBXJavaConnection con) throws SQLException {
        super (42);
        // This exchange runs over the server stream, so it locks that stream's semaphore object
        // rather than the connection. This keeps other server-stream requests from interleaving
        // with this send and receive.
        synchronized (con.getServerStreamSema()) {
            con.sendTBServer (this);
            con.receiveTBServer (this);
        }
    }

    ////////////////////////////////////////////////////////////////
    // user level

    public final int getPort () {
        return port.getValue ();
    }

    ////////////////////////////////////////////////////////////////
    // overridden read/write

    protected final TBType [] getValuesToSend (TBXConnectionIf con) {
        return new TBType [] { request, dummy };
    }

    protected final TBType [] getValuesToReceive (TBXConnectionIf con) {
        return new TBType [] { port };
    }
}
