package peltanex.tbx;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import peltanex.jdbc.TBException;
import peltanex.jdbc.TBJDBCLog;
import peltanex.tbx.requests.TBReqClose;
import peltanex.tbx.requests.TBReqCursor;
import peltanex.tbx.requests.TBReqCursorFetch;
import peltanex.tbx.requests.TBReqDelSto;
import peltanex.tbx.requests.TBReqDelpos;
import peltanex.tbx.requests.TBReqEval;
import peltanex.tbx.requests.TBReqUpdSto;
import peltanex.tbx.requests.TBReqUpdpos;
import peltanex.tbx.stypes.TBTypeQd;
import peltanex.tbx.stypes.TBTypeTb;
import peltanex.tbx.tuple.TBTuple;
import peltanex.tbx.types.TBNulltyp;
import peltanex.tbx.types.helpers.QueryDescriptor;
import peltanex.tbx.types.helpers.TBObject;
import peltanex.tbx.types.helpers.TSpec;
import peltanex.tbx.types.info.TBTypeInfo;

public final class TBXCursor {

    private final boolean mHash = false;

    /** Open Mode for a Cursor. */
    public static final int STRICT_UPDATE    = -1;
	
    /** Open Mode for a Cursor. */
    public static final int CURSOR_FORWARD    = 0;

    /** Open Mode for a Cursor. */
    public static final int CURSOR_INSENSITIVE = 1;

    /** Open Mode for a Cursor. */
    public static final int CURSOR_SCROLLABLE = 2;

    public static final short FETCH_FORWARD = 1;
    public static final short FETCH_REVERSE = 0;
    public static final short FETCH_UNKNOWN = -1;

    private final TBXConnectionIf connection;
    private final TBXTransactionIf transaction;
	
    /** query descriptor of the SQL query results in the TBXCursor object */
    private final TBTypeQd queryDesc;
	
    /**
     * -1 marks a closed cursor, which isClosed tests.
     */
    private int quid = -1;
    
    private boolean wasNull = false;

    /** TupleBuffer  */
    private TBTuple[] tupleBuffer = new TBTuple[0];

    /** Lookup by Tupleindex */
    private Hashtable<Integer,TBTuple> mCursorTupleLookup = null;

    /** description of the type of the columns of the SQL query */
    private Vector<TBTypeInfo> typeInfoBuffer = new Vector<TBTypeInfo>(1,5);

    /** Reference to the actual tuple */
    private TBTuple actTuple = null;

    /** Tuple handed to the tuple buffer when reading forward only */
    private TBTuple theTuple = null;

    /** Tuple last read when reading forward only, and the row it was read for */
    private TBTuple mAheadTuple = null;
    private int mAheadRow = 0;

    /**
     * Fetch direction. Either {@link #FETCH_FORWARD} or {@link #FETCH_REVERSE} or {@link #FETCH_UNKNOWN}.
     */
    private short mUserFetchDirection = FETCH_UNKNOWN;
	
    /**
     * Set if the Cursor is closed by the server.
     */
    public  boolean closedOnServer = false;

    /**
     * TBTypeTb received from the Server and used to fetch the tuples
     */
    TBTypeTb tuples = null;
    int tupleType = 0;

    private Boolean mCursorHasResults = null;
    private String mCursorName = null;

    /**
     * 0 means before the first row, and rows are numbered from 1.
     */
    private int mRow = 0;
    /**
     * Inclusive bounds of the buffered window, as reported by the server.
     */
    private int mMinRowIndex = 0;
    private int mMaxRowIndex = 0;

    /**
     * -1 means the row count is not known yet.
     */
    private int mTotalRows = -1;

    /**
     * Mode in which the query is processed{ STRICT_UPDATE, CURSOR_FORWARD, CURSOR_INSENSITIVE, CURSOR_SCROLLABLE }
     */
    private final int mOpenMode;
    private final int mMaxRows;

    /**
     * Konstruktor
     */
    public TBXCursor(TBXConnectionIf con, TBXTransactionIf trans, TBTypeQd desc, int mode, int maxRows) throws SQLException {
        connection = con;
        transaction = trans;
        queryDesc = desc;
        quid = desc.getQuid();
        mOpenMode = mode;
        mMaxRows = maxRows;
    }

    private final void testClosed() throws SQLException {
        if (this.isClosed()) {
            throw TBException.getSQLException(30004);
        }
    }

