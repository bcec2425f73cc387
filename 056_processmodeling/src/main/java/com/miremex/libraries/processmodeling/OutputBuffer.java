/*
 * Holds agents waiting to leave through the out port in two groups: a deque of ready agents kept
 * in arrival order, each announced to an embedded output block, and an insertion-ordered set of
 * suspended agents that the output block is not told about. The output block is built in the
 * constructor or in instantiateBaseStructure_xjal. It gets the pushProtocol and
 * allowDisconnectedOutPort values in doCreate before its create() call, then out is mapped onto
 * its port, and it is started in doStart. When the next block asks for an agent, the output block
 * calls back into selectAgent, which takes from the ready deque; its exit events are relayed to
 * the overridable hooks of this buffer. Every path that takes a ready agent out by hand calls
 * cancelReady, so the output block and the deque stay in step. The rest serves the engine: named
 * parameter access, icon shapes at fixed indices, and lookups of enclosing blocks through the
 * owner.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.MireMexLegacyAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartActivityType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.engine.presentation.ViewArea;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 *  
 *  Output Buffer
 */
@MireMexInternalAPI
public class OutputBuffer<T extends Agent> extends DEBlock implements EntityContainer<T>, java.lang.Iterable<T> {

  /**
   * When true the embedded output block works in push mode; the value reaches that block only
   * through set_pushProtocol or the copy made in doCreate, so assigning this field directly leaves
   * the block unchanged until then.
   */
  public boolean pushProtocol;
  /**
   * Like pushProtocol, this reaches the output block only through its setter or through the copy
   * in doCreate.
   */
  public boolean allowDisconnectedOutPort;
  /**
   * Block whose onAgentEvent is called from onAgentEvent of this buffer, which remove and
   * removeAll use before agents leave; null means no block is told.
   */
  public DEBlock onBeforeRemoveListener;

  /**
   * Parameter names of this class, built on the first getParameterNames call and then shared by
   * all instances.
   */
  @MireMexInternalCodegenAPI
    private static String[] parameterNamesCache;
  /** Use methods {@link #take(T)}, {@link #takeAll(Collection)} to take agents/populations. */
  private AgentDeque<T> readyAgents = new AgentDeque<>();
  /**
   * Agents held but withdrawn from the output block; the linked set keeps insertion order for
   * iteration and get, and a second add of the same agent has no effect.
   */
  private LinkedHashSet<T> suspendedAgents = new LinkedHashSet<>();

  /**
   * Built lazily by getElementDesciptors and then reused by every instance.
   */
  @MireMexInternalCodegenAPI
      private static Map<String, IElementDescriptor> elementDescriptors = null;

  @MireMexInternalCodegenAPI
    private static short spareShort = 0;

  /**
   * Embedded block that controls when ready agents leave; initOutputBlock replaces it each time it
   * runs, and every ready agent added or withdrawn here is reported to it with notifyReady or
   * cancelReady.
   */
  @MireMexInternalAPI
    public OutputBlock<T> output;

  /**
   * Single view area of this block; getViewAreas registers it under the key _origin_VA.
   */
  public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0.0, 0.0, ViewArea.TOP_LEFT, ViewArea.SPECIFIED_ZOOM, 1.0, 100.0, 100.0);
  @MireMexInternalCodegenAPI
      private static Font outFont;
  /**
   * The chained assignment gives outFont and sizeFont the same 10-point SansSerif Font object.
   */
  @MireMexInternalCodegenAPI
      private static Font sizeFont = OutputBuffer.outFont = new Font("SansSerif", Font.PLAIN, 10);
  private static Color lineColor;
  private static Color fillColor;
  /**
   * Shape indices matching the presentation methods below; those switches use the same numbers as
   * literal cases, so a renumbering has to be made in both places.
   */
  private static int infoOutShapeId = 1;
  private static int infoSizeShapeId = 2;
  private static int infoShapeId = 3;
  private static int backgroundShapeId = 4;
  private static int barUtilizationShapeId = 5;
  private static int ovalShapeId = 6;
  private static int oval1ShapeId = 7;
  private static int oval2ShapeId = 8;
  private static int oval3ShapeId = 9;
  private static int polyline2ShapeId = 10;
  private static int mnemonicShapeId = 11;
  private static int decoratorOutShapeId = 12;
  private static int couldNotExitShapeId = 13;
  private static int indicatorsShapeId = 14;
  @MireMexInternalCodegenAPI
      private static int spareShapeId = 15;
  /**
   * Children of the root shape 0, which has none.
   */
  @MireMexInternalCodegenAPI
      private static int[] emptyGroupContent;
  private static int rootShapeId = 0;
  @MireMexInternalCodegenAPI
      private static int[] topGroupContent;
  /**
   * Index -1 is the top level: getShapeGroupContent(-1) returns topGroupContent and
   * getShapeType(-1) reports a group.
   */
  private static int noShapeIndex = -1;
  @MireMexInternalCodegenAPI
      private static int[] infoGroupContent;
  @MireMexInternalCodegenAPI
      private static int[] mnemonicGroupContent;
  @MireMexInternalCodegenAPI
      private static int[] indicatorGroupContent;
  @MireMexInternalCodegenAPI
      private static double[] iconPointsDx;
  @MireMexInternalCodegenAPI
      private static double[] iconPointsDy;
  /**
   * Outer port of this block; doCreate maps it onto the port of the embedded output block, and its
   * count feeds the counter text and the background color.
   */
  public FlowchartMappedPort out = new FlowchartMappedPort(this);
  @MireMexInternalCodegenAPI
  private static final long serialVersionUID = -9040227413069536318L;

  static {
    new Color(-8740391, true);
    new Color(-8740391, true);
    emptyGroupContent = new int[0];
    // Top-level shapes are the info group 3, background 4, utilization bar 5, mnemonic group 11
    // and indicator group 14; the next three arrays list the children of groups 3, 11 and 14.
    topGroupContent = new int[] {3, 4, 5, 11, 14};
    infoGroupContent = new int[] {1, 2};
    mnemonicGroupContent = new int[] {6, 7, 8, 9, 10};
    indicatorGroupContent = new int[] {12, 13};
    // Polyline 10 uses these three points, (0,0), (5,5) and (0,10), an open angle pointing toward
    // positive x.
    iconPointsDx = createPointsDx();
    iconPointsDy = createPointsDy();
  }
  
  /**
   * Default used by setParametersToDefaultValues; push mode is off unless set.
   */
  @MireMexInternalCodegenAPI
  public boolean _pushProtocol_DefaultValue_xjal() {
    return false;
  }
  
  /**
   * true: entities are sent in a push mode to next activity, as soon as space is available
   * false: entities are pulled by next activity
   */
public void set_pushProtocol(boolean pushProtocol) {
    // An unchanged value returns at once, so neither the output block nor onChange is touched; the
    // comparison is by value for booleans.
    if (pushProtocol == this.pushProtocol)
      return;

    this.pushProtocol = pushProtocol;
    // The output block gets the new value before onChange runs.
    applyPushProtocol();
    onChange();
  }

private void refreshPushProtocol() {
    applyPushProtocol();
  }

  /** Passes the parameter value on to the embedded output block. */
  @MireMexInternalCodegenAPI
