/*
 * Keeps the protocol features a client supports as bits of one long, each named feature being a
 * single power of two. An instance is built from a given bit list or from a built-in default that
 * can drop the SSL bit. Masks are tested against it with supportsFeature.
 */
package peltanex.tbx;

/**
 * Supported features on client side, as a bit list.
 */
public class TBFeatures {
  
  /**
   * Only the constructors set this field, so it stays fixed afterwards.
   */
  private long mFeatureBitList;
  
  public static final long CRYPT                      = 1L;
  public static final long DBPROPERTYINFO             = 2L;
  public static final long JVM                        = 8L;
  public static final long CHARMAP                    = 16L;
  public static final long GETPLAN                    = 32L;
  public static final long BLOBCONNECTION             = 128L;
  public static final long CRYPT_SHORT_PASSWD         = 512L;
  public static final long OOB_DATA                   = 1024L;
  public static final long CRYPT_LONG_PASSWD          = 2048L;
  public static final long LONG_IDENTS                = 4096L;
  public static final long AUTOCOMMIT                 = 8192L;
  public static final long NUMERIC_V2                 = 16384L;
  public static final long NATIVE_FnT_NAMES           = 65536L;
  public static final long SUPPORTS_FIREWALL_A1_BIT   = 131072L;
  public static final long SUPPORTS_FIREWALL_A2_BIT   = 262144L;
  public static final long SUPPORTS_GRID_BIT          = 524288L;
  public static final long SUPPORTS_SCHEMATA_BIT      = 1048576L;
  public static final long CLOB_CONVERT_OFFSET_FIX_BIT= 2097152L;
  public static final long AUTOCOMMIT_BATCH_FIX_BIT   = 4194304L;
  public static final long MUX_NPIPE_BIT              = 8388608L;
  public static final long SYNC_REPL_BIT              = 16777216L;
  public static final long CRYPT_REPL_BIT             = 33554432L;
  public static final long TAID_WITH_UUID_BIT         = 67108864L;
  public static final long DBNAME_UTF8_BIT            = 134217728L;
  public static final long SEND_ROWBUFFER_WITH_OPEN_BIT        = 268435456L; 
  public static final long IPV6_BIT                   = 536870912L;       
  public static final long SEND_CONNECTIONSTRING_BIT  = 1073741824L;       
  /**
   * From here on the values exceed Integer.MAX_VALUE and fit only in a long: IEEE_FORMAT_BIT is
   * 2^31 and ADDBATCH_BIT is 2^34.
   */
  public static final long IEEE_FORMAT_BIT            = 2147483648L;       
  public static final long SSL_COMM_BIT               = 4294967296L;       
  public static final long QUID_4_GETLOB_BIT            = 8589934592L;            
  public static final long ADDBATCH_BIT               = 17179869184L;          
  
  /**
   * OR of twelve lower feature bits. The trailing 0L adds nothing, and the result is 32443.
   */
  public static final long SPECIALFLAGS0              = (NUMERIC_V2 |
					                                     AUTOCOMMIT |
					                                     LONG_IDENTS |
					                                     CRYPT_LONG_PASSWD |
					                                     OOB_DATA |
					                                     CRYPT_SHORT_PASSWD |
					                                     BLOBCONNECTION |
					                                     GETPLAN |
					                                     CHARMAP |
					                                     JVM |
					                                     DBPROPERTYINFO | 
					                                     CRYPT |
					                                     0L);

  public static final long SPECIALFLAGS1              = 57341L;
  
  public static final long SPECIALFLAGS2               =  CRYPT |
                                                          DBPROPERTYINFO;

  public static final long SPECIALFLAGS2x              =  DBPROPERTYINFO;  
  
  
  public TBFeatures(long aFeatureBitList ){
    mFeatureBitList = aFeatureBitList;
  }

  /**
   * Starts from the default list and, when SSL is not supported, removes SSL_COMM_BIT. The XOR
   * runs only when the bit is set, so it always turns the bit off and never toggles it on.
   */
  public TBFeatures(boolean supportsSSL){
	// default feature bits of this client, SSL bit included
	mFeatureBitList = 16642834107L;
	
	if (!supportsSSL){
		if (0L != (mFeatureBitList  & SSL_COMM_BIT))
		 mFeatureBitList ^= SSL_COMM_BIT;
	}
	
  }
  
  /**
   * True when at least one bit of aFeature is in the list. A multi-bit mask such as SPECIALFLAGS2
   * passes if only CRYPT or only DBPROPERTYINFO is supported, and 0 always gives false.
   */
  public boolean supportsFeature(long aFeature){
    if ((mFeatureBitList & aFeature) != 0)
      return true;
    else return false;
  }
  
}
