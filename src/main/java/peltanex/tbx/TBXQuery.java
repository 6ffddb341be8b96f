/*
 * Runs one statement over a connection, choosing the server request by the class code passed to
 * the constructor: load, DDL (for external create/alter, also uploading a local file into the
 * @@sysexternal catalog), spool, lock, tbmode, and everything else as an MQL/DML request or a
 * cursor. run is the entry point and open is the cursor path it shares. Both store the server's
 * query descriptor in queryDesc, which isQuerySelectClass and isReturningClass then read, so those
 * need a prior run or open. Spool statements move a file between client and server, and fetch or
 * send blob contents piece by piece as listed in a temporary blob list file. External DDL and
 * spools run in a spawned temporary transaction that is committed on success or aborted on
 * failure, after which the caller's transaction is begun again.
 */
package peltanex.tbx;

import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Hashtable;
import java.util.StringTokenizer;

import peltanex.jdbc.TBException;
import peltanex.jdbc.TBTypeProperties;
import peltanex.tbx.requests.TBReqBlSpin;
import peltanex.tbx.requests.TBReqClose;
import peltanex.tbx.requests.TBReqCursorOpen;
import peltanex.tbx.requests.TBReqDML;
import peltanex.tbx.requests.TBReqEval;
import peltanex.tbx.requests.TBReqGetBlob;
import peltanex.tbx.requests.TBReqRuSpc;
import peltanex.tbx.requests.TBReqRuSpf;
import peltanex.tbx.requests.TBReqRuSpr;
import peltanex.tbx.requests.TBReqRunDDL;
import peltanex.tbx.requests.TBReqRunLCK;
import peltanex.tbx.requests.TBReqRunLoad;
import peltanex.tbx.requests.TBReqRunMQL;
import peltanex.tbx.requests.TBReqTbMode;
import peltanex.tbx.stypes.TBTypeCt;
import peltanex.tbx.stypes.TBTypeQd;
import peltanex.tbx.types.helpers.BlobStream;
import peltanex.tbx.types.helpers.TBObject;

public class TBXQuery {

	/**
	 * Reset to null at the start of run and filled by whichever request ran last; the query type
	 * it reports drives the class tests below and the spool direction.
	 */
	protected TBTypeQd queryDesc;
	protected final String statement;
	/**
	 * Compared against the class codes in run's switch; any code without its own case label
	 * (DMLCL, MQLCL, or 0 from the protected constructor) takes the default MQL branch.
	 */
	protected final int statementType;

	// statement class codes; 22 is the spool class

	private static final int DDLCL = 15;
	/**
	 * Query type from the spool descriptor: when it equals this value, run_spool spools out to a
	 * client file; any other type spools in.
	 */
	private static final int SPOOL_FILE = 21;
	private static final int SPCL = 22;
	private static final int DMLCL = 33;
	/**
	 * SEL_TYPE through MQLCL (41..42) is the select range tested by isQuerySelectClass; these
	 * codes are compared with the descriptor's query type, not with statementType.
	 */
	private static final int SEL_TYPE = 41;
	private static final int MQLCL = 42;
	private static final int TBMODECL = 49;
	private static final int LCKCL = 52;
	private static final int LOADCL = 68;

	/**
	 * The four external codes 122..125 form the range isLoadExternalClass tests; CREATEEXTERNAL
	 * and ALTEREXTERNAL are also case labels in run, where they request a temporary transaction.
	 */
	public static final int CREATEEXTERNAL = 122;
	public static final int CREATEEXTSRC = 123;
	public static final int ALTEREXTERNAL = 124;
	public static final int ALTEREXTSRC = 125;
	private static final int CALL_TYPE = 141;
	/**
	 * UPD_RETURNING..INS_RETURNING (220..222, including 221) count both as select class and as
	 * returning class.
	 */
	private static final int UPD_RETURNING = 220;
	private static final int INS_RETURNING = 222;

	// maps the leading keyword of a statement to its class code
	public static Hashtable<String, Integer> keyTab = new Hashtable<String, Integer>();

