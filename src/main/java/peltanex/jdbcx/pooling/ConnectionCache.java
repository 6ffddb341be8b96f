package peltanex.jdbcx.pooling;

import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

/**
 * This class represents a thread-safe connnection-cache implementation.
 * It allows to pool connections of multiple users.
 */
public final class ConnectionCache implements ConnectionEventListener {

	/**
	 * Cache environment
	 */
	private Vector<CacheEntry> cache = new Vector<CacheEntry>();
	
	/**
	 * Cache entry container.  
	 */
	private final class CacheEntry {
		/**
		 * New entries start as in use, so lookup cannot return one until setUsed(..., false) or a
		 * close event releases it.
		 */
		public boolean isUsed = true;
		public String userName;
		public PooledConnection connection;
	}
	
	/**
	 * Return an unused connection object of the given user managed by this cache instance.
	 * Never never use it outside the scope of the calling code!
	 *
	 * @return null if no cached connection is available
	 */
	public final synchronized PooledConnection lookup(String userName) {
		int aSize = cache.size();
		CacheEntry aEntry = null;
		for (int i = 0; i < aSize; i++) {
			aEntry = cache.elementAt(i);
			// Only free entries of the same user match. Lookup leaves isUsed unchanged, so the
			// caller must mark the connection used before another lookup can return it. An entry
			// whose user name is null throws here.
			if (aEntry.isUsed == false && aEntry.userName.equals(userName)) {
                return aEntry.connection;
			}
		}
		return null;
	}
	
	/**
	 * Number of cached connections, used or not.
	 */
	public final synchronized int size() {
		return cache.size();
	}

	/**
	 * Removes an unused connection of any user from the cache and returns it.
	 *
	 * @return null if every cached connection is in use
	 */
	public final synchronized PooledConnection removeUnused() {
		for (CacheEntry aEntry : cache) {
			if (!aEntry.isUsed) {
				cache.remove(aEntry);
				return aEntry.connection;
			}
		}
		return null;
	}

	/**
	 * Adds a new entry to the cache list. The flag 'isUsed' is implicitely set to true.
	 * @param aConnection
	 * @param userName
	 */
	public final synchronized void addConnection(PooledConnection aConnection, String userName) {
		CacheEntry aEntry = new CacheEntry();
		aEntry.userName = userName;
		aEntry.connection = aConnection;
		cache.addElement(aEntry);
	}
	
	/**
	 * Remove the cache entry holding this connection.
	 * @param aConnection
	 */
	public final synchronized void removeConnection(PooledConnection aConnection) {
		int aSize = cache.size();
		CacheEntry aEntry = null;
		for (int i = 0; i < aSize; i++) {
			aEntry = cache.elementAt(i);
			// Matches by identity, not equals, and stops at the first hit, so a connection added
			// twice keeps its second entry.
			if (aEntry.connection == aConnection) {
				cache.remove(aEntry);
				break;
			}
		}
	}

	/**
	 * Set the used status of the connection
	 * @param aConnection
	 * @param isUsed
	 */
	public final synchronized void setUsed(PooledConnection aConnection, boolean isUsed) {
		int aSize = cache.size();
		CacheEntry aEntry = null;
		for (int i = 0; i < aSize; i++) {
			aEntry = cache.elementAt(i);
			if (aEntry.connection == aConnection) {
				aEntry.isUsed = isUsed;
				break;
			}
		}
	}
	
	/**
	 * If a connection gets closed, then the cache entry depending on that connection will be
	 * marked as unused here.
	 */
	public final synchronized void connectionClosed(ConnectionEvent aConnectionEvent) {
		// The event source must be a PooledConnection, otherwise the cast throws.
		setUsed((PooledConnection) aConnectionEvent.getSource(), false);
	}

    /**
     * If a connection is DEAD, then the cache entry depending on that connection will be
     * deleted here.
     */
	public final synchronized void connectionErrorOccurred(ConnectionEvent aConnectionEvent) {
		removeConnection((PooledConnection) aConnectionEvent.getSource());
	}
}