    private final void testOnRow() throws SQLException {
        testClosed();
        if (!isOnRow()) {
            throw TBException.getSQLException(16006);
        }
    }

    private final void testScrollable() throws SQLException {
        // The open mode is tested bit-wise, so STRICT_UPDATE (-1) and CURSOR_SCROLLABLE (2) pass,
        // while CURSOR_FORWARD (0) and CURSOR_INSENSITIVE (1) throw 30040.
        if ((mOpenMode & CURSOR_SCROLLABLE) == 0) {
            throw TBException.getSQLException(30040);
        }
    }

    public final boolean containsLOBs() {
        return queryDesc.containsLOBFields();
    }

    private final boolean getTuplesFromDatabase() throws SQLException {
        TBReqEval request;
        if (closedOnServer) {
            return false;
        }

        // Once the count is known and the window already reaches it, there is nothing left to
        // request, so no request is sent.
        if ((mTotalRows >= 0) && (mTotalRows <= mMaxRowIndex)) {
            return false;
        }

        request   = new TBReqEval(connection, queryDesc);
        // Once the server reports the buffer closed, later calls stop requesting more tuples.
        closedOnServer  = request.isClosed();
        tuples    = request.getTupleBuffer();
        return true;
    }

    private final boolean getTuplesFromCursorFetch(int pos, short dir) throws SQLException {
        return getTuplesFromCursor(new TBReqCursorFetch(connection, queryDesc, pos, dir));
    }

    final boolean getTuplesFromCursor(TBReqCursor aReq) throws SQLException {
        mMinRowIndex = aReq.getLeftRowPos();
        mMaxRowIndex = aReq.getRightRowPos();
        mTotalRows = aReq.getRowCount();
        tuples = aReq.getTupleBuffer();
        // When the server reports a row count, the buffer is sized to that count. Otherwise it is
        // sized to the window width: with left 11 and right 20 that gives 10 slots, and row 11
        // maps to slot 0.
        int nrtup = mTotalRows >= 0 ? mTotalRows : (1 + mMaxRowIndex - mMinRowIndex);
        if (tupleBuffer.length != nrtup) {
            tupleBuffer = new TBTuple[nrtup];
        }
        // Every slot is cleared so that tuples of the previous window are never returned for the
        // new one. Slots are refilled lazily by fillTupleBuffer.
        for (int ii = 0; ii < tupleBuffer.length; ii++) {
            tupleBuffer[ii] = null;
        }
        // Signals a window holding a single position. The callers in this class ignore the result
        // and test the buffer instead.
        if (mMinRowIndex == mMaxRowIndex) {
            return true /*endOfData*/;
        }
        return false;
    }

    /**
     * Reads tuples in stream order until the tuple with row index targetRow arrives. Rows passed on the
     * way are cached if they fall inside [minRow, maxRow] and dropped otherwise. Returns false if
     * the stream ends before targetRow is seen.
     */
    private boolean fillTupleBuffer(TBTuple[] atb, TBTypeTb tuples, int minRow, int maxRow, int targetRow) throws SQLException {
        TBTuple tup = null;
        int nRow;
        do {
            if ((tup = tuples.getTuple(queryDesc, 1, connection)) == null) {
                return false;
            }
            nRow = tup.getRowIndex();
            if (minRow <= nRow && nRow <= maxRow) {
                atb[nRow - minRow] = tup;
            }
        }
        while (nRow != targetRow);
        return true;
    }

    /**
     * Same loop as fillTupleBuffer, but keyed by row index and without the range filter.
     */
    private boolean fillHashTable(Hashtable<Integer,TBTuple> ht, TBTypeTb tuples, int minRow, int maxRow, int targetRow) throws SQLException {
        int nRow;
        do {
            TBTuple tup;
            if ((tup = tuples.getTuple(queryDesc, 1, connection)) == null) {
                return false;
            }
            nRow = tup.getRowIndex();
            ht.put(Integer.valueOf(tup.getRowIndex()), tup);
        }
        while (nRow != targetRow);
        return true;
    }

