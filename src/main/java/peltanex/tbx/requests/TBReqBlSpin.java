/*
 * Sends one package of a BLOB or CLOB stream transfer and reads back a single TBTypeCt value into
 * mCt. The package is a flag byte followed by the stream package. The request code depends on
 * isClob, and the send and receive share the connection lock.
 */
package peltanex.tbx.requests;

import java.io.InputStream;
import java.sql.SQLException;

import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.TBXTransactionIf;
import peltanex.tbx.stypes.TBType;
import peltanex.tbx.stypes.TBTypeBl;
import peltanex.tbx.stypes.TBTypeBy;
import peltanex.tbx.stypes.TBTypeCt;

public final class TBReqBlSpin extends TBRequest {
    private final TBTypeBy	mBy;
    private final TBTypeBl	mBlobPackage;
    private final TBTypeCt	mCt=new TBTypeCt();

    //--------------------------------------------------------------
    // Constructors

    public TBReqBlSpin (TBXConnectionIf con, TBXTransactionIf trans, InputStream in, byte aFlag, boolean isClob) throws SQLException {
        // isClob selects the request code: true gives 74 and false gives 46. The rest of the
        // message has the same layout either way.
        super (isClob ? 74 : 46);

        // The flag is wrapped as a one-element byte array so it goes on the wire as a TBTypeBy
        // ahead of the stream package.
        mBy = new TBTypeBy(new byte[]{aFlag});
        // the stream is only transferred when the flag is 1
        mBlobPackage = new TBTypeBl(aFlag==1 ? in : null);

        synchronized (con) {
            con.send (this);
            con.receive (this);
        }
    }

    ////////////////////////////////////////////////////////////////
    // overridden read/write
    protected final TBType [] getValuesToSend (TBXConnectionIf con) {
        return new TBType [] { request, mBy,mBlobPackage };
    }
    protected final TBType [] getValuesToReceive (TBXConnectionIf con) {
        return new TBType [] { mCt };
    }
}
