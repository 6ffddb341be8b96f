package peltanex.tbx.types;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.sql.SQLException;

import peltanex.jdbc.TBException;
import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.types.helpers.TBObjectBase;

/**
 * This class implements the PeltaNex NUMBER type using BigDecimal.
 */
public final class TBNumeric extends TBObjectBase
{
   /**
    * Decimal value; null means SQL NULL. internalValue caches its BCD encoding once it is built or
    * received.
    */
   private BigDecimal value = null;
   private byte[] internalValue = null;

   public TBNumeric()
   {
      super();
   }

   public TBNumeric(byte[] b) throws SQLException
   {
      super();
      setBytes(b);
   }

   public TBNumeric(BigDecimal value) throws SQLException
   {
      super();
      this.value = value;
      setInternalValue();
   }

   /**
    * Skips the value of TBNumeric in the given transmission buffer.
    * 
    * @param con
    *           a <code>TBXConnectionIf</code> that can be used to retrieve
    *           information about the current connection
    * @param bb
    *           the transmission buffer
    * @param length
    *           the number of bytes to skip
    * @throws SQLException
    */
   public void readValue(TBXConnectionIf con, ByteBuffer bb, int length) throws SQLException
   {
      // Only advances the buffer position past the value; nothing is decoded.
      bb.position(bb.position() + length);
   }

   /**
    * Set the value of TBNumeric. Value is given as binary coded decimal.
    * 
    * @param x
    *           the binary coded decimal
    * @throws SQLException
    */
   public void setBytes(byte[] x) throws SQLException
   {
      // A null or empty array only replaces the encoding and value keeps its previous content.
      // Otherwise the BCD digits give an unscaled integer and the scale moves the point, e.g.
      // digits 1,2,3 with scale 2 give 1.23.
      internalValue = x;
      if ( x!=null && x.length>0 )
         value = (new BigDecimal(fixBigInt(x),0)).movePointLeft(getScale(x));
   }

   public final byte[] getInternalValue() throws SQLException
   {
      // The encoding is built from value on first use and then returned as is.
      if ( internalValue!=null )
         return  internalValue;
      setInternalValue();
      return internalValue;
   }

   private final void setInternalValue() throws SQLException
   {
      if ( isNull() )
         internalValue = new byte[0];
     else {
         // V2 parsing accepts an E exponent and rounds beyond 30 significant digits; V1 rejects
         // more than 30 digits.
         byte[] bcd = (numV2 ? scanFix_V2(value.toString()):scanFix(value.toPlainString()));
         // Two header bytes plus one byte per two digits, e.g. precision 3 gives (3+3)/2+1 = 4
         // bytes; precision 30 fills all 17 bytes of the scan buffer.
         internalValue = new byte[(getPrec(bcd)+3)/2 +1];
         System.arraycopy(bcd,0, internalValue,0,internalValue.length);
      }
   }

   public final void setNumericsV1()
   {
      numV2=false;
   }
   public final boolean isNull()
   {
      if ( value==null )
         return true;
      return false;
   }

   public final void setNull()
   {
      value = null;
      internalValue = null;
   }

   /**
    * Encoding uses scanFix_V2 until setNumericsV1 is called.
    */
   private boolean numV2=true;
   public final int getTBType()
   {
      return 3;
   }

   public static int NUMBER_MAX_CHARS=0;

   public static String[] digits = { "0","1","2","3","4","5","6","7","8","9" };
   public final String getString() throws SQLException
   {
      if ( isNull() )
         return null;
      else
         return value.toString();
   }

   /**
    * SQL NULL reads as zero in the numeric getters, as JDBC expects.
    */
   public final long getLong() throws SQLException
   {
      if ( isNull() )
         return 0L;
      else
         return value.longValue();
   }

   public final float getFloat() throws SQLException
   {
      if ( isNull() )
         return 0.0f;
      else
         return value.floatValue();
   }

   public final double getDouble() throws SQLException
   {
      if ( isNull() )
         return 0.0;
      else
         return value.doubleValue();
   }

   public final BigDecimal getBigDecimal() throws SQLException
   {
      if ( isNull() )
         return null;
      else
         return value;
   }

   public final void setBoolean(boolean x) throws SQLException
   {
      value = new BigDecimal(x ? "1" : "0");
      internalValue = null;
   }

