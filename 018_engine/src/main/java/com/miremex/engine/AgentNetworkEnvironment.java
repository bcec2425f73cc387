/*
 * Keeps the agents that live in an environment, picks random members, delivers messages to them
 * and builds links between them from a chosen network type and its parameters. Agents and agent
 * lists are registered into an AgentSet. The set flattens single agents and whole lists into one
 * indexed sequence, which size, random picks, iteration and the network builders all use. The
 * network setters only record a type and its parameters, and applyNetwork later disconnects every
 * agent and rebuilds the links from them. Enabling steps creates or resets a StepEvent; each time
 * it fires it runs a before-step pass and then a step pass over all agents, and reschedules itself
 * after stepInterval.
 */
package com.miremex.engine;

import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.internal.x.ClosableIterator;
import com.miremex.engine.internal.x.ClosableIteratorList;
import com.miremex.engine.internal.x.EngineUtils;
import com.miremex.engine.internal.x.Messages;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Random;

abstract class AgentNetworkEnvironment extends AgentExtensionImpl implements AgentConstants, EnvironmentConstants, ExtEnvironmentInteractive
{
  private static final long serialVersionUID = 8871041695582971671L;

  static final StepMode DEFAULT_STEP_MODE = StepMode.CONTINUOUS;

  static final double DEFAULT_STEP_SIZE = 1.0;

  static final NetworkType DEFAULT_NETWORK_TYPE = NETWORK_USER_DEFINED;

  /**
   * Parameter defaults: connectionsPerAgent is read by the random, ring lattice and small world
   * builders, scaleFreeM by the scale-free builder, and neighborLinkProbability by the small world
   * builder.
   */
  static final double DEFAULT_CONNECTIONS_PER_AGENT = 2.0;
  static final int DEFAULT_SCALE_FREE_M = 10;
  static final double DEFAULT_NEIGHBOR_LINK_PROBABILITY = 0.95;

  static final LayoutType DEFAULT_LAYOUT_TYPE = LAYOUT_USER_DEFINED;

  /**
   * Holds single agents and whole agent lists; every count, random pick, iteration and network
   * pass goes through it.
   */
  final AgentSet<Agent> agents = new AgentSet<Agent>();

  StepMode stepMode = DEFAULT_STEP_MODE;
  /**
   * Stays null until the first enableSteps and is reused after that, which is why onDestroy and
   * disableSteps test it first.
   */
  private StepEvent stepEvent;
  /**
   * Delay handed to scheduleNext each time the step event fires; it is read again on every firing.
   */
  private double stepInterval = DEFAULT_STEP_SIZE;

  NetworkType networkType = DEFAULT_NETWORK_TYPE;
  private double connectionsPerAgent = DEFAULT_CONNECTIONS_PER_AGENT;
  private int scaleFreeM = DEFAULT_SCALE_FREE_M;
  private double neighborLinkProbability = DEFAULT_NEIGHBOR_LINK_PROBABILITY;

  AgentNetworkEnvironment(Agent agent)
  {
    super(agent);
  }

  @Override
  @MireMexInternalAPI
  public void onDestroy()
  {
    if (stepEvent != null)
    {
      stepEvent.onDestroy();
    }
    super.onDestroy();
  }

  @Override
  @MireMexInternalAPI
  public void register_xjal(AgentList<?> list)
  {
    // A whole list is kept as one member and its size is read on every count, so agents added to
    // that list later are seen without registering each one.
    agents.addMember(list);
  }

  @Override
  @MireMexInternalAPI
  public void register_xjal(Agent a)
  {
    // Replicated agents are reached through their population's list, so only non-replicated agents
    // are stored one by one; for a replicated agent the code only checks that its population's
    // environment is this owner.
    if (!a.isReplicated())
    {
      agents.addMember(a);
    }
    else if (a.getPopulation().getEnvironment() != owner)
    {
      error(Messages.REPLICATED_AGENT_ENVIRONMENT_MISMATCH);
    }
  }

