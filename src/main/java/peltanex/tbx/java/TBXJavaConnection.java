/*
 * Opens and drives a client connection to a database kernel, either in-process through a native
 * library or over TCP sockets that may be upgraded to TLS. The constructor runs the login
 * handshake: a kernel request decides whether the server is multiplexed, firewalled or dedicated,
 * which sockets are kept or reopened, and which stream pair (multiplexer or database) the request
 * objects write to. Requests pass through send(TBStreamInterface) and receive(TBStreamInterface),
 * which frame each payload with error records, reopen a multiplexed database socket on demand and
 * close it again when no transaction is bound. A separate short-lived socket serves server
 * requests through requestTBServer, and getSSLSocket builds and caches the TLS context and factory
 * for the kept kernel socket.
 */
package peltanex.tbx.java;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.sql.SQLException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

import peltanex.jdbc.TBException;
import peltanex.jdbc.TBJDBCLog;
import peltanex.tbx.GlobMtaId;
import peltanex.tbx.TBFeatures;
import peltanex.tbx.TBIdVector;
import peltanex.tbx.TBStreamInterface;
import peltanex.tbx.TBURL;
import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.TBXTransactionIf;
import peltanex.tbx.requests.TBReqAppl;
import peltanex.tbx.requests.TBReqCommvers;
import peltanex.tbx.requests.TBReqConn;
import peltanex.tbx.requests.TBReqDconn;
import peltanex.tbx.requests.TBReqDelAppl;
import peltanex.tbx.requests.TBReqKernel;
import peltanex.tbx.requests.TBReqRunContext;
import peltanex.tbx.requests.TBReqRunSto;
import peltanex.tbx.requests.TBReqSndSig;
import peltanex.tbx.requests.TBReqTunnelKernel;
import peltanex.tbx.stypes.TBTypeError;
import peltanex.tbx.types.helpers.CharEncodingFactory;

public final class TBXJavaConnection extends TBXConnectionIf {

