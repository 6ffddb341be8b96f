/*
 * Reads a slice of a blob, given an offset and a range. The message carries the blob descriptor,
 * the bound transaction's taid, a one-byte flag, the quid when supported, then offset and range.
 * The reply fills blobPackage, which getStream exposes.
 */
package peltanex.tbx.requests;

import java.io.InputStream;
import java.sql.SQLException;

import peltanex.tbx.TBFeatures;
import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.stypes.TBType;
import peltanex.tbx.stypes.TBTypeBf;
import peltanex.tbx.stypes.TBTypeBl;
import peltanex.tbx.stypes.TBTypeBy;
import peltanex.tbx.stypes.TBTypeLo;
import peltanex.tbx.types.helpers.BlobStream;

public final class TBReqGetBlobPart extends TBRequest{
	
	private final TBTypeBf bf;
	private final TBTypeLo taid;
	private final TBTypeLo quid;
	private final TBTypeBy addrCheck;
	private final TBTypeLo offset;
	private final TBTypeLo range;
	
	private final TBTypeBl blobPackage = new TBTypeBl();
	
	public TBReqGetBlobPart(TBXConnectionIf con, int quid, BlobStream blob, int off, int rng) throws SQLException{

		// Blob type 0 gives code 65 and anything else gives 76; getValuesToReceive tests the same
		// stored code later.
		super(blob.getBType()==0?65:76);
			
		bf = new TBTypeBf(blob);
		taid = new TBTypeLo( con.getBoundTransaction().getTaid());
		this.quid = new TBTypeLo(quid);
		addrCheck = new TBTypeBy(new byte[] { 1} );
		offset = new TBTypeLo(off);
		range = new TBTypeLo(rng);
		
		synchronized(con) {
			con.send(this);
			con.receive(this);
		}
	}
	
	public final InputStream getStream() {
		return blobPackage.getValue();
	}
	

	/**
	 * The message has to be sent conform to the rules of the peltanex application interface.
	 */
	protected final TBType[] getValuesToSend(TBXConnectionIf con) {
		if (con.supportsFeature(TBFeatures.QUID_4_GETLOB_BIT)) {
			return new TBType[] { request, bf, taid, addrCheck, quid, offset, range };
		} else {			
			return new TBType[] { request, bf, taid, addrCheck, offset, range };
		}
	}

	/**
	 * The inputstream is read.
	 */
	protected final TBType[] getValuesToReceive(TBXConnectionIf con) {
		// For code 76 the reply also carries a value, which is read into the offset field and
		// replaces the offset that was sent.
		if (request.getValue() == 65) {
			return new TBType[] { blobPackage };
		} else {
			return new TBType[] { blobPackage, offset };
		}
	}
	
	

}