    public final TBTuple getTupleFromBuffer(int aIndex) throws SQLException {
        TBTuple res;
        if (tuples == null) {
            return null;
        }
        res = null;
        // In forward-only mode the next tuple of the stream is read for aIndex. A tuple already
        // read ahead for aIndex (by isLast, isBeforeFirst) is handed out again, so a look ahead
        // takes no row.
        if (mOpenMode  == CURSOR_FORWARD) {
            if (mAheadTuple == null || mAheadRow != aIndex) {
                mAheadTuple = tuples.getTuple(queryDesc, 0, connection, theTuple);
                mAheadRow = aIndex;
            }
            res = mAheadTuple;
        }
        else {
            // A null result for an index outside the window tells the caller to fetch a new
            // window.
            if (aIndex < mMinRowIndex || aIndex > mMaxRowIndex) {
                return res;
            }

            res = tupleBuffer[aIndex - mMinRowIndex];
            if (res == null) {
                if (fillTupleBuffer(tupleBuffer, tuples, mMinRowIndex, mMaxRowIndex, aIndex)) {
                    res = tupleBuffer[aIndex - mMinRowIndex];
                }
            }
        }
        return res;
    }

    public final void setFetchDirection(short aFetchDirection) throws SQLException {
        mUserFetchDirection = aFetchDirection;
    }

    private final short getTBXFetchDirection(short aTBXFetchHint) {
        // An explicit user direction always overrides the direction hint of the calling move.
        return mUserFetchDirection == FETCH_UNKNOWN ? aTBXFetchHint : mUserFetchDirection;
    }

    /**
     * Positions the cursor to the next row of data. Because the cursor initially is before the first row (position 0) the
     * first call to {@link #next(int)} moves the cursor to the first row. A call to next moves the cursor one row forward
     * through the result set.
     *
     * @param timeout
     *            query timeout for the result set query
     * @return <b>true</b> if there is a next result
     * @throws SQLException
     *             if a database access error occurs
     */
    public final boolean next(int timeout) throws SQLException {
        testClosed();
        // mRow is advanced before the end checks, so past the end it sits beyond the last row and
        // isAfterLast reports true.
        mRow++;
        if (mTotalRows >= 0 && mRow > mTotalRows) {
            actTuple = null;
            return false;
        }
        if (mMaxRows > 0 && mRow > mMaxRows) {
            return false;
        }
        TBTuple aNewTuple = getTupleFromBuffer(mRow);
        if (aNewTuple == null) {
            connection.setQueryTimeout(timeout);
            if (mOpenMode == CURSOR_FORWARD)
                this.getTuplesFromDatabase();
            else {
                this.getTuplesFromCursorFetch(mRow, getTBXFetchDirection(FETCH_FORWARD));
            }
            aNewTuple = this.getTupleFromBuffer(mRow);
        }
        // An empty tuple marks the end of the result and fixes the row count. For example, an
        // empty tuple at row 8 means 7 rows.
        if (aNewTuple != null && aNewTuple.isEmptyTuple()) {
            aNewTuple = null;
            mTotalRows = mRow - 1;
        }
        actTuple = aNewTuple;
        return actTuple != null;
    }

    /**
     * Positions the cursor to the previous row of data.
     * @throws SQLException
     *             if a database access error occurs
     * @throws SQLException
     *             if the cursor is not scrollable
     */
    public final boolean previous(int timeout) throws SQLException {
        testClosed();
        testScrollable();

        if (mRow <= 0) {
            return false;
        }
        // Stepping back from row 1 leaves the cursor before the first row without a fetch.
        if (mRow == 1) {
            mRow = 0;
            actTuple = null;
            return false;
        }
        TBTuple aNewTuple = this.getTupleFromBuffer(mRow - 1);
        if (aNewTuple == null) {
            connection.setQueryTimeout(timeout);
            if (mOpenMode == CURSOR_FORWARD)
                this.getTuplesFromDatabase();
            else {
                this.getTuplesFromCursorFetch(mRow - 1, getTBXFetchDirection(FETCH_REVERSE));
            }
            aNewTuple = this.getTupleFromBuffer(mRow - 1);
        }
        actTuple = aNewTuple;
        if (mRow <= 1) {
            mRow = 0;
            return false;
        }
        mRow--;
        return true;
    }

