/*
 * Keeps one Instance per native stack pointer in a static table, each holding the current
 * connection, the embedded connection, a thread group for communication threads and a pool of
 * query ids shared by every connection under that pointer. connect builds a connection that starts
 * its own communication thread, wraps it in data streams and, in the disconnected state, runs the
 * version handshake. Each new connection remembers the previous current one as its parent, and
 * close or kill restore it. send writes a request followed by an error record, and receive reads
 * an error record, the reply and a second error record, dropping the connection when the stream
 * fails.
 */
package peltanex.tbx.coman;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Hashtable;

import peltanex.jdbc.TBException;
import peltanex.tbx.GlobMtaId;
import peltanex.tbx.TBIdVector;
import peltanex.tbx.TBStreamInterface;
import peltanex.tbx.TBURL;
import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.TBXTransactionIf;
import peltanex.tbx.java.TBXJavaTransaction;
import peltanex.tbx.requests.TBReqCommvers;
import peltanex.tbx.requests.TBReqDconn;
import peltanex.tbx.requests.TBReqRunSto;
import peltanex.tbx.stypes.TBTypeError;

/**
 *	Connection for COMAN TBX
 */

public final class TBXComanConnection extends TBXConnectionIf {
	/**
	 * Per-pointer state, created lazily by getInstance; the handle is also the map key, which lets
	 * killall remove the entry it belongs to.
	 */
	public static class Instance {
		long                instanceHandle 			= 0;
		TBXComanConnection	embeddedConnection     	= null; // embedded connection
		TBXComanConnection	currentConnection     	= null; // current connection
		ThreadGroup			TBXCommThreadGroup		= null; // current threadgroup
		TBIdVector                  	quids            		= null;
		
		public Instance(long instance)
		{
			this.instanceHandle					= instance;
			this.TBXCommThreadGroup 			= new ThreadGroup("TBXCommThreads" + instanceHandle);
			this.quids 							= new TBIdVector(10, 0x2B18);
		}		
	}
	
	/**
	 * Keyed by the stack pointer of the calling thread, or 0 when none is set; getInstance locks
	 * this table so two threads asking for the same key get the same Instance.
	 */
	public static Hashtable<Long, Instance> Instances = new Hashtable<Long, Instance>();
	
	public static Instance getThreadInstance() {
		Instance inst = getInstance(TBXComanClassLoader.tlStackPtr.get());
		return inst;			
	}
	
	public Instance getInstance() {
		Instance inst = getInstance(pStackPtr);
		return inst;
	}
	
	/**
	 * A null pointer maps to key 0, so all callers without a stack pointer share one Instance; a
	 * missing key creates and stores a new Instance.
	 */
	public static Instance getInstance(Long pStackPtr) {		
		long StackPtr = pStackPtr != null ? pStackPtr.longValue() : 0;
		
		synchronized (Instances) {
			Instance inst = Instances.get(StackPtr);		
			if (inst == null) {
				inst = new Instance(StackPtr);
				Instances.put(StackPtr, inst);
			}
			return inst;			
		}
	}



	/**
	 *	parent-connection. The connection used before
	 */

	private TBXComanConnection						parentConnection = null;

	/**
	 *	streams for sending and receiving
	 */

	private DataInputStream							inputStream;
	private DataOutputStream						outputStream;

	/**
	 *	communication thread
	 */

	private TBXComanCommThread				commThread;

	/**
	 *	<CODE>true</CODE> if this connection was closed
	 */

	private boolean									closed = false;
	
	
	/**
	 *  pointer to stack 
	 */
	
	private Long							pStackPtr = null;	

	/**
	 *  pointer to Thread 
	 */
	
	private Long							pThreadPtr = null;		
	
	
	
	

	/**
	 *	instantiates a new connection
	 *	setup all necessary items and sends the first message to the server
	 */

	private TBXComanConnection(TBURL url) throws SQLException {
		nossl = true;
		// The pointers are captured at construction, so later getInstance and cancel calls use the
		// creator's pointers even when another thread calls them.
		pStackPtr = TBXComanClassLoader.tlStackPtr.get();
		pThreadPtr = TBXComanClassLoader.tlThreadPtr.get();

		Instance inst = getThreadInstance();
		//start communication thread
		commThread = new TBXComanCommThread(inst.TBXCommThreadGroup);
		commThread.pStackPtr = pStackPtr;
		commThread.pThreadPtr = pThreadPtr;
		
		// Both streams read and write through the communication thread rather than through a
		// socket of their own.
		inputStream = new DataInputStream(new TBXComanInputStream(commThread));
		outputStream = new DataOutputStream(new TBXComanOutputStream(commThread));
		commThread.start();

		// The handshake only runs in state 1 and moves to 2. close and kill reset it to 1, which
		// isClosed reports.
		if (dbState == DB_DCONN) {
			// The global id is initialised only when it is not yet set, under its semaphore, so
			// concurrent connects initialise it at most once, with the URL of the first to get the
			// lock.
			synchronized (GlobMtaId.getSemaphore()) {
				if (!GlobMtaId.isInitialized()) {
					GlobMtaId.init(url,-1);				
				}
			}
			
			// Commvers
			this.url = url;
			// Constructing the request performs the version exchange; the comm version stored here
			// later decides whether receive reads counts for failed run-sto replies.
			TBReqCommvers	reqCommvers = new TBReqCommvers(this);
			commVersion             				= reqCommvers.getCommVersion();
			spoolVersion            				= reqCommvers.getSpoolVersion();
			mTBFeatures             				= reqCommvers.getFeatures();
			dbState = DB_CONN;
		}
		
		// connect assigns currentConnection only after this constructor returns, so this still
		// reads the previous connection, which becomes the parent.
		parentConnection = inst.currentConnection;
	}


