/*
 * Holds a chain of SQLWarnings through head and tail references, with every method synchronized on
 * the instance. New warnings append at the tail, and clearWarnings drops the whole chain.
 */
package peltanex.jdbc;

import java.sql.SQLWarning;

public class SQLWarningQueue {

	private SQLWarning mWarning = null;
	private SQLWarning mLastWarning = null;

	private static final String generalWarningState = "01000";

	protected final synchronized SQLWarning getWarnings() {
		return mWarning;
	}

	protected final synchronized void chainWarning(SQLWarning aWarning) {
		if (aWarning != null) {
			if (mWarning != null) {
				// An appended warning may carry its own chain, so the tail advances to its last
				// link.
				mLastWarning.setNextWarning(aWarning);
				mLastWarning = aWarning;
				while (mLastWarning.getNextWarning() != null)
					mLastWarning = mLastWarning.getNextWarning();
			} else {
				mWarning = aWarning;
				mLastWarning = mWarning;
			}
		}
	}

	protected final synchronized void clearWarnings() {
		this.mWarning = null;
		this.mLastWarning = null;
	}

	/**
	 * Builds a warning with SQLState 01000 and the error code as its vendor code.
	 */
	protected final synchronized void chainWarning(int aErrorCode,
			String... parameters) {
		chainWarning(new SQLWarning(TBException.buildMessage(aErrorCode,
				"Warning", parameters).toString(), generalWarningState,
				aErrorCode));
	}
}
