/*
 * Holds a query descriptor read from or written to the data stream: query id, query type,
 * updatability, field and parameter counts, then one F entry per result field and one P entry per
 * parameter. Comm version 0 leaves out the parameter count and list, and read then sets paramNo to
 * 0. The getters expose field and parameter metadata by 1-based index, checked against the counts
 * from the header. The plan string is set only through setPlan and is neither sent nor logged.
 */
package peltanex.tbx.stypes;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Vector;

import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.types.helpers.QueryDescriptor;
import peltanex.tbx.types.helpers.TSpec;

/**
 * Query descriptor: query id, query type, updatability, the result fields and
 * the parameters of a query.
 * 
 *  
 */
public final class TBTypeQd implements TBType, QueryDescriptor {

    private int queryId;

    private short qtype;
    
    private short updatable;

    private short qattrNo;

    private short paramNo;

    private final Vector<TBTypeF> fields = new Vector<TBTypeF>(0, 1);

    private final Vector<TBTypeP> params = new Vector<TBTypeP>(0, 1);

    private String plan = null;

    public final int getQueryType() {
	return qtype;
    }

    public final int getQuid() {
	return queryId;
    }

    public final int getFieldNo() {
	return qattrNo;
    }
    
    public final int getParamNo() {
	return paramNo;
    }

    public final void setPlan(String p) {
	plan = p;
    }

    public final String getPlan() {
	return plan;
    }

    /**
     * Accepts 1..count; anything else, including every index when count is 0, throws the unchecked
     * IndexOutOfBoundsException rather than an SQLException.
     */
    private final void testIndex(int index, int count) throws SQLException {
	if (index <= 0 || index > count) {
	    throw new IndexOutOfBoundsException(String.valueOf(index));
	}
    }

    public final boolean containsLOBFields() {
	// Stops at the first field whose type is 13 or 34; an empty field list gives false.
	for (Iterator iterator = fields.iterator(); iterator.hasNext();) {
	    TBTypeF field = (TBTypeF) iterator.next();
	    // field types 13 and 34 are the LOB types
	    if (field.getFieldType() == 13
		    || field.getFieldType() == 34) {
		return true;
	    }
	}
	return false;
    }

    public final int getParamType(int index) throws SQLException {
	// Unlike the other parameter getters, an index outside 1..paramNo yields 0 instead of an
	// exception.
	if (index < 1 || index > getParamNo()) {
	    return 0;
	}
	return params.elementAt(index - 1).getFieldType();
    }

    public final TSpec getParamTspec(int index) throws SQLException {
	testIndex(index, paramNo);
	return (params.elementAt(index - 1)).getTspec();
    }

    public final byte getParamMode(int parameterIndex) throws SQLException {
	if (parameterIndex < 1 || parameterIndex > getParamNo()) {
	    throw new IndexOutOfBoundsException(String.valueOf(parameterIndex));
	}
	return (params.elementAt(parameterIndex - 1)).getParameterMode();
    }

    public final String getParamName(int parameterIndex) throws SQLException {
	if (parameterIndex < 1 || parameterIndex > getParamNo()) {
	    throw new IndexOutOfBoundsException(String.valueOf(parameterIndex));
	}
	return (params.elementAt(parameterIndex - 1)).getParameterName();
    }

    public final String getLabelName(int index) throws SQLException {
	// Field getters check against qattrNo, the header count, and then index the fields list at
	// index minus one.
	testIndex(index, qattrNo);
	return fields.elementAt(index - 1).getLabelName();
    }

    public final String getColumnName(int index) throws SQLException {
	testIndex(index, qattrNo);
	return fields.elementAt(index - 1).getColumnName();
    }

    public final String getTableName(int index) throws SQLException {
	testIndex(index, qattrNo);
	return fields.elementAt(index - 1).getTableName();
    }

    public final String getSchemaName(int index) throws SQLException {
	testIndex(index, qattrNo);
	return fields.elementAt(index - 1).getSchemaName();
    }