	public static final TBXComanConnection connect(final TBURL	url)
		throws SQLException {
		Instance inst = getThreadInstance();
		// If the constructor throws, the assignment never happens and the previous connection
		// stays current.
		inst.currentConnection = new TBXComanConnection(url);
		
		return inst.currentConnection;		
	}


	public static final TBXComanConnection getConnection() {
		Instance inst = getThreadInstance();
		if (inst != null)
			return inst.currentConnection;
		else
			return null;
	}


	/**
	 * A second call returns at once. An embedded connection is only unregistered, while a current
	 * one hands over to its parent. closed and the state are set in the finally block, so even a
	 * failed disconnect leaves the connection closed and later sends fail.
	 */
	public final synchronized void close() throws SQLException {
		if (closed)
			return;
		
		Instance inst = getInstance();
		if(inst.embeddedConnection == this) {
			inst.embeddedConnection = null;
		}
		else if (inst.currentConnection == this) {
			inst.currentConnection = parentConnection;
		}		
		
		try {
			new TBReqDconn(this);
			outputStream.close();
			inputStream.close();
		} catch (Exception e) {
			throw TBException.getSQLException(30011, new String[] { e.getMessage()});
		} finally {
			closed = true; // only do this once !
			dbState = DB_DCONN;
		}
	}


	/**
	 * Acts only while a request is in flight; send sets isExecuting and receive clears it.
	 */
	public final void cancelRequest() {
		if (isExecuting) {
			cancel(false);
		}
	}


	/**
	 * Cancels the running request together with its transaction if one is executing, otherwise
	 * aborts the bound transaction; for a TBXComanTransaction that abort always throws 30217.
	 */
	public final void cancelTransaction() throws SQLException {
		if (isExecuting) {
			cancel(true);
		} else if (transaction != null) {
			transaction.abort();
		} else {
			// With nothing bound this gives the error of freeTransaction.
			throw TBException.getSQLException(
				11027,
				new String[] {
					"null (cancelTransaction)",
					url.getUrl()
				}
			);
		}
	}


	/**
	 * The call is static, so the timeout is not tied to this connection's own thread.
	 */
	public final void setQueryTimeout(int timeout) {
		TBXComanCommThread.setQueryTimeout(timeout);
	}


	/**
	 * Unlike close, it sends no disconnect request and swallows stream errors, so it works on a
	 * broken link. The current connection becomes the parent, or null when there is none.
	 */
	private final void kill() throws SQLException {
		try {
			outputStream.close();
		} catch (Exception e) {
			// ignore
		}
		try {
			inputStream.close();
		} catch (Exception e) {
			// ignore
		}
		Instance inst = getInstance();
		closed = true;
		dbState = DB_DCONN;
		if (parentConnection == null) {
			inst.currentConnection = null;
		} else {
			inst.currentConnection = parentConnection;
		}
	}

	/**
	 * Kills only the current connection of the calling thread's instance, then drops the instance,
	 * so the next lookup with that pointer creates a fresh one with a new id pool.
	 */
	public static final void killall() throws SQLException {
		Instance inst = getThreadInstance();
		if(inst.currentConnection != null)
			inst.currentConnection.kill();
		Instances.remove(inst.instanceHandle);
	}


	/**
	 * Binding succeeds when nothing is bound, or when the bound one is a TBXJavaTransaction with
	 * the same taid or a negative taid. For example, bound taid -1 and new taid 7 replaces it;
	 * bound taid 3 and new taid 7 throws 11027 naming 3. A bound non-Java transaction blocks every
	 * rebind.
	 */
	public final synchronized void	bindTransaction(final TBXTransactionIf trans)
		throws SQLException {
		if(	(transaction == null) ||
			(	(transaction instanceof TBXJavaTransaction) &&
				(	(transaction.getTaid() == trans.getTaid()) ||
					(transaction.getTaid() < 0)
				)
			)
		) {
			transaction = trans;
			return;
		}
		throw TBException.getSQLException(
			11027,
			new String[] {
				Integer.toString(transaction.getTaid()) + " (bindTransaction)",
				url.getUrl()
			}
		);
	}


	/**
	 * The argument is not compared; whatever transaction is bound is released.
	 */
	public final void	freeTransaction(final TBXTransactionIf trans)
		throws SQLException {
		if (transaction != null) {
			this.transaction = null;
		} else {
			throw TBException.getSQLException(
				11027,
				new String[] {
					"null (freeTransaction)",
					url.getUrl()
				}
			);
		}
	}


