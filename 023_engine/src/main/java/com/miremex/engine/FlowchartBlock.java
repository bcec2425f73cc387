package com.miremex.engine;

/**
 * A block of a process flowchart that agents pass through. Blocks are agents built by the model
 * code; the library's blocks extend this class.
 */
public abstract class FlowchartBlock extends Agent {

	private static final long serialVersionUID = 1L;

	private boolean countersVisible;

	public FlowchartBlock() {
	}

	public FlowchartBlock(Engine engine, Agent owner, AgentList<? extends FlowchartBlock> population) {
		super(engine, owner, population);
	}

	/**
	 * Removes the agent from this block; returns it, or null if it isn't here.
	 */
	public Agent remove(Agent agent) {
		return null;
	}

	public Agent suspend(Agent agent) {
		return null;
	}

	public Agent resume(Agent agent) {
		return null;
	}

	/**
	 * The activity an agent is doing while it stays in this block.
	 */
	@MireMexInternalAPI
	public FlowchartActivityType defaultAgentActivityType() {
		return FlowchartActivityType.NONE;
	}

	/**
	 * The block that stands for this one towards the agent: an inner block answers with the
	 * block that embeds it.
	 */
	@MireMexInternalAPI
	public FlowchartBlock getFlowchartBlockRepresentative(Agent agent) {
		return getFlowchartBlockRepresentative();
	}

	@MireMexInternalAPI
	public FlowchartBlock getFlowchartBlockRepresentative() {
		Agent owner = getOwner();
		return owner instanceof FlowchartBlock ? ((FlowchartBlock) owner).getFlowchartBlockRepresentative() : this;
	}

	/**
	 * Whether the states of the ports (blocked, ready to exit) are shown in the animation.
	 */
	public boolean isPortStateAnimated() {
		return MireMexRuntimePreferences.isFlowchartPortStateAnimated();
	}

	/**
	 * Whether the counters of the block are shown on its icon; a click on the icon switches them.
	 */
	public boolean isCountersVisible() {
		return countersVisible;
	}

	public void setCountersVisible(boolean visible) {
		countersVisible = visible;
	}
}