  @Override
  @MireMexInternalAPI
  public void unregister_xjal(Agent a)
  {
    // Mirrors register_xjal: replicated agents were never stored one by one, so only the others
    // are removed.
    if (!a.isReplicated())
    {
      agents.remove2(a);
    }
  }

  @Override
  public Collection<Agent> agents()
  {
    return agents;
  }

  @Override
  public int size()
  {
    return agents.size();
  }

  @Override
  public Agent randomAgentInside(Random random)
  {
    if (agents.isEmpty())
    {
      return null;
    }

    // Draws an index uniformly from 0 to size - 1 inclusive; get2 maps it onto the flattened order
    // of single agents and list members.
    final int index = Utilities.uniform_discr(0, agents.size() - 1, random);
    return agents.get2(index);
  }

  @Override
  public Agent randomAgentExcept(Random random, Agent except)
  {
    if (agents.isEmpty())
    {
      return null;
    }

    // With one agent that is also the excluded one, the redraw loop below could never end, so this
    // case returns null directly.
    if (agents.size() == 1)
    {
      Agent agent = agents.get2(0);
      return agent != except ? agent : null;
    }

    final int lastIndex = agents.size() - 1;
    Agent agent;
    // Redraws until the pick is not except; with two or more agents at least one differs, so the
    // loop can end, and if except is not inside, the first draw is returned.
    do
    {
      final int index = Utilities.uniform_discr(0, lastIndex, random);
      agent = agents.get2(index);
    }
    while (agent == except);
    return agent;
  }

  @Override
  public void disableSteps()
  {
    stepMode = StepMode.CONTINUOUS;
    if (stepEvent != null) stepEvent.onDestroy();
  }

  @Override
  public void enableSteps(double stepSize)
  {
    // A second enableSteps resets the existing event instead of creating another, then restarts it
    // with 0.0.
    stepMode = StepMode.DISCRETE;
    this.stepInterval = stepSize;
    if (stepEvent == null) stepEvent = new StepEvent(owner);
    else stepEvent.reset();
    stepEvent.restart(0.0);
  }

  @Override
  public boolean areStepsEnabled()
  {
    if (stepMode == StepMode.DISCRETE) return true;
    return false;
  }

  @Override
  public void deliverToAllAgentsInside(Object message)
  {
    for (Agent agent : agents)
    {
      // Each agent receives the same message object, with null passed as the second argument.
      agent.deliverMessage(message, null);
    }
  }

  @Override
  public void deliverToRandomAgentInside(Object message)
  {
    Agent agent = randomAgentInside();
    // A null pick, as from an empty environment, leaves the message undelivered.
    if (agent != null) agent.deliverMessage(message, null);
  }

  @Override
  @MireMexInternalAPI
  public void setNetworkType_xjal(NetworkType type)
  {
    if (type == null)
    {
      error(Messages.NULL_ARGUMENT, "networkType");
    }
    this.networkType = type;
  }

  @Override
  public void setNetworkUserDefined()
  {
    networkType = NETWORK_USER_DEFINED;
  }

  @Override
  public void setNetworkRandom(double connectionsPerAgent)
  {
    // Each setter checks its argument, then only records the type and parameters; links change
    // only when applyNetwork runs.
    if (connectionsPerAgent < 0.0)
      throw error(Messages.NEGATIVE_CONNECTIONS_PER_AGENT);
    this.networkType = NETWORK_RANDOM;
    this.connectionsPerAgent = connectionsPerAgent;
  }

  @Override
  public void setNetworkRingLattice(int connectionsPerAgent)
  {
    if (connectionsPerAgent < 0)
      throw error(Messages.NEGATIVE_CONNECTIONS_PER_AGENT);
    this.networkType = NETWORK_RING_LATTICE;
    // The int is stored in the double field; the ring lattice and small world builders truncate it
    // back with an int cast.
    this.connectionsPerAgent = connectionsPerAgent;
  }