    /**
     * Positions the cursor to a given row of data.
     * @param aIndex
     *            Row to position to accessed.
     * @param timeout
     *            query timeout for the result set query
     * @throws SQLException
     *             if a database access error occurs
     * @throws SQLException
     *             if the cursor is not scrollable
     */
    public final boolean absolute(int aIndex, int timeout) throws SQLException {
        short aFetchDirection;

        testClosed();
        testScrollable();

        // A move to the current position returns at once without fetching.
        if (aIndex == mRow && isOnRow()) {
            return true;
        }
        // Row 0 cannot be addressed and throws IndexOutOfBoundsException rather than SQLException.
        if (aIndex == 0) {
            throw new IndexOutOfBoundsException("0");
        }

        if ((mMaxRows > 0) && (mMaxRows < aIndex)) {
            mRow = mMaxRows + 1;
            actTuple = null;
            return false;
        }

        if (mTotalRows >= 0) {
            // The effective end is the smaller of the row count and mMaxRows (if set). For
            // example, with 10 rows, -1 maps to 10, -3 maps to 8, and -11 leaves the cursor before
            // the first row.
            int tmpMaxRows = mMaxRows > 0 && mTotalRows > mMaxRows ? mMaxRows : mTotalRows;
            if (aIndex < 0) {
                if (-aIndex > tmpMaxRows) {
                    mRow = 0;
                    actTuple = null;
                    return false;
                }
                aIndex = tmpMaxRows + 1 + aIndex;
            }
            else {
                if (aIndex > tmpMaxRows) {
                    mRow = tmpMaxRows + 1;
                    actTuple = null;
                    return false;
                }
            }
        }

        aFetchDirection = (aIndex > 0) ? FETCH_FORWARD : FETCH_REVERSE;
        TBTuple aNewTuple = null;

        // Reached only while the row count is unknown, because a known count has already turned
        // aIndex positive. The server is asked with the negative position, and its answer supplies
        // mTotalRows for the conversion. For example, 50 rows and aIndex -2 give row 49.
        if (aIndex < 0) {
            this.getTuplesFromCursorFetch(aIndex, getTBXFetchDirection(aFetchDirection));
            if (mMaxRows > 0 && mMaxRows < mTotalRows) {
                aIndex = mMaxRows + 1 + aIndex;
            } else {
                aIndex = mTotalRows + 1 + aIndex;
            }
            aNewTuple = getTupleFromBuffer(aIndex);
        }
        else {
            aNewTuple = this.getTupleFromBuffer(aIndex);
            if (aNewTuple == null) {
                connection.setQueryTimeout(timeout);
                this.getTuplesFromCursorFetch(aIndex, getTBXFetchDirection(aFetchDirection));
                aNewTuple = this.getTupleFromBuffer(aIndex);
            }
        }

        if (aNewTuple != null && aNewTuple.isEmptyTuple()) {
            aNewTuple = null;
            mTotalRows = aIndex - 1;
        }
        actTuple = aNewTuple;
        if (actTuple == null) {
            // A miss leaves the cursor before the first row when moving backwards, and after the
            // last row when moving forwards. If the count is still unknown (-1), mRow becomes 0.
            if (aFetchDirection == FETCH_REVERSE) {
                mRow = 0;
            }
            else {
                mRow = mTotalRows + 1;
            }
            return false;
        }
        mRow = actTuple.getRowIndex();
        // The tuple the server delivers must carry the requested row index. Otherwise SQLException
        // 30011 is thrown.
        if (mRow != aIndex) {
            throw TBException.getSQLException(30011, new String[] { "Row index mismatch" });
        }
        return true;
    }

