package com.miremex.engine;

import com.miremex.engine.internal.AnalysisMessages;
import com.miremex.engine.internal.DisposableIterator;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.IteratorTrackingList;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * Base environment extension of an agent: keeps the agents registered inside,
 * steps them in discrete mode and builds the standard network types.
 */
abstract class EnvironmentNetwork extends AgentExtensionImpl 
								      implements	AgentConstants,
												EnvironmentConstants,
												ExtEnvironmentInteractive  {
	
	private static final long serialVersionUID = 8871041695582971671L;

	/**
	 * Step mode used by default.
	 */
	private static StepMode defaultStepMode = StepMode.CONTINUOUS;
	
	/**
	 * Step time used by default.
	 */
	private static double defaultStepTime = 1;

	
	/**
	 * Default network type
	 */
	static final NetworkType defaultNetworkType = NETWORK_USER_DEFINED;

	/**
	 * Default average number of connections from each agent used by NETWORK_RANDOM and
	 * NETWORK_RING_LATTICE types.
	 */
	private static double defaultConnectionsPerAgent = 2;

	/**
	 * Default M parameter used by NETWORK_SCALE_FREE.
	 */
	private static int defaultScaleFreeM = 10;

	/**
	 * Default linkProb value for NETWORK_SMALL_WORLD network type
	 */
	private static double defaultLinkProbability = 0.95;

	/**
	 * Default layout type.
	 */
	static final LayoutType defaultLayoutType = LAYOUT_USER_DEFINED;


	//*** GENERAL ***//
	
	/**
	 * Agents and agent lists registered in the environment.
	 */
	private AgentCollection<Agent> agents = new AgentCollection<Agent>();
	
	/**
	 * Step mode. Defines agents move through time continuously or in steps
	 */
	private StepMode stepMode = defaultStepMode;
	
	/**
	 * Event that steps the agents in discrete mode.
	 */
	private StepTimeout stepper;
	
	/**
	 * Time between agent steps.
	 */
	private double stepTime = 1.0;

	//*** NETWORK ***//
	
	/**
	 * Network type.
	 */
	private NetworkType networkType = defaultNetworkType;
	
	/**
	 * Average number of connections from each agent in case of 
	 * NETWORK_RANDOM, NETWORK_RING_LATTICE and NETWORK_SMALL_WORLD modes.
	 */
	private double connectionsPerAgent = defaultConnectionsPerAgent;

	/**
	 * M parameter used by NETWORK_SCALE_FREE
	 */
	private int scaleFreeM = defaultScaleFreeM;

	/**
	 * Probability that neighbor nodes will be connected with each other in case of NETWORK_SMALL_WORLD network type
	 */
	private double linkProbability = defaultLinkProbability;
	

	EnvironmentNetwork(Agent owner) {
		super(owner);
	}
	
	
	//---------------------------------------------------------------------
	// Lifecycle
	//---------------------------------------------------------------------


	@Override
	@MireMexInternalAPI
	public void onDestroy() {
		if(stepper != null) stepper.onDestroy();
		super.onDestroy();
	}

	//---------------------------------------------------------------------
	// AgentExtensionImpl
	//---------------------------------------------------------------------
	
	
	@Override
	@MireMexInternalAPI
	public void register_xjal(AgentList<?> agents) {
		this.agents.addElement(agents);
	}
	

	@Override
	@MireMexInternalAPI
	public void register_xjal(Agent agent) {
		
		// Replicated agents are not stored one by one. They are only checked to belong to a
		// population whose environment is this agent.
		if(!agent.isReplicated()) {
			agents.addElement(agent);
		} else {
			// check agent has replicated in same environment
			if (agent.getPopulation().getEnvironment() != this.agent) {
				error(AnalysisMessages.replicatedAgentInOtherEnvironment);
			}
		}
		
	}
	

	@Override
	@MireMexInternalAPI
	public void unregister_xjal(Agent agent) {
		
		// Mirrors register_xjal: only non-replicated agents were added individually.
		if(!agent.isReplicated()) {
			agents.removeElement(agent);
		}
		
	}
	
	
	///////////////////////////////////////////////////////////////////////
	// Environment interface implementation
	///////////////////////////////////////////////////////////////////////

	
	@Override
	public Collection<Agent> agents() {
		return agents;
	}


	@Override
	public int size() {
		return	agents.size();
	}


	@Override
	public Agent randomAgentInside() {
		if(agents.isEmpty()) return null;
		int rand = agent.uniform_discr(agents.size() - 1);
		return	agents.get2(rand);
	}

	
	@Override
	public Agent randomAgentExcept(Agent except) {
		Agent a;
		if(this.agents.isEmpty())
			return	null;
		// Handled apart because the rejection loop below would never end if the only agent were
		// except.
		if(this.agents.size() == 1)	
			return	( (a = this.agents.get2(0)) != except ? a : null);
		
		int size = this.agents.size();
		// Draws again until the result differs from except. uniform_discr(size-1) gives an index
		// from 0 to size-1.
		do	a = this.agents.get2(agent.uniform_discr(size - 1));
		while(a == except) ;
		
		return	a;
	}


	@Override
	public void disableSteps() {
		stepMode = StepMode.CONTINUOUS;
		if(stepper != null) stepper.onDestroy();
	}


	@Override
	public void enableSteps(double steptime) {
		stepMode = StepMode.DISCRETE;
		stepTime = steptime;
		// The stepper created here is kept after disableSteps destroys it, and is reset when steps
		// are enabled again.
		if(stepper == null)
			stepper = new StepTimeout(agent);
		else stepper.reset();
		// The first step happens at the current time, not one stepTime later.
		stepper.restart(0); // Schedule first step
	}


	@Override
	public boolean areStepsEnabled() {
		if(stepMode == StepMode.DISCRETE) return true;
		else return false;
	}


	@Override
	public void deliverToAllAgentsInside(Object message) {
		Agent a;
		for(Iterator<Agent> i = agents.iterator(); i.hasNext();) {
			a = i.next();
			a.receiveMessage(message, null);
		}
	}


	@Override
	public void deliverToRandomAgentInside(Object message) {
		Agent a;
		if((a = randomAgentInside()) != null) 
			a.receiveMessage(message, null);
	}

	

	///////////////////////////////////////////////////////////////////////
	// ACKNetwork interface implementation
	///////////////////////////////////////////////////////////////////////
	
	


	@Override
	@MireMexInternalAPI
	public void setNetworkType_xjal(NetworkType networkType) {
		if(networkType == null)
			error(AnalysisMessages.argumentIsNull,"networkType");
		this.networkType = networkType;
	}
	
	@Override
	public void setNetworkUserDefined() {
		networkType = NETWORK_USER_DEFINED;
	}

	@Override
	public void setNetworkRandom(double connectionsPerAgent) {
		if(connectionsPerAgent < 0) throw error(AnalysisMessages.negativeConnectionsPerAgent);
		this.networkType = NETWORK_RANDOM;
		this.connectionsPerAgent = connectionsPerAgent;
	}

	@Override
	public void setNetworkRingLattice(int connectionsPerAgent) {
		if(connectionsPerAgent < 0) throw error(AnalysisMessages.negativeConnectionsPerAgent);
		networkType = NETWORK_RING_LATTICE;
		this.connectionsPerAgent = connectionsPerAgent;
	}

	@Override
	public void setNetworkSmallWorld(int connectionsPerAgent, double linkProbability) {
		if(connectionsPerAgent < 0) throw error(AnalysisMessages.negativeConnectionsPerAgent);
		if(linkProbability < 0) throw error(AnalysisMessages.negativeLinkProbability);
		networkType = NETWORK_SMALL_WORLD;
		this.connectionsPerAgent = connectionsPerAgent;
		this.linkProbability = linkProbability;
	}

	@Override
	public void setNetworkScaleFree(int m) {
		if(m < 0) throw error(AnalysisMessages.negativeScaleFreeM);
		networkType = NETWORK_SCALE_FREE;
		this.scaleFreeM = m;
	}

	@Override
	public NetworkType getNetworkType() {
		return networkType;
	}

	@Override
	public double getNetworkConnectionsPerAgent() {
		return connectionsPerAgent;
	}
	@Override
	public double getNetworkNeighborLinkProbability() {
		return linkProbability;
	}

	@Override
	public int getNetworkScaleFreeM() {
		return scaleFreeM;
	}
	
	@Override
	public void applyNetwork() {
		// A user-defined network keeps its links; the other types rebuild all links from scratch.
		if(networkType == NETWORK_USER_DEFINED) return;
		for (Agent a : agents) {
			a.disconnectFromAll();
		}

		int size = size();

		agent.onApplyNetwork();
		
		// Existing links were already cleared above, so a network of 0 or 1 agents ends up with no
		// links. Returning here also keeps size-1 from being zero in the divisions below.
		if(size <= 1) return;

		switch(networkType){
		case NETWORK_RANDOM:
			// Each unordered pair is tried once, so each agent has size-1 candidates and expects
			// about connectionsPerAgent links. Example: 2 per agent among 101 agents gives p =
			// 0.02.
			connectWithProbability(connectionsPerAgent / (size-1));
			break;
		case NETWORK_RING_LATTICE: {
			// Each agent links forward to the next n/2 agents in iteration order, wrapping past
			// the end through end2. Example: 5 agents, n = 4, agent 3 gets end1 = 5 and end2 = 0,
			// so it links to agents 4 and 0.
			int n = (int)connectionsPerAgent;
			// Capped at size-1 because an agent cannot have more distinct neighbours than that.
			n = Math.min(n, size-1);
			int n2 = n/2;
			int i = 0;
			for (Agent a : agents) {
				int nleft = n2;
				int end1 = i + n2, end2 = -1;
				if (end1 >= size) {
					end2 = end1 % size;
				}
				int j = 0;
				for (Agent b : agents) {
					if ((i < j && j <= end1) || (j <= end2)) {
						a.connectTo(b);
						nleft--;
						if (nleft==0) break;
					}
					j++;
				}
				i++;
			}

			// For odd n, each agent is also offered a link to the agent n/2+1 places ahead,
			// wrapping around. The link is made only while both ends have fewer than n links.
			// Example: n = 3 pairs each agent with the one 2 places ahead.
			if (n != 2*n2) {
				// we have an odd number of connections per agent, need to connect half 
				// to one side and half to other
				Iterator<Agent> first = agents.iterator();
				Iterator<Agent> second = agents.iterator();
				// Takes n/2+1 steps. This stays within the collection because n was capped at
				// size-1.
				for(int k = 0; k <= n2 ; ++k)
					second.next();

				while(first.hasNext()) {
					if(!second.hasNext())
						second = agents.iterator();
					Agent a = first.next();
					Agent b = second.next();
					if (a.getConnectionsNumber() < n && b.getConnectionsNumber() < n)
						a.connectTo(b);
				}
			}
		} break;

		case NETWORK_SMALL_WORLD: {
			int n = (int)connectionsPerAgent;
			n = Math.min(n, size-1);
			int n2 = n/2;
			int i = 0;
			for (Agent a : agents) {
				int nleft = n2;
				int end1 = i + n2, end2 = -1;
				if (end1 >= size) {
					end2 = end1 % size;
				}
				int j = 0;
				for (Agent b : agents) {
					if ((i < j && j <= end1) || (j <= end2)) {
						if (agent.randomTrue(linkProbability)) {
							a.connectTo(b);
						}
						nleft--;
						if (nleft==0) break;
					}
					j++;
				}
				i++;
			}

			if (n != 2*n2) { 
				// we have an odd number of connections per agent, need to connect half 
				// to one side and half to other
				Iterator<Agent> first = agents.iterator();
				Iterator<Agent> second = agents.iterator();
				for(int k = 0; k <= n2; ++k)
					second.next();

				while(first.hasNext()) {
					if(!second.hasNext())
						second = agents.iterator();
					Agent a = first.next();
					Agent b = second.next();
					if (a.getConnectionsNumber() < n && b.getConnectionsNumber() < n) {
						if (agent.randomTrue(linkProbability)) {
							a.connectTo(b);
						}
					}
				}
			}

			// Chance for each remaining pair to get a random long-range link. It makes up for the
			// lattice links skipped with probability 1 - linkProbability. Example: linkProbability
			// 0.95, 2 connections, 100 agents gives 0.05 * 2 / 97, about 0.001.
			double p = (1 - linkProbability) * connectionsPerAgent / (size - connectionsPerAgent - 1);
			connectWithProbability(p);			
		} break;

		case NETWORK_ALL_IN_RANGE: {
			agent.tryExt(ExtEnvironmentWithMetrics.class).connectAllInRange_xjal();
		} break;

		// The first scaleFreeM agents only act as seeds. Each later agent makes up to scaleFreeM
		// links, and only to agents before it in iteration order.
		case NETWORK_SCALE_FREE: {
			int i = 0;
			int sumConn = 0;
			for (Agent a : agents) {
				if (i < scaleFreeM) {
					++i;
					continue;
				}
				int addedConn = 0;
				int addedAgents = 0;
				for (int j=0; j<scaleFreeM; ++j) {
					// Preferential attachment: a point is drawn over the summed degrees of earlier
					// agents not yet linked to a. The agent whose share covers the point is
					// picked, so agents with more links are likelier to get more.
					double p = agent.uniform(sumConn-addedAgents);
					int sum = 0;
					int k = 0;
					for (Agent b : agents) {
						// k counts every earlier agent, including ones already linked and skipped,
						// so the scan stops at a's own position.
						if (k >= i) break;
						if (a.isConnectedTo(b)) {
							++k;
							continue;
						}
						sum += b.getConnectionsNumber();
						if (p <= sum) {
							a.connectTo(b);
							++addedConn;
							// Takes off the chosen agent's degree so the next draw covers only
							// agents a is not linked to yet.
							addedAgents += b.getConnectionsNumber();
							break;
						}
						++k;
					}
				}
				// Each link adds to the degree of both agents, so the running degree sum grows by
				// 2 per link.
				sumConn += 2*addedConn; // since we connect from both ends, not only from the current agent
				++i;
			}
		} break;

		default: error(AnalysisMessages.unknownNetworkType);
		}


	}


	/**
	 * Connects each pair of agents with the given probability
	 */
	private void connectWithProbability(double p) {
		for (Agent a : agents) {
			Iterator<Agent> it = agents.iterator();
			while(it.hasNext()){
				Agent b = it.next();
				// The inner scan stops at a, so each unordered pair is tried exactly once and no
				// agent is tried against itself.
				if(b == a) break;
				if(agent.randomTrue(p)) {
					a.connectTo(b);
				}                    
			}
		}
	}
	

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(AnalysisMessages.environmentTitle);
		sb.append(EngineUtils.lineSeparator);
		sb.append(AnalysisMessages.stepModeLabel)
			.append(stepMode == StepMode.CONTINUOUS ? AnalysisMessages.continuousStepMode : AnalysisMessages.discreteStepMode)
			.append(EngineUtils.lineSeparator);
		sb.append(AnalysisMessages.spaceLabel).append(toStringSpace_xjal()).append(EngineUtils.lineSeparator);
		sb.append(AnalysisMessages.networkLabel).append(toStringNetwork_xjal()).append(EngineUtils.lineSeparator);
		ExtEnvironmentWithLayout layout = agent.tryExt(ExtEnvironmentWithLayout.class);
		if(layout != null) {
			sb.append(AnalysisMessages.layoutLabel).append(layout.getLayoutType().formatName()).append(EngineUtils.lineSeparator);
		}
		sb.append(String.format(AnalysisMessages.agentCountFormat, agents.size()));
		return sb.toString();
	}


	///////////////////////////////////////////////////////////////////////
	// Environment network - static configuration
	///////////////////////////////////////////////////////////////////////

	/**
	 * Returns a text description of the current network type and its parameters
	 */
	@Override
	@MireMexInternalAPI
	public String toStringNetwork_xjal(){
		switch(networkType){
		case NETWORK_USER_DEFINED:      return AnalysisMessages.userDefinedNetwork;
		case NETWORK_RANDOM:           return String.format(AnalysisMessages.randomNetworkFormat, Utilities.format(connectionsPerAgent));	
		case NETWORK_RING_LATTICE:     return String.format(AnalysisMessages.ringLatticeNetworkFormat, Utilities.format(connectionsPerAgent));	
		case NETWORK_SMALL_WORLD:      return String.format(AnalysisMessages.smallWorldNetworkFormat, Utilities.format(connectionsPerAgent), Utilities.format(linkProbability));

		case NETWORK_SCALE_FREE:		return String.format(AnalysisMessages.scaleFreeNetworkFormat, Utilities.format(scaleFreeM));
		case NETWORK_ALL_IN_RANGE: {
			// tryExt returns null when the metrics extension is absent. The resulting exception
			// leads to the unknown-network text through the fall-through below.
			try {
				return agent.tryExt(ExtEnvironmentWithMetrics.class).toStringNetwork_xjal();
			}
			catch(NullPointerException e) { ; }
		}
		default:                
		}
		return	AnalysisMessages.unknownNetwork;		
	}

	///////////////////////////////////////////////////////////////////////
	// Agent Environment transmitters
	///////////////////////////////////////////////////////////////////////

	
	/**
	 * Checks that Environment is empty: no registered agents.
	 */
	final void ensureNoAgents() {
		if(!agents.isEmpty()) agent.error(AnalysisMessages.environmentNotEmpty);
	}
	
	
	@Override
	@MireMexInternalAPI
	public final int priority() {
		return 200;
	}
	
	/**
	 * Time-driven operations for simulation. Just steps all agents if done in DISCRETE mode
	 *
	 */
	final static class StepTimeout extends EventTimeout {
		private static final long serialVersionUID = 6527659793915075829L;

		StepTimeout(Agent agent) { super(agent);}
		
		@Override
		public final String getName() {
			return	AnalysisMessages.stepEventName;
		}

		@Override
		@MireMexInternalAPI
		public final void execute() {
			super.execute();
			EnvironmentNetwork env = getAgent().ext(EnvironmentNetwork.class);
			try {
				env.stepAgents();
			} finally {
				// Runs in finally, so the next step is still scheduled when a step throws.
				// stepTime is read on each step, so a new value set by enableSteps applies from
				// the next step.
				rescheduleAfter(env.stepTime);
			}
		}
	
	}
	
	/**
	 * Step environment agents
	 */
	private void stepAgents()
	{
		agent.onBeforeStepEnvironment();
		
		// All agents get onBeforeStep() before any agent gets onStep()
		DisposableIterator<Agent> iterator = agents.closableIterator();
		try {
			while (iterator.hasNext()) {
				iterator.next().onBeforeStep();
			}
		}
		finally {
			iterator.dispose();
		}

		iterator = agents.closableIterator();
		try {
			while (iterator.hasNext()) {
				iterator.next().onStep();
			}
		}
		finally {
			iterator.dispose();
		}
		
		agent.onAfterStepEnvironment();
	}
	
	
	/**
	 * The following enumeration type defines stepping mode of environment,
	 * indicating whether it is stepped in continuous mode or in discrete one.
	 *
	 */
	enum StepMode {
		CONTINUOUS,
		DISCRETE
	}
	
	/**
	 * Collection of agents made of single agents and agent lists, kept in one list
	 * in the order they were added. Iteration goes through the single agents and
	 * through the contents of the agent lists in that order.
	 */
	static final class AgentCollection<T extends Agent> extends AbstractCollection<T> 
		implements Serializable {
		
		private static final long serialVersionUID = 1779211459350415826L;
		

		
		/**
		 * A list of AgentList<T> and T objects.
		 */
		private IteratorTrackingList<Object> entries = new IteratorTrackingList<Object>(1);
		
		
		@Override
		public final int size() {
			
			int cnt = 0;
			
			// Counts each list's current size, so the total follows the lists as they change.
			for (Object e : entries) {
				if (e instanceof Agent) {
					cnt++;
				} else {
					// e is instanceof AgentList
					cnt += ((AgentList<?>)e).size();
				}
			}
			return cnt;
		}

		@Override
		public final boolean isEmpty() {
			
			// Returns at the first agent or non-empty list without counting everything, as size()
			// would.
			for (int i=0; i<entries.size(); i++) {
				Object e = entries.get(i);
				
				if (e instanceof Agent) {
					return false;
				} else {
					// e is instanceof AgentList
					
					// if agent list is not empty then return false
					if (!((AgentList<?>)e).isEmpty())
						return false;
				}
			}
			return true;
		}

		@Override
		public final Iterator<T> iterator() {
			return	new AgentCollectionIterator();
		}
		
		private DisposableIterator<T> closableIterator() {
			return	new ClosableAgentIterator();
		}

		/**
		 * Returns the agent with the given index, found by linear search,
		 * or null if the index is out of range.
		 */
		public final T get2(int index) {
			// i is the index of the first agent of the current entry. Lists are skipped whole when
			// the index lies past them.
			int i = 0;
			for (Object e : entries) {
				if (e instanceof Agent) {
					if (i == index) {
						return (T) e;
					}
					i++;
				} else {
					int sz = ((AgentList<?>)e).size();
					if (i+sz > index) {
						return ((AgentList<T>)e).get(index - i);
					}
					i += sz;
				}
			}
			return null;
		}
		
		/**
		 * Appends an element.
		 * 
		 * @param element	either AgentList<T> or Agent
		 */
		final void addElement(Object element) {
			entries.add(element);
		}

		
		/**
		 * Removes object even if it's a collection. No any preliminary checks
		 * whether collection is empty are executed.
		 * 
		 * @param element
		 * @return		whether operation was successful
		 */
		final boolean removeElement(Object element) {
			return entries.remove(element);
		}
		

		final private boolean containsElement(Object element) {
			return entries.contains(element);
		}
		
		
		/**
		 * Walks the entries in order. A single agent is returned as is, and an agent list is
		 * entered through an inner iterator. After advance(), a non-null innerIterator has a next
		 * element, or the outer iterator sits just before an agent.
		 */
		class AgentCollectionIterator implements Iterator<T> {
			
			/**
			 * Iterator for iterating over objects stored in the list
			 */
			ListIterator<?> outerIterator;
			
			/**
			 * Iterator over agents from current collection at current position
			 */
			Iterator<? extends T> innerIterator;
			
			private AgentCollection owner;

			AgentCollectionIterator() { 
				owner = AgentCollection.this;
				initOuter();
				advance();
			}
			
			@Override
			public boolean hasNext() {
				checkPending();

				if (innerIterator != null) {
					return true;
				} else {
					return outerIterator.hasNext();
				}
			}

			@Override
			public T next() {
				return nextAgent();
			}
			
			private T nextAgent() {
				checkPending();

				Agent a;
				if (innerIterator != null) {
					a = innerIterator.next();
				} else {
					a = (Agent) outerIterator.next();
				}

				advance();

				return (T)a;
			}

			@Override
			public void remove() {
				throw	EngineUtils.unsupportedOperation(AnalysisMessages.iteratorRemoveNotSupported);
			}

			protected final void advance() {
				if (innerIterator != null) {
					if(innerIterator.hasNext()) {
						// do nothing
						return;
					} else {
						// innerIterator ended
						clearList();
					}
				}

				while (outerIterator.hasNext()) {
					Object o = outerIterator.next();
					if (o instanceof Agent) {
						// Steps back so that the following next() on the outer iterator returns
						// this agent.
						outerIterator.previous();
						return; // if it's agent then position at agent
					} else {
						// o is instanceof AgentList
						openList((AgentList) o);
						// Empty agent lists are skipped, so hasNext() never reports an element
						// that is not there.
						if (innerIterator.hasNext()){
							return;
						}
						else {
							clearList();
						}
					}
				}
			}

			protected void checkPending() {
			}

			protected void initOuter() {
				outerIterator = owner.entries.listIterator();
			}

			protected void openList(AgentList<? extends T> agentList) {
				innerIterator = agentList.iterator();
			}

			protected void clearList() {
				innerIterator = null;
			}
		}
		
		/**
		 * Uses tracked and disposable iterators that must be released with dispose(). Because a
		 * list may shrink between calls, an exhausted inner iterator is re-checked before every
		 * hasNext() and next().
		 */
		final class ClosableAgentIterator extends AgentCollectionIterator implements DisposableIterator<T> {

			@Override
			protected final void checkPending() {
				if(innerIterator != null && !innerIterator.hasNext()) {
					advance();
				}
			}

			@Override
			protected final void initOuter() {
				// called from the superclass constructor
				outerIterator = AgentCollection.this.entries.trackedListIterator();
			}

			@Override
			public final void dispose() {
				// clearList disposes the inner iterator, so it must be called only when one is
				// open.
				if(innerIterator != null) {
					clearList();
				}
				((DisposableIterator<?>)(outerIterator)).dispose();
			}

			@Override
			protected final void openList(AgentList<? extends T> agentList) {
				innerIterator = agentList.createIterator();
			}

			@Override
			protected final void clearList() {
				((DisposableIterator<?>)(innerIterator)).dispose();
				innerIterator = null;
			}
		}
	}

}