private void applyPushProtocol() {
    boolean pushProtocol = this.pushProtocol;
    // Uses the setter of the output block, whereas applyOutputSettings writes its field directly.
    output.set_pushProtocol(pushProtocol);
  }
  
  @MireMexInternalCodegenAPI
  public boolean _allowDisconnectedOutPort_DefaultValue_xjal() {
    return false;
  }
  
  /**
   * If true, the {@linkplain #out} port will be allowed to be left disconnected.
   */
public void set_allowDisconnectedOutPort(boolean allowDisconnectedOutPort) {
    if (allowDisconnectedOutPort == this.allowDisconnectedOutPort)
      return;

    this.allowDisconnectedOutPort = allowDisconnectedOutPort;
    applyAllowDisconnectedOutPort();
    onChange();
  }

private void refreshAllowDisconnectedOutPort() {
    applyAllowDisconnectedOutPort();
  }

  /** Passes the parameter value on to the embedded output block. */
  @MireMexInternalCodegenAPI
private void applyAllowDisconnectedOutPort() {
    boolean allowDisconnectedOutPort = this.allowDisconnectedOutPort;
    // Same as applyPushProtocol: the setter of the output block receives the new value.
    output.set_allowDisconnectedOutPort(allowDisconnectedOutPort);
  }
  
/**
 * Overridable hook called by addAgent after an agent joins either group, including when resume
 * puts a suspended agent back; take and resume reach it, takeAll does not.
 */
public void onAddedToContents(T agent) {}

/**
 * Overridable exit hooks, empty here; the output block reaches them through notifyAtExit,
 * notifyCancelExit and notifyExit.
 */
public void onAtExit(T agent) {}

public void onCancelExit(T agent, boolean exitSuccessful) {}

public void onExit(T agent) {}
  
  @MireMexInternalCodegenAPI
  public DEBlock _onBeforeRemoveListener_DefaultValue_xjal() {
    return null;
  }
  
  /**
   * DEBlock that should be notified on entity removal from this container
   */
public void set_onBeforeRemoveListener(DEBlock onBeforeRemoveListener) {
    // Compared by identity; only onChange follows, since the output block does not use this
    // listener.
    if (onBeforeRemoveListener == this.onBeforeRemoveListener)
      return;

    this.onBeforeRemoveListener = onBeforeRemoveListener;
    onChange();
  }
  
private void placeholder() {}
  
@com.miremex.engine.MireMexInternalCodegenAPI
private static void placeholderStatic() {}
  
  @Override
public void onRemove(T agent) {}
  
  @Override
public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
    pushProtocol = _pushProtocol_DefaultValue_xjal();
    allowDisconnectedOutPort = _allowDisconnectedOutPort_DefaultValue_xjal();
    onBeforeRemoveListener = _onBeforeRemoveListener_DefaultValue_xjal();
  }

  /** Sets value of parameter with the specified name.
   * @param parameterName Parameter name.
   * @param value         Parameter value.
   * @return true if parameter name is known; otherwise the result of the superclass.
   */

  @Override
public boolean setParameter(String parameterName, Object value, boolean callSetter) {
    // With callSetter the setter runs and the change reaches the output block and onChange;
    // otherwise only the field is written. The boolean cases unbox the value, so it must be a
    // non-null Boolean, and any unknown name falls through to the superclass.
    switch (parameterName) {
      case "onBeforeRemoveListener": if (callSetter) { set_onBeforeRemoveListener((DEBlock) value); } else { onBeforeRemoveListener = (DEBlock) value; } return true;
      case "pushProtocol": if (callSetter) { set_pushProtocol((Boolean) value); } else { pushProtocol = (Boolean) value; } return true;
      case "allowDisconnectedOutPort": if (callSetter) { set_allowDisconnectedOutPort((Boolean) value); } else { allowDisconnectedOutPort = (Boolean) value; } return true;
    }
    return super.setParameter(parameterName, value, callSetter);
  }

  /**
   * Returns value of parameter with the specified name.
   * @param parameterName Parameter name.
   * @param <T>           The expected type of return value.
   */
  @Override
@SuppressWarnings("unchecked")
  public <T> T getParameter(String parameterName) {
    // Boolean parameters come back boxed; the cast to T is unchecked, so asking for the wrong type
    // fails only where the caller uses the result.
    switch (parameterName) {
      case "onBeforeRemoveListener": return (T) onBeforeRemoveListener;
      case "pushProtocol": return (T) Boolean.valueOf(pushProtocol);
      case "allowDisconnectedOutPort": return (T) Boolean.valueOf(allowDisconnectedOutPort);
    }
    return (T) super.getParameter(parameterName);
  }

  @Override
public String[] getParameterNames() {
      // Example: if the superclass lists two names, the cached array holds five, the superclass
      // names first and then pushProtocol, allowDisconnectedOutPort and onBeforeRemoveListener.
      String[] names = parameterNamesCache;
      if (names == null) {
        List<String> namesList = new ArrayList<>(Arrays.asList(super.getParameterNames()));
        namesList.add("pushProtocol");
        namesList.add("allowDisconnectedOutPort");
        namesList.add("onBeforeRemoveListener");
        parameterNamesCache = names = namesList.toArray(new String[namesList.size()]);
      }
      return names;
    }

  @Override
@MireMexInternalCodegenAPI
public Map<String, IElementDescriptor> getElementDesciptors() {
      // Built on the first call from the superclass descriptors plus those of this class, then
      // reused.
      if (elementDescriptors == null)
        elementDescriptors = createElementDescriptors(super.getElementDesciptors(), OutputBuffer.class);
      return elementDescriptors;
    }

  @Override
public String getNameOf(Agent agent) {
    // The embedded block is reported under the name output; every other agent is named by the
    // superclass.
    if (agent == output) return "output";
    return super.getNameOf(agent);
  }

  @Override
public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
    return super.getAnimationSettingsOf(agent);
  }

  @Override
public String getNameOf(AgentList<?> agentList) {
    return super.getNameOf(agentList);
  }

  @Override
public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> agentList) {
    return super.getAnimationSettingsOf(agentList);
  }
  
  /** Creates the embedded output block whose callbacks are forwarded to this buffer. */
private OutputBlock<T> createOutputBlock() {
    // The anonymous subclass routes each request of the output block back into this buffer, so the
    // agents themselves stay in the deque and set held here.
    OutputBlock<T> block = new OutputBlock<T>(getEngine(), OutputBuffer.this, null) {

      // When the next block asks for an agent, the candidate comes from the ready deque through
      // selectAgent; the flag argument is not used.
      @Override
      public T entityRetrievalByRequest(List<DEPort> pool, boolean flag) {
        return OutputBuffer.this.selectAgent(pool);
      }

      @Override
      public void entityRetrievalImmediate(T agent) {
        // An agent handed over directly is placed into the ready deque by TransferExt.insert, not
        // through addAgent, so onAddedToContents is not called on this path.
        OutputBuffer.this.insertAgent(agent);
      }

      // The three exit events are passed on unchanged to the hooks of this buffer.
      @Override
      public void onAtExit(T agent) {
        OutputBuffer.this.notifyAtExit(agent);
      }

      @Override
      public void onCancelExit(T agent, boolean exitFlag) {
        OutputBuffer.this.notifyCancelExit(agent, exitFlag);
      }

      @Override
      public void onExit(T agent) {
        OutputBuffer.this.notifyExit(agent);
      }
    };
    return block;
  }

  /**
   * doCreate calls this before createOutput, so the parameter values are in place when the block's
   * create() runs.
   */
  private void configureOutput(OutputBlock<T> output0) {
    applyOutputSettings(output0);
  }
  
