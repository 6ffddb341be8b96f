/*
 * Executes a previously stored statement by id under opcode 38, passing a parameter tuple and a
 * parameter-set count. Which fields go on the wire depends on what the connection supports. The
 * reply layout is the same in every case. As in the MQL request, the plan fetch happens under the
 * same connection lock when plans are on.
 */
package peltanex.tbx.requests;

import java.sql.SQLException;

import peltanex.tbx.TBFeatures;
import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.TBXTransactionIf;
import peltanex.tbx.stypes.TBType;
import peltanex.tbx.stypes.TBTypeCo;
import peltanex.tbx.stypes.TBTypeLo;
import peltanex.tbx.stypes.TBTypeMct;
import peltanex.tbx.stypes.TBTypeQd;
import peltanex.tbx.stypes.TBTypeSh;
import peltanex.tbx.stypes.TBTypeSt;
import peltanex.tbx.stypes.TBTypeTb;

/**
	Request Name:	RunSto, Opcode: 38<br/>
*/
public final class TBReqRunSto extends TBRequest {

	private final TBTypeLo stmtId;
	private final TBTypeLo taid;
	private final TBTypeTb parameters;
	private final TBTypeLo timeout;
	private final TBTypeSh needalign;
	private final TBTypeLo paramsets;
	private final TBTypeCo cons;
	private final TBTypeLo pmin;
	private final TBTypeLo pmax;
	private final TBTypeSt pname;

	private final TBTypeQd qd = new TBTypeQd();
	private final TBTypeTb tuple = new TBTypeTb();
	private final TBTypeMct counts = new TBTypeMct();

	public TBReqRunSto(TBXConnectionIf con, TBXTransactionIf tr, int stmt, TBTypeTb params, int psets) throws SQLException {
		// Short form: it uses an empty procedure name and bounds 0 and 1. These are sent only to
		// servers with the add-batch feature.
		this(con, tr, stmt, "", 0, 1, params, psets);
	}
    
	public TBReqRunSto(TBXConnectionIf con, TBXTransactionIf tr, int stmt, String pname, int pmin, int pmax, TBTypeTb params, int psets) throws SQLException {
		super(38);
		this.pname=new TBTypeSt(pname);
   		this.pmin=new TBTypeLo(pmin);
   		this.pmax=new TBTypeLo(pmax);
		stmtId = new TBTypeLo(stmt); // stored-statement
		taid = new TBTypeLo(tr.getTaid()); // transaction-id
		// The caller's tuple object is sent as is; it is not copied.
		parameters = params; // parameters
		timeout = new TBTypeLo(tr.getLockTimeout()); // lock-timeout
		needalign = new TBTypeSh((short)0);
		paramsets = new TBTypeLo(psets); // parameter-sets
		cons = new TBTypeCo(tr.getConsistency()); /* consistency */
		synchronized (con) { // Begin of synchronized block
			con.send(this);
			con.receive(this);
			// The plan is fetched before the lock is released, so it belongs to this execution.
			if(con.getPlansOn()) {
				qd.setPlan(new TBReqGetPlan(con, true).getPlan());
			}
		} // synchronized
	}

	public final TBTypeQd getQueryDescriptor() {
		return qd;
	}

	/**
	Returns the counts of updated rows.<br>
	*/
	public final TBTypeMct getCounts() {
		return counts;
	}
	
	protected final TBType[] getValuesToSend(TBXConnectionIf con) {
        // servers with this feature also expect the procedure name and parameter bounds
        if (con.supportsFeature(TBFeatures.ADDBATCH_BIT)){
            TBType[] values = {request, stmtId, taid, pmin, pmax, pname, parameters, timeout, needalign, paramsets, cons};
            return values;
        }
        else {
            if(con.getCommVersion() > 10) {
			    TBType[] values = {request, stmtId, taid, parameters, timeout, needalign, paramsets, cons};
			    return values;
		    } else {
			    TBType[] values = {request, stmtId, taid, parameters, timeout, needalign};
			    return values;
		    }
        }
  	}

	protected final TBType[] getValuesToReceive(TBXConnectionIf con) {
			// The counts, descriptor and tuple are read in this order whatever the comm version.
			TBType[] values = {qd, counts, tuple};
			return values;
		}

}
