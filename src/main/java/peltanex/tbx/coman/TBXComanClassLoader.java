/*
 * Loads classes for a native host and converts database values to and from JDBC types. initJVM and
 * registerThread store the host's per-thread stack and thread pointers in thread-locals, and
 * loadClass passes them to the native lookups. loadClass tries, in order: an already-loaded class,
 * the parent for the java., com.sun.tools. and peltanex. prefixes, native getclass, native
 * getjars, the parent again, and finally the system loader. The static helpers wrap TBNumeric,
 * TBDatetime and TBTimespan to turn internal byte, short or int arrays into JDBC values and back.
 * pKernVers, set by initJVM, is also read by TBXComanCommThread.cancel.
 */
package peltanex.tbx.coman;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;

public final class TBXComanClassLoader extends ClassLoader
{
  private static final int jdbcVers = 4;
  /**
   * Set on every initJVM call and shared by all threads; TBXComanCommThread.cancel uses the
   * argument-less native cancel while this is below 3.
   */
  public static int pKernVers = 0;

  /**
   * Each native lookup has three overloads that differ only in which host pointers they receive;
   * loadClass calls the widest one whose pointers are non-null.
   */
  private static final native Class<?> getclass(String name);

  private static final native Class<?> getjars(String name);
  
  private static final native Class<?> getclass(String name, long pStackPtr);

  private static final native Class<?> getjars(String name, long pStackPtr);
  
  private static final native Class<?> getclass(String name, long pStackPtr, long pThreadPtr);

  private static final native Class<?> getjars(String name, long pStackPtr, long pThreadPtr);
  
  /**
   * Captured from the constructing thread's thread-locals, so either may be null if that thread
   * never registered; the static thread-locals are created at class initialisation, before any
   * instance exists.
   */
  private Long pStackPtr = tlStackPtr.get();
  private Long pThreadPtr = tlThreadPtr.get();
  
  /**
   * Each host thread sees only the pointers it set itself through initJVM, registerThread or the
   * pointer overloads of loadClass.
   */
  static ThreadLocal<Long> tlStackPtr = new ThreadLocal<Long>();
  static ThreadLocal<Long> tlThreadPtr = new ThreadLocal<Long>();
  
  /**
   * Sets only the stack pointer, so a thread pointer set earlier on this thread stays in effect.
   */
  public static final TBXComanPrintStream initJVM (
      String permissions, boolean redirect, int kernVers,
      long pStackPtr)
      throws Exception
  {
    tlStackPtr.set(pStackPtr);
    return initJVM(permissions, redirect, kernVers);
  }
  
  public static final TBXComanPrintStream initJVM (
      String permissions, boolean redirect, int kernVers,
      long pStackPtr, long pThreadPtr)
      throws Exception
  {
    tlStackPtr.set(pStackPtr);
    tlThreadPtr.set(pThreadPtr);
    return initJVM(permissions, redirect, kernVers);
  }

  /**
   * The print stream receives this thread's current pointers, either of which may be null.
   */
  private static final TBXComanPrintStream initJVM (
      String permissions, boolean redirect, int kernVers)
      throws Exception
  {
    pKernVers = kernVers;
    TBXComanPrintStream out;
    out = new TBXComanPrintStream(redirect, tlStackPtr.get(), tlThreadPtr.get());
    return out;
  }

  public static final void exitJVM()
  {
  }

  /**
   * Leaves any thread pointer this thread registered earlier unchanged.
   */
  public static final void registerThread(long pStackPtr)
  {
    tlStackPtr.set(pStackPtr);
  }
  
  public static final void registerThread(long pStackPtr, long pThreadPtr)
  {
    tlStackPtr.set(pStackPtr);
    tlThreadPtr.set(pThreadPtr);
  }
  
  /**
   * The pointers stay in the thread-locals after the call, so later plain loadClass calls on this
   * thread reuse them.
   */
  public final Class<?> loadClass (String name, boolean resolve,
      long pStackPtr, long pThreadPtr)
      throws java.lang.ClassNotFoundException
  {
    tlStackPtr.set(pStackPtr);
    tlThreadPtr.set(pThreadPtr);
    return loadClass(name, resolve);
  }
  
  public final Class<?> loadClass (String name, boolean resolve,
      long pStackPtr)
      throws java.lang.ClassNotFoundException
  {
    tlStackPtr.set(pStackPtr);
    return loadClass(name, resolve);
  }
  
