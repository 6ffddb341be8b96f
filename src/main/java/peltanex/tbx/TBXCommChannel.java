package peltanex.tbx;

import java.io.IOException;

/**
 * This interface represents essential methods needed for handling a
 * generic connection between server and client.
 *
 */
public interface TBXCommChannel {
  /**
   * Reads a byte from this communication channel.
   * 
   * @return
   *   The read byte.
   * 
   * @throws IOException
   *   An error occurred.
   */
  public int read() throws IOException;
  /**
   * Reads at most {@code aLength} bytes from this communication channel
   * into {@code aBuffer} starting at offset {@code aOffsetInBuffer}.
   * 
   * @return
   *   The number of bytes that were actually read.
   * 
   * @throws IOException
   *   An error occurred.
   */
  public int read(byte[] aBuffer, int aOffsetInBuffer, int aLength) throws IOException;

  public void write(int aByte) throws IOException;

  /**
   * Writes aLength bytes of aBuffer starting at aOffset.
   */
  public void write(byte[] aBuffer, int aOffset, int aLength) throws IOException;

  /**
   * Called to push buffered writes through the channel.
   */
  public void flush() throws IOException;
}
