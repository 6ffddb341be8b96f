package peltanex.tbx.tuple;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.util.ArrayList;

import peltanex.jdbc.TBException;
import peltanex.jdbc.TBTypeProperties;
import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.stypes.TBTypeQd;
import peltanex.tbx.stypes.TBTypeTb;
import peltanex.tbx.types.TBBigint;
import peltanex.tbx.types.TBBinchar;
import peltanex.tbx.types.TBBits;
import peltanex.tbx.types.TBBlob;
import peltanex.tbx.types.TBBool;
import peltanex.tbx.types.TBChar;
import peltanex.tbx.types.TBClob;
import peltanex.tbx.types.TBDatetime;
import peltanex.tbx.types.TBDouble;
import peltanex.tbx.types.TBFloat;
import peltanex.tbx.types.TBInteger;
import peltanex.tbx.types.TBNulltyp;
import peltanex.tbx.types.TBNumeric;
import peltanex.tbx.types.TBSmallint;
import peltanex.tbx.types.TBTimespan;
import peltanex.tbx.types.TBTinyint;
import peltanex.tbx.types.TBVarchar;
import peltanex.tbx.types.helpers.CharEncodingFactory;
import peltanex.tbx.types.helpers.TBObject;

/**
 * TBTuple is a class implementing the peltanex tuple as set of column values
 * of one row. values are objects derived from base class TBObject
 */
public class TBTuple {
    /**
     * Define the tuple type based on the peltanex protocol definitions
     */
    public static final int TYPE_SIMPLE = 0;
    /**
     * Enhanced tuples start with a row index and a second int, and end aligned to 4 bytes on
     * protocol version 8 or to 8 bytes on version 9 and later.
     */
    public static final int TYPE_ENHANCED = 1;
    /**
     * representation of an empty tuple
     */
    private static final byte[] mEmptyTuple = new byte[8];
    static {
        // This is an 8-byte tuple whose first big-endian offset is 8 and whose remaining bytes are
        // zero. Read back, it gives offsets 8, 0, 0, 0; the last slot (0) is below the first, so
        // columnCount becomes 0 and the tuple is empty.
        mEmptyTuple[1] = 8;
    }
    /**
     * Implement the command types that can be used in getTupleBuffer
     */
    public static final int PARAMMODE = 0;
    public static final int STARTBATCH = 1;
    /**
     * APPENDBATCH leaves out the type tuple, so only the data tuple is sent.
     */
    public static final int APPENDBATCH = 2;

    /**
     * @method: TBTuple()
     * Constructor for empty tuple
     */
    public TBTuple() throws SQLException {
        columnValues = new ArrayList<TBObject>(10);
    }

    /**
     * @method: TBTuple(TBTypeQd queryDesc,
     *                  TBXConnectionIf con)
     * Constructs the column value objects from a query description
     */
    public TBTuple(TBTypeQd queryDesc,
            TBXConnectionIf con) throws SQLException {
        constructFromQd(queryDesc, con);
    }

    /**
     * @method: TBTuple(TBTypeQd queryDesc,
     *                  DataInputStream inStream,
     *                  TBXConnectionIf aConnection,
     *                  int aTupleType)
     * Constructs the column values from a datainputstream
     */
    public TBTuple(TBTypeQd queryDesc,
            DataInputStream inStream,
            TBXConnectionIf aConnection,
            int aTupleType) throws SQLException, IOException {
    	
        constructFromQd(queryDesc, aConnection);
        fillFromStream(queryDesc, inStream, aConnection, aTupleType);
    }
        
        
    /**
     * @method: TBTuple(TBTypeQd queryDesc,
     *                  ByteBuffer bb,
     *                  TBXConnectionIf aConnection,
     *                  int aTupleType)
     * Constructor for ByteBuffer
     */
    public TBTuple(TBTypeQd queryDesc,
            ByteBuffer bb,
            TBXConnectionIf aConnection,
            int aTupleType) throws SQLException, IOException {
        
    	constructFromQd(queryDesc, aConnection);
        fillFromByteBuffer(queryDesc, bb, aConnection, aTupleType);
    }

