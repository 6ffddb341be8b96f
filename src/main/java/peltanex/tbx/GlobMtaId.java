package peltanex.tbx;

import java.util.UUID;

/**
 * Application wide identifiers used to build transaction ids.
 * 
 * <dl> The UUID API is used to generate the application id
 * <dd> Methods : <dl>
 *      <dd>init ()                 sets the host address and creates the UUID
 *      <dd>getGlobApId ()          returns the application id
 *      <dd>getNextTaLn ()          returns the next sequence number, a 32 bit integer
 * 
 */
public class GlobMtaId {
  private static UUID globApUUId;

  private static int globApId = -1;

  private static byte[] globHostAddr;

  private static Object semaphore = new Object();

  private static int ta_ln = 0;

  public static boolean isInitialized ()
  {
    // Reports true once either init has run, because both overloads always set globApUUId.
    if ((-1 == globApId) && (null == globApUUId))
      return false;
    else return true;
  }

  public static int getGlobApId ()
  {
    return globApId;
  }

  /**
   * @return Returns the globApUUId.
   */
  public static UUID getGlobApUUId ()
  {
    return globApUUId;
  }

  public static byte[] getGlobHostAddr ()
  {
    return globHostAddr;
  }

  /**
   * @return Returns the semaphore.
   */
  public static Object getSemaphore ()
  {
    return semaphore;
  }

  /** Initiates the application id; if apId is -1 it is derived from a random UUID.
   * @hostAddr : host address, can be null
   * @apId : can be -1
   */
  public static void init (byte[] hostAddr, int apId)
  {
    globHostAddr = hostAddr;
    globApId = apId;
    globApUUId = UUID.randomUUID();
    // Uses bits 16 to 47 of the UUID's most significant half: the shift drops the low 16 bits and
    // intValue keeps the next 32. The result can be negative.
    if (-1 == globApId)
      globApId = Long.valueOf (globApUUId.getMostSignificantBits() >> 16).intValue();
  }

  public static void init (TBURL url, int apid)
  {
    // host address is always the loopback address here
    globHostAddr = new byte[] { 127, 0, 0, 1};
    globApId = apid;
    globApUUId = UUID.randomUUID();
    // globApId takes the given apid and is derived from the new UUID only if apid is -1.
    if (-1 == globApId)
      globApId = Long.valueOf (globApUUId.getMostSignificantBits() >> 16).intValue();
  }

  public static int getNextTaLn ()
  {
    // Locks the same object getSemaphore hands out, so outside code holding it also blocks the
    // counter.
    synchronized (semaphore) {
      // Counts 1 to 2000000000 and then returns 0 once, so the value never reaches
      // Integer.MAX_VALUE and never overflows.
      if (ta_ln < 2000000000) ta_ln ++;
      else ta_ln = 0;

      return ta_ln;
    }
  }
}