    /**
     * Positions the cursor to a relative row of data.
     *
     * @param aIndex
     * @param timeout
     *            query timeout for the result set query
     * @throws SQLException
     *             if a database access error occurs
     * @throws SQLException
     *             if the cursor is not scrollable
     */
    public final boolean relative(int aIndex, int timeout) throws SQLException {
        int aRowNo;
        TBTuple aNewTuple;

        // Unlike absolute, this requires a current row and throws 16006 otherwise.
        testOnRow();
        testScrollable();

        aRowNo = mRow;

        // The limits are checked before any fetch, so out-of-range moves never reach the server.
        if (mMaxRows > 0 && aRowNo + aIndex > mMaxRows) {
            mRow = mMaxRows + 1;
            actTuple = null;
            return false;
        }

        if (mTotalRows >= 0 && aRowNo + aIndex > mTotalRows) {
            mRow = mTotalRows + 1;
            actTuple = null;
            return false;
        }


        if (aRowNo + aIndex <= 0) {
            mRow = 0;
            actTuple = null;
            return false;
        }

        aNewTuple = this.getTupleFromBuffer(aRowNo + aIndex);
        if (aNewTuple == null) {
            short aFetchDirection;
            if (aIndex > 0) {
                aFetchDirection = this.getTBXFetchDirection(FETCH_FORWARD);
            }
            else {
                aFetchDirection = this.getTBXFetchDirection(FETCH_REVERSE);
            }
            connection.setQueryTimeout(timeout);
            this.getTuplesFromCursorFetch(aRowNo + aIndex, getTBXFetchDirection(aFetchDirection));
            aNewTuple = this.getTupleFromBuffer(aRowNo + aIndex);
        }

        if (aNewTuple != null && aNewTuple.isEmptyTuple()) {
            aNewTuple = null;
            mTotalRows = aRowNo + aIndex - 1;
        }
        actTuple = aNewTuple;
        if (actTuple == null) {
            if (aIndex < 0) {
                mRow = 0;
            }
            else {
                mRow = mTotalRows + 1;
            }
            return false;
        }
        mRow = actTuple.getRowIndex();
        return true;
    }

    /**
     * Positions the cursor to the end of rows (after the last result).
     *
     * @param timeout
     *            query timeout for the result set query
     * @throws SQLException
     *             if a database access error occurs
     * @throws SQLException
     *             if the cursor is not scrollable
     */
    public final void afterLast(int timeout) throws SQLException {
        testClosed();
        testScrollable();
        // absolute takes its early exit for mMaxRows + 1 and sets mRow to mMaxRows + 1 without
        // fetching.
        if (mMaxRows > 0) {
            absolute(mMaxRows + 1, timeout);
            return;
        }
        // With the count unknown, positioning on the last row makes the server report the count.
        // The cursor is then placed past it, or at 0 for an empty result.
        if (mTotalRows < 0) {
            absolute(-1, timeout);
        }
        actTuple = null;
        if (mTotalRows == 0) {
            mRow = 0;
        }
        else {
            mRow = mTotalRows + 1;
        }
    }

    /**
     * Positions the cursor to the start of rows (before the first result).
     *
     * @throws SQLException
     *             if a database access error occurs
     * @throws SQLException
     *             if the cursor is not scrollable
     */
    public final void beforeFirst() throws SQLException {
        testClosed();
        testScrollable();
        actTuple = null;
        mRow = 0;
    }

    /**
     * Closes this Cursor in case it is open and
     * releases any Peltanex Resources held by this object.
     *
     * @param send
     *            Flag whether to send the close command to the server.
     * @return true in case of normal behaviour
     * @exception SQLException
     *            if a database access error occurs
     */
    public final synchronized boolean close(boolean send) throws SQLException {
        if (TBJDBCLog.LOGGING) {
            TBJDBCLog.println("CRSCLOS: " + toString() + "; send: + " + send + "; QUID: " + quid);
        }
        // test if the cursor is closed
        if (this.isClosed()) {
            // success
            return true;
        }


        // without sending the close command, the cursor stays open
        // if no transaction is open on the server
        if (send == false && transaction.getTaid() == -1) {
            return false;
        }

        // test, if the TBReqEval object already anounced that
        // the TupleBufferCache is closed on the server side
        if (send && !this.closedOnServer) {
            // Errors from the close request are swallowed so the quid is always freed locally.
            try {
                @SuppressWarnings("unused")
                TBReqClose request = new TBReqClose(connection, quid, queryDesc);
            }
            catch (Exception ex) {
                ;   // ignoring exception
            }
        }
        connection.freeQuid(quid);
        // quid -1 is the closed marker. After this, every method that calls testClosed throws
        // 30004.
        quid = -1;
        actTuple = null;
        tupleBuffer = null;
        return true;
    }

    /**
     * Tests if this cursor is closed.
     *
     * @return <b>true</b> if this cursor is closed
     * @exception SQLException
     *            if a database access error occurs
     */
    public final synchronized boolean isClosed() throws SQLException {
        if (quid == -1) {
            return true;
        }
        return false;
    }