    /**
     * @method: constructFromQd(TBTypeQd queryDesc, TBXConnectionIf aConnection)
     * Create Object representation for column values
     * according to the field types of the query description
     * @param queryDesc
     * @param aConnection
     */
    private void constructFromQd(TBTypeQd queryDesc, TBXConnectionIf aConnection) throws SQLException {
        CharEncodingFactory enc = aConnection.getCharEncodingFactory();
        int quid = queryDesc.getQuid();
        columnCount = queryDesc.getFieldNo();

        // One value object per column in query order; getColumnValue(n) returns element n - 1.
        columnValues = new ArrayList<TBObject>(columnCount);
        floatingPoint = new ArrayList<TBObject>(columnCount);
        // Create a value object for each column
        for(int ii = 1; ii <= columnCount; ++ii) {
            int fieldType = queryDesc.getFieldType(ii);
            TBObject attribute = null;

            switch(fieldType) {
                case 1:   {
                    attribute = new TBInteger();
                    break;
                }
                case 2:  {
                    attribute = new TBDouble();
                    // Without IEEE support these columns are also kept here in column order, and
                    // their values are read as strings after all other values.
                    if (!aConnection.supportsIEEE)
                        floatingPoint.add(attribute);
                    break;
                }
                case 3: {
                    attribute = new TBNumeric();
                    break;
                }
                case 4: {
                    attribute = new TBChar(enc);
                    break;
                }
                case 5: {
                    attribute = new TBTinyint();
                    break;
                }
                case 6: {
                    attribute = new TBSmallint();
                    break;
                }
                case 7:  {
                    attribute = new TBFloat();
                    if (!aConnection.supportsIEEE)
                        floatingPoint.add(attribute);
                    break;
                }
                case 8: {
                    attribute = new TBDatetime();
                    break;
                }
                case 9: {
                    attribute = new TBTimespan();
                    break;
                }
                case 11: {
                    attribute = new TBBool();
                    break;
                }
                case 12: {
                    attribute = new TBBinchar();
                    break;
                }
                case 14:
                case 30: {
                    attribute = new TBBits(fieldType);
                    break;
                }
                case 28:
                case 29: {
                    attribute = new TBVarchar(enc);
                    break;
                }
                case 13: {
                    attribute = new TBBlob(aConnection, quid);
                    break;
                }
                case 34: {
                    attribute = new TBClob(aConnection, quid);
                    break;
                }
                case 31: {
                    attribute = new TBBigint();
                    break;
                }
                case 15:  {
                    attribute = new TBNulltyp(15);
                    break;
                }

                default: {
                    // Unknown datatype in the query description
                    throw TBException.getSQLException(30035);
                }
            }
            columnValues.add(attribute);
        }
    }

