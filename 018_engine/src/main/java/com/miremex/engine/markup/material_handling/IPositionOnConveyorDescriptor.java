/*
 * Declares a conveyor position descriptor that exposes the agent at that position, a blocked flag
 * switched by block and unblock, and hooks for entering and leaving a cell.
 */
package com.miremex.engine.markup.material_handling;

import com.miremex.engine.Agent;

/**
 * Common descriptor interface for PositionOnConveyor
 */
public interface IPositionOnConveyorDescriptor<A extends Agent> extends IMaterialMarkupLibraryDescriptor, IMaterialPointLocation<A> {
  public A getAgent();

  public boolean isBlocked();

  public void block();

  public void unblock();

  public void onCellEnter();

  public void onCellExit();
}
