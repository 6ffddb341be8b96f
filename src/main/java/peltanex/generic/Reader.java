/*
 * Converts rows into the Peltanex wire form, or passes them through as plain objects. The
 * subclass's next() fills obj, the shared per-column slot array, and both getNextTB and getNextTBO
 * read from it. So each row is consumed by whichever of the two is called. getNextTB sets itself
 * up on its first call, converts each value by its JDBC type into a TBObject and serializes the
 * row through a stored query into a tuple. It appends tuples to commbuf until the buffer would
 * overflow. getNextTBO copies each row's values into one reused array.
 */
package peltanex.generic;

import java.sql.SQLException;

import peltanex.jdbc.TBTypeMapEntry;
import peltanex.jdbc.TBTypeProperties;
import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.TBXStoredQuery;
import peltanex.tbx.types.helpers.TBObject;

/**
 * Turns rows from a subclass's next() into packed Peltanex data tuples or plain object arrays.
 * Subclasses supply metadata and rows with 1-based column numbers.
 */
public abstract class Reader {
    /**
     * Cached column count, set by getColumnCountTB, getNextTB or getNextTBO.
     */
    private int colcount = 0;
    /**
     * JDBC type per column. A null value marks that getNextTB has not set itself up yet.
     */
    private int[] type = null;
    private TBObject[] tbobject;
    /**
     * One single-slot array per column: obj[i][0] holds column i+1 of the current row.
     */
    private Object[][] obj = null;
    private Object[] res = null;
    /**
     * Buffer being filled. It is null before setup and again after the final buffer is returned,
     * and in both cases later calls yield null.
     */
    private byte[] commbuf = null;
    /**
     * Next write offset in commbuf. Tuples start after the 8-byte header.
     */
    private int commcount = 8;
    private TBXStoredQuery sq;
    /**
     * Number of tuples written into the current commbuf.
     */
    private int resultcount = 0;
    
    private static final boolean DebugPrint = false;
    private java.io.PrintWriter pw = null;
    
    public final int getColumnTypeTB(int column) throws java.sql.SQLException { 
    	TBTypeMapEntry tbtype;
    	
    	// A JDBC type with no Peltanex mapping yields 0 instead of an exception.
    	if((tbtype = TBTypeProperties.mapToTB(getColumnType(column))) == null)
    		return 0;
    	else return tbtype.getTBType();
    }
    
    public final String getColumnNameTB(int column) throws java.sql.SQLException {
            return getColumnName(column);
    }
    
    public final int getColumnCountTB() throws java.sql.SQLException {
    		// Caches the count and returns it negated, so 3 columns give -3.
    		return -(colcount = getColumnCount());
    }

