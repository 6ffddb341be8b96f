package peltanex.tbx.types;

import java.nio.ByteBuffer;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.TimeZone;

import peltanex.jdbc.TBException;
import peltanex.tbx.TBXConnectionIf;

/**
 * This class implements the PeltaNex timespan type.
 */ 
public final class TBTimespan extends TBTimeBase implements Comparable<TBTimespan>
{
    public static final int     YY = 6;
    public static final int     MO = 5;
    public static final int     DD = 4;
    public static final int     HH = 3;
    public static final int     MI = 2;
    public static final int     SS = 1;
    public static final int     MS = 0;

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /**
     * Compare two timespans.
      *
      * @param obj object of comparison (another TBTimeSpan).
      * @return Returns 0 if both Timespans have the
      *         same length; <0 if this timespans length is smaller than obj's
      *         length; >0 if this timespans length is greater than obj's length.
     */
    public int compareTo(TBTimespan obj)
    {
		// Different sign codes decide first. Within one sign, the higher high field, then the
		// first differing field from the top, decides, each reversed for negative spans. When all
		// shared fields match, the span reaching the finer low field counts as larger. With sign
		// code 0, sig is 0, so such spans always compare equal.
		int sig = this.sgn();
		if ( sig != obj.sgn() )
			return sig - obj.sgn();
		if ( getHighField() != obj.getHighField() )
			return (getHighField() - obj.getHighField())*sig;
		for ( int ii=getHighField(); ii>=Math.max(getLowField(),obj.getLowField()); ii-- )
			if ( getField(ii) != obj.getField(ii) )
				return (getField(ii) - obj.getField(ii))*sig;
		return -(getLowField() - obj.getLowField())*sig;
    }
    
    //===================================== constructors ===========================================
    public TBTimespan()
    {
        super();
    }

    /**
     * Create a TBTimespan.
     * @param qual Qualifier composed of the high and low field and the sign bit.
     * @param val Array containing the field values, starting with the low field.
     */		
     public TBTimespan(int qual, int[] val) throws SQLException 
     { 
         super();
         this.qual = qual;
         // At most seven field values; val[0] is the low field and missing slots stay 0.
         if ( val.length>7 )
            throw TBException.getSQLException(21005);
         value = new int[7];
         for ( int i=0; i<val.length; i++ )
            value[i]=val[i];
         calculateQualFields();
     }

     /**
      * Create a TBTimespan from its internal representation. 
      * 
      * @param attribute The byte array buffer to read the data from
      */
    public TBTimespan(byte[] attribute) throws SQLException 
    {
       super();
            
       // Layout: a 4-byte qualifier, then one 4-byte value per field from the low field up.
       // Shorter input leaves the rest 0, e.g. a 12-byte attribute fills two fields.
       qual          = readInteger(attribute,0);
       value = new int[7];
       for ( int i=0; i<(attribute.length-4)/4&&i<7; i++ )
          value[i]   = readInteger(attribute,4+i*4);

       calculateQualFields();
    }
    
    /**
     * Set the value of TBTimespan. Value is read from given byte array.
     * 
     * @param attribute byte array with internal timespan value 
     */
   public void setBytes(byte[] attribute) throws SQLException 
   {           
       qual          = readInteger(attribute,0);
       value = new int[7];
       for ( int i=0; i<(attribute.length-4)/4&&i<7; i++ )
         value[i]   = readInteger(attribute,4+i*4);

       calculateQualFields();
   }

   /**
    * Set the value of TBTimespan. Value is read from given transmission buffer.
    * 
    * @param con a <code>TBXConnectionIf</code> that can be used to retrieve 
    *        information about the current connection
    * @param bb the transmission buffer to read the data from
    * @param length the length of the value in bytes
    * @throws SQLException 
    */
   public void readValue(TBXConnectionIf con, ByteBuffer bb, int length) throws SQLException 
   {           
       // Absolute reads leave the buffer position unchanged.
       qual          = bb.getInt(bb.position());
       value = new int[7];
       for ( int i=0; i<(length-4)/4&&i<7; i++ )
         value[i]   = bb.getInt(bb.position()+4+i*4);

       calculateQualFields();
   }