@MireMexInternalCodegenAPI
	private void createOutput(OutputBlock<T> output0) {
    createOutputNow(output0);
  }
  
  private void applyOutputSettings(OutputBlock<T> output0) {
    // Writes the fields of the output block directly, skipping its setters.
    output0.pushProtocol = this.pushProtocol;
    output0.allowDisconnectedOutPort = this.allowDisconnectedOutPort;
  }
  

@com.miremex.engine.MireMexInternalCodegenAPI
  private static void createOutputNow(OutputBlock output0) {
    output0.create();
  }
  
  /** @return Selected agent to move out of this container, or null if no agent is ready. */
  private T selectAgent(List<DEPort> pool) {
    // Which ready agent is picked, and how the requesting ports in pool take part, is decided by
    // TransferExt.takeFrom; the cast to T is unchecked.
    return (T) TransferExt.takeFrom(readyAgents, pool, this);
  }

  private void insertAgent(T agent) {
    TransferExt.insert(readyAgents, agent, this);
  }

  /**
   * These three relay the output block's exit events to the public hooks of this buffer.
   */
  private void notifyAtExit(T agent) {
    onAtExit(agent);
  }

  final void notifyCancelExit(T agent, boolean exitFlag) {
    onCancelExit(agent, exitFlag);
  }

  final void notifyExit(T agent) {
    onExit(agent);
  }

  /**
   * Adds the given agent to this container as a ready agent.
   * @param agent agent to add to the container
   * @see #removeAll()
   */
  public void take(final T agent) {
    // Appends at the back of the ready deque, runs onAddedToContents, then calls notifyReady on
    // the output block, in that order.
    addAgent(agent, false);
  }

  /**
   * @return number of ready and suspended agents in this output buffer
   */
  @Override
public int size() {
    // Example: 3 ready and 2 suspended agents give 5; count() instead asks the output block.
    return readyAgents.size() + suspendedAgents.size();
  }

  /**
   * An iterator over the elements of this output buffer.
   * @return an iterator over the elements of the container
   */
  @Override
public Iterator<T> iterator() {
    // Ready agents come first in deque order, then suspended ones in the order they were
    // suspended.
    return new IteratorChainIterator<>(readyAgents.iterator(), suspendedAgents.iterator());
  }

  /**
   * @return true if this output buffer contains no elements
   */
  public boolean isEmpty() {
    // Suspended agents count, so a buffer whose only agent is suspended is not empty.
    return readyAgents.isEmpty() && suspendedAgents.isEmpty();
  }

  /**
   * Removes the given agent from this container.
   * @param agent to remove from the container
   * @return agent that was removed from this container, or null if this container was not containing this agent.
   */
  @Override
public T remove(Agent agent) {
    // Passes a null flowchart block, so a found agent has enterFlowchartBlock called with null.
    return this.remove(agent, null);
  }

  /**
   * A descending iterator over the ready elements of this output buffer.
   * @return a descending iterator over the ready elements of this output buffer
   */
  public Iterator<T> descendingIterator() {
    // Visits ready agents only, newest first; suspended agents are skipped.
    return new IteratorChainIterator<>(readyAgents.descendingIterator());
  }

  /**
   * Adds all agents from the given collection to the container.
   * @param agents a collection containing elements to be added
   * @see #take(Agent)
   */
  public void takeAll(Collection<T> agents) {
    // Each agent is announced to the output block, but unlike take this does not call
    // onAddedToContents.
    takeAll(agents, false);
  }

  /**
   * Removes the first agent from the container
   * @return removed agent since it has been added to the output buffer first, or null, if the container is empty.
   */
  public T removeFirstAdded() {
    // Looks only at ready agents, so with suspended agents alone this still returns null.
    if (readyAgents.isEmpty())
      return null;

    T removedAgent = readyAgents.removeFirst();
    // The agent is withdrawn from the output block so it is no longer offered after leaving the
    // deque. Unlike remove, no listener call or removal callback happens here.
    output.cancelReady(removedAgent);
    return removedAgent;
  }

  /**
   * Removes the last agent from the container
   * @return removed agent since it has been added to the output buffer last, or null, if the container is empty.
   */
  public T removeLastAdded() {
    // Same rules as removeFirstAdded, taken from the back of the deque.
    if (readyAgents.isEmpty())
      return null;

    T removedAgent = readyAgents.removeLast();
    output.cancelReady(removedAgent);
    return removedAgent;
  }

  /**
   * Returns the agent at the given position in the container.
   * Ready agents come first, followed by suspended agents.
   * @param position Specified position of agent that should be returned.
   * @return Agent at specified position.
   * @see #take(Agent)
   */
  @MireMexLegacyAPI
  public T get(int position) {
    // Example: with 3 ready and 2 suspended, get(1) is the second ready agent, while get(4) asks
    // TransferExt.elementAt for position 1 of the suspended set.
    if (position < readyAgents.size())
      return (T) readyAgents.get(position);

    position -= readyAgents.size();
    return (T) TransferExt.elementAt(suspendedAgents, position);
  }

  /** Forwards the notification to the before-remove listener block, if any. */
  @Override
  final void onAgentEvent(Agent agent) {
    // Forwarded only when a listener is set; with none the call does nothing.
    if (onBeforeRemoveListener != null)
      onBeforeRemoveListener.onAgentEvent(agent);
  }

  /**
   * Adds the given agent to this container and calls {@link #onAddedToContents(Agent)}.
   * Ready agents are also reported to the output block via {@link OutputBlock#notifyReady(Agent)}.
   * @param agent             agent to add to the container
   * @param isSuspendedAgent  whether to add agent as suspended
   */
  final void addAgent(final T agent, boolean isSuspendedAgent) {
    // Suspended agents go only into the set. Ready ones are appended to the deque, passed to
    // onAddedToContents, and then announced with notifyReady, so the hook runs before the output
    // block hears of the agent.
    if (isSuspendedAgent) {
      suspendedAgents.add(agent);
      onAddedToContents(agent);
    }
    else {
      readyAgents.addLast(agent);
      onAddedToContents(agent);
      output.notifyReady(agent);
    }
  }

  /**
   * Suspends one agent in the container.<br/>
   * If the agent is among the ready agents, it is withdrawn from the output block and kept as suspended.<br>
   * If the agent is not ready in the container, this method returns null and the call is ignored.
   * @param agent to suspend in the container
   * @return agent that was suspended in this container, or null if this container was not containing this agent.
   */
  @Override
public T suspend(Agent agent) {
    // Only ready agents can be suspended; an agent already suspended, or not held at all, gives
    // null and nothing changes.
    if (!readyAgents.remove(agent))
      return null;

    T removedAgent = (T) agent;
    // The agent is withdrawn from the output block and then parked; it stays in this buffer, so
    // size() does not change and onAddedToContents is not called.
    output.cancelReady(removedAgent);
    suspendedAgents.add(removedAgent);
    return removedAgent;
  }

  /**
   * Unsuspends one agent from the container.
   * @param agent to resume in the container
   * @return agent that was unsuspended in this container, or null if this container was not
   * containing this agent as suspended.
   */
  @Override
