package peltanex.tbx.types;

import peltanex.tbx.types.helpers.TBObjectBase;

/**
 * This is the base class for the DATETIME and TIMESPAN classes. 
 * 
 * Timestamps can hold up to 7 fields: YY,MO,DD,HH,MI,SS,MS.
 * The qualifier holds the low field in bits 0-3, the high field
 * in bits 4-7 and the sign in bits 8-11.
 */
abstract class TBTimeBase extends TBObjectBase
{
	 protected final static int	LOWFMASK	   = 0xF;	
     protected final static int   HIGHFMASK    = 0xF0;
    
     protected final static int	SIGNMASK	   = 0xF00;	
     
     protected final static String DATESEPARATOR      = "-";
     protected final static String TIMESEPARATOR      = ":";
     protected final static String MILLISECSEPARATOR  = ".";
     protected final static String DATETIMESEPARATOR =  " ";
		 
     //============================== statics ==============================
     public static final int     YY = 6;        /* fields: years     */
     public static final int     MO = 5;        /*         months    */
     public static final int     DD = 4;        /*         days      */
     public static final int     HH = 3;        /*         hours     */
     public static final int     MI = 2;        /*         minutes   */
     public static final int     SS = 1;        /*         seconds   */  
     public static final int     MS = 0;        /*         milisecs  */
                                                                                         
     /**
      * Indexed by YY minus the field number: entry i is the separator written before field YY-i,
      * e.g. sep[YY-HH] is the space between days and hours.
      */
     protected static final String[] sep =                                              // separators
       {"",DATESEPARATOR,DATESEPARATOR,DATETIMESEPARATOR,TIMESEPARATOR,TIMESEPARATOR,MILLISECSEPARATOR};

     // separator sequences
     protected static final String[] seq =
       {"",DATETIMESEPARATOR,DATESEPARATOR,DATETIMESEPARATOR,TIMESEPARATOR,TIMESEPARATOR,MILLISECSEPARATOR};

     protected static final String[] units =                                            // Units y,m,d,h,mi,s,ms
       {"y","mo","d","h","mi","s","ms"};                                              

     /**
      * Printed digit count per field, indexed like sep: years 4, milliseconds 3, the rest 2.
      */
     protected static final int[] prec =                                                // Precision of fields
       {4,2,2,2,2,2,3 };                                                              

     //============================ instance data ============================

     /**
      * The low field of the qualifier of this temporal.
      */	
     protected int lowField;
     /**
      * The high field of the qualifier of this temporal.
      */
     protected int highField;
     /**
      * The qualifier composed of the low and high field and the sign bit
      */
     protected int qual=0;

     /**
      *	the actual values of the fields, indexed from the low field
      */
     protected int[] value;
     
     /**
      * Constructor for in-situ creation
      * 
      */
     public TBTimeBase()
     {
         super();
     }

     
     public final boolean isNull()
     {
   	  if ( value==null )
			 return true;
		  return false;
     }

     public final void setNull()
     {
   	  // Clearing qual also resets both fields to 0, which is MS.
   	  value  = null;
   	  qual   = 0;
   	  calculateQualFields();
     }
     
     //====================== Operations on time bases ======================
    /**
     * Update the low and high field from the qualifier.
     */
    protected final void calculateQualFields()
    {
        // lowField and highField mirror qual and must be recomputed whenever qual is assigned
        // directly.
        lowField  = qual & LOWFMASK;
        highField = (qual & HIGHFMASK) >> 4;
    }

    public final void setLowField(int lowField)
    {
        // The field keeps the full argument while qual stores only its low 4 bits.
        this.lowField  = lowField;
        qual &= ~LOWFMASK;
        qual |= lowField & LOWFMASK; 
    }

    public final void setHighField(int highField)
    {
        // Stored in bits 4-7 of qual; higher bits of the argument are cut off.
        this.highField = highField;
        qual &= ~HIGHFMASK;
        qual |= highField << 4 & HIGHFMASK;
    }

    public final int getHighField()
    {
        return highField;
   }

    public final int getLowField()
    {
        return lowField;
    }

    protected void setSign(int sign)
    {
        // The sign occupies bits 8-11; the field bits of qual are kept.
        qual &= ~SIGNMASK;
        qual |= sign << 8 & SIGNMASK; 
    }

	 private final boolean isFieldContained( int field )
	 {
		 // Field numbers grow from MS (0) to YY (6), so a field belongs to the qualifier when it
		 // lies between the low and high field.
		 if ( lowField<=field && highField>=field )
			 return true;
		 else
			 return false;
	 }
	 
    /**
      * Get a certain time field of the numeric structure.
      *
      * @param field value of temporal field
      * @return The value of the field, or 0 if the field is not contained.
      */
    public final int getField( int field )
    {
       // value is indexed from the low field, e.g. with low field SS the minutes sit in value[1].
       return isFieldContained(field) ? value[field-lowField] : 0;
    }

    /**
      * Set a field of the numeric structure.
      *
      * @param field Number of field to be set.
      * @param val New field value.
      */
     public final void setField( int field, int val)
     {
       // A null timespan first gets seven zeroed slots; fields outside the qualifier are ignored
       // without error.
       if ( isNull() )
          value = new int[7];
       if ( isFieldContained(field) ) 
          value[field-lowField] = val;
     }

    /**
      * Get the two character qualifier for a field. Typically used in exception output.
      *
      * @param field Number of field to be identified.
      */
    public static final String getFieldQual( int field )
    {
       switch(field)
       {
	  case  MS: return "MS";
	  case  SS: return "SS";
	  case  MI: return "MI";
	  case  HH: return "HH";
	  case  DD: return "DD";
	  case  MO: return "MO";
	  case  YY: return "YY";
	  default: return "XX";
       }
    }

    //======================= protected operations =======================

     /**
      * Get qualifier value.
      *
      * @return qualifier code.
      */
     protected final int getQual()
     {
       return qual;
     }
     
     protected String formatInt( int val, int digits )
     {
       String s = Integer.toString(Math.abs(val));
       while ( s.length()<digits )
          s = "0" + s;
       // E.g. formatInt(-5, 3) gives "-005".
       return (val<0 ? "-" : "") + s;
     }

}
