package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.FlowchartBlock;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Receives agents by pulling from its connected out ports in round-robin order.
 */
public abstract class InPort extends DEPort
{
	@MireMexCustomSerialization
	private transient List<OutPort> connectedOutPortList = null;

	@MireMexCustomSerialization
	private transient List<DEPort> visitedPorts = new ArrayList<>();

	private int nextOutPortIndex = 0;

	private boolean busy = false;
	
	private static OutPort[] connectedOutPorts;

	/** Specifies whether the port is allowed to be unconnected */
	private boolean connectionOptional = false;

	private static final long serialVersionUID = 1L;

	@MireMexInternalAPI
	public InPort(FlowchartBlock owner)
	{
		super(owner);
	}

	final void allowUnconnected(boolean allowUnconnected)
	{
		connectionOptional = allowUnconnected;
	}

	final List<OutPort> getConnectedOutPorts()
	{
		// The connection list is built on first use and cached, even when empty. onDestroy resets
		// it.
		if(connectedOutPortList == null)
		{
			connectedOutPortList = new ArrayList<>();
			// Fills connectedOutPortList through addConnectedOutPort while the list is still
			// mutable.
			this.send(this);
			if(connectedOutPortList.isEmpty() && !connectionOptional)
			{
				markError();
				getAgent().error(String.format("In Port %s should be connected with at least one Out Port", getFullName()));
			}
			// Later add calls on this wrapped list throw UnsupportedOperationException.
			connectedOutPortList = Collections.unmodifiableList(connectedOutPortList);
		}

		return connectedOutPortList;
	}

	final boolean hasConnectedOutPorts()
	{
		if(getConnectedOutPorts().isEmpty())
		{
			return false;
		}
		return true;
	}

	final void addConnectedOutPort(OutPort outPort)
	{
		// Only valid during discovery in getConnectedOutPorts. Before that the list is null.
		// Duplicates are ignored.
		if(!connectedOutPortList.contains(outPort))
		{
			connectedOutPortList.add(outPort);
		}
	}

	/**
	 * Procedure that is executed upon transferring an agent into the target object.
	 * @param owner Transferred agent
	 * @param enter Whether there was an {@code enter()} in the chain. If {@code true} and
	 *              there are no more nodes in the chain then the agent enters; otherwise the
	 *              agent just passes the block.
	 */
	abstract void transferEntity(Agent owner, boolean enter);

	/**
	 * Receives agent immediately.
     * @param enter Whether there was an {@code enter()} in the chain. If {@code true} and
     *              there are no more nodes in the chain then the agent enters; otherwise the 
     *              agent just passes the block.
	 * @return {@link Agent} if one of *paired* out ports can pull agent to the in port.
	 * {@code null} otherwise
	 */
	@MireMexInternalAPI
	public final Agent receiveAnyEntity(boolean enter)
	{
		// Starts a new chain from this port using the shared visitedPorts list.
		visitedPorts.clear();
		return receiveAnyEntity(visitedPorts, enter);
	}

	@MireMexInternalAPI
	public final Agent receiveAnyEntity(List<DEPort> visitedPorts, boolean enter)
	{
		// Reentering the port while a transfer is running throws. busy is reset in finally.
		if(isBusy())
		{
			throw getAgent().error("Port is already busy while trying to transmit agent. Please use isBusy() check.");
		}
		this.busy = true;
		try
		{
			// True only when this port begins the chain. Only that origin clears the recorded
			// ports and marks the agent as entering.
			boolean sourcePortAdded = visitedPorts.isEmpty();
			visitedPorts.add(this);

			// As agent can be transmitted by *paired* port only, check them only
			List<OutPort> outPorts = getConnectedOutPorts();
			// With an empty list the get below throws IndexOutOfBoundsException.
			int index = nextOutPortIndex;
			// placeholder slot for the out port being tried
			visitedPorts.add(null);
			int idx = visitedPorts.size() - 1;
			do
			{
				OutPort outPort = outPorts.get(index);

				// Each candidate goes into the same slot, so the chain passed to pullEntity ends
				// with the port being tried.
				visitedPorts.set(idx, outPort);

				Agent agent = outPort.pullEntity(visitedPorts, enter);

				index = (index + 1) % outPorts.size();
				if(agent != null)
				{
					// The next call starts after the port that succeeded. With 3 ports, a success
					// at index 2 sets the start to 0.
					nextOutPortIndex = index;
					transferCount += 1L;
					TransferState transferState = (TransferState)agent.ext(TransferExt.ProcessModelKeys);
					transferState.enterFlowchartBlock(getFlowchartBlockRepresentative(agent));
					if(sourcePortAdded)
					{
						transferState.clearPorts();
					}
					onEntityReceived(agent, sourcePortAdded);
					return agent;
				}
			}
			while(index != nextOutPortIndex);

			// On failure the placeholder and this port are removed, leaving visitedPorts as the
			// caller passed it.
			visitedPorts.remove(idx);
			visitedPorts.remove(visitedPorts.size() - 1);
		}
		finally
		{
			this.busy = false;
		}

		return null;
	}

	/**
	 * Transfers entity immediately regardless to the paired out port.
	 * @param owner agent being transferred
	 */
	@MireMexInternalAPI
	public final void receiveImmediately(Agent owner)
	{
		if(isBusy())
		{
			throw getAgent().error("Port is already busy while trying to transmit agent. Please use isBusy() check.");
		}
		this.busy = true;
		try
		{
			TransferState state = (TransferState)owner.ext(TransferExt.ProcessModelKeys);
			for(int i = 0; i < state.portCount; i++)
			{
				OutPort outPort = state.ports[i];
				outPort.transferEntity(InPort.this, owner);
				// Recorded ports are cleared after the last transfer but before the last
				// onEntityPassed call.
				if(i == state.portCount - 1)
				{
					state.clearPorts();
				}
				outPort.requireInPort().onEntityPassed(owner, InPort.this);
			}
		}
		finally
		{
			this.busy = false;
		}
	}

	private void onEntityPassed(Agent agent, InPort sourcePort)
	{
		transferCount += 1L;
		TransferState transferState = (TransferState)agent.ext(TransferExt.ProcessModelKeys);
		transferState.enterFlowchartBlock(getFlowchartBlockRepresentative(agent));
		// Enter is true only for the in port that started receiveImmediately.
		onEntityReceived(agent, this == sourcePort);
	}

	void onEntityReceived(Agent agent, boolean enter)
	{
	}

	void onEntityEntered(Agent agent, boolean enter)
	{

	}

	@Override
	public String toString()
	{
		return super.toString();
	}

	@MireMexInternalAPI
	public boolean isBusy()
	{
		return busy;
	}

	private void writeObject(ObjectOutputStream out) throws IOException
	{
		// visitedPorts is transient and not written, but it is cleared anyway.
		clearVisitedPorts();
		out.defaultWriteObject();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Forces connections to be rediscovered if getConnectedOutPorts is called again.
		this.connectedOutPortList = null;
		clearVisitedPorts();
	}

	private void clearVisitedPorts()
	{
		visitedPorts.clear();
	}

	/**<h2>Summary</h2> <hr>
	 * Function to connect out port to in port
	 * @param obj
	 * @category Property(s)
	 **/
	@MireMexInternalAPI
	public void receive(Object obj)
	{
		if (!(obj instanceof OutPort))
		{
			getAgent().error(Messages.get(Messages.notOutPortError));
		}
		OutPort outPort = (OutPort) obj;
		outPort.bindInPort(this);
	}
}
