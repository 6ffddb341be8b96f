package peltanex.tbx;

import java.sql.BatchUpdateException;
import java.sql.SQLException;
import java.util.UUID;
import java.util.Vector;

import peltanex.jdbc.TBException;
import peltanex.jdbc.TBTypeProperties;
import peltanex.tbx.requests.TBReqAddBatch;
import peltanex.tbx.requests.TBReqClearBatch;
import peltanex.tbx.requests.TBReqCursorOpenStored;
import peltanex.tbx.requests.TBReqDropSto;
import peltanex.tbx.requests.TBReqMakeBlob;
import peltanex.tbx.requests.TBReqOpenSto;
import peltanex.tbx.requests.TBReqRunSto;
import peltanex.tbx.requests.TBReqStore;
import peltanex.tbx.stypes.TBTypeTb;
import peltanex.tbx.tuple.TBTuple;
import peltanex.tbx.types.TBBigint;
import peltanex.tbx.types.TBBinchar;
import peltanex.tbx.types.TBBool;
import peltanex.tbx.types.TBChar;
import peltanex.tbx.types.TBDatetime;
import peltanex.tbx.types.TBInteger;
import peltanex.tbx.types.TBLob;
import peltanex.tbx.types.TBNulltyp;
import peltanex.tbx.types.TBNumeric;
import peltanex.tbx.types.TBSmallint;
import peltanex.tbx.types.TBTinyint;
import peltanex.tbx.types.TBVarchar;
import peltanex.tbx.types.helpers.BlobStream;
import peltanex.tbx.types.helpers.QueryDescriptor;
import peltanex.tbx.types.helpers.TBObject;

/**
 * Statement stored on the server under statementId. Parameters are collected in a tuple, batch
 * rows are buffered, and LOB streams are created on the server before each run or open.
 */
public final class TBXStoredQuery extends TBXQuery {
	private final boolean useNumericsV1;
	private final boolean useBigNumerics;
	private final TBXConnectionIf connection; // parent connection
	/**
	 * A negative id means closed; checkOpened rejects it.
	 */
	private int statementId = -1; // the opaque statement ID

	private TBTuple parameters = null;

	// tuple buffers with batch parameters
	// either batchbuf[0..batches] (supports batches, old version)
	// or batchbuf[0] (valid for all adds, new version)
	private TBTypeTb[] batchbuf = null;
	// Number of rows in batchbuf(s)
	private int[] batchcnt = null;
	// number of filled buffers in old protocol
	private int batches = 0;
	// the number of addBatch() calls [used to produce exact error messages]
	private int batchNo = 0;
	// 0-based row index in batchbuf[0] for current addBatch call
	private int bpmin = 0;
	// 0-based row index in batchbuf[0] for the next addBatch call
	private int bpmax = 0;
	// uuid used for execute batch
	private String batchname = null;

	// parameters of the first batch row, used to convert types of later rows
	private TBTuple batchparams = null;
	private Vector<BlobStream> blobs = null;
	/**
	 * Index of the first LOB of the current row; LOBs before it belong to earlier batch rows and
	 * are never replaced.
	 */
	private int bloboffset = 0;

	// placeholder instance without a connection
	public TBXStoredQuery() {
		connection = null;
		// Id 0 rather than -1, so checkOpened accepts this instance.
		statementId = 0;

		useNumericsV1 = false;
		// bigints stay 8-byte bigints (type 31, as Reader reports them), NULL stays NULL
		useBigNumerics = false;
	}

	public TBXStoredQuery(final String stmt, final TBXConnectionIf con)
			throws SQLException {
		super(stmt, 0);
		connection = con;

		final TBReqStore req = new TBReqStore(con,
				con.getBoundTransactionInternal(), stmt);
		statementId = req.getStatementId();
		queryDesc = req.getQueryDescriptor();
		useNumericsV1 = !con.supportsFeature(TBFeatures.NUMERIC_V2);
		// When true, setObject sends bigint values as numerics.
		useBigNumerics = con.getSpoolVersion() < 4;
	}

	protected final int getStatementId() throws SQLException {
		checkOpened();
		return statementId;
	}

	public final TBTuple getParameters() throws SQLException {
		checkOpened();
		return parameters;
	}