	static {
		// Both DML keywords (delete, insert, merge, truncate, update) and select/call/gentree map
		// to codes that have no case in run, so all of them go through the default MQL branch.
		keyTab.put("alter", DDLCL);
		keyTab.put("boot", DDLCL);
		keyTab.put("call", MQLCL);
		keyTab.put("create", DDLCL);
		keyTab.put("delete", DMLCL);
		keyTab.put("deregister", DDLCL);
		keyTab.put("drop", DDLCL);
		keyTab.put("dump", DDLCL);
		keyTab.put("export", DDLCL);
		keyTab.put("flush", DDLCL);
		keyTab.put("gentree", MQLCL);
		keyTab.put("grant", DDLCL);
		keyTab.put("insert", DMLCL);
		keyTab.put("load", LOADCL);
		keyTab.put("lock", LCKCL);
		keyTab.put("merge", DMLCL);
		keyTab.put("migrate", DDLCL);
		keyTab.put("publish", DDLCL);
		keyTab.put("register", DDLCL);
		keyTab.put("revoke", DDLCL);
		keyTab.put("select", MQLCL);
		keyTab.put("shutdown", DDLCL);
		keyTab.put("spool", SPCL);
		keyTab.put("tbmode", TBMODECL);
		keyTab.put("truncate", DMLCL);
		keyTab.put("unload", LOADCL);
		keyTab.put("unlock", LCKCL);
		keyTab.put("update", DMLCL);

	}

	/**
	 * Leaves statement null and statementType 0, so run on such an instance takes the default MQL
	 * branch.
	 */
	protected TBXQuery() {
		statement = null;
		statementType = 0;
	}

	public TBXQuery(String stmt, int type) throws SQLException {
		statement = stmt;
		statementType = type;
	}

	public final String getStatement() {
		return statement;
	}

	/**
	 * Spawns and begins a temporary transaction only when trans reports id -1, first committing
	 * trans; otherwise it returns null and callers run directly in trans.
	 */
	private final TBXTransactionIf makeTempTA(TBXConnectionIf con, TBXTransactionIf trans)
	        throws SQLException {
		TBXTransactionIf tempta = null;
		if (trans.getTaid() == -1) {
			// ta not yet started so nothing to commit
			trans.commit();
			tempta = trans.spawn((short) 1, (short) 3);
			tempta.tryBeginTA(con);
		}
		return tempta;
	}

	/**
	 * Returns null so callers can assign it back to tempta; that makes the later commitTempTA in
	 * their finally block a no-op after an abort.
	 */
	private final TBXTransactionIf abortTempTA(TBXConnectionIf con, TBXTransactionIf trans,
	        TBXTransactionIf tempta) throws SQLException {
		if (tempta != null) {
			tempta.abort();
			trans.tryBeginTA(con);
		}
		return null;
	}

	/**
	 * With a null tempta (none spawned, or already aborted) nothing happens; otherwise the
	 * temporary work is committed and the caller's transaction begun again.
	 */
	private final TBXTransactionIf commitTempTA(TBXConnectionIf con, TBXTransactionIf trans,
	        TBXTransactionIf tempta) throws SQLException {
		if (tempta != null) {
			tempta.commit();
			trans.tryBeginTA(con);
		}
		return null;
	}