   public final byte[] getInternalValue() throws SQLException
   {
      if ( isNull() )
         return new byte[0];
      else
      {
         // 4 qualifier bytes plus all seven 4-byte slots, whatever the qualifier covers.
         byte[] b = new byte[32];
         insertInteger(b, 0, getQual());
         for ( int i=0; i<7; i++ )
            insertInteger(b, 4+i*4, value[i]);
         return b;
      }
   }


    public final int getTBType() { return 9; }
    
   public final String getString() { return toString(); }
    
   private final String getString(boolean unused)
    {
       StringBuffer b = new StringBuffer();
       int lf = lowField;
       int hf = highField;
       if ( getSign()==2 )
          b.append('-');
       for ( int i=hf; i>=lf; i-- )
       {
          b.append(getField(i));
          if ( i>lf )
             switch(i)
             {
                case YY:
                case MO: b.append("-");
                         break;
                case DD: b.append(" ");
                         break;
                case HH:
                case MI: b.append(":");
                         break;
                case SS: b.append(".");
                         break;
             }
       }
       return b.toString();
   }
   
   /**
    * These tables hide the equal ones in TBTimeBase for code in this class.
    */
   static final String[] sep =
      {"","-","-"," ",":",":","."};

	static final String[] seq =
      {"",DATETIMESEPARATOR,DATESEPARATOR,DATETIMESEPARATOR,TIMESEPARATOR,TIMESEPARATOR,MILLISECSEPARATOR};

   static final String[] units =                                                
      {"y","mo","d","h","mi","s","ms"};                                              

   static final int[] prec =                                                
      {4,2,2,2,2,2,3 };                                                              
   

   /**
    * The highest field is unpadded; each lower one is preceded by sep[YY-ii] and padded to
    * prec[YY-ii] digits, e.g. days 3 to seconds 6 with hours 4 and minutes 5 give "3 04:05:06". A
    * minus appears only for sign code 2.
    */
   public final String toString()
   {
       if ( isNull() )
          return null;
       String unit=null;
       String s = this.getSign()==2 ? "-" : "";
       int lo   = this.getLowField();
       int hi   = this.getHighField();
       NumberFormat nf = NumberFormat.getIntegerInstance();
       nf.setMinimumIntegerDigits(1);
       int mdr = nf.getMinimumIntegerDigits();
      String ff;
       for ( int ii=hi; lo <= ii; ii-- )
         {
            if ( ii!=hi )
            {
               s+=sep[YY-ii];   
               int md = prec[YY-ii];
               nf.setMinimumIntegerDigits(md);
               mdr = nf.getMinimumIntegerDigits();
               for ( ff=nf.format(getField(ii));ff.length()<md;ff="0"+ff);
               s+=nf.format(this.getField(ii));
            }
          else
             s+=getField(ii);
       }
       return s;
   }

   public final void setSign(int sign) { super.setSign( sign ); }
   /**
    * Sign code from bits 8-11: 1 positive, 2 negative, anything else unsigned as sgn reports.
    */
   public final int     getSign()          { return (qual&SIGNMASK)>>8; }

	/**
    * Get the signature of this timespan. Convenience function, simiar to <code>Math.sgn()</code>.
    */
   public final int sgn()
    {
       switch(getSign())
	   {
	        case 1: return 1; 
		    case 2: return -1;
		    default: return 0;
	   }
    }

