/*
 * Holds the fixed values the driver shares: the JDBC URL pieces that TBURL matches and strips,
 * protocol version values and indices, size and precision limits, numeric type codes,
 * parameter-mode bytes and date qualifier indices. It declares only static final constants and has
 * no methods.
 */
package peltanex.tbx;

public final class TBConst {

	
  /**
   * Together with JDBC_SUBPROTOCOL this forms the "jdbc:peltanex:" prefix that TBURL requires.
   */
  public static final String JDBC_PROTOCOL            = "jdbc";    
  /**
   * TBURL requires a URL to start with JDBC_PROTOCOL, a colon, this value and a colon; any other
   * start makes the URL invalid.
   */
  public static final String JDBC_SUBPROTOCOL         = "peltanex";    
  /**
   * After the prefix, a URL starting with this subname is embedded: TBURL stops parsing there and
   * sets empty user and password properties.
   */
  public static final String JDBC_EMBEDDED_SUBNAME    = "default";    
  /**
   * The four subnames below carry their own trailing colon, so TBURL strips them whole; tcp: and
   * nossl: both set the tcp flag, ssl: and tls: both set the tls flag.
   */
  public static final String JDBC_TCP_SUBNAME         = "tcp:";    
  public static final String JDBC_NOSSL_SUBNAME       = "nossl:";    
  public static final String JDBC_SSL_SUBNAME         = "ssl:";    
  public static final String JDBC_TLS_SUBNAME         = "tls:";    
  /**
   * TBURL tests this subname before all others, keeps it in the complete URL, and for new-style
   * piped URLs it prefixes the database name with it.
   */
  public static final String JDBC_PIPE_SUBNAME        = "file:";

  public static final String JDBC_DEFAULT_CONNECTION  = "default:connection";
  /**
   * Evaluates to "jdbc:default:connection", which TBURL rewrites to "jdbc:peltanex:default".
   */
  public static final String DEFAULT_CONNECTION_STRING = 
                                                         (JDBC_PROTOCOL + ":" + JDBC_DEFAULT_CONNECTION);    
                                                           
      // comman protocol related constants
      public static final int   TBKERNEL           = 2024;
      public static final int   MACHINE            = 32;

      public static final int ALIGNMENT           = 0; 
      public static final int NO_VERSION_FLAGS    = 6;
      public static final int COMMVERS_IND        = 1;
      public static final int SPOOLVERS_IND       = 2;
      public static final int SPECIALFL_IND       = 3;
      public static final int COMMVERSION         = 0x0000000b; // = 11

      public static final int SPOOLVERSION        = 4;
      public static final int COMMVERS_ON_1ST_CONN_BIT = 1073741824; // bit 30

      /**
       * 3, 5, 10 and 19 are the digit counts of the largest 8-, 16-, 32- and 64-bit signed values:
       * 127, 32767, 2147483647 and 9223372036854775807.
       */
      public static final int MAXPREC_TINYINT  = 3;
      public static final int MAXPREC_SMALLINT  = 5;
      public static final int MAXPREC_INTEGER  = 10;
      public static final int MAXPREC_BIGINT   = 19;
      public static final int MAXPREC_NUMERIC  = 30;
      public static final int MAXPREC_DOUBLE   = 18;
      public static final int MAXPREC_FLOAT    = 10;
      public static final int MAXPREC_BLOB      = 2147483647; // (max blob-size) 2^31-1
      public static final int MAXPREC_BOOL     = 1;

      public static final int MAXPREC_BITS      = 31968;
      public static final int OLD_MAXIDENTSIZE       = 31;
      /**
       * MAXEXTIDENTSIZE below adds one to this, giving 128.
       */
      public static final int MAXIDENTSIZE       = 127;
      public static final int MAXATTRNO          = 256;
      /**
       * MAXTUPLESIZE is 2 above MAXATTRSIZE. MAXSTRINGSIZE is a separate literal, so changing
       * MAXATTRSIZE leaves it at 32670.
       */
      public static final int MAXTUPLESIZE           = 32672;
      public static final int MAXATTRSIZE           = 32670;
      public static final int MAXSTRINGSIZE           = 32670; //= MAXATTRSIZE;

      public static final int TIMEOUT            = 60; 
      /**
       * Codes are not ordered by width: TB__INTEGER is 1 while TB__TINYINT is 5. Values skip 16 to
       * 26 and 32 to 33, so an array indexed by type code needs 35 entries.
       */
      public static final int TB__UNDEFTYPE	= 0;
      public static final int TB__TINYINT	= 5;
      public static final int TB__SMALLINT	= 6;      
      public static final int TB__INTEGER	= 1;
      public static final int TB__NUMERIC	= 3;
      public static final int TB__FLOAT		= 7;
      public static final int TB__DOUBLE	= 2;
      public static final int TB__CHAR		= 4;
      public static final int TB__DATETIME	= 8;
      public static final int TB__TIMESPAN	= 9; 
      public static final int TB__MONEY	        = 10;
      public static final int TB__BOOL		= 11;
      public static final int TB__BINCHAR	= 12;
      public static final int TB__BLOB		= 13;
      public static final int TB__BITSS		= 14;
      public static final int TB__NULLTYP	= 15;
      public static final int TB__BLOBNAME      = 27;
      public static final int TB__FILEREF	= 28;
      public static final int TB__VARCHAR	= 29;
      public static final int TB__BITSS2	= 30;
      public static final int TB__BIGINT	= 31;
      public static final int TB__CLOB          = 34;

      /**
       * Each mode is one ASCII letter stored as a byte, and INOUT uses 'B'.
       */
      public static final byte PARAMMODE_IN = (byte)'I'; // (byte)73; 
      public static final byte PARAMMODE_OUT = (byte)'O'; // (byte)79;
      public static final byte PARAMMODE_INOUT = (byte)'B'; // (byte)66;
      
      public static final int PLANS_OFF	= 0;
      public static final int PLANS_ON	= 1;
      public static final int PROFILES_ON	= 2;
      public static final int MAXQUAL = 7; 
      /* Qualifier for TB__DATETIME field */
      public static final short UNSIGNEDS      = 0;
      public static final short PLUSS          = 1;
      public static final short MINUSS         = 2;
      public static final short JULS           = 3;
      public static final short GREGS          = 4;
      public static final short TB__MS = 0;
      public static final short TB__SS = 1;
      public static final short TB__MI = 2;
      public static final short TB__HH = 3;
      public static final short TB__DD = 4;
      public static final short TB__MO = 5;
      public static final short TB__YY = 6;
      public static final short TB__WEEKDAY = 7;
      public static final short TB__UNDEFRANGE = 8;
      public static final byte  CLOBTYPE = 1;
      public static final byte  BLOBTYPE = 0;
      
      public static final int LM_OK = 0;
      public static final int MAX_QUERY_CNT           =10;
      public static final int QUERY_CNT_MAX           =10;
      public static final int QUERY_CNT_UNL           =(-1);

      public static final byte GLOBSEG = 1;
      public static final byte LOCSEG   = 0;
      public static final byte ROM = 1;
      public static final int BUFLEN           = 4090;
      public static final char PORTABLEPATHDELIM = '/';

      // MAXIDENTSIZE + 1
      public static final int MAXEXTIDENTSIZE  = (MAXIDENTSIZE + 1);
      
      public static final int  maxAlign                = 8;
  
}