	/**
	 * Returns a TBXCursor for select-class statements run with mode other than -1; otherwise an
	 * Integer row count. Mode -1 is the update-only path that refuses selects.
	 */
	public final Object run(TBXTransactionIf trans, TBXConnectionIf con, int mode, int maxRows)
	        throws SQLException {
		TBXTransactionIf tempta = null;
		// must be used because of load,unload,service calls,ddl etc
		// which is also available via select query
		TBXTransactionIf currta = null;
		// Default result for branches that never set retVal (load, lock, tbmode, plain DDL): 0
		// when mode is -1, else -1.
		int retVal = mode == -1 ? 0 : -1;
		queryDesc = null; // reset member
		// The caller's transaction is begun before any request, so every branch that does not
		// spawn a temporary one runs inside it.
		trans.tryBeginTA(con);
		switch (statementType) {
			case LOADCL:
				new TBReqRunLoad(con, trans, statement);
				break;
			case CREATEEXTERNAL:
			case ALTEREXTERNAL:
			case DDLCL:
				try {
					if ((statementType == ALTEREXTERNAL) || (statementType == CREATEEXTERNAL)) {
						// start temp transaction
						tempta = makeTempTA(con, trans);
					}
					
					// All later requests in this branch, including the catalog update and its
					// cleanup, use currta so they commit or abort together with the DDL.
					currta = tempta != null ? tempta : trans;
					
					TBReqRunDDL ddlReq = new TBReqRunDDL(con, currta, statement);
					queryDesc = ddlReq.getQueryDescriptor();
					// Only external-type DDL (query types 122..125) that names a local file
					// uploads that file's bytes into the catalog row.
					if (isLoadExternalClass() && ddlReq.getFileName().length() > 0) {
						// try to register or update
						char which = (queryDesc.getQueryType() == CREATEEXTERNAL ||
						        queryDesc.getQueryType() == ALTEREXTERNAL) ? 'r'
						                : 's';
						FileInputStream fis = null;
						try {
							// Targets the catalog row whose blob and lastmodified are still NULL;
							// exactly one such row must match or error 30011 is raised.
							TBXStoredQuery sq = new TBXStoredQuery(
							        "update \"@@sysexternal\" set "
							                + which
							                + "blob=?, lastmodified=currentdate where "
							                + which + "blob=NULL and lastmodified=NULL", con);
							File fin = new File(ddlReq.getFileName());
							try {
								fis = new java.io.FileInputStream(fin);
							}
							catch (FileNotFoundException e) {
								// does not exist, raise an error
								throw TBException.getSQLException(1813, new String[] {
										e.getMessage()
								});
							}
							// The wrapper follows the parameter's declared type; if the connection
							// has none for it, the preferred type for LONGVARBINARY is used
							// instead.
							int type = sq.getParameterType(1);
							TBObject aTBWrapper = null;
							try {
								aTBWrapper = con.getWrapper(type);
							}
							catch (SQLException exc) {
								/* no wrapper for this type, therefore create a blob */
							}
							if (aTBWrapper == null) {
								aTBWrapper = con.getWrapper(TBTypeProperties.getPreferredTBType(Types.LONGVARBINARY));
							}
							aTBWrapper.setBinaryStream(fis, (int) fin.length());

							sq.setObject(1, aTBWrapper);
							int res = sq.run(currta);
							if (res != 1) {
								// should never happen
								throw TBException.getSQLException(
								        30011,
								        new String[] {
											"inconsistent system catalog 'sysexternal'"
								        });

							}
						} catch (SQLException e) {
							// delete the blob if necessary
							try {
								// On any SQL failure the row still holding NULL blob and
								// lastmodified is deleted through a nested run with mode -1; a
								// failure of that delete is swallowed so the original exception is
								// the one rethrown.
								String del = "delete from \"@@sysexternal\" where " + which
										+ "blob=NULL and lastmodified=NULL";
								TBXQuery q = new TBXQuery(del, DMLCL);
								q.run(currta, con, -1, maxRows);
							}
							catch (SQLException e1) {
								// ignored, the original error is rethrown
							}
							throw e;
						}
						finally {
							try {
								if (fis != null) {
									fis.close();
								}
							} catch (IOException e) {
								// little harm for ignoring
							}
						}
					}
				} catch (SQLException ex) {
					// After abortTempTA sets tempta to null, the finally block below commits
					// nothing.
					tempta = abortTempTA(con, trans, tempta);
					throw ex;
				} finally {
					tempta = commitTempTA(con, trans, tempta);
				}
				break;
			case SPCL:
				// Holding the connection's monitor keeps two spool statements on the same
				// connection from running at once.
				synchronized (con) {
					// spool and load operations operate on global connection
					// level
					try {
						// Spools always try for a temporary transaction, unlike DDL, which does so
						// only for external create/alter.
						tempta = makeTempTA(con, trans);
						currta = tempta != null ? tempta : trans;
						TBReqRuSpc spoolReq = new TBReqRuSpc(con, currta, statement);
						queryDesc = spoolReq.getQueryDescriptor();
						retVal = run_spool(spoolReq, currta, con);
					}
					catch (SQLException ex) {
						tempta = abortTempTA(con, trans, tempta);
						throw ex;
					} finally {
						tempta = commitTempTA(con, trans, tempta);
					}
					break;
				}
			case LCKCL:
				new TBReqRunLCK(con, trans, statement);
				break;
			case TBMODECL:
				new TBReqTbMode(con, statement);
				break;
			default: // MQL
				// executeUpdate path: the statement runs once without a cursor, and the row count
				// from the server is returned.
				if (mode == -1) {
					TBReqRunMQL mqlReq = new TBReqRunMQL(con, trans, statement);
					queryDesc = mqlReq.getQueryDescriptor();
					if (isQuerySelectClass()) {
						// executeUpdate is not supported
						throw TBException.getSQLException(30009);
					}
					retVal = mqlReq.getCount().getNTuples();
				} else {
					// isSel is false here, so open never raises 30021 for this call; non-select
					// statements are handled below by evaluating the count.
					TBXCursor cur = open(trans, con, mode, maxRows, false);
					if (isQuerySelectClass()) {
						return cur;
					}
					// some INSERT Queries have SELECT like
					// behaviour
					TBReqEval req = new TBReqEval(con, queryDesc);
					cur.close(true); // cur updates transaction
									 // queries of its own
					retVal = req.getNTuples();
				}
		}
		return retVal;
	}

