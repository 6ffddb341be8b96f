package peltanex.tbx;

import java.sql.SQLException;
import java.util.Vector;

import peltanex.jdbc.TBException;

/**
 * This class can be used to store IDs of global resources and allows fast 
 * deallocation as well as re-use of IDs.
 * 
 * IMPORTANT : Every client of this implementation
 * must eventually call the method freeId in order to free the ID again !
 */
public class TBIdVector {
  private int mMaxId, mMaxErrorCode;
  
  // true marks an ID in use, false a free one
  private Vector<Boolean> ids = new Vector<>();
  
  /**
    * Constructe a new {@link TBIdVector}.
    *
    * @param aMaxId
    *   The maximal ID this vector has to handle or -1 if the number of
    *   IDs is open.
    * @param aMaxErrorCode
    *   The internal error code that will be reported to the user when the maximal
    *   ID number {@code aMaxId} is exceeded
    */
  public TBIdVector(int aMaxId, int aMaxErrorCode) {
    mMaxId = aMaxId;
    mMaxErrorCode = aMaxErrorCode;    
  }
  
  /** 
   * Gets a new {@code int} id for subsequent operations.<br>
   * {@code freeId(int id)} should always be invoked to free any ID
   * that has become obsolete. 
   * 
   * @return
   *   A free ID for the caller to use until its <i>freeId</i>
   *   method is called.
   *   
   *@throws SQLException
   *   The maximal amount of IDs that can be used has been reached.   
   *         
   */

  public synchronized int getId() throws SQLException {

    boolean b;
    int aCurrentSize = ids.size();

    // let's search for a free id
    for (int i = 0; i < aCurrentSize; i++) {
      // Linear scan, so the lowest free id is always handed out first. The cost grows with the
      // highest id ever issued.
      b = ids.elementAt(i).booleanValue();
      if (!b) {
        ids.setElementAt(Boolean.TRUE, i);
        return i;
      }
    }
    // no free id can be re-used
    // is the array full?
    if (mMaxId >= 0 && aCurrentSize == mMaxId) 
      throw TBException.getSQLException(mMaxErrorCode);
    // otherwise we can extend the array
    // the ID is in fact its index in the array
    ids.addElement(Boolean.TRUE);
    return ids.size() - 1;
  }
  
  /**
   * This method returns the previously returned ID to the list of free IDs.
   * If the ID is not within range, nothing will be done.
   * 
   * @param id
   *   The ID to free.
   * @return
   *   {@code true} indicates that the ID could be freed. Otherwise
   *   {@code false} indicates that no operation took place.
   */
  public synchronized boolean freeId(int id) {
    // Freeing an id that is already free still returns true. Double frees are not detected.
    if (id < 0 || id >= ids.size()) return false;
    
    // the freed id can be re-used
    ids.setElementAt(Boolean.FALSE, id);
   
    // if the amount of ids is not bounded, trim the storage
    if (mMaxId < 0) ids.trimToSize();
        
    return true;
  }
}
