package peltanex.tbx.requests;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.TBXTransactionIf;
import peltanex.tbx.stypes.TBType;
import peltanex.tbx.stypes.TBTypeByCtFp;
import peltanex.tbx.stypes.TBTypeFp;

/**
	Request Name:	RuSpr, Opcode: 20<br/>
*/
public final class TBReqRuSpr extends TBRequest {

	private final TBTypeFp mInputFp;
	private final TBTypeByCtFp mOutput;

	/**
	@param fp if not null describes a file pointer that is used to fill a blob column
	@param bStream if not null target is an output stream
	@exception SQLException if an error occurs while request is performed
	*/
	public TBReqRuSpr(TBXConnectionIf con, TBXTransactionIf tr, InputStream fp, OutputStream bStream) throws SQLException {
		// Opcode 20. The request is sent and its reply is read before the constructor returns.
		super(20);
		mInputFp = new TBTypeFp(fp);
		mOutput = new TBTypeByCtFp(bStream);
		// Holding the connection lock keeps this send and its matching receive from interleaving
		// with another thread's request.
		synchronized (con) { // Begin of synchronized block
			con.send(this);
			con.receive(this);
		} // synchronized
	}

	/**
	returns the number of tuples that have been affected.
	i.e. updated, inserted or deleted.
	@return number of tuples affected.
	*/
	public final int getNTuples() {
		return mOutput.getNTuples();
	}

	/**
	Tells whether Blob Data has to be sent by chunks.<br>
	@return true if blob data must be sent using chunks
	*/
	public final boolean mustSendBlobs() {
		return mOutput.mustSendBlobs();
	}

	protected final TBType[] getValuesToSend(TBXConnectionIf con) {
		// Wire order is the opcode, then the input file pointer.
		TBType[] values = {request, mInputFp};
		return values;
	}

	protected final TBType[] getValuesToReceive(TBXConnectionIf con) {
		// getNTuples and mustSendBlobs both read this single reply value.
		TBType[] values = {mOutput};
		return values;
	}

}