	/**
	 * Mode 0 opens a fast-forward cursor through a DML request, any other mode a regular cursor
	 * open with that mode; isSel makes non-select statements fail with 30021.
	 */
	public final TBXCursor open(TBXTransactionIf trans, TBXConnectionIf con, int mode,
	        int maxRows, boolean isSel) throws SQLException {
		TBXCursor curs = null;
		trans.tryBeginTA(con);
		// The quid from the connection is released here only on failure, including the 30021
		// rejection below.
		int quid = con.getQuid();
		try {
			if (mode == 0) {
				// fast forward cursor
				// => use DML request
				TBReqDML req = new TBReqDML(con, trans, statement, quid);
				queryDesc = req.getQueryDescriptor();
				curs = new TBXCursor(con, trans, queryDesc, mode, maxRows);
				// set fetched tuples
				if (con.supportsFeature(TBFeatures.SEND_ROWBUFFER_WITH_OPEN_BIT)) {
					// set pre-fetched tuples
					curs.tuples = req.getTupleBuffer();
					curs.closedOnServer = req.isClosed();
				}
			} else {
				TBReqCursorOpen req = new TBReqCursorOpen(con, trans, statement, quid, mode);
				queryDesc = req.getQueryDescriptor();
				curs = new TBXCursor(con, trans, queryDesc, mode, maxRows);
				// set fetched tuples
				if (con.supportsFeature(TBFeatures.SEND_ROWBUFFER_WITH_OPEN_BIT)) {
					// set pre-fetched tuples
					curs.getTuplesFromCursor(req);
					curs.closedOnServer = req.isClosed();
				}
			}
			// The server-side query is closed before the error so its resources are not left open;
			// the catch below then frees the quid.
			if (isSel && !isQuerySelectClass()) {
				new TBReqClose(con, quid, queryDesc);
				throw TBException.getSQLException(30021);
			}
			return curs;
		}
		catch (SQLException ex) {
			con.freeQuid(quid);
			throw ex;
		}
	}

	/**
	 * Select class means CALL_TYPE (141), 41..42, or 220..222; for example query type 42 or 221
	 * returns true, 33 returns false.
	 */
	public final boolean isQuerySelectClass() {
		int queryType = queryDesc.getQueryType();
		if (queryType == CALL_TYPE ||
		        TBXQuery.SEL_TYPE <= queryType && queryType <= TBXQuery.MQLCL ||
		        UPD_RETURNING <= queryType && queryType <= INS_RETURNING) {
			return true;
		}
		return false;
	}

	public final boolean isReturningClass() {
		int queryType = queryDesc.getQueryType();
		if (UPD_RETURNING <= queryType && queryType <= INS_RETURNING) {
			return true;
		}
		return false;
	}

