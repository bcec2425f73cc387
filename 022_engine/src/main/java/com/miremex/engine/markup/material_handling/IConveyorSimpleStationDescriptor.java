/*
 * Describes a conveyor station with an integer capacity, whose loading, processing and delay
 * behaviour is chosen through enum getters and setters. Most per-agent methods take both the
 * handled agent and the list of agents loading with it, so process time, resource needs and
 * destinations can depend on the whole batch. Resource use is switched by isUseResources and
 * isSeizeFromOnePool. Needs are given as resource sets, a pool and a quantity. A resource
 * destination can be given as a node, an attractor or x, y and z coordinates, next to a stored
 * destination type. Statistics are kept per ConveyorSimpleStationState, with a reset and a start
 * time.
 */
package com.miremex.engine.markup.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.ConveyorSimpleStationDelayType;
import com.miremex.engine.markup.ConveyorSimpleStationLoadingMode;
import com.miremex.engine.markup.ConveyorSimpleStationProcessingMode;
import com.miremex.engine.markup.ConveyorSimpleStationState;
import com.miremex.engine.markup.INode;

import java.util.List;

public interface IConveyorSimpleStationDescriptor<A extends Agent> extends IMaterialAreaLocation<A>, IMaterialFallible, IMaterialMarkupLibraryDescriptor {

	ConveyorSimpleStationState getState();

	int getCapacity();
	void setCapacity(int capacity);

	ConveyorSimpleStationLoadingMode getLoadingMode();
	void setLoadingMode(ConveyorSimpleStationLoadingMode loadingMode);

	ConveyorSimpleStationProcessingMode getProcessingMode();
	void setProcessingMode(ConveyorSimpleStationProcessingMode processingMode);

	ConveyorSimpleStationDelayType getDelayType();
	void setDelayType(ConveyorSimpleStationDelayType delayType);

	double processTime(A agent, List<A> loadingAgents, TimeUnits timeUnits);
	/**
	 * The overload without arguments addresses the station as a whole, and the one with an Agent
	 * addresses a single agent; isProcessing follows the same split.
	 */
	void stopProcess();
	void stopProcess(Agent agent);

	boolean isProcessing();
	boolean isProcessing(Agent agent);

	boolean isUseResources();
	void setUseResources(boolean value);

	boolean isSeizeFromOnePool();
	void setSeizeFromOnePool(boolean value);

	/**
	 * The two-dimensional array lets several sets of resources be returned at once, each set being
	 * one inner array.
	 */
	Object[][] resourceSets(A agent, List<A> loadingAgents);
	Object resourcePool(A agent, List<A> loadingAgents);
	int resourceQuantity(A agent, List<A> loadingAgents);
	/**
	 * Takes a second Agent besides the handled agent and its batch, which is the resource agent
	 * being decided about.
	 */
	boolean sendResources(A agent, List<A> loadingAgents, Agent agent2);

	Object getResourceDestinationType();
	void setResourceDestinationType(Object destinationType);

	INode<?, ?> resourceDestinationNode(A agent, List<A> loadingAgents, Agent agentResource);
	Attractor resourceDestinationAttractor(A agent, List<A> loadingAgents, Agent agentResource);
	double resourceDestinationX(A agent, List<A> loadingAgents, Agent agentResource);
	double resourceDestinationY(A agent, List<A> loadingAgents, Agent agentResource);
	double resourceDestinationZ(A agent, List<A> loadingAgents, Agent agentResource);
	boolean movingGoHome(A agent, List<A> loadingAgents, Agent agentResource);

	boolean isCustomizeResourceChoice();
	/**
	 * Called with a candidate resource agent and the pool it comes from, next to
	 * isCustomizeResourceChoice, which tells whether a custom choice is in effect.
	 */
	boolean getResourceChoiceCondition(A agent, List<A> loadingAgents, Agent agentResource, Object pool);

	void onProcessStarted(A agent, List<A> loadingAgents);
	void onProcessFinished(A agent, List<A> loadingAgents);

	void resetStats();
	/**
	 * Both statistics take the state to measure and return a time in the requested units.
	 */
	double totalStateTime(ConveyorSimpleStationState desiredState, TimeUnits timeUnits);
	double meanStateTime(ConveyorSimpleStationState desiredState, TimeUnits timeUnits);
	double getStatisticsStartTime();

}
