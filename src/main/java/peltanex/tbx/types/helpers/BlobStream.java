/*
 * Reads a large binary or character object as an InputStream, either from a local byte array or
 * stream, or from the server in parts fetched with the connection and query id. For a
 * server-backed stream, the count of bytes consumed is the current position. When the current part
 * runs dry, refillInternalStream requests the next part starting at that position, at most
 * buffersize bytes long. mark, reset and skip move that position, and then either rewind inside
 * the last fetched part or leave an empty stream so the next read fetches afresh. Request objects
 * receive this stream itself, along with the connection and query id.
 */
package peltanex.tbx.types.helpers;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.requests.TBReqGetBlob;
import peltanex.tbx.requests.TBReqGetBlobPart;
import peltanex.tbx.requests.TBReqGetLobSize;

public class BlobStream extends InputStream {

  /**
   * Upper bound for a server part and for the buffer of a wrapped local stream.
   */
  private static final int MAX_BUFFER_SIZE = 523520;
  private int buffersize = MAX_BUFFER_SIZE;
  private int size= 0;
  /**
   * -1 means the length has not been asked of the server yet; getLength caches the answer here.
   */
  private int clobsize = -1;
  private int segid= 0;
  private int haddr = 0;
  private short laddr = 0;
  private byte dev = 0;
  private byte connID = 0;
  private byte stype = 0;
  private byte btype = 0;
  private byte[] blobBuffer = new byte[0];
  private TBXConnectionIf con;
  private int quid;
  private InputStream internalStream = null;
  private String name = "";
  /**
   * Bytes consumed so far. On server streams it is also the offset of the next part request.
   */
  private int read = 0;

  private boolean closed = false;

  /**
   * Set only by the server-backed constructor; it selects part fetching in read, mark, reset and
   * skip.
   */
  private boolean isPeltanexKernelStream = false;

  public BlobStream( TBXConnectionIf con, int quid, int size,
                     int segid, byte stype, byte dev, int haddr, short laddr, byte connID, byte btype ){
    this.size=size;
    this.segid=segid;
    this.haddr = haddr;
    this.laddr = laddr;
    this.stype=stype;
    this.connID=connID;
    this.btype = btype;
    this.dev = dev;
    isPeltanexKernelStream=true;
    this.con=con;
    this.quid=quid;
    // Starts empty, so the first read finds no data and triggers the first part fetch.
    internalStream = new ByteArrayInputStream(blobBuffer);
  }
  
  /**
   * A server-backed copy starts again at position 0 via the same locator; a local copy reads the
   * same bytes again, or, built on a stream, wraps the same underlying stream.
   */
  public BlobStream getCopy(){
	if( con != null )
      return new BlobStream( con, quid, size, segid, stype, dev, haddr, laddr, connID, btype );
	else if( blobBuffer.length == size )
	  return new BlobStream( blobBuffer, btype );
	else 
	  return new BlobStream( internalStream, size, btype );
  }

  public BlobStream( byte[] blob, byte type ){
    blobBuffer = blob;
    size=blobBuffer.length;
    btype = type;
    internalStream = new ByteArrayInputStream(blobBuffer);
  }

  public BlobStream( InputStream inStream, long streamLength, byte type ){
    size = (int) streamLength;
    // Small known lengths shrink the buffer, while zero, negative or large lengths keep the
    // maximum. For example, length 1000 gives a 1000-byte buffer.
    if(streamLength > 0 && streamLength < MAX_BUFFER_SIZE)
      buffersize = (int) streamLength;
    btype = type;
    internalStream = new BufferedInputStream( inStream, buffersize );
  }

  /**
   * Start and length of the last part requested; gotoPosition uses them to decide whether a rewind
   * stays inside that part.
   */
  int mLastKernelOffset = 0;

  int mLastKernelRange = 0;
  
  private void refillInternalStream() throws IOException {
    if( !isPeltanexKernelStream ) return;

    // Example: with size 1,000,000 and 600,000 read, the request is for offset 600,000 and range
    // 400,000. With 0 read, the range is capped at 523520.
    int offset = mLastKernelOffset = read;
    int range = size - read;
    if( range > buffersize )
      range = buffersize;

    mLastKernelRange =  range;
    
    try {
      // Protocol versions up to 2 use the whole-object request, which takes no offset or range.
      // Later versions fetch only the computed slice.
      if( con.getCommVersion() <= 2 ) {
    	internalStream = new TBReqGetBlob(con, quid, this).getStream();
      } else {
    	internalStream = new TBReqGetBlobPart(con, quid, this, offset, range ).getStream();
      }
    } catch( SQLException ex ) {
      // Wraps the SQL failure so it fits the IOException signature of InputStream.
      throw new IOException("Error while receiving part of BLOB from database: "+ex.getMessage());
    }
  }
  
  @Override
  public int read() throws IOException {

    if( closed ) return -1;
    if( read==size ) return -1;

    int retValue = internalStream.read();
    // An exhausted part before size is reached means a server stream needs its next part. On a
    // local stream it means the source was shorter than declared.
    if( retValue == -1 && size > 0 && read < size ) {
      if( !isPeltanexKernelStream )
        throw new IOException("Blob size mismatch, expected bytes: " + size + " available bytes: " + read );
      refillInternalStream();
      retValue = internalStream.read();
    }

    read++;
    return retValue;
  }