public T resume(Agent agent) {
    // Returns null unless the agent was in the suspended set.
    if (!suspendedAgents.remove(agent))
      return null;

    T resumedAgent = (T) agent;
    // Re-added through addAgent, so it goes to the back of the ready deque rather than its old
    // place, onAddedToContents runs again, and the output block is told it is ready.
    addAgent(resumedAgent, false);
    return resumedAgent;
  }

  /**
   * Adds all agents from the given collection to the container.
   * @param agents collection containing elements to be added
   * @param isInDestroyProcedure if true, the output block is not notified
   * @see #take(Agent)
   */
  public void takeAll(Collection<T> agents, boolean isInDestroyProcedure) {
    // Agents are appended in the collection's iteration order. With isInDestroyProcedure set they
    // sit in the deque without notifyReady; onAddedToContents is skipped in both cases.
    readyAgents.addAll(agents);
    if (isInDestroyProcedure)
      return;
    for (T agent : agents) {
      output.notifyReady(agent);
    }
  }

  /**
   * Removes all elements from this output buffer (such that a call to {@link #isEmpty()} will return {@code true}).
   * The container is emptied before the removal notifications are sent.
   * @return content of the container as a list
   */
  public List<T> removeAll() {
    // Returns the shared immutable empty list from Collections when nothing is held, so callers
    // must not add to the result in that case.
    if (isEmpty())
      return Collections.emptyList();

    List<T> allEntities = new ArrayList<T>(size());
    // Ready agents are withdrawn one by one: the listener hears of each, the output block cancels
    // it, then the iterator removes it from the deque.
    Iterator<T> iter = readyAgents.iterator();
    while (iter.hasNext()) {
      T entity = iter.next();
      onAgentEvent(entity);
      output.cancelReady(entity);
      allEntities.add(entity);
      iter.remove();
    }
    // Suspended agents are appended after the ready ones; only ready agents reached the listener
    // above.
    allEntities.addAll(suspendedAgents);
    suspendedAgents.clear();

    // Removal callbacks are scheduled only after both groups are empty, one per agent in the
    // returned order.
    for (T entity : allEntities) {
      getSettings().scheduleRemovalCallback(entity, this);
    }
    return allEntities;
  }

  /**
   * Determines if the agent exists in the container as suspended.
   * @param agent to check if it is suspended in the container
   * @return true if agent is suspended in container
   * See {@link #suspend(Agent)}
   */
  public boolean isSuspended(T agent) {
    // Ready agents and agents not held both give false.
    return suspendedAgents.contains(agent);
  }
  
  /**
   * Returns the number of agents counted by the embedded output block.
   * @return number of agents
   */
  public int count() {
    // Comes from the output block and can differ from size(), which counts agents held here.
    return output.count();
  }
  
  @MireMexInternalAPI
  public int sizeSuspended() {
    return suspendedAgents.size();
  }
  
  @Override
  @MireMexInternalAPI
  public FlowchartActivityType defaultAgentActivityType() {
    // Agents held in this block are reported with the WAIT activity type.
    return FlowchartActivityType.WAIT;
  }
  
  /**
   * Removes given agent from this container and notifies callbacks. Returns removed agent
   * or null if this output buffer doesn't contain such agent.
   * @param agent
   * @param dp
   * @return removed agent or null if agent is not found
   */
  @MireMexInternalAPI
  public T remove(Agent agent, FlowchartBlock dp) {
    // The listener is called before the search, so it hears of the agent even when this buffer
    // does not hold it.
    onAgentEvent(agent);
    T resultAgent = null;
    // A ready agent must also be withdrawn from the output block; a suspended one was already
    // cancelled when it was suspended, so removing it from the set is enough.
    if (readyAgents.remove(agent)) {
      resultAgent = (T) agent;
      output.cancelReady(resultAgent);
    }
    else
      if (suspendedAgents.remove(agent)) {
        resultAgent = (T) agent;
      }

    // Only a found agent has its transfer state moved into dp and a removal callback scheduled; an
    // unknown agent gives null with no effect beyond the listener call.
    if (resultAgent != null) {
      agent.<TransferState> ext(TransferExt.ProcessModelKeys)
            .enterFlowchartBlock(dp);
      getSettings().scheduleRemovalCallback(resultAgent, this);
    }

    return resultAgent;
  }
  
  @Override
  @MireMexInternalCodegenAPI
  public int getViewAreas(Map<String,ViewArea> list) {
    // A null list only counts: the result is one for _origin_VA plus the superclass count.
    if(list!=null){
      list.put("_origin_VA", _origin_VA);
    }

    return 1+super.getViewAreas(list);
}
  
    @MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined() {
    return false;
  }
  
    @Override
  @MireMexInternalCodegenAPI
  public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
    return super.isEmbeddedAgentPresentationVisible(agent);
  }
  
  @MireMexInternalCodegenAPI
  private static double[] createPointsDx() {
    // x offsets of the three polyline points, paired index by index with createPointsDy.
    return new double[] {0,5,0};
  }

  @MireMexInternalCodegenAPI
  private static double[] createPointsDy() {
    return new double[] {0,5,10};
  }
  
    @Override @MireMexInternalCodegenAPI
