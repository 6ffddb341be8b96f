/*
 * Sends the statement id and a parameter name, then waits for the reply under the connection lock.
 * No reply values are stored because getValuesToReceive is not overridden.
 */
package peltanex.tbx.requests;

import java.sql.SQLException;

import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.stypes.TBType;
import peltanex.tbx.stypes.TBTypeLo;
import peltanex.tbx.stypes.TBTypeSt;

public class TBReqClearBatch extends TBRequest {
    private final TBTypeLo	stmtId;
    private final TBTypeSt pname;

    //--------------------------------------------------------------
    // Constructors

    public TBReqClearBatch (TBXConnectionIf con, int stmt, String pname) throws SQLException {
        super (129);

        this.pname = new TBTypeSt(pname);
        stmtId = new TBTypeLo (stmt);

        synchronized (con) {
            con.send (this);
            con.receive (this);
        }
    }

    ////////////////////////////////////////////////////////////////
    // overridden read/write
    protected final TBType [] getValuesToSend (TBXConnectionIf con) {
        // The wire order is statement id first, then pname.
        return new TBType [] {request, stmtId, pname };
    }
}
