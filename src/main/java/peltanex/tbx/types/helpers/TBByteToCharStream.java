/*
 * A Reader that turns each byte of an InputStream into one character through a factory's SbToWc,
 * so that a code-page table defines the decoding.
 */
package peltanex.tbx.types.helpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

public class TBByteToCharStream extends Reader {

  private InputStream mInputStream;
  private CharEncodingFactory mEnc;

  public TBByteToCharStream(InputStream aInputStream, CharEncodingFactory enc) {
    mInputStream = aInputStream;
    mEnc = enc;
  }

  @Override
  public void close() throws IOException {
    mInputStream.close();
  }

  @Override
  public final int read(char[] cbuf, int off, int len) throws IOException {
    // Reads one byte at a time. At end of input it returns the count copied so far, or -1 if
    // nothing was copied.
    for( int val, i=0; i<len; i++, off++ )
      if(-1 == (val = mInputStream.read())) return (i==0) ? val : i;
      else cbuf[off] = (char)mEnc.SbToWc((byte)val);
    return len;
  }
}
