/*
 * Runs a database context on the server under opcode 55. The constructor sends the database name,
 * context id and timeout, then reads the reply while holding the connection's lock, so no other
 * request on that connection can interleave. The getters only read what that exchange stored. The
 * reply always carries the port, process id, context id and dedicated flag. The grid flag and grid
 * database name come back only when the connection supports grids.
 */
package peltanex.tbx.requests;

import java.sql.SQLException;

import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.stypes.TBType;
import peltanex.tbx.stypes.TBTypeBy;
import peltanex.tbx.stypes.TBTypeLo;
import peltanex.tbx.stypes.TBTypeSt;
import peltanex.tbx.stypes.TBTypeUSh;

/**
	Request Name:	RunContext, Opcode: 55<br/>
*/
public final class TBReqRunContext extends TBRequest {

	private final TBTypeSt dbName;
	/**
	 * Sent and also received, so after the constructor it holds the server's context id, not
	 * necessarily the ctx argument.
	 */
	private final TBTypeLo contextID;
	private final TBTypeLo timeout;
	private final TBTypeUSh port = new TBTypeUSh();
	private final TBTypeUSh DBpid = new TBTypeUSh();
	private final TBTypeLo dedicated = new TBTypeLo();
	/**
	 * A one-byte array is zero-filled, so isGrid returns false whenever the grid flag is not part
	 * of the reply.
	 */
	private final TBTypeBy grid = new TBTypeBy(new byte[1]);
	private final TBTypeSt gridDbName = new TBTypeSt();

	public TBReqRunContext(TBXConnectionIf con, String db, int ctx, int to) throws SQLException {
		super(55);
		dbName = new TBTypeSt(db);
		contextID = new TBTypeLo(ctx);
		timeout = new TBTypeLo(to);
		synchronized (con) { // Begin of synchronized block
			con.send(this);
			con.receive(this);
		} // synchronized
	}

	public final boolean isGrid() {
		if (grid.getValue()[0] != 0)
			return true;
		return false;
	}

	public final String getGridDbName() {
		return gridDbName.getValue();
	}

	public final boolean isDedicated() {
		if (dedicated.getValue() != 0)
			return true;
		return false;
	}

	public final int getPort() {
		return port.getValue();
	}

	public final int getPid() {
		return DBpid.getValue();
	}

	public final int getContextID() {
		return contextID.getValue();
	}

	protected final TBType[] getValuesToSend(TBXConnectionIf con) {
		TBType[] values = {request, dbName, contextID, timeout};
		return values;
	}

	protected final TBType[] getValuesToReceive(TBXConnectionIf con) {
		// The array order must match the reply layout. Grid fields are read only on connections
		// that report grid support.
		if(con.supportsGrids()) {
			TBType[] values = {port, DBpid, contextID, dedicated, grid, gridDbName};
			return values;
		}
		else {
			TBType[] values = {port, DBpid, contextID, dedicated};
			return values;
		}
	}
}