   public final void setLong(long x) throws SQLException
   {
      value = new BigDecimal(String.valueOf(x));
      internalValue = null;
   }

   /**
    * Going through String.valueOf keeps the short decimal form, so 0.1f becomes 0.1 rather than
    * its full binary expansion.
    */
   public final void setFloat(float x) throws SQLException
   {
      value = new BigDecimal(String.valueOf(x));
      internalValue = null;
   }

   public final void setDouble(double x) throws SQLException
   {
      value = new BigDecimal(String.valueOf(x));
      internalValue = null;
   }

   public final void setBigDecimal(BigDecimal x) throws SQLException
   {
      value = x;
      internalValue = null;
   }

   public final void setString(String x) throws SQLException
   {
      internalValue = null;
      if ( x==null )
         setNull();
      else
         value = new BigDecimal(x);
   }

   /*
    * Fixed-point decimal type in binary coded decimal form:
    * byte 0 holds the sign bit and the precision, byte 1 the scale,
    * followed by the digits, two per byte.
    */

   private final byte    MASK   = 127;
   private final byte    ASCOFFS = (byte)'0';
   private final char    POINT       = '.';
   private final char    PLUSOUT     = ' ';
   private final char    PLUSSIGN    = '+';
   private final char    MINUSSIGN   = '-';

   //======================= BigInteger specials =======================

   /**
    * Masks selecting the top aBits bits of a 24-bit word, used when
    * shifting an array of 24-bit words to the left.
    */
   private static final int[] aShiftMap = { 0,0x800000,0xc00000,0xe00000,0xf00000,0xf80000,0xfc0000,0xfe0000 };

   /**
    * Two header bytes and fifteen digit bytes, room for 30 digits.
    */
   private final byte[]    initBcd()  { return new byte[17]; }
   /**
    * Reports negative only when the precision is non-zero, so a zero of precision 0 is always
    * positive whatever bit 7 holds.
    */
   private final int       getSign(byte[] bcd)        { return  ((bcd[0])&MASK)!=0 && ((bcd[0])&~MASK)!=0 ? 1 : 0; }
   /**
    * value must be 0 or 1; it lands in bit 7 and the precision bits are kept.
    */
   private final void      putSign(byte[] bcd,int value)       { bcd[0] = (byte)((((bcd[0])&MASK) | (byte)(value<<7))&0xff); }
   /**
    * Signed byte, so scales run from -128 to 127.
    */
   private final int       getScale(byte[] bcd)        { return  (bcd[1]); }
   private final void      putScale(byte[] bcd, int value)      { bcd[1] = (byte) value; }
   private final int       getPrec(byte[] bcd)         { return  ((bcd[0])& MASK); }
   private final void      putPrec(byte[] bcd, int value)       { bcd[0] = (byte)(( ((bcd[0])& ~MASK) | (value & MASK) ) & 0xff); }
   /**
    * Digit 1 is the least significant. Odd digits sit in the high nibble, even ones in the low
    * nibble, from byte 2 on: digits 1 and 2 share byte 2, digits 3 and 4 byte 3.
    */
   private final int       getDigit(byte[] bcd,int digit)      { return ( (digit&1) == 0 ?  ( (bcd[(digit+3)/2]) & 0xf ):  (((bcd[(digit+3)/2]) & 0xf0) >> 4)); }
   private final void      putDigit(byte[] bcd,int digit, int value) { if( (digit&1) == 0 )bcd[(digit+3)/2] = (byte)(((bcd[(digit+3)/2] &0xf0) | (byte)(value&0xf))&0xff);else bcd[(digit+3)/2] = (byte)(((bcd[(digit+3)/2] &0xf) | (byte)(value<<4))&0xff); }

   /**
    * Shifts a 120-bit number, held as five 24-bit words with the most significant first, left by
    * aBits (0 to 7). Bits pushed out of word 0 are lost.
    */
   private final void shiftLeftArray(int[] aArray, int aBits)
   {
      int i;
      for( i=0; i < 4; i++ )
         aArray[i] = (aArray[i] << aBits & 0xffffff)|(aArray[i+1] & aShiftMap[aBits])>>(24-aBits);
      aArray[i] = (aArray[i] << aBits & 0xffffff);
   }