  /**
   * Linger time in seconds for Socket.setSoLinger; setSocketOptions applies it, together with
   * SO_LINGER_ENABLED, to every socket it configures.
   */
  private static int   SO_LINGER                         = 50;
  private static boolean SO_LINGER_ENABLED               = true;
  /**
   * A null value leaves the option at the platform default, because setSocketOptions only calls
   * the setter when the value is non-null; the same holds for the next three fields.
   */
  private static Boolean TCP_NODELAY                     = null;
  private static Boolean SO_KEEPALIVE                    = null;
  private static Boolean SO_REUSEADDR                    = null;
  private static Byte IPTOS                              = null;
  /**
   * Used as the size of the BufferedOutputStream and BufferedInputStream wrappers, not as the
   * socket buffer option itself.
   */
  private static int   SO_SNDBUF                         = 64 * 1024;
  private static int   SO_RCVBUF                         = 64 * 1024;
  /**
   * Pool of query ids handed out by getQuid and returned by freeQuid.
   */
  private TBIdVector quids;
  private Socket socket        = null;
  /**
   * Connection to the multiplexer; when the kernel reports port 0 it is the same object as socket.
   */
  private Socket muxSocket     = null;
  private boolean isMultiplexed          = false;
  /**
   * Starts true so that setDBStreams builds streams during login; freeConnection clears it when it
   * closes a multiplexed database socket, and needConnection sets it again after reconnecting.
   */
  private boolean isConnected            = true;
  /**
   * Set by switchStreams; while true, send and receive skip needConnection and freeConnection so
   * multiplexer traffic never triggers a database reconnect.
   */
  private boolean talkingWithMultiplexer = false;
  /**
   * True when the kernel replies with port 0, meaning the first socket is kept and reused instead
   * of connecting to a new port.
   */
  private boolean usesFirewall           = false;
  private boolean usesFirewallA2         = false;
  private boolean usesMuxNPipe           = false;
  private boolean usesSSL                = false;
  private int          internalPort          = -1;
  private int          remoteProcessId       = -1;
  private int          timeout               = 60;
  /**
   * Context id returned by the run-context request; stays -1 until a multiplexed login assigns it,
   * and needConnection sends it back to reopen the same context.
   */
  private int          context               = -1;
  /**
   * The active pair chosen by switchStreams; every request object reads and writes through these,
   * never through dbIn/dbOut or muxIn/muxOut directly.
   */
  private DataInputStream  inStream;
  private DataOutputStream outStream;
  private DataInputStream  dbIn       = null;
  private DataOutputStream dbOut      = null;
  private DataInputStream  muxIn      = null;
  private DataOutputStream muxOut     = null;
  /**
   * Non-null only when the OOB_DATA feature was offered; cancelRequest, cancelTransaction,
   * setQueryTimeout and the query-timeout check in receive depend on it.
   */
  private TBXNonblockingInputStream oobIn = null;
  // rotor key for the encrypted protocol streams
  private static final byte[] rpw     = {
    (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, 
    (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, 
    (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, 
    (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00
  };

  static {
    // socket options may be overridden by system properties
    String prefix = "peltanex.tbx.java.TBXJavaConnection.";
    // Each property is applied only when it is set; boolean ones change the default only for
    // "true" or "false" in any case, while numeric ones go through parseInt or parseByte, so a
    // malformed value throws during class initialization.
    String prop;
    if ((prop = System.getProperty(prefix + "SO_LINGER_ENABLED")) != null) {
      if ("true".equalsIgnoreCase(prop)) SO_LINGER_ENABLED = true;
      else if ("false".equalsIgnoreCase(prop)) SO_LINGER_ENABLED = false;
    }
    if ((prop = System.getProperty(prefix + "SO_LINGER")) != null) {
      SO_LINGER = Integer.parseInt(prop);
    }
    if ((prop = System.getProperty(prefix + "TCP_NODELAY")) != null) {
      if ("true".equalsIgnoreCase(prop)) TCP_NODELAY = Boolean.TRUE;
      else if ("false".equalsIgnoreCase(prop)) TCP_NODELAY = Boolean.FALSE;
    }
    if ((prop = System.getProperty(prefix + "SO_KEEPALIVE")) != null) {
      if ("true".equalsIgnoreCase(prop)) SO_KEEPALIVE = Boolean.TRUE;
      else if ("false".equalsIgnoreCase(prop)) SO_KEEPALIVE = Boolean.FALSE;
    }
    if ((prop = System.getProperty(prefix + "SO_REUSEADDR")) != null) {
      if ("true".equalsIgnoreCase(prop)) SO_REUSEADDR = Boolean.TRUE;
      else if ("false".equalsIgnoreCase(prop)) SO_REUSEADDR = Boolean.FALSE;
    }
    if ((prop = System.getProperty(prefix + "IPTOS")) != null) {
      IPTOS = Byte.parseByte(prop);
    }
    if ((prop = System.getProperty(prefix + "SO_SNDBUF")) != null) {
      SO_SNDBUF = Integer.parseInt(prop);
    }
    if ((prop = System.getProperty(prefix + "SO_RCVBUF")) != null) {
      SO_RCVBUF = Integer.parseInt(prop);
    }
  }

  /**
   * Buffer for in-process mode: a fixed 0x8000-byte array that the native kernel fills. The
   * constructor calls reset(0) so the stream starts empty and the first read triggers a receive.
   */
  private class TbInputStream extends ByteArrayInputStream {
    private TBXJavaConnection con = null;
    public TbInputStream(TBXJavaConnection con) {
      super(new byte[0x8000]);
      this.con = con;
      this.reset(0);
    }
    public byte[] getBuffer() {
      return buf;
    }
    /**
     * Overload, not ByteArrayInputStream.reset(); it rewinds to the start and marks count bytes as
     * valid after the native call has filled buf.
     */
    public void reset(int count) {
      pos   = 0;
      this.count = count;
    }
    @Override
    public synchronized int read(byte[] b, int off, int len) {
      // When every buffered byte has been consumed, the connection asks the native kernel for the
      // next block before reading; if that block is empty, super.read returns -1.
      if (super.available() == 0) con.receive();
      int ret = super.read(b, off, len);
      return ret;
    }
  }
  /**
   * Collects one whole request in memory; getBuffer exposes the internal array so send() can pass
   * it with size() to the native call without copying.
   */
  private class TbOutputStream extends ByteArrayOutputStream {
    public TbOutputStream() {
      super(4096);
    }
    public byte[] getBuffer() {
      return buf;
    }
  }

  /**
   * Native kernel handle; 0 means not opened or already closed, and send(), kill() and the
   * constructor test for that.
   */
  private long TbMonoTbKernel = 0L;
  private native long    TbMonoTbKernelOpen();
  private native int     TbMonoTbKernelRecv(long kernel, int count, byte buffer[]);
  private native boolean TbMonoTbKernelSend(long kernel, int count, byte buffer[]);
  private native void    TbMonoTbKernelClose(long kernel);
  /**
   * Both stay null unless the URL selects the in-process mode, so their nullness tells send and
   * receive whether to call the native kernel.
   */
  TbInputStream bais = null;
  TbOutputStream baos = null;

  public TBXJavaConnection(TBURL tburl) throws SQLException {
    quids = new TBIdVector(10, 0x2B18);
    int     remoteport    = -1;
    boolean isGrid        = false;
    url = tburl;
    boolean loggedIn      = false;
    // The outer try exists only for its finally: loggedIn becomes true at the very end, so any
    // failure before then runs kill(), and freeConnection runs in both cases.
    try {
    try {
      // In-process mode loads the native library and opens a kernel handle; otherwise a TCP socket
      // is opened to the URL's kernel port.
      if (url.usePipedCo()) {
        String libname = "peltanex";
        { // get the library
          try {
            if (TBJDBCLog.LOGGING) {
              TBJDBCLog.println("loading ["+libname+"]");
            }
            /* ---------------------- *
             * load TbKernel library: *
             * ---------------------- */
            System.loadLibrary(libname);
            if (TBJDBCLog.LOGGING) {
              TBJDBCLog.println("loaded ["+libname+"]");
            }
          }
          catch (Throwable ex) {
            ex.printStackTrace();
            // Catches Throwable so that link errors from loading the library are also reported, as
            // code 11054 with the library name and message.
            throw TBException.getSQLException(11054, new String[] { libname, ex.getMessage() });
          }
        }
        if (TBJDBCLog.LOGGING) {
          TBJDBCLog.println("calling [TbMonoTbKernelOpen()]");
        }
        TbMonoTbKernel = TbMonoTbKernelOpen();
        // A zero handle from the native open means the kernel could not be initialised.
        if (0L == TbMonoTbKernel) {
          SQLException ex = wrap("TbKernel initialisation failed.");
          if (TBJDBCLog.LOGGING) TBJDBCLog.logJDBCException(ex);
          throw ex;
        }
        else {
          if (TBJDBCLog.LOGGING) {
            TBJDBCLog.println("returned "+String.valueOf(TbMonoTbKernel));
          }
        }
      }
      else {
        try {
          socket = getTbKernelSocket();
        }
        catch (UnknownHostException e) {
          throw TBException.getSQLException(10036, new String[] { url.getHost() });
        }
      }
    }
    catch (IOException e) {
      throw wrap(e);
    }

    // Builds plain buffered streams (mTBFeatures is still null, so no crypt or out-of-band
    // wrapping) and makes them active so the first kernel request can be sent.
    setDBStreams(false);
    switchStreams(false);

    // The first request; its reply type, port, process id and application id decide every later
    // step of the login.
    TBReqKernel reqKernel = new TBReqKernel(this);

    // secured dbkernel paths:
    if ((reqKernel.getType() & 0x40000000) > 0) {
      // nossl is true for tcp: URLs and in-process mode and is passed to each version request; the
      // features it returns set the multiplexed-pipe, firewall A2, grid, UTF-8 name, IEEE and SSL
      // flags.
      nossl = (url.tcp() || url.usePipedCo());
      TBReqCommvers reqCommvers = new TBReqCommvers(this, 0, nossl);
      TBFeatures ft = reqCommvers.getFeatures();
      mTBFeatures   = ft;
      usesMuxNPipe  = ft.supportsFeature(TBFeatures.MUX_NPIPE_BIT);
      usesFirewallA2 = ft.supportsFeature(TBFeatures.SUPPORTS_FIREWALL_A2_BIT);
      supportsGrids  = ft.supportsFeature(TBFeatures.SUPPORTS_GRID_BIT);
      supportsUTF8   = ft.supportsFeature(TBFeatures.DBNAME_UTF8_BIT);
      supportsIEEE   = ft.supportsFeature(TBFeatures.IEEE_FORMAT_BIT);
      usesSSL        = ft.supportsFeature(TBFeatures.SSL_COMM_BIT);
    }
    isMultiplexed   = reqKernel.isMultiplexed();
    internalPort    = reqKernel.getPort();
    remoteProcessId = reqKernel.getDBpid();
    int aplId       = reqKernel.getApln().getValue();
    // Example: a reply with port 0 sets usesFirewall, keeps the first socket open, and leaves
    // internalPort 0, so the later reconnect to internalPort is skipped.
    usesFirewall    = (reqKernel.getPort() == 0);

    try {
      // Without a firewall the kernel redirects to another port, so the first socket is closed and
      // nulled; that also means only a kept socket can be upgraded to TLS below.
      if (!usesFirewall) {
        // either we redirect to mux, or we got to pipes or single
        socket.close();
        socket = null;
      }
      if (usesSSL && (socket != null)) {
        // Wraps the kept socket in TLS and rebuilds dbIn/dbOut on it; they become the active pair
        // at the next switchStreams(false).
        socket = getSSLSocket(socket);
        setDBStreams(false);
      }
      else if (url.tls()) {
        // ssl: and tls: URLs insist on TLS on the kept socket
        if (socket != null) socket.close();
        // Reached whenever no TLS upgrade happened, either because the server did not offer SSL or
        // because the socket was closed for a redirect, yet the URL demands TLS.
        throw new SSLException("TLS not offered by the server");
      }
    }
    catch (GeneralSecurityException ex) {
      throw wrap(ex);
    }
    catch (IOException ex) {
      throw wrap(ex);
    }
    catch (Exception ex) {
      // Any other exception is also reported as code 30209 with the URL, and the outer finally
      // then kills the connection.
      throw wrap(ex);
    }

    if (isMultiplexed) {
      // A copy of the URL, so setting its kernel port leaves url untouched; remoteport keeps the
      // original kernel port for a later tunnel request.
      TBURL muxUrl = new TBURL(url.getUrl());
      remoteport = muxUrl.getKernelPort();
      if (!usesFirewall) {
        muxUrl.setKernelPort(internalPort);
        try {
          // Not firewalled: the multiplexer gets its own connection at the port the kernel
          // returned, with its own buffered streams.
          muxSocket = getSocket(internalPort);
          muxOut    = new DataOutputStream(new BufferedOutputStream(muxSocket.getOutputStream(), SO_SNDBUF));
          muxIn     = new DataInputStream(new BufferedInputStream(muxSocket.getInputStream(), SO_RCVBUF));
          setSocketOptions(muxSocket, 0);
        }
        catch (UnknownHostException e) {
          throw TBException.getSQLException(10036, new String[] { muxUrl.getHost() });
        }
        catch (IOException e) {
          // If the connect itself failed, muxSocket is still null and the message names the
          // multiplexer URL; otherwise it names the address and the I/O error.
          throw TBException.getSQLException(30209, new String[] { muxSocket == null ? muxUrl.getUrl() : (muxSocket.getInetAddress().toString() + " : " + e.getMessage()) });
        }
      }
      else {
        // Firewalled: the multiplexer is reached over the kept socket and the streams that are
        // currently active.
        muxSocket = socket;
        muxOut    = outStream;
        muxIn     = inStream;
      }

      // From here requests go to the multiplexer; the character encoder is set before the
      // run-context request, which is given the database name.
      switchStreams(true);
      if (supportsUTF8) {
        enc = CharEncodingFactory.Utf8Encoder;
      }
      else {
        enc = new CharEncodingFactory();
      }
      TBReqRunContext reqRunContext = new TBReqRunContext(this, url.getDatabase(), context, timeout);
      // The run context supplies the database port, process id and context id; with grid support
      // the database name is replaced by the grid's name, which the later connect request then
      // uses.
      internalPort    = reqRunContext.getPort();
      remoteProcessId = reqRunContext.getPid();
      context         = reqRunContext.getContextID();
      if (supportsGrids) {
        isGrid = reqRunContext.isGrid();
        url.setDatabase(reqRunContext.getGridDbName());
      }

      // A dedicated context leaves the multiplexer entirely and closes its socket. With firewall
      // A2 the ports are swapped, e.g. kernel port 7000 and context port 7100 give internalPort
      // 7000 for the reconnect and remoteport 7100 for the tunnel.
      if (reqRunContext.isDedicated()) {
        isMultiplexed = false;
        try {
          muxSocket.close();
        }
        catch (Exception e) {
          // A failure to close is reported as a plain SQLException carrying only the message.
          throw new SQLException(e.getMessage());
        }
        // secured paths:
        if (usesFirewallA2) {
          int dummyport = remoteport;
          remoteport    = internalPort;
          internalPort  = dummyport;
        }
      }
      else {
        // A shared context re-reads versions and features over the multiplexer, since they apply
        // per context.
        TBReqCommvers reqCommvers = new TBReqCommvers(this, 0, nossl); // per context
        commVersion  = reqCommvers.getCommVersion();
        spoolVersion = reqCommvers.getSpoolVersion();
        mTBFeatures  = reqCommvers.getFeatures();
      }
    }

    // A non-zero port means a new database connection; url's kernel port is overwritten so
    // getTbKernelSocket connects there.
    if (internalPort != 0) {
      try {
        url.setKernelPort(internalPort);
        socket = getTbKernelSocket();
        setDBStreams(false);
      }
      catch (UnknownHostException e) {
        throw TBException.getSQLException(10036, new String[] { url.getHost() });
      }
      catch (IOException e) {
        throw wrap(e);
      }
    }

    // Tunnel and connect requests go over the database streams.
    switchStreams(false);
    // remoteport is only assigned on the multiplexed path, so other logins never send a tunnel
    // request; the context id is passed only for multiplexed, grid or multiplexed-pipe setups,
    // otherwise -1.
    if (usesFirewallA2 && (remoteport != -1)) {
      // secured dbkernel paths. For "dedicated" databases, they get
      // switched here.
      new TBReqTunnelKernel(this, remoteport, isMultiplexed || isGrid || usesMuxNPipe ? context : -1);
    }
    if (supportsUTF8) { // reset to UTF-8 after any TBReqTunnelKernel
      enc = CharEncodingFactory.Utf8Encoder;
    }

    // The login request proper, given the database name and the complete URL; its single-user flag
    // relaxes the application id check below.
    TBReqConn reqConn = new TBReqConn(this, url.getDatabase(), url.getUrlComplete());
    boolean singleUser = reqConn.isSingle();

    if (isMultiplexed) {
      // For later multiplexer traffic (needConnection, close) the mux streams are rebuilt through
      // rotor streams when the CRYPT feature is offered.
      if (mTBFeatures.supportsFeature(TBFeatures.CRYPT)) {
        try {
          muxOut = new DataOutputStream(new BufferedOutputStream(new TBXRotorOutputStream(muxSocket.getOutputStream(), rpw, 256), SO_SNDBUF));
          muxIn = new DataInputStream(new BufferedInputStream(new TBXRotorInputStream(muxSocket.getInputStream(), rpw, 256), SO_RCVBUF));
        }
        catch (IOException e) {
          throw TBException.getSQLException(30209, new String[] { muxSocket.getInetAddress().toString() + " : " + e.getMessage() });
        }
      }
    }
    else {
      // Not multiplexed: versions and features are read over the database connection itself.
      TBReqCommvers reqCommvers = new TBReqCommvers(this, 0, nossl);
      commVersion  = reqCommvers.getCommVersion();
      spoolVersion = reqCommvers.getSpoolVersion();
      mTBFeatures  = reqCommvers.getFeatures();

      // Either feature requires rebuilding the database streams: crypt wraps them in rotor
      // streams, out-of-band data installs the non-blocking reader.
      if (mTBFeatures.supportsFeature(TBFeatures.CRYPT) || mTBFeatures.supportsFeature(TBFeatures.OOB_DATA)) {
        // setup streams with/without crypt and/or oob
        setDBStreams(true);
        switchStreams(false);
      }
    }

    // The global application id is initialised at most once, from the first login that finds it
    // uninitialised, under a shared semaphore so concurrent logins don't both initialise it.
    synchronized(GlobMtaId.getSemaphore()) {
      if (!GlobMtaId.isInitialized()) {
        GlobMtaId.init(url, aplId);
      }
    }

    // A transaction already bound with a non-negative id during login is rejected with code 11027.
    if (transaction != null && transaction.getTaid() >= 0) {
      throw TBException.getSQLException(11027, new String[]
      { Integer.toString(transaction.getTaid()) + " (login)", getUrl().getUrl() });
    }
    // Unless the server reports single-user mode, a zero global application id fails the login
    // with code 11014.
    if (!singleUser && GlobMtaId.getGlobApId() == 0) {
      throw TBException.getSQLException(11014);
    }

    dbState = DB_CONN;
    loggedIn = true;
    }
    finally {
      // On failure kill() closes the native handle or sockets; freeConnection then closes a
      // multiplexed database socket when no transaction is bound, so the connection idles between
      // requests.
      if (!loggedIn) kill();
      freeConnection();
    }
  }

  /**
   * Rebuilds dbIn/dbOut over the current transport: in-process mode gets fresh byte-array streams
   * each call, socket mode uses the current socket's streams.
   */
  private final void setDBStreams(boolean enable_crypt) throws SQLException {
    InputStream in;
    OutputStream out;
    if (url.usePipedCo()) {
      /* ------------------- *
       * setup localized IO: *
       * ------------------- */
      out = baos = new TbOutputStream();
      in  = bais = new TbInputStream(this);
    }
    else {
      try {
        // With out-of-band data the socket reads time out after 1000 ms instead of blocking, and
        // the non-blocking wrapper reads from it; otherwise a timeout of 0 blocks indefinitely.
        if (mTBFeatures != null && mTBFeatures.supportsFeature(TBFeatures.OOB_DATA)) {
          // non-blocking IO wrap - normal protocol is blocking
          setSocketOptions(socket, 1000);
          in  = oobIn = new TBXNonblockingInputStream(socket.getInputStream(), this);
        }
        else {
          setSocketOptions(socket, 0);
          in  = socket.getInputStream();
        }
        out = socket.getOutputStream();
      }
      catch (IOException e) {
        throw wrap(e);
      }
    }
    // While isConnected is false the previous streams are kept; needConnection therefore sets it
    // before calling this.
    if (isConnected) {
      if (enable_crypt && mTBFeatures != null && mTBFeatures.supportsFeature(TBFeatures.CRYPT)) {
        // Crypt needs both the caller's request and the CRYPT feature, so the early login calls
        // with false always get plain streams.
        dbOut = new DataOutputStream(new BufferedOutputStream(new TBXRotorOutputStream(out, rpw, 256), SO_SNDBUF));
        dbIn  = new DataInputStream (new BufferedInputStream (new TBXRotorInputStream (in , rpw, 256), SO_RCVBUF));
      }
      else {
        dbOut = new DataOutputStream(new BufferedOutputStream(out, SO_SNDBUF));
        dbIn  = new DataInputStream (new BufferedInputStream (in , SO_RCVBUF));
      }
    }
  }

  /**
   * Linger is always applied; the other options only when configured. A null socket is ignored,
   * and a failing option is logged and rethrown.
   */
  private final void setSocketOptions(Socket socket, int timeout) throws SocketException {
    if (socket == null) return;
    try {
      socket.setSoLinger(SO_LINGER_ENABLED, SO_LINGER);
      if (TCP_NODELAY  != null) socket.setTcpNoDelay (TCP_NODELAY.booleanValue());
      if (SO_KEEPALIVE != null) socket.setKeepAlive  (SO_KEEPALIVE.booleanValue());
      if (SO_REUSEADDR != null) socket.setReuseAddress  (SO_REUSEADDR.booleanValue());
      if (IPTOS != null) socket.setTrafficClass(IPTOS.byteValue());
      socket.setSoTimeout(timeout);
    }
    catch (SocketException e) {
      if (TBJDBCLog.LOGGING) TBJDBCLog.println(e.getMessage());
      throw e;
    }
  }

  /**
   * Only acts for a multiplexed connection whose database socket was closed: it asks the
   * multiplexer for the stored context (empty database name), reconnects to the returned port,
   * optionally tunnels over plain streams, then installs crypt-capable streams.
   */
  private final void needConnection() throws SQLException {
    if (isMultiplexed && !isConnected) {
      // Switching to the multiplexer also sets talkingWithMultiplexer, so sending the run-context
      // request does not re-enter needConnection.
      switchStreams(true);
      TBReqRunContext reqRunContext = new TBReqRunContext(this, "", context, timeout);
      internalPort    = reqRunContext.getPort();
      remoteProcessId = reqRunContext.getPid();
      try {
        url.setKernelPort(internalPort);
        socket = getTbKernelSocket();
      }
      catch (UnknownHostException e) {
        throw TBException.getSQLException(10036, new String[] { url.getHost() });
      }
      catch (IOException e) {
        throw wrap(e);
      }
      // Must be set before setDBStreams, which only builds streams while connected.
      isConnected = true;
      if (usesFirewallA2) {
        setDBStreams(false);
        switchStreams(false);
        // The tunnel must go over plain streams before crypt is enabled; send excludes
        // TBReqTunnelKernel from needConnection, so this does not recurse.
        new TBReqTunnelKernel(this, 0, reqRunContext.getContextID());
      }
      setDBStreams(true);
      switchStreams(false);
    }
  }

  /**
   * Closes the database socket only for a multiplexed connection with no bound transaction; a
   * bound transaction keeps the socket across requests.
   */
  private final void freeConnection() throws SQLException {
    if (isMultiplexed && isConnected && transaction == null) {
      try {
        if (socket != null) socket.close();
      }
      catch (IOException e) {
        throw wrap(e);
      }
      isConnected = false;
    }
  }

  /**
   * receive from request
   */
  @Override
  public void receive() {
    if (bais != null) {
      // The native call may fill the whole 0x8000-byte buffer; its return value becomes the count
      // of readable bytes.
      int nrec = TbMonoTbKernelRecv(TbMonoTbKernel, bais.getBuffer().length, bais.getBuffer());
      bais.reset(nrec);
    }
  }

  /**
   * send to request
   */
  @Override
  public void send() throws SQLException {
    // The request collected in baos is handed to the native kernel with its byte count; a true
    // result from the native call is reported as an SQLException with code 0.
    if (0L != TbMonoTbKernel && TbMonoTbKernelSend(TbMonoTbKernel, baos.size(), baos.getBuffer())) {
      throw TBException.getSQLException(0);
    }
  }

  @Override
  public final void send(TBStreamInterface outObject) throws SQLException {
    // Set before writing so the cancel methods can act while a request is in flight; it is cleared
    // here on failure, otherwise in receive's finally.
    isExecuting = true;
    // In-process mode must start each request with an empty buffer so only this request reaches
    // the native kernel.
    if (baos != null) baos.reset();
    TBException ignored = null;
    try {
      if (!talkingWithMultiplexer && !(outObject instanceof TBReqTunnelKernel)) {
        needConnection();
      }
      try {
        outObject.write(outStream, this);
      }
      catch (SQLException e) {
        // Errors flagged ignore-on-requests do not abort sending: the request is still terminated,
        // and the trailing error record carries their code and message instead of an empty one.
        if (e instanceof TBException && ((TBException)e).getIgnoreOnRequests()) {
          ignored = (TBException)e;
        }
        else {
          isExecuting = false;
          throw e;
        }
      }
      TBTypeError error;
      if (ignored == null) {
        error = new TBTypeError();
      }
      else {
        error = new TBTypeError(ignored.getErrorCode(), ignored.getMessage());
      }
      error.write(outStream, this);
      // The streams are buffered, so flushing is what actually sends; in in-process mode it moves
      // the bytes into baos, which send() then passes to the native kernel.
      outStream.flush();
      if (baos != null) {
        send();
      }
    }
    catch (IOException e) {
			// Cleared here so a failed write does not leave the connection marked as executing.
			isExecuting = false;
      throw wrap(e);
    }
  }

  @Override
  public final void receive(TBStreamInterface inObject) throws SQLException {
    // A reply is framed as a leading error record, the payload, and a trailing error record; both
    // records are checked.
    try {
      SQLException ex = null;
      SQLException ignored = null;
      TBTypeError error = new TBTypeError();
      error.read(inStream, this);
      if (error.getErrorCode() != 0) {
        // For a stored-procedure run with protocol version above 10, an error record is followed
        // by a counts block that is read here.
        if (inObject instanceof TBReqRunSto && (getCommVersion() > 10)) {
          error.getCounts().read(inStream, this);
        }
        // A query timeout seen by the out-of-band reader becomes code 30305 and skips
        // handleHardError.
        if (oobIn != null && oobIn.wasQueryTimeout()) {
          ex = TBException.getSQLException(30305);
        }
        else {
          // The tuple count is attached only when the counts block actually contains entries.
          if (inObject instanceof TBReqRunSto && getCommVersion() > 10 && error.counts.counts.length > 0) {
            ex = TBException.getSQLException(error.getErrorMessage(), error.getErrorCode(), error.getCounts().getNTuples());
          }
          else {
            ex = TBException.getSQLException(error.getErrorMessage(), error.getErrorCode());
          }
          handleHardError(ex);
        }
        throw ex;
      }
      try {
        // An ignorable error while reading the payload is held back, so the trailing error record
        // still gets read and takes precedence over it.
        inObject.read(inStream, this);
      }
      catch (SQLException e) {
        if (e instanceof TBException && ((TBException)e).getIgnoreOnRequests()) {
          ignored = (TBException)e;
        }
        else
          throw e;
      }
      error.read(inStream, this);
      if (error.getErrorCode() != 0) {
        ex = TBException.getSQLException(error.getErrorMessage(), error.getErrorCode(), error.getCounts().getNTuples());
        handleHardError(ex);
        throw ex;
      }
      if (ignored != null) {
        handleHardError(ignored);
        throw ignored;
      }
    }
    catch (IOException e) {
      // An I/O failure leaves the stream position unknown, so the connection is killed (sockets
      // closed, state DB_DCONN) before wrapping as 30209.
      kill();
      throw wrap(e);
    }
    catch (SQLException e) {
      // Code 30036 also kills the connection; other SQL errors leave it usable.
      if (e.getErrorCode() == 30036) {
        kill();
      }
      throw e;
    }
    catch (Throwable e) {
      kill();
      throw TBException.getSQLException(30209, new String[] { e.getClass().getName() + " : " + e.getMessage() });
    }
    finally {
      isExecuting = false;
      // Ordinary requests release a multiplexed database socket after each reply; multiplexer and
      // tunnel exchanges keep it open.
      if (!talkingWithMultiplexer && !(inObject instanceof TBReqTunnelKernel)) {
        freeConnection();
      }
    }
  }

  /**
   * A separate channel for server requests, opened and closed around each requestTBServer call.
   */
  private Socket tbServerSocket                   = null;
  private DataOutputStream tbServerOutputStream   = null;
  private DataInputStream tbServerInputStream     = null;
  private Object tbServerStreamSema               = new Object();

  public final Object getServerStreamSema() {
    return (tbServerStreamSema);
  }

  /**
   * Connects to the server port and sends an application request; port 0 keeps this socket, any
   * other port replaces it with a new connection there. A version request with mode 1 follows when
   * a protocol version is already known.
   */
  private final void needTbServerConnection() throws SQLException {
    if (tbServerSocket == null) {
      try {
        tbServerSocket = getTbServerSocket();
        setSocketOptions(tbServerSocket, 0);
        tbServerOutputStream = new DataOutputStream(new BufferedOutputStream(tbServerSocket.getOutputStream(), SO_SNDBUF));
        tbServerInputStream = new DataInputStream(new BufferedInputStream(tbServerSocket.getInputStream(), SO_RCVBUF));
        TBReqAppl aReqAppl = new TBReqAppl(this);
        int aPort = aReqAppl.getPort();
        boolean aIsFirewalled = (aPort == 0);
        if (!aIsFirewalled) {
          tbServerSocket.close();
          tbServerSocket = getSocket(aPort);
          setSocketOptions(tbServerSocket, 0);
          tbServerOutputStream = new DataOutputStream(new BufferedOutputStream(tbServerSocket.getOutputStream(), SO_SNDBUF));
          tbServerInputStream = new DataInputStream(new BufferedInputStream(tbServerSocket.getInputStream(), SO_RCVBUF));
        }
        if (getCommVersion() > 0) {
          new TBReqCommvers(this, 1, nossl);
        }
      }
      catch (UnknownHostException e) {
        throw TBException.getSQLException(10036, new String[] { url.getHost() });
      }
      catch (IOException e) {
        throw TBException.getSQLException(30210, new String[] { e.getMessage() });
      }
    }
  }

  /**
   * The field is always nulled, even when close fails, so the next requestTBServer reconnects.
   */
  private final void freeTbServerConnection() throws SQLException {
    try {
      if (tbServerSocket != null) tbServerSocket.close();
    }
    catch (IOException e) {
      throw TBException.getSQLException(30210, new String[] { e.getMessage() });
    }
    finally {
      tbServerSocket = null;
    }
  }

  /**
   * One full round trip per call: connect if needed, send, receive, then always close the server
   * socket.
   */
  public final void requestTBServer(TBStreamInterface inObject) throws SQLException {
    try {
      if (tbServerSocket == null) {
        needTbServerConnection();
      }
      sendTBServer(inObject);
      receiveTBServer(inObject);
    }
    finally {
      freeTbServerConnection();
    }
  }

  /**
   * Same framing as send: the request followed by an empty error record, then a flush, but without
   * reconnect logic or ignorable errors.
   */
  public final void sendTBServer(TBStreamInterface outObject) throws SQLException {
    try {
      outObject.write(tbServerOutputStream, this);
      TBTypeError error = new TBTypeError();
      error.write(tbServerOutputStream, this);
      tbServerOutputStream.flush();
    }
    catch (IOException e) {
      throw TBException.getSQLException(30210, new String[] { e.getMessage() });
    }
  }

  /**
   * Same framing as receive, without kill or release: either error record is reported with its
   * code and message, and EOF gets its own message.
   */
  public final void receiveTBServer(TBStreamInterface inObject) throws SQLException {
    try {
      TBTypeError error = new TBTypeError();
      error.read(tbServerInputStream, this);
      if (error.getErrorCode() != 0) {
        throw TBException.getSQLException(error.getErrorCode(), new String[] { error.getErrorMessage() });
      }
      inObject.read(tbServerInputStream, this);
      error.read(tbServerInputStream, this);
      if (error.getErrorCode() != 0) {
        throw TBException.getSQLException(error.getErrorCode(), new String[] { error.getErrorMessage() });
      }
    }
    catch (EOFException e) {
      throw TBException.getSQLException(30210, new String[] { "EOF on communication channel: " + e.getMessage() });
    }
    catch (IOException e) {
      throw TBException.getSQLException(30210, new String[] { e.getMessage() });
    }
  }

  /**
   * Only swaps references; a pair that was never built leaves the active streams null.
   */
  private final void switchStreams(boolean toMultiplexer) {
    talkingWithMultiplexer = toMultiplexer;
    if (toMultiplexer) {
      outStream = muxOut;
      inStream = muxIn;
    }
    else {
      outStream = dbOut;
      inStream = dbIn;
    }
  }

  @Override
  public final synchronized void bindTransaction(TBXTransactionIf trans) throws SQLException {
    // Binding succeeds when nothing is bound, the same transaction id is bound, or the bound one
    // has a negative id; otherwise code 11027.
    if (transaction == null || transaction.getTaid() == trans.getTaid() || transaction.getTaid() < 0) {
      transaction = trans;
    }
    else {
      throw TBException.getSQLException(11027, new String[] { Integer.toString(transaction.getTaid()) + " (bindTransaction)", url.getUrl() });
    }
  }

  @Override
  public final synchronized void freeTransaction(TBXTransactionIf trans) throws SQLException {
    // Freeing with nothing bound does nothing; a matching or negative id releases the transaction
    // and lets a multiplexed socket close, any other id is code 11027.
    if (transaction != null) {
      if (transaction.getTaid() == trans.getTaid() || transaction.getTaid() < 0) {
        transaction = null;
        freeConnection();
      }
      else {
        throw TBException.getSQLException(11027, new String[] { Integer.toString(transaction.getTaid()) + " (freeTransaction)", url.getUrl() });
      }
    }
  }

  @Override
  public final void cancelRequest() {
    // Cancelling a single request needs the out-of-band stream and has no effect while idle.
    if (isExecuting && oobIn != null) {
      oobIn.cancelRequest();
    }
  }

  @Override
  public final void cancelTransaction() throws SQLException {
    // While a request runs, cancellation goes through the out-of-band stream if present, otherwise
    // as a signal request to the remote process id.
    if (isExecuting) {
      if (oobIn != null) {
        oobIn.cancelTransaction();
      }
      else {
        new TBReqSndSig(this, remoteProcessId);
      }
    }
    else if (transaction != null) {
      // With nothing bound there is nothing to abort; freeTransaction ignores that case too.
      transaction.abort();
    }
  }

  @Override
  public final void setQueryTimeout(int timeout) {
    // counted in the 1 s read timeouts of the out-of-band stream (feature 1024)
    if (oobIn != null) oobIn.setQueryTimeout(timeout);
  }

  @Override
  public final synchronized void close() throws SQLException {
    // Closing during DB_CONTACTED fails with code 11011, and an open transaction with a
    // non-negative id with code 11027, naming the database.
    if (dbState == DB_CONTACTED) {
      throw TBException.getSQLException(11011);
    }
    if (transaction != null && transaction.getTaid() >= 0) {
      throw TBException.getSQLException(11027, new String[] { Integer.toString(transaction.getTaid()) + " (close)",
          url.getDatabase() });
    }
    try {
      try {
        // A disconnect failure is ignored for protocol versions 3 and below; the request goes
        // through send, which may first reopen a multiplexed socket.
        new TBReqDconn(this);
      }
      catch (SQLException ie) {
        if (getCommVersion() > 3)
          throw ie;
      }
      try {
        if (url.usePipedCo()) {
          dbOut.close();
          dbIn.close();
          TbMonoTbKernelClose(TbMonoTbKernel);
          isConnected = false;
        }
        else {
          socket.close();
          isConnected = false;
        }
      }
      catch (IOException e) {
        throw wrap(e);
      }
      // The multiplexer is told to drop the application over its own streams before its socket is
      // closed.
      if (isMultiplexed) {
        switchStreams(true);
        new TBReqDelAppl(this);
        try {
          muxSocket.close();
        }
        catch (IOException e) {
          throw wrap(e);
        }
      }
    }
    finally {
      // The state becomes DB_DCONN even when any step above throws.
      dbState = DB_DCONN;
    }
  }

  /**
   * Each wrapper puts the URL, a newline and the message into the exception; this one takes the
   * code, the others use 30209.
   */
  private final SQLException wrap(int code, Throwable ex) {
    return TBException.getSQLException(code, new String[] { url.getUrl() + "\n" + ex.getMessage() });
  }

  private final SQLException wrap(Throwable ex) {
    return TBException.getSQLException(30209, new String[] { url.getUrl() + "\n" + ex.getMessage() });
  }

  private final SQLException wrap(String msg) {
    return TBException.getSQLException(30209, new String[] { url.getUrl() + "\n" + msg });
  }

  /**
   * Best-effort teardown: each close swallows its own exception so a failure does not stop the
   * rest, and fields are nulled so a repeated kill skips what is already closed.
   */
  private final void kill() {
    if (url.usePipedCo()) {
      try {
        if (dbOut != null) {
          dbOut.close();
        }
        dbOut = null;
      }
      catch (Exception ex) {}
      try {
        if (dbIn != null) {
          dbIn.close();
        }
        dbIn = null;
      }
      catch (Exception ex) {}
      try {
        if (0L != TbMonoTbKernel) {
          TbMonoTbKernelClose(TbMonoTbKernel);
        }
        TbMonoTbKernel = 0L;
      }
      catch (Exception ex) {}
    }
    else {
      try {
        if (socket != null) {
          socket.close();
        }
        socket = null;
      }
      catch (Exception ex) {}
      try {
        if (muxSocket != null) {
          muxSocket.close();
        }
        muxSocket = null;
      }
      catch (Exception ex) {}
    }
    dbState = DB_DCONN;
  }

  @Override
  public int  getQuid() throws SQLException {
    // Draws a query id from the pool created in the constructor.
    return quids.getId();
  }

  @Override
  public void freeQuid(int id) {
    quids.freeId(id);
  }

  /**
   * Built on the first TLS upgrade and reused by later calls on this object.
   */
  private SSLContext sslc = null;
  private SSLSocketFactory sslsf = null;
  private TrustManager sslt = null;

  public final Socket getTbKernelSocket() throws UnknownHostException, IOException {
    return getSocket(url.getKernelPort());
  }

  public final Socket getTbServerSocket() throws UnknownHostException, IOException {
    return getSocket(url.serverPort);
  }

  /**
   * Initialisers run at construction, so trust store settings are read from system properties when
   * the connection object is created.
   */
  private String trustStore     = getTrustStorePath();
  private String trustStoreType = getTrustStoreType();
  private String trustStorePass = getTrustStorePass();



  private String getTrustStoreType() {
    // Falls back to the JVM's default keystore type when the property is unset.
    String sTST = System.getProperty("javax.net.ssl.trustStoreType");
    if (sTST == null) {
      sTST = KeyStore.getDefaultType();
    }
    return sTST;
  }

  private String getTrustStorePass() {
    // Used only when the property is unset; KeyStore.load uses it to check the integrity of the
    // store.
    String sTSP = System.getProperty("javax.net.ssl.trustStorePassword");
    if (sTSP == null) {
      /***********************************************
       * The password has to match the keystore image.
       ***********************************************/
      sTSP = "changeit";
    }
    return sTSP;
  }

  /**
   * Resolution order: the system property, then jssecacerts, then cacerts under
   * java.home/lib/security, else null.
   */
  private String getTrustStorePath() {
    /***********************************************************************
     * In order to verify the certificate hash of the server, we need to have
     * a set of trusted root certificates. There is a good set of them under
     * java.home/lib/security folder, so we primarily try to use that.
     ***********************************************************************/
    String tspath = System.getProperty("javax.net.ssl.trustStore");
    {
      if (tspath == null) {
        /*****************************************************
         * Java system property for trust root store not set.
         *****************************************************/
        String ps       = File.separator; // path separator '/' or '\'
        String javahome = System.getProperty("java.home");
        String tshome   = javahome+ps+"lib"+ps+"security"+ps;
        tspath          = tshome + "jssecacerts";
        File ts         = new File(tspath);
        if (!ts.exists()) {
          tspath        = tshome + "cacerts"; // the default trust storage
          ts            = new File(tspath);
          if (!ts.exists()) {
            /**********************************************************************
             * Apparently the default trust storage exists not, so set path to null.
             **********************************************************************/
            tspath      = null;
          }
        }
      }
    }
    return tspath;
  }

  // used when certificate chain verification is switched off in the URL
  private class TrustAllManager implements X509TrustManager {

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
      // accepts any client
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
      // accepts any server certificate
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
      return null;
    }
  }

  /**
   * Delegates server certificate checks to the platform trust manager and rethrows failures only
   * when verifyCA is set; client checks do nothing. getSSLSocket only constructs it with verifyCA
   * true, so failures always propagate there.
   */
  private class ChainCheckingTrustManager extends X509ExtendedTrustManager implements X509TrustManager {

    private X509ExtendedTrustManager delegate = null;
    private boolean verifyCA                  = true;

    ChainCheckingTrustManager(X509ExtendedTrustManager def, boolean verifyCA) {
      delegate       = def;
      this.verifyCA  = verifyCA;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
      try {
        delegate.checkServerTrusted(chain, authType);
      }
      catch (CertificateException ex) {
        if (verifyCA) throw ex;
      }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
      X509Certificate[] cts = delegate.getAcceptedIssuers();
      return cts;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
    }
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
      try {
        // Reads the subject and alternative names of the first certificate before delegating; a
        // parsing failure there is a CertificateException handled like a trust failure, while an
        // empty chain raises an array index exception that is not caught.
        X509Certificate cert = chain[0];
        cert.getSubjectX500Principal();
        cert.getSubjectAlternativeNames();
        delegate.checkServerTrusted(chain, authType, socket);
      }
      catch (CertificateException ex) {
        if (verifyCA) throw ex;
      }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
      try {
        delegate.checkServerTrusted(chain, authType, engine);
      }
      catch (CertificateException ex) {
        if (verifyCA) throw ex;
      }
    }
  }

  /**
   * Resolves the host on every call and connects immediately, with no connect timeout.
   */
  public final Socket getSocket(int aPort) throws UnknownHostException, IOException {
    InetAddress ia = InetAddress.getByName(url.getHost());
    Socket s = new Socket(ia, aPort);
    return s;
  }

  /**
   * Upgrades an already connected plain socket to TLS, creating the trust manager, context and
   * factory on first use and reusing them afterwards.
   */
  public final Socket getSSLSocket (Socket socket) throws GeneralSecurityException, IOException {
    SSLSocket ssls       = null;
    boolean verifyCA     = url.verifyCChain();
    boolean verifyDomain = url.verifyDomain();
    SSLParameters sslParams = null;

    /********************************************************************************
     * The SSLContext will either already exist, or is being created for the session.
     ********************************************************************************/
    if (sslsf == null) {
      if (sslc == null) {
        try {
          // With chain verification the trust store is loaded with the configured type and
          // password, and the factory's managers are scanned from the end for an extended X509
          // trust manager.
          if (verifyCA) {
            KeyStore          ksTrust = KeyStore.getInstance(trustStoreType);
            FileInputStream   fis     = new FileInputStream(trustStore);
            try {
              ksTrust.load(fis, trustStorePass.toCharArray());
            }
            finally {
              fis.close();
            }
            String            defAlg  = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf   = TrustManagerFactory.getInstance(defAlg);
            tmf.init(ksTrust);
            TrustManager[] tms = tmf.getTrustManagers();
            X509TrustManager def = null;
            // take the last extended trust manager offered
            for (int ii = tms.length - 1; ii >= 0; ii -= 1) {
              if (tms[ii] instanceof X509ExtendedTrustManager) {
                def = (X509TrustManager)tms[ii];
                break;
              }
            }
            if (def != null) {
              sslt = new ChainCheckingTrustManager((X509ExtendedTrustManager)def, verifyCA);
            }
          }
          else {
            sslt = new TrustAllManager();
          }
          // No key managers are given, so no client certificate is offered, and the default random
          // source is used.
          sslc = SSLContext.getInstance("TLS");
          sslc.init(null, new TrustManager[] { sslt }, null);
        }
        catch (GeneralSecurityException ex) {
          ex.printStackTrace();
          throw ex;
        }
        catch (IOException iox) {
          iox.printStackTrace();
          throw iox;
        }
      }
      /*****************************************
       * take the socket factory off existing one
       *****************************************/
      if (sslc != null) sslsf = sslc.getSocketFactory();
    }
    if (sslsf != null) {
      // The TLS socket is layered over the existing connection with autoClose true, so closing it
      // also closes the plain socket; the URL host is passed as the peer name.
      int port = socket.getPort();
      String   host  = url.getHost();
      try {
        ssls           = (SSLSocket)sslsf.createSocket(socket, host, port, true);
        /************************
         * re-instate parameters.
         ************************/
        sslParams      = sslc.getDefaultSSLParameters();
        // HTTPS endpoint identification makes the handshake check that the server certificate
        // matches the URL host.
        if (verifyDomain) {
          sslParams.setEndpointIdentificationAlgorithm("HTTPS");
        }
        ssls.setSSLParameters(sslParams);
        /***********************************************************************************
         * This starts handshake. Store / client certs need to be already in place expected.
         ***********************************************************************************/
        ssls.startHandshake();
      }
      catch (SSLException ex) {
        throw ex;
      }
      catch (IOException ex) {
        throw ex;
      }
      finally {
        /****************************************************
         * The socket must not be misused in plain in case of
         * SSL socket construction failed.
         ****************************************************/
        if (ssls == null) {
          // If the TLS socket could not be created, the plain socket is closed so it cannot be
          // used unencrypted.
          socket.close();
        }
      }
    }
    return ssls;
  }
}
