/*
 * Converts between Java strings and database bytes with either a Java charset or a single-byte
 * table whose entry i gives the code point for byte 128+i. When neither is set, the platform
 * default charset is used. It also wraps streams: it decodes byte streams into readers, and it
 * re-encodes them as big-endian UTF-16 or ASCII bytes through TBCharToByteStream and
 * TBByteToCharStream. Shared encoders are created once when the class loads.
 */
package peltanex.tbx.types.helpers;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import peltanex.jdbc.TBException;

public final class CharEncodingFactory {
  static public final int CPG_INVALID = 0;
  static public final int CPG_TEST = 1;
  static public final int CPG_PROPRIET = 2;
  static public final int CPG_ASCII = 3;
  static public final int CPG_SINGLEBYTE = 4;
  static public final int CPG_UTF8 = 5;
  static public final int CPG_EUC = 6;
  static public final int CPG_JIS = 7;

  /**
   * Prints each charset the JVM offers, with its aliases indented by a tab below it, which shows
   * the names that Charset.forName accepts.
   */
  public static void main( String[] args ) {
  	SortedMap<String,Charset> map = Charset.availableCharsets();

  	Iterator<Map.Entry<String,Charset>> itr = map.entrySet().iterator();

    while( itr.hasNext() ) {
        Map.Entry<String, Charset> scs = itr.next();
        System.out.println(scs.getKey());
        Set<String> als = scs.getValue().aliases();
        Iterator<String> sitr = als.iterator();
        while( sitr.hasNext() ) {
          System.out.println("\t"+sitr.next());
        }
    }
  }

  private boolean mUseDefault = true;
  private String mCharEncoding = "Default";
  /**
   * When non-null, it takes precedence over the byte table in getString and getBytes.
   */
  public Charset cs = null;
  private int[] mapping = null;
  private HashMap<Integer,Byte> invert = null;

  static public CharEncodingFactory AsciiEncoder = null;
  static public CharEncodingFactory DefaultEncoder = null;
  static private CharEncodingFactory UnicodeEncoder = null;
  static public CharEncodingFactory Utf8Encoder = null;
  static {
    // A failure here leaves the encoder being built, and those after it, null.
    try {
      AsciiEncoder = new CharEncodingFactory("ASCII");
      DefaultEncoder = new CharEncodingFactory();
      UnicodeEncoder = new CharEncodingFactory("UnicodeBigUnmarked");
      Utf8Encoder = new CharEncodingFactory("UTF8");
    } catch (SQLException e) {}
  }


  public CharEncodingFactory(){
  }

  public CharEncodingFactory(String charEncoding) throws SQLException{
    // A null or empty name keeps cs null, so conversions fall back to the platform default.
    mUseDefault = charEncoding == null || charEncoding.length() == 0;

    if( !mUseDefault ) {
      mCharEncoding = charEncoding;
      try {
        cs = Charset.forName(mCharEncoding);
      } catch (Exception ee) {
        throw getEncodingException(mCharEncoding);
      }
    }
  }

  public CharEncodingFactory(int tbenc, int[] map) throws SQLException {

    mCharEncoding = null;

    // Maps a server code-page number to a Java charset. Other numbers leave cs null and rely on
    // map, if one is given.
    switch( tbenc ) {
    case CPG_ASCII:   mCharEncoding = "ASCII"; break;
    case CPG_UTF8:    mCharEncoding = "UTF-8"; break;
    case CPG_EUC:     mCharEncoding = "EUC_JP"; break;
    case CPG_JIS:     mCharEncoding = "MS932"; break;
    }

    if( mCharEncoding != null )
      cs = Charset.forName(mCharEncoding);

    mUseDefault = (mCharEncoding == null && map == null);
    if( map != null ) {
      mapping = map;

      // reverse lookup from code point to the single byte value (128 + index)
      invert = new HashMap<Integer,Byte>(131, 1.0f);
      // Example: if map[3] is 0x0410, that code point encodes to (byte)131, which is -125.
      for( int i=0; i<map.length; i++ )
        invert.put(map[i], (byte)(i+128));
    }
  }

  final private byte WcToSb(int wc) throws SQLException {
    // ASCII code points pass through unchanged. Any other code point must be in the table, or
    // error 30039 is thrown naming that character.
    if( wc >= 0 && wc < 128 )
      return (byte)wc;

    Byte bb = null;
    if( invert != null )
      bb = invert.get(wc);

    if( bb != null )
      return (byte)bb;
    else {
      char wca[] = Character.toChars(wc);
      throw getEncodingException(new String(wca));
    }
  }

  final int SbToWc(byte sb) {
    // Non-negative bytes are ASCII. Negative bytes index the table as sb+128, so -128 reads entry
    // 0 and -1 reads entry 127. With no table, or an entry of -1, the result is '?'.
    if( sb >= 0 )
      return sb;

    int result = (mapping != null) ? mapping[sb+128] : -1;
    return (result == -1) ? '?' : result;
  }

