/*
 * Sends only the request code under the connection lock. No receive call follows, so no reply is
 * read.
 */
package peltanex.tbx.requests;

import java.sql.SQLException;

import peltanex.tbx.TBXConnectionIf;

public final class TBReqCanTA extends TBRequest {

    //--------------------------------------------------------------
    // Constructors

    public TBReqCanTA (TBXConnectionIf con) throws SQLException {
        super (72);

        synchronized (con) {
            con.send (this);
        }
    }
}