    /**
     * @method: fillFromStream(TBTypeQd queryDesc,
     *                         DataInputStream inStream,
     *                         TBXConnectionIf aConnection,
     *                         int aTupleType)
     * Adds a row from the datainputstream to the objects
     * in the rowarray. The previous content is replaced
     * with new values
     * @param queryDesc
     * @param inStream
     * @param aConnection
     * @param aTupleType
     */
    public void fillFromStream(TBTypeQd queryDesc,
            DataInputStream inStream,
            TBXConnectionIf aConnection,
            int aTupleType) throws SQLException, IOException {

        if (aTupleType == TYPE_ENHANCED) {
            // Get the row index and the block manager command
            mRowIndex = inStream.readInt();
            inStream.readInt();
        }

        // The first offset tells how many offsets precede the values
        int firstOffset = getOffset(inStream);
        // The first offset is where the values start, so firstOffset / 2 two-byte offsets precede
        // them. Example: 8 gives four slots, three columns plus end-of-tuple, or fewer columns
        // plus padding slots.
        int[] offset = new int[firstOffset / 2];
        offset[0] = firstOffset;
        for(int ii = 1; ii < offset.length; ++ii) {
            offset[ii] = getOffset(inStream);
        }
        // need an offset for end-of-tuple
        if (offset[0] > offset[offset.length - 1]) {
            // When values are aligned past the offset table, the padding is read as extra offset
            // slots, and the writer puts the column count into the last one. That count is smaller
            // than the first offset, so it is taken as the column count instead of an end offset.
            columnCount = offset[offset.length - 1];
        } else {
            // Without padding, the last slot is the end-of-tuple offset, so there is one column
            // fewer than slots.
            columnCount = offset.length - 1;
        }
        // An empty tuple still carries the enhanced-tuple alignment, otherwise the next row would
        // be read from the wrong position.
        if (isEmptyTuple()) {
            if (aTupleType == TYPE_ENHANCED) {
                // protocol version 8 aligns to 4 bytes
                if (aConnection.getCommVersion() == 8)
                    alignStream(inStream, 4);
                // protocol version 9 and later align to 8 bytes
                if (aConnection.getCommVersion() >= 9)
                    alignStream(inStream, 8);
            }
            return;
        }
        if (columnCount != queryDesc.getFieldNo()) {
            throw TBException.getSQLException(
                    30011,
                    new String[] { "Colno mismatch on stream"});
        }
        // Fill the object array from the stream
        TBObject attribute = null;

        // If we reach this point there is something to read...
        for(int ii = 1; ii <= columnCount; ++ii) {
            attribute = columnValues.get(ii - 1);
            // Equal adjacent offsets mean a zero-length value, which is how getDataTuple encodes
            // NULL.
            if (offset[ii - 1] == offset[ii]) {
                // column is null
                attribute.setNull();
            } else { // create byte array
                byte[] attributeByteArray =
                    getAttributeFromStream(inStream,
                            offset[ii - 1],
                            offset[ii]);
                // handle branching for floating point arguments
                if (aConnection.supportsIEEE || ((!(attribute instanceof TBDouble)) && (!(attribute instanceof TBFloat)))) {
                    attribute.setFromBytes(attributeByteArray);
                }
            }
        }
        // read float and double values from the stream if necessary
        for(int ii = 0; ii < floatingPoint.size(); ++ii) {
            // The float strings follow the regular values in the order the float columns were
            // collected, so this loop must run after the column loop.
            attribute = floatingPoint.get(ii);
            if (attribute instanceof TBFloat) {
                bytesPulled += ((TBFloat)attribute).setValueFromStream(inStream);
            }
            if (attribute instanceof TBDouble) {
                bytesPulled += ((TBDouble)attribute).setValueFromStream(inStream);
            }
        }
        // The float strings leave the stream unaligned, so it is moved to the next 8-byte boundary
        // before the next tuple.
        if (floatingPoint.size() > 0)
            alignStream(inStream, 8);
        if (aTupleType == TYPE_ENHANCED) {
            // protocol version 8 aligns to 4 bytes
            if (aConnection.getCommVersion() == 8)
                alignStream(inStream, 4);
            // protocol version 9 and later align to 8 bytes
            if (aConnection.getCommVersion() >= 9)
                alignStream(inStream, 8);
        }
    }
    
