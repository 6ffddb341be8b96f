package peltanex.tbx.requests;

import java.sql.SQLException;

import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.stypes.TBType;
import peltanex.tbx.stypes.TBTypeLo;
import peltanex.tbx.stypes.TBTypeUSh;

/**
	Request Name:	TunnelKernel, Opcode: 78<br/>
*/
public final class TBReqTunnelKernel extends TBRequest {

	private final TBTypeUSh port;
	private final TBTypeLo contextID;

	/**
	@param con connection to tunnel to ..
	@param pno port number to use
	@param ctx context that identifies grid.enabled database
	*/
	public TBReqTunnelKernel(TBXConnectionIf con, int pno, int ctx) throws SQLException {
		super(78);
		// The port is sent as an unsigned short.
		port = new TBTypeUSh(pno);
		contextID = new TBTypeLo(ctx);
		synchronized (con) { // Begin of synchronized block
			con.send(this);
			con.receive(this);
		} // synchronized
	}

	protected final TBType[] getValuesToSend(TBXConnectionIf con) {
		// Port precedes context id on the wire. No reply values are listed, though receive still
		// runs under the lock.
		TBType[] values = { request, port, contextID };
		return values;
	}

}
