package com.miremex.engine;

import com.miremex.engine.internal.DisposableIterator;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.TrackingArrayList;
import com.miremex.engine.internal.UiMessages;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * Adds agent network capabilities to an agent to work in an environment
 * <p>
 * Not to be used independently in user code.
 *
 */
abstract class AgentNetworkExtension extends AgentExtensionImpl implements
	AgentConstants,
	EnvironmentConstants,
	ExtEnvironmentInteractive
{
	/**
	 * Answers the collection of agents registered in this environment.
	 * <p>
	 * The answer may not be modified in user code.
	 */
	final NestedAgentCollection<Agent> agents = new NestedAgentCollection<Agent>();

	/**
	 * The returned value is not explained by the shown code, so it is kept as is.
	 */
	@Override
	@MireMexInternalAPI
	public final int priority() {
		return 200;
	}

	@SuppressWarnings("unused")
	private static final long serialVersionUID = 8871041695582971671L;

	/**
	 * A shallow bookkeeping container for collecting agents registered in Environments.
	 * <p>
	 * Not to be used independently in user code.
	 *
	 * @param <T> a type of {@link Agent} to be aggregated in this collection
	 */
	static class NestedAgentCollection<T extends Agent> extends AbstractCollection<T> implements Serializable {
		@SuppressWarnings("unused")
		private static final long serialVersionUID = 1779211459350415826L;

		/**
		 * A container to hold both Agents and any collections of them like Population or AgentList.
		 */
		private TrackingArrayList<Object> entries = new TrackingArrayList<Object>(1);

		/**
		 * @see java.util.AbstractCollection#size()
		 */
		@Override
		public int size() {
			int size = 0;
			for ( Object entry : entries ) {
				if ( entry instanceof Agent ) {
					size++;
				} else {
					// Anything that is not an Agent is taken to be an AgentList; any other entry
					// type would fail this cast.
					size += ((AgentList<?>) entry).size();
				}
			}
			return size;
		}

		/**
		 * @see java.util.AbstractCollection#isEmpty()
		 */
		@Override
		public boolean isEmpty() {
			for ( int i = 0; i < entries.size(); i++ ) {
				Object entry = entries.get(i);
				if ( entry instanceof Agent ) return false;
				if ( !((AgentList<?>)entry).isEmpty() ) return false;
			}
			return true;
		}

		/**
		 * @see java.util.AbstractCollection#iterator()
		 */
		@Override
		public Iterator<T> iterator() {
			return new NestedAgentIterator();
		}

		/**
		 * Answers a {@link ClosableNestedAgentIterator}, which must be closed after use (via
		 * {@link com.miremex.engine.internal.DisposableIterator#dispose()}).
		 */
		private DisposableIterator<T> cursor() {
			return new ClosableNestedAgentIterator();
		}

		/**
		 * Uses the flattened order: each Agent is one index, and each list adds its own size. For
		 * example, with [agentA, list of 3, agentB], index 2 maps to list.get(1) and index 4 maps
		 * to agentB. An index at or past size() returns null instead of throwing.
		 */
		@SuppressWarnings("unchecked")
		public T get(int index) {
			Object entry;
			int count = 0;
			for ( Object e : entries ) {
				entry = e;
				if ( entry instanceof Agent ) {
					if ( count == index ) return (T) entry;
					count++;
				} else {
					int s = ((AgentList<?>) entry).size();
					if ( count + s > index ) return (T) ((AgentList<?>) entry).get(index - count);
					count += s;
				}
			}
			return null;
		}

		/**
		 * @param entry an agent or an agent list to add
		 */
		void addEntry(Object entry) {
			entries.add(entry);
		}

		/**
		 * @param entry can only remove entries added through {@link #addEntry(Object)}, not each agent of a wrapped collections.
		 * @return true if the entry was present in this collection, false otherwise
		 */
		boolean removeEntry(Object entry) {
			return entries.remove(entry);
		}

		/**
		 * Check for containment if the given entry object was added through {@link #addEntry(Object)}
		 * @param entry an object to check
		 * @return true if the object has been added to this collection, false otherwise
		 */
		boolean containsEntry(Object entry) {
			return entries.contains(entry);
		}

		/**
		 * A collection iterator that does not support modifications, and allows to access
		 * all agents in the parent collection of sub-collections.
		 */
		private class NestedAgentIterator implements Iterator<T> {
			Iterator<? extends T> innerIterator;
			ListIterator<?> outerIterator;

			NestedAgentIterator() {
				initOuterIterator();
				advance();
			}

			@Override
			public boolean hasNext() {
				refresh();
				if ( innerIterator != null ) return true;
				return outerIterator.hasNext();
			}

			@SuppressWarnings("unchecked")
			public T nextAgent() {
				refresh();
				// When no list is open, outerIterator.next() is an Agent because advance() stepped
				// back before it.
				Object obj = innerIterator != null ? innerIterator.next() : outerIterator.next();
				advance();
				return (T) obj;
			}

			/**
			 * Modifications to this iterator's collection are not supported.
			 * @see Iterator#remove()
			 */
			@Override
			public void remove() {
			    throw EngineUtils.runtimeError(UiMessages.REMOVE_NOT_SUPPORTED);
			}

			@SuppressWarnings("unchecked")
			protected final void advance() {
				// move to the next non-empty list
				if ( innerIterator != null ) {
					if ( innerIterator.hasNext() ) return;
					clearList();
				}
				// look for the next list of entries
				while ( outerIterator.hasNext() ) {
					Object el = outerIterator.next();
					if ( el instanceof Agent ) {
						// remain on the current index
						outerIterator.previous();
						return;
					} else {
						startList( (AgentList<? extends T>) el );
						// Empty lists are closed and skipped at once, so hasNext() never reports
						// an element that is not there.
						if ( innerIterator.hasNext() ) return;
						clearList();
					}
				}
			}

			protected void refresh() {}

			protected void initOuterIterator() {
				outerIterator = entries.listIterator();
			}

			protected void startList(AgentList<? extends T> agents) {
				innerIterator = agents.iterator();
			}

			protected void clearList() {
				innerIterator = null;
			}

			@Override
			public T next() {
				return nextAgent();
			}
		}

		/**
		 * A collection iterator that is sensitive to concurrent change
		 * operations in both parent and child collections.
		 */
		private class ClosableNestedAgentIterator extends NestedAgentIterator implements DisposableIterator<T> {

			@Override
			protected void refresh() {
				// The open list may have shrunk since the last advance(). Moving on here keeps
				// hasNext() from returning true for a list that is now empty.
				if ( innerIterator != null && !innerIterator.hasNext() ) advance();
			}

			@Override
			protected void initOuterIterator() {
				outerIterator = entries.trackedListIterator();
			}

			@Override
			public void dispose() {
				// The inner iterator is closed first, then the outer one.
				if ( innerIterator != null ) clearList();
				// super's outer collection iterator
				 ( (DisposableIterator<?>)outerIterator ).dispose();
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void startList(AgentList<? extends T> agents) {
				innerIterator = ( (AgentList<T>)agents ).createIterator();
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void clearList() {
				( (DisposableIterator<T>)innerIterator ).dispose();
				innerIterator = null;
			}
		}
	}

	private enum StepMode { CONTINUOUS, DISCRETE }
	@SuppressWarnings("unused")
	static final StepMode defaultStepMode = StepMode.CONTINUOUS;
	StepMode stepMode = defaultStepMode;

	/**
	 * Schedules the steps for all the agents in this environment
	 * at a given rate.
	 */
	private static class DiscreteStepEvent extends EventTimeout {
		@SuppressWarnings("unused")
		private static final long serialVersionUID = 6527659793915075829L;

		@Override
		public String getName() {
		    return UiMessages.STEP_EVENT_NAME;
		}

		@Override
        public boolean isLoggingToDB() {
		    return false;
		}

		DiscreteStepEvent(Agent owner) {
			super(owner);
		}

		@MireMexInternalAPI
		@Override
		public void execute() {
			super.execute();
			AgentNetworkExtension ext = getAgent().ext(AgentNetworkExtension.class);
			try {
				ext.stepAgents();
			} finally {
				// Rescheduling runs in finally, so one failing step does not stop later steps.
				// stepPeriod is read at each firing, so a new period from enableSteps takes effect
				// from the next firing.
				rescheduleAfter( ext.stepPeriod );
			}
		}
	}

	private double stepPeriod = 1.0;

	@SuppressWarnings("unused")
	static final double defaultStepPeriod = 1.0;

	private DiscreteStepEvent stepEvent;

	@Override
	@MireMexInternalAPI
	public void onDestroy() {
		if ( stepEvent != null ) stepEvent.onDestroy();
		super.onDestroy();
	}

	AgentNetworkExtension( Agent agent ) {
	    super(agent);
	}

	@Override
	@MireMexInternalAPI
	public void register_xjal( AgentList<?> agents ) {
		this.agents.addEntry(agents);
	}

	@Override
	@MireMexInternalAPI
	public void register_xjal( Agent agent ) {
	    // A replicated agent is reached through its population's list, which is registered as a
	    // whole. Only its environment is checked here, and it is not added twice.
	    if ( !agent.isReplicated() ) {
			agents.addEntry(agent);
		} else {
			if ( agent.getPopulation().getEnvironment() != owner ) {
				error(UiMessages.POPULATION_IN_OTHER_ENVIRONMENT);
			}
		}
	}

	@Override
	@MireMexInternalAPI
	public void unregister_xjal( Agent agent ) {
		// A replicated agent leaves only when its whole population entry is removed.
		if ( !agent.isReplicated() ) agents.removeEntry(agent);
	}

	@Override
	public Collection<Agent> agents() {
	    return agents;
	}

	@Override
	public int size() {
	    return agents.size();
	}

	@Override
	public Agent randomAgentInside() {
		if ( agents.isEmpty() ) return null;
		// The bound is size() - 1, so the draw covers every flattened index, including the last.
		int index = owner.uniform_discr( agents.size() - 1 );
	    return agents.get(index);
	}

	@Override
	public Agent randomAgentExcept(Agent localAgent) {
		if ( agents.isEmpty() ) return null;
		// With a single agent there is nothing to redraw. It returns null when that agent is
		// localAgent.
		if ( agents.size() == 1 ) {
			Agent a0 = agents.get(0);
			return a0 != localAgent ? a0 : null;
		}
		Agent a0 = localAgent;
		int last = agents.size() - 1;
		// Draws again until the result differs from localAgent. If localAgent is not in the
		// collection, the first draw is returned.
		while ( a0 == localAgent ) {
			int index = owner.uniform_discr( last );
			a0 = agents.get(index);
		}
		return a0;
	}

	@Override
    public void disableSteps() {
		stepMode = StepMode.CONTINUOUS;
		if ( stepEvent != null ) stepEvent.onDestroy();
	}

	@Override
    public void enableSteps(double period) {
		stepMode = StepMode.DISCRETE;
		stepPeriod = period;
		// An existing event is reset rather than replaced, and restart(0) runs the first step at
		// the current time.
		if ( stepEvent == null ) stepEvent = new DiscreteStepEvent(owner);
		else stepEvent.reset();
		stepEvent.restart(0);
	}

	@Override
    public boolean areStepsEnabled() {
	    return stepMode == StepMode.DISCRETE;
    }

	@Override
	public void deliverToAllAgentsInside( Object message ) {
		for ( Agent agent : agents() ) {
			agent.receiveMessage( message, null );
		}
	}

	@Override
	public void deliverToRandomAgentInside( Object message ) {
		Agent agent = randomAgentInside();
		if ( agent != null ) agent.receiveMessage( message, null );
	}

	@SuppressWarnings("unused")
	static final NetworkType defaultNetworkType = NETWORK_USER_DEFINED;
	NetworkType networkType = defaultNetworkType;

	@Override
	@MireMexInternalAPI
	public void setNetworkType_xjal( NetworkType networkType ) {
	    if ( networkType == null ) {
	    	error(UiMessages.ARGUMENT_IS_NULL, "networkType");
	    }
	    this.networkType = networkType;
    }

	@Override
	public void setNetworkUserDefined() {
	    networkType = NETWORK_USER_DEFINED;
	}

	@Override
	public void setNetworkRandom(double connectionsPerAgent) {
	    if ( connectionsPerAgent < 0 ) throw error(UiMessages.NEGATIVE_CONNECTIONS_NUMBER);
	    networkType = NETWORK_RANDOM;
	    this.connectionsPerAgent = connectionsPerAgent;
	}

	/**
	 * @see #getNetworkConnectionsPerAgent()
	 */
	@SuppressWarnings("unused")
	static final double defaultConnectionsPerAgent = 2.0;
	private double connectionsPerAgent = defaultConnectionsPerAgent; // for random, small world, ring lattice
	/**
	 * @see #getNetworkScaleFreeM()
	 */
	@SuppressWarnings("unused")
	static final int defaultScaleFreeM = 10;
	private int scaleFreeM = defaultScaleFreeM; // for scale-free networks
	/**
	 * @see #getNetworkNeighborLinkProbability()
	 */
	@SuppressWarnings("unused")
	static final double defaultNeighborLinkProbability = 0.95;
	private double neighborLinkProbability = defaultNeighborLinkProbability;

	@SuppressWarnings("unused")
	static final LayoutType defaultLayoutType = LAYOUT_USER_DEFINED;

	@Override
	public void setNetworkRingLattice(int connectionsPerAgent) {
	    if ( connectionsPerAgent < 0 ) throw error(UiMessages.NEGATIVE_CONNECTIONS_NUMBER);
	    networkType = NETWORK_RING_LATTICE;
	    this.connectionsPerAgent = connectionsPerAgent;
	}

	@Override
	public void setNetworkSmallWorld(int connectionsPerAgent, double neighborLinkProbability) {
	    if ( connectionsPerAgent < 0 ) throw error(UiMessages.NEGATIVE_CONNECTIONS_NUMBER);
	    if ( neighborLinkProbability < 0 ) throw error(UiMessages.NEGATIVE_PROBABILITY);
	    networkType = NETWORK_SMALL_WORLD;
	    this.connectionsPerAgent = connectionsPerAgent;
	    this.neighborLinkProbability = neighborLinkProbability;
	}

	@Override
	public void setNetworkScaleFree(int numInitialConnectionsPerAgent) {
	    if ( numInitialConnectionsPerAgent < 0 ) throw error(UiMessages.NEGATIVE_SCALE_FREE_M);
	    networkType = NETWORK_SCALE_FREE;
	    this.scaleFreeM = numInitialConnectionsPerAgent;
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
	    return neighborLinkProbability;
	}

	@Override
	public int getNetworkScaleFreeM() {
	    return scaleFreeM;
	}

	@Override
	public void applyNetwork() {
		// A user-defined network leaves existing connections untouched. Every other type first
		// drops all connections of registered agents.
		if ( networkType == NETWORK_USER_DEFINED ) return;
		for ( Agent agent : agents ) {
			agent.disconnectFromAll();
		}
		int n = size();
		owner.onApplyNetwork();
		// onApplyNetwork() is still called for 0 or 1 agents, even though no links can be made.
		if ( n <= 1 ) return;
		switch ( networkType ) {
		case NETWORK_RANDOM: {
			// Each possible link is randomly created with the given probability
			double p = connectionsPerAgent / ( n - 1 );
			connectAllWithProbability(p);
			break;
		}
		case NETWORK_ALL_IN_RANGE: {
			ExtEnvironmentWithMetrics env = owner.tryExt(ExtEnvironmentWithMetrics.class);
		    env.connectAllInRange_xjal();
		    break;
		}
		case NETWORK_RING_LATTICE: {
			// First, connect nearest neighbours
			int a0 = Math.min((int)connectionsPerAgent, n - 1);
			int m = a0 / 2;
			{
				int i = 0;
				for ( Agent agent : agents ) {
					int count = m, j = 0;
					int upLimit = i + m;
					// Handles wrap-around past the last index. For example, n 5, m 2, i 4 give
					// upLimit 6 and upLimitWrap 1, so agent 4 links to agents 0 and 1. When there
					// is no wrap, -1 matches no j.
					int upLimitWrap = upLimit >= n ? upLimit % n : -1;
					for ( Agent anOtherAgent : agents ) {
						if ( ( i < j && j <= upLimit ) || ( j <= upLimitWrap ) ) {
							agent.connectTo(anOtherAgent);
							count--;
							if ( count == 0 ) break;
						}
						j++;
					}
					i++;
				}
			}
			// If odd number of connections, connect each agent to the one m+1 positions further
			// Note: uniform structure of the lattice is broken here
			if ( a0 != 2 * m) {
				int i = 0;
				Iterator<Agent> itA = agents.iterator(), itB = agents.iterator();
				// itB starts m + 1 positions ahead and wraps to the start when it runs out. For
				// example, a0 3 and m 1 pair agent i with agent i + 2.
				for ( int j = 0; j <= m; j ++ ) itB.next();
				while( itA.hasNext() ) {
					if ( !itB.hasNext() ) itB = agents.iterator();
					Agent a = itA.next(), b = itB.next();
					// A link is added only when both agents are still below a0, so this pass never
					// pushes a degree past a0.
					if ( a.getConnectionsNumber() < a0 && b.getConnectionsNumber() < a0 )
						a.connectTo(b);
				}
			}
			break;
		}
		case NETWORK_SMALL_WORLD: {
			// First, connect m nearest neighbours
			int a0 = Math.min((int)connectionsPerAgent, n - 1);
			int m = a0 / 2;
			{
				int i = 0;
				for ( Agent agent : agents ) {
					int count = m, j = 0;
					int upLimit = i + m;
					int upLimitWrap = upLimit >= n ? upLimit % n : -1;
					for ( Agent anOtherAgent : agents ) {
						if ( ( i < j && j <= upLimit ) || ( j <= upLimitWrap ) ) {
							// Same lattice as the ring, but each neighbour link is kept only with
							// neighborLinkProbability.
							if ( owner.randomTrue(neighborLinkProbability) ) agent.connectTo(anOtherAgent);
							count--;
							if ( count == 0 ) break;
						}
						j++;
					}
					i++;
				}
			}
			// If odd number of connections, connect each agent to the one m+1 positions further
			// Note: uniform structure of the lattice is broken here
			if ( a0 != 2 * m) {
				int i = 0;
				Iterator<Agent> itA = agents.iterator(), itB = agents.iterator();
				for ( int j = 0; j <= m; j ++ ) itB.next();
				while( itA.hasNext() ) {
					if ( !itB.hasNext() ) itB = agents.iterator();
					Agent a = itA.next(), b = itB.next();
					if ( a.getConnectionsNumber() < a0 && b.getConnectionsNumber() < a0 )
						if ( owner.randomTrue(neighborLinkProbability) ) a.connectTo(b);
				}
			}
			// Then, add a randomly distributed set of links
			// with a probability compensating the skipped neighbor links
			{
				// Random links make up for the dropped neighbour links. For example, probability
				// 0.95, 2 connections and n 23 give p = 0.05 * 2 / 20 = 0.005. The unrounded
				// connectionsPerAgent is used here, not a0.
				double p = (1 - neighborLinkProbability) * connectionsPerAgent / ( n - connectionsPerAgent - 1 );
				connectAllWithProbability(p);
			}
			break;
		}
		case NETWORK_SCALE_FREE: {
			int numLinks = 0;
			int i = 0;
			for ( Agent agent : agents ) {
				// The first scaleFreeM agents get no links of their own. Each later agent makes
				// scaleFreeM attempts to link to earlier agents.
				if ( i >= scaleFreeM ) {
					int links = 0;
					int connectedLinks = 0;
					// connect one node at a time
					for ( int j = 0; j < scaleFreeM; j++ ) {
						// generate random value 0..(numLinks - connectedLinks)
						double rnd = owner.uniform(numLinks - connectedLinks);
						int k = 0;
						int sum = 0;
						// Agents are picked in proportion to their current degree. Agents that are
						// already linked are skipped, and degrees of agents picked in this round
						// are removed from the draw range through connectedLinks. Because the test
						// is <=, a zero draw picks the first candidate, even when every degree is
						// still 0.
						for ( Agent b : agents ) {
							if ( k >= i ) break;
							if ( agent.isConnectedTo(b) ) {
								k++;
								continue;
							} else {
								sum += b.getConnectionsNumber();
							}
							if ( rnd <= sum ) {
								agent.connectTo(b);
								links++;
								connectedLinks += b.getConnectionsNumber();
								break;
							}
		                    k++;
						}
					}
					// Each new link adds one to the degree of both of its ends.
					numLinks += 2 * links;
				}
				i++;
			}
			break;
		}
		default: {
			error(UiMessages.UNSUPPORTED_NETWORK_TYPE);
		}
		}
	}

	private void connectAllWithProbability(double p) {
		for ( Agent a0 : agents ) {
			for ( Agent e : agents )  {
				// Only agents before a0 are paired with it, so each unordered pair is tried once
				// and no agent is linked to itself.
				if (e == a0) break;
				if ( owner.randomTrue(p) ) a0.connectTo(e);
			}
		}
	}

	@Override
    public String toString() {
		StringBuilder b = new StringBuilder( UiMessages.TO_STRING_HEADER );
		b.append( EngineUtils.lineSeparator );
		b.append( UiMessages.STEP_MODE_LABEL ).append( stepMode == StepMode.CONTINUOUS ? UiMessages.STEP_MODE_CONTINUOUS : UiMessages.STEP_MODE_DISCRETE ).append( EngineUtils.lineSeparator );
		b.append( UiMessages.SPACE_LABEL ).append( toStringSpace_xjal() ).append( EngineUtils.lineSeparator );
		b.append( UiMessages.NETWORK_LABEL ).append( toStringNetwork_xjal() ).append( EngineUtils.lineSeparator );
		ExtEnvironmentWithLayout layoutExt = owner.tryExt( ExtEnvironmentWithLayout.class );
		if ( layoutExt != null ) {
			b.append( UiMessages.LAYOUT_LABEL ).append( layoutExt.getLayoutType().formatName() ).append( EngineUtils.lineSeparator );
		}
		b.append( String.format(UiMessages.AGENT_COUNT_FORMAT, agents.size()) );
		return b.toString();
	}

	private void stepAgents() {
		owner.onBeforeStepEnvironment();
		DisposableIterator<Agent> cursor = agents.cursor();
		try {
			// Every agent finishes onBeforeStep() before any agent runs onStep(). The closable
			// cursors allow agents to join or leave during a step, and finally closes the cursors
			// even if a step throws.
			while ( cursor.hasNext() ) {
				cursor.next().onBeforeStep();
			}
		} finally {
			cursor.dispose();
		}
		cursor = agents.cursor();
		try {
			while ( cursor.hasNext() ) {
				cursor.next().onStep();
			}
		} finally {
			cursor.dispose();
		}
		owner.onAfterStepEnvironment();
	}

	@Override
	@MireMexInternalAPI
	public String toStringNetwork_xjal() {
		switch ( networkType ) {
		case NETWORK_ALL_IN_RANGE:
			try {
				return owner.tryExt( ExtEnvironmentWithMetrics.class ).toStringNetwork_xjal();
			} catch ( NullPointerException npe ) {
				return UiMessages.NETWORK_UNKNOWN_NAME;
			}
		case NETWORK_RANDOM:
			return String.format(UiMessages.NETWORK_RANDOM_FORMAT, Utilities.format(connectionsPerAgent));
		case NETWORK_RING_LATTICE:
			return String.format(UiMessages.NETWORK_RING_LATTICE_FORMAT, Utilities.format(connectionsPerAgent));
		case NETWORK_SCALE_FREE:
			return String.format(UiMessages.NETWORK_SCALE_FREE_FORMAT, Utilities.format(scaleFreeM));
		case NETWORK_SMALL_WORLD:
			return String.format(UiMessages.NETWORK_SMALL_WORLD_FORMAT, Utilities.format(connectionsPerAgent), Utilities.format(neighborLinkProbability));
		case NETWORK_USER_DEFINED:
			return UiMessages.NETWORK_USER_DEFINED_NAME;
		default:
			return UiMessages.NETWORK_UNKNOWN_NAME;
		}
	}

	final void checkNoAgents() {
	    if ( !agents.isEmpty() ) {
			owner.error(UiMessages.ENVIRONMENT_NOT_EMPTY);
	    }
    }

}