  @Override
  public void setNetworkSmallWorld(int connectionsPerAgent, double neighborLinkProbability)
  {
    if (connectionsPerAgent < 0)
      throw error(Messages.NEGATIVE_CONNECTIONS_PER_AGENT);
    if (neighborLinkProbability < 0.0)
      throw error(Messages.NEGATIVE_NEIGHBOR_LINK_PROBABILITY);
    this.networkType = NETWORK_SMALL_WORLD;
    this.connectionsPerAgent = connectionsPerAgent;
    this.neighborLinkProbability = neighborLinkProbability;
  }

  @Override
  public void setNetworkScaleFree(int m)
  {
    if (m < 0)
      throw error(Messages.NEGATIVE_SCALE_FREE_M);
    this.networkType = NETWORK_SCALE_FREE;
    this.scaleFreeM = m;
  }

  @Override
  public NetworkType getNetworkType()
  {
    return networkType;
  }

  @Override
  public double getNetworkConnectionsPerAgent()
  {
    return connectionsPerAgent;
  }

  @Override
  public double getNetworkNeighborLinkProbability()
  {
    return neighborLinkProbability;
  }

  @Override
  public int getNetworkScaleFreeM()
  {
    return scaleFreeM;
  }

  @Override
  public void applyNetwork(Random random)
  {
    // A user-defined network is left as it is: no agent is disconnected and the owner is not
    // notified.
    if (networkType == NETWORK_USER_DEFINED)
    {
      return;
    }

    // Every agent drops all its links before the owner hears of the reset, so each builder starts
    // from an empty graph.
    for (Agent agent : agents)
    {
      agent.disconnectFromAll();
    }

    final int agentCount = size();
    owner.onNetworkReset();
    // Zero or one agent cannot form a pair, so the owner is notified but nothing is built.
    if (agentCount <= 1)
    {
      return;
    }
    switch (networkType)
    {
      case NETWORK_RANDOM:
      {
        // Per-pair probability is the wanted degree divided by the number of possible partners:
        // 2.0 connections among 11 agents gives 2.0 / 10 = 0.2 for each pair.
        connectRandomly(connectionsPerAgent / (agentCount - 1), random);
        return;
      }

      case NETWORK_ALL_IN_RANGE:
      {
        // Delegates to the owner's metrics extension; this class keeps no positions of its own.
        owner.tryExt(ExtEnvironmentWithMetrics.class).connectAllInRange_xjal();
        return;
      }

      case NETWORK_RING_LATTICE:
      {
        // k is capped at agentCount - 1, the most partners an agent can have. Each agent links
        // forward to its next m = k / 2 agents in iteration order, wrapping to the start. With 5
        // agents and k = 4, m = 2: agent 3 gets stopAt 5 and cyclicStop 0, so it links to agent 0
        // and then agent 4.
        int k = Math.min((int)connectionsPerAgent, agentCount - 1);
        int m = k / 2;
        int indexA = 0;
        for (Agent agentA : agents)
        {
          int addedConnections = 0;
          int stopAt = indexA + m;
          int cyclicStop = stopAt >= agentCount ? stopAt % agentCount : -1;

          int indexB = 0;
          for (Agent agentB : agents)
          {
            if ((indexA < indexB && indexB <= stopAt) || indexB <= cyclicStop)
            {
              agentA.connectTo(agentB);
              addedConnections++;
              // Stops once m forward links are made, so wrapped indices do not add extra links.
              if (addedConnections == m) break;
            }
            indexB++;
          }
          indexA++;
        }
        if (k != m * 2)
          // k is odd: connect each agent to the agent m + 1 positions ahead
          // while both still have fewer than k connections.
        {
          int indexA2 = 0;
          Iterator<Agent> i1 = agents.iterator();
          Iterator<Agent> i2 = agents.iterator();
          // i2 starts m + 1 places ahead of i1 and wraps to a fresh iterator at the end, pairing
          // each agent with its (m + 1)-th successor in cyclic order. With 5 agents and k = 3, m =
          // 1, the pairs are 0-2, 1-3, 2-4, 3-0 and 4-1.
          for (int i = 0; i <= m; i++)
          {
            i2.next();
          }
          while (i1.hasNext())
          {
            if (!i2.hasNext()) i2 = agents.iterator();
            Agent a = i1.next();
            Agent b = i2.next();

            // A link is added only while both ends have fewer than k links, so this pass never
            // lifts either end above k.
            if (a.getConnectionsNumber() < k && b.getConnectionsNumber() < k)
            {
              a.connectTo(b);
            }
          }
        }
        return;
      }
      case NETWORK_SMALL_WORLD:
      {
        // Same ring construction as the lattice, but each ring link is kept only with
        // neighborLinkProbability. addedConnections still counts skipped links, so each agent
        // considers exactly m forward neighbors.
        int k = Math.min((int)connectionsPerAgent, agentCount - 1);
        int m = k / 2;
        int indexA = 0;
        for (Agent agentA : agents)
        {
          int addedConnections = 0;
          int stopAt = indexA + m;
          int cyclicStop = stopAt >= agentCount ? stopAt % agentCount : -1;

          int indexB = 0;
          for (Agent agentB : agents)
          {
            if ((indexA < indexB && indexB <= stopAt) || indexB <= cyclicStop)
            {
              if (Utilities.randomTrue(neighborLinkProbability, random))
                agentA.connectTo(agentB);
              addedConnections++;
              if (addedConnections == m) break;
            }
            indexB++;
          }
          indexA++;
        }
        if (k != m * 2)
          // k is odd: with the neighbor link probability, connect each agent to the
          // agent m + 1 positions ahead while both still have fewer than k connections.
        {
          int indexA2 = 0;
          Iterator<Agent> i1 = agents.iterator();
          Iterator<Agent> i2 = agents.iterator();
          for (int i = 0; i <= m; i++)
          {
            i2.next();
          }
          while (i1.hasNext())
          {
            if (!i2.hasNext()) i2 = agents.iterator();
            Agent a = i1.next();
            Agent b = i2.next();

            if (a.getConnectionsNumber() < k && b.getConnectionsNumber() < k)
            {
              if (Utilities.randomTrue(neighborLinkProbability, random))
                a.connectTo(b);
            }
          }
        }

        // Ring links that were dropped are offset by random links: the expected dropped count per
        // agent, (1 - p) * connectionsPerAgent, is divided by the agents outside the ring
        // neighborhood. With p = 0.95, 4 connections and 21 agents, this gives 0.2 / 16 = 0.0125
        // per pair.
        double randomConnectionsPerAgent = (1.0 - neighborLinkProbability) * connectionsPerAgent;
        connectRandomly(randomConnectionsPerAgent / (agentCount - connectionsPerAgent - 1.0), random);
        return;
      }
      case NETWORK_SCALE_FREE:
      {
        // Preferential attachment: the first scaleFreeM agents start no links of their own. Each
        // later agent makes scaleFreeM draws against earlier agents weighted by their link counts.
        // totalConnections is the running sum of link counts of the agents already handled.
        int totalConnections = 0;
        int indexA = 0;
        for (Agent agentA : agents)
        {
          if (indexA >= scaleFreeM)
          {
            int addedConnections = 0;
            int remainingCurrentWeight = 0;
            for (int link = 0; link < scaleFreeM; link++)
            {
              // The draw range shrinks by remainingCurrentWeight, the link counts of agents
              // already picked in this round, because the walk below skips them.
              double rand = Utilities.uniform(0, totalConnections - remainingCurrentWeight, random);
              int currentLowerBound = 0;
              int indexB = 0;
              for (Agent agentB : agents)
              {
                // Only agents before agentA in iteration order are candidates; the first one not
                // yet linked whose running weight reaches rand is linked.
                if (indexB >= indexA) break;
                if (!agentA.isConnectedTo(agentB))
                {
                  currentLowerBound += agentB.getConnectionsNumber();
                  if (rand <= currentLowerBound)
                  {
                    agentA.connectTo(agentB);
                    addedConnections++;
                    remainingCurrentWeight += agentB.getConnectionsNumber();
                    break;
                  }
                }
                indexB++;
              }
            }
            // since connections are two-way, each added connection counts for both agents
            totalConnections += 2 * addedConnections;
          }
          indexA++;
        }
        return;
      }
      default:
      {
        // Any network type without a builder in this switch is reported through error.
        error(Messages.UNSUPPORTED_NETWORK_TYPE);
      }
    }
  }

