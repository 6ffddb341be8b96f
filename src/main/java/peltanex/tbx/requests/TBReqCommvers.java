/*
 * Exchanges protocol versions with the server. The client sends its own comm version, spool
 * version and feature words, and read stores the server's answer in version. While reading, it
 * trims the answer to six entries, caps the spool version at 4 and masks each feature word with
 * the value the client sent, so only bits offered on both sides remain. getCommVersion,
 * getSpoolVersion and getFeatures read from that array, so they are meaningful only after a
 * constructor has completed.
 */
package peltanex.tbx.requests;

import java.io.DataInput;
import java.io.IOException;
import java.sql.SQLException;

import peltanex.tbx.TBFeatures;
import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.java.TBXJavaConnection;
import peltanex.tbx.stypes.TBType;
import peltanex.tbx.stypes.TBTypeUSh;

public final class TBReqCommvers extends TBRequest {
    /**
     * Index 0 holds the entry count reported by the server, 1 the comm version, 2 the spool
     * version, and 3 to 5 the feature words.
     */
    private final TBTypeUSh [] version	= new TBTypeUSh [6];

    //--------------------------------------------------------------
    // Constructors

    public TBReqCommvers (TBXJavaConnection con, int aChannel) throws SQLException {
        this (con, aChannel, false);
    }

    public TBReqCommvers (TBXJavaConnection con, int aChannel, boolean nossl) throws SQLException {
        super (60);
        // nossl is stored on the connection before sending because getValuesToSend reads it to
        // choose the last entry: 2 when true and 3 otherwise.
        con.nossl = nossl;

        // Channel 1 uses the server stream under its semaphore. Any other value uses the
        // connection's main stream under the connection lock.
        if(aChannel == 1) {
            synchronized (con.getServerStreamSema()) {
                con.sendTBServer (this);
                con.receiveTBServer (this);
            }
        }
        else {
            synchronized (con) {
                con.send (this);
                con.receive (this);
            }
        }
    }

    public TBReqCommvers (TBXConnectionIf con) throws SQLException {
        super (60);

        synchronized (con) {
            con.send (this);
            con.receive (this);
        }
    }

    ////////////////////////////////////////////////////////////////
    // for use in user level

    public final int getCommVersion () {
        return version [1].getValue ();
    }

    public final int getSpoolVersion () {
        return version [2].getValue ();
    }

    public final TBFeatures getFeatures () {
        // Example: with 3, 0xDFFD and 0x7EBB at indices 5, 4 and 3, the result is 0x3DFFD7EBB.
        // Index 5 is masked to two bits in read, so no bit above 33 is ever set.
        return new TBFeatures (((long)version [5].getValue ()) << 32
            | ((long)version [4].getValue ()) << 16
            | ((long)version [3].getValue ()));
    }

    ////////////////////////////////////////////////////////////////
    // overridden read/write

    protected final TBType [] getValuesToSend (TBXConnectionIf con) {
        return new TBType [] {
            request,
            new TBTypeUSh (5),      // number of entries that follow
            new TBTypeUSh (11),     // Commvers
            new TBTypeUSh (4),      // Spoolversion
            new TBTypeUSh (0x7EBB), // Hibyte AQM
            new TBTypeUSh (0xDFFD), // LoByte AQM
            con.nossl ? new TBTypeUSh(2) : new TBTypeUSh(3) 
        };
    }

    public final void read (DataInput in, TBXConnectionIf con)
        throws IOException, SQLException {
        // the first value gives the number of version entries that follow;
        // entries beyond index 5 are read and discarded

        int ii = 0;
        (version [ii++] = new TBTypeUSh ()).read (in, con);
        // Example: with nn 7, the first loop reads indices 1 to 5 and the last loop reads two more
        // values into a throwaway. With nn 3, it reads indices 1 to 3 and indices 4 and 5 get
        // default-constructed entries. With nn 0, nothing beyond the count is read.
        int nn = version [0].getValue ();
        while (ii <= Math.min (nn, 5))
            (version [ii++] = new TBTypeUSh ()).read (in, con);

        while (ii <= 5)
            version [ii++] = new TBTypeUSh ();

        if (5 < nn) {
            TBTypeUSh dummy = new TBTypeUSh ();
            for (; ii <= nn; ii++)
                dummy.read (in, con);
        }
        if(version [2].getValue()>4) {
            // the spool version is capped at 4
            int correctSpoolVersion=4;
            version [2] = new TBTypeUSh (correctSpoolVersion);
        }
        // keep only the supported feature bits
        version [3] = new TBTypeUSh (version [3].getValue () & 0x7ebb);
        version [4] = new TBTypeUSh (version [4].getValue () & 0xdffd);
        version [5] = new TBTypeUSh (version [5].getValue () & 3);
    }
}
