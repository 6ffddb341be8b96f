package peltanex.tbx.coman;

import java.sql.SQLException;

import peltanex.jdbc.TBException;
import peltanex.tbx.TBXConnectionIf;
import peltanex.tbx.TBXTransactionIf;

/**
 *	transaction for the COMAN transaction type
 *	commit and abort are not supported and always raise an exception
 */

public final class TBXComanTransaction implements TBXTransactionIf {

	/**
	 * Only stored and returned. Starts at 60 and is not copied by spawn.
	 */
	private int lockTimeout;

	/**
	 *	instanciates a transaction
	 *
	 *	@param	consistency		ignored here
	 *	@param	autocommitmode	must be 3, otherwise an exception is raised
	 *	(parameters must match the parameters for the other transaction-types)
	 */

	public	TBXComanTransaction(final short consistency, final short autocommitmode)
		throws SQLException {
		// consistency is ignored. Any autocommitmode other than 3 is rejected with 30217, the same
		// code as commit and abort.
		lockTimeout = 60;
		//autocommitmode is automaticaly off.
		if (autocommitmode == AUTOCOMMIT_OFF) {
		} else {
			throw TBException.getSQLException(30217);
		}
	}


	/**
	 *	creates a new TBXComanTransaction, does not start the transaction (with BEGIN TRANSACTION)
	 *
	 *	@param	consistency		ignored here
	 *	@param	autocommitmode	must be 3, otherwise an exception is raised
	 *	(parameters must match the parameters for the other transaction-types)
	 *
	 *	@return	the new transaction
	 */

	public final TBXTransactionIf	spawn(final short consistency, final short autocommitmode)
		throws SQLException {
		// Returns a separate instance with lockTimeout back at 60. No transaction is begun.
		return(new TBXComanTransaction(consistency, autocommitmode));
	}


	/**
	 *	getTaState: COMAN transaction always runs OUT of mta (out of band)
	 *
	 *	@return	always 4
	 */

	public final synchronized int	getTaState() throws SQLException  {
		return(TA_ACTIVE);
	}


	/**
	 *	tryBeginTA: does nothing for COMAN transaction,
	 *	because a COMAN transaction always runs OUT of mta
	 *	(out of band)
	 *
	 *	@return	always 4
	 */

	public final synchronized	int tryBeginTA(	final TBXConnectionIf	connection)
	throws SQLException {
		return(TA_ACTIVE);
	}


	/**
	 *	commit: not supported
	 *
	 *	@throws	SQLException	always
	 */

	public final synchronized void	commit() throws SQLException	{
		throw TBException.getSQLException(30217);
	}


	/**
	 *	abort: not supported
	 *
	 *	@throws	SQLException	always
	 */

	public final synchronized void	abort() throws SQLException {
		throw TBException.getSQLException(30217);
	}


	/**
	 *	abortOutband: not supported
	 *
	 *	@throws	SQLException	always
	 */

	public final synchronized void	abortOutband() throws SQLException{
		throw TBException.getSQLException(30217);
	}


	/**
	 *	setConsistency: not supported
	 *
	 *	@throws	SQLException	changing consistency is not implemented
	 */

	public final void	setConsistency(final short consistency)
		throws SQLException {
		// Uses 30218, unlike the 30217 raised by the unsupported operations.
		throw TBException.getSQLException(30218);
	}


	/**
	 *	getConsistency
	 *
	 *	@return	always 3
	 */

	public final short	getConsistency() throws SQLException {
		return CONS_3;
	}


	/**
	 *	getTaid
	 *
	 *	@return	always 0
	 */

	public final int	getTaid() {
		// Always 0. TBXComanConnection.bindTransaction never replaces a bound TBXComanTransaction,
		// because it is not a TBXJavaTransaction.
		return 0;
	}


	/**
	 *	setLockTimeout: stores the lock timeout
	 *
	 *	@param timeout to be set
	 */

	public final void	setLockTimeout(int timeout)
		throws SQLException {
		lockTimeout=timeout;
	}



	public final int	getLockTimeout()
		throws SQLException {
		return lockTimeout;
	}


}
