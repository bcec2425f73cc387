/*
 * Declares the contract for a conveyor station that holds a batch of items, processes them for a
 * delay and can seize resources while doing so. Instances come from
 * IMaterialLibraryDescriptorFactory.create, which maps this interface to the factory's station
 * method. Most callbacks take the current agent together with the list of loaded agents, so
 * processing time, pools, quantities, destinations and the start and finish hooks can each depend
 * on the whole batch. State-time statistics are read for one ConveyorSimpleStationState at a time,
 * in a TimeUnits the caller chooses.
 */
package com.miremex.engine.markup.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.INode;

import java.util.List;

/**
 * Common descriptor interface for SimpleStation agent
 */
public interface IConveyorSimpleStationDescriptor<A extends Agent> extends IMaterialAreaLocation<A>, IMaterialFallible, IMaterialMarkupLibraryDescriptor {
  // state
  public com.miremex.engine.markup.ConveyorSimpleStationState getState();

  // number of items batched
  public int getQuantity();
  public void setQuantity(int value);

  // mode of loading capacity
  public com.miremex.engine.markup.ConveyorSimpleStationLoadingMode getLoadingMode();
  public void setLoadingMode(com.miremex.engine.markup.ConveyorSimpleStationLoadingMode value);

  // delay type / station mode
  public com.miremex.engine.markup.ConveyorSimpleStationDelayType getDelayType();
  public void setDelayType(com.miremex.engine.markup.ConveyorSimpleStationDelayType value);

  // processing delay time
  public double processTime(A agent, List<A> loadedAgentsClone, TimeUnits unit);

  // stop/break processing
  public void stopProcess();

  /**
   * Pairs with stopProcess as the query for whether a process is currently running.
   */
  public boolean isProcessing();

  // processing with resources
  public boolean isUseResources();
  public void setUseResources(boolean value);

  // The way to seize multiple pools
  public boolean isSeizeFromOnePool();

  public void setSeizeFromOnePool(boolean value);

  /**
   * Returns resource sets as a two-dimensional Object array for the agent and batch, while
   * resourcePool and resourceQuantity return a single pool and a count.
   */
  public Object[][] resourceSets(A agent, List<A> loadedAgentsClone);

  public Object resourcePool(A agent, List<A> loadedAgentsClone);

  public int resourceQuantity(A agent, List<A> loadedAgentsClone);

  public boolean sendResources(A agent, List<A> loadedAgentsClone, Agent poolElement);

  // Transport seized resources or make them move themselves
  public Object getResourceDestinationType();
  /**
   * The destination type is declared as Object, so the setter accepts any value; the node,
   * attractor and X/Y/Z callbacks below each take the seized pool element and give a concrete
   * target.
   */
  public void setResourceDestinationType(Object value);

  public INode<?,?> resourceDestinationNode(A agent, List<A> loadedAgentsClone, Agent poolElement);

  public Attractor resourceDestinationAttractor(A agent, List<A> loadedAgentsClone, Agent poolElement);

  public double resourceDestinationX(A agent, List<A> loadedAgentsClone, Agent poolElement);

  public double resourceDestinationY(A agent, List<A> loadedAgentsClone, Agent poolElement);

  public double resourceDestinationZ(A agent, List<A> loadedAgentsClone, Agent poolElement);

  public boolean movingGoHome(A agent, List<A> loadedAgentsClone, Agent poolElement);

  public boolean isCustomizeResourceChoice();

  /**
   * Receives the pool element and a candidate resource as Object, along with the agent and batch,
   * and returns a boolean condition; isCustomizeResourceChoice reports whether a customized choice
   * is in use.
   */
  public boolean getResourceChoiceCondition(A agent, List<A> loadedAgentsClone, Agent poolElement, Object resource);

  public void onProcessStarted(A agent, List<A> loadedAgentsClone);

  public void onProcessFinished(A agent, List<A> loadedAgentsClone);

  // statistics
  public void resetStats();
  /**
   * Both take a station state and a TimeUnits, so one call returns one figure for one state in one
   * unit.
   */
  public double totalStateTime(com.miremex.engine.markup.ConveyorSimpleStationState state, TimeUnits unit);
  public double meanStateTime(com.miremex.engine.markup.ConveyorSimpleStationState state, TimeUnits unit);
}