  @Override
  public final Class<?> loadClass (String name, boolean resolve)
      throws java.lang.ClassNotFoundException
  {
    // Only a non-null thread-local overwrites the stored pointer, so a thread that never
    // registered reuses the values from the construction or from an earlier load on another
    // thread.
    // The lookup below uses local copies, so another thread's load cannot change them midway.
    Long pStackPtr = tlStackPtr.get();
    Long pThreadPtr = tlThreadPtr.get();
    if (pStackPtr != null)
      this.pStackPtr = pStackPtr;
    else
      pStackPtr = this.pStackPtr;
    if (pThreadPtr != null)
      this.pThreadPtr = pThreadPtr;
    else
      pThreadPtr = this.pThreadPtr;
    Class<?> c = null;
    c = findLoadedClass(name);
    if (c == null)
    {
      // Classes with these prefixes go to the parent first; a ClassNotFoundException from the
      // parent is not caught here and leaves the method. For example, java.util.List goes to the
      // parent, while org.x.Y goes to the native lookup.
      if (name.startsWith("java.") || name.startsWith("com.sun.tools.") || name.startsWith("peltanex."))
      {
        c = getParent().loadClass (name);
      }
    }
    if (c == null)
    {
      try
      {
        // With stack pointer 42 and no thread pointer, this calls getclass(name, 42); with neither
        // pointer set, it calls getclass(name).
        c = pStackPtr != null ? (pThreadPtr != null ?
            getclass (name, pStackPtr, pThreadPtr) : getclass(name, pStackPtr)) : getclass (name);
      }
      catch (Throwable e)
      {
        // Any Throwable from the native side becomes a ClassNotFoundException such as "getclass:
        // a.B[42,<no ThreadPtr>]"; the original exception is not attached.
        throw new java.lang.ClassNotFoundException(
            "getclass: " + name + "[" + (pStackPtr != null ? pStackPtr : "<no StackPtr>") +
            "," + (pThreadPtr != null ? pThreadPtr : "<no ThreadPtr>") + "]");
      }
      // A null result from getclass means the class was not found there, so the jar lookup is
      // tried next with the same pointers.
      if (c == null)
      {
        try
        {
          c = pStackPtr != null ? (pThreadPtr != null ?
              getjars(name, pStackPtr, pThreadPtr) : getjars(name, pStackPtr)) : getjars (name);
        }
        catch (Throwable e)
        {
          throw new java.lang.ClassNotFoundException(
              "getjars: " + name + "[" + (pStackPtr != null ? pStackPtr : "<no StackPtr>") +
              "," + (pThreadPtr != null ? pThreadPtr : "<no ThreadPtr>") + "]");
        }
        if (c == null)
        {
          try
          {
            // Failures of the parent and system lookups are ignored, so the final exception
            // carries only the class name.
            c = getParent().loadClass(name);
          }
          catch (Exception e) { }
        }
        if (c == null)
        {
          try
          {
            c = findSystemClass (name);
          }
          catch (Exception e) { }
        }
        if (c == null)
        {
          throw new java.lang.ClassNotFoundException (name);
        }
      }
    }
    if (resolve)
    {
      resolveClass (c);
    }
    return c;
  }

  @Override
  public final Class<?> findClass (String name)
  {
    // Never defines a class; it returns only a class this loader has already loaded, or null.
    return findLoadedClass (name);
  }

  /**
   * Produces "SimpleName: message" as bytes, so an IOException with message "disk" gives the bytes
   * of "IOException: disk", and a null message prints as "null". If UTF-8 were unsupported, the
   * platform encoding is used and the text starts with "???: ".
   */
  public static final byte[] describe(Throwable e)
  {
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    PrintStream ps = null;
    try
    {
      ps = new PrintStream (byteStream, true, "UTF-8");
    }
    catch (java.io.UnsupportedEncodingException ex)
    {
      ps = new PrintStream (new DataOutputStream(byteStream));
      ps.print("???: ");
    }
    ps.print (e.getClass().getSimpleName() + ": ");
    ps.print(e.getMessage());
    return byteStream.toByteArray();
  }
  
  /**
   * Scans the entries in order for the class file path, so a.b.C matches a/b/C.class. It returns
   * null if there is no such entry or reading fails, and the stream is closed in every case.
   */
  public final byte[] loadClassFromJar (String name, byte[] rawjar)
  {
    java.util.jar.JarEntry je;
    java.util.jar.JarInputStream jar = null;
    try
    {
       jar = new java.util.jar.JarInputStream (new java.io.DataInputStream (
          new java.io.ByteArrayInputStream (rawjar)));
      je = jar.getNextJarEntry();
      String fname = name.replace('.', '/') + ".class";
      while (je != null && !(je.getName().equals (fname)))
      {
        je = jar.getNextJarEntry();
      }
      if (je == null)
        return null;
      // The entry is read to its end; a single read may return only part of it.
      return jar.readAllBytes ();
    }
    catch (java.io.IOException e) { return null; }
    finally { try { if (jar != null) jar.close(); } catch (java.io.IOException e) { } }
  }
  
