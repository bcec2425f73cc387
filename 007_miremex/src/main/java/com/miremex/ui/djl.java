package com.miremex.ui;

/**
 * Conveyor ends.
 */
public final class djl {

  private djl() {
  }

  /**
   * The side of a conveyor a node is at: its start (the conveyor leaves the node) or its end.
   */
  public enum k {
    SOURCE,
    TARGET;

    /**
     * @return whether the conveyor goes out of the node
     */
    public boolean h() {
      return this == SOURCE;
    }
  }
}
