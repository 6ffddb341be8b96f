/*
 * Sends the statement id, the pmin and pmax bounds, the parameter name and a parameter tuple, then
 * waits for the reply under the connection lock. No reply field is listed here because
 * getValuesToReceive is not overridden, so the inherited handling applies. There is no testLogged
 * call before sending.
 */
package peltanex.tbx.requests;

import java.sql.SQLException;

import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.stypes.TBType;
import peltanex.tbx.stypes.TBTypeLo;
import peltanex.tbx.stypes.TBTypeSt;
import peltanex.tbx.stypes.TBTypeTb;

public class TBReqAddBatch extends TBRequest {
    private final TBTypeLo	stmtId;
    private final TBTypeTb	parameters;
    private final TBTypeLo pmin;
    private final TBTypeLo pmax;
    private final TBTypeSt pname;

    //--------------------------------------------------------------
    // Constructors

    public TBReqAddBatch (TBXConnectionIf con, int stmt, String pname, int pmin, int pmax, TBTypeTb params) throws SQLException {
        super (128);

        this.pname = new TBTypeSt(pname);
        this.pmin = new TBTypeLo(pmin);
        this.pmax = new TBTypeLo(pmax);
        stmtId = new TBTypeLo (stmt);
        parameters = params;

        synchronized (con) {
            con.send (this);
            con.receive (this);
        }
    }

    ////////////////////////////////////////////////////////////////
    // overridden read/write
    protected final TBType [] getValuesToSend (TBXConnectionIf con) {
        // The wire order is statement id, pmin, pmax, pname, parameters, which differs from the
        // constructor's argument order (stmt, pname, pmin, pmax).
        return new TBType [] {request, stmtId, pmin, pmax, pname, parameters };
    }
}
