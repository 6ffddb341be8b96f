package peltanex.tbx.stypes;

import java.util.UUID;

import peltanex.tbx.GlobMtaId;
import peltanex.tbx.TBFeatures;
import peltanex.tbx.TBXConnectionIf;

/**
 * Defines the <tt>MT</tt> (MTA ID) TBX type, an <tt>IPV4ADDR</tt> with
 * additional application id, lf id and MTA length
 * 
 */
public final class TBTypeMt extends TBTypeH {

    private int apId = GlobMtaId.getGlobApId();

    private int lfId;

    private int mtaLn;

    /**
     * Construct a new instance with the given mtaln.
     * 
     * @param mtaln
     */
    public TBTypeMt(int mtaln) {
	super();
	mtaLn = mtaln;
    }

    /**
     * Sets the MTA len.
     * 
     * @param mtaln
     */
    public void setMtaLn(int mtaln) {
	mtaLn = mtaln;
    }

    /*
     * return String representing Object
     */
    public final String logString(TBXConnectionIf con) {
	return (new StringBuilder()).append("Mt(").append("Li(").append(
		("A(")).append(super.logString(con)).append(",").append(
		new TBTypeLo(apId).logString(con)).append("),").append(
		new TBTypeLo(lfId).logString(con)).append("),").append(
		new TBTypeLo(mtaLn).logString(con)).append(")").toString();

    }

    /**
     * decode TBTypeMt from Sstream
     */

    public final void read(java.io.DataInput in, TBXConnectionIf con)
	    throws java.io.IOException, java.sql.SQLException {
	super.read(in, con);
	if (con.supportsFeature(TBFeatures.TAID_WITH_UUID_BIT)) {
	    // the application UUID is read and discarded
	    GlobMtaId.getGlobApUUId();
	    in.readLong();
	    in.readLong();
	}
	else {
	    apId = in.readInt();
	}
	lfId = in.readInt();
	mtaLn = in.readInt();
    }
    
    /**
     * Encode TBTypeMt to SStream
     */

    public final void write(java.io.DataOutput out, TBXConnectionIf con)
	    throws java.io.IOException, java.sql.SQLException {
	super.write(out, con);

	// send application UUID
	if (con.supportsFeature(TBFeatures.TAID_WITH_UUID_BIT)) {
	    UUID apUuid = GlobMtaId.getGlobApUUId();
	    out.writeLong(apUuid.getMostSignificantBits());
	    out.writeLong(apUuid.getLeastSignificantBits());
	}
	else {
	    out.writeInt(apId);
	}
	out.writeInt(lfId);
	out.writeInt(mtaLn);
    }
}