   /**
    * Computes aArray*10 + aOverflow as x*8 + x*2, with the digit entering as the first carry. A
    * carry out of word 0 is dropped; 30 digits stay below 2^100, so 120 bits suffice.
    */
   private final void timesTenArrayAndAdd(int[] aArray,int[] aArrayTmpBuffer, int aOverflow)
   {
      int i;
      System.arraycopy(aArray,0,aArrayTmpBuffer,0,5); //----- save intArray ----

      shiftLeftArray(aArray,3);// ----- multiply aArray with 2^3  -----
      shiftLeftArray(aArrayTmpBuffer,1);// ----- multiply tmp with 2^1 ----

      // ------------ add the tmp and aArray -----------------------------------

      for( i = 4; i >= 0; i-- ) {
         // ----- data can be in aOverflow! ------------------------
         aOverflow = aArray[i]+ aArrayTmpBuffer[i]+ aOverflow;
         aArray[i] = (aOverflow &0xffffff);
         aOverflow >>=24;
      }
   }

   /**
    * Builds the unscaled magnitude from the most significant digit down, then applies the sign.
    */
   private final BigInteger fixBigInt(byte[] bcd)
   {
      int[] biIntBuffer = new int[5];	// 5 words of 24 bits each
      int[] aArrayTmpBuffer = new int[5];
      int digitsLeft = getPrec(bcd);
      while (digitsLeft > 0)
      {
         int digit = getDigit(bcd,digitsLeft);
         digitsLeft--;
         timesTenArrayAndAdd(biIntBuffer,aArrayTmpBuffer,digit);
      }
      int aSign = (getSign(bcd) == 0) ? 1 : -1;
      // Byte 0 stays zero; bytes 1 to 15 hold the five words big-endian.
      byte[] biByteBuffer = new byte[16];
      for (int i = 0; i < 5; i++)
      {
         biByteBuffer[i*3+1] = (byte)((biIntBuffer[i] & 0xff0000) >> 16); // big-endian magnitude
         biByteBuffer[i*3+2] = (byte)((biIntBuffer[i] & 0xff00) >> 8);
         biByteBuffer[i*3+3] = (byte)((biIntBuffer[i] & 0xff));
      }
      return new BigInteger(aSign,biByteBuffer);
   }

   //======================= fixmod specials =======================

   private final byte[] scanFix(String value) throws SQLException
   {
      // Parses plain decimal text without exponent. Throws 19004 for more than 30 digits and 19003
      // when no digit is found, including for an empty string.
      byte[] bcd = initBcd();;
      int i, sc=0, sign=0, prec=0, scale=0;     // ... presets
      boolean zeroSeen;	// did we see even one "0" at the beginning?

      // copy into a buffer with a terminating '\0'
      char[] tmp = value.toCharArray();
      // The extra trailing '\0' is a sentinel that stops every scan loop at the end.
      char[] buf = new char[tmp.length+1];
      System.arraycopy(tmp,0,buf,0,tmp.length);

      // kill white spaces
      while(buf[sc]==' ' || buf[sc]=='\t' || buf[sc]=='\n') sc++;

      // get sign
      if ( buf[sc]=='-' )
      {
         sign = 1;
         sc++;
      }
      else  if ( buf[sc]=='+' || buf[sc]==' ')
         sc++;

      // null-digits
      zeroSeen=false;
      // Leading zeros do not count toward the precision; zeroSeen lets a bare "0" still parse.
      while ( buf[sc]=='0' )
      {
         zeroSeen=true;
         sc++;
      }
      
      // digits in front of point
      while( Character.isDigit(buf[sc]) ) { prec++; sc++; }

      // scale
      if ( buf[sc]==POINT )
      {
         sc++;
         while ( Character.isDigit(buf[sc]) )
         {
            scale++;
            sc++;
         }
         // Leaves sc on the last digit so the copy below can walk backwards.
         sc--;
         // Precision counts integer and fraction digits together, e.g. "12.345" gives prec 5,
         // scale 3.
         prec+=scale;
      }
      else
      {
         sc--;
      }

      // Precision must be greater than zero else raise an Error
      if ( prec!=0 )
      {
         // Only 30 digits fit the 17-byte buffer.
         if ( prec>30 )
            throw TBException.getSQLException(19004,new String[]{value,"NUMERIC"});
         // we're all set
         // now detect if our number is just "0"
         boolean onlyZeros = true;
         // Walks from the last digit backwards, so digit 1 receives the least significant one.
         for (i=1; i<=prec; i++)
         {
            if (buf[sc]!='0')
               onlyZeros = false;

            // if POINT, step back to get DOT in numeric
            if (buf[sc]==POINT)
               sc--;

            putDigit(bcd ,i,buf[sc--]-ASCOFFS);
         }
         putPrec(bcd, prec);
         putScale(bcd, scale);
         // An all-zero value such as "-0.00" is stored positive.
         putSign(bcd, (onlyZeros ? 0 : sign));
      }
      else
      {
         if ( !zeroSeen )
            // raise error transmapping invalid numeric format
            throw TBException.getSQLException(19003,new String[]{value,"NUMERIC"});
         else
            // its a number with prec = 0, so be sure that we get a positive
            // zero as result (no -0 possible)
            fixMkZero(bcd);
      }

      return(bcd);
   }
   
