package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartActivityType;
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
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The Output block has a single port giving it the role of an <em>out port</em>.
 *
 */
@MireMexInternalAPI
public class OutputBlock<T extends Agent> extends DEBlock {

  @MireMexInternalCodegenAPI
  private static final long serialVersionUID = -6149098164020029955L;

  /**
   * A parameter that determines whether this output block uses the push protocol for its
   * {@link #out out} port.
   *
   * <p>{@code false} by default.
   */
  public boolean pushProtocol;

  /**
   * A parameter that determines whether the {@link #out} port is allowed to be disconnected
   * <p>
   * {@code false} by default.
   * </p>
   */
  public boolean allowDisconnectedOutPort;

  /**
   * Cached names of all parameters, including the inherited ones
   */
  @MireMexInternalCodegenAPI
  private static String[] parameterNamesCache;

  /**
   * Number of entities sent to the {@link #out} port that have not yet finished their exit or
   * been cancelled.
   */
  private int pendingCount;

  /**
   * Transient variable that stores the agent for which {@link #onAtExit(Agent)} is currently being
   * called. It is cleared by {@link #cancelReady(Agent)} to cancel the exit of this agent.
   */
  private transient T currentAgent;

  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors = null;

  @MireMexInternalCodegenAPI
  private static short flags = 0;

  public boolean instantTransmissionFromInput() {
    return false;
  }

  public InputBlock inputBlock() {
    return null;
  }


  public T entityRetrievalByRequest(@SuppressWarnings("unused") List<DEPort> chain, @SuppressWarnings("unused") boolean asynchronous) {
    return null;
  }

  public void entityRetrievalImmediate(@SuppressWarnings("unused") T agent) {
  }

  /**
   * Provides the default value for parameter {@link #pushProtocol}.
   *
   * @return default value for {@link #pushProtocol} parameter.
   */
  @MireMexInternalCodegenAPI
  public boolean _pushProtocol_DefaultValue_xjal() {
    return false;
  }

  /**
   * Sets whether the block should operate in the push protocol mode.
   * <p>
   * If the value changes, it is applied to the {@link #out} port and {@code onChange()} is called.
   * </p>
   *
   * @param _pushProtocol_new the new push protocol mode
   * @see #pushProtocol
   */
  public void set_pushProtocol(boolean _pushProtocol_new) {
    // An unchanged value returns early, so the port is not touched and onChange is not called.
    if (_pushProtocol_new == pushProtocol) {
      return;
    }
    pushProtocol = _pushProtocol_new;
    applyPushProtocol();
    onChange();
  }

  /**
   * Reapplies state change
   */
  private void reapplyPushProtocol() {
    applyPushProtocol();
  }

  /**
   * Applies the value of this parameter to the {@link #out} port
   */
  @MireMexInternalCodegenAPI
  private void applyPushProtocol() {
    out.setInstant(pushProtocol);
  }

  /**
   * Provides the default value for parameter {@link #allowDisconnectedOutPort}.
   *
   * @return default value for {@link #allowDisconnectedOutPort} parameter.
   */
  @MireMexInternalCodegenAPI
  public boolean _allowDisconnectedOutPort_DefaultValue_xjal() {
    return false;
  }

  /**
   * Sets whether the block should allow its {@link #out} outport to be disconnected.
   *
   * @param _allowDisconnectedOutPort_new the new state of the disconnect flag
   * @see #allowDisconnectedOutPort
   */
  public void set_allowDisconnectedOutPort(boolean _allowDisconnectedOutPort_new) {
    if (_allowDisconnectedOutPort_new == allowDisconnectedOutPort) {
      return;
    }
    allowDisconnectedOutPort = _allowDisconnectedOutPort_new;
    applyAllowDisconnectedOutPort();
    onChange();
  }

  /**
   * Reapplies state change
   */
  private void reapplyAllowDisconnectedOutPort() {
    applyAllowDisconnectedOutPort();
  }

  /**
   * Applies the value of this parameter to the {@link #out} port
   */
  @MireMexInternalCodegenAPI
  private void applyAllowDisconnectedOutPort() {
    out.setAllowUnconnected(allowDisconnectedOutPort);
  }

  /**
   * Invoked before the agent is sent to the {@link #out} port. Calling
   * {@link #cancelReady(Agent)} for this agent from this callback cancels its exit.
   * <p>
   * Default implementation is a no-op
   *
   * @param agent the agent that is about to exit
   * @see #onCancelExit(Agent, boolean)
   * @see #onExit(Agent)
   */
  public void onAtExit(@SuppressWarnings("unused") T agent) {
  }

  /**
   * Invoked when the exit of the agent is cancelled.
   * <p>
   * Default implementation is a no-op
   *
   * @param agent the agent whose exit was cancelled
   * @param cancelledInOnAtExit {@code true} if the exit was cancelled within
   * {@link #onAtExit(Agent)} callback
   * @see #onAtExit(Agent)
   * @see #onExit(Agent)
   */
  public void onCancelExit(@SuppressWarnings("unused") T agent, @SuppressWarnings("unused") boolean cancelledInOnAtExit) {
  }

  /**
   * Invoked when the agent has left this block through the {@link #out} port.
   * <p>
   * Default implementation is a no-op
   *
   * @param agent the agent that left the block
   * @see #onAtExit(Agent)
   * @see #onCancelExit(Agent, boolean)
   */
  public void onExit(@SuppressWarnings("unused") T agent) {
  }