    /**
     * @method: fillFromByteBuffer(TBTypeQd queryDesc,
     *                             ByteBuffer bb,
     *                             TBXConnectionIf aConnection,
     *                             int aTupleType)
     * Adds a row from the ByteBuffer to the objects
     * in the rowarray. The previous content is replaced
     * with new values
     * @param queryDesc
     * @param bb
     * @param aConnection
     * @param aTupleType
     */
  public void fillFromByteBuffer(TBTypeQd queryDesc,
        ByteBuffer bb,
        TBXConnectionIf aConnection,
        int aTupleType) throws SQLException, BufferUnderflowException {
        //  Get the row index and the block manager command
        if (aTupleType == TYPE_ENHANCED) {
            mRowIndex = bb.getInt();
            bb.getInt();
        }
        // The first offset tells how many offsets precede the values
        int firstOffset = getOffset(bb);
        int[] offset = new int[firstOffset / 2];
        offset[0] = firstOffset;
        for(int ii = 1; ii < offset.length; ++ii) {
            offset[ii] = getOffset(bb);
        }
        // need an offset for end-of-tuple
        if (offset[0] > offset[offset.length - 1]) {
            columnCount = offset[offset.length - 1];
        } else {
            columnCount = offset.length - 1;
        }
        if (isEmptyTuple()) {
            if (aTupleType == TYPE_ENHANCED) {
                // protocol version 8 aligns to 4 bytes
                if (aConnection.getCommVersion() == 8)
                    alignStream(bb, 4);
                // protocol version 9 and later align to 8 bytes
                if (aConnection.getCommVersion() >= 9)
                    alignStream(bb, 8);
            }
       	return;
        }
        if (columnCount != queryDesc.getFieldNo()) {
            throw TBException.getSQLException(30011, new String[] { "Colno mismatch on stream"});
        }
        // Fill the object array from the stream
        TBObject attribute = null;
        // If we reach this point there is something to read...
        for(int ii = 1; ii <= columnCount; ++ii) {
            attribute = columnValues.get(ii - 1);
            if (offset[ii - 1] == offset[ii]) {
                // column is null
                attribute.setNull();
            } else {
                // The length is the distance to the next offset.
                int len = offset[ii] - offset[ii-1];
                // Padding up to the value's offset is skipped, and the bytes the value takes are
                // counted in bytesPulled, as in fillFromStream.
                moveStreamToPos(bb, offset[ii - 1]);
                int start = bb.position();
                attribute.readValue(aConnection, bb, len);
                bytesPulled += bb.position() - start;
            }
        }
        // read float and double values from the stream, if necessary
        for(int ii = 0; ii < floatingPoint.size(); ++ii) {
            attribute = floatingPoint.get(ii);
            if (attribute instanceof TBFloat) {
                bytesPulled += ((TBFloat)attribute).setValueFromStream(bb);
            }
            if (attribute instanceof TBDouble) {
                bytesPulled += ((TBDouble)attribute).setValueFromStream(bb);
            }
        }
        // This moves the buffer to the next 8-byte boundary after the float strings, before the
        // next tuple is read.
        if( floatingPoint.size() > 0 )
            alignStream(bb, 8);
        if (aTupleType == TYPE_ENHANCED) {
            // protocol version 8 aligns to 4 bytes
            if (aConnection.getCommVersion() == 8)
                alignStream(bb, 4);
            // protocol version 9 and later align to 8 bytes
            if (aConnection.getCommVersion() >= 9)
                alignStream(bb, 8);
        }
        
    }

    /**
     * @method: getAttributeFromStream(InputStream inStream,
     *                                 int startPos,
     *                                 int endPos)
     * Helper method to save values from the inputstream
     * in a byte array
     */
    private byte[] getAttributeFromStream(InputStream inStream,
            int startPos,
            int endPos)
    throws IOException, SQLException {
        byte[] b = new byte[endPos - startPos];
        // Padding up to startPos is skipped. startPos is compared with bytesPulled, so both must
        // count from the same origin and every consumed byte must be added to bytesPulled.
        moveStreamToPos(inStream, startPos);
        if (b.length > 0) {
            int read = 0;
            while (read < b.length) {
                int n = inStream.read(b, read, b.length - read);
                if (n < 0)
                    break;
                read += n;
            }
            // Update the bytes read from the stream
            bytesPulled += read;
            // A stream that ends before the column length is read raises 30011 with the
            // end-of-stream message.
            if (read < b.length) {
                throw TBException.getSQLException(
                        30011,
                        new String[] { errmsg});
            }
        }
        return b;
    }

    /**
     * @method: alignStream(InputStream inStream,
     *                      int align)
     * Helper function to move to stream onto
     * its next alignment position
     */
    private void alignStream(InputStream inStream,
            int align)
    throws IOException, SQLException {
        // Do we have to move the the next boundery?
        if (bytesPulled % align != 0) {
            moveStreamToPos(inStream, align(bytesPulled, align));
        }
    }

    /**
     * @method: alignStream(ByteBuffer bb,
     *                      int align)
     * Helper function to move ByteBuffer onto
     * its next alignment position
     */
    private void alignStream(ByteBuffer bb, int align) throws SQLException {
        // Do we have to move the the next boundery?
        if (bytesPulled % align != 0) {
            moveStreamToPos(bb, align(bytesPulled, align));
        }
    }

    /**
     * @method: align(int pos,
     *                int align)
     * Helper function to find the alignment
     * in the next byte given an alignment
     */
    public static int align(int pos, int align) {
        // The result always advances, even when pos is already aligned (16 with 8 gives 24), so
        // callers must test pos % align first. Example: 10 with 8 gives 16.
        return (pos + align - (pos % align));
    }

