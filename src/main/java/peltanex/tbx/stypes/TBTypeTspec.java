package peltanex.tbx.stypes;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.sql.SQLException;

import peltanex.jdbc.TBException;
import peltanex.jdbc.TBTypeProperties;
import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.types.helpers.TSpec;

/**
 * <p>Tbx data type for the type specification belonging to a type code.
 */
public final class TBTypeTspec implements TSpec, TBType {

	private final int code;
	/**
	 * Fields left at -1 mean they were never set or read for this code.
	 */
	private short val1 = -1;
	private short val2 = -1;
	private short prec = -1;
	
	public TBTypeTspec(int code) {
		this.code = code;
	}
	
	public TBTypeTspec(int code, short prec) {
		this.code = code;
		this.prec = prec;
	}
	
	/**
	 * Constructor for types specified by two values
	 * @param code type code
	 * @param x first specification value
	 * @param y second specification value
	 */
	public TBTypeTspec(int code, short x, short y) {
		this.code = code;
		this.val1 = x;
		this.val2 = y;
	}
	
	/**
	 * Only for the DATETIME and TIMESPAN type codes 8 and 9.
	 * 
	 * @return low qualifier field
	 */
	@Override
	public short getLowf() {
		// For codes 8 and 9, val1 holds the low format value and val2 the high one. Every other
		// code yields 0.
		switch (code) {
			case 8:
			case 9:
				return val1;
			default:
				return 0;
		}
	}
	
	/**
	 * Only for the DATETIME and TIMESPAN type codes 8 and 9.
	 * 
	 * @return high qualifier field
	 */
	@Override
	public short getHighf() {
		switch (code) {
			case 8:
			case 9:
				return val2;
			default:
				return 0;
		}
	}
	
	/**
	 * @return precision for decimals
	 */
	@Override
	public short getPrecision() {
		// For code 3, val1 holds the precision and val2 the scale.
		switch ( code ) {
		case 3: return val1;
		default: return 0;
		}
	}
	
	/**
	 * @return scale for decimals
	 */
	@Override
	public short getScale() {
		switch (code) {
		case 3:
			return val2;
		default:
			return 0;
		}
	}
	
	
	/**
	 * @return precision of string types
	 */
	@Override
	public short getStrPrec() {
		// Only the string-like codes carry prec. Every other code yields 0.
		switch (code) {
		case 4:
		case 12:	
		case 14:
		case 28:
		case 29:
		case 30:
			return prec;		
		default: 
			return 0;
		}
	}
	
	/**
	 * @return the type code of this type specification
	 */
	@Override
	public int getType() {
		return code;
	}
	
	@Override
	public final String logString(TBXConnectionIf con) {
		switch ( code ) {
		case 4:
		case 12:
		case 14: 
		case 28: 
		case 29:  
		case 30:
			return new StringBuilder("TSpec(").append(prec).append(")").toString();
		case 3:
		case 8:   
		case 9:
			return new StringBuilder("TSpec(").append(val1).append(",").append(val2).append(")").toString();
		default: return "";
		}
		
	}

	@Override
	public final void read(DataInput in, TBXConnectionIf con) throws IOException, SQLException {
		// String-like codes carry a 2-byte precision. Codes 3, 8 and 9 carry two single bytes, the
		// first unsigned and the second signed. Any other supported code carries no bytes.
		switch ( code ) {
		case 4:
		case 12:
		case 14: 
		case 28: 
		case 29:  
		case 30: {
			prec = in.readShort();
			break;
		}
		case 3:   
		case 8:   
		case 9:  {
				val1 = (short)in.readUnsignedByte();
				val2 = (short)in.readByte();
				break;
			}
		default:
			// An unknown code fails here instead of leaving the stream misaligned.
			if ( !TBTypeProperties.isSupportedTBType(code) ) {
				throw TBException.getSQLException(30036, new String[] { Integer.toString(code)}); 
			}
		}
	}

	@Override
	public final void write(DataOutput out, TBXConnectionIf con) throws IOException, SQLException {
		switch ( code ) {
		case 4:
		case 12:
		case 14: 
		case 28: 
		case 29:  
		case 30: {
			out.writeShort(prec);
			break;
		}
		case 3:   
		case 8:   
		case 9:  {
			// Only the low byte of each value is written, mirroring the one-byte reads.
			out.write(val1);
			out.write(val2);				
		}
		default:
		}
	}
}