	/**
	 * True for query types 122 to 125 inclusive, i.e. both external and external-source
	 * create/alter.
	 */
	private final boolean isLoadExternalClass() {
		int queryType = queryDesc.getQueryType();
		if (CREATEEXTERNAL <= queryType && queryType <= ALTEREXTSRC) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the tuple count reported by the spool request; any IOException is turned into error
	 * 1813 with the stack trace text and reported to the connection as a hard error before being
	 * thrown.
	 */
	private final int run_spool(TBReqRuSpc spool, TBXTransactionIf trans, TBXConnectionIf conn)
	        throws SQLException {
		TBTypeQd desc = spool.getQueryDescriptor();
		String fileName = spool.getFileName();
		int aReturnVal = 0;
		boolean spinLocalFile = false;
		// An empty name means no local file is involved: the spool-in request is sent with null
		// streams and no blob list is read.
		if (fileName.length() == 0) {
			spinLocalFile = true;
		} else if (File.separatorChar != '/') {
			fileName = fileName.replace('/', File.separatorChar);
		}
		if (desc.getQueryType() == SPOOL_FILE) {
			/* spool file is in current directory on the server side. Therefore,
			 * transfer it to the client (i.e. execute a spool out). */
			File aTmpFile = null;
			OutputStream out1 = null;
			OutputStream out2 = null;
			try {
				// Temporary blob list: the spool request writes one entry per blob into it, and
				// spoolOutBlobs reads it back to fetch each blob.
				aTmpFile = File.createTempFile("tbtmp", ".blf");
				aTmpFile.deleteOnExit();
				// file deleted if Java stops or explicitly by delete
				out1 = new FileOutputStream(fileName);
				out2 = new FileOutputStream(aTmpFile);
				TBReqRuSpf spoolFileReq = new TBReqRuSpf(conn, trans, out2, out1, desc);
				if (spoolFileReq.mustSendBlobs()) {
					spoolOutBlobs(trans, conn, fileName, aTmpFile, desc.getQuid());
				}
				// Closed before reading the count so the spool file is complete; the finally block
				// closes again quietly and deletes the temporary list.
				out1.close();
				out2.close();
				aReturnVal = spoolFileReq.getNTuples();
			}
			catch (IOException e) {
				CharArrayWriter writer = new CharArrayWriter();
				e.printStackTrace(new PrintWriter(writer));
				SQLException ex = TBException.getSQLException(1813, new String[] {
					writer.toString()
				});
				conn.handleHardError(ex);
				throw ex;
			} finally {
				closeQuietly(out1);
				closeQuietly(out2);
				try {
					if (aTmpFile != null) {
						aTmpFile.delete();
					}
				} catch (Exception e) {
					// little harm ignoring exception - temporarily created file will stay
					// in java.io.tmpdir
				}
			}
		} else {
			File aTmpFile = null;
			InputStream aInputStream = null;
			FileOutputStream aOutputStream = null;
			FileReader aBlobFileReader = null;
			try {
				if (!spinLocalFile) {
					aTmpFile = File.createTempFile("tbtmp", ".blf");
					aTmpFile.deleteOnExit();
					// file deleted if Java stops or explicitly by delete
					aInputStream = new FileInputStream(fileName);
					aOutputStream = new FileOutputStream(aTmpFile);
					// The reader is opened on the temporary file before the request writes into it
					// through aOutputStream, and spoolInBlobs later reads the entries from it.
					aBlobFileReader = new FileReader(
					        aTmpFile); // concatenate file for
					// blobs with empty line as seperator
					TBReqRuSpr spoolFileReq = new TBReqRuSpr(conn, trans, aInputStream,
					        aOutputStream);
					
					if (spoolFileReq.mustSendBlobs()) {
						TBTypeCt aCt = new TBTypeCt();
						spoolInBlobs(trans, conn, aBlobFileReader, fileName, aCt);
					}
					aInputStream.close();
					aOutputStream.close();
					aBlobFileReader.close();

					aReturnVal = spoolFileReq.getNTuples();
				}
				else {
					TBReqRuSpr spoolFileReq = new TBReqRuSpr(conn, trans, null, null);
					aReturnVal = spoolFileReq.getNTuples();
				}
			}
			catch (IOException e) {
				CharArrayWriter writer = new CharArrayWriter();
				e.printStackTrace(new PrintWriter(writer));
				SQLException ex = TBException.getSQLException(1813, new String[] {
					writer.toString()
				});
				conn.handleHardError(ex);
				throw ex;
			} finally {
				closeQuietly(aInputStream);
				closeQuietly(aOutputStream);
				closeQuietly(aBlobFileReader);
				try {
					if (aTmpFile != null) {
						aTmpFile.delete();
					}
				} catch (Exception e) {
					/* See comment above at other occurrence. */
				}
			}
		}
		return aReturnVal;
	}

	/**
	 * Turns '/' into the platform separator and resolves a relative name against the JVM's working
	 * directory.
	 */
	private final String getAbsName(String aFileName) {
		String aModifiedFileName = aFileName.replace('/', File.separatorChar);
		File aFile = new File(aModifiedFileName);
		return aFile.getAbsolutePath();
	}

	/**
	 * Each blob list line names one blob on the server and the client file to write it to; blob
	 * files are placed relative to the spool file's directory, and the list file blfp is deleted
	 * when this returns.
	 */
	private final void spoolOutBlobs(TBXTransactionIf trans, TBXConnectionIf conn, String spfn,
	        File blfp, int quid) throws SQLException {
		String aSpoolFileName = spfn;
		File aBlobFilePt = blfp;
		int aBlobLength = 0;
		int aBlobSegNo = 0;
		int aBlobHighAddr = 0;
		short aBlobLowAddr = 0;
		byte aBlobConnID = 0;
		byte aBlobType = 0; // normal blob
		byte aBlobSType = 0;

		String aBlobFileName = new String();
		BufferedReader aBlobFileReader = null;
		OutputStream aOutputStream = null;
		try {
			aBlobFileReader = new BufferedReader(new FileReader(aBlobFilePt));
			String aLine = null;
			File aHelpFile = null; // help file used for determining parent directory
			BlobStream aBlobStream = null;
			String aBlobDirectory = null;
			String aBlobFileAbsName = null;

			// blob file name of the previous entry, so that the rest of a
			// blob can be written into a file previously written to
			String aOpenFileName = new String();

			// Defaults mean no offset spec: flag 0, start and stop -1; mOffspecElems is replaced
			// by the array from parseOffsetSpec when a line carries a spec.
			int[] offspecElems = new int[3];
			offspecElems[1] = -1;
			offspecElems[2] = -1;
			// store offset specification
			int[] mOffspecElems = offspecElems;

			while ((aLine = aBlobFileReader.readLine()) != null) {
				try {
					// Remembers the previous entry's file name so a blob continued in the same
					// file can keep writing to the stream already open.
					aOpenFileName = aBlobFileName;
					StringTokenizer st = new StringTokenizer(aLine, " ");
					// Token order grows with the spool version: length, connection id (v2+),
					// segment number, T/other for subtype 0/1 (v3+, else 1), high and low address,
					// C for type 1 (v4+), then the file name with an optional "<...>" prefix
					// (v1+).
					aBlobLength = Integer.parseInt(st.nextToken());
					if (conn.getSpoolVersion() >= 2) {
						aBlobConnID = Byte.parseByte(st.nextToken());
					}
					aBlobSegNo = Integer.parseInt(st.nextToken());
					if (conn.getSpoolVersion() >= 3) {
						if (st.nextToken().equals("T")) {
							aBlobSType = 0;
						} else {
							aBlobSType = 1;
						}
					} else {
						aBlobSType = 1;
					}
					aBlobHighAddr = Integer.parseInt(st.nextToken());
					aBlobLowAddr = Short.parseShort(st.nextToken());
					if (conn.getSpoolVersion() >= 4) {
						if (st.nextToken().equals("C")) {
							aBlobType = 1;
						} else {
							aBlobType = 0;
						}

					}
					mOffspecElems[0] = 0;
					mOffspecElems[1] = -1;
					mOffspecElems[2] = -1;
					if (conn.getSpoolVersion() >= 1) {
						aBlobFileName = st.nextToken();
						if (aBlobFileName.startsWith("<") == true) {
							// yes it is a offset specification
							mOffspecElems = parseOffsetSpec(aBlobFileName.substring(1));
							// skip offset specification for getting complete filename
							aBlobFileName = aBlobFileName.substring(aBlobFileName.indexOf(">") + 1);
						}
					} else {
						aBlobFileName = st.nextToken();
					}
					aBlobFileName = aBlobFileName.replace('/', File.separatorChar);
				}
				catch (Exception ex) {
					// Any missing or non-numeric token ends the spool with error 1904 naming the
					// offending line.
					throw TBException.getSQLException(1904,
					        new String[] {
						        aLine
					        });
				}
				// An entry without a valid offset spec (flag 0) starts a new output file; one with
				// a spec starts a new file only if this condition's first part holds, with a start
				// offset of 0 or -1, so later pieces append to the file already open.
				if (((aBlobFileName != "") && (aBlobFileName != aOpenFileName) && (mOffspecElems[1] == 0 || mOffspecElems[1] == -1)) || mOffspecElems[0] == 0) {
					if (aOutputStream != null) {
						/* close file if not NULL */
						aOutputStream.close();
					}
					aBlobFileAbsName = getAbsName(aSpoolFileName);
					File aFile = new File(aBlobFileAbsName);
					aBlobDirectory = aFile.getParent() + File.separator;
					// blob file name is relative to the spool file's directory
					String aFileToSpoolIn = new String(aBlobDirectory + aBlobFileName);
					aFile = new File(aFileToSpoolIn);
					// Names that resolve outside the spool file's directory, such as ../x.bin, are
					// rejected with 1904.
					if (!isInsideDirectory(aFile, new File(aBlobDirectory))) {
						throw TBException.getSQLException(1904,
						        new String[] {
							        aLine
						        });
					}
					aHelpFile = new File(aFile.getParent());
					// Creates only the last missing directory level; if more are missing, the open
					// below fails and is reported as 1813.
					aHelpFile.mkdir();
					aOutputStream = new FileOutputStream(aFileToSpoolIn);
				}
				aBlobStream = new BlobStream(conn, quid, aBlobLength, aBlobSegNo, aBlobSType,
				        (byte) 1, aBlobHighAddr, aBlobLowAddr, aBlobConnID, aBlobType);
				// Fetches this blob or piece from the server and appends it to the current output
				// stream.
				new TBReqGetBlob(conn, quid, aBlobStream, aOutputStream);
			}
			if (aOutputStream != null) {
				/* close the last opened blob file */
				aOutputStream.close();
			}
		}
		catch (IOException e) {
			SQLException ex = TBException.getSQLException(1813, new String[] {
				e.getMessage()
			});
			conn.handleHardError(ex);
			throw ex;
		} finally {
			closeQuietly(aOutputStream);
			aBlobFilePt.delete();
			closeQuietly(aBlobFileReader);
		}
	}

	private static void closeQuietly(Closeable aCloseable) {
		if (aCloseable != null) {
			try {
				aCloseable.close();
			} catch (IOException e) {
				// already closed or error in close
			}
		}
	}

	/**
	 * Compares canonical paths with a trailing separator added, so /data/spool does not count as
	 * containing /data/spoolx/f; a canonicalisation failure surfaces as IOException.
	 */
	private static boolean isInsideDirectory(File aFile, File aDirectory) throws IOException {
		String aBase = aDirectory.getCanonicalPath();
		if (!aBase.endsWith(File.separator)) {
			aBase = aBase + File.separator;
		}
		return aFile.getCanonicalPath().startsWith(aBase);
	}

	/**
	 * Parses the text after "<": "10:20>f" gives {2, 10, 20}, "20>f" gives {1, -1, 20}; a value
	 * below -1 or three or more colon parts leaves flag 0, and a non-number throws, which callers
	 * turn into 1904.
	 */
	private final int[] parseOffsetSpec(String aOffsetString) throws Exception {

		int[] aRetVal = new int[3];
		aRetVal[0] = 0; // indicates error of offset
		aRetVal[1] = -1; // indicates start offset
		aRetVal[2] = -1; // indicates stop offset
		StringTokenizer aStringTokenizer = new StringTokenizer(aOffsetString, ">", false);

		// Only the part before the first '>' is parsed; without a '>' the whole string is used.
		if (aOffsetString.indexOf(">") != -1) {
			// we have two stop chars
			aOffsetString = aStringTokenizer.nextToken();
		}
		aStringTokenizer = new StringTokenizer(aOffsetString, ":", false);
		if (aStringTokenizer.countTokens() == 1) {
			// set offset
			aOffsetString = aStringTokenizer.nextToken();
			aRetVal[2] = Integer.parseInt(aOffsetString);
			if (aRetVal[2] >= (-1)) {
				aRetVal[0] = 1;
			}
		}
		else if (aStringTokenizer.countTokens() == 2) {
			aRetVal[1] = Integer.parseInt(aStringTokenizer.nextToken());
			aRetVal[2] = Integer.parseInt(aStringTokenizer.nextToken());
			if ((aRetVal[2] >= (-1)) && (aRetVal[1] >= (-1))) {
				aRetVal[0] = 2;
			}
		}
		return aRetVal;
	}

	/**
	 * Reads the blob list and sends each listed file or file range to the server in order, then
	 * makes one last call with flag 0 once the list ends; a missing file is reported as hard error
	 * 1813, and 1 is returned on success.
	 */
	private final Integer spoolInBlobs(TBXTransactionIf trans, TBXConnectionIf conn,
	        Reader bReader, String fname, TBTypeCt aCt) throws
	        SQLException, IOException {

		String aLine = null; // each single line
		String aAbsPath = null; // path from spoolfile

		String aRelBlobFileName = new String();
		String aAbsBlobFileName = new String();
		String aOpenFile = new String("");
		int[] aOffspecElems = new int[3];
		aOffspecElems[0] = 0;
		aOffspecElems[1] = -1;
		aOffspecElems[2] = -1;
		int aReadBytes = 0;
		byte aFlag;
		aFlag = 1;
		boolean isClob = false;
		FileInputStream aBlobFileInputStream = null;
		try {
			
			BufferedReader aLineReader = new BufferedReader(bReader); // concatenate file for blobs with empty line as seperator

			while (aFlag == 1) // there are more blobs that we have to send.
			{
				aLine = aLineReader.readLine();
				// An empty line in the list is an error (1904), while end of input ends the loop.
				if (aLine != null && aLine.length() == 0) {
					throw TBException.getSQLException(1904,
					        new String[] {
						        "empty line in blob file"
					        });
				}
				if (aLine == null) {
					/* last line has been detected */
					aFlag = 0;
					aOffspecElems[0] = 0;
					aOffspecElems[1] = -1;
					aOffspecElems[2] = -1;
				}
				else {
					// From spool version 4 each line starts with a type letter and one separator
					// character: C marks a CLOB, and the first two characters are dropped.
					if (conn.getSpoolVersion() >= 4) {
						// path or possible offset specification
						if (aLine.startsWith("C"))
						{
							isClob = true;
						}
						else
							isClob = false;
						aLine = aLine.substring(2).trim(); // skip the first token
					}
					if (aLine.startsWith("<") == true) {
						// yes it is a offset specification
						try {
							aOffspecElems = parseOffsetSpec(aLine.substring(1));
							// A spec with nothing after '>' has an empty file name, which
							// continues reading from the file already open.
							if (aLine.indexOf(">") + 1 == aLine.length()) {
								aRelBlobFileName = "";
							}
							else {
								aRelBlobFileName = aLine.substring(aLine.indexOf(">") + 1);
							}
						}
						catch (Exception ex) {
							throw TBException.getSQLException(1904,
							        new String[] {
								        aLine
							        });
						}
					}
					else {
						aRelBlobFileName = aLine;
						aOffspecElems[0] = 0;
						aOffspecElems[1] = -1;
						aOffspecElems[2] = -1;
					}
					String aAbsoluteName = getAbsName(fname);
					File aFile = new File(aAbsoluteName);
					aAbsPath = aFile.getParent() + File.separator;
					/* use the basic get File Name and give it to new File */
					aAbsBlobFileName = getAbsName(aRelBlobFileName); // in case the blob file name in spool file is itself an absolute path
					aFile = new File(aAbsBlobFileName); // check this paths existence
					if (!aFile.exists()) {
						// if file does not exist, the absolute name is aAbsPath + relative name
						if (aRelBlobFileName != "") {
							aAbsBlobFileName = aAbsPath + aRelBlobFileName;
						}
					}
					// Without an offset spec, or for a different non-empty file, the previous
					// stream is closed so a fresh one is opened below at byte 0.
					if ((aOffspecElems[0] == 0) ||
							((aOpenFile != aAbsBlobFileName) && (aRelBlobFileName != ""))) {
						// done with last file if new blob spans more than one file
						aOpenFile = aAbsBlobFileName;
						if (aBlobFileInputStream != null) {
							aBlobFileInputStream.close();
							aBlobFileInputStream = null;
						}
					}
				} // endelse (aLine == null)
				// aReadBytes tracks where the open stream is taken to be; it restarts at 0 for
				// each new stream.
				if (aFlag == 1 && aBlobFileInputStream == null) {
					aBlobFileInputStream = new FileInputStream(aAbsBlobFileName);
					aReadBytes = 0;
				}

				// Example: after "<0:100>a.bin" aReadBytes is 100; a following "<100:250>" reads
				// on without skipping, "<150:250>" skips 50 bytes, and "<50:80>" is before the
				// position, so the file is reopened and 50 bytes skipped.
				if (aOffspecElems[1] != -1) {
					// skip some bytes
					if (aOffspecElems[1] < aReadBytes) {
						// reknit file if stream has been already read
						// to avoid side-effects
						if (aLineReader != null) {
							// close previous stream
							aBlobFileInputStream.close();
							aBlobFileInputStream = new FileInputStream(aAbsBlobFileName);
							aBlobFileInputStream.skip(aOffspecElems[1]);
						}
					}
					else if (aOffspecElems[1] != aReadBytes) {
						// the current position in stream is before start-offset - so skip
						aBlobFileInputStream.skip(aOffspecElems[1] - aReadBytes);
					}
				} // endif aOffspecElems[1] != -1

				// save so you know where to start next time
				// offset == -1 means from start to end
				aReadBytes = aOffspecElems[2];
				// aFlag stays 1 while entries remain and becomes 0 on the final call after the
				// list is exhausted.
				new TBReqBlSpin(conn, trans, aBlobFileInputStream, aFlag, isClob);
			} // endwhile(aFlag==1)
			if (aBlobFileInputStream != null) {
				aBlobFileInputStream.close();
			}
		}
		catch (FileNotFoundException e) {
			SQLException ex = TBException.getSQLException(1813, new String[] {
				e.getMessage()
			});
			conn.handleHardError(ex);
			throw ex;
		}
		finally {
			closeQuietly(aBlobFileInputStream);
		}
		return 1; // to indicate successful operation
	}

	/**
	 * Returns null before any request has set a descriptor.
	 */
	public String getPlan() {
		if (queryDesc != null) {
			return queryDesc.getPlan();
		}
		return null;
	}

}