  /**
   * Visits each unordered pair once: the inner loop stops on reaching the outer agent, so it only
   * sees earlier agents, and each pair is linked with the given probability.
   */
  private void connectRandomly(double probability, Random random)
  {
    for (Agent agent : agents)
    {
      for (Agent otherAgent : agents)
      {
        if (otherAgent == agent) break;
        if (Utilities.randomTrue(probability, random))
        {
          agent.connectTo(otherAgent);
        }
      }
    }
  }

  @Override
  public String toString()
  {
    // Multi-line summary of step mode, space, network, the layout when a layout extension exists,
    // and agent count.
    StringBuilder out = new StringBuilder(Messages.ENVIRONMENT_HEADER);

    out.append(EngineUtils.LINE_SEPARATOR);
    out.append(Messages.STEP_MODE_LABEL).append(stepMode == StepMode.CONTINUOUS ? Messages.STEP_MODE_CONTINUOUS :
        Messages.STEP_MODE_DISCRETE).append(EngineUtils.LINE_SEPARATOR);
    out.append(Messages.SPACE_LABEL).append(toStringSpace_xjal()).append(EngineUtils.LINE_SEPARATOR);
    out.append(Messages.NETWORK_LABEL).append(toStringNetwork_xjal()).append(EngineUtils.LINE_SEPARATOR);
    ExtEnvironmentWithLayout layout = owner.tryExt(ExtEnvironmentWithLayout.class);
    if (layout != null) out.append(Messages.LAYOUT_LABEL).append(layout.getLayoutType().formatName()).append(EngineUtils.LINE_SEPARATOR);
    out.append(SharedUtils.formatSafe(Messages.AGENT_COUNT_FORMAT, agents.size()));
    return out.toString();
  }