public boolean onShapeClick(int shapeIndex, int presentationMode, double cursorX, double cursorY) {
    // Clicking the info group hides the counters and clicking the background toggles them; both
    // return false, and other shapes go to the superclass.
    switch(shapeIndex) {
    case 3: 
      setCountersVisible(false);
      return false;
    case 4: 
      if (!this.isCountersVisible())
        setCountersVisible(true);
      else
        setCountersVisible(false);
      return false;
    }
    return super.onShapeClick(shapeIndex, presentationMode, cursorX, cursorY);  
  }
  

    @Override @MireMexInternalCodegenAPI
  public int[] getShapeGroupContent(int shapeIndex) {
    // Maps each group index to its children; shape 3 holds the two counter texts, 11 the ovals and
    // polyline, 14 the two indicators.
    switch(shapeIndex) {
    case 0: return emptyGroupContent;
    case -1: return topGroupContent;
    case 3: return infoGroupContent;
    case 11: return mnemonicGroupContent;
    case 14: return indicatorGroupContent;
    }
    return super.getShapeGroupContent(shapeIndex);
  }
  
    @Override @MireMexInternalCodegenAPI
  public String getNameOfShape(int index) {
    switch(index) {
    case 1: return "iconInfoOut";
    case 2: return "iconInfoSize";
    case 3: return "iconInfo";
    case 4: return "iconBackground";
    case 5: return "iconBarUtilization";
    case 6: return "iconOval";
    case 7: return "iconOval1";
    case 8: return "iconOval2";
    case 9: return "iconOval3";
    case 10: return "polyline2";
    case 11: return "iconMnemonic";
    case 12: return "decoratorOut";
    case 13: return "indicatorCouldNotExit";
    case 14: return "iconIndicators";
    }
    return super.getNameOfShape(index);
    
  }

  @Override @MireMexInternalCodegenAPI
  public ShapeType getShapeType(int shapeIndex) {
    // Indices 0, -1, 3, 11 and 14 are groups; the rest are the drawable rectangles, texts, ovals
    // and polyline.
    switch(shapeIndex) {
    case 0: return SHAPE_GROUP;
    case -1: return SHAPE_GROUP;
    case 3: return SHAPE_GROUP;
    case 4: return SHAPE_RECTANGLE;
    case 5: return SHAPE_RECTANGLE;
    case 1: return SHAPE_TEXT;
    case 2: return SHAPE_TEXT;
    case 6: return SHAPE_OVAL;
    case 7: return SHAPE_OVAL;
    case 8: return SHAPE_OVAL;
    case 9: return SHAPE_OVAL;
    case 10: return SHAPE_POLYLINE;
    case 11: return SHAPE_GROUP;
    case 12: return SHAPE_OVAL;
    case 13: return SHAPE_OVAL;
    case 14: return SHAPE_GROUP;
    }
    return super.getShapeType(shapeIndex);
    
  }

  @Override @MireMexInternalCodegenAPI
  public boolean isShapeVisible(int shapeIndex) {
    // The info group shows only with the counters on, while the out decorator and the
    // could-not-exit indicator copy the visibility of shapes 5 and 6 of the output block.
    switch(shapeIndex) {
    case 3: return isCountersVisible();
      case 12:
        return output.isShapeVisible(5);
      case 13:
        return output.isShapeVisible(6);
    }
    return super.isShapeVisible(shapeIndex);
  }
  

    @Override @MireMexInternalCodegenAPI
  public double getShapeX(int shapeIndex, int presentationMode) {
    switch(shapeIndex) {
    // Fixed local positions; groups 3 and 14 sit at (100, 50), the same point where drawPorts
    // places the out port.
    case 4: return 60.0;
    case 5: return 60.0;
    case 1: return 1.0;
    case 2: return -20.0;
    case 6: return -7.0;
    case 7: return 1.0;
    case 8: return -5.0;
    case 9: return -13.0;
    case 10: return 10.0;
    case 3: return 100.0;
    case 11: return 80.0;
    case 12: return 0.0;
    case 13: return 0.0;
    case 14: return 100.0;
    }
    return super.getShapeX(shapeIndex, presentationMode);
    
  }

    @Override @MireMexInternalCodegenAPI
  public double getShapeY(int shapeIndex, int presentationMode) {
    switch(shapeIndex) {
    case 4: return 40.0;
    case 5: return 60.0;
    case 1: return 0.0;
    case 2: return -22.0;
    case 6: return 1.0;
    case 7: return -1.0;
    case 8: return -5.0;
    case 9: return -3.0;
    case 10: return -7.0;
    case 3: return 50.0;
    case 11: return 52.0;
    case 12: return 0.0;
    case 13: return 0.0;
    case 14: return 50.0;
    }
    return super.getShapeY(shapeIndex, presentationMode);
    
  }

    @Override @MireMexInternalCodegenAPI
  public double getShapeRotation(int shapeIndex, int presentationMode) {
    switch(shapeIndex) {
    // 4.71238898038469 is three halves of pi, a turn of 270 degrees for the utilization bar.
    case 5: return 4.71238898038469;
    // The four mnemonic ovals share one rotation.
    case 6: return 0.493050853156490457706339616765544;
    case 7: return 0.493050853156490457706339616765544;
    case 8: return 0.493050853156490457706339616765544;
    case 9: return 0.493050853156490457706339616765544;
    }
    return super.getShapeRotation(shapeIndex, presentationMode);
     
  }

    @Override @MireMexInternalCodegenAPI
  public Color getShapeLineColor(int shapeIndex, int presentationMode) {
    switch(shapeIndex) {
    // Shapes listed with null get no line color here; only polyline 10 gets a white line.
    case 4: return null;
    case 5: return null;
    case 6: return null;
    case 7: return null;
    case 8: return null;
    case 9: return null;
    case 12: return null;
    case 13: return null;
    case 10: return UtilitiesColor.white;
    }
    return super.getShapeLineColor(shapeIndex, presentationMode);
    
  }

    @Override @MireMexInternalCodegenAPI
  public Color getShapeFillColor(int shapeIndex, int presentationMode) {
    switch(shapeIndex) {
    case 1: return UtilitiesColor.blue;
    case 2: return UtilitiesColor.blue;
    // The background color depends on whether the out port has counted any agent, through
    // IconPresentation.backgroundColor.
    case 4: return IconPresentation.backgroundColor(out.count() > 0);
    case 5: return IconPresentation.barColor;
    case 12: return IconPresentation.outDecoratorColor;
    case 13: return IconPresentation.couldNotExitColor;
    case 6: return UtilitiesColor.white;
    case 7: return UtilitiesColor.white;
    case 8: return UtilitiesColor.white;
    case 9: return UtilitiesColor.white;
    }
    return super.getShapeFillColor(shapeIndex, presentationMode);
    
  }

    @Override @MireMexInternalCodegenAPI
  public LineStyle getShapeLineStyle(int shapeIndex, int presentationMode) {
    switch(shapeIndex) {
    case 4: return LINE_STYLE_SOLID;
    case 5: return LINE_STYLE_SOLID;
    case 6: return LINE_STYLE_SOLID;
    case 7: return LINE_STYLE_SOLID;
    case 8: return LINE_STYLE_SOLID;
    case 9: return LINE_STYLE_SOLID;
    case 12: return LINE_STYLE_SOLID;
    case 13: return LINE_STYLE_SOLID;
    case 10: return LINE_STYLE_SOLID;
    }
    return super.getShapeLineStyle(shapeIndex, presentationMode);
  }

    @Override @MireMexInternalCodegenAPI
  public double getShapeLineWidth(int shapeIndex, int presentationMode) {
    switch(shapeIndex) {
    // Both indicators get zero line width; the polyline is drawn two units wide.
    case 12: return 0.0;
    case 13: return 0.0;
    case 10: return 2.0;
    }
    return super.getShapeLineWidth(shapeIndex, presentationMode);
    
  }

    @Override @MireMexInternalCodegenAPI
  public double getShapeWidth(int shapeIndex, int presentationMode) {
    switch(shapeIndex) {
    case 4: return 40.0;
    // Bar width is computed by IconPresentation.barWidth from the current size(), so it follows
    // every take and removal.
    case 5: return IconPresentation.barWidth(this.size(),1,true,20.0);
    case 6: return 5.0;
    case 7: return 5.0;
    case 8: return 5.0;
    case 9: return 5.0;
    case 12: return 8.0;
    case 13: return 12.0;
    }
    return super.getShapeWidth(shapeIndex, presentationMode);
    
  }

    @Override @MireMexInternalCodegenAPI
  public double getShapeHeight(int shapeIndex, int presentationMode) {
    switch(shapeIndex) {
    case 4: return 20.0;
    case 5: return 40.0;
    case 6: return 80.0;
    case 7: return 80.0;
    case 8: return 80.0;
    case 9: return 80.0;
    case 12: return 80.0;
    case 13: return 20.0;
    }
    return super.getShapeHeight(shapeIndex, presentationMode);
    
  }

    @Override @MireMexInternalCodegenAPI
  public double getShapeRadiusX(int shapeIndex, int presentationMode) {
    switch(shapeIndex) {
    case 6: return 2.5;
    case 7: return 2.5;
    case 8: return 2.5;
    case 9: return 2.5;
    case 12: return 4.0;
    case 13: return 6.0;
    }
    return super.getShapeRadiusX(shapeIndex, presentationMode);
    
  }

    @Override @MireMexInternalCodegenAPI
  public double getShapeRadiusY(int shapeIndex, int presentationMode) {
    switch(shapeIndex) {
    // Each oval returns its x radius, so the radii are equal: 2.5 for shapes 6 to 9, 4 for 12 and
    // 6 for 13.
    case 6: return getShapeRadiusX(shapeIndex, presentationMode);
    case 7: return getShapeRadiusX(shapeIndex, presentationMode);
    case 8: return getShapeRadiusX(shapeIndex, presentationMode);
    case 9: return getShapeRadiusX(shapeIndex, presentationMode);
    case 12: return getShapeRadiusX(shapeIndex, presentationMode);
    case 13: return getShapeRadiusX(shapeIndex, presentationMode);
    }
    return super.getShapeRadiusY(shapeIndex, presentationMode);
    
  }

    @Override @MireMexInternalCodegenAPI
  public int getShapeNPoints(int shapeIndex, int presentationMode) {
    switch(shapeIndex) {
    // Three points, matching the lengths of iconPointsDx and iconPointsDy.
    case 10: return 3;   
    }
    return super.getShapeNPoints(shapeIndex, presentationMode);
    
  }

    @Override @MireMexInternalCodegenAPI
  public double [] getShapePointsDx(int shapeIndex, int presentationMode) {
    switch(shapeIndex) {
    case 10: return iconPointsDx; 
    }
    return super.getShapePointsDx(shapeIndex, presentationMode);
    
  }

    @Override @MireMexInternalCodegenAPI
  public double [] getShapePointsDy(int shapeIndex, int presentationMode) {
    switch(shapeIndex) {
    case 10: return iconPointsDy; 
    }
    return super.getShapePointsDy(shapeIndex, presentationMode);
    
  }
  
    @Override @MireMexInternalCodegenAPI
  public Object getShapeText(int shapeIndex, int presentationMode) {
    switch(shapeIndex) {
    // The first counter shows the out port's count, the second the number of agents held here,
    // ready and suspended together.
    case 1: return out.count();
      case 2:
        return size();
    }
    return super.getShapeText(shapeIndex, presentationMode);
  }


    @Override @MireMexInternalCodegenAPI
  public Font getShapeFont(int shapeIndex, int presentationMode) {
    switch(shapeIndex) {
    // Both texts use the single font object shared through the static chained assignment.
    case 1: return outFont;
      case 2:
        return sizeFont;
    }
    return super.getShapeFont(shapeIndex, presentationMode);
    
  }
  
    @Override @MireMexInternalCodegenAPI
  public TextAlignment getShapeTextAlignment(int shapeIndex, int presentationMode) {
    switch(shapeIndex) {
    case 1: return ALIGNMENT_LEFT;
      case 2:
        return ALIGNMENT_CENTER;

    }
    return super.getShapeTextAlignment(shapeIndex, presentationMode);
    
  }
  
    @Override @MireMexInternalCodegenAPI
  public Object getPersistentShape(int shapeIndex) {
    switch(shapeIndex) {
    // The root shape has no persistent shape.
    case 0: return null;
    }
    return super.getPersistentShape(shapeIndex);
    
  }
  
  @MireMexInternalCodegenAPI
  private void drawPorts(Panel gl, Graphics2D g, boolean basicView, boolean showAllElements) {
  // The port is drawn unless both flags are set.
  if (showAllElements && basicView)
    return;
  drawPort(gl, g, 100,50, 10, 0, null, (Port) out);
  }

  @MireMexInternalCodegenAPI
  private void drawParameters(Panel gl, Graphics2D g, boolean basicView) {
  // Parameters and hooks appear only outside the basic view; the three value parameters show their
  // current values, while the hooks pass null with flag 4096.
  if (!basicView) drawParameter(gl, g, 200,50, 10, 0, "pushProtocol", pushProtocol, 0 );
  if (!basicView) drawParameter(gl, g, 200,70, 10, 0, "allowDisconnectedOutPort", allowDisconnectedOutPort, 0 );
  if (!basicView) drawParameter(gl, g, 200,230, 10, 0, "onAddedToContents", null, 4096 );
  if (!basicView) drawParameter(gl, g, 200,250, 10, 0, "onAtExit", null, 4096 );
  if (!basicView) drawParameter(gl, g, 200,270, 10, 0, "onCancelExit", null, 4096 );
  if (!basicView) drawParameter(gl, g, 200,300, 10, 0, "onExit", null, 4096 );
  if (!basicView) drawParameter(gl, g, 200,550, 10, 0, "onBeforeRemoveListener", onBeforeRemoveListener, 0 );
  if (!basicView) drawParameter(gl, g, 200,320, 10, 0, "onRemove", null, 4096 );
  }

  @MireMexInternalCodegenAPI
  private void drawFunctions(Panel gl, Graphics2D g, boolean basicView) {
  // takeAll is drawn twice, once for each overload.
  if (!basicView) drawFunction(gl, g, 200,400, 10, 0, "take" );
  if (!basicView) drawFunction(gl, g, 500,250, 10, 0, "size" );
  if (!basicView) drawFunction(gl, g, 500,440, 10, 0, "iterator" );
  if (!basicView) drawFunction(gl, g, 500,510, 10, 0, "isEmpty" );
  if (!basicView) drawFunction(gl, g, 500,540, 10, 0, "remove" );
  if (!basicView) drawFunction(gl, g, 500,480, 10, 0, "descendingIterator" );
  if (!basicView) drawFunction(gl, g, 200,500, 10, 0, "takeAll" );
  if (!basicView) drawFunction(gl, g, 500,660, 10, 0, "removeFirstAdded" );
  if (!basicView) drawFunction(gl, g, 500,690, 10, 0, "removeLastAdded" );
  if (!basicView) drawFunction(gl, g, 500,600, 10, 0, "suspend" );
  if (!basicView) drawFunction(gl, g, 500,630, 10, 0, "resume" );
  if (!basicView) drawFunction(gl, g, 200,520, 10, 0, "takeAll" );
  if (!basicView) drawFunction(gl, g, 510,570, 10, 0, "removeAll" );
  if (!basicView) drawFunction(gl, g, 600,600, 10, 0, "isSuspended" );
  if (!basicView) drawFunction(gl, g, 650,250, 10, 0, "count" );
  }

    @Override
    @MireMexInternalCodegenAPI
  public void drawModelElements(Panel gl, Graphics2D g, boolean showTextOnly, boolean showAllElements) {
  // The superclass always draws with showAllElements true; showTextOnly serves as the basic-view
  // flag for the three helpers.
  super.drawModelElements(gl, g, showTextOnly, true);
  drawPorts(gl, g, showTextOnly, showAllElements);
  drawParameters(gl, g, showTextOnly);
  drawFunctions(gl, g, showTextOnly);
  }
  
    @MireMexInternalCodegenAPI
  private boolean inspectParameterAt(Panel gl, double cursorX, double cursorY, boolean basicView) {
  // Hit areas reuse the coordinates from drawParameters; only the three value parameters can be
  // inspected, not the hooks.
  if (!basicView && modelElementContains(cursorX, cursorY, 200,50)) {gl.addInspect(200,50, this, "pushProtocol");return true;}
  if (!basicView && modelElementContains(cursorX, cursorY, 200,70)) {gl.addInspect(200,70, this, "allowDisconnectedOutPort");return true;}
  if (!basicView && modelElementContains(cursorX, cursorY, 200,550)) {gl.addInspect(200,550, this, "onBeforeRemoveListener");return true;}
  return false;
  }

    @MireMexInternalCodegenAPI
  private boolean inspectPortAt(Panel gl, double cursorX, double cursorY, boolean basicView, boolean showAllElements) {
  // Mirrors drawPorts: with both flags set the port is neither drawn nor inspectable.
  if (showAllElements && basicView)
    return false;
  if (modelElementContains(cursorX, cursorY, 100,50)) { gl.addInspect(100,50, this, "out"); return true; }
  return false;
  }

    @Override @MireMexInternalCodegenAPI
