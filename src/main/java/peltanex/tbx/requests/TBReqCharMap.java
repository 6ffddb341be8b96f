/*
 * Fetches a 128-entry integer table from the server. The constructor sends the request code, and
 * the overridden read fills mapping with exactly 128 ints in order.
 */
package peltanex.tbx.requests;

import java.io.DataInput;
import java.io.IOException;
import java.sql.SQLException;

import peltanex.tbx.TBXConnectionIf;

public final class TBReqCharMap extends TBRequest {
    private final int[]		mapping	= new int [128];

    //--------------------------------------------------------------
    // Constructors

    public TBReqCharMap (TBXConnectionIf con) throws SQLException {
        super (68);

        synchronized (con) {
            con.send (this);
            con.receive (this);
        }
    }

    ////////////////////////////////////////////////////////////////
    // user level

    public final int [] getMapping () {
        // Returns the internal array itself rather than a copy, so any change a caller makes shows
        // up in later calls.
        return mapping;
    }

    ////////////////////////////////////////////////////////////////
    // overridden read/write
    public final void read (DataInput in, TBXConnectionIf con)
        throws IOException, SQLException {
        for (int i=0; i < 128; i++)
            mapping [i] = in.readInt ();
    }
}