    /**
     * @method: moveStreamToPos()
     * Helper method to skip bytes in an streams
     */
    private void moveStreamToPos(InputStream inStream, int pos)
    throws IOException, SQLException {
        // If the stream skips fewer bytes than requested, it is treated as ended early and 30011
        // is raised.
        long toSkip = pos - bytesPulled;
        if (inStream.skip(toSkip) < toSkip) {
            throw TBException.getSQLException(
                    30011,
                    new String[] { errmsg});
        }
        bytesPulled += (int)toSkip;
    }

    /**
     * @method: moveStreamToPos(ByteBuffer bb, int pos)
     * Helper method to skip bytes in an streams
     */
    private void moveStreamToPos(ByteBuffer bb, int pos) throws SQLException {
        long toSkip = pos - bytesPulled;
        // Bytes are consumed one at a time; running out of bytes throws BufferUnderflowException.
        for(int ii=0;ii<toSkip;ii++) {
            bb.get();
        }
        bytesPulled += (int)toSkip;
    }

    /**
     * @method: getOffset(DataInputStream inStream)
     * Helper function to pull out an offset from the stream
     */
    private int getOffset(DataInputStream inStream)
    throws IOException, SQLException {
        // Offsets are two-byte big-endian unsigned values. They are counted in bytesPulled so the
        // later alignment lands on the right byte.
        int offset = inStream.readUnsignedShort();
        bytesPulled += 2;
        return offset;
    }

    /**
     * @method: getOffset(ByteBuffer bb)
     * Helper function to pull out an offset from the stream
     *
     * short Value always unsigned! Therefore there exists some
     * explicite code.
     */
    private int getOffset(ByteBuffer bb) throws SQLException {

        // getShort is signed, so offsets with the top bit set come back negative and are remapped
        // below.
        int offset = bb.getShort();

        if ( offset < 0 )
        	offset += 65536;

        bytesPulled += 2;
        return offset;
    }

    /**
     * @method: isEmptyTuple()
     * Check if we have received an empty tuple from the
     * stream
     */
    public boolean isEmptyTuple() {
        // A column count of 0, whether set by parsing or never set, makes the tuple empty.
        if (columnCount == 0) {
            return true;
        }
        return false;
    }
    /**
     * @method: getColumnValue(int column)
     * Return the object representation of the requested
     * columns data
     */
    public TBObject getColumnValue(int column)
    throws SQLException {
        // Columns are 1-based; 0 or a column past the list size throws IndexOutOfBoundsException.
        return columnValues.get(column - 1);
    }

    /**
     * @method: setColumnValue(int column, TBObject obj)
     * Set the object representation for a column value.
     * @param column
     * @param obj
     */
    public void setColumnValue(int column, TBObject obj)
    throws SQLException {
        // Columns beyond the current count are padded with null entries. These must be set before
        // the tuple is serialized, or getTypeTuple and getDataTuple raise 30043.
        if (column > columnCount) {
            columnValues.ensureCapacity(column);
            columnCount = column;
            while(columnValues.size() < columnCount) columnValues.add(null);
        }
        columnValues.set(column - 1, obj);
    }

    /**
     * @method: getColumnCount()
     * Return the column count read from the row stream
     */
    public int getColumnCount() {
        return columnCount;
    }