public boolean onClickModelAt(Panel gl, double cursorX, double cursorY, int keyModifiers, boolean basicView, boolean showAllElements) {
      // Parameters are checked before the port, and the superclass only gets the click when
      // neither matched.
      if (inspectParameterAt(gl, cursorX, cursorY, basicView)) {
        return true;
      }
      if (inspectPortAt(gl, cursorX, cursorY, basicView, showAllElements)) {
        return true;
      }
  return super.onClickModelAt(gl, cursorX, cursorY, keyModifiers, basicView, true);
  }

    @Override @MireMexInternalCodegenAPI
  public String getNameOf(Port<?,?> port) {
  // The outer port is named out; other ports are named by the superclass.
  if (port == out) return "out";
  return super.getNameOf(port);
  }

  @Override
public AgentList<? extends OutputBuffer> getPopulation() {
    return super.getPopulation();
  }

  @Override
public List<? extends OutputBuffer> agentsInRange(double range) {
    return super.agentsInRange(range);
  }

  
  /**
   * Creates the output block right away, so output is usable before doCreate; its parameter values
   * are only copied in there.
   */
  public OutputBuffer(final Engine engine, final Agent owner, final AgentList<? extends OutputBuffer> agentList) {

    super(engine, owner, agentList);
    initOutputBlock();

    
  
  }
  
  @MireMexInternalCodegenAPI
  @Override
  public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
  }

  @MireMexInternalCodegenAPI
  @Override
  public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
    // A fresh output block replaces the one held in output, built with the same forwarding
    // callbacks.
    initOutputBlock();
  }
  
