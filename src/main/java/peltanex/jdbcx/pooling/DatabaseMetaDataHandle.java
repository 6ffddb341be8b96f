/*
 * Wraps a driver's database metadata object so that calls made through it go through the pooled
 * connection handle that produced it. Most public methods take the same path: lock the
 * reassignment control object obtained from that handle, ask the handle to check pool validity,
 * call the same-named method on the driver metadata, and pass any exception from the driver call
 * to the handle's checkException, throwing the SQLException it returns. Plain values such as
 * booleans, ints, strings and the row id lifetime are returned exactly as the driver gives them.
 * Result sets are the one kind of value that is changed: each is wrapped in a new ResultSetHandle
 * bound to the same connection handle. getConnection returns that handle and never the driver
 * connection, so code that steps from metadata back to a connection stays on the pooled path.
 */
package peltanex.jdbcx.pooling;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;

/**
 * The class is final and its constructor is protected, so only code in this package can create
 * instances. Every public method is also final, so the lock, check, delegate and translate
 * sequence in each one cannot be overridden.
 */
public final class DatabaseMetaDataHandle
implements
		DatabaseMetaData
{
	/**
	 * The pooled connection handle this metadata belongs to. It supplies the lock, the validity
	 * check and the exception translation. It is also the connection given to every
	 * ResultSetHandle built here and the value getConnection returns.
	 */
	private final ConnectionHandle mConnectionHandle;
	/**
	 * Driver metadata narrowed to the package's own DatabaseMetaData type. Every delegating call
	 * goes to this object, and the wrapper keeps no copy or cache of anything it reports, so each
	 * call asks the driver again.
	 */
	private final peltanex.jdbc.DatabaseMetaData mMetaData;
	/**
	 * Lock object captured once at construction. Because the field is final, every public method
	 * of this instance synchronizes on the same object, which serializes metadata calls with any
	 * other code that locks it.
	 */
	private final ReassignmentControl mReassignmentControl;

	/**
	 * Needs a non-null handle, because its getReassignmentControl is called before the constructor
	 * returns. A metaData argument of any type other than the package's DatabaseMetaData fails the
	 * cast with a ClassCastException, so no instance is created.
	 */
	protected DatabaseMetaDataHandle(ConnectionHandle pooledConnectionHandle, java.sql.DatabaseMetaData metaData)
	{
		mConnectionHandle = pooledConnectionHandle;
		// The cast comes before the lock lookup, so a metaData object of the wrong type stops
		// construction here, before the handle is asked for anything.
		mMetaData = (peltanex.jdbc.DatabaseMetaData)metaData;
		// Read once here rather than on each call, so all methods of this instance share one
		// monitor for the whole life of the object.
		mReassignmentControl = mConnectionHandle.getReassignmentControl();
	}
	
	/**
	 * Called inside the lock but outside each method's try block. A SQLException it throws
	 * therefore reaches the caller as thrown and is never passed through checkException a second
	 * time.
	 */
	private final void checkPoolValidity() throws SQLException
	{
		mConnectionHandle.checkPoolValidity();
	}
	
	/**
	 * Returns the translated exception instead of throwing it. Each caller can then write throw
	 * checkException(e), and the compiler sees that the catch block ends in a throw, so no
	 * unreachable return value is needed after it.
	 */
	private final SQLException checkException(Exception e)
	{
		return mConnectionHandle.checkException(e);
	}
	
	@Override
	public final boolean allProceduresAreCallable() 
	throws SQLException
	{
		// The lock is taken first, then the check runs, then the driver is called. Because the
		// lock is held across the check and the driver call, nothing else that locks the same
		// object can run between the two.
		synchronized (mReassignmentControl)
		{
			// A failed validity check ends the call here, before the driver metadata is touched at
			// all.
			checkPoolValidity();
			try
			{
				return mMetaData.allProceduresAreCallable();
			}
			catch (Exception e)
			{
				// This catches Exception, not just SQLException, so runtime exceptions from the
				// driver, such as a NullPointerException, are also routed through the handle.
				// Errors are not caught and pass straight to the caller.
				throw checkException(e);
			}
		}
	}

	/**
	 * Same sequence as allProceduresAreCallable. No answer is cached, so each call repeats the
	 * validity check and the driver query.
	 */
	@Override
	public final boolean allTablesAreSelectable() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.allTablesAreSelectable();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * The driver's URL string is returned as is. A null from the driver comes back as null,
	 * because the wrapper does no substitution.
	 */
	@Override
	public final String getURL() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.getURL();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * Pass-through of the driver's user name. The handle adds only locking, the validity check and
	 * exception translation, and it does not report any pool-level identity.
	 */
	@Override
	public final String getUserName() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.getUserName();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * Reports the driver metadata's answer, queried again under the lock on every call. It does
	 * not look at the read-only state of the connection handle.
	 */
	@Override
	public final boolean isReadOnly() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.isReadOnly();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * Each of the four null-ordering queries is delegated on its own. None is derived from
	 * another, so whether their answers agree depends only on the driver.
	 */
	@Override
	public final boolean nullsAreSortedHigh() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.nullsAreSortedHigh();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean nullsAreSortedLow() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.nullsAreSortedLow();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean nullsAreSortedAtStart() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.nullsAreSortedAtStart();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean nullsAreSortedAtEnd() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.nullsAreSortedAtEnd();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * The product name and version strings are forwarded separately. Reading both means two
	 * locked, checked calls, and another thread locking the same object may run between them.
	 */
	@Override
	public final String getDatabaseProductName() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.getDatabaseProductName();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final String getDatabaseProductVersion() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.getDatabaseProductVersion();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * Driver name and version strings come from the driver metadata and go through the full check
	 * and translate sequence, unlike the int driver version getters below.
	 */
	@Override
	public final String getDriverName() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.getDriverName();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final String getDriverVersion() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.getDriverVersion();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * Unlike the methods around it, this one skips checkPoolValidity and has no try block, because
	 * the interface declares no SQLException here. It still takes the lock, and it answers even
	 * when the pool check would fail. A runtime exception from the driver reaches the caller
	 * untranslated.
	 */
	@Override
	public final int getDriverMajorVersion() 
	{
		synchronized (mReassignmentControl)
		{
			return mMetaData.getDriverMajorVersion();
		}
	}

	/**
	 * Same shape as getDriverMajorVersion: locked, but neither checked nor translated. For a
	 * driver that reports 4 and 2, the two getters return 4 and 2 even after the pool has become
	 * unusable.
	 */
	@Override
	public final int getDriverMinorVersion() 
	{
		synchronized (mReassignmentControl)
		{
			return mMetaData.getDriverMinorVersion();
		}
	}

	/**
	 * The two local-file queries are independent pass-throughs. The wrapper does not combine them
	 * or check them against each other.
	 */
	@Override
	public final boolean usesLocalFiles() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.usesLocalFiles();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean usesLocalFilePerTable() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.usesLocalFilePerTable();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * This group of eight identifier-case queries, plain and quoted, each forwards directly. The
	 * wrapper applies no case handling of its own to names.
	 */
	@Override
	public final boolean supportsMixedCaseIdentifiers() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsMixedCaseIdentifiers();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean storesUpperCaseIdentifiers() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.storesUpperCaseIdentifiers();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean storesLowerCaseIdentifiers() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.storesLowerCaseIdentifiers();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean storesMixedCaseIdentifiers() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.storesMixedCaseIdentifiers();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean supportsMixedCaseQuotedIdentifiers() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsMixedCaseQuotedIdentifiers();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean storesUpperCaseQuotedIdentifiers() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.storesUpperCaseQuotedIdentifiers();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean storesLowerCaseQuotedIdentifiers() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.storesLowerCaseQuotedIdentifiers();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean storesMixedCaseQuotedIdentifiers() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.storesMixedCaseQuotedIdentifiers();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * The quote string is returned as the driver gives it. Callers that build SQL text through
	 * this handle get exactly the driver's quoting, with nothing added here.
	 */
	@Override
	public final String getIdentifierQuoteString() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.getIdentifierQuoteString();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * The keyword list string comes back as the driver built it. No parsing, trimming or caching
	 * happens here, and neither the validity check nor translation changes the value.
	 */
	@Override
	public final String getSQLKeywords() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.getSQLKeywords();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * The four function-list getters that start here each take their own lock, check and driver
	 * round trip. Gathering all four is four separate locked sections, not one atomic read.
	 */
	@Override
	public final String getNumericFunctions() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.getNumericFunctions();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final String getStringFunctions() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.getStringFunctions();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final String getSystemFunctions() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.getSystemFunctions();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final String getTimeDateFunctions() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.getTimeDateFunctions();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * The escape string is forwarded unchanged. Code that escapes LIKE patterns before passing
	 * them to getTables, getColumns and similar methods here should use this value, because those
	 * methods hand patterns to the driver untouched.
	 */
	@Override
	public final String getSearchStringEscape() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.getSearchStringEscape();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final String getExtraNameCharacters() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.getExtraNameCharacters();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean supportsAlterTableWithAddColumn() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsAlterTableWithAddColumn();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean supportsAlterTableWithDropColumn() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsAlterTableWithDropColumn();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean supportsColumnAliasing() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsColumnAliasing();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean nullPlusNonNullIsNull() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.nullPlusNonNullIsNull();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * The no-argument overload is delegated separately from the two-argument one below, and
	 * neither calls the other.
	 */
	@Override
	public final boolean supportsConvert() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsConvert();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * Both type codes go to the driver unchanged, with no range check here. An unknown code is the
	 * driver's to reject, and whatever it throws is translated by the handle.
	 */
	@Override
	public final boolean supportsConvert(int fromType, int toType) 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsConvert(fromType, toType);
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean supportsTableCorrelationNames() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsTableCorrelationNames();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean supportsDifferentTableCorrelationNames() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsDifferentTableCorrelationNames();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean supportsExpressionsInOrderBy() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsExpressionsInOrderBy();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean supportsOrderByUnrelated() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsOrderByUnrelated();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * The three GROUP BY capability queries are each answered by the driver alone. The wrapper
	 * infers nothing, such as treating unrelated-column support as implying plain support.
	 */
	@Override
	public final boolean supportsGroupBy() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsGroupBy();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean supportsGroupByUnrelated() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsGroupByUnrelated();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean supportsGroupByBeyondSelect() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsGroupByBeyondSelect();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean supportsLikeEscapeClause() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsLikeEscapeClause();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean supportsMultipleResultSets() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsMultipleResultSets();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean supportsMultipleTransactions() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsMultipleTransactions();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean supportsNonNullableColumns() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsNonNullableColumns();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * The grammar and ANSI92 level queries that follow are plain forwards. Any ordering between
	 * the levels is the driver's concern, and the wrapper adds no consistency check.
	 */
	@Override
	public final boolean supportsMinimumSQLGrammar() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsMinimumSQLGrammar();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean supportsCoreSQLGrammar() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsCoreSQLGrammar();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean supportsExtendedSQLGrammar() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsExtendedSQLGrammar();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean supportsANSI92EntryLevelSQL() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsANSI92EntryLevelSQL();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean supportsANSI92IntermediateSQL() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsANSI92IntermediateSQL();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean supportsANSI92FullSQL() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsANSI92FullSQL();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean supportsIntegrityEnhancementFacility() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsIntegrityEnhancementFacility();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * Outer-join support, full and limited, is forwarded query by query. The three answers are not
	 * combined or cross-checked here.
	 */
	@Override
	public final boolean supportsOuterJoins() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsOuterJoins();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean supportsFullOuterJoins() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsFullOuterJoins();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean supportsLimitedOuterJoins() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsLimitedOuterJoins();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * The term and separator strings are returned verbatim from the driver. Nothing is localized
	 * or defaulted when the driver returns an empty string or null.
	 */
	@Override
	public final String getSchemaTerm() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.getSchemaTerm();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final String getProcedureTerm() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.getProcedureTerm();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final String getCatalogTerm() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.getCatalogTerm();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean isCatalogAtStart() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.isCatalogAtStart();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final String getCatalogSeparator() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.getCatalogSeparator();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * The schema and catalog placement queries form two groups of five. Each is a separate
	 * delegated call, so ten calls take ten locked sections.
	 */
	@Override
	public final boolean supportsSchemasInDataManipulation() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsSchemasInDataManipulation();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean supportsSchemasInProcedureCalls() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsSchemasInProcedureCalls();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean supportsSchemasInTableDefinitions() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsSchemasInTableDefinitions();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean supportsSchemasInIndexDefinitions() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsSchemasInIndexDefinitions();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean supportsSchemasInPrivilegeDefinitions() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsSchemasInPrivilegeDefinitions();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean supportsCatalogsInDataManipulation() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsCatalogsInDataManipulation();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean supportsCatalogsInProcedureCalls() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsCatalogsInProcedureCalls();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean supportsCatalogsInTableDefinitions() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsCatalogsInTableDefinitions();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean supportsCatalogsInIndexDefinitions() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsCatalogsInIndexDefinitions();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean supportsCatalogsInPrivilegeDefinitions() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsCatalogsInPrivilegeDefinitions();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * Positioned delete and update support are reported by the driver. The wrapper does nothing to
	 * enable or block those operations on result sets it wraps.
	 */
	@Override
	public final boolean supportsPositionedDelete() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsPositionedDelete();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean supportsPositionedUpdate() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsPositionedUpdate();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean supportsSelectForUpdate() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsSelectForUpdate();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean supportsStoredProcedures() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsStoredProcedures();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * The subquery capability queries are straight forwards. The wrapper neither rewrites queries
	 * nor changes their answers.
	 */
	@Override
	public final boolean supportsSubqueriesInComparisons() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsSubqueriesInComparisons();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean supportsSubqueriesInExists() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsSubqueriesInExists();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean supportsSubqueriesInIns() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsSubqueriesInIns();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean supportsSubqueriesInQuantifieds() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsSubqueriesInQuantifieds();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean supportsCorrelatedSubqueries() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsCorrelatedSubqueries();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean supportsUnion() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsUnion();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean supportsUnionAll() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsUnionAll();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * Cursor and statement survival across commit and rollback is reported as the driver sees it.
	 * The pooling layer shown here does not adjust the answer for handle reassignment.
	 */
	@Override
	public final boolean supportsOpenCursorsAcrossCommit() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsOpenCursorsAcrossCommit();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean supportsOpenCursorsAcrossRollback() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsOpenCursorsAcrossRollback();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean supportsOpenStatementsAcrossCommit() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsOpenStatementsAcrossCommit();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean supportsOpenStatementsAcrossRollback() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsOpenStatementsAcrossRollback();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * Limit getters return the driver's int unchanged, with no clamping or substitution. A zero or
	 * any other value passes straight through.
	 */
	@Override
	public final int getMaxBinaryLiteralLength() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.getMaxBinaryLiteralLength();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final int getMaxCharLiteralLength() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.getMaxCharLiteralLength();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final int getMaxColumnNameLength() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.getMaxColumnNameLength();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final int getMaxColumnsInGroupBy() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.getMaxColumnsInGroupBy();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final int getMaxColumnsInIndex() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.getMaxColumnsInIndex();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final int getMaxColumnsInOrderBy() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.getMaxColumnsInOrderBy();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final int getMaxColumnsInSelect() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.getMaxColumnsInSelect();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final int getMaxColumnsInTable() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.getMaxColumnsInTable();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * Reports the driver's own connection limit, not anything about the pool. The wrapper adds no
	 * pool size information to this number.
	 */
	@Override
	public final int getMaxConnections() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.getMaxConnections();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final int getMaxCursorNameLength() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.getMaxCursorNameLength();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final int getMaxIndexLength() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.getMaxIndexLength();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final int getMaxSchemaNameLength() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.getMaxSchemaNameLength();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final int getMaxProcedureNameLength() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.getMaxProcedureNameLength();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final int getMaxCatalogNameLength() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.getMaxCatalogNameLength();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final int getMaxRowSize() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.getMaxRowSize();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * The boolean that qualifies getMaxRowSize is fetched in a separate locked call. Reading both
	 * values is not atomic with respect to other users of the same lock.
	 */
	@Override
	public final boolean doesMaxRowSizeIncludeBlobs() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.doesMaxRowSizeIncludeBlobs();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final int getMaxStatementLength() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.getMaxStatementLength();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final int getMaxStatements() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.getMaxStatements();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final int getMaxTableNameLength() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.getMaxTableNameLength();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final int getMaxTablesInSelect() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.getMaxTablesInSelect();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final int getMaxUserNameLength() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.getMaxUserNameLength();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * The int comes from the driver metadata. It is not compared with, or replaced by, the
	 * isolation level currently set on the connection handle.
	 */
	@Override
	public final int getDefaultTransactionIsolation() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.getDefaultTransactionIsolation();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean supportsTransactions() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsTransactions();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * The level is passed to the driver unchanged, with no validation here. An invalid level is
	 * the driver's to handle, and any exception it raises is translated.
	 */
	@Override
	public final boolean supportsTransactionIsolationLevel(int level) 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsTransactionIsolationLevel(level);
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean supportsDataDefinitionAndDataManipulationTransactions() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsDataDefinitionAndDataManipulationTransactions();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean supportsDataManipulationTransactionsOnly() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsDataManipulationTransactionsOnly();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * The two queries about schema changes inside transactions are forwarded separately. The
	 * wrapper does not turn them into any transaction behavior of its own.
	 */
	@Override
	public final boolean dataDefinitionCausesTransactionCommit() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.dataDefinitionCausesTransactionCommit();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean dataDefinitionIgnoredInTransactions() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.dataDefinitionIgnoredInTransactions();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * Result sets are the one case where the return value is changed. The driver's ResultSet is
	 * wrapped in a new ResultSetHandle built from mConnectionHandle, with null as its middle
	 * argument.
	 */
	@Override
	public final ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern)
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				// The driver call runs first, so if it throws, no wrapper is created. Building the
				// wrapper happens inside the same lock and try, so a failure while constructing
				// the ResultSetHandle is translated by the handle as well.
				return new ResultSetHandle
					(mConnectionHandle, null, mMetaData.getProcedures(catalog, schemaPattern, procedureNamePattern));
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * All four name arguments, including null or pattern strings, are forwarded in the same order.
	 * Only the returned result set is wrapped.
	 */
	@Override
	public final ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return new ResultSetHandle
					(mConnectionHandle, null, mMetaData.getProcedureColumns(catalog, schemaPattern, procedureNamePattern, columnNamePattern));
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * The types array is passed to the driver as the same reference, null included. No copy is
	 * made here, so a caller that changes the array during the call races with the driver.
	 */
	@Override
	public final ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return new ResultSetHandle
				(mConnectionHandle, null, mMetaData.getTables(catalog, schemaPattern, tableNamePattern, types));
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final ResultSet getSchemas() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				// Wrapped like getProcedures. Both forms of getSchemas return a ResultSetHandle.
				return new ResultSetHandle
					(mConnectionHandle, null, mMetaData.getSchemas());
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * Each call builds a new wrapper. Two calls give two distinct ResultSetHandle objects, each
	 * over whatever the driver returned for that call.
	 */
	@Override
	public final ResultSet getCatalogs() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return new ResultSetHandle
					(mConnectionHandle, null, mMetaData.getCatalogs());
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * Same wrapping as the other result-set methods. Even a small fixed list such as the table
	 * types comes back as a ResultSetHandle, not the driver's own object.
	 */
	@Override
	public final ResultSet getTableTypes() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return new ResultSetHandle
					(mConnectionHandle, null, mMetaData.getTableTypes());
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * The column query is wrapped like the others. Any row-by-row behavior of the returned handle
	 * comes from ResultSetHandle, not from this method.
	 */
	@Override
	public final ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return new ResultSetHandle
					(mConnectionHandle, null, mMetaData.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern));
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * Unlike getColumns, the schema and table arguments here are plain names in the interface, but
	 * this method forwards them unchanged either way.
	 */
	@Override
	public final ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return new ResultSetHandle
					(mConnectionHandle, null, mMetaData.getColumnPrivileges(catalog, schema, table, columnNamePattern));
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return new ResultSetHandle
					(mConnectionHandle, null, mMetaData.getTablePrivileges(catalog, schemaPattern, tableNamePattern));
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * The scope int and nullable flag are forwarded as given. Any range checking is the driver's,
	 * and its exceptions are translated.
	 */
	@Override
	public final ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return new ResultSetHandle
					(mConnectionHandle, null, mMetaData.getBestRowIdentifier(catalog, schema, table, scope, nullable));
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * Version columns and primary keys use the same catalog, schema and table triple. Each is
	 * forwarded in order, and the result is wrapped in a new handle.
	 */
	@Override
	public final ResultSet getVersionColumns(String catalog, String schema, String table) 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return new ResultSetHandle
					(mConnectionHandle, null, mMetaData.getVersionColumns(catalog, schema, table));
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final ResultSet getPrimaryKeys(String catalog, String schema, String table) 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return new ResultSetHandle
					(mConnectionHandle, null, mMetaData.getPrimaryKeys(catalog, schema, table));
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * The imported and exported key queries are separate driver calls that each get their own
	 * wrapper. Nothing links the two returned handles.
	 */
	@Override
	public final ResultSet getImportedKeys(String catalog, String schema, String table) 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return new ResultSetHandle
					(mConnectionHandle, null, mMetaData.getImportedKeys(catalog, schema, table));
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final ResultSet getExportedKeys(String catalog, String schema, String table) 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return new ResultSetHandle
					(mConnectionHandle, null, mMetaData.getExportedKeys(catalog, schema, table));
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * All six arguments keep their positions: the three primary identifiers first, then the three
	 * foreign ones. The wrapper never reorders or defaults any of them.
	 */
	@Override
	public final ResultSet getCrossReference(String primaryCatalog, String primarySchema, String primaryTable, String foreignCatalog, String foreignSchema, String foreignTable)
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return new ResultSetHandle
					(mConnectionHandle, null, mMetaData.getCrossReference
						(primaryCatalog, primarySchema, primaryTable, foreignCatalog, foreignSchema, foreignTable));
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * The type catalogue result set is wrapped on every call, not cached, so each call issues a
	 * fresh driver query.
	 */
	@Override
	public final ResultSet getTypeInfo() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return new ResultSetHandle
					(mConnectionHandle, null, mMetaData.getTypeInfo());
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * The unique and approximate flags are passed through unchanged, so the driver alone decides
	 * how they filter the index rows.
	 */
	@Override
	public final ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return new ResultSetHandle
					(mConnectionHandle, null, mMetaData.getIndexInfo(catalog, schema, table, unique, approximate));
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * The result set type code is forwarded unchanged. The answer describes the driver, not any
	 * restriction ResultSetHandle may place on wrapped sets.
	 */
	@Override
	public final boolean supportsResultSetType(int type) 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsResultSetType(type);
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * Type and concurrency are forwarded as a pair in their original order. No combination is
	 * rejected before the driver sees it.
	 */
	@Override
	public final boolean supportsResultSetConcurrency(int type, int concurrency) 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsResultSetConcurrency(type, concurrency);
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * The visibility queries that start here each take one result set type code and forward it
	 * unchanged. None is derived from another.
	 */
	@Override
	public final boolean ownUpdatesAreVisible(int type) 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.ownUpdatesAreVisible(type);
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean ownDeletesAreVisible(int type) 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.ownDeletesAreVisible(type);
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean ownInsertsAreVisible(int type) 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.ownInsertsAreVisible(type);
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean othersUpdatesAreVisible(int type) 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.othersUpdatesAreVisible(type);
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean othersDeletesAreVisible(int type) 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.othersDeletesAreVisible(type);
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean othersInsertsAreVisible(int type) 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.othersInsertsAreVisible(type);
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * The detected-change queries are forwarded like the visibility queries above, with one type
	 * code per call passed through unchanged.
	 */
	@Override
	public final boolean updatesAreDetected(int type) 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.updatesAreDetected(type);
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean deletesAreDetected(int type) 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.deletesAreDetected(type);
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean insertsAreDetected(int type) 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.insertsAreDetected(type);
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * Batch update support is the driver's answer. This method does not look at any statement
	 * handles the pool keeps.
	 */
	@Override
	public final boolean supportsBatchUpdates() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsBatchUpdates();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * The int array of types is passed by reference, null included, and the result set comes back
	 * wrapped.
	 */
	@Override
	public final ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return new ResultSetHandle
					(mConnectionHandle, null, mMetaData.getUDTs(catalog, schemaPattern, typeNamePattern, types));
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * Returns the pooled handle itself and never the driver connection, so code that goes from
	 * metadata back to a connection keeps using the handle's locking and checks. The validity
	 * check still runs first, so after a failed check the call throws instead of returning the
	 * handle.
	 */
	@Override
	public final Connection getConnection() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mConnectionHandle;
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * Unlike the int driver version getters, the database version getters run the validity check
	 * and translation, since the interface lets them throw SQLException.
	 */
	@Override
	public final int getDatabaseMajorVersion() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.getDatabaseMajorVersion();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final int getDatabaseMinorVersion() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.getDatabaseMinorVersion();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * The JDBC version pair is read in two separate locked calls. For a driver reporting 4 and 3,
	 * the caller needs both calls to get 4.3.
	 */
	@Override
	public final int getJDBCMajorVersion() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.getJDBCMajorVersion();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final int getJDBCMinorVersion() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.getJDBCMinorVersion();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * The holdability default is the driver's. It is not taken from the connection handle's
	 * current holdability setting.
	 */
	@Override
	public final int getResultSetHoldability() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.getResultSetHoldability();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * The int code is returned unchanged, with no mapping or translation of its value in this
	 * class.
	 */
	@Override
	public final int getSQLStateType() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.getSQLStateType();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean locatorsUpdateCopy() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.locatorsUpdateCopy();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * The generated-keys, multiple-results and named-parameter support queries that follow are
	 * plain forwards, each with its own check.
	 */
	@Override
	public final boolean supportsGetGeneratedKeys() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsGetGeneratedKeys();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean supportsMultipleOpenResults() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsMultipleOpenResults();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean supportsNamedParameters() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsNamedParameters();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * Savepoint support is reported by the driver. The wrapper does not add or remove savepoint
	 * support.
	 */
	@Override
	public final boolean supportsSavepoints() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsSavepoints();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final boolean supportsStatementPooling() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsStatementPooling();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * The holdability argument is forwarded without validation. An unknown value is the driver's
	 * to reject, and the handle translates what it throws.
	 */
	@Override
	public final boolean supportsResultSetHoldability(int holdability) 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsResultSetHoldability(holdability);
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * The super-tables and super-types queries each wrap their driver result set in a new handle
	 * tied to the same connection handle.
	 */
	@Override
	public final ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return new ResultSetHandle
					(mConnectionHandle, null, mMetaData.getSuperTables(catalog, schemaPattern, tableNamePattern));
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	@Override
	public final ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return new ResultSetHandle
					(mConnectionHandle, null, mMetaData.getSuperTypes(catalog, schemaPattern, typeNamePattern));
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * The four pattern arguments are forwarded in order, and the attribute rows come back through
	 * a new ResultSetHandle.
	 */
	@Override
	public final ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return new ResultSetHandle
					(mConnectionHandle, null, mMetaData.getAttributes(catalog, schemaPattern, typeNamePattern, attributeNamePattern));
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * The driver's answer is forwarded unchanged. The wrapper does nothing to close result sets
	 * itself when an auto-commit fails.
	 */
	@Override
	public final boolean autoCommitFailureClosesAllResultSets() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.autoCommitFailureClosesAllResultSets();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * Even the client info property list is wrapped, so every ResultSet this class returns is a
	 * ResultSetHandle, never the driver's raw object.
	 */
	@Override
	public final ResultSet getClientInfoProperties() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return new ResultSetHandle
					(mConnectionHandle, null, mMetaData.getClientInfoProperties());
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * The short parameter names stand for the same catalog, schema, function and column arguments
	 * as in the interface, and all four are forwarded in order.
	 */
	@Override
	public final ResultSet getFunctionColumns(String cat, String sch, String fun, String col) 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return new ResultSetHandle
					(mConnectionHandle, null, mMetaData.getFunctionColumns(cat, sch, fun, col));
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * Same argument order as getFunctionColumns minus the column pattern. The result is wrapped
	 * like the others.
	 */
	@Override
	public final ResultSet getFunctions(String cat, String sch, String fun) 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return new ResultSetHandle
					(mConnectionHandle, null, mMetaData.getFunctions(cat, sch, fun));
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * An enum constant is returned directly. Only ResultSet results get wrapped, so there is
	 * nothing to wrap here.
	 */
	@Override
	public final RowIdLifetime getRowIdLifetime() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.getRowIdLifetime();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * The catalog and schema pattern are forwarded unchanged. Passing null for either gives the
	 * driver's handling of null, untouched by this class.
	 */
	@Override
	public final ResultSet getSchemas(String catalog, String schemaPattern) 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return new ResultSetHandle
					(mConnectionHandle, null, mMetaData.getSchemas(catalog, schemaPattern));
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * This capability flag comes straight from the driver, with the usual check and translation.
	 */
	@Override
	public final boolean supportsStoredFunctionsUsingCallSyntax() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.supportsStoredFunctionsUsingCallSyntax();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * Asked of the driver metadata, not of this handle. It reports only what the driver object
	 * wraps or implements, and it does not consider the handle's own DatabaseMetaData interface.
	 */
	@Override
	public final boolean isWrapperFor(Class<?> iface) 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.isWrapperFor(iface);
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * Returns whatever the driver's unwrap returns, with no wrapping. Any object obtained this way
	 * is then used without this class's lock, validity check or exception translation.
	 */
	@Override
	public final <T> T unwrap(Class<T> iface) 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.unwrap(iface);
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * Same argument order as getColumns, with table and column patterns. The pseudo column rows
	 * come back through a new ResultSetHandle.
	 */
	@Override
	public final ResultSet getPseudoColumns(String cat, String sch, String tab, String col) 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return new ResultSetHandle
					(mConnectionHandle, null, mMetaData.getPseudoColumns(cat, sch, tab, col));
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}

	/**
	 * The last capability query follows the same lock, check, delegate and translate sequence as
	 * the rest of the class, and returns the driver's boolean unchanged.
	 */
	@Override
	public final boolean generatedKeyAlwaysReturned() 
	throws SQLException
	{
		synchronized (mReassignmentControl)
		{
			checkPoolValidity();
			try
			{
				return mMetaData.generatedKeyAlwaysReturned();
			}
			catch (Exception e)
			{
				throw checkException(e);
			}
		}
	}
}
