/*
 * Keeps a SMALLINT in the long value inherited from TBBigint: bytes are read as a short at offset
 * 0, the internal form is two bytes from getShort() or empty when null, and setLong enforces the
 * short range.
 */
package peltanex.tbx.types;

import java.sql.SQLException;

import peltanex.jdbc.TBException;

/**
 * This class implements the PeltaNex SMALLINT type.
 * It extends the TBBigint data type and holds its value as a long.
 */
public final class TBSmallint extends TBBigint 
{
	 public TBSmallint() 
	 { 
		 super();
	 }
	 
	 public TBSmallint(short s)
	 {
		 super();
		 value = (long)s;
	 }

    public TBSmallint(byte[] attribute) throws SQLException
    {
        setShort(readShort(attribute,0));
    }

    public void setBytes(byte[] attribute) throws SQLException 
    {
        setShort(readShort(attribute,0));
    }

	 public final int  getTBType() { return 6; }

	 private static final long MINSMALLINT = (long)Short.MIN_VALUE; 
	 private static final long MAXSMALLINT = (long) Short.MAX_VALUE; 
	 
	 public final byte[] getInternalValue() 
	 { 
		 if ( isNull() )
			 return new byte[0];
		 else
		 {
			 byte[] b = new byte[2];
			 try
			 {
				 // If getShort throws, the exception is ignored and the two bytes stay zero.
				 insertShort(b,0,getShort());
			 }
			 catch (SQLException ex) { }
			 return b;
		 }
	 }
	 
    public final void setLong(long x) throws SQLException 
    { 
    	 // With Short bounds, 32767 is stored, but 32768 throws error 30034 and leaves value
    	 // unchanged.
    	 if ( x>MAXSMALLINT || x<MINSMALLINT )
    		 throw TBException.getSQLException(30034,new String[]{Long.toString(x)});
    	 else
    		 value = x; 
    }
         
}