@MireMexInternalCodegenAPI
private void initOutputBlock() {
    output = createOutputBlock();
  }
  
@com.miremex.engine.MireMexInternalCodegenAPI
private static void noopStaticA() {}
  
/**
 * This constructor itself creates no output block; one appears when initOutputBlock runs.
 */
public OutputBuffer() {
  }
  
public OutputBuffer(boolean pushProtocol, boolean allowDisconnectedOutPort, DEBlock onBeforeRemoveListener) {
    // Marks the parameters as given before the fields are set; no output block is created here.
    markParametersAreSet();
    this.pushProtocol = pushProtocol;
    this.allowDisconnectedOutPort = allowDisconnectedOutPort;
    this.onBeforeRemoveListener = onBeforeRemoveListener;
  }
  
  @com.miremex.engine.MireMexInternalCodegenAPI
private static void noopStaticB() {}
  
      @Override
      @MireMexInternalCodegenAPI
      public void doCreate() 
      {
        // Order matters: the output block gets the parameter values, is created, and only then is
        // out mapped onto its port, before the initial conditions are set up.
        super.doCreate(); 
        this.configureOutput(output);
        this.createOutput(output);
        out.map(output.out);
        
        setupInitialConditions_xjal(OutputBuffer.class);
        
      }
      
      @MireMexInternalCodegenAPI
      public void setupExt_xjal(AgentExtension extension) {
        // The speed is set only for an extension that is both an ExtAgentWithSpatialMetrics and an
        // ExtWithSpaceType; other extensions are left alone.
        boolean binaryCondition1 = extension instanceof ExtAgentWithSpatialMetrics && (extension instanceof ExtWithSpaceType);
        if(binaryCondition1) {
          ((ExtAgentWithSpatialMetrics) extension).setSpeed(0.016666666666666666, MPS);
        }
      }
      
      @Override
      @MireMexInternalCodegenAPI
      public void doStart() 
      {
        super.doStart();
        // The output block starts after this block's own start.
        this.output.start();
      }
      
      
      @MireMexInternalCodegenAPI 
      public void setupPlainVariables_xjal() {
        
      }
      
