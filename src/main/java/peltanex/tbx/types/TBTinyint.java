/*
 * Holds a one-byte integer in the long value inherited from TBBigint. Writes through setLong are
 * range-checked, and the raw form is one byte, or an empty array when the value is null.
 */
package peltanex.tbx.types;

import java.sql.SQLException;

import peltanex.jdbc.TBException;

public final class TBTinyint extends TBBigint {

  public TBTinyint(){
  }

  public TBTinyint(byte x){
    value=(long)x;
  }

  @Override
  public void setBytes(byte[] attribute) throws SQLException {
	setByte(attribute[0]);
  }

  public TBTinyint(byte[] attribute) throws SQLException {
	setByte(attribute[0]);
  }

  @Override
  public final int getTBType() {
    return 5;
  }


  @Override
  public final byte[] getInternalValue(){
    if( isNull() ) return new byte[0];

    byte b[] = new byte[1];
    try {
      b[0]=getByte();
    } catch( SQLException ex ){
    }
    return b;
  }

  @Override
  public final void setLong(long x) throws SQLException {
    // Anything outside -128..127 raises error 30034 with the number as text. For example, 200 is
    // rejected and -128 is kept.
    if( x > Byte.MAX_VALUE || x < Byte.MIN_VALUE )
    throw TBException.getSQLException(30034, new String[]{
    Long.toString(x)});
    value=x;
  }
}
