package peltanex.tbx.stypes;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

import peltanex.jdbc.TBException;
import peltanex.tbx.TBXConnectionIf;

/**
 * Defines the file transfer type. The data stream is transferred chunkwise as
 * a sequence of buffers, terminated by an empty buffer.
 */
public final class TBTypeFp implements TBType {

    private final Object inout;

    /*
     * inout must be an OutputStream for reading and an InputStream for writing
     */
    public TBTypeFp(Object aInOutStream) {
	inout = aInOutStream;
    }

    /*
     * return String representing Object
     */
    public final String logString(TBXConnectionIf con) {
	return new String("Fp(File)");
    }

    /**
     * decode TBTypeFp from Sstream
     */
    public final void read(DataInput in, TBXConnectionIf con) throws IOException, SQLException {

	// buffer is reused
	TBTypeBu buffer = new TBTypeBu();

	if (inout == null) {
	    return;
	}
	OutputStream aInOutStream = null;
	try {
	    aInOutStream = (OutputStream) inout;
	}
	catch(ClassCastException e) {
	    throw new IOException("TBTypeFp: not an OutputStream");
	}

	TBException aInOutStreamException = null;
	buffer.read(in, con);
	byte aBuffer[] = buffer.getValue();
	while (aBuffer.length > 0) {
	    if (aInOutStreamException == null) {
		try {
		    // only the first exception is kept, the input is still consumed
		    aInOutStream.write(aBuffer);
		}
		catch(Exception ex) {
		    aInOutStreamException = new TBException(1813, ex.getMessage());
		}
	    }
	    buffer.read(in, con);
	    aBuffer = buffer.getValue();
	}
	if (aInOutStreamException == null) {
	    try {
		// only the first exception is kept
		aInOutStream.flush();
	    }
	    catch(Exception ex) {
		aInOutStreamException = new TBException(1813, ex.getMessage());
	    }
	}

	if (aInOutStreamException != null) {
	    // input is exhausted at this point
	    aInOutStreamException.setIgnoreOnRequests();
	    throw aInOutStreamException;
	}
    }

    /**
     * Encode TBTypeFp to Sstream
     */
    public final void write(DataOutput out, TBXConnectionIf con) throws IOException, SQLException {

	if (inout == null) {
	    return;
	}

	InputStream aInOutStream = null;
	try {
	    aInOutStream = (InputStream) inout;
	}
	catch(ClassCastException e) {
	    throw new IOException("TBTypeFp: not an InputStream");
	}

	int aReadBytes = 0;
	TBException aInOutStreamException = null;
	byte aBuffer[] = new byte[4090];

	// last statement must contain an empty buffer (length=0) to indicate
	// end-of-data. This must also be sent if an exception occurs.
	while (true) {
	    try {
		// InputStream can raise an exception,
		// but the end-of-data marker (empty buffer) must be sent
		aReadBytes = aInOutStream.read(aBuffer);
	    }
	    catch(Exception ex) {
		aInOutStreamException = new TBException(1813, ex.getMessage());
		aReadBytes = -1;
	    }
	    if (aReadBytes > 0) {
		byte aStrippedBuffer[];
		if (aReadBytes == aBuffer.length) {
		    aStrippedBuffer = aBuffer;
		}
		else {
		    aStrippedBuffer = new byte[aReadBytes];
		    System.arraycopy(aBuffer, 0, aStrippedBuffer, 0, aReadBytes);
		}
		TBTypeBu aTbBuffer = new TBTypeBu(aStrippedBuffer);
		aTbBuffer.write(out, con);
	    }
	    else {
		TBTypeBu aTbBuffer = new TBTypeBu(new byte[0]);
		aTbBuffer.write(out, con);

		// end of data or error reached, send end-of-data marker and break
		if (aInOutStreamException != null) {
		    // input has been exhausted at this point
		    aInOutStreamException.setIgnoreOnRequests();
		    throw aInOutStreamException;
		}
		break;
	    }
	}
    }
}
