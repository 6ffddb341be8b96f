/*
 * Carries a host address as a net part, a length byte, a type byte and a node part, written and
 * read in that order. The no-argument constructor fills it from the global host address with type
 * 2, and read overwrites every field from the stream.
 */
package peltanex.tbx.stypes;

import peltanex.jdbc.TBException;
import peltanex.tbx.GlobMtaId;
import peltanex.tbx.TBXConnectionIf;

/**
 * <tt>IPV4ADDR</tt>.
 * 
 */
public class TBTypeH implements TBType {

    private final TBTypeBy addrnet;

    private byte addrlen, addrtyp;

    private final TBTypeBy addrnod;

    public TBTypeH() {
	// A 4-byte address fills addrnet and a 6-byte one fills addrnod; the other part, or both parts
	// for any other length, gets a zeroed array of its own size, 4 or 6.
	byte inetAddress[] = GlobMtaId.getGlobHostAddr();
	addrtyp = (byte) 2;
	addrlen = (byte) inetAddress.length;
	if (addrlen == (byte) 4) {
	    addrnet = new TBTypeBy(inetAddress);
	}
	else {
	    addrnet = new TBTypeBy(new byte[4]);
	}
	if (addrlen == (byte) 6) {
	    addrnod = new TBTypeBy(inetAddress);
	}
	else {
	    addrnod = new TBTypeBy(new byte[6]);
	}
    }

    /*
     * return String representing Object
     */
    public String logString(TBXConnectionIf con) {
	return (new StringBuilder()).append("H(").append(
		addrnet.logString(con)).append(",By(").append(addrlen)
		.append("),By(").append(addrtyp).append("),").append(
			addrnod.logString(con)).append(")").toString();
    }

    /**
     * decode TBTypeH from Sstream
     */
    public void read(java.io.DataInput in, TBXConnectionIf con)
	    throws java.io.IOException, java.sql.SQLException {
	// Comm version 1 or lower fails here before any byte is read; write makes the same check
	// before writing anything.
	if (con.getCommVersion() <= 1) {
	    throw TBException.getSQLException(16812, new String[] { "Commvers1" });
	}

	addrnet.read(in, con);
	addrlen = in.readByte();
	addrtyp = in.readByte();
	addrnod.read(in, con);
    }

    /**
     * Encode TBTypeH to SStream
     */

    public void write(java.io.DataOutput out, TBXConnectionIf con)
	    throws java.io.IOException, java.sql.SQLException {
	if (con.getCommVersion() <= 1) {
	    throw TBException.getSQLException(16812, new String[] { "Commvers1" });
	}
	addrnet.write(out, con);
	out.writeByte(addrlen);
	out.writeByte(addrtyp);
	addrnod.write(out, con);
    }
}