   //======================= fixmod3 specials =======================
   public final int       MAX_PREDOTS  = 36;  // numbers in front of the point
   /**
    * toString switches to N exponent notation beyond 36 integer digits or 34 fraction digits.
    */
   public final int       MAX_POSDOTS  = 34;  // numbers after the point

   /**
    * Keeps at most 31 significant digits in dig, most significant first; the 31st serves only for
    * rounding. Trailing zeros are stripped, so "100" becomes one digit with scale -2 and "1.50"
    * becomes 15 with scale 1.
    */
   private final byte[] scanFix_V2(String value) throws SQLException
   {
      byte[] bcd = initBcd();
      int sc=0, sign=0, prec=0, scale=0;      // ... presets
      int[] dig = new int[31];
      boolean cy = false;
      // The appended '\0' is a sentinel that stops every scan loop.
      char[] buf = (value + '\0').toCharArray();
  
      // kill white spaces
      while(buf[sc]==' ' || buf[sc]=='\t' || buf[sc]=='\n') sc++;

      // get sign
      if ( buf[sc]=='-' ) { sign = 1; sc++; }
      else if ( buf[sc]=='+' || buf[sc]==' ') { sign = 0; sc++; }

      // null-digits
      while ( buf[sc]=='0' )
         sc++;

      // digits in front of point
      while ( Character.isDigit(buf[sc]) )
      {
         // Integer digits past the 31st are dropped and each lowers the scale, which keeps the
         // magnitude.
         if( prec < 31 )
            dig[prec++] = buf[sc] - ASCOFFS;
         else
            scale--;
         sc++;
      }
      
      // point
      if ( buf[sc]==POINT )
         sc++;

      // further null-digits
      while ( prec==0 && buf[sc]=='0' )
      {
         // Zeros right after the point, before any significant digit, only raise the scale, e.g.
         // "0.005" gives digit 5 with scale 3.
         scale++;
         sc++;
      }

      // digits behind point
      while ( Character.isDigit(buf[sc]) )
      {
         if (prec < 31)
         {
            dig[prec++] = buf[sc] - ASCOFFS;
            scale++;
         }
         sc++;
      }

      // exponent
      int exp = 0;
      if ( buf[sc]=='E' )
      {
         int exp_sign = 1;
         sc++;
         if ( buf[sc]=='+' || buf[sc]==' ' )
            sc++;
         else if ( buf[sc]=='-' )
         {
            exp_sign = -1;
            sc++;
         }
         while ( Character.isDigit(buf[sc]) )
         {
            exp = exp * 10 + buf[sc] - ASCOFFS;
            sc++;
         }
         exp *= exp_sign;
      }
      // A positive exponent lowers the scale, e.g. "1.5E3" gives digits 15 with scale 1-3 = -2,
      // i.e. 1500.
      scale -= exp;
      
      if ( prec >= 31 )
      {
         // Round half up on the 31st digit and drop it.
         cy = dig[30] >= 5;
         prec--;
         scale--;
      }
      
      // With a carry, trailing 9s become 0 and are dropped; without one, trailing 0s are dropped.
      // Each drop lowers the scale.
      while (prec > 0 && (cy && dig[prec-1] == 9 || !cy && dig[prec-1] == 0))
      {
         prec--;
         scale--;
      }
      if (cy && prec == 0)
      {
         // All digits were 9, e.g. 31 nines with scale 0 become digit 1 with scale -31.
         dig[0] = 1;
         prec = 1;
      }
      else if (cy)
         dig[prec-1]++;

      // scale too large: drop trailing digits and round
      if ( scale >= 128 )
      {
         // The scale byte holds at most 127, so low-order digits are dropped, with rounding, until
         // it fits; if no digit remains the value becomes zero with scale 0.
         while (scale > 128 && prec > 0)
         {
            prec--;
            scale--;
         }
         if ( prec > 0 )
         {
            cy = (dig[prec-1] >= 5);
            prec--;
            scale--;

            while (prec > 0 && (cy && dig[prec-1] == 9 || !cy && dig[prec-1] == 0))
            {
               prec--;
               scale--;
            }
            if (cy && prec == 0)
            {
               dig[0] = 1;
               prec = 1;
            }
            else if (cy)
               dig[prec-1]++;
         }
         else
         {
            scale = 0;
            prec = 0;
         }
      }
      else if ( scale < -128 )
         // raise error 'transformation of double value to fix value causes overflow'
         throw TBException.getSQLException(19004,new String[]{value,"NUMERIC"});

      // dig is most significant first but BCD digit 1 is the least significant, hence the
      // reversal.
      for (int p = 1; p <= prec; p++)
         putDigit(bcd, p, dig[prec-p]);

      putPrec(bcd, prec);
      putScale(bcd, scale);
      // A negative sign on a zero of precision 0 is ignored by getSign.
      putSign(bcd, sign);

      return(bcd);
   }
   
