/*
 * Issues request 11 through the superclass constructor that takes the connection.
 */
package peltanex.tbx.requests;

import java.sql.SQLException;

import peltanex.tbx.TBXConnectionIf;

public final class TBReqDconn extends TBRequest {

	public TBReqDconn(TBXConnectionIf con) throws SQLException {
		super(11, con);
	}
}
