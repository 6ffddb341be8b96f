/*
 * Base for cursor requests. It holds the buffers a server reply fills (query descriptor, left and
 * right row positions, row count, tuple buffer and closed flag) and the connection used for
 * feature checks. Subclasses pick which of these fields to read in their getValuesToReceive and
 * perform the exchange in their own constructors. The getters only return what that exchange
 * stored.
 */
package peltanex.tbx.requests;

import java.sql.SQLException;

import peltanex.tbx.TBFeatures;
import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.stypes.TBTypeLo;
import peltanex.tbx.stypes.TBTypeQd;
import peltanex.tbx.stypes.TBTypeSh;
import peltanex.tbx.stypes.TBTypeTb;

public abstract class TBReqCursor extends TBRequest {

    //--------------------------------------------------------------
    // Constructors

    protected TBReqCursor (int req, TBXConnectionIf con) throws SQLException {
        // A fresh query descriptor is created when the caller supplies none.
        this (req, con, new TBTypeQd ());
    }

    //--------------------------------------------------------------

    protected TBReqCursor (int req, TBXConnectionIf con, TBTypeQd qdesc) throws SQLException {
        super (req);
        conn = con;
        this.qdesc = qdesc;
    }

    protected final TBTypeTb	tuple	= new TBTypeTb ();
    protected final TBTypeLo	left	= new TBTypeLo ();
    protected final TBTypeLo	right	= new TBTypeLo ();
    protected final TBTypeLo	nrows	= new TBTypeLo ();
    protected final TBTypeSh	closed	= new TBTypeSh ();
    protected TBTypeQd			qdesc;
    protected TBXConnectionIf	conn;

    ////////////////////////////////////////////////////////////////
    // user level

    public final int getRowCount () {
        return nrows.getValue ();
    }

    public final int getLeftRowPos () {
        return left.getValue ();
    }

    public final int getRightRowPos () {
        return right.getValue ();
    }

    public final TBTypeTb getTupleBuffer () {
        return tuple;
    }

    public final TBTypeQd getQueryDescriptor () {
        return qdesc;
    }

    /**
     * Without the row-buffer-with-open feature this always returns false, because the open
     * requests read closed only when that feature is on. With the feature, any nonzero closed
     * value gives true.
     */
    public final boolean isClosed () {
        if (conn.supportsFeature (TBFeatures.SEND_ROWBUFFER_WITH_OPEN_BIT))
            if (closed.getValue () != 0)
                return true;
            else
                return false;
            else
                return false;
    }
}
