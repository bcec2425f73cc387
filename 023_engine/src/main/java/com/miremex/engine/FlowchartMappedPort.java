/*
 * Builds this port's answers from the ports it maps to, its down links, taking into account only
 * those that are FlowchartPorts.
 */
package com.miremex.engine;

/**
 * The port a flowchart block shows outside: it is mapped to the ports of the blocks inside, and
 * answers for them.
 */
public class FlowchartMappedPort extends FlowchartPort {

	private static final long serialVersionUID = 1L;

	public FlowchartMappedPort(Agent agent) {
		super(agent);
	}

	@Override
	public boolean isError() {
		if (super.isError())
			return true;
		// The port's own error mark is checked first; otherwise one failing inner port is enough.
		for (Port<Object, Object> port : getDownLinks()) {
			if (port instanceof FlowchartPort && ((FlowchartPort) port).isError())
				return true;
		}
		return false;
	}

	@Override
	public long count() {
		// Sums the inner counts, e.g. inner ports at 3 and 5 give 8; with no down links the count
		// is 0.
		long n = 0;
		for (Port<Object, Object> port : getDownLinks()) {
			if (port instanceof FlowchartPort)
				n += ((FlowchartPort) port).count();
		}
		return n;
	}

	@Override
	public boolean isCannotAccept() {
		// Ignores this port's own state: one inner port that cannot accept makes it true.
		for (Port<Object, Object> port : getDownLinks()) {
			if (port instanceof FlowchartPort && ((FlowchartPort) port).isCannotAccept())
				return true;
		}
		return false;
	}

	@Override
	public boolean isReadyToExit() {
		for (Port<Object, Object> port : getDownLinks()) {
			if (port instanceof FlowchartPort && ((FlowchartPort) port).isReadyToExit())
				return true;
		}
		return false;
	}
}