	/**
	 * Checks if all PROC/OUT/INOUT parameters are registered and there are no
	 * more. If the communication version is 0, does nothing.
	 */
	public final void checkProcAllRegistered() throws SQLException {
		if (connection.getCommVersion() == 0)
			return;
		int i;
		for (i = 1; i <= parameters.getColumnCount(); i++)
			if (parameters.getColumnValue(i) == null)
				throw TBException.getSQLException(30215,
						new String[] { Integer.toString(i) });
		// The loop leaves i at columnCount + 1, so this requires columnCount == paramNo; e.g. 2
		// set of 3 gives i = 3 against 4 and reports "2", "3".
		if ((queryDesc.getParamNo() + 1) != i)
			throw TBException.getSQLException(30214,
					new String[] { Integer.toString(i - 1),
							Integer.toString(queryDesc.getParamNo()) });
	}

	public final void close() throws SQLException {
		// Runs before the drop because clearBatch needs a valid statementId for the server call
		// and for checkOpened.
		clearBatch();
		if (statementId != -1) {
			new TBReqDropSto(connection, statementId);
		}
		statementId = -1;
	}

	public final int run(TBXTransactionIf trans) throws SQLException {
		checkOpened();
		if (batchbuf != null)
			throw TBException.getSQLException(30225);
		trans.tryBeginTA(connection);
		// LOBs must exist on the server before the statement that names them runs.
		makeBlobs(trans);
		TBTypeTb tb = parameters
				.getTupleBuffer(0, connection.supportsIEEE);
		// single tuple: mark end of data
		if (tb != null)
			tb.setEod();
		TBReqRunSto req = new TBReqRunSto(connection, trans, statementId, tb,
				1);
		queryDesc = req.getQueryDescriptor();
		// Count of the single tuple sent.
		return req.getCounts().getNTuples(0);
	}

	public final void addBatch() throws SQLException {
		checkOpened();
		if (this.isQuerySelectClass())
			throw TBException.getSQLException(30009);
		// batchNo sizes the result array in runBatch; the cap keeps the increment from
		// overflowing.
		if (batchNo == Integer.MAX_VALUE)
			throw TBException.getSQLException(11035);
		// all parameters set?
		if (queryDesc.getParamNo() != parameters.getColumnCount())
			throw TBException.getSQLException(30219,
					new String[] { Integer.toString(parameters.getColumnCount()),
							Integer.toString(queryDesc.getParamNo()) });
		TBReqAddBatch req = null;
		// do we have a buffer?
		if (batchbuf != null) {
			// new one: examine the datatypes
			for (int i = 1; i <= batchparams.getColumnCount(); i++) {
				// The first row's types are the batch types; later values of another type are
				// converted so every buffered row has the same layout.
				TBObject pobj = parameters.getColumnValue(i);
				TBObject bobj = batchparams.getColumnValue(i);
				// nothing to convert?
				if (pobj == null || bobj == null
						|| (pobj.getTBType() == bobj.getTBType()))
					continue;
				// setObject stores the converted value, so the bigint and numeric rewrites apply
				// to it too.
				TBObject conv;
				// convert the current object to the desired value
				switch (bobj.getTBType()) {
				case 11: // bool
					if (pobj.isNull()) {
						conv = new TBBool();
						conv.setNull();
						break;
					}
					conv = new TBBool();
					conv.setBoolean(pobj.getBoolean());
					break;
				case 31: // bigint
					if (pobj.isNull()) {
						conv = new TBBigint();
						conv.setNull();
						break;
					}
					conv = new TBBigint();
					conv.setLong(pobj.getLong());
					break;
				case 1: // integer
					if (pobj.isNull()) {
						conv = new TBInteger();
						conv.setNull();
						break;
					}
					conv = new TBInteger();
					conv.setLong(pobj.getLong());
					break;
				case 6: // smallint
					if (pobj.isNull()) {
						conv = new TBSmallint();
						conv.setNull();
						break;
					}
					conv = new TBSmallint();
					conv.setLong(pobj.getLong());
					break;
				case 5: // tinyint
					if (pobj.isNull()) {
						conv = new TBTinyint();
						conv.setNull();
						break;
					}
					conv = new TBTinyint();
					conv.setLong(pobj.getLong());
					break;
				case 3: // numeric
					conv = new TBNumeric();
					conv.setBigDecimal(pobj.getBigDecimal());
					break;
				case 28:
				case 29: // varchar
					conv = new TBVarchar(connection.getCharEncodingFactory());
					conv.setString(pobj.getString());
					break;
				case 8: // datetime
					conv = new TBDatetime();
					conv.setTimestamp(pobj.getTimestamp());
					break;
				case 12: // binchar
					conv = new TBBinchar();
					conv.setBytes(pobj.getBytes());
					break;
				case 4: // char
					conv = new TBChar(connection.getCharEncodingFactory());
					conv.setString(pobj.getString());
					break;
				// No conversion rule: error names the new type, the column and the batch type.
				default:
					throw TBException
							.getSQLException(30220,
									TBTypeProperties
											.getTBTypeName(pobj
													.getTBType()),
									Integer.toString(i),
									TBTypeProperties
											.getTBTypeName(bobj
													.getTBType()));
				}
				// set it
				this.setObject(i, conv);
			}
			// append the tuple buffer to the current one
			final int succ = (batchbuf[batches]).appendTuple(parameters
					.getTupleBuffer(2, connection.supportsIEEE));
			// shall we send out the buffer ?
			if (succ != 0) {
				// create addBatch
				if (connection.supportsFeature(TBFeatures.ADDBATCH_BIT)) {
					// The full buffer goes to the server as rows [bpmin, bpmax) of the named list,
					// and a fresh buffer replaces it.
					TBTypeTb tb = batchbuf[0];
					// assure that list/batch knows a random name
					if (batchname == null) {
						// Created once per batch; runBatch and clearBatch address the server list
						// by this name.
						UUID uuid = UUID.randomUUID();
						batchname = uuid.toString();
					}
					req = new TBReqAddBatch(connection, statementId,
							batchname, bpmin, bpmax, tb);
					// create a new buffer
					batchbuf[0] = parameters
							.getTupleBuffer(2, connection.supportsIEEE, true);
					batchcnt[0] = 0;
					// bpmax is raised below for the current row.
					bpmin = bpmax;
				} else {
					// Old protocol keeps every buffer locally; batches always indexes the last
					// one.
					batches++;
					TBTypeTb tmpTb[] = new TBTypeTb[batches + 1];
					int tmpCnt[] = new int[batches + 1];
					System.arraycopy(batchbuf, 0, tmpTb, 0, batchbuf.length);
					System
							.arraycopy(batchcnt, 0, tmpCnt, 0, batchcnt.length);
					tmpTb[batches] = parameters
							.getTupleBuffer(1, connection.supportsIEEE, true);
					tmpCnt[batches] = 0;
					batchbuf = tmpTb;
					batchcnt = tmpCnt;
				}
			}
		} else {
			// create a new buffer-array
			batchbuf = new TBTypeTb[1];
			batchcnt = new int[1];
			// This row's parameters become the type template for later rows.
			batchparams = parameters;
			batchbuf[batches] = parameters.getTupleBuffer(1,
					connection.supportsIEEE, true);
			batchcnt[batches] = 0;
		}
		bpmax++;
		batchNo++;
		// Counts rows in the current buffer only.
		batchcnt[batches]++;
		// LOBs set so far are fenced off, so the next row's LOBs take new names while earlier ones
		// stay queued for makeBlobs.
		if (blobs != null)
			bloboffset = blobs.size();
		// start a fresh parameter set for the next row
		parameters = null;
	}