  private final SQLException getEncodingException(String encoding) throws SQLException {
    return TBException.getSQLException(30039, new String[]
                               { encoding });
  }


  /**
   * Treats the bytes as zero-terminated, and a leading zero gives an empty string. From 9 bytes
   * up, the scan for a zero starts at length-8, while shorter arrays are scanned from index 1. For
   * example, a 20-byte array whose first zero is at 15 yields 15 bytes of text, and with no zero
   * it yields all 20.
   */
  public final String getString(byte[] aValue) throws SQLException{
    if( aValue.length == 0 ) return "";
    if( aValue[0] == 0 ) return "";

    int len = 1;
    if ( aValue.length < 9 ) {
      len = 1;
    } else {
      len = aValue.length - 8;
    }
    for( ; len < aValue.length && aValue[len] != 0; len++ ) {}

    return getString( aValue, len );
  }

  public final String getString(byte[] aValue, int aLength) throws SQLException {
    // The charset is tried first, then the table, then the platform default.
    if( cs != null )
      return new String(aValue, 0, aLength, cs);
    if( mapping != null ) {
      char[] buffer = new char[aLength];

      for( int i=0; i<aLength; i++ )
        buffer[i] = (char)SbToWc(aValue[i]);

      return new String(buffer, 0, aLength);
    }

    return new String(aValue, 0, aLength);
  }

  public final byte[] getBytes(String aValue) throws SQLException {
    if( cs != null )
      return aValue.getBytes(cs);
    if( mapping != null ) {
      int len = aValue.length();
      // One byte per code point, so a surrogate pair takes one byte.
      byte[] aRetValue   = new byte[aValue.codePointCount(0, len)];

      // Steps by code point so that characters outside the basic plane reach WcToSb whole.
      for( int j, cp, i=j=0; i<len; i+=Character.charCount(cp) ) {
        cp = aValue.codePointAt(i);
        aRetValue[j++] = WcToSb(cp);
      }

      return aRetValue;
    }

    return aValue.getBytes();
  }

  public final TBCharToByteStream getCharToByteStream( Reader aReader, int length ) throws SQLException{
    return new TBCharToByteStream( aReader, length, this );
  }

  public final Reader getInputStreamReader(InputStream aInputStream) throws SQLException {
    try {
      // Without a table, it decodes with the named charset or the platform default. With a table,
      // it decodes byte by byte through SbToWc.
      if( mapping == null ) {
        return (cs != null) ? new InputStreamReader(aInputStream, mCharEncoding) : new InputStreamReader(aInputStream);
      } else {
        return new TBByteToCharStream(aInputStream, this);
      }
    } catch ( UnsupportedEncodingException ue ) {
       throw new SQLException( ue.getMessage() );
    }
  }

  public final InputStream getUnicodeStream(InputStream aInputStream) throws SQLException  {
    try {
      if( mapping == null ) {
        // Decodes the database bytes into characters, then re-encodes them with the shared
        // big-endian UTF-16 encoder.
        return new TBCharToByteStream( (cs != null) ? new InputStreamReader(aInputStream, mCharEncoding) : new InputStreamReader(aInputStream), -1, UnicodeEncoder );
      } else {
        return new TBCharToByteStream( new TBByteToCharStream(aInputStream,this), -1, UnicodeEncoder );
      }
    } catch ( UnsupportedEncodingException ue ) {
       throw new SQLException( ue.getMessage() );
    }
  }

  public final InputStream getUnicodeToByteStream(InputStream aUnicodeStream) throws SQLException {
    try {
      // The reverse direction: reads UTF-16 input and encodes it with this factory.
      return new TBCharToByteStream( new InputStreamReader(aUnicodeStream, "UnicodeBig"), -1, this );
    } catch ( UnsupportedEncodingException ue ) {
       throw new SQLException( ue.getMessage() );
    }
  }

  public final InputStream getASCIIStream(InputStream aInputStream) throws SQLException  {
    // Only a charset or a table can supply the decoding, so a default factory throws error 30039.
    if( cs != null ) {
      return new TBCharToByteStream( new InputStreamReader(aInputStream, cs), -1, CharEncodingFactory.AsciiEncoder );
    } else if( mapping != null ) {
      return new TBCharToByteStream( new TBByteToCharStream(aInputStream,this), -1, CharEncodingFactory.AsciiEncoder );
    } else {
      throw getEncodingException(mCharEncoding);
    }
  }

  public final InputStream getASCIIToByteStream(InputStream aASCIIStream) throws SQLException {
    // The ASCII factory has no table, so SbToWc passes bytes below 128 unchanged and turns higher
    // ones into '?' before this factory encodes them.
    return new TBCharToByteStream( new TBByteToCharStream(aASCIIStream,CharEncodingFactory.AsciiEncoder), -1, this );
  }
}
