/*
 * Carries a block of tuple data on the wire as a short end-of-data flag, two ints (high and low)
 * and a byte buffer, written and read in that order. On the sending side, appendTuple packs other
 * blocks' bytes into this one at aligned offsets, tracking the used length in high. On the
 * receiving side, getTuple decodes one tuple per call from the buffer, keeping its read position
 * between calls.
 */
package peltanex.tbx.stypes;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.sql.SQLException;

import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.tuple.TBTuple;

public final class TBTypeTb implements TBType
{
	/**
	 * Chooses how getTuple reads: a ByteBuffer, or a DataInputStream. Each has its own reader,
	 * created on the first call and then kept.
	 */
	boolean useByteBuffer = false;
    private short eod = 0;
    private int high = 0;
    private int low = 0;
    private final TBTypeBu buffer;
    
    private DataInputStream inStream = null;
    private ByteBuffer bb = null;
    
    public TBTypeTb() {
        buffer = new TBTypeBu();
    }
    
    public TBTypeTb(byte[] b, int length) {
        high = length;
        buffer = new TBTypeBu(b, length);
    }
    
    /**
     * Copies the first ttb.high bytes of ttb onto the end of this buffer. For example, with high
     * 16 and ttb.high 40, the copy starts at 16 and high becomes 56. Returns -1 and leaves this
     * block unchanged if the result would exceed 32672 bytes. Otherwise it returns 0, and this
     * buffer's array must already be large enough for the copy.
     */
    public final int appendTuple(TBTypeTb ttb) throws SQLException
    {        
        int newofs = high;
        int start =  newofs;
        // appended tuples start at an 8-byte aligned offset

        if (newofs % 8 != 0)
            start = TBTuple.align(start, 8);
        newofs = start + ttb.high;
        
        if(newofs > 32672)
        {
            return -1;
        }

        high = newofs;
            // copy and append
        System.arraycopy(ttb.buffer.getValue(), 0, buffer.getValue(), start, ttb.high);
        // Keeps the buffer's own length in step with high.
        buffer.setLength(newofs);
        return 0;
    }

    public final void setEod() {
        eod = 1;
    }
        
    /**
     * Reuses tup when one is given, else creates one. Returns null once the data is used up: on
     * BufferUnderflowException on the ByteBuffer path, when no bytes remain on the stream path, or
     * when the filled tuple is empty.
     */
    public final TBTuple getTuple(TBTypeQd qdesc, int tupleType, TBXConnectionIf con, TBTuple tup) throws SQLException {
    	
       // The reader's position persists across calls, so successive calls walk through the buffer
       // tuple by tuple.
       if ( useByteBuffer) {
    	   if ( bb == null) bb = ByteBuffer.wrap(buffer.getValue());
    	   try {
    		if ( tup == null ) {
    			tup = new TBTuple(qdesc, con) ;						
    		}
    		tup.fillFromByteBuffer(qdesc,  bb, con, tupleType);
    		if (tup == null || tup.isEmptyTuple()) {
    			return null;
    		}
    		return tup;
        } catch (BufferUnderflowException e ) {
    		return null;  
        }
       }
       else {
    	   if ( inStream == null )		inStream = new DataInputStream(new ByteArrayInputStream(buffer.getValue()));
    	   try {
    		   if ( inStream.available()  > 0 ) {
    			   if ( tup == null ) {
    				   tup = new TBTuple(qdesc, con) ;						
    			   }
    			   tup.fillFromStream(qdesc, inStream, con, tupleType);
    		   } else {
    			   tup = null;
    		   }
    		   if (tup == null || tup.isEmptyTuple()) {
    			   tup = null;
    		   }
    	   } catch (IOException e) {
    		   throw new SQLException("Error while getting Tuple: "+e.getMessage());
    	   }
        }
       return tup;
    }

    
   /**
    * Unlike the overload above, this builds a new TBTuple on every call and returns null when
    * nothing remains. It does not check for empty tuples.
    */
   public final TBTuple getTuple(TBTypeQd qdesc, int tupleType, TBXConnectionIf con) throws SQLException {
	
	   if ( useByteBuffer) {
		   if ( bb == null) bb = ByteBuffer.wrap(buffer.getValue());
		   TBTuple rows = null;
		   try {
			   if ( bb.hasRemaining()) {			
				  rows = new TBTuple(qdesc, bb,  con, tupleType);
			   }
		   } catch (IOException e) {
				throw new SQLException("Error while getting Tuple: "+e.getMessage());
		   }
		   return rows;
	   }
	   else{
	       if ( inStream == null ) 		inStream = new DataInputStream(new ByteArrayInputStream(buffer.getValue()));
	       TBTuple rows = null;
	       try {
		   if ( inStream.available()  > 0 ) rows = new TBTuple(qdesc, inStream,  con, tupleType);
	       } catch (IOException e) {
		   throw new SQLException("Error while getting Tuple: "+e.getMessage());
	       }
	       return rows;
	   }
   }
   
    @Override
    public final String logString(TBXConnectionIf con)
    {
        return new StringBuilder("Tb(").append(new TBTypeSh(eod).logString(con)).append(",").append(new TBTypeLo(high).logString(con)).append(",").append(new TBTypeLo(low).logString(con)).append(",").append(buffer.logString(con)).append(")").toString();
    }

    /**
     * The field order here must match write, or the stream falls out of step.
     */
    @Override
    public final void read(DataInput in, TBXConnectionIf con) throws IOException, SQLException {
        eod  = in.readShort();
        high = in.readInt();
        low  = in.readInt();
        buffer.read(in, con);
    }

    @Override
    public final void write(DataOutput out, TBXConnectionIf con) throws IOException, SQLException {
        out.writeShort(eod);
        out.writeInt(high);
        out.writeInt(low);
        buffer.write(out, con);
    }
}
