/*
 * Forwards each ExtEntity call, with its arguments unchanged, to the extension returned by the
 * inherited delegate(), typed as T. Nothing is stored or checked here, so identity, contents,
 * seized resource units, length and color all live in that extension.
 */
package com.miremex.engine;

import java.awt.Color;
import java.util.List;

/**
 * An agent extension that passes the calls of the entity interface on to the agent's entity
 * extension.
 */
public abstract class ExtEntityDelegate<T extends ExtEntity> extends ExtAgentWithSpatialMetricsDelegate<T> implements ExtEntity {

	private static final long serialVersionUID = 1L;

	public ExtEntityDelegate(Agent agent) {
		super(agent);
	}

	@Override
	public int getId() {
		return delegate().getId();
	}

	@Override
	public FlowchartBlock currentBlock() {
		return delegate().currentBlock();
	}

	@Override
	public double getBlockEnterTime() {
		return delegate().getBlockEnterTime();
	}

	@Override
	public double getFlowchartEntryTime() {
		return delegate().getFlowchartEntryTime();
	}

	@Override
	public List<Agent> contents() {
		// The list comes straight from the delegate and no copy is made here, so what a caller may
		// do with it is up to that extension.
		return delegate().contents();
	}

	@Override
	public void addAgentToContents(Agent agent) {
		delegate().addAgentToContents(agent);
	}

	@Override
	public boolean removeAgentFromContents(Agent agent) {
		return delegate().removeAgentFromContents(agent);
	}

	@Override
	public List<Agent> resourceUnits() {
		return delegate().resourceUnits();
	}

	@Override
	public List<Agent> resourceUnitsOfSeize(Agent seize) {
		return delegate().resourceUnitsOfSeize(seize);
	}

	@Override
	public List<Agent> resourceUnitsOfPool(Agent pool) {
		return delegate().resourceUnitsOfPool(pool);
	}

	@Override
	public Agent resourceUnitOfPool(Agent pool) {
		return delegate().resourceUnitOfPool(pool);
	}

	@Override
	public double getLength() {
		return delegate().getLength();
	}

	@Override
	public double getLength(LengthUnits units) {
		return delegate().getLength(units);
	}

	@Override
	public void setLength(double length) {
		// No range check on the length, and no null check on the color in setColor, happens here;
		// any such rule belongs to the delegate.
		delegate().setLength(length);
	}

	@Override
	public void setLength(double length, LengthUnits units) {
		delegate().setLength(length, units);
	}

	@Override
	public Color getColor() {
		return delegate().getColor();
	}

	@Override
	public void setColor(Color color) {
		delegate().setColor(color);
	}

	@Override
	public void highlight(boolean on) {
		delegate().highlight(on);
	}
}
