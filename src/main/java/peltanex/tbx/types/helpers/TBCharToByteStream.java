/*
 * Encodes characters from a Reader into bytes on demand, converting up to 4090 characters at a
 * time with a factory's getBytes and handing the result out one byte at a time. A non-negative
 * size caps how many characters are read, and a positive size makes an early end an error. A size
 * of -1 reads to the end.
 */
package peltanex.tbx.types.helpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.SQLException;

public class TBCharToByteStream extends InputStream {

  private Reader mCharStream;
  private CharEncodingFactory mEncoder = null;
  private int size;
  private int read = 0;
  private byte[] mBBuf = new byte[0];
  private short mPos = 0;

  public TBCharToByteStream( Reader aCharStream, int size, CharEncodingFactory aEncoder ){
    mCharStream = aCharStream;
    this.size=size;
    mEncoder = aEncoder;
  }

  @Override
  public int read() throws IOException{
    if ( mPos == mBBuf.length ) {
      char mCBuf[];
      int len;
      // Example: with size 5000 and 4090 characters already read, the next request is for 910.
      if( size >= 0 && size-read <= 4090 ) len = size-read; else len = 4090;

      mCBuf = new char[len];
      len = mCharStream.read( mCBuf );
      if( len <= 0 ) {
        if( size>0 && (read < size))
          throw new IOException("Clob size mismatch, expected chars: " + size + " available chars: " + read );
        else
          return -1;
      } else {
        read+=len;
        try{
          mBBuf = mEncoder.getBytes( new String( mCBuf, 0, len) );
        } catch( SQLException e ){
          throw new IOException( e.getMessage() );
        }

        mPos = 0;
      }
    }
    // Masking to 0-255 keeps bytes above 127 from coming back negative, which would look like end
    // of stream.
    return mBBuf[mPos++] & 0xFF;
  }

  @Override
  public int available() throws IOException{
    return mBBuf.length - mPos;
  }

  @Override
  public boolean markSupported(){
    return false;
  }

  @Override
  public void close() throws IOException{
    mCharStream.close();
  }
}
