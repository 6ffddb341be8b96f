/*
 * Runs one native request on its own thread and exchanges data with the calling thread through a
 * shared 4096-byte buffer, coordinated by wait and notify on this object. cur is the write fill
 * position, in is the read position and out is the end of valid data. Each side wakes its partner
 * and then waits: readers and writers wait up to the query timeout, and the native hand-offs wait
 * without limit. If a timed wait returns while timedout is still true, the native request is
 * cancelled. A failure in run is stored in interrupt_cause, and the thread that created this
 * object is interrupted, so its pending wait throws InterruptedIOException with that message.
 */
package peltanex.tbx.coman;

public final class TBXComanCommThread extends Thread implements peltanex.tbx.TBXCommChannel
{
  /**
   * Start as null; request and cancel pick the widest native overload whose pointers are set.
   */
  Long pStackPtr = null;
  Long pThreadPtr = null;

  private byte[] buf = new byte[4096];
  private int in = 0;
  private int cur = 0;
  private int out = 0;
  /**
   * The creating thread, which is interrupted when run fails.
   */
  private Thread parent = Thread.currentThread();
  /**
   * Shared by all instances, in milliseconds; 0 makes wait(timeout) block without limit.
   */
  private static int timeout = 0;
  /**
   * A waiter sets this to true before a timed wait, and the partner clears it before notifying. If
   * it is still true after the wait, no hand-off came within the timeout.
   */
  private boolean timedout = false;
  private Exception interrupt_cause = null;

  protected TBXComanCommThread (ThreadGroup TBXCommThreadGroup)
  {
    super (TBXCommThreadGroup, (Runnable) null);
  }

  public void run ()
  {
    try
    {
      synchronized (this)
      {
        request(buf);
        timedout = false;
        notify ();
      }
    }
    catch (Exception e)
    {
      interrupt_cause = e;
      parent.interrupt ();
    }
    catch (Error e)
    {
      interrupt_cause = new Exception (e.getMessage (), e);
      parent.interrupt ();
    }
  }

  /**
   * When in equals out, the buffered data has been consumed, so this wakes the partner and blocks
   * until notified; an interrupt yields -1.
   */
  protected synchronized int readNative () throws java.io.IOException
  {
    if (in == out)
    {
      timedout = false;
      notify ();
      try { wait (); }
      catch (InterruptedException ex)
      {
        return -1;
      }
    }
    return (in = out);
  }

  public synchronized int read () throws java.io.IOException
  {
    // Masking returns the byte as 0 to 255 rather than a negative value.
    int ret = buf[in++] & 0xff;
    if (in == out)
    {
      // Once the last byte is taken, both indices reset to 0 so the partner can refill from the
      // start.
      out = in = 0;
      notify ();
      timedout = true;
      try { wait (timeout); }
      catch (InterruptedException ex)
      {
        timedout = false;
        throw new java.io.InterruptedIOException(interrupt_cause.getMessage());
      }
      if (timedout)
        cancel(false);
    }
    return ret;
  }

  public synchronized int read (byte[] b, int off, int len)
      throws java.io.IOException
  {
    // Copies no more than is buffered; with in 10, out 14 and len 100, it copies 4 bytes and
    // returns 4.
    if (out - in < len)
      len = out - in;
    System.arraycopy (buf, in, b, off, len);
    in += len;
    if (in == out)
    {
      out = in = 0;
      notify ();
      timedout = true;
      try { wait (timeout); }
      catch (InterruptedException ex)
      {
        timedout = false;
        throw new java.io.InterruptedIOException(interrupt_cause.getMessage());
      }
      if (timedout)
        cancel(false);
    }
    return len;
  }

  /**
   * Marks buf[0, len) as readable data, wakes a waiting reader and blocks until handed control
   * again.
   */
  protected synchronized void writeNative (int len) throws java.io.IOException
  {
    in = 0; out = len;
    timedout = false;
    notify ();
    try { wait (); }
    catch (InterruptedException ex)
    {
      throw new java.io.InterruptedIOException ();
    }
  }

  public synchronized void write (int b) throws java.io.IOException
  {
    // A full buffer (cur 4096) is passed to the partner as data via out, and writing restarts at 0
    // after the hand-off.
    if (buf.length == cur)
    {
      out = cur;
      notify ();
      timedout = true;
      try { wait (timeout); }
      catch (InterruptedException ex)
      {
        timedout = false;
        throw new java.io.InterruptedIOException(interrupt_cause.getMessage());
      }
      if (timedout)
        cancel(false);
      cur = 0;
    }
    buf[cur++] = (byte) b;
  }

  public synchronized void write (byte[] b, int off, int len)
      throws java.io.IOException
  {
    int partlen;
    while (len > 0)
    {
      if (buf.length == cur)
      {
        out = cur;
        notify ();
        timedout = true;
        try { wait (timeout); }
        catch (InterruptedException ex)
        {
          timedout = false;
          throw new java.io.InterruptedIOException(interrupt_cause.getMessage());
        }
        if (timedout)
          cancel(false);
        cur = 0;
      }
      // Copies as much as fits; with cur 4000 and len 200, it copies 96 bytes, hands off the full
      // buffer, then copies 104.
      len -= (partlen = ((len > buf.length - cur) ? buf.length - cur : len));
      System.arraycopy (b, off, buf, cur, partlen);
      off += partlen;
      cur += partlen;
    }
  }

  public synchronized void flush () throws java.io.IOException
  {
    // Nothing happens when no bytes have been written since the last hand-off.
    if (cur > 0)
    {
      in = 0;
      out = cur;
      notify ();
      timedout = true;
      try { wait (timeout); }
      catch (InterruptedException ex)
      {
        timedout = false;
        throw new java.io.InterruptedIOException(interrupt_cause.getMessage());
      }
      if (timedout)
        cancel(false);
      cur = 0;
    }
  }

  /**
   * For example, 30 seconds becomes 30,000 ms.
   */
  protected static void setQueryTimeout (int timeout_sec)
  {
    timeout = timeout_sec * 1000;
  }

  /**
   * Reports a timeout once and clears the flag, so a second call returns false.
   */
  protected boolean wasQueryTimeout ()
  {
    if (timedout)
    {
      timedout = false;
      return true;
    }
    return false;
  }

  private boolean withoutParam = false;

  void cancel(boolean cancelTA)
  {
    // With pKernVers 4, stack pointer 42 and no thread pointer, this calls tbcancel(cancelTA, 42).
    if (TBXComanClassLoader.pKernVers < 3)
      tbcancel();
    else if (pStackPtr != null)
    {
      if (pThreadPtr != null)
        tbcancel(cancelTA, pStackPtr, pThreadPtr);
      else
        tbcancel(cancelTA, pStackPtr);
    }
    else
      tbcancel(cancelTA);
  }

  private void request(byte[] buffer) throws java.sql.SQLException
  {
    if (pStackPtr != null)
    {
      if (pThreadPtr != null)
        tbrequest(buf, pStackPtr, pThreadPtr);
      else
        tbrequest(buf, pStackPtr);
    }
    else
      tbrequest(buf);
  }
  
  private native void tbrequest(Object buffer) throws java.sql.SQLException;

  private native void tbrequest(Object buffer, long pStackPtr) throws java.sql.SQLException;

  private native void tbrequest(Object buffer, long pStackPtr, long pThreadPtr) throws java.sql.SQLException;

  protected static native void tbcancel();

  protected static native void tbcancel(boolean cancelTA);

  protected static native void tbcancel(boolean cancelTA, long pStackPtr);

  protected static native void tbcancel(boolean cancelTA, long pStackPtr, long pThreadPtr);

}