	/**
	 * Packs rows into buffers of 32672 payload bytes, or of one longer row, after an 8-byte
	 * header. Bytes 0-3 hold the row count big-endian: 300 rows give 0, 0, 1, 44. Bytes 4-7 are
	 * never written. Returns null once no rows remain.
	 */
	public final byte[] getNextTB() throws java.sql.SQLException {
        int i;
        boolean ontup;
        
        if (type == null) {
            colcount = getColumnCount();
            obj = new Object[colcount][1];
            // An empty result returns here, before any buffer exists, so later calls also return
            // null.
            if(!(ontup = next(obj)))
            	return null;
            sq = new TBXStoredQuery();
            type = new int[colcount];
            tbobject = new TBObject[colcount];
            // configure TBObjects & obtain metaData & accommodate out buffer        
            for(i=colcount-1;i>=0;i--) {
            	type[i] = getColumnType(i + 1);
            	// A column whose JDBC type has no Peltanex mapping gets the wrapper for type 0.
            	tbobject[i] = TBXConnectionIf.getWrapperUtf8(getColumnTypeTB(i + 1));
            }

            commbuf = new byte[32672 + commcount];
        }else{
        	// On later calls, commbuf may already hold the tuple carried over from the previous
        	// call. If no row follows, that buffer is flushed below.
        	ontup = next(obj);
		}
        // Either the final buffer was already handed out, or the rows ran out and the pending
        // buffer is returned with its count. Returned arrays keep their full allocated length, and
        // bytes past the last tuple stay zero.
        if((commbuf == null) || !ontup) {
        	if(commbuf != null){
		        byte[] resultbuf = commbuf;
        		i = resultcount;
		        resultbuf[0] = (byte)((i>>>24) & 0xff);
		        resultbuf[1] = (byte)((i>>>16) & 0xff);
		        resultbuf[2] = (byte)((i>>>8) & 0xff);
	    	   	resultbuf[3] = (byte)((i) & 0xff);
				commbuf = null;
		        return resultbuf;
        	}
		    return null;
		}       
        do {
        	for(i=0;i<colcount;i++){
        		// A null value skips the type switch, so even a BLOB or an unmapped column passes
        		// when its value is null.
        		if((obj[i][0]) == null)
        			tbobject[i].setNull();
        		else {
	        		switch (type[i]) {
	        			case java.sql.Types.LONGVARBINARY:
						case java.sql.Types.VARBINARY:
						case java.sql.Types.BINARY:
	        				tbobject[i].setBytes((byte[])obj[i][0]);
	        				break;
	        			case java.sql.Types.DECIMAL:
	        			case java.sql.Types.NUMERIC:
	        				// Unlike the other cases, this one replaces the wrapper object with a
	        				// new one for each row.
	        				tbobject[i] = new peltanex.tbx.types.TBNumeric(((java.math.BigDecimal)obj[i][0]));
	        				break;
	        			case java.sql.Types.BIT:
	        			case java.sql.Types.BOOLEAN:
	        				tbobject[i].setBoolean((Boolean)obj[i][0]); 
	        				break;
	        			case java.sql.Types.TINYINT:
	        				tbobject[i].setByte((Byte)obj[i][0]);
	        				break;
	        			case java.sql.Types.SMALLINT:
	        				tbobject[i].setShort((Short)obj[i][0]);
	        				break;
	        			case java.sql.Types.INTEGER:
	        				tbobject[i].setInt((Integer)obj[i][0]);	
	        				break;
	        			case java.sql.Types.BIGINT:
	        				tbobject[i].setLong((Long)obj[i][0]);
	        				break;
	        			case java.sql.Types.REAL:
	        			case java.sql.Types.FLOAT:
	        				// Any Number is accepted and narrowed to float. The other cases cast
	        				// to one exact class, so a driver returning a different class throws
	        				// ClassCastException.
	        				tbobject[i].setFloat(((Number)obj[i][0]).floatValue());
	        				break;
	        			case java.sql.Types.DOUBLE:
	        				tbobject[i].setDouble((Double)obj[i][0]);
	        				break;
	        			case java.sql.Types.LONGVARCHAR:
	        			case java.sql.Types.CHAR:
	        			case java.sql.Types.VARCHAR:
	        				tbobject[i].setString((String)obj[i][0]);
	        				break;
	                    case java.sql.Types.DATE:
	                    	tbobject[i].setDate((java.sql.Date)obj[i][0]);
	                    	break;
	                    case java.sql.Types.TIME:
	                    	tbobject[i].setTime((java.sql.Time)obj[i][0]);
	                    	break; 
	                    case java.sql.Types.TIMESTAMP:
	                    	tbobject[i].setTimestamp((java.sql.Timestamp)obj[i][0]);
	                    	break;
	                         
	                    case java.sql.Types.BLOB:
	                    case java.sql.Types.CLOB:
	                    	throw peltanex.jdbc.TBException.getSQLException(30011, new String[] {"JDBCReader cannot retrieve BLOB or CLOB data" });
	        					
	                    default:
	            			throw peltanex.jdbc.TBException.getSQLException(30011, new String[] {"JDBCReader cannot retrieve data type " + type[i] });
        					
	        		}
        		}

        		// Stored-query parameter positions are 1-based, matching the column numbers.
        		sq.setObject(i+1,tbobject[i]);
    		}
        	// translate data to byte array
        	byte[] tmp = sq.getParameters().getDataTuple(true);
        	commcount += tmp.length;
        	// commcount already includes the new tuple. If it would reach the buffer end, the full
        	// buffer is returned and the tuple starts a fresh buffer with a count of 1. A buffer
        	// is never filled exactly to its last byte. A tuple longer than the payload gets a
        	// buffer of its own length, and an empty buffer grows to hold it instead.
        	if(commcount >= commbuf.length && resultcount == 0)
        		commbuf = new byte[commcount + 1];
        	if(commcount >= commbuf.length){
        		byte[] resultbuf = commbuf;
        		int j = resultcount;
                    resultbuf[0] = (byte)((j>>>24) & 0xff);
                    resultbuf[1] = (byte)((j>>>16) & 0xff);
                    resultbuf[2] = (byte)((j>>>8) & 0xff);
            	    resultbuf[3] = (byte)((j) & 0xff);
        		commcount = 8;
        		// The new buffer holds at least the standard payload or this tuple plus one byte.
        		// With 100-byte tuples, commcount reaches 32708 at tuple 327, which is at least
        		// 32680. That returns 326 tuples, and tuple 327 starts the new buffer at offset 8.
        		commbuf = new byte[Math.max(32672, tmp.length + 1) + commcount];
        		System.arraycopy(tmp, 0, commbuf, commcount, tmp.length);
        		resultcount = 1;
        		commcount += tmp.length;
        		return resultbuf;
        	}
            resultcount++;
        	// commcount was already advanced past this tuple, so the copy starts at commcount -
        	// tmp.length.
        	System.arraycopy(tmp, 0, commbuf, commcount - tmp.length, tmp.length);
        }while(next(obj));
    	// Rows ran out within this call, so the partial buffer is flushed, and clearing commbuf
    	// makes the next call return null.
    	if(commbuf != null){
	        byte[] resultbuf = commbuf;
    		i = resultcount;
	        resultbuf[0] = (byte)((i>>>24) & 0xff);
	        resultbuf[1] = (byte)((i>>>16) & 0xff);
	        resultbuf[2] = (byte)((i>>>8) & 0xff);
    	   	resultbuf[3] = (byte)((i) & 0xff);
    	   	commbuf = null;
	        return resultbuf;
    	}
        return null;
    }
	