  private void stepAgents()
  {
    // Two full passes: every agent gets onBeforeStep before any agent gets onStep. Each closing
    // iterator is closed in finally, even when a callback throws.
    owner.onBeforeStepEnvironment();
    @SuppressWarnings("unchecked")
    ClosableIterator<Agent> ai = (ClosableIterator<Agent>)agents.closingIterator();
    try
    {
      while (ai.hasNext())
      {
        Agent agent = ai.next();
        agent.onBeforeStep();
      }
    }
    finally
    {
      ai.close();
    }
    ai = (ClosableIterator<Agent>)agents.closingIterator();
    try
    {
      while (ai.hasNext())
      {
        Agent agent = ai.next();
        agent.onStep();
      }
    }
    finally
    {
      ai.close();
    }
    owner.onAfterStepEnvironment();
  }

  @Override
  @MireMexInternalAPI
  public String toStringNetwork_xjal()
  {
    String networkDescription;

    // Describes each network type with its parameters formatted in; the all-in-range text comes
    // from the metrics extension.
    switch (networkType)
    {
      case NETWORK_USER_DEFINED:
        networkDescription = Messages.NETWORK_USER_DEFINED;
        break;
      case NETWORK_RANDOM:
        networkDescription = SharedUtils.formatSafe(Messages.NETWORK_RANDOM_FORMAT, Utilities.format(connectionsPerAgent));
        break;
      case NETWORK_SCALE_FREE:
        networkDescription = SharedUtils.formatSafe(Messages.NETWORK_SCALE_FREE_FORMAT, Utilities.format(scaleFreeM));
        break;
      case NETWORK_RING_LATTICE:
        networkDescription = SharedUtils.formatSafe(Messages.NETWORK_RING_LATTICE_FORMAT, Utilities.format(connectionsPerAgent));
        break;
      case NETWORK_ALL_IN_RANGE:
        try
        {
          networkDescription = owner.tryExt(ExtEnvironmentWithMetrics.class).toStringNetwork_xjal();
        }
        catch (NullPointerException e)
        {
          networkDescription = Messages.NETWORK_NOT_AVAILABLE;
        }
        break;
      case NETWORK_SMALL_WORLD:
        networkDescription =
            SharedUtils.formatSafe(Messages.NETWORK_SMALL_WORLD_FORMAT, Utilities.format(connectionsPerAgent), Utilities.format(neighborLinkProbability));
        break;
      default:
        networkDescription = Messages.NETWORK_NOT_AVAILABLE;
    }
    return networkDescription;
  }