   /**
    * Positive zero: precision 0, scale 0, sign bit clear.
    */
   private final void fixMkZero(byte[] bcd)
   {
      putSign(bcd, 0);
      putPrec(bcd, 0);
      putScale(bcd, 0);
   }
   

   /**
    * Renders from the BCD encoding, not from value; non-negative numbers get a leading space. E.g.
    * digits 123 with scale 1 give " 12.3", digit 5 with scale 3 gives " 0.005", digit 1 with scale
    * -2 gives " 100".
    */
   public String toString()
   {
      if ( isNull() )
         return null;

      byte[] iv = null;
      try 
      {
         iv = getInternalValue();
      }
      catch (SQLException ex) { return value.toString(); }
      int prec = getPrec(iv);
      int scal = getScale(iv);
      int sign = getSign(iv);
      
      StringBuilder b = new StringBuilder();
      int exp = 0;
      int predots = prec - scal;
      int posdots = Math.max(scal,0);
      boolean dotted = false;
      // One digit stays before the point and the rest moves into the exponent, e.g. digit 1 with
      // scale -39 prints " 1N+039".
      if ( MAX_PREDOTS < predots )
      {
         exp     = predots - 1;
         predots = 1;
      }
      if ( MAX_POSDOTS < posdots )
      {
         exp     = -(1 + posdots - prec);
         posdots = prec - 1;
         predots = 1;
      }
      b.append(1 == sign ? "-":" ");
      if ( predots <= 0 )
      {
         b.append("0.");
         dotted = true;
         while (predots < 0)
         {
            b.append("0");
            predots++;
         }
      }
      while (prec > 0)
      {
         if ( !dotted && predots == 0 )
         {
            b.append(".");
            dotted = true;
         }
         b.append(digits[getDigit(iv, prec)]);
         prec--;
         predots--;
      }
      while (predots > 0)
      {
         b.append("0");
         predots--;
      }
      if ( exp != 0 )
      {
         b.append("N");
         b.append((exp > 0 ? "+" : "-") + formatInt(Math.abs(exp), 3));
      }

      return b.toString();
   }

   /**
    * Zero-pads the magnitude to the given width; a minus precedes the padding.
    */
   private String formatInt(int val, int digits)
   {
      String s = Integer.toString(Math.abs(val));
      while (s.length() < digits)
         s = "0"+s;
      return val<0 ? "-"+s : s;
   }

}