	public final void clearBatch() throws SQLException {
		// just remove all buffered values
		batchparams = null;
		batchbuf = null;
		batchcnt = null;
		// Also clears parameters and all LOBs, and needs an open statement.
		batches = batchNo = 0;
		bpmin = bpmax = 0;
		// delete the list if there is something to remove
		if (batchname != null)
			new TBReqClearBatch(connection, statementId, batchname);
		batchname = null;
		clearParameters();
	}

	public final int[] runBatch(TBXTransactionIf trans) throws SQLException {
		checkOpened();
		// Empty batch: nothing is sent.
		if (batchbuf == null)
			return new int[0];

		trans.tryBeginTA(connection);
		
		// no transaction and the server can't run the batch without one
		if( trans.getTaid() == -1 && 
			!connection.supportsFeature( TBFeatures.AUTOCOMMIT_BATCH_FIX_BIT) )
		{
			throw TBException.getSQLException( 16812, new String[] { "sapo/autocommit batch" } );
		}
		
		makeBlobs(trans);
		TBReqRunSto req = null;
		int offset = 0;
		// One count per added row, filled buffer by buffer starting at offset.
		final int[] ret = new int[batchNo];
		// mark end of data
		(batchbuf[batches]).setEod();
		// execute each batch
		for (int i = 0; i <= batches; i++) {
			// On failure the counts so far are passed on; e.g. 100 rows done and 5 in the failing
			// buffer gives 105 counts and "stopped in row 106".
			try {
				// new or old protocol ?
				if (connection.supportsFeature(TBFeatures.ADDBATCH_BIT)) {
					// tell him the position of the data in the buffer [bpmin|bpmax)
					req = new TBReqRunSto(connection, trans,
							statementId, batchname, bpmin, bpmax,
							batchbuf[i], batchcnt[i]);
				} else
					req = new TBReqRunSto(connection, trans,
							statementId, batchbuf[i], batchcnt[i]);
			} catch (final SQLException e) {
				// get statistics
				final int[] ntups = e instanceof BatchUpdateException ? ((BatchUpdateException) e).getUpdateCounts() : new int[0];

				// if we have already rows
				if (batches > 0) {
					// current block might be harmless
					final int[] tmp = new int[offset + ntups.length];
					System.arraycopy(ret, 0, tmp, 0, offset);
					System
							.arraycopy(ntups, 0, tmp, offset,
									ntups.length);
					throw new BatchUpdateException(e.getMessage()
							+ "\nbatch execution stopped in row "
							+ (tmp.length + 1) + "\n", e.getSQLState(), e
							.getErrorCode(), tmp);
				}
				// we are in the first block
				// => the current is harmful
				if (batchNo > 0) {
					// just forward the current
					throw new BatchUpdateException(e.getMessage()
							+ "\nbatch execution stopped in row "
							+ (ntups.length + 1) + "\n", e.getSQLState(), e
							.getErrorCode(), ntups);
				}
				// no rows added => rethrow the original exception
				throw e;
			}
			// Server counts for this buffer's rows.
			final int[] tmp = req.getCounts().getNTuples();
			System.arraycopy(tmp, 0, ret, offset, tmp.length);
			offset += tmp.length;
		}
		// Only after every buffer succeeded.
		clearBatch();
		return ret;
	}