  @Override
  public int read(byte[] b) throws IOException {
    // Fills the whole array unless the end of the object comes first, refetching parts as each one
    // runs dry. It returns -1 only when nothing was copied.
    if( b.length==0 ) return 0;
    if( closed ) return -1;
    if( size==0) return -1;

    int retValue = 0;
    int byteArrayLength = b.length;
    while( retValue < byteArrayLength ){
      int res = internalStream.read(b, retValue, byteArrayLength-retValue);
      if( res >= 0 ){
        retValue = retValue + res;
        read=read+res;
      }
      // Reaching size ends the call even if the array is not full.
      if( read == size )
      	return (retValue==0) ? -1 : retValue;
      else if( res < 0 ) {
        if( isPeltanexKernelStream ) {
          refillInternalStream();
        } else
          return (retValue==0)?-1:retValue;
      }
    }
    return  retValue;
  }

  @Override
  public void close() throws IOException {
    // A second close does nothing. After close, internalStream is null and the closed flag makes
    // reads return -1.
    if( closed ) return;

    closed=true;
    internalStream.close();
    internalStream = null;
  }

  /**
   * Resets the position to 0 and reads the whole object into an array of length size. A local
   * stream that wraps an external InputStream is not rewound, so it continues from where that
   * stream stands.
   */
  public byte[] getByteArray() throws IOException{
    if( closed ) return new byte[0];
    byte retVal[] = new byte[size];
    read=0;
    if( this.isPeltanexKernelStream ){
      refillInternalStream();
    } else if( blobBuffer.length == size ) {
      internalStream = new ByteArrayInputStream(blobBuffer);
    }
    read(retVal) ;

    return retVal;
  }

  /**
   * pos is one-based. For example, size 10, pos 8 and length 5 give a 3-byte array holding bytes 8
   * to 10; pos 11 gives an empty array.
   */
  public byte[] getByteArray(long pos, int length) throws Exception {
    if( closed ) return new byte[0];
    if( pos < 1 || pos > (long) size + 1 || size < length ) throw new IndexOutOfBoundsException();

    // Up to length bytes: fewer when the end comes first.
    byte retVal[] = new byte[Math.min(length, size - (int) pos + 1)];
    read=(int)pos-1;
    if( this.isPeltanexKernelStream ){
      refillInternalStream();
    } else {
      internalStream = new ByteArrayInputStream(blobBuffer);
      // Moves the fresh local stream to the zero-based start of the slice.
      internalStream.skip(pos-1);
    }
    read(retVal);
    return retVal;
  }

  public int getSize() throws SQLException{
    return size;
  }

  public int getLength() throws SQLException{
	// Type 0 reports the byte size. Any other type asks the server once for its length and caches
	// it in clobsize.
	if(btype == 0){  
      return size;
	} else {
      if( clobsize == -1 ) {
    	  clobsize = new TBReqGetLobSize( con, quid, this).getSize();
      }
      return clobsize;
	}
  }

  public int getSegid() {
    return segid;
  }

  public int getHaddr() {
    return haddr;
  }

  public short getLaddr() {
    return laddr;
  }

  public byte getConnID() {
    return connID;
  }

  public byte getSType() {
    return stype;
  }

  public byte getBType() {
	return btype;
  }

  public byte getDev() {
	  return dev;
  }
  public String getName(){
	  return name;
  }

  public void setName(String name){
	  this.name = name;
  }


  @Override
  public boolean markSupported() {
    // Server streams can seek by refetching, so they support mark. Local ones defer to
    // InputStream, which reports false.
    if( isPeltanexKernelStream ) {
      return true;
    } else {
      return super.markSupported();
    }
  }

  private int mCurrentReadlimit = 0;
  /**
   * -1 means mark has not been called.
   */
  private int mCurrentMark = -1;

  @Override
  public void mark(int readlimit) {
    if( isPeltanexKernelStream ){
      mCurrentReadlimit = readlimit;
      mCurrentMark = read;
    } else {
      super.mark(readlimit);
    }
  }

  @Override
  public void reset() throws IOException {
    if( isPeltanexKernelStream ){
      if( mCurrentMark < 0 )
        throw new IOException("mark() not called before reset() on this stream");

      // Example: mark(100) at position 50 followed by reading to 160 exceeds the limit, so reset
      // fails.
      if( read-mCurrentMark > mCurrentReadlimit )
        throw new IOException("readlimit of last call to mark() exceeded");

      gotoPosition( mCurrentMark );
    } else {
      super.reset();
    }

  }

  private void gotoPosition( int aPosition ) throws IOException {
    // Rewinds inside the last part only when the inner stream supports mark. This relies on reset
    // returning to the start of the part, after which the offset into it is skipped.
    if( internalStream != null && internalStream.markSupported() && aPosition >= mLastKernelOffset && aPosition < ( mLastKernelOffset + mLastKernelRange)  ) {
        internalStream.reset();
        internalStream.skip(aPosition-mLastKernelOffset);
        read = aPosition;
    } else {
      read = aPosition;
      // The empty stream makes the next read fetch a part starting at the target position. A range
      // of 0 stops later gotoPosition calls from reusing it.
      internalStream = new ByteArrayInputStream(new byte[0]);
      mLastKernelOffset = read;
      mLastKernelRange = 0;
    }
  }

  @Override
  public long skip(long n) throws IOException {
    if( isPeltanexKernelStream ) {
      if( n < 0 ) n = 0;
      int aGotoPos = 0;
      // Skips past the end are clamped and negative counts become 0. For example, with size 100
      // and 90 read, skip(20) moves to 100 and returns 10.
      if( (n+read) > size ){
          n = size-read;
          aGotoPos = size;
      }
      else {
          aGotoPos = (int) (n+read);
      }
      gotoPosition( aGotoPos  );
      return n;
    } else {
      return super.skip(n);
    }
  }
}
