package com.miremex.engine;

/**
 * A port of a flowchart block: passes agents between blocks, counts them and remembers whether an
 * error happened on it.
 */
public class FlowchartPort extends Port<Object, Object> {

	private static final long serialVersionUID = 1L;

	private boolean error;

	public FlowchartPort(Agent agent) {
		super(agent);
	}

	/**
	 * Marks the port as the place of an error; the animation shows it.
	 */
	public void markError() {
		error = true;
	}

	public boolean isError() {
		return error;
	}

	/**
	 * The number of agents passed through the port.
	 */
	public long count() {
		return 0;
	}

	public boolean isPortStateAnimated() {
		Agent agent = getAgent();
		return agent instanceof FlowchartBlock ? ((FlowchartBlock) agent).isPortStateAnimated()
				: MireMexRuntimePreferences.isFlowchartPortStateAnimated();
	}

	/** Whether the port can't take an agent now. */
	public boolean isCannotAccept() {
		return false;
	}

	/** Whether an agent waits at the port to exit. */
	public boolean isReadyToExit() {
		return false;
	}
}