	public final TBXCursor open(TBXTransactionIf trans, int aOpenMode,
			int maxRows)
			throws SQLException {
		TBXCursor curs = null;
		checkOpened();
		if (batchbuf != null)
			throw TBException.getSQLException(30225);
		trans.tryBeginTA(connection);
		makeBlobs(trans);
		// Freed here only if opening fails.
		final int quid = connection.getQuid();

		try {
			if (aOpenMode == 0) {
				final TBReqOpenSto req = new TBReqOpenSto(connection,
						trans, statementId, quid, parameters
								.getTupleBuffer(0,
										connection.supportsIEEE));

				// set the descriptor
				queryDesc = req.getQueryDescriptor();
				curs = new TBXCursor(connection, trans, queryDesc,
						aOpenMode, maxRows);

				// With this feature the open reply already carries tuples and the server-closed
				// flag.
				if (connection.supportsFeature(TBFeatures.SEND_ROWBUFFER_WITH_OPEN_BIT)) {
					curs.tuples = req.getTupleBuffer();
					curs.closedOnServer = req.isClosed();
				}
			} else {
				final TBReqCursorOpenStored req = new TBReqCursorOpenStored(
						connection, trans, statementId, quid, parameters
								.getTupleBuffer(0,
										connection.supportsIEEE),
						aOpenMode);

				// set the descriptor
				queryDesc = req.getQueryDescriptor();
				curs = new TBXCursor(connection, trans, queryDesc,
						aOpenMode, maxRows);

				// Same bit as the check in the other branch (0x10000000).
				if (connection.supportsFeature(TBFeatures.SEND_ROWBUFFER_WITH_OPEN_BIT)) {
					curs.getTuplesFromCursor(req);
					curs.closedOnServer = req.isClosed();
				}
			}
		} catch (final SQLException ex) {
			connection.freeQuid(quid);
			throw ex;
		}
		return curs;
	}

	// Tests after prepare if a statement Id exists
	private final void checkOpened() throws SQLException {
		// Also creates the parameter tuple lazily, so getParameters never returns null afterwards.
		if (statementId < 0)
			throw TBException.getSQLException(30010);
		if (parameters == null)
			parameters = new TBTuple();
	}

	/**
	 * Checks if a value can be set for Parameter <i>column</i>. Currently only
	 * checks that the statement is opened.
	 * 
	 * @param column
	 *            index of parameter to set
	 * @param newType
	 *            TB data type of new value
	 */
	private final void checkValues(final int column, final int newType)
			throws SQLException {
		checkOpened();
	}