	/**
	 *	sends a request to the server
	 *
	 *	@param	outObject	the request
	 */

	public final void send( final TBStreamInterface outObject )
		throws SQLException {
		TBException	aIgnoredException	= null;

		// A closed or killed connection has no server side left to answer.
		if (closed)
			throw TBException.getSQLException(30020);
		// After a successful send isExecuting stays true, so a cancel can reach the request until
		// receive's finally clears it; here it is cleared only on failure.
		isExecuting				= true;
		try {
			try {
				outObject.write( outputStream, this );
			} catch (SQLException aInnerException) {
				// A TBException flagged to be ignored on requests does not stop the send; its code
				// and message go into the error record written next, so the server sees the
				// failure instead of an empty record.
				if(	(aInnerException instanceof TBException) &&
					((TBException)aInnerException).getIgnoreOnRequests()
				) {
					aIgnoredException = (TBException)aInnerException;
				} else {
					throw aInnerException;
				}
			}
			TBTypeError error = ( aIgnoredException == null)
				? new TBTypeError()
				: new TBTypeError(
					aIgnoredException.getErrorCode(),
					aIgnoredException.getMessage()
				);
			error.write( outputStream, this );
			outputStream.flush();
		} catch (SQLException ex) {
			isExecuting     = false;
			throw ex;
		} catch (IOException ex) {
			isExecuting     = false;
			throw TBException.getSQLException(30209, new String[] { ex.getMessage()});
		}
	}


	/**
	 *	receives a reply from the server
	 *
	 */

	public final void	receive(TBStreamInterface inObject)
	throws SQLException {
		try {
			SQLException  ex;
			TBException   aIgnoredException = null;
			TBTypeError   ee                = new TBTypeError();
	
			// The reply starts with an error record; on a nonzero code the reply body is not read.
			ee.read(inputStream, this);
			if (ee.getErrorCode() != 0) {
				// With a comm version above 10, a failed run-sto reply still carries counts, which
				// are read into the request before the error is thrown.
				if(inObject instanceof TBReqRunSto && getCommVersion() > 10) {
					((TBReqRunSto)inObject).getCounts().read(inputStream, this);
				}
				// A query timeout takes precedence over the server's error and skips
				// handleHardError.
				if (commThread.wasQueryTimeout()) {
					ex = TBException.getSQLException(30305);
				} else {
					ex = TBException.getSQLException(ee.getErrorMessage(),ee.getErrorCode());
					handleHardError(ex);
				}
				throw ex;
			}
			try {
				inObject.read(inputStream, this);
			} catch (SQLException aInnerException) {
				// The ignorable exception is held until the trailing record has been read, keeping
				// the stream aligned for the next request; a nonzero trailer is thrown in its
				// place.
				if(	(aInnerException instanceof TBException) &&
					((TBException) aInnerException).getIgnoreOnRequests()
				) {
					aIgnoredException = (TBException)aInnerException;
				} else {
					throw aInnerException;
				}
			}
			ee.read(inputStream, this);
			if (ee.getErrorCode() != 0) {
				ex = TBException.getSQLException(ee.getErrorMessage(), ee.getErrorCode());
				handleHardError(ex);
				throw ex;
			}
			if ( aIgnoredException != null) {
				handleHardError(aIgnoredException);
				throw aIgnoredException;
			}
		} catch (IOException ex) {
			kill();
			throw TBException.getSQLException(30209, new String[] { ex.getMessage()});
		} catch (SQLException ex) {
			// Only 30036 drops the connection. Other errors, the server's too, are rethrown as they are.
			if (ex.getErrorCode() == 30036) {
				kill();
			}
			throw ex;
		} catch (Throwable ex) {
			// Anything else drops the connection and becomes 30209 with its class name.
			kill();
			throw TBException.getSQLException(30209,
				new String[] {ex.getClass().getName() + " : " + ex.getMessage()});
		} finally {
			// Cleared on every path, success or failure.
			isExecuting            = false;
		}
	}


	/**
	 * Kernel versions below 3 take no arguments; later ones pass whether to cancel the transaction
	 * plus as many of the captured pointers as are set.
	 */
	void cancel(boolean cancelTA) {
		if (	TBXComanClassLoader.pKernVers < 3	){
			TBXComanCommThread.tbcancel();
		} else {
			if(pStackPtr != null) {
				if(pThreadPtr != null)
					TBXComanCommThread.tbcancel(cancelTA, pStackPtr.longValue(), pThreadPtr.longValue());
				else
					TBXComanCommThread.tbcancel(cancelTA, pStackPtr.longValue());
			}
			else
				TBXComanCommThread.tbcancel(cancelTA);
		}
	}
	
	/**
	 * Ids come from the instance pool shared by all connections with the same stack pointer;
	 * freeQuid returns an id to that pool.
	 */
	public int getQuid() throws SQLException {
		return (getInstance().quids.getId());
	}
	public void freeQuid(int id) {
		getInstance().quids.freeId(id);
	}

	
	
}
