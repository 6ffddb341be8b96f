/*
 * A character value that is built from bytes or from a string exactly as its parent type does, and
 * differs only in the type code it reports.
 */
package peltanex.tbx.types;

import java.sql.SQLException;

import peltanex.tbx.types.helpers.CharEncodingFactory;

public final class TBVarchar extends TBChar {

  public TBVarchar( CharEncodingFactory ce){
    super(ce);
  }

  public TBVarchar( String str){
    super(str);
  }

  public TBVarchar(byte[] attribute, CharEncodingFactory ce) throws SQLException {
    super(attribute, ce);
  }

  @Override
  public final int getTBType() {
    return 29;
  }
}
