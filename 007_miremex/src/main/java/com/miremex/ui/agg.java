package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.markup.material.OMRackStorage;

/**
 * The passages beside a rack storage.
 */
public final class agg {

  private agg() {
  }

  /**
   * @return whether the storage has a passage on its left side
   */
  public static boolean d(OMRackStorage storage) {
    return storage.isLeftPassage();
  }

  /**
   * @return whether the storage has a passage on its right side
   */
  public static boolean i(OMRackStorage storage) {
    return storage.isRightPassage();
  }
}
