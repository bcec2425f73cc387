package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtAgentWithSpatialMetricsDelegate;
import com.miremex.engine.ExtEntity;
import com.miremex.engine.FlowchartActivityType;
import com.miremex.engine.FlowchartBlock;

import java.util.LinkedList;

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

	TransferState(Agent agent)
	{
		super(agent);
	}

	abstract void enterFlowchartBlock(FlowchartBlock block);

	abstract void clearPorts();

	abstract void unwindPorts(OutPort cur);

	abstract OutPort firstPort();

	abstract void setFlowchartActivityType(FlowchartActivityType activityType, FlowchartBlock block);

	abstract void addSeizedUnit(Agent unit);

	abstract boolean removeSeizedUnit(Agent unit);

	abstract void savePlacement(boolean save);

	abstract void restorePlacement();

	abstract void setReadyPort(OutPort out);

	abstract void clearReadyPort(OutPort out);

	abstract boolean isReadyPort(OutPort out);
}