	// An internal setObject() method to set Peltanex types directly.
	public final void setObject(final int column, TBObject value)
			throws SQLException {
		// Each LOB is named "B" plus its index in blobs; e.g. with B0, B1 from an earlier row, the
		// next row's first LOB gets B2.
		final int type = value.getTBType();
		checkValues(column, type);
		switch (type) {
		case 13:
		case 34: // blob / clob
			if (blobs == null)
				blobs = new Vector<BlobStream>();
			final BlobStream bs = ((TBLob) value).getBlobStream();
			// do we need a new name ?
			if (parameters.getColumnCount() >= column
					&& parameters.getColumnValue(column) != null) {
				// prepare for replace
				final TBObject obj = parameters.getColumnValue(column);
				int i;
				// Searches only the current row's LOBs; a match keeps its slot and name, otherwise
				// i ends at size and the LOB is appended under that name.
				for (i = bloboffset; i < blobs.size(); i++) {
					if (obj instanceof TBLob
							&& ((TBLob) obj).getBlobStream()
									.equals(blobs.elementAt(i))) {
						// use old name, but new place
						blobs.setElementAt(bs, i);
						break;
					}
				}
				// set desired name
				bs.setName("B" + i);
				// append it, if not done already
				if (i == blobs.size())
					// no previous LOB => append
					blobs.add(bs);
			} else {
				// set desired name
				bs.setName("B" + blobs.size());
				// append it
				blobs.add(bs);
			}
			break;
		case 31: // bigint
			if (useBigNumerics) {
				final long l = value.getLong();
				// Replaces the value, so the numeric is what gets stored.
				value = new TBNumeric();
				value.setLong(l);
			}
			break;
		case 3: // numeric
			if (useNumericsV1)
				((TBNumeric) value).setNumericsV1();
			break;
		}
		parameters.setColumnValue(column, value);
	}

	public final void setNull(final int column, final int peltanexType)
			throws SQLException {
		// Only a LOB type removes the column's previous LOB; the following LOBs are renamed so
		// each name matches its index, e.g. removing B3 turns B4 into B3.
		checkValues(column, 15);
		// prepare for replace
		if ((peltanexType == 13 || peltanexType == 34)
				&& blobs != null && parameters.getColumnCount() >= column
				&& parameters.getColumnValue(column) != null) {
			final TBObject obj = parameters.getColumnValue(column);
			int i;
			for (i = bloboffset; i < blobs.size(); i++) {
				if (obj instanceof TBLob
						&& ((TBLob) obj).getBlobStream()
								.equals(blobs.elementAt(i))) {
					// drop the replaced LOB and renumber the following ones
					blobs.remove(i);
					break;
				}
			}
			for (; i < blobs.size(); i++) {
				blobs.elementAt(i).setName("B" + i);
			}
		}
		parameters.setColumnValue(column, new TBNulltyp(peltanexType));
	}

	public final void clearParameters() throws SQLException {
		// Drops the LOBs of all batch rows, not just the current one.
		checkOpened();
		parameters = null;
		bloboffset = 0;
		blobs = null;
	}

	/**
	 * Returns the TB data type of a parameter.
	 * 
	 * <pre>
	 * Indexing starts at 1 for first parameter.
	 * Throws IndexOutOfBoundsException 
	 * if 
	 * 
	 * 	index of parameter out of bounds.
	 * </pre>
	 */
	public final int getParameterType(final int column) throws SQLException {
		checkOpened();
		final int count = getParameterCount();
		if (column < 1 || column > count)
			throw new IndexOutOfBoundsException();
		return queryDesc.getParamType(column);
	}

	public final boolean isOutParameter(int parameterIndex)
			throws SQLException {
		checkOpened();
		if (connection.getCommVersion() < 9) {
			// older communication versions: treat every parameter as OUT
			return true;
		}
		// Anything but input-only counts as OUT.
		if (queryDesc.getParamMode(parameterIndex) != 'I') {
			return true;
		}
		return false;
	}

	public final int getParameterCount() throws SQLException {
		checkOpened();
		return queryDesc.getParamNo();
	}

	/**
	 * Returns the first parameter with matching name or throws an exception.
	 */
	public final int findParameter(final String paramName) throws SQLException {
		// An exact match wins over a case-insensitive one, which is tried only on insensitive
		// connections.
		for (int i = 1; i <= queryDesc.getParamNo(); i++)
			if (queryDesc.getParamName(i).equals(paramName))
				return i;
		if (connection.isInsensitive()) {
			for (int i = 1; i <= queryDesc.getParamNo(); i++)
				if (queryDesc.getParamName(i).equalsIgnoreCase(paramName))
					return i;
		}
		throw TBException.getSQLException(30008,
				new String[] { paramName });
	}

	private final void makeBlobs(TBXTransactionIf trans)
			throws SQLException {
		// return prematurely, if there are no BLOBs
		if (blobs == null)
			return;
		// create each blob
		for (int i = 0; i < blobs.size(); i++) {
			// get the current one
			final BlobStream blobStream = blobs.elementAt(i);
			// Sends every queued LOB, including those of earlier batch rows.
			new TBReqMakeBlob(connection, trans, blobStream, blobStream
					.getName());
		}
	}
	
	public final QueryDescriptor getQueryDescriptor() throws SQLException {
		checkOpened();
		return queryDesc;
	}
}
