/*
 * Sends a database name and reads back a short flag, which isSingle turns into a boolean. On
 * servers with the connection-string feature, the message also carries a URL and a zero long. The
 * one-argument constructor passes an empty URL.
 */
package peltanex.tbx.requests;

import java.sql.SQLException;

import peltanex.tbx.TBFeatures;
import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.stypes.TBType;
import peltanex.tbx.stypes.TBTypeLo;
import peltanex.tbx.stypes.TBTypeSh;
import peltanex.tbx.stypes.TBTypeSt;

public final class TBReqConn extends TBRequest {
    private final TBTypeSt	dbName;
    private final TBTypeSt	dbUrl;
    private final TBTypeLo  iNull = new TBTypeLo(0);
    private final TBTypeSh	isSingle	= new TBTypeSh ();

    //--------------------------------------------------------------
    // Constructors

    public TBReqConn (TBXConnectionIf con, String db) throws SQLException {
        this(con,db,"");
    }
    //--------------------------------------------------------------
    public TBReqConn (TBXConnectionIf con, String dbname, String dburl) throws SQLException {
        super (10);

        dbName = new TBTypeSt (dbname);
        dbUrl = new TBTypeSt (dburl);
        synchronized (con) {
            con.send (this);
            con.receive (this);
        }
    }

    ////////////////////////////////////////////////////////////////
    // user level
    //--------------------------------------------------------------

    public final boolean isSingle () {
        // Any nonzero short counts as true, and zero gives false.
        if (isSingle.getValue () != 0)
            return true;
        else
            return false;
    }

    ////////////////////////////////////////////////////////////////
    // overridden read/write
    protected final TBType[] getValuesToSend (TBXConnectionIf con) {
        // Without the connection-string feature only the name goes out, and dbUrl and iNull are
        // never sent.
        if(!con.supportsFeature(TBFeatures.SEND_CONNECTIONSTRING_BIT))
            return new TBType [] { request, dbName };
        else{
            String dbCheck = dbName.getValue();
            if(dbCheck.startsWith("file://"))
                return new TBType [] { request, dbUrl , dbUrl, iNull};
            else
                return new TBType [] { request, dbName, dbUrl , iNull};
        }
    }
    //--------------------------------------------------------------
    protected final TBType [] getValuesToReceive (TBXConnectionIf con) {
        return new TBType [] { isSingle };
    }
}