    public int getFieldType(int index) throws SQLException {
	testIndex(index, qattrNo);	
	return fields.elementAt(index - 1).getFieldType();
    }

    public final TSpec getFieldTspec(int index) throws SQLException {
	testIndex(index, qattrNo);
	return fields.elementAt(index - 1).getTspec();
    }

    /*
     * return String representing Object
     */
    public final String logString(TBXConnectionIf con) {
	// For queryId 5, qtype 1, updatable 0 and two fields in a version above 0 with no parameters
	// this gives Qd(I4(5),I2(1),I2(0),I2(2),I2(0),A,B), where A and B are the fields' own log
	// strings.
	StringBuffer ret = new StringBuffer(100).append("Qd(").append(
		new TBTypeLo(queryId).logString(con)).append(",").append(
		new TBTypeSh(qtype).logString(con)).append(",").append(
		new TBTypeSh(updatable).logString(con)).append(",").append(
		new TBTypeSh(qattrNo).logString(con)).append(",");

	// not present in comm version 0
	if (con.getCommVersion() > 0) {
	    ret.append(new TBTypeSh(paramNo).logString(con)).append(",");
	}
	for (int i = 0; i < fields.size(); i++) {
	    ret.append(fields.elementAt(i).logString(con));
	    if (i < fields.size() - 1) {
		ret.append(",");
	    }
	}
	// not present in comm version 0
	if (con.getCommVersion() > 0) {
	    for (int i = 0; i < params.size(); i++) {
		ret.append(params.elementAt(i).logString(con));
		if (i < params.size() - 1) {
		    ret.append(",");
		}
	    }
	}
	return ret.append(")").toString();
    }

    /**
     * decode TBTypeQd from Sstream
     */
    public final void read(java.io.DataInput in, TBXConnectionIf con)
	    throws java.io.IOException, java.sql.SQLException {
	TBTypeF tmpField;
	TBTypeP tmpParam;

	// Both lists are cleared so a reused descriptor holds only what this call decodes.
	fields.removeAllElements();
	params.removeAllElements();

	queryId = in.readInt();
	qtype = in.readShort();
	updatable = in.readShort();
	qattrNo = in.readShort();
	if (con.getCommVersion() > 0) {
	    paramNo = in.readShort();
	} else {
	    paramNo = 0;
	}

	// A zero or negative qattrNo reads no fields; the loop counts come from the header just read,
	// so the lists end up sized to match the counts.
	for (int i = 0; i < qattrNo; i++) {
	    tmpField = new TBTypeF();
	    tmpField.read(in, con);
	    fields.addElement(tmpField);
	}
	// not present in comm version 0
	if (con.getCommVersion() > 0) {
	    for (int i = 0; i < paramNo; i++) {
		tmpParam = new TBTypeP();
		tmpParam.read(in, con);
		params.addElement(tmpParam);
	    }
	}
    }

    /**
     * Encode TBTypeQd to SStream
     */
    public final void write(java.io.DataOutput out, TBXConnectionIf con)
	    throws java.io.IOException, java.sql.SQLException {
	out.writeInt(queryId);
	out.writeShort(qtype);
	out.writeShort(updatable);
	out.writeShort(qattrNo);

	// not present in comm version 0
	if (con.getCommVersion() > 0) {
	    out.writeShort(paramNo);
	}
	// The counts must match the list sizes; the check runs after the header is written, so on a
	// mismatch those bytes are already in out when the IOException is thrown.
	if (fields.size() != qattrNo || params.size() != paramNo) {
	    throw new IOException("TBTypeQd: Array size mismatch");
	}
	for (int i = 0; i < qattrNo; i++) {
	    fields.elementAt(i).write(out, con);
	}
	// not present in comm version 0
	if (con.getCommVersion() > 0) {
	    for (int i = 0; i < paramNo; i++) {
		params.elementAt(i).write(out, con);
	    }
	}
    }
}