    /** Returns, if the Cursor is on a row. */
    public final synchronized boolean isOnRow() throws SQLException {
        // Positions beyond mMaxRows count as off-row even while a tuple is still held.
        if (mMaxRows > 0 && mRow > mMaxRows) {
            return false;
        }
        if (!isClosed() && actTuple != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns the number of columns in this cursor.
     *
     * @return the number of columns
     * @exception SQLException
     *            if a database access error occurs
     */
    public final int getColumnCount() throws SQLException {
        return queryDesc.getFieldNo();
    }

    /**
     * checks if the column index is in range.
     *
     * @exception IndexOutOfBoundsException
     */
	private final void checkColumnIndex(int column) throws SQLException {
        if ((column < 1) || (column > getColumnCount())) {
            throw new IndexOutOfBoundsException(String.valueOf(column));
        }
    }

    public final String getName() {
        return mCursorName;
    }

    public final void setName(String name) {
        mCursorName = name;
    }

    public final String getColumnLabel(int column) throws SQLException {
        return queryDesc.getLabelName(column);
    }

    public final int getColumnTBType(int column) throws SQLException {
        return queryDesc.getFieldType(column);
    }

    public final TSpec getTSpec(int column) throws SQLException {
        return queryDesc.getFieldTspec(column);
    }

    /**
     * Returns the describing information for a column.
     *
     * @param column
     *            the first column is 1, the second is 2, ...
     * @exception SQLException
     *            if a database access error occurs
     */
    public final TBTypeInfo getTypeInfo(int column) throws SQLException {
        TBTypeInfo aElement;

        checkColumnIndex(column);
        int aColCount = getColumnCount();
        // The cache is grown to the column count on demand. Column n (1-based) is kept in slot n -
        // 1 and built on its first request.
        if (typeInfoBuffer.size() < aColCount) {
            typeInfoBuffer.setSize(aColCount);
        }

        aElement = typeInfoBuffer.elementAt(column - 1);
        if (aElement == null) {
            aElement = TBTypeInfo.createTypeInfo(this.getTSpec(column));
            typeInfoBuffer.setElementAt(aElement, column - 1);
        }
        return aElement;
    }

    /**
     * Gets the value of a column in the current row as a Object.
     *
     * @param column
     *            the first column is 1, the second is 2, ...
     * @return the column value, returns a NULLTYP if the value is SQL NULL
     * @exception SQLException
     *            if a database access error occurs
     */
    public final synchronized TBObject getObject(int column) throws SQLException {
        testOnRow();
        checkColumnIndex(column);
        TBObject obj = actTuple.getColumnValue(column);
        // wasNull is overwritten by every read. SQL NULL is returned as a fresh TBNulltyp rather
        // than the column's own object.
        if (wasNull = obj.isNull()) {
            return new TBNulltyp();
        }
        return obj;
    }

    /**
     * Reports whether last column read had a value of SQL NULL. Note that you must first call getXXX on a column to try to read
     * its value and then call the method wasNull to see if the value read was SQL NULL.
     *
     * @return true if the last column value read was SQL NULL and false otherwise
     */
    public boolean wasNull() {
        return wasNull;
    }

    /**
     * Updates the current row with new data
     * in the database using a SQL statement made up with positioned clause.
     *
     * @param statement
     *            the SQL statement
     * @exception SQLException
     *            if a database access error occurs
     */
    public final void updatePositioned(TBXQuery statement) throws SQLException {
        testOnRow();
        @SuppressWarnings("unused")
        TBReqUpdpos request = new TBReqUpdpos(connection, queryDesc.getQuid(), statement.getStatement());
    }

    /**
     * Updates the current row with new data
     * in the database using a SQL statement made up with positioned clause.
     *
     * @param prepStatement
     *            the SQL statement
     * @exception SQLException
     *            if a database access error occurs
     */
    public final void updatePositionedStored(TBXStoredQuery prepStatement) throws SQLException {
        testOnRow();
        TBTuple parameters = prepStatement.getParameters();
        @SuppressWarnings("unused")
        TBReqUpdSto request = new TBReqUpdSto(connection, queryDesc.getQuid(), prepStatement.getStatementId(), parameters.getTupleBuffer(0, connection.supportsIEEE));
    }

    /**
     * Deletes the current row from the database.
     *
     * @exception SQLException
     *            if a database access error occurs
     */
    public final void deletePositioned() throws SQLException {
        testOnRow();
        @SuppressWarnings("unused")
        TBReqDelpos request = new TBReqDelpos(connection, queryDesc.getQuid());
        // Clearing the current tuple makes isOnRow false, so further positioned operations throw
        // 16006 until the cursor moves.
        actTuple = null;
    }

    /**
     * Deletes the current row from the database.
     *
     * @param prepStatement
     *            the SQL statement
     * @exception SQLException
     *            if a database access error occurs
     */
    public final void deletePositionedStored(TBXStoredQuery prepStatement) throws SQLException {
        testOnRow();
        @SuppressWarnings("unused")
        TBReqDelSto request = new TBReqDelSto(connection, queryDesc.getQuid(), prepStatement.getStatementId());
        // Clearing the current tuple makes isOnRow false, so further positioned operations throw
        // 16006 until the cursor moves.
        actTuple = null;
    }

    public final QueryDescriptor getQueryDescriptor() {
        return queryDesc;
    }

    /**
     * Tests if the Result is Empty by checking if there is a row 1.
     * The answer is cached after the first call.
     *
     * @exception SQLException if a database access error occurs
     */
    private final boolean isEmptyResultSet() throws SQLException {
        // A null value means the check has not run yet. After the first call the answer is cached,
        // even if the cursor has moved since.
        if (mCursorHasResults != null) {
            return !mCursorHasResults.booleanValue();
        }
        boolean res = false;

        // only checked while before the first row
        if (mRow == 0 && mTotalRows <= 0) {
            TBTuple aTuple = this.getTupleFromBuffer(1);
            if (aTuple == null) {
                // try with getting the tuple from somewhere
                // if the Cursor is forward only, we get the first tuple from the database
                if (mOpenMode == CURSOR_FORWARD)
                    this.getTuplesFromDatabase();
                else {
                    this.getTuplesFromCursorFetch(1, FETCH_FORWARD);
                }
                aTuple = this.getTupleFromBuffer(1);
            }
            // no results, if tuple is null
            if (aTuple == null || aTuple.isEmptyTuple()) {
                mTotalRows = 0;
                res = true;
            }
        }
        mCursorHasResults = !res;
        return res;
    }

    /**
     * Tests if the Cursor is before the first row.
     *
     * @exception SQLException if a database access error occurs
     */
    public final boolean isBeforeFirst() throws SQLException {
        if (mRow == 0 && !isEmptyResultSet()) {
            return true;
        }
        return false;
    }

    /**
     * Tests if the Cursor is after the last row.
     *
     * @exception SQLException if a database access error occurs
     */
    public final boolean isAfterLast() throws SQLException {
        if (mMaxRows > 0 && mRow > mMaxRows) {
            return true;
        }
        if (mTotalRows >= 0 && mRow > mTotalRows) {
            return true;
        }

        return false;
    }

    /**
     * Tests if the Cursor is on the first row.
     *
     * @exception SQLException if a database access error occurs
     */
    public final boolean isFirst() throws SQLException {
        if (mRow == 1) {
            return true;
        }
        return false;
    }

    /**
     * Tests if the Cursor is on the last row.
     *
     * @exception SQLException if a database access error occurs
     */
    public final boolean isLast() throws SQLException {
        testClosed();
        if (!isOnRow()) {
            return false;
        }
        if (mMaxRows > 0 && mRow == mMaxRows) {
            return true;
        }
        // With the count unknown, this looks one row ahead. A missing or empty next tuple fixes
        // the count at the current row.
        if (mTotalRows < 0) {
            TBTuple aNextTuple = this.getTupleFromBuffer(mRow + 1);
            if (aNextTuple == null) {
                // try with getting the tuple from somewhere else
                // if the Cursor is forward only, we get the next tuple from the database
                if (mOpenMode == CURSOR_FORWARD)
                    this.getTuplesFromDatabase();
                else {
                    this.getTuplesFromCursorFetch(mRow + 1, FETCH_FORWARD);
                }
                aNextTuple = this.getTupleFromBuffer(mRow + 1);
            }
            if (aNextTuple == null || aNextTuple.isEmptyTuple()) {
                mTotalRows = mRow;
            }
        }
        if (mRow == mTotalRows) {
            return true;
        }
        return false;
    }

    public final int getRow() throws SQLException {
        // Returns 0 whenever the cursor is not on a row.
        if (!isOnRow() || (mMaxRows > 0 && mRow > mMaxRows)) {
            return 0;
        }
        return mRow;
    }

    public final int getMaxRows() {
        return mMaxRows;
    }
}