  /**
   * Reports an error through the owner when any member is registered, whether a single agent or a
   * non-empty list.
   */
  final void checkNoAgents()
  {
    if (!agents.isEmpty())
    {
      owner.error(Messages.ENVIRONMENT_NOT_EMPTY);
    }
  }

  @Override
  @MireMexInternalAPI
  public final int priority()
  {
    return 200;
  }

  /**
   * Its members are either single agents or whole agent lists, read as one flat sequence: a single
   * agent counts once and a list adds its agents in its own order. size, isEmpty and get2 walk the
   * members on every call, so nothing is cached.
   */
  static class AgentSet<T extends Agent> extends AbstractCollection<T> implements Serializable
  {
    private static final long serialVersionUID = 1779211459350415826L;

    @SuppressWarnings("unchecked")
    private ClosableIteratorList<Object> agentLists = new ClosableIteratorList<Object>(1);

    @Override
    public int size()
    {
      int count = 0;
      for (Object o : agentLists)
      {
        if (o instanceof Agent)
        {
          ++count;
        }
        else
        {
          count += ((AgentList<T>)o).size();
        }
      }
      return count;
    }

    @Override
    public boolean isEmpty()
    {
      for (int i = 0; i < agentLists.size(); ++i)
      {
        Object o = agentLists.get(i);
        if (o instanceof Agent) return false;
        if (!((AgentList<T>)o).isEmpty()) return false;
      }
      return true;
    }

    @Override
    public Iterator<T> iterator()
    {
      return new AgentSetIterator();
    }

    @SuppressWarnings("unchecked")
    private ClosableIterator<T> closingIterator()
    {
      return new ClosableAgentIterator();
    }

    /**
     * Maps a flat index onto the members: members [a, list of 3, b] give a at 0, the list items at
     * 1 to 3 and b at 4. An index past the end returns null.
     */
    public T get2(int index)
    {
      int i = 0;
      for (Object o : agentLists)
      {
        if (o instanceof Agent)
        {
          if (i == index)
          {
            return (T)o;
          }
          ++i;
        }
        else
        {
          int size = ((AgentList<T>)o).size();
          if (i + size > index)
          {
            return ((AgentList<T>)o).get(index - i);
          }
          i += size;
        }
      }
      return null;
    }

    void addMember(Object o)
    {
      agentLists.add(o);
    }

    boolean remove2(Object o)
    {
      return agentLists.remove(o);
    }

    boolean containsMember(Object o)
    {
      return agentLists.contains(o);
    }

