package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtAgentWithSpatialMetricsDelegate;
import com.miremex.engine.ExtEntity;
import com.miremex.engine.FlowchartActivityType;
import com.miremex.engine.FlowchartBlock;

import java.util.LinkedList;
import java.util.List;

/**
 * The state an entity carries through the flowchart: the ports it passes, the units it seized and
 * the spare values the blocks keep on it. {@link EntityExtension} is the extension that holds it.
 */
abstract class TransferState extends ExtAgentWithSpatialMetricsDelegate<ExtAgentWithSpatialMetrics>
implements ExtEntity
{
	private static final long serialVersionUID = 1L;

	private static final OutPort[] emptyPorts = {};

	/** Collection of units that are seized, but not yet released, by this agent */
	LinkedList<Agent> seizedUnits;

	/** Extra storage to keep some non-overridable info about the entity */
	double spareDouble1, spareDouble2, spareDouble3;
	Object spareObject1, spareObject2;

	/** Outputs to go through once the entity leaves current block */
	OutPort[] ports = emptyPorts;
	/** Count of actual entries in {@link #ports} */
	int portCount = 0;

	/** Reference kept to previous input port to callback when the entity has *really* moved out */
	InPort inPort = null;

	double blockEnterTime = Double.NaN; // init to NaN, otherwise it would be 0

	TransferState(Agent agent)
	{
		super(agent);
	}

	abstract void enterFlowchartBlock(FlowchartBlock block);

	abstract void moveToBlock(FlowchartBlock block);

	abstract void clearPorts();

	abstract void ensurePortCapacity(int capacity);

	public abstract double timeInBlock();

	/**
	 * Whether the path the entity is already sent along is the given chain of ports: its pending
	 * out ports, from the last one passed back to the first, are the out ports of the chain, which
	 * runs upstream from the port that asks. An entity sent nowhere yet matches any chain.
	 */
	final boolean matchesPortPath(List<DEPort> chain)
	{
		int i = portCount;
		for (DEPort port : chain)
		{
			if (port instanceof OutPort)
			{
				if (i == 0)
				{
					return portCount == 0;
				}
				if (ports[--i] != port)
				{
					return false;
				}
			}
		}
		return i == 0;
	}

	abstract void unwindPorts(OutPort cur);

	abstract OutPort firstPort();

	abstract void setFlowchartActivityType(FlowchartActivityType activityType, FlowchartBlock block);

	abstract void addSeizedUnit(Agent unit);

	abstract Agent findUnitInPool(ResourcePool pool, Agent excluding);

	abstract boolean removeSeizedUnit(Agent unit);

	abstract void savePlacement(boolean save);

	abstract void restorePlacement();

	abstract void setReadyPort(OutPort out);

	abstract void clearReadyPort(OutPort out);

	abstract boolean isReadyPort(OutPort out);
}
