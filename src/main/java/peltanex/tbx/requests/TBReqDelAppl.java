/*
 * Issues request 56 through the superclass constructor that takes the connection.
 */
package peltanex.tbx.requests;

import java.sql.SQLException;

import peltanex.tbx.TBXConnectionIf;

public final class TBReqDelAppl extends TBRequest {

	public TBReqDelAppl(TBXConnectionIf con) throws SQLException {

		super(56, con);
	}
}
