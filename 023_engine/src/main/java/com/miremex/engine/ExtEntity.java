package com.miremex.engine;

import java.awt.Color;
import java.util.List;

/**
 * Extension of an agent that is an entity of a process flowchart.
 */
public interface ExtEntity extends ExtAgentWithSpatialMetrics {

	int getId();

	FlowchartBlock currentBlock();

	double getBlockEnterTime();

	double getFlowchartEntryTime();

	List<Agent> contents();

	void addAgentToContents(Agent agent);

	boolean removeAgentFromContents(Agent agent);

	List<Agent> resourceUnits();

	List<Agent> resourceUnitsOfSeize(Agent seize);

	List<Agent> resourceUnitsOfPool(Agent pool);

	Agent resourceUnitOfPool(Agent pool);

	double getLength();

	double getLength(LengthUnits units);

	void setLength(double length);

	void setLength(double length, LengthUnits units);

	Color getColor();

	void setColor(Color color);

	/** Marks the entity in its animation. */
	void highlight(boolean on);
}
