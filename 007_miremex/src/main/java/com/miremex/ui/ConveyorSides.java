package com.miremex.ui;

/**
 * Conveyor ends.
 */
public final class ConveyorSides {

  private ConveyorSides() {
  }

  /**
   * The side of a conveyor a node is at: its start (the conveyor leaves the node) or its end.
   */
  public enum Side {
    SOURCE,
    TARGET;

    /**
     * @return whether the conveyor goes out of the node
     */
    public boolean isOutgoing() {
      return this == SOURCE;
    }
  }
}