  /**
   * The two numeric helpers are inverses through TBNumeric's internal byte form.
   */
  public static final java.math.BigDecimal createBigDecimal (byte[] b)
    throws java.sql.SQLException
  {
    peltanex.tbx.types.TBNumeric tbn = new peltanex.tbx.types.TBNumeric (b);
    return tbn.getBigDecimal ();
  }

  public static final byte[] convertBigDecimal (java.math.BigDecimal n)
    throws java.sql.SQLException
  {
    peltanex.tbx.types.TBNumeric tbn = new peltanex.tbx.types.TBNumeric ();
    tbn.setBigDecimal (n);
    return tbn.getInternalValue ();
  }

  /**
   * The three datetime creators differ only in the JDBC type they return: Timestamp, Date or Time,
   * built from the same qualifier and field array.
   */
  public static final java.sql.Timestamp createDatetime0 (int qual, short[] val)
    throws java.sql.SQLException
  {
    peltanex.tbx.types.TBDatetime tbd = new peltanex.tbx.types.TBDatetime (qual, val);
    return tbd.getTimestamp ();
  }

  public static final java.sql.Date createDatetime1 (int qual, short[] val)
    throws java.sql.SQLException
  {
    peltanex.tbx.types.TBDatetime tbd = new peltanex.tbx.types.TBDatetime (qual, val);
    return tbd.getDate ();
  }

  public static final java.sql.Time createDatetime2 (int qual, short[] val)
    throws java.sql.SQLException
  {
    peltanex.tbx.types.TBDatetime tbd = new peltanex.tbx.types.TBDatetime (qual, val);
    return tbd.getTime ();
  }

  /**
   * The three overloads pick TBDatetime's setter by argument type and return its internal bytes.
   */
  public static final byte[] convertDatetime (java.sql.Date d)
    throws java.sql.SQLException
  {
    peltanex.tbx.types.TBDatetime tbd = new peltanex.tbx.types.TBDatetime ();
    tbd.setDate (d);
    return tbd.getInternalValue ();
  }

  public static final byte[] convertDatetime (java.sql.Time t)
    throws java.sql.SQLException
  {
    peltanex.tbx.types.TBDatetime tbd = new peltanex.tbx.types.TBDatetime ();
    tbd.setTime (t);
    return tbd.getInternalValue ();
  }

  public static final byte[] convertDatetime (java.sql.Timestamp ts)
    throws java.sql.SQLException
  {
    peltanex.tbx.types.TBDatetime tbd = new peltanex.tbx.types.TBDatetime ();
    tbd.setTimestamp (ts);
    return tbd.getInternalValue ();
  }

  public static final java.sql.Timestamp createTimespan0 (int qual, int[] val)
    throws java.sql.SQLException
  {
    peltanex.tbx.types.TBTimespan tbt = new peltanex.tbx.types.TBTimespan (qual, val);
    // The result's milliseconds are the date part plus the time part; for example, 86,400,000 +
    // 3,600,000 gives 90,000,000 ms.
    return new java.sql.Timestamp (tbt.getDate().getTime() + tbt.getTime().getTime());
  }

  public static final java.sql.Date createTimespan1 (int qual, int[] val)
    throws java.sql.SQLException
  {
    peltanex.tbx.types.TBTimespan tbt = new peltanex.tbx.types.TBTimespan (qual, val);
    return new java.sql.Date (tbt.getDate().getTime() + tbt.getTime().getTime());
  }

  public static final java.sql.Time createTimespan2 (int qual, int[] val)
    throws java.sql.SQLException
  {
    peltanex.tbx.types.TBTimespan tbt = new peltanex.tbx.types.TBTimespan (qual, val);
    return new java.sql.Time (tbt.getDate().getTime() + tbt.getTime().getTime());
  }

  /**
   * Like convertDatetime, but stores the value as a TBTimespan.
   */
  public static final byte[] convertTimespan (java.sql.Date d)
    throws java.sql.SQLException
  {
    peltanex.tbx.types.TBTimespan tbt = new peltanex.tbx.types.TBTimespan ();
    tbt.setDate (d);
    return tbt.getInternalValue ();
  }

  public static final byte[] convertTimespan (java.sql.Time t)
    throws java.sql.SQLException
  {
    peltanex.tbx.types.TBTimespan tbt = new peltanex.tbx.types.TBTimespan ();
    tbt.setTime (t);
    return tbt.getInternalValue ();
  }

  public static final byte[] convertTimespan (java.sql.Timestamp ts)
    throws java.sql.SQLException
  {
    peltanex.tbx.types.TBTimespan tbt = new peltanex.tbx.types.TBTimespan ();
    tbt.setTimestamp (ts);
    return tbt.getInternalValue ();
  }

}