    /**
     * After each advance, either innerIterator has a next item, or it is null and outerIterator
     * sits just before a single agent or at the end. Empty lists are skipped along the way.
     */
    private class AgentSetIterator implements Iterator<T>
    {
      ListIterator<?> outerIterator;
      Iterator<? extends T> innerIterator;

      AgentSetIterator()
      {
        initOuter();
        advance();
      }

      public boolean hasNext()
      {
        checkInner();
        if (innerIterator != null) return true;
        return outerIterator.hasNext();
      }

      public T nextAgent()
      {
        checkInner();

        @SuppressWarnings("unchecked")
        T agent = (innerIterator != null) ? innerIterator.next() : (T)outerIterator.next();
        advance();
        return agent;
      }

      public T next()
      {
        return nextAgent();
      }

      public void remove()
      {
        throw EngineUtils.newError(Messages.REMOVE_NOT_SUPPORTED);
      }

      protected final void advance()
      {
        if (innerIterator != null)
        {
          if (innerIterator.hasNext()) return;
          closeInner();
        }

        while (outerIterator.hasNext())
        {
          Object next = outerIterator.next();
          if (next instanceof Agent)
          {
            // Stepping back leaves the single agent for nextAgent to read from the outer iterator.
            outerIterator.previous();
            return;
          }
          @SuppressWarnings("unchecked")
          AgentList<? extends T> nextList = (AgentList<? extends T>)next;
          openList(nextList);
          if (innerIterator.hasNext()) return;
          closeInner();
        }
      }

      protected void checkInner()
      {
        // No checks for non-closing iterator
      }

      protected void initOuter()
      {
        outerIterator = agentLists.listIterator();
      }

      protected void openList(AgentList<? extends T> list)
      {
        innerIterator = list.iterator();
      }

      protected void closeInner()
      {
        innerIterator = null;
      }
    }

    /**
     * Used by stepAgents. It opens closable iterators on the members and on each list and closes
     * each list iterator when leaving it. checkInner runs advance again when the current list
     * iterator has run out since the last advance, so hasNext and next never read from an
     * exhausted one.
     */
    private class ClosableAgentIterator extends AgentSetIterator implements ClosableIterator<T>
    {
      @Override
      protected void checkInner()
      {
        if (innerIterator != null && !innerIterator.hasNext())
        {
          advance();
        }
      }

      @Override
      protected void initOuter()
      {
        outerIterator = agentLists.closableListIterator();
      }

      @Override
      @SuppressWarnings("unchecked")
      public void close()
      {
        // Closes the open list iterator, if any, before the outer one; stepAgents calls this in
        // finally.
        if (innerIterator != null) closeInner();
        ((ClosableIterator<Object>)outerIterator).close();
      }

      @Override
      protected void openList(AgentList<? extends T> list)
      {
        innerIterator = list.agentIterator();
      }

      @Override
      protected void closeInner()
      {
        ((ClosableIterator<?>)innerIterator).close();
        innerIterator = null;
      }
    }
  }

  /**
   * Timeout event that drives discrete stepping; on each firing it looks up the environment
   * extension of its agent.
   */
  private static class StepEvent extends EventTimeout
  {
    private static final long serialVersionUID = 6527659793915075829L;

    StepEvent(Agent owner)
    {
      super(owner);
    }

    @Override
    public String getName()
    {
      return Messages.STEP_EVENT_NAME;
    }

    @Override
    @MireMexInternalAPI
    public void execute()
    {
      super.execute();
      AgentNetworkEnvironment environment = getAgent().ext(AgentNetworkEnvironment.class);
      try
      {
        environment.stepAgents();
      }
      finally
      {
        // Rescheduling in finally keeps stepping going even when an agent's step throws, and a new
        // stepSize set by enableSteps takes effect at the next firing.
        scheduleNext(environment.stepInterval);
      }
    }

    @Override
    public boolean isLoggingToDB()
    {
      return false;
    }
  }

  private enum StepMode
  {
    CONTINUOUS, DISCRETE
  }
}