    /**
     * Returns the same res array on every call, overwritten with each row, and null when no row
     * remains.
     */
    public final Object[] getNextTBO() throws java.sql.SQLException {
        if(colcount == 0)
       		colcount = getColumnCount();
   		if(res == null)
   			res = new Object[colcount];
        if(obj == null)
            obj = new Object[colcount][1];
        boolean ontup = next(obj);
        if(!ontup)
       	    return null;
        for(int i = colcount - 1; i >= 0; i--)
            res[i] = obj[i][0];
        return res;
    }

	protected final static char[] hexArray = "0123456789ABCDEF".toCharArray();
	
	/**
	 * Emits two uppercase hex digits per byte, high nibble first. The mask stops sign extension,
	 * so byte -1 gives "FF" and 10 gives "0A".
	 */
	public static String bytesToHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		int v;
		for ( int j = 0; j < bytes.length; j++ ) {
        	v = bytes[j] & 0xFF;
        	hexChars[j * 2] = hexArray[v >>> 4];
        	hexChars[j * 2 + 1] = hexArray[v & 0x0F];
    	}
    	return new String(hexChars);
	}

	/**
	 * Column numbers passed to these methods are 1-based.
	 */
	public abstract int getColumnType(int column) throws SQLException;
	public abstract int getColumnCount() throws SQLException;
	public abstract String getColumnName(int column) throws SQLException;
	public abstract void close() throws SQLException;
	/**
	 * Must fill rows[i][0] with column i+1 and return false when no row remains.
	 */
	public abstract boolean next(Object[][] rows) throws SQLException;
}