  @Override
  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
    // The fields are assigned directly. The port keeps its previous settings until the values are
    // applied, as onStartup does.
    pushProtocol = _pushProtocol_DefaultValue_xjal();
    allowDisconnectedOutPort = _allowDisconnectedOutPort_DefaultValue_xjal();

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean setParameter(String name, Object value, boolean properties) {
    switch (name) {
      case "pushProtocol": {
        if (properties) {
          // With properties true, the setter applies the value to the port and calls onChange if
          // the value changed. Otherwise only the field is set. The cast unboxes, so a null value
          // throws NullPointerException and a non-Boolean value throws ClassCastException.
          set_pushProtocol((boolean) value);
        } else {
          pushProtocol = (boolean) value;
        }
        return true;
      }
      case "allowDisconnectedOutPort": {
        if (properties) {
          set_allowDisconnectedOutPort((boolean) value);
        } else {
          allowDisconnectedOutPort = (boolean) value;
        }
        return true;
      }
    }
    // Names not handled here fall through to the parent.
    return super.setParameter(name, value, properties);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public <T> T getParameter(String name) {
    switch (name) {
      case "pushProtocol": {
        return (T) ((Boolean) pushProtocol);
      }
      case "allowDisconnectedOutPort": {
        return (T) ((Boolean) allowDisconnectedOutPort);
      }
    }
    return (T) super.getParameter(name);
  }

  @Override
  public String[] getParameterNames() {
    String[] cached;
    // The array is built once and kept in a static field shared by all instances. Concurrent first
    // calls may each build an equal array, and the last assignment wins. For a parent list of n
    // names the result has n + 2 entries, ending with pushProtocol and allowDisconnectedOutPort.
    if ((cached = parameterNamesCache) == null) {
      List<String> _parameterNames = new ArrayList<>(Arrays.asList(super.getParameterNames()));
      _parameterNames.add("pushProtocol");
      _parameterNames.add("allowDisconnectedOutPort");
      return (parameterNamesCache = _parameterNames.toArray(new String[_parameterNames.size()]));
    }
    return cached;
  }

  @MireMexInternalCodegenAPI
  @Override
  public Map<String, IElementDescriptor> getElementDesciptors() {
    Map<String, IElementDescriptor> e;
    // The descriptors are cached the same lazy way, built once for OutputBlock.class.
    if ((e = elementDescriptors) == null) {
      e = elementDescriptors = createElementDescriptors(super.getElementDesciptors(), OutputBlock.class);
    }
    return e;
  }

  @Override
  public String getNameOf(Agent child) {
    // Gives the executor a name as a child of this block.
    if (child == readyNotificationAsync) {
      return "readyNotificationAsync";
    }
    return super.getNameOf(child);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(Agent child) {
    return super.getAnimationSettingsOf(child);
  }

  @Override
  public String getNameOf(AgentList<?> population) {
    return super.getNameOf(population);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> population) {
    return super.getAnimationSettingsOf(population);
  }

  /**
   * Performs the exit of agents for which {@link #notifyReady(Agent)} was called.
   *
   * @see #notifyReady(Agent)
   */
  @MireMexInternalAPI
  public AsynchronousExecutor_xjal<T> readyNotificationAsync;

  /**
   * The executor's task is the deferred half of an exit: every agent submitted to it is passed to
   * startExit.
   */
  private AsynchronousExecutor_xjal<T> createReadyNotificationExecutor() {
    return new AsynchronousExecutor_xjal<T>(getEngine(), this, null) {
      @Override
      public void action(T agent) {
        startExit(agent);
      }
    };
  }

  private void setupExecutor(AsynchronousExecutor_xjal<T> executor) {
    enableExecutorQueue(executor);
  }

  @MireMexInternalCodegenAPI
  private void initExecutor(AsynchronousExecutor_xjal<T> executor) {
    createExecutor(executor);
  }

  private static void enableExecutorQueue(AsynchronousExecutor_xjal e) {
    e.useQueue = true;
  }

  @MireMexInternalCodegenAPI
  private static void createExecutor(AsynchronousExecutor_xjal e) {
    e.create();
  }

  /**
   * Communication port through which entities leave this block.
   */
  public OutPort out = new OutPort(OutputBlock.this, pushProtocol, allowDisconnectedOutPort) {

    private static final long serialVersionUID = 3899672731155574296L;

    @Override
    final Agent receiveFromPorts(List<DEPort> chain, boolean asynchronous) {
      // An asynchronous request is refused with null unless the block works in push mode. A
      // synchronous request is always served.
      if (asynchronous && !OutputBlock.this.pushProtocol) {
        return null;
      }

      final Agent entity;
      // With instant transmission the entity is taken straight from the input block. Otherwise the
      // retrieval hook supplies it, and null means no entity is available.
      if (instantTransmissionFromInput()) {
        InputBlock in;
        // Instant transmission requires inputBlock() to return a block; a null result is reported
        // through error.
        if ((in = inputBlock()) == null) {
          OutputBlock.this.error(Messages.format(Messages.MISSING_BLOCK, "input"));
        }
        entity = in.receiveEntity(chain, asynchronous);
      } else {
        entity = entityRetrievalByRequest(chain, asynchronous);
      }
      // Only a delivered entity completes the exit. A null result leaves the pending count and the
      // callbacks untouched.
      if (entity != null) {
        finishExit((T) entity);
      }
      return entity;
    }

    @Override
    final void onEntered(Agent entity) {
      final Agent entity1 = entity;
      // The retrieval hook runs only when the entity is not taken directly from the input block.
      // finishExit runs in both cases.
      if (!instantTransmissionFromInput()) {
        entityRetrievalImmediate((T) entity1);
      }
      finishExit((T) entity1);
    }

    @Override
    final void onEntityAccepted(Agent entity, boolean asynchronous) {
      // The port's asynchronous flag is passed on as the cancelledInOnAtExit argument.
      onCancelExit((T) entity, asynchronous);
    }

  };

  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal() {
  }

  /**
   * Reference to the {@code SelectOutput} block that contributes the properties related to process
   * modeling to this block.
   * <p>
   * If the reference could not be initialized due to the fact that the {@link #getOwner() owner} of
   * this block is not a {@code SelectOutput} block, this method returns {@code null}
   *
   * @return {@code SelectOutput} block that contributes the properties related to process modeling
   */
  public SelectOutput get_SelectOutput() {
    Agent owner;
    return (owner = getOwner()) instanceof SelectOutput ? (SelectOutput)owner : null;
  }

  /**
   * Reference to the {@code Queue} block that contributes the properties related to process
   * modeling to this block.
   * <p>
   * If the reference could not be initialized due to the fact that the {@link #getOwner() owner} of
   * this block is not a {@code Queue} block, this method returns {@code null}
   *
   * @return {@code Queue} block that contributes the properties related to process modeling
   */
  public Queue get_Queue() {
    Agent owner;
    return (owner = getOwner()) instanceof Queue ? (Queue)owner : null;
  }

  /**
   * Reference to the {@code Hold} block that contributes the properties related to process modeling
   * to this block.
   * <p>
   * If the reference could not be initialized due to the fact that the {@link #getOwner() owner} of
   * this block is not a {@code Hold} block, this method returns {@code null}
   *
   * @return {@code Hold} block that contributes the properties related to process modeling
   */
  public Hold get_Hold() {
    Agent owner;
    return (owner = getOwner()) instanceof Hold ? (Hold)owner : null;
  }

  /**
   * Reference to the {@code Dropoff} block that contributes the properties related to process
   * modeling to this block.
   * <p>
   * If neither the {@link #getOwner() owner} of this block is a {@code Dropoff} block nor one can be
   * reached through the enclosing {@code OutputBuffer}, this method returns {@code null}
   *
   * @return {@code Dropoff} block that contributes the properties related to process modeling
   */
  public Dropoff get_Dropoff() {
    // The owner is tried first, then the enclosing OutputBuffer.
    Agent owner;
    return (owner = getOwner()) instanceof Dropoff ? (Dropoff)owner : ((owner = get_OutputBuffer()) != null) ? ((OutputBuffer)owner).get_Dropoff() : null;
  }

  /**
   * Reference to the {@code SelectOutput5} block that contributes the properties related to process
   * modeling to this block.
   * <p>
   * If the reference could not be initialized due to the fact that the {@link #getOwner() owner} of
   * this block is not a {@code SelectOutput5} block, this method returns {@code null}
   *
   * @return {@code SelectOutput5} block that contributes the properties related to process modeling
   */
  public SelectOutput5 get_SelectOutput5() {
    Agent owner;
    return (owner = getOwner()) instanceof SelectOutput5 ? (SelectOutput5)owner : null;
  }

  /**
   * Reference to the {@code OutputBuffer} block that contributes the properties related to process
   * modeling to this block.
   * <p>
   * If the reference could not be initialized due to the fact that the {@link #getOwner() owner} of
   * this block is not a {@code OutputBuffer} block, this method returns {@code null}
   *
   * @return {@code OutputBuffer} block that contributes the properties related to process modeling
   */
  public OutputBuffer get_OutputBuffer() {
    Agent owner;
    return (owner = getOwner()) instanceof OutputBuffer ? (OutputBuffer)owner : null;
  }

  /**
   * Reference to the {@code SelectOutputOut} block that contributes the properties related to
   * process modeling to this block.
   * <p>
   * If the reference could not be initialized due to the fact that the {@link #getOwner() owner} of
   * this block is not a {@code SelectOutputOut} block, this method returns {@code null}
   *
   * @return {@code SelectOutputOut} block that contributes the properties related to process
   * modeling
   */
  public SelectOutputOut get_SelectOutputOut() {
    Agent owner;
    return (owner = getOwner()) instanceof SelectOutputOut ? (SelectOutputOut)owner : null;
  }

  /**
   * Reference to the {@code Wait} block that contributes the properties related to process modeling
   * to this block.
   * <p>
   * If neither the {@link #getOwner() owner} of this block is a {@code Wait} block nor one can be
   * reached through the enclosing {@code OutputBuffer}, this method returns {@code null}
   *
   * @return {@code Wait} block that contributes the properties related to process modeling
   */
  public Wait get_Wait() {
    Agent owner;
    return (owner = getOwner()) instanceof Wait ? (Wait)owner : ((owner = get_OutputBuffer()) != null) ? ((OutputBuffer)owner).get_Wait() : null;
  }

  /**
   * Reference to the {@code Seize} block that contributes the properties related to process
   * modeling to this block.
   * <p>
   * If no {@code Seize} block can be reached through the enclosing blocks of this block, this
   * method returns {@code null}
   *
   * @return {@code Seize} block that contributes the properties related to process modeling
   */
  public Seize get_Seize() {
    // Enclosing blocks are tried in a fixed order: SelectOutput, then OutputBuffer, then Wait. The
    // first non-null Seize is returned, and later candidates are not consulted.
    Agent owner;
    Seize seize;
    if ((owner = get_SelectOutput()) != null && (seize = ((SelectOutput)owner).get_Seize()) != null) {
      return seize;
    }
    if ((owner = get_OutputBuffer()) != null && (seize = ((OutputBuffer)owner).get_Seize()) != null) {
      return seize;
    }
    if ((owner = get_Wait()) != null && (seize = ((Wait)owner).get_Seize()) != null) {
      return seize;
    }
    return null;
  }

  /**
   * Reference to the {@code Service} block that contributes the properties related to process
   * modeling to this block.
   * <p>
   * If no {@code Service} block can be reached through the enclosing blocks of this block, this
   * method returns {@code null}
   *
   * @return {@code Service} block that contributes the properties related to process modeling
   */
  public Service get_Service() {
    Agent owner;
    Service service;
    if ((owner = get_SelectOutput()) != null && (service = ((SelectOutput)owner).get_Service()) != null) {
      return service;
    }
    if ((owner = get_OutputBuffer()) != null && (service = ((OutputBuffer)owner).get_Service()) != null) {
      return service;
    }
    if ((owner = get_Wait()) != null && (service = ((Wait)owner).get_Service()) != null) {
      return service;
    }
    return null;
  }

  /**
   * Reference to the {@code Assembler} block that contributes the properties related to process
   * modeling to this block.
   * <p>
   * If no {@code Assembler} block can be reached through the enclosing blocks of this block, this
   * method returns {@code null}
   *
   * @return {@code Assembler} block that contributes the properties related to process modeling
   */
  public Assembler get_Assembler() {
    Agent owner;
    Assembler assembler;
    // Same lookup pattern, but across five candidates in the order SelectOutput, Queue, Hold,
    // OutputBuffer, Wait.
    if ((owner = get_SelectOutput()) != null && (assembler = ((SelectOutput)owner).get_Assembler()) != null) {
      return assembler;
    }
    if ((owner = get_Queue()) != null && (assembler = ((Queue)owner).get_Assembler()) != null) {
      return assembler;
    }
    if ((owner = get_Hold()) != null && (assembler = ((Hold)owner).get_Assembler()) != null) {
      return assembler;
    }
    if ((owner = get_OutputBuffer()) != null && (assembler = ((OutputBuffer)owner).get_Assembler()) != null) {
      return assembler;
    }
    if ((owner = get_Wait()) != null && (assembler = ((Wait)owner).get_Assembler()) != null) {
      return assembler;
    }
    return null;
  }

  /**
   * Reference to the {@code RackPick} block that contributes the properties related to process
   * modeling to this block.
   * <p>
   * If no {@code RackPick} block can be reached through the enclosing blocks of this block, this
   * method returns {@code null}
   *
   * @return {@code RackPick} block that contributes the properties related to process modeling
   */
  public RackPick get_RackPick() {
    Agent owner;
    RackPick pick;
    if ((owner = get_SelectOutput()) != null && (pick = ((SelectOutput)owner).get_RackPick()) != null) {
      return pick;
    }
    if ((owner = get_OutputBuffer()) != null && (pick = ((OutputBuffer)owner).get_RackPick()) != null) {
      return pick;
    }
    if ((owner = get_Wait()) != null && (pick = ((Wait)owner).get_RackPick()) != null) {
      return pick;
    }
    return null;
  }

  /**
   * Reference to the {@code RackStore} block that contributes the properties related to process
   * modeling to this block.
   * <p>
   * If no {@code RackStore} block can be reached through the enclosing blocks of this block, this
   * method returns {@code null}
   *
   * @return {@code RackStore} block that contributes the properties related to process modeling
   */
  public RackStore get_RackStore() {
    Agent owner;
    RackStore store;
    if ((owner = get_SelectOutput()) != null && (store = ((SelectOutput)owner).get_RackStore()) != null) {
      return store;
    }
    if ((owner = get_OutputBuffer()) != null && (store = ((OutputBuffer)owner).get_RackStore()) != null) {
      return store;
    }
    if ((owner = get_Wait()) != null && (store = ((Wait)owner).get_RackStore()) != null) {
      return store;
    }
    return null;
  }

  /**
   * Reference to the {@code Release} block that contributes the properties related to process
   * modeling to this block.
   * <p>
   * If no {@code Release} block can be reached through the enclosing blocks of this block, this
   * method returns {@code null}
   *
   * @return {@code Release} block that contributes the properties related to process modeling
   */
  public Release get_Release() {
    Agent owner;
    Release release;
    if ((owner = get_SelectOutput()) != null && (release = ((SelectOutput)owner).get_Release()) != null) {
      return release;
    }
    if ((owner = get_OutputBuffer()) != null && (release = ((OutputBuffer)owner).get_Release()) != null) {
      return release;
    }
    return null;
  }

  /**
   * Reference to the {@code PMLSettings} block that contributes the properties related to process
   * modeling to this block.
   * <p>
   * If no {@code PMLSettings} block can be reached through the enclosing blocks of this block, this
   * method returns {@code null}
   *
   * @return {@code PMLSettings} block that contributes the properties related to process modeling
   */
  public PMLSettings get_PMLSettings() {
    Agent owner;
    PMLSettings settings;
    if ((owner = get_SelectOutput()) != null && (settings = ((SelectOutput)owner).get_PMLSettings()) != null) {
      return settings;
    }
    if ((owner = get_OutputBuffer()) != null && (settings = ((OutputBuffer)owner).get_PMLSettings()) != null) {
      return settings;
    }
    return null;
  }

  /**
   * Reference to the {@code ResourceTaskEnd} block that contributes the properties related to
   * process modeling to this block.
   * <p>
   * If no {@code ResourceTaskEnd} block can be reached through the enclosing blocks of this block,
   * this method returns {@code null}
   *
   * @return {@code ResourceTaskEnd} block that contributes the properties related to process
   * modeling
   */
  public ResourceTaskEnd get_ResourceTaskEnd() {
    Agent owner;
    ResourceTaskEnd end;
    if ((owner = get_SelectOutput()) != null && (end = ((SelectOutput)owner).get_ResourceTaskEnd()) != null) {
      return end;
    }
    if ((owner = get_OutputBuffer()) != null && (end = ((OutputBuffer)owner).get_ResourceTaskEnd()) != null) {
      return end;
    }
    return null;
  }

  /**
   * Reference to the {@code Batch} block that contributes the properties related to process
   * modeling to this block.
   * <p>
   * If no {@code Batch} block can be reached through the enclosing blocks of this block, this
   * method returns {@code null}
   *
   * @return {@code Batch} block that contributes the properties related to process modeling
   */
  public Batch get_Batch() {
    Agent owner;
    Batch batch;
    if ((owner = get_Queue()) != null && (batch = ((Queue)owner).get_Batch()) != null) {
      return batch;
    }
    if ((owner = get_Hold()) != null && (batch = ((Hold)owner).get_Batch()) != null) {
      return batch;
    }
    if ((owner = get_OutputBuffer()) != null && (batch = ((OutputBuffer)owner).get_Batch()) != null) {
      return batch;
    }
    return null;
  }

  /**
   * Reference to the {@code Match} block that contributes the properties related to process
   * modeling to this block.
   * <p>
   * If no {@code Match} block can be reached through the enclosing blocks of this block, this
   * method returns {@code null}
   *
   * @return {@code Match} block that contributes the properties related to process modeling
   */
  public Match get_Match() {
    Agent owner;
    Match match;
    if ((owner = get_Queue()) != null && (match = ((Queue)owner).get_Match()) != null) {
      return match;
    }
    if ((owner = get_OutputBuffer()) != null && (match = ((OutputBuffer)owner).get_Match()) != null) {
      return match;
    }
    return null;
  }

  /**
   * Reference to the {@code RestrictedAreaStart} block that contributes the properties related to
   * process modeling to this block.
   * <p>
   * If no {@code RestrictedAreaStart} block can be reached through the enclosing blocks of this
   * block, this method returns {@code null}
   *
   * @return {@code RestrictedAreaStart} block that contributes the properties related to process
   * modeling
   */
  public RestrictedAreaStart get_RestrictedAreaStart() {
    Agent owner;
    // Only a Hold owner can supply a RestrictedAreaStart.
    return ((owner = get_Hold()) != null) ? ((Hold)owner).get_RestrictedAreaStart() : null;
  }

  /**
   * Reference to the {@code Conveyor} block that contributes the properties related to process
   * modeling to this block.
   * <p>
   * If no {@code Conveyor} block can be reached through the enclosing blocks of this block, this
   * method returns {@code null}
   *
   * @return {@code Conveyor} block that contributes the properties related to process modeling
   */
  public Conveyor get_Conveyor() {
    Agent owner;
    Conveyor conveyor;
    if ((owner = get_Hold()) != null && (conveyor = ((Hold)owner).get_Conveyor()) != null) {
      return conveyor;
    }
    if ((owner = get_OutputBuffer()) != null && (conveyor = ((OutputBuffer)owner).get_Conveyor()) != null) {
      return conveyor;
    }
    return null;
  }

  /**
   * Reference to the {@code Delay} block that contributes the properties related to process
   * modeling to this block.
   * <p>
   * If no {@code Delay} block can be reached through the enclosing {@code OutputBuffer}, this
   * method returns {@code null}
   *
   * @return {@code Delay} block that contributes the properties related to process modeling
   */
  public Delay get_Delay() {
    Agent owner;
    return ((owner = get_OutputBuffer()) != null) ? ((OutputBuffer)owner).get_Delay() : null;
  }

  /**
   * Reference to the {@code Pickup} block that contributes the properties related to process
   * modeling to this block.
   * <p>
   * If no {@code Pickup} block can be reached through the enclosing {@code OutputBuffer}, this
   * method returns {@code null}
   *
   * @return {@code Pickup} block that contributes the properties related to process modeling
   */
  public Pickup get_Pickup() {
    Agent owner;
    return ((owner = get_OutputBuffer()) != null) ? ((OutputBuffer)owner).get_Pickup() : null;
  }

  /**
   * Reference to the {@code MoveTo} block that contributes the properties related to process
   * modeling to this block.
   * <p>
   * If no {@code MoveTo} block can be reached through the enclosing {@code OutputBuffer}, this
   * method returns {@code null}
   *
   * @return {@code MoveTo} block that contributes the properties related to process modeling
   */
  public MoveTo get_MoveTo() {
    Agent owner;
    return ((owner = get_OutputBuffer()) != null) ? ((OutputBuffer)owner).get_MoveTo() : null;
  }

  /**
   * Reference to the {@code ResourceSendTo} block that contributes the properties related to process
   * modeling to this block.
   * <p>
   * If no {@code ResourceSendTo} block can be reached through the enclosing {@code OutputBuffer},
   * this method returns {@code null}
   *
   * @return {@code ResourceSendTo} block that contributes the properties related to process modeling
   */
  public ResourceSendTo get_ResourceSendTo() {
    Agent owner;
    return ((owner = get_OutputBuffer()) != null) ? ((OutputBuffer)owner).get_ResourceSendTo() : null;
  }

  /**
   * Reference to the {@code Enter} block that contributes the properties related to process
   * modeling to this block.
   * <p>
   * If no {@code Enter} block can be reached through the enclosing {@code OutputBuffer}, this
   * method returns {@code null}
   *
   * @return {@code Enter} block that contributes the properties related to process modeling
   */
  public Enter get_Enter() {
    Agent owner;
    return ((owner = get_OutputBuffer()) != null) ? ((OutputBuffer)owner).get_Enter() : null;
  }

  /**
   * Reference to the {@code Source} block that contributes the properties related to process
   * modeling to this block.
   * <p>
   * If no {@code Source} block can be reached through the enclosing {@code OutputBuffer}, this
   * method returns {@code null}
   *
   * @return {@code Source} block that contributes the properties related to process modeling
   */
  public Source get_Source() {
    Agent owner;
    return ((owner = get_OutputBuffer()) != null) ? ((OutputBuffer)owner).get_Source() : null;
  }

  /**
   * Reference to the {@code Split} block that contributes the properties related to process
   * modeling to this block.
   * <p>
   * If no {@code Split} block can be reached through the enclosing {@code OutputBuffer}, this
   * method returns {@code null}
   *
   * @return {@code Split} block that contributes the properties related to process modeling
   */
  public Split get_Split() {
    Agent owner;
    return ((owner = get_OutputBuffer()) != null) ? ((OutputBuffer)owner).get_Split() : null;
  }

  /**
   * Reference to the {@code Combine} block that contributes the properties related to process
   * modeling to this block.
   * <p>
   * If no {@code Combine} block can be reached through the enclosing {@code OutputBuffer}, this
   * method returns {@code null}
   *
   * @return {@code Combine} block that contributes the properties related to process modeling
   */
  public Combine get_Combine() {
    Agent owner;
    return ((owner = get_OutputBuffer()) != null) ? ((OutputBuffer)owner).get_Combine() : null;
  }

  /**
   * Reference to the {@code ResourceTaskStart} block that contributes the properties related to
   * process modeling to this block.
   * <p>
   * If no {@code ResourceTaskStart} block can be reached through the enclosing
   * {@code OutputBuffer}, this method returns {@code null}
   *
   * @return {@code ResourceTaskStart} block that contributes the properties related to process
   * modeling
   */
  public ResourceTaskStart get_ResourceTaskStart() {
    Agent owner;
    return ((owner = get_OutputBuffer()) != null) ? ((OutputBuffer)owner).get_ResourceTaskStart() : null;
  }

  /**
   * Reference to the {@code Unbatch} block that contributes the properties related to process
   * modeling to this block.
   * <p>
   * If no {@code Unbatch} block can be reached through the enclosing {@code OutputBuffer}, this
   * method returns {@code null}
   *
   * @return {@code Unbatch} block that contributes the properties related to process modeling
   */
  public Unbatch get_Unbatch() {
    Agent owner;
    return ((owner = get_OutputBuffer()) != null) ? ((OutputBuffer)owner).get_Unbatch() : null;
  }

  @Override
  @MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
  }

  @Override
  public List<Object> getEmbeddedObjects() {
    List<Object> list;
    // A null list from the parent is replaced by a new one, so the executor can still be added.
    if ((list=super.getEmbeddedObjects())==null) list = new LinkedList<Object>();
    list.add(readyNotificationAsync);
    return list;
  }

  /**
   * Puts the View Areas of this agent into the provided map, if it is not {@code null}.
   *
   * @param toAdd result map where the View Areas of this agent should be stored, may be
   * {@code null}
   * @return count of View Area objects, including the inherited ones.
   */
  @MireMexInternalCodegenAPI
  @Override
  public int getViewAreas(Map<String, ViewArea> toAdd) {
    if (toAdd != null) {
      toAdd.put("_origin_VA", _origin_VA);

    }
    // The count includes _origin_VA even when toAdd is null, so a null map can be passed just to
    // count. If the parent reports 2 areas, the result is 3.
    int added = 1;
    return added + super.getViewAreas(toAdd);
  }

  /**
   * Returns whether this agent defines a public presentation.
   *
   * @return {@code false} for this block.
   */
  @MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined() {
    return false;
  }

  /**
   * Controls the visibility of embedded objects.
   *
   * @param to embedded agent
   * @return true to show an embedded view, false to hide it.
   * @see #isPublicPresentationDefined()
   */
  @MireMexInternalCodegenAPI
  @Override
  public boolean isEmbeddedAgentPresentationVisible(Agent to) {
    return super.isEmbeddedAgentPresentationVisible(to);
  }

  /**
   * The initial view area for the agent.
   */
  public ViewArea _origin_VA = new ViewArea(OutputBlock.this, "[Origin]", 0.000, 0.000, ViewArea.TOP_LEFT, ViewArea.SPECIFIED_ZOOM, 1.000, 100.000, 100.0);

  @MireMexInternalCodegenAPI
  private static void staticHookA() {
  }
  private static Color defaultColor;

  static {
    // The created color is not stored anywhere.
    new Color(-11362349, true);
  }
  private static int iconBackgroundShapeId = 3;
  private static int polyline1ShapeId = 4;
  private static int decoratorOutShapeId = 5;
  private static int indicatorCouldNotExitShapeId = 6;
  private static int iconIndicatorsShapeId = 7;
  @MireMexInternalCodegenAPI
  private static int spareShapeId= 8;
  /**
   * Content of the root group (shape id {@code 0}).
   */
  @MireMexInternalCodegenAPI
  private static int[] emptyGroupContent = new int[0];
  private static int rootGroupId = 0;
  /**
   * Content of the top-level group (shape id {@code -1}).
   */
  @MireMexInternalCodegenAPI
  private static int[] allGroupContent;
  static {

    // The top-level group holds ids 2, 3, 4 and 7. Id 1 sits inside iconInfo (2), and ids 5 and 6
    // sit inside iconIndicators (7), so each shape id from 1 to 7 belongs to exactly one group.
    allGroupContent = new int[]{2, 3, 4, 7};

  }
  private static int iconInfoShapeId = 2;
  @MireMexInternalCodegenAPI
  private static Font labelFont = new Font("SansSerif", Font.PLAIN, 10);
  private static int iconInfoOutShapeId = 1;
  /**
   * Content of the 'iconInfo' group.
   */
  @MireMexInternalCodegenAPI
  private static int[] iconInfoGroupContent;

  static {

    iconInfoGroupContent = new int[]{1, };

  }
  /**
   * Content of the 'iconIndicators' group.
   */
  @MireMexInternalCodegenAPI
  private static int[] iconIndicatorsGroupContent;

  static {

    iconIndicatorsGroupContent = new int[]{5, 6, };

  }

  @MireMexInternalCodegenAPI
  private static void staticHookB() {
  }
  private static int noneShapeId = -1;
  /**
   * X coordinates of the points of the 'iconBackground' shape.
   */
  @MireMexInternalCodegenAPI
  private static double[] backgroundPointsDx;
  @MireMexInternalCodegenAPI
  private static double[] createBackgroundPointsDx() {
    // Entries pair with backgroundPointsDy by index. The first point (0, 0) and the last point (0,
    // 20) lie on the right edge, and the others reach out as far as x = -28.
    return new double[]{0.0,
    -20.0, -28.0, -23.0, -27.0, -21.0, -24.0, -20.0, 0.0};

  }

  static {

    backgroundPointsDx = createBackgroundPointsDx();

  }
  /**
   * Y coordinates of the points of the 'iconBackground' shape.
   */
  @MireMexInternalCodegenAPI
  private static double[] backgroundPointsDy;
  @MireMexInternalCodegenAPI
  private static double[] createBackgroundPointsDy() {
    return new double[]{0.0,
    0.0, 4.0, 6.0, 10.0, 13.0, 17.0, 20.0, 20.0};

  }

  static {

    backgroundPointsDy = createBackgroundPointsDy();

  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean onShapeClick(int shapeId, int shapeIndex, double dx, double dy) {
    switch (shapeId) {
    case 3: // iconBackground
      // A click on the background toggles the counters, while a click on the info group only hides
      // them. Both paths return false.
      if (!isCountersVisible()) {
        setCountersVisible(true);
        return false;
      } else {
      setCountersVisible(false);
      }
      return false;
    case 2: // iconInfo
      setCountersVisible(false);
      return false;
    }
    return super.onShapeClick(shapeId, shapeIndex, dx, dy);

  }
  @MireMexInternalCodegenAPI
  private static void staticHookC() {
  }

  @Override
  @MireMexInternalCodegenAPI
  public int[] getShapeGroupContent(int shapeId) {
    switch (shapeId) {
    case 2: // iconInfo
      return iconInfoGroupContent;
    case 7: // iconIndicators
      return iconIndicatorsGroupContent;
    // The root group 0 is empty; id -1 lists the top-level shapes.
    case 0:
      return emptyGroupContent;
    case -1:
      return allGroupContent;
    }

    return super.getShapeGroupContent(shapeId);
  }

  @Override
  @MireMexInternalCodegenAPI
  public String getNameOfShape(int shapeId) {
    switch (shapeId) {
    case 7:
      return "iconIndicators";
    case 4:
      return "polyline1";
    case 3:
      return "iconBackground";
    case 6:
      return "indicatorCouldNotExit";
    case 5:
      return "decoratorOut";
    case 1:
      return "iconInfoOut";
    case 2:
      return "iconInfo";
    }

    return super.getNameOfShape(shapeId);
  }

  @Override
  @MireMexInternalCodegenAPI
  public ShapeType getShapeType(int shapeId) {
    switch (shapeId) {
    case -1:
    case 0:
    case 2:
    case 7:
      return SHAPE_GROUP;
    case 1:
      return SHAPE_TEXT;
    case 3:
    case 4:
      return SHAPE_POLYLINE;
    case 5:
    case 6:
      return SHAPE_OVAL;
    }
    return super.getShapeType(shapeId);
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean isShapeVisible(int shapeId) {
    switch (shapeId) {
    case 6: // indicatorCouldNotExit
      return out.isError();
    case 5: // decoratorOut
      // The pending dot shows only while at least one sent agent has neither finished its exit nor
      // been cancelled, and only when port state animation is on.
      return (pendingCount > 0 && isPortStateAnimated()) ? true : false;
    case 2: // iconInfo
      return isCountersVisible();
    }

    return super.isShapeVisible(shapeId);
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeX(int shapeId, int shapeIndex) {
    switch (shapeId) {
    case 2: // iconInfo
      return 50.0;
    case 5: // decoratorOut
    case 6: // indicatorCouldNotExit
      return 0.0;
    case 7: // iconIndicators
      return 50.0;
    case 4: // polyline1
      return 35.0;
    case 3: // iconBackground
      return 50.0;
    case 1: // iconInfoOut
      return 1.0;
    }

    return super.getShapeX(shapeId, shapeIndex);
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeY(int shapeId, int shapeIndex) {
    switch (shapeId) {
    case 5: // decoratorOut
    case 6: // indicatorCouldNotExit
      return 0.0;
    case 1: // iconInfoOut
      return 0.0;
    case 3: // iconBackground
      return 40.0;
    case 2: // iconInfo
      return 50.0;
    case 4: // polyline1
      return 45.0;
    case 7: // iconIndicators
      return 50.0;
    }

    return super.getShapeY(shapeId, shapeIndex);
  }
  /**
   * X coordinates of the points of the 'polyline1' shape.
   */
  @MireMexInternalCodegenAPI
  private static double[] polylinePointsDx;
  @MireMexInternalCodegenAPI
  private static double[] createPolylinePointsDx() {
    // Paired with polylinePointsDy, the points (0, 0), (5, 5), (0, 10) form an arrow head pointing
    // right.
    return new double[]{0.0,
    5.0, 0.0};

  }

  static {

    polylinePointsDx = createPolylinePointsDx();

  }
  /**
   * Y coordinates of the points of the 'polyline1' shape.
   */
  @MireMexInternalCodegenAPI
  private static double[] polylinePointsDy;
  @MireMexInternalCodegenAPI
  private static double[] createPolylinePointsDy() {
    return new double[]{0.0,
    5.0, 10.0};

  }

  static {

    polylinePointsDy = createPolylinePointsDy();

  }

  @Override
  @MireMexInternalCodegenAPI
  public Color getShapeLineColor(int shapeId, int shapeIndex) {
    switch (shapeId) {
    case 6: // indicatorCouldNotExit
    case 5: // decoratorOut
      return null;
    case 4: // polyline1
      return UtilitiesColor.white;
    case 3: // iconBackground
      return null;
    }

    return super.getShapeLineColor(shapeId, shapeIndex);
  }

  @Override
  @MireMexInternalCodegenAPI
  public Color getShapeFillColor(int shapeId, int shapeIndex) {
    switch (shapeId) {
    case 5: // decoratorOut
      return IndicatorColors.activeColor;
    case 6: // indicatorCouldNotExit
      return IndicatorColors.errorColor;
    case 3: // iconBackground
      // The background colour depends only on whether out has counted at least one agent.
      return IndicatorColors.forStatus(out.count() > 0L);
    case 1: // iconInfoOut
      return UtilitiesColor.blue;

    }
    return super.getShapeFillColor(shapeId, shapeIndex);
  }

  @Override
  @MireMexInternalCodegenAPI
  public LineStyle getShapeLineStyle(int shapeId, int shapeIndex) {
    switch (shapeId) {
    case 6: // indicatorCouldNotExit
      return LINE_STYLE_SOLID;
    case 5: // decoratorOut
      return LINE_STYLE_SOLID;
    case 4: // polyline1
      return LINE_STYLE_SOLID;
    case 3: // iconBackground
      return LINE_STYLE_SOLID;

    }
    return super.getShapeLineStyle(shapeId, shapeIndex);
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeLineWidth(int shapeId, int shapeIndex) {
    switch (shapeId) {
    case 6: // indicatorCouldNotExit
    case 5: // decoratorOut
      return 0.0;
    case 4: // polyline1
      return 2.0;
    }

    return super.getShapeLineWidth(shapeId, shapeIndex);
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeWidth(int shapeId, int shapeIndex) {
    switch (shapeId) {
    case 5: // decoratorOut
      return 8.0;
    case 6: // indicatorCouldNotExit
      return 12.0;
    }

    return super.getShapeWidth(shapeId, shapeIndex);
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeHeight(int shapeId, int shapeIndex) {
    switch (shapeId) {
    case 5: // decoratorOut
      return 80.0;
    case 6: // indicatorCouldNotExit
      return 20.0;
    }

    return super.getShapeHeight(shapeId, shapeIndex);
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeRadiusX(int shapeId, int shapeIndex) {
    switch (shapeId) {
    case 5: // decoratorOut
      return 4.0;
    case 6: // indicatorCouldNotExit
      return 6.0;
    }

    return super.getShapeRadiusX(shapeId, shapeIndex);
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeRadiusY(int shapeId, int shapeIndex) {
    switch (shapeId) {
    case 5: // decoratorOut
      // The Y radius mirrors the X radius, so both ovals are circles: radius 4 for decoratorOut
      // and radius 6 for indicatorCouldNotExit.
      return getShapeRadiusX(shapeId, shapeIndex);
    case 6: // indicatorCouldNotExit
      return getShapeRadiusX(shapeId, shapeIndex);
    }

    return super.getShapeRadiusY(shapeId, shapeIndex);
  }

  @Override
  @MireMexInternalCodegenAPI
  public int getShapeNPoints(int shapeId, int shapeIndex) {
    switch (shapeId) {
    case 3: // iconBackground
      // Must equal the length of backgroundPointsDx and backgroundPointsDy, which hold 9 entries
      // each.
      return 9;
    case 4: // polyline1
      // Must equal the length of polylinePointsDx and polylinePointsDy, which hold 3 entries each.
      return 3;
    }

    return super.getShapeNPoints(shapeId, shapeIndex);
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean isShapeClosed(int shapeId, int shapeIndex) {
    switch (shapeId) {
    case 3: // iconBackground
      return true;
    }

    return super.isShapeClosed(shapeId, shapeIndex);
  }

  @Override
  @MireMexInternalCodegenAPI
  public double[] getShapePointsDx(int shapeId, int shapeIndex) {
    switch (shapeId) {
    case 4: // polyline1
      return polylinePointsDx;
    case 3: // iconBackground
      return backgroundPointsDx;
    }

    return super.getShapePointsDx(shapeId, shapeIndex);
  }

  @Override
  @MireMexInternalCodegenAPI
  public double[] getShapePointsDy(int shapeId, int shapeIndex) {
    switch (shapeId) {
    case 4: // polyline1
      return polylinePointsDy;
    case 3: // iconBackground
      return backgroundPointsDy;
    }

    return super.getShapePointsDy(shapeId, shapeIndex);
  }

  @Override
  @MireMexInternalCodegenAPI
  public Object getShapeText(int shapeId, int shapeIndex) {
    switch (shapeId) {
    case 1: // iconInfoOut
      // Shows the port's long count, boxed, without the int narrowing used by count().
      return out.count();
    }

    return super.getShapeText(shapeId, shapeIndex);
  }

  @Override
  @MireMexInternalCodegenAPI
  public Font getShapeFont(int shapeId, int shapeIndex) {
    switch (shapeId) {
    case 1: // iconInfoOut
      return labelFont;
    }

    return super.getShapeFont(shapeId, shapeIndex);
  }

  @Override
  @MireMexInternalCodegenAPI
  public TextAlignment getShapeTextAlignment(int shapeId, int shapeIndex) {
    switch (shapeId) {
    case 1: // iconInfoOut
      return ALIGNMENT_LEFT;
    }

    return super.getShapeTextAlignment(shapeId, shapeIndex);
  }

  @Override
  @MireMexInternalCodegenAPI
  public Object getPersistentShape(int shapeId) {
    switch (shapeId) {
    case 0:
      return null;
    }

    return super.getPersistentShape(shapeId);
  }
  @MireMexInternalCodegenAPI
  private void drawPort1(Panel panel, Graphics2D t, boolean skipDecorations, boolean simpleLabels) {
    // The port is skipped only when both flags are true.
    if (simpleLabels && skipDecorations)return;
    drawPort(panel, t, 50, 50, -10, -20, null, out);
  }
  @MireMexInternalCodegenAPI
  private void drawParameters2(Panel panel, Graphics2D t, boolean skipDecorations) {
    if (!skipDecorations) {
      drawParameter(panel, t, 150, 150, 10, 0, "instantTransmissionFromInput", null, 4096);

    }
    if (!skipDecorations) {
      drawParameter(panel, t, 170, 170, 10, 0, "inputBlock", null, 4096);

    }
    if (!skipDecorations) {
      drawParameter(panel, t, 150, 200, 10, 0, "entityRetrievalByRequest", null, 4096);

    }
    if (!skipDecorations) {
      drawParameter(panel, t, 150, 250, 10, 0, "entityRetrievalImmediate", null, 4096);

    }
    if (!skipDecorations) {
      drawParameter(panel, t, 150, 50, 10, 0, "pushProtocol", pushProtocol, 0);

    }
    if (!skipDecorations) {
      drawParameter(panel, t, 150, 100, 10, 0, "allowDisconnectedOutPort", allowDisconnectedOutPort, 0);

    }
    if (!skipDecorations) {
      drawParameter(panel, t, 150, 300, 10, 0, "onAtExit", null, 4096);

    }
    if (!skipDecorations) {
      drawParameter(panel, t, 150, 350, 10, 0, "onCancelExit", null, 4096);

    }
    if (!skipDecorations) {
      drawParameter(panel, t, 150, 400, 10, 0, "onExit", null, 4096);

    }

  }
  @MireMexInternalCodegenAPI
  private void drawFunctions3(Panel panel, Graphics2D t, boolean skipDecorations) {
    if (!skipDecorations) {
      drawFunction(panel, t, 150, 500, 10, 0, "notifyReady");

    }
    if (!skipDecorations) {
      drawFunction(panel, t, 150, 600, 10, 0, "forwardReadyEntityNotification");

    }
    if (!skipDecorations) {
      drawFunction(panel, t, 150, 550, 10, 0, "cancelReady");

    }
    if (!skipDecorations) {
      drawFunction(panel, t, 150, 650, 10, 0, "isConnected");

    }
    if (!skipDecorations) {
      drawFunction(panel, t, 150, 700, 10, 0, "isReadyForTransmission");

    }
    if (!skipDecorations) {
      drawFunction(panel, t, 150, 450, 10, 0, "count");

    }

  }

  @Override
  @MireMexInternalCodegenAPI
  public void drawModelElements(Panel panel, Graphics2D t, boolean skipDecorations, boolean simpleLabels) {
    // The parent always gets simpleLabels true, whatever the caller passed. This block's own port
    // drawing uses the caller's value.
    super.drawModelElements(panel, t, skipDecorations, true);
    drawPort1(panel, t,skipDecorations, simpleLabels);
    drawParameters2(panel, t, skipDecorations);
    drawFunctions3(panel, t, skipDecorations);

  }

  @Override
  @MireMexInternalCodegenAPI
  public String getNameOf(Port<?, ?> port) {
    if (port == out) {
      return "out";
    }
    return super.getNameOf(port);
  }

  @MireMexInternalCodegenAPI
  private boolean inspectParameters4(Panel panel, double dx, double dy, boolean skipDecorations) {

      // These hit areas match the positions used in drawParameters2, (150, 50) and (150, 100).
      // Only these two parameters can be inspected.
      if (!skipDecorations && modelElementContains(dx, dy, 150, 50)) {
      panel.addInspect(150, 50,this, "pushProtocol");
      return true;

      }
      if (!skipDecorations && modelElementContains(dx, dy, 150, 100)) {
      panel.addInspect(150, 100,this, "allowDisconnectedOutPort");
      return true;

      }

    return false;
  }

  @MireMexInternalCodegenAPI
  private boolean inspectPort5(Panel panel, double dx, double dy, boolean skipDecorations, boolean simpleLabels) {
    if (simpleLabels && skipDecorations)return false;
    if (modelElementContains(dx, dy, 50, 50)) {
      panel.addInspect(50, 50, this, "out");
      return true;
    }

    return false;
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean onClickModelAt(Panel panel, double dx, double dy, int modi, boolean skipDecorations, boolean simpleLabels) {
    // Parameters are tested before the port, and the first hit wins. The parent is also called
    // with simpleLabels true.
    if(inspectParameters4(panel, dx, dy, skipDecorations)) {
      return true;
    }
    if(inspectPort5(panel, dx, dy, skipDecorations, simpleLabels)) {
      return true;
    }
    return super.onClickModelAt(panel, dx, dy, modi, skipDecorations, true);
  }

  /**
   * Runs from the ready-notification executor some time after notifyReady queued the agent. The
   * ready mark is cleared first. A cancelReady that arrives after this point then takes the branch
   * for an agent already handed to the port, not the branch that withdraws a queued notification.
   */
  private void startExit(T agent) {
    TransferState st = (TransferState) agent.ext(ProcessModelKeys.TRANSFER_STATE);
    st.clearReadyPort(out);
    // While onAtExit runs, this field marks the agent. A cancelReady for this same agent only
    // nulls the field, and the null is read back right after the callback returns.
    currentAgent = agent;
    boolean cancelledInOnAtExit;
    try {
      onAtExit(agent);
      // Could be nullified from within the onAtExit callback.
      cancelledInOnAtExit = currentAgent == null;
      // This is the only place where onCancelExit gets true. When called from onEntityAccepted,
      // the second argument carries the port's asynchronous flag instead.
      if (cancelledInOnAtExit) {
        onCancelExit(agent, true);
      }
    } finally {
      // Cleared in finally, so the field is reset even when onAtExit throws. If it were left set,
      // a later cancelReady for that agent would only null the field and do nothing else.
      currentAgent = null;
    }
    // A cancelled exit is neither counted as pending nor passed to the port.
    if (!cancelledInOnAtExit) {
      // The counter is raised before sendEntity. If the transfer completes during the send and
      // finishExit lowers it, the count returns to its earlier value instead of being lowered
      // before it was raised.
      ++pendingCount;
      out.sendEntity(agent);
    }
  }

  /**
   * Marks the agent as ready at the {@link #out} port and schedules its exit from this block.
   */
  public void notifyReady(T agent) {
    ((TransferState) agent.ext(ProcessModelKeys.TRANSFER_STATE)).setReadyPort(out);
    // The exit itself is not performed here. The executor, whose queue is enabled in doCreate,
    // later passes the agent to startExit. Until then the agent carries the ready mark for out,
    // which cancelReady and hasReadyPort test.
    readyNotificationAsync.submit(agent);
  }

  /**
   * Lowers the pending count before onExit runs, so the callback already sees the updated count.
   */
  private void finishExit(T agent) {
    --pendingCount;
    onExit(agent);
  }

  /**
   * Calls {@link #out}.{@code routeEntity(agent)}.
   *
   * @param agent the agent that should be rerouted.
   */
  public void forwardReadyEntityNotification(Agent agent) {
    // Routes the agent through out without touching the ready mark or the pending count.
    out.routeEntity(agent);
  }

  /**
   * Cancels the exit of the given agent from this block.
   *
   * @param agent the agent that should be detained.
   */
  public void cancelReady(T agent) {
    // There are three cases. For the agent currently inside onAtExit, only currentAgent is nulled,
    // and startExit reports the cancellation. For an agent still marked ready, its queued
    // notification is withdrawn. Any other agent has already been sent, so the pending count drops
    // and its port path is unwound.
    if (agent != currentAgent) {
      TransferState st = (TransferState) agent.ext(ProcessModelKeys.TRANSFER_STATE);
      if (st.isReadyPort(out)) {
        readyNotificationAsync.cancel(agent);
        st.clearReadyPort(out);
      } else {
        // Balances the increment made in startExit before sendEntity.
        --pendingCount;
        st.unwindPorts(out);
      }
    } else {
      currentAgent = null;
    }
  }

  /**
   * Checks whether any input block is currently connected to this output block.
   *
   * @return {@code true} if this outport is connected.
   */
  public boolean isConnected() {
    return out.isInPortConnected();
  }

  /**
   * Checks whether given {@code agent} is ready to be transmitted via the specific {@code chain}.
   *
   * @param chain ports of the transmission.
   * @return {@code true} if given {@code agent} matches {@code chain} and thereby is ready.
   */
  public boolean isReadyForTransmission(Agent agent, List<DEPort> chain) {
    // The answer comes only from the agent's transfer state; no state of this block is consulted.
    return ((TransferState) agent.ext(ProcessModelKeys.TRANSFER_STATE)).matchesPortPath(chain);
  }

  final void checkEntity(Agent entity, Agent expectedAgent) {
    out.checkEntity(entity, expectedAgent);
  }

  /**
   * Checks whether the given {@code agent} is ready to leave this output block.
   *
   * @param agent the agent, that is tested for being ready.
   * @return {@code true} if given {@code agent} is ready to leave, or {@code false} otherwise.
   */
  @MireMexInternalAPI
  public boolean hasReady(Agent agent) {
    return hasReadyPort((TransferState) agent.ext(ProcessModelKeys.TRANSFER_STATE));
  }

  @MireMexInternalAPI
  final boolean hasReadyPort(TransferState st) {
    // An agent counts as ready when out is the first port of its transfer path, or when it carries
    // the ready mark set by notifyReady.
    return st.firstPort() ==  out || st.isReadyPort(out);
  }

  /**
   * Returns the count reported by the {@link #out} port.
   */
  public int count() {
    // Narrowed from the port's long count, so only the low 32 bits are kept.
    return (int) out.count();
  }

  @MireMexInternalAPI
  @Override
  public FlowchartActivityType defaultAgentActivityType() {
    return FlowchartActivityType.WAIT;
  }

  /**
   * This constructor creates the executor at once. The no-argument constructor leaves that to
   * instantiateBaseStructure_xjal.
   */
  public OutputBlock(Engine engine, Agent agent, AgentList<? extends OutputBlock> list) {
    super(engine, agent, list);
    instantiateReadyNotificationAsync();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
    instantiateReadyNotificationAsync();
  }

  @MireMexInternalCodegenAPI
  private void instantiateReadyNotificationAsync() {
    readyNotificationAsync = createReadyNotificationExecutor();
  }

  public OutputBlock() {
  }

  public OutputBlock(boolean pushProtocol, boolean allowDisconnectedOutPort) {
    markParametersAreSet();
    // The out port was already built by its field initializer before this body runs, so it was
    // given the flag values held at that moment. These assignments reach the port only when
    // onStartup applies them.
    this.pushProtocol = pushProtocol;
    this.allowDisconnectedOutPort = allowDisconnectedOutPort;
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doCreate() {
    super.doCreate();
    // Queueing is switched on before the executor is created, so create() runs with useQueue
    // already set.
    setupExecutor(readyNotificationAsync);
    initExecutor(readyNotificationAsync);
    setupInitialConditions_xjal(OutputBlock.class);
  }

  @MireMexInternalCodegenAPI
  public void setupExt_xjal(AgentExtension extension) {
    // Applied only to an extension that implements both interfaces. 0.016666… m/s is 1/60 m/s,
    // which is one meter per minute.
    if (extension instanceof ExtAgentWithSpatialMetrics && extension instanceof ExtWithSpaceType) {
      ((ExtAgentWithSpatialMetrics) extension).setSpeed(0.016666666666666666, MPS);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doStart() {
    super.doStart();
    readyNotificationAsync.start();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void onStartup() {
    super.onStartup();
    // Pushes the current field values to the port. This covers values that were set without the
    // setters: by the two-argument constructor, by setParametersToDefaultValues, or by
    // setParameter with properties false.
    out.setInstant(pushProtocol);
    out.setAllowUnconnected(allowDisconnectedOutPort);
  }

  @Override
  public AgentList<? extends OutputBlock> getPopulation() {
    return super.getPopulation();
  }

  @Override
  public List<? extends OutputBlock> agentsInRange(double distance) {
    return super.agentsInRange(distance);
  }

  @Override
  @MireMexInternalCodegenAPI
  public void onDestroy() {
    out.onDestroy();
    readyNotificationAsync.onDestroy();
    super.onDestroy();
  }

}
