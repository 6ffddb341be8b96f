/*
 * Reads and writes an unsigned 16-bit value as two bytes. It keeps the value in an int, so reads
 * yield 0 to 65535.
 */
package peltanex.tbx.stypes;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.sql.SQLException;

import peltanex.tbx.TBXConnectionIf;

/**
 * unsigned short
 */
public final class TBTypeUSh implements TBType
{
    private int value;
    
    public TBTypeUSh() {}
    
    public TBTypeUSh(int val) {
        value = val;
    }
    
    @Override
    public final String logString(TBXConnectionIf con)
    {
        return new StringBuilder("I2u(").append(value).append(")").toString();
    }  

    public int getValue() {
        return value;
    }
    
    @Override
    public final void read(DataInput in, TBXConnectionIf con) throws IOException, SQLException {
        value = in.readUnsignedShort();
    }
    
    @Override
    public final void write(DataOutput out, TBXConnectionIf con) throws IOException, SQLException{
        // Only the low 16 bits are sent: 65535 goes out as 0xFFFF and reads back as 65535.
        out.writeShort(value);  
    }
    
}