    /**
     * @method: getTypeTuple()
     * Helper to build the typetuple
     */
    private byte[] getTypeTuple() throws IOException, SQLException {
        if (isEmptyTuple()) {
            // The same static array is returned for every empty tuple, so writing into it changes
            // all later empty tuples.
            return mEmptyTuple;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(out);
        int i;
        // one offset per column
        for(i = 0; i < columnCount; i++) {
            // Column i's type code sits after all columnCount + 1 offset shorts. Example: three
            // columns give offsets 8, 10, 12, end 14, and lastOffset 2 + 3 * 4 = 14, padded by 2
            // to 16 bytes.
            dataOut.writeShort((columnCount + 1 + i) * 2);
        }
        // all offsets + values * 2 bytes before bufferalignment
        int lastOffset = 2 + columnCount * 2 * 2;
        int difference = 8 - (lastOffset % 8);
        // A length that is already a multiple of 8 gets no padding.
        difference = (difference == 8) ? 0 : difference;
        // Write the end of tuple
        dataOut.writeShort(lastOffset);
        for(i = 0; i < columnCount; i++) {
            if (columnValues.get(i) == null) {
                throw TBException.getSQLException(
                        30043,
                        new String[] { Integer.toString(i + 1)});
            }
            int aDataType = columnValues.get(i).getTBType();
            switch(aDataType) {
                // Types 13 and 34 are both written as code 27, and 29 as 4; every other type keeps
                // its own code.
                case 13:
                case 34: {
                    dataOut.writeShort(27);
                    break;
                }
                case 29: {
                    dataOut.writeShort(4);
                    break;
                }
                default:  {
                    dataOut.writeShort(aDataType);
                }
            }
        }

        // Write the alignment bytes
        for(i = 0; i < difference; ++i) {
            dataOut.write(0);
        }
        dataOut.flush();
        out.flush();
        return out.toByteArray();
    }

    /**
     * @method: getDataTuple(boolean ieee)
     * Helper to build the datatuple
     * @param ieee
     */
    public byte[] getDataTuple(boolean ieee) throws SQLException {
        if(isEmptyTuple()) {
            return mEmptyTuple;
        }
        int i;          // position in the column
        int pendingNulls  = 0;
        // The offset table has one entry per column plus the end-of-tuple entry. Doubled below it
        // gives the byte where values may start, e.g. 8 for three columns.
        int offset = columnCount + 1; // one offset per column plus the end of tuple
        int floatSeen = -1;
        int[] offsets = new int[offset];
        byte[][] values = new byte[columnCount][];
        byte[][] floats = null;

        byte[] buf;
        offset *= 2;
        // precalculate offsets and values for direct write into buffer
        for(i = 0; i < columnCount; i++) {
            TBObject currentAttribute;
            if ((currentAttribute = columnValues.get(i)) == null) {
                throw TBException.getSQLException(
                   30043,
                   new String[] { Integer.toString(i + 1)});
            }
            int currentTBType = currentAttribute.getTBType();
            if(currentTBType == 0) {
                throw TBException.getSQLException(30035);
            }
            values[i] = currentAttribute.getInternalValue();
            if (values[i].length > 0) {
                // Each value is aligned for its type, so gaps may appear between values or after
                // the offset table.
                offset = TBTypeProperties.align(offset, currentTBType);
                // The loop below walks back over the NULL columns counted in pendingNulls and moves
                // their offsets up to this value's aligned start, so each NULL ends up with the
                // same offset as the next value. Example: NULL, NULL, then a value aligned from 10
                // to 12 gives offsets 12, 12, 12.
                offsets[i] = offset;
                // Fill in the NULL values
                while(offset != offsets[i - pendingNulls])
                    offsets[i - (pendingNulls--)] = offset;
                pendingNulls = 0;
                offset += values[i].length;
            } else {
                // count the NULL values preceding the next value
                ++pendingNulls;
                offsets[i] = offset;
            }
            // remember the first floating point column
            if ( floatSeen == -1 && (currentTBType == 2 || currentTBType == 7) ) {
                // The string pass below starts at the first float column instead of column 0.
                floatSeen = i;
            }
        }
        offsets[columnCount] = offset;

        // without IEEE support floats are appended behind the values in string form
        if( floatSeen != -1 && !ieee ) {
            floats = new byte[columnCount][];
            for(i=floatSeen;i<columnCount;++i) {
                TBObject currentAttribute = columnValues.get(i);
                int currentTBType = currentAttribute.getTBType();
                if(currentTBType == 2 || currentTBType == 7 ) {
                    if(currentAttribute.isNull()) {
                        // A NULL float is sent as a single zero byte in the appended string area.
                        floats[i] = new byte[1];
                        floats[i][0] = 0;
                    } else {
                        if (currentAttribute instanceof TBFloat) {
                            floats[i] = ((TBFloat)currentAttribute).getStringArray();
                        }
                        if (currentAttribute instanceof TBDouble) {
                            floats[i] = ((TBDouble)currentAttribute).getStringArray();
                        }
                    }
                    // The float strings enlarge the buffer but not offsets[columnCount]; they lie
                    // behind the end-of-tuple offset.
                    offset += floats[i].length;
                }
            }
        }

        // Get end of tuple and thereby the size of the buffer
        offset = TBTypeProperties.align(offset, 2);
        // The buffer length is rounded up to an even number of bytes.
        buf = new byte[offset];

        // -------------------- Start Write data to buffer -------------------

        // Put the offsets into the stream, the last one is the total size
        for(i = 0; i <= columnCount; i++) {
            // Offsets are written big-endian to match readUnsignedShort on the reading side. Index
            // columnCount is the end-of-tuple entry.
            buf[2*i] = (byte) ((offsets[i]>>>8)&0xFF);
            buf[2*i + 1] = (byte) (offsets[i]&0xFF);
        }

        // Put the values into the stream
        for(i = 0; i < columnCount; ++i) {
            // NULL columns have zero-length values and copy nothing.
            System.arraycopy(values[i], 0, buf, offsets[i], values[i].length);
        }
        if( (floatSeen != -1) & (!ieee) ) {
            // The float strings start at the end-of-tuple offset, in column order.
            offset = offsets[columnCount];
            for(i=floatSeen;i<columnCount;i++) {
                if(floats[i] != null) {
                    System.arraycopy(floats[i], 0 , buf, offset, floats[i].length);
                    offset += floats[i].length;
                }
            }
        }

        // This reads the short just before the first value. Zero means alignment left an unused
        // slot there, so the column count is stored in it for the reader to detect. Without a gap
        // this slot is the end-of-tuple offset and is left as is.
        offset = (short)((buf[offsets[0] - 2] << 8) + buf[offsets[0] - 1]);
        if (offset == 0) {
            offset = (short)columnCount;
            buf[offsets[0] - 2] = (byte) ((offset&0xFF00)>>>8);
            buf[offsets[0] - 1] = (byte) (offset&0xFF);
        }
        return buf;
    }

    /**
     * @method: getTupleBuffer(int commandType, boolean ieee)
     * @param commandType
     */
    public TBTypeTb getTupleBuffer(int commandType, boolean ieee) throws SQLException
    {
        return getTupleBuffer(commandType, ieee, false);
    }

    /**
     * @method: getTupleBuffer(int commandType, boolean ieee, boolean maxsize)
     * @param commandType
     */
    public TBTypeTb getTupleBuffer(int commandType, boolean ieee, boolean maxsize)
    throws SQLException {
        // APPENDBATCH keeps this empty, so the data tuple is copied to position 0.
        byte[] typeTuple = new byte[0];		// type tuple
        byte[] dataTuple = null;			// data tuple
        byte[] ret       = null;			// return value
        int truelen      = 0;				// length of data tuple

        try {
            // Get the columndata
            dataTuple = getDataTuple(ieee);
            truelen   = dataTuple.length;

            // Assemble the buffer
            if( commandType != APPENDBATCH ) {
                typeTuple = getTypeTuple();
                truelen += typeTuple.length;
            }

            // The type and data tuples together may not exceed 32672 bytes; larger rows raise
            // 11034.
            if ( truelen > 32672 ) {
                throw TBException.getSQLException(11034);
            }

            // allocate a new buffer unless the data tuple is returned as is
            if (commandType != APPENDBATCH || maxsize) {
                // With maxsize the buffer is always 32672 bytes, but truelen still reports the
                // bytes actually used.
                ret = new byte[(maxsize ? 32672 : truelen)];
            } else {
                // APPENDBATCH without maxsize hands back the data tuple array itself without
                // copying.
                ret = dataTuple;
            }
            if (commandType != APPENDBATCH || maxsize) {
                if (commandType != APPENDBATCH)
                    System.arraycopy(typeTuple, 0, ret, 0, typeTuple.length);
                System.arraycopy(dataTuple, 0, ret, typeTuple.length,
                    dataTuple.length);
            } else {
                return new TBTypeTb(dataTuple, truelen);
            }
        } catch (IOException ex) {
            throw TBException.getSQLException(
                30011,
                new String[] { ex.getMessage()});
        }
        return new TBTypeTb(ret, truelen);
    }

    /**
     * @return row index of the tuple on a QueryResult's stream
     */
    public int getRowIndex() {
        return mRowIndex;
    }

    // Member for storing offsets and values
    private ArrayList<TBObject> columnValues = null;
    private ArrayList<TBObject> floatingPoint = null;
    // Member for the position in the stream
    private int bytesPulled = 0;
    // row index for query result stream
    private int mRowIndex = -1;
    // private properties
    private int columnCount = 0;
    private boolean maxsize = false;

    // Error message when the stream ends early
    private static final String errmsg =
        "No more bytes on stream";

}
