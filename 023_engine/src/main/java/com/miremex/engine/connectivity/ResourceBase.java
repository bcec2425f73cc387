package com.miremex.engine.connectivity;

import java.io.Serializable;
import java.util.List;

/**
 * Defines common functionality for disposable resources
 */
abstract class ResourceBase implements Serializable {

  /** serialVersionUID */
  private static final long serialVersionUID = -6732609540964011630L;
  
  /**
   * Removes the Object from the list.<br>
   * <br>
   * The last element is checked first, then the list is searched.
   * 
   * @param list The list to remove from
   * @param element The element to remove
   */
  protected static void removeFromList(List<?> list, Object element) {
    // An empty list is left as is. Checking the last element first avoids a linear search when
    // elements are removed in reverse order of addition.
    int last = list.size() - 1;
    if ( last >= 0 ) {
      // This check uses identity, while remove(Object) below uses equals and removes only the
      // first match. An absent element changes nothing.
      if ( list.get(last) == element ) {
        list.remove(last);
      } else {
        list.remove(element);
      }
    }
  }
  
  /**
   * No-op by default.<br>
   * <br>
   * Override this method for {@link Statement} wrappers.
   * @param st Statement to dispose
   */
  protected void releaseStatement(Statement st) {
    // No-op by default. 
  }
  
  /**
   * No-op by default.<br>
   * <br>
   * Override this method for {@link ResultSet} wrappers.
   * @param rs ResultSet to dispose
   */
  protected void releaseResultSet(ResultSet rs) {
    // No-op by default.
  }
}