   /**
    * Years, months and days as that length from the epoch in UTC, before it for a negative span.
    * A span is a length: getDate() plus getTime() is the whole span in milliseconds from the epoch.
    */
   public final Date getDate() throws SQLException
   {
      if ( isNull() )
         return null;
      int s = getSign()==2 ? -1 : 1;
      Calendar cal = Calendar.getInstance(UTC);
      cal.clear();
      cal.set(1970+s*getField(YY), s*getField(MO), 1+s*getField(DD));
      return new Date(cal.getTimeInMillis());
   }

   /**
    * Hours, minutes, seconds and milliseconds as that length from the epoch, before it for a negative span.
    */
   public final Time getTime() throws SQLException
   {
      if ( isNull() )
         return null;
      int s = getSign()==2 ? -1 : 1;
      Calendar cal = Calendar.getInstance(UTC);
      cal.clear();
      cal.set(1970, 0, 1, s*getField(HH), s*getField(MI), s*getField(SS));
      cal.set(Calendar.MILLISECOND, s*getField(MS));
      return new Time(cal.getTimeInMillis());
   }

   public final void setDate(Date x) throws SQLException { setLength(x, DD, YY); }

   public final void setTime(Time x) throws SQLException { setLength(x, SS, HH); }

   public final void setTimestamp(Timestamp x) throws SQLException { setLength(x, MS, YY); }

   /**
    * Fills the fields lo..hi with the length of x from the epoch, sign 2 before it: the highest of
    * them up to DD takes all it can hold, years and months stay 0, and what lies below lo is dropped.
    */
   private final void setLength(java.util.Date x, int lo, int hi)
   {
      if ( x==null )
      {
         setNull();
         return;
      }
      long[] unit = { 1, 1000, 60000, 3600000, 86400000 };
      long rest = Math.abs(x.getTime());
      value = new int[7];
      setSign(x.getTime()<0 ? 2 : 1);
      setLowField(lo);
      setHighField(hi);
      for ( int i=Math.min(hi, DD); i>=lo; i-- )
      {
         setField(i, (int)(rest/unit[i]));
         rest %= unit[i];
      }
   }

   /**
    * Fills the fields lo..hi from the calendar fields of x in zone tz as a positive timespan.
    */
   private final void setFields(java.util.Date x, int lo, int hi, TimeZone tz)
   {
      if ( x==null )
      {
         setNull();
         return;
      }
      Calendar cal = Calendar.getInstance(tz);
      cal.setTime(x);
      int[] f = { cal.get(Calendar.MILLISECOND), cal.get(Calendar.SECOND), cal.get(Calendar.MINUTE),
         cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH)+1, cal.get(Calendar.YEAR) };
      value = new int[7];
      setSign(1);
      setLowField(lo);
      setHighField(hi);
      for ( int i=lo; i<=hi; i++ )
         setField(i, f[i]);
   }

   /**
    * After a leading '-' is removed, the parser is chosen by content: a space means timestamp, a
    * colon time, a dash date, and anything else yields SQL NULL. The sign is applied after
    * parsing, and a parse failure becomes error 30034. The text is parsed and read back in the
    * local zone, so the fields are the ones written.
    */
   public final void setString(String x) throws SQLException 
   {
      if ( x==null )
         this.setNull();
      else
      {
         // sign...
         boolean isnegative = false;
         x=x.trim();
         if ( x.length()>0 && x.charAt(0)=='-' )
         {
               isnegative = true;
               x = x.substring(1);
               x = x.trim();
         }
         try
         {
            if ( x.indexOf(" ")>=0 )
               this.setFields(Timestamp.valueOf(x), MS, YY, TimeZone.getDefault());
            else if ( x.indexOf(":")>=0 )
               this.setFields(Time.valueOf(x), SS, HH, TimeZone.getDefault());
            else if ( x.indexOf("-")>=0 )
                  this.setFields(Date.valueOf(x), DD, YY, TimeZone.getDefault());
            else
               setNull();
            if ( isnegative )
               setSign(2);
         }
         catch ( IllegalArgumentException ex )
         {
            throw TBException.getSQLException(30034,new String[]{x});
         }
      }
   }
}