@com.miremex.engine.MireMexInternalCodegenAPI
private static void noopStaticC() {}
  
  @MireMexInternalCodegenAPI
  @Override
  public void onDestroy() {
    // The outer port and the output block are torn down before the superclass.
    this.out.onDestroy();
    this.output.onDestroy();
    super.onDestroy();
  }
  
  public com.miremex.libraries.processmodeling.Delay get_Delay() {
    // Returns the owner only when it is a Delay; any other owner, or none, gives null.
    Agent owner = getOwner();
    return owner instanceof Delay ? (Delay)owner : null;
  }
  
  public com.miremex.libraries.processmodeling.Enter get_Enter() {
    Agent owner = getOwner();
    return owner instanceof Enter ? (Enter)owner : null;
  }
  
  public com.miremex.libraries.processmodeling.Unbatch get_Unbatch() {
    Agent owner = getOwner();
    return owner instanceof Unbatch ? (Unbatch)owner : null;
  }
  
  public com.miremex.libraries.processmodeling.Dropoff get_Dropoff() {
    Agent owner = getOwner();
    return owner instanceof Dropoff ? (Dropoff)owner : null;
  }
  
  public com.miremex.libraries.processmodeling.Wait get_Wait() {
    Agent owner = getOwner();
    return owner instanceof Wait ? (Wait)owner : null;
  }
  
  public com.miremex.libraries.processmodeling.Pickup get_Pickup() {
    Delay _Delay = get_Delay();
    com.miremex.libraries.processmodeling.Pickup _Pickup;
    // A Pickup is looked up only through an enclosing Delay.
    if(_Delay != null && (_Pickup = _Delay.get_Pickup()) != null) {
      return _Pickup;
    }
    return null;
  }
  
  public com.miremex.libraries.processmodeling.Service get_Service() {
    // The owner is tried as Delay, then Enter, then Wait, and the first non-null answer wins.
    Delay _Delay = get_Delay();
    com.miremex.libraries.processmodeling.Service _Service;
    if(_Delay != null && (_Service = _Delay.get_Service()) != null) {
      return _Service;
    }
    Enter _Enter = get_Enter();
    com.miremex.libraries.processmodeling.Service _Service1;
    if(_Enter != null && (_Service1 = _Enter.get_Service()) != null) {
      return _Service1;
    }
    Wait _Wait = get_Wait();
    com.miremex.libraries.processmodeling.Service _Service2;
    if(_Wait != null && (_Service2 = _Wait.get_Service()) != null) {
      return _Service2;
    }
    return null;
  }
  
  public com.miremex.libraries.processmodeling.Assembler get_Assembler() {
    // Same Delay, Enter, Wait order as get_Service.
    Delay _Delay = get_Delay();
    com.miremex.libraries.processmodeling.Assembler _Assembler;
    if(_Delay != null && (_Assembler = _Delay.get_Assembler()) != null) {
      return _Assembler;
    }
    Enter _Enter = get_Enter();
    com.miremex.libraries.processmodeling.Assembler _Assembler1;
    if(_Enter != null && (_Assembler1 = _Enter.get_Assembler()) != null) {
      return _Assembler1;
    }
    Wait _Wait = get_Wait();
    com.miremex.libraries.processmodeling.Assembler _Assembler2;
    if(_Wait != null && (_Assembler2 = _Wait.get_Assembler()) != null) {
      return _Assembler2;
    }
    return null;
  }
  
  public com.miremex.libraries.processmodeling.MoveTo get_MoveTo() {
    Delay _Delay = get_Delay();
    com.miremex.libraries.processmodeling.MoveTo _MoveTo;
    if(_Delay != null && (_MoveTo = _Delay.get_MoveTo()) != null) {
      return _MoveTo;
    }
    return null;
  }
  
  public com.miremex.libraries.processmodeling.Seize get_Seize() {
    // Same Delay, Enter, Wait order; null when none of them yields a Seize.
    Delay _Delay = get_Delay();
    com.miremex.libraries.processmodeling.Seize _Seize;
    if(_Delay != null && (_Seize = _Delay.get_Seize()) != null) {
      return _Seize;
    }
    Enter _Enter = get_Enter();
    com.miremex.libraries.processmodeling.Seize _Seize1;
    if(_Enter != null && (_Seize1 = _Enter.get_Seize()) != null) {
      return _Seize1;
    }
    Wait _Wait = get_Wait();
    com.miremex.libraries.processmodeling.Seize _Seize2;
    if(_Wait != null && (_Seize2 = _Wait.get_Seize()) != null) {
      return _Seize2;
    }
    return null;
  }
  
  public com.miremex.libraries.processmodeling.RackPick get_RackPick() {
    Delay _Delay = get_Delay();
    com.miremex.libraries.processmodeling.RackPick _RackPick;
    if(_Delay != null && (_RackPick = _Delay.get_RackPick()) != null) {
      return _RackPick;
    }
    Enter _Enter = get_Enter();
    com.miremex.libraries.processmodeling.RackPick _RackPick1;
    if(_Enter != null && (_RackPick1 = _Enter.get_RackPick()) != null) {
      return _RackPick1;
    }
    Wait _Wait = get_Wait();
    com.miremex.libraries.processmodeling.RackPick _RackPick2;
    if(_Wait != null && (_RackPick2 = _Wait.get_RackPick()) != null) {
      return _RackPick2;
    }
    return null;
  }
  
  public com.miremex.libraries.processmodeling.RackStore get_RackStore() {
    Delay _Delay = get_Delay();
    com.miremex.libraries.processmodeling.RackStore _RackStore;
    if(_Delay != null && (_RackStore = _Delay.get_RackStore()) != null) {
      return _RackStore;
    }
    Enter _Enter = get_Enter();
    com.miremex.libraries.processmodeling.RackStore _RackStore1;
    if(_Enter != null && (_RackStore1 = _Enter.get_RackStore()) != null) {
      return _RackStore1;
    }
    Wait _Wait = get_Wait();
    com.miremex.libraries.processmodeling.RackStore _RackStore2;
    if(_Wait != null && (_RackStore2 = _Wait.get_RackStore()) != null) {
      return _RackStore2;
    }
    return null;
  }
  
  public com.miremex.libraries.processmodeling.Release get_Release() {
    // Release is looked up through Delay or Enter only, not Wait.
    Delay _Delay = get_Delay();
    com.miremex.libraries.processmodeling.Release _Release;
    if(_Delay != null && (_Release = _Delay.get_Release()) != null) {
      return _Release;
    }
    Enter _Enter = get_Enter();
    com.miremex.libraries.processmodeling.Release _Release1;
    if(_Enter != null && (_Release1 = _Enter.get_Release()) != null) {
      return _Release1;
    }
    return null;
  }
  
  public com.miremex.libraries.processmodeling.PMLSettings get_PMLSettings() {
    // PMLSettings is looked up through Delay, then Enter.
    Delay _Delay = get_Delay();
    com.miremex.libraries.processmodeling.PMLSettings _PMLSettings;
    if(_Delay != null && (_PMLSettings = _Delay.get_PMLSettings()) != null) {
      return _PMLSettings;
    }
    Enter _Enter = get_Enter();
    com.miremex.libraries.processmodeling.PMLSettings _PMLSettings1;
    if(_Enter != null && (_PMLSettings1 = _Enter.get_PMLSettings()) != null) {
      return _PMLSettings1;
    }
    return null;
  }
  
  public com.miremex.libraries.processmodeling.ResourceTaskEnd get_ResourceTaskEnd() {
    Delay _Delay = get_Delay();
    com.miremex.libraries.processmodeling.ResourceTaskEnd _ResourceTaskEnd;
    if(_Delay != null && (_ResourceTaskEnd = _Delay.get_ResourceTaskEnd()) != null) {
      return _ResourceTaskEnd;
    }
    return null;
  }
  
  public com.miremex.libraries.processmodeling.ResourceSendTo get_ResourceSendTo() {
    // Looked up through Delay, then Enter.
    Delay _Delay = get_Delay();
    com.miremex.libraries.processmodeling.ResourceSendTo _ResourceSendTo;
    if(_Delay != null && (_ResourceSendTo = _Delay.get_ResourceSendTo()) != null) {
      return _ResourceSendTo;
    }
    Enter _Enter = get_Enter();
    com.miremex.libraries.processmodeling.ResourceSendTo _ResourceSendTo1;
    if(_Enter != null && (_ResourceSendTo1 = _Enter.get_ResourceSendTo()) != null) {
      return _ResourceSendTo1;
    }
    return null;
  }
  
  public com.miremex.libraries.processmodeling.Conveyor get_Conveyor() {
    Delay _Delay = get_Delay();
    com.miremex.libraries.processmodeling.Conveyor _Conveyor;
    if(_Delay != null && (_Conveyor = _Delay.get_Conveyor()) != null) {
      return _Conveyor;
    }
    return null;
  }
  
  public com.miremex.libraries.processmodeling.Source get_Source() {
    // Source and the lookups after it go only through an enclosing Enter.
    Enter _Enter = get_Enter();
    com.miremex.libraries.processmodeling.Source _Source;
    if(_Enter != null && (_Source = _Enter.get_Source()) != null) {
      return _Source;
    }
    return null;
  }
  
  public com.miremex.libraries.processmodeling.Split get_Split() {
    Enter _Enter = get_Enter();
    com.miremex.libraries.processmodeling.Split _Split;
    if(_Enter != null && (_Split = _Enter.get_Split()) != null) {
      return _Split;
    }
    return null;
  }
  
  public com.miremex.libraries.processmodeling.Batch get_Batch() {
    Enter _Enter = get_Enter();
    com.miremex.libraries.processmodeling.Batch _Batch;
    if(_Enter != null && (_Batch = _Enter.get_Batch()) != null) {
      return _Batch;
    }
    return null;
  }
  
  public com.miremex.libraries.processmodeling.Combine get_Combine() {
    Enter _Enter = get_Enter();
    com.miremex.libraries.processmodeling.Combine _Combine;
    if(_Enter != null && (_Combine = _Enter.get_Combine()) != null) {
      return _Combine;
    }
    return null;
  }
  
  public com.miremex.libraries.processmodeling.Match get_Match() {
    Enter _Enter = get_Enter();
    com.miremex.libraries.processmodeling.Match _Match;
    if(_Enter != null && (_Match = _Enter.get_Match()) != null) {
      return _Match;
    }
    return null;
  }
  
  public com.miremex.libraries.processmodeling.ResourceTaskStart get_ResourceTaskStart() {
    Enter _Enter = get_Enter();
    com.miremex.libraries.processmodeling.ResourceTaskStart _ResourceTaskStart;
    if(_Enter != null && (_ResourceTaskStart = _Enter.get_ResourceTaskStart()) != null) {
      return _ResourceTaskStart;
    }
    return null;
  }

    @Override
    public List<Object> getEmbeddedObjects() {
        // A null list from the superclass is replaced by a new one; the output block is appended
        // on every call, so it is reported among the embedded objects.
        List<Object> list = super.getEmbeddedObjects();
        if(list == null)
            list = new LinkedList<Object>();
        list.add(output);
        return list;
    }
    
  

}
