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
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The Dropoff block waits for an object of type TContainer to arrive at its input. Objects of type T that are inside the
 * arrived object are stored in the internal buffer contents. Then Dropoff sends the object of type TContainer to the
 * output immediately, without delay. After that Dropoff extracts objects of type T from the buffer and passes them to the
 * output one by one. Objects of type T are passed into <code>onDropoff()</code> callback before leaving the dropoff port.
 * <p>
 * To remove the contained objects of type T, Dropoff provides the property dropoffType with three available types:
 * <ul>
 * <li><i>Quantity</i> – removes a given number (QUANTITY dropoff type) of objects from the container. This
 * number could be a fixed number or be derived from the container.
 * <li><i>Condition</i> – removes objects of a given type (BY_CONDITION) specified by a boolean condition for
 * the contained objects.
 * <li><i>All</i> – all objects are removed (ALL dropoff type).
 * </ul>
 * <p>
 * The block provides different patterns of operation (dropoffType = BY_CONDITION, QUANTITY and ALL) for objects of type
 * TContainer and T.
 * For patterns details see below.
 *
 * <h3>Pattern BY_CONDITION</h3>
 * In this pattern Dropoff takes objects of type T from the container one by one and collects those that meet the condition.
 * A decision about which type of object will be removed is based on the condition user-defined function.
 *
 * <h3>Pattern QUANTITY</h3>
 * In this pattern Dropoff unloads and passes objects of type T from the container one by one. The number of objects that
 * should be unloaded from container is passed into user-defined function {@link #quantity(Agent)}. If the container
 * contains less than <code>quantity</code> objects, Dropoff passes all objects from the container to the output.
 */
public class Dropoff<TContainer extends Agent, T extends Agent> extends DEBlock {

  /**
   * The container being unloaded. It stays set after the container leaves, until the buffer is
   * empty. It is null before the first container arrives and between cycles.
   */
  private TContainer currentContainer;
  /**
   * True while no container is held. It is set at creation and when the container leaves, and
   * cleared when a container is accepted.
   */
  private boolean idle;

  /**
   * @exclude
   */
  public static enum DropoffType {
    BY_CONDITION, QUANTITY, ALL
  }

  /**
   * The type of objects to be removed by this dropoff.
   */
  public DropoffType dropoffType;

  public static final DropoffType BY_CONDITION = DropoffType.BY_CONDITION;
  public static final DropoffType QUANTITY = DropoffType.QUANTITY;
  public static final DropoffType ALL = DropoffType.ALL;


  /**
   * Represents an input port which can be used as the target for connections with other processmodeling blocks.
   * @see Dropoff#in
   */
  public FlowchartMappedPort in;

  /**
   * Represents an output port which can be used as the source for connections with other processmodeling blocks.
   * @see Dropoff#out
   */
  public FlowchartMappedPort out;

  /**
   * Represents an output port which can be used as the source for connections with other processmodeling blocks.
   * @see Dropoff#outDropoff
   */
  public FlowchartMappedPort outDropoff;

  /**
   * This is the buffer containing objects of type T that were dropped off from the object of type TContainer.
   * @see Dropoff#contents
   */
  @MireMexInternalAPI
  public OutputBuffer<T> contents;

  private OutputBuffer<T> newContentsBuffer() {
    return new OutputBuffer<T>(getEngine(), this, null) {
      // Every agent taken into the buffer is processed by dropoffAgent.
      public void onAddedToContents(T agent) {
        dropoffAgent(agent);
      }

      // Each agent exiting the buffer fires onDropoffExit and may free the block for the next
      // container.
      public void onExit(T agent) {
        finishDropoff(agent);
      }
    };
  }

  /**
   * Each buffer is configured from this block's current pushProtocol.
   */
  private void initBuffer(OutputBuffer<T> buffer) {
    configureBuffer(buffer);
  }

  @MireMexInternalCodegenAPI
  private static void prepareBuffer(OutputBuffer<?> buffer) {
    buffer.create();
  }

  private void configureBuffer(OutputBuffer<T> buffer) {
    buffer.pushProtocol = pushProtocol;
    buffer.allowDisconnectedOutPort = buffer._allowDisconnectedOutPort_DefaultValue_xjal();
    buffer.onBeforeRemoveListener = buffer._onBeforeRemoveListener_DefaultValue_xjal();
  }

  /**
   * This block receives the input object of type TContainer.
   * @see Dropoff#input
   */
  @MireMexInternalAPI
  public InputBlock<TContainer> input;

  private InputBlock<TContainer> newInputBlock() {
    return new InputBlock<TContainer>(getEngine(), this, null) {
      // A container is accepted only while the block is vacant.
      public boolean receiveImmediately(TContainer agent, boolean fromNotification) {
        return Dropoff.this.isVacant();
      }

      public void onEnter(TContainer agent, boolean fromNotification) {
        acceptContainer(agent);
      }
    };
  }

  private void onInputCreated(InputBlock<TContainer> in) {
  }

  @MireMexInternalCodegenAPI
  private static void prepareInput(InputBlock<?> in) {
    in.create();
  }

  /**
   * This block sends the object of type TContainer to the output.
   * @see Dropoff#output
   */
  @MireMexInternalAPI
  public OutputBlock<TContainer> output;

  private OutputBlock<TContainer> newOutputBlock() {
    return new OutputBlock<TContainer>(getEngine(), this, null) {
      // Returns the held container only if the output reports it ready for the requesting ports.
      // Otherwise, including when no container is held, it returns null.
      public TContainer entityRetrievalByRequest(List<DEPort> requestSource, boolean asynchronous) {
        return findTransmittableContainer(this, requestSource);
      }

      // The container leaving ends its part of the cycle. The dropped agents may still be waiting
      // in contents.
      public void onExit(TContainer agent) {
        exitContainer();
      }
    };
  }

  private void initOutput(OutputBlock<TContainer> output) {
    configureOutput(output);
  }

  @MireMexInternalCodegenAPI
  private static void prepareOutput(OutputBlock<?> output) {
    output.create();
  }

  private void configureOutput(OutputBlock<TContainer> output) {
    output.pushProtocol = pushProtocol;
    output.allowDisconnectedOutPort = output._allowDisconnectedOutPort_DefaultValue_xjal();
  }


  /**
   * This user-defined function allows checking whether the object of type {@code T}
   * should be removed from the container (i.e. it returns {@code true}) or not (i.e. it returns {@code false}).
   * The function is executed on every object of type {@code T} in the container passed in the container parameter.
   * The default implementation always returns {@code true}.
   * <p> This user-defined property is available only if the <i>Dropoff type</i> parameter is set to <i>By condition</i>.
   */
  public boolean condition(TContainer container, T p) {
    // The default returns true, and the default dropoffType is BY_CONDITION, so an unconfigured
    // block drops every contained agent.
    return true;
  }

  /**
   * This user-defined function returns the number of objects of type T that will be dropped.
   * The default implementation returns 1.
   * <p> This user-defined property is available only if the <i>Dropoff type</i> parameter is set to <i>By quantity</i>.
   */
  public int quantity(TContainer container) {
    // The default of 1 drops only the first contained agent in list order.
    return 1;
  }

  /**
   * The agent is moved into this block and its placement restored before onDropoff runs, so the
   * callback sees it already inside the block.
   */
  private void dropoffAgent(T agent) {
    EntityExtension entity = (EntityExtension) agent.ext(ExtensionKeys.ProcessModelKeys);
    entity.moveToBlock(getFlowchartBlockRepresentative(agent));
    entity.restorePlacement();

    onDropoff(currentContainer, agent);
  }

  /**
   * onDropoffExit receives the container the agent came from even if that container has already
   * left, because currentContainer is kept until the buffer drains.
   */
  private void finishDropoff(T agent) {
    onDropoffExit(currentContainer, agent);
    resetForAgent(agent);
    tryReleaseInput();
  }

  /**
   * This gates canAcceptAgent. The block holds one container at a time, and the next one is
   * accepted only after the previous container has left and every agent dropped from it has
   * exited.
   */
  final boolean isVacant() {
    return contents.isEmpty() && idle;
  }

  /**
   * Starts one unloading cycle. The container is stored and idle is cleared before onEnter runs,
   * so isVacant already reports busy during the callback and no second container can be accepted.
   * Agents are dropped into contents before the container is offered to the output, so the set of
   * dropped agents is fixed before the container can leave.
   */
  final void acceptContainer(TContainer container) {
    this.currentContainer = container;
    this.idle = false;

    onEnter(currentContainer);

    // quantity is read once per container, and only for QUANTITY. The other types never call
    // quantity().
    int quantity = 0;
    if (dropoffType == DropoffType.QUANTITY) {
      quantity = quantity(currentContainer);
    }

    List<?> contentList = ((EntityExtension) currentContainer.ext(ExtensionKeys.ProcessModelKeys)).contentList;
    // A container whose content list is null passes through with nothing dropped.
    if (contentList != null) {
      Iterator<?> iterator = contentList.iterator();
      while (iterator.hasNext()) {
        // Unchecked cast: the container's content list is taken to hold agents of type T.
        T p = (T) iterator.next();
        // BY_CONDITION tests every contained agent. Rejected agents stay in the container and the
        // loop moves on to the next one. ALL has no branch here, so every agent falls through to
        // removal.
        if (dropoffType == DropoffType.BY_CONDITION) {
          if (!condition(currentContainer, p)) continue;
        } else if (dropoffType == DropoffType.QUANTITY) {
          // Counts down the removals still allowed. A quantity of zero or less removes nothing,
          // and a quantity larger than the content removes everything. For example, a quantity of
          // 2 on five contained agents drops the first two in list order and leaves three in the
          // container.
          if (quantity > 0)
            --quantity;
          else
            break;
        }
        // Removing through the iterator keeps the iteration valid. The agent leaves the
        // container's list before it is handed to the buffer.
        iterator.remove();
        contents.take(p);
      }
    }

    // The container is offered to the output at once, without waiting for the dropped agents to
    // leave.
    output.notifyReady(currentContainer);
  }

  private TContainer findTransmittableContainer(OutputBlock<TContainer> output, List<DEPort> senders) {
    if (currentContainer != null && output.isReadyForTransmission(currentContainer, senders)) {
      return currentContainer;
    }

    return null;
  }

  /**
   * idle is set before onExit, so the block counts as idle during the callback. currentContainer
   * is still set at that point and is cleared later by tryReleaseInput.
   */
  final void exitContainer() {
    idle = true;
    onExit(currentContainer);
    tryReleaseInput();
  }

  /**
   * onEnter callback.<br><br>It will be called when the dropoff block receives the specified object of type TContainer.<br><br>
   *
   * @param container the object of type TContainer which dropoff block has just accepted from the in port.
   */
  public void onEnter(TContainer container) {
  }

  /**
   * onDropoff callback.<br><br>It will be called when the specified object of type T is unloaded and passed to the drop off port
   * from the object of type TContainer.<br><br>
   *
   * @param container the object of type TContainer which is unloading by the dropoff block.
   * @param agent     the object of type T which dropoff block has just unloaded from the object of type TContainer.
   */
  public void onDropoff(TContainer container, T agent) {
  }

  /**
   * onExit callback.<br><br>It will be called after the dropoff block unloads all objects of type T from the specified container and passes the object
   * of type TContainer to the output port.<br><br>
   *
   * @param container the object of type TContainer that will be sent to the output port by dropoff block.
   */
  public void onExit(TContainer container) {
  }

  /**
   * onDropoffExit callback.<br><br>It will be called before the left port of the dropoff block passes the specified object of type T to the block connected
   * to the left port.<br><br>
   *
   * @param container the object of type TContainer which the dropoff block unloaded the specified object from.
   * @param agent     the object of type T which will be sent to the block connected to the left port by dropoff block.
   */
  public void onDropoffExit(TContainer container, T agent) {
  }

  public boolean pushProtocol;

  private void refreshPushProtocol() {
    applyPushProtocol();
  }

  @MireMexInternalCodegenAPI
  private void applyPushProtocol() {
    // Only contents and output receive the flag here; input is left unchanged.
    contents.set_pushProtocol(pushProtocol);
    output.set_pushProtocol(pushProtocol);
  }

  /**
   * This runs both when the container leaves and when a dropped agent exits the buffer, because
   * either one may be the last step of a cycle. Nothing happens while the input is already
   * receiving, so no second container is pulled during a reception in progress.
   */
  private void tryReleaseInput() {
    if (input.isReceivingEntity())
      return;

    // This is the same test as isVacant. currentContainer is cleared and the next waiting
    // container is pulled only when the container has left and the buffer is drained.
    if (contents.isEmpty() && idle) {
      currentContainer = null;
      if (input.countPendingEntities() > 0)
        input.receiveEntity(false);
    }
  }

  /**
   * The number of dropped agents still waiting in the buffer.
   */
  public int size() { return contents.size(); }

  @MireMexInternalCodegenAPI
  private static String[] parameterNames;

  @Override
  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
    dropoffType = _dropoffType_DefaultValue_xjal();
    pushProtocol = _pushProtocol_DefaultValue_xjal();
  }

  @Override
  public boolean setParameter(String name, Object value, boolean notify) {
    switch (name) {
      case "dropoffType":
        // With notify false only the field is written and onChange is not called. For
        // pushProtocol, contents and output keep their previous flag until applyPushProtocol runs.
        if (notify)
          set_dropoffType((DropoffType) value);
        else
          dropoffType = (DropoffType) value;
        return true;
      case "pushProtocol":
        if (notify)
          set_pushProtocol(((Boolean) value).booleanValue());
        else
          pushProtocol = ((Boolean) value).booleanValue();
        return true;
    }
    return super.setParameter(name, value, notify);
  }

  @Override
  public <T> T getParameter(String name) {
    switch (name) {
      case "dropoffType":
        return (T) this.dropoffType;
      case "pushProtocol":
        return (T) Boolean.valueOf(this.pushProtocol);
    }
    return super.getParameter(name);
  }

  @Override
  public String[] getParameterNames() {
    // The list is built once for the class and shared by all instances: the superclass names
    // followed by dropoffType and pushProtocol.
    if (parameterNames == null) {
      List<String> list = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
      list.add("dropoffType");
      list.add("pushProtocol");
      parameterNames = list.toArray(new String[list.size()]);
    }
    return parameterNames;
  }

  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors = null;

  @Override
  @MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors() {
    // The descriptors are built on the first call and cached for the class.
    if (elementDescriptors == null) {
      elementDescriptors = createElementDescriptors(super.getElementDesciptors(),
          Dropoff.class);
    }
    return elementDescriptors;
  }

  @Override
  public String getNameOf(Agent embeddedAgent) {
    if (embeddedAgent == contents) return "contents";
    if (embeddedAgent == input) return "input";
    if (embeddedAgent == output) return "output";
    return super.getNameOf(embeddedAgent);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(Agent embeddedAgent) {
    return super.getAnimationSettingsOf(embeddedAgent);
  }

  @Override
  public String getNameOf(AgentList<?> embeddedList) {
    return super.getNameOf(embeddedList);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> embeddedList) {
    return super.getAnimationSettingsOf(embeddedList);
  }

  /**
   * @exclude
   */
  public Dropoff() {
    createShapes();
    in = new FlowchartMappedPort(this);
    out = new FlowchartMappedPort(this);
    outDropoff = new FlowchartMappedPort(this);
  }

  /**
   * Parameters are assigned directly here. Sub-blocks are not created in this constructor; the
   * engine constructor or instantiateBaseStructure_xjal creates them.
   */
  public Dropoff(DropoffType p_dropoffType, boolean p_pushProtocol) {
    createShapes();
    in = new FlowchartMappedPort(this);
    out = new FlowchartMappedPort(this);
    outDropoff = new FlowchartMappedPort(this);
    this.markParametersAreSet();

    this.dropoffType = p_dropoffType;
    this.pushProtocol = p_pushProtocol;
  }

  /**
   * @exclude
   */
  public Dropoff(Engine engine, Agent parent, final AgentList<? extends Dropoff> children) {
    super(engine, parent, children);
    createShapes();
    in = new FlowchartMappedPort(this);
    out = new FlowchartMappedPort(this);
    outDropoff = new FlowchartMappedPort(this);
    createSubBlocks();
  }

  @Override
  public String toString() {
    String result = getFullName() + ": Dropoff\n";
    result += Messages.getText(Messages.inPortLabel) + in + "\n";
    result += Messages.getText(Messages.outDropoffPortLabel) + outDropoff + "\n";
    result += Messages.getText(Messages.outPortLabel) + out;
    return result;
  }


  /**
   * @exclude
   */
  @Override
  @MireMexInternalAPI
  public FlowchartActivityType defaultAgentActivityType() {
    return FlowchartActivityType.WAIT;
  }

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined() {
    return false;
  }

  /**
   * @exclude
   */
  @Override
  @MireMexInternalCodegenAPI
  public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
    return super.isEmbeddedAgentPresentationVisible(agent);
  }

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private static double[] iconDxDefault() {
    return new double[]{0.0, 0.0, 38.0, 38.0, 30.0};
  }

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private static double[] iconDyDefault() {
    return new double[]{0.0, 28.0, 28.0, 8.0, 0.0};
  }

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private static double[] infoButtonDxDefault() {
    return new double[]{0.0, 10.0, 10.0};
  }

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private static double[] infoButtonDyDefault() {
    return new double[]{0.0, 10.0, 0.0};
  }

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private static double[] polyline4Dx() {
    return new double[]{0.0, 0.0, 5.0};
  }

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private static double[] polyline4Dy() {
    return new double[]{0.0, 5.0, 5.0};
  }

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private static double[] polyline4Dz() {
    return new double[]{0.0, 0.0, 0.0};
  }

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private static double[] polyline5Dx() {
    return new double[]{0.0, 4.000000000000001, 1.959434878635765E-15};
  }

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private static double[] polyline5Dy() {
    return new double[]{0.0, 3.9999999999999987, 8.0};
  }

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private static double[] polyline5Dz() {
    return new double[]{0.0, 0.0, 0.0};
  }

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private static double[] polyline6Dx() {
    return new double[]{0.0, -4.0, -4.0, 17.0, 17.0};
  }

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private static double[] polyline6Dy() {
    return new double[]{0.0, 0.0, -18.0, -18.0, -8.0};
  }

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private static double[] polyline6Dz() {
    return new double[]{0.0, 0.0, 0.0, 0.0, 0.0};
  }

  /**
   * @exclude
   */
  @Override
  @MireMexInternalCodegenAPI
  public boolean onShapeClick(int shapeId, int index, double x, double y) {
    switch (shapeId) {
      // Shape 1 consumes the click. Shape 7 toggles the counters and shape 5 hides them; both let
      // the click pass on by returning false.
      case 1:
        return true;
      case 7:
        setCountersVisible(!isCountersVisible());
        return false;
      case 5:
        setCountersVisible(false);
        return false;
    }
    return super.onShapeClick(shapeId, index, x, y);
  }

  /**
   * @exclude
   */
  private static int iconClickSensor = 1;

  /**
   * @exclude
   */
  private static int iconInfoOut = 2;

  /**
   * @exclude
   */
  private static int iconInfoIn = 3;

  /**
   * @exclude
   */
  private static int iconInfoOutDropoff = 4;

  /**
   * @exclude
   */
  private static int iconInfo = 5;

  /**
   * @exclude
   */
  private static int iconBackground = 6;

  /**
   * @exclude
   */
  private static int iconInfoButton = 7;

  /**
   * @exclude
   */
  private static int iconInfoButtonLine = 8;

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private static int persistentShape9 = 9;

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private static int persistentShape10 = 10;

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private static int persistentShape11 = 11;

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private static int persistentShape12 = 12;

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private static int persistentShape13 = 13;

  /**
   * @exclude
   */
  private static int iconMnemonic = 14;

  /**
   * @exclude
   */
  private static int decoratorIn = 15;

  /**
   * @exclude
   */
  private static int decoratorOut = 16;

  /**
   * @exclude
   */
  private static int indicatorCouldNotExit = 17;

  /**
   * @exclude
   */
  private static int decoratorOutDropoff = 18;

  /**
   * @exclude
   */
  private static int indicatorCouldNotExitDropoff = 19;

  /**
   * @exclude
   */
  private static int iconIndicators = 20;

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private static int iconSpare = 21;


  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private static int[] emptyGroupContent = new int[]{};

  /**
   * @exclude
   */
  private static int defaultShapeId = 0;

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private static int[] rootGroupContent = new int[]{1, 5, 6, 7, 8, 14, 20};

  /**
   * @exclude
   */
  private static int noShape = -1;

  /**
   * @exclude
   */
  private static Color color = new Color(0xff7aa1d9, true);

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private static int[] infoGroupContent = new int[]{2, 3, 4};

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private static int[] mnemonicGroupContent = new int[]{9, 10, 11, 12, 13};

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private static int[] indicatorsGroupContent = new int[]{15, 16, 17, 18, 19};

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private static double[] iconPointsDx = iconDxDefault();

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private static double[] iconPointsDy = iconDyDefault();

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private static double[] infoButtonPointsDx = infoButtonDxDefault();

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private static double[] infoButtonPointsDy = infoButtonDyDefault();

  /**
   * @exclude
   */
  @Override
  @MireMexInternalCodegenAPI
  public int[] getShapeGroupContent(int shapeId) {
    // Group -1 is the root, and 5, 14 and 20 hold the info texts, the mnemonic shapes and the port
    // indicators.
    switch (shapeId) {
      case -1:
        return rootGroupContent;
      case 0:
        return emptyGroupContent;
      case 5:
        return infoGroupContent;
      case 14:
        return mnemonicGroupContent;
      case 20:
        return indicatorsGroupContent;
    }
    return super.getShapeGroupContent(shapeId);
  }

  /**
   * @exclude
   */
  @Override
  @MireMexInternalCodegenAPI
  public String getNameOfShape(int shapeId) {
    switch (shapeId) {
      case 1:
        return "iconClickSensor";
      case 2:
        return "iconInfoOut";
      case 3:
        return "iconInfoIn";
      case 4:
        return "iconInfoOutDropoff";
      case 5:
        return "iconInfo";
      case 6:
        return "iconBackground";
      case 7:
        return "iconInfoButton";
      case 8:
        return "iconInfoButtonLine";
      case 14:
        return "iconMnemonic";
      case 15:
        return "decoratorIn";
      case 16:
        return "decoratorOut";
      case 17:
        return "indicatorCouldNotExit";
      case 18:
        return "decoratorOutDropoff";
      case 19:
        return "indicatorCouldNotExitDropoff";
      case 20:
        return "iconIndicators";
    }
    return super.getNameOfShape(shapeId);
  }

  /**
   * @exclude
   */
  @Override
  @MireMexInternalCodegenAPI
  public ShapeType getShapeType(int shapeId) {
    switch (shapeId) {
      case 1:
        return SHAPE_POLYLINE;
      case 2:
        return SHAPE_TEXT;
      case 3:
        return SHAPE_TEXT;
      case 15:
        return SHAPE_OVAL;
      case 16:
        return SHAPE_OVAL;
      case 5:
        return SHAPE_GROUP;
      case 6:
        return SHAPE_RECTANGLE;
      case 4:
        return SHAPE_TEXT;
      case 7:
        return SHAPE_POLYLINE;
      case 8:
        return SHAPE_LINE;
      case 17:
        return SHAPE_OVAL;
      case 18:
        return SHAPE_OVAL;
      case 19:
        return SHAPE_OVAL;
      case 14:
        return SHAPE_GROUP;
      case 20:
        return SHAPE_GROUP;
      case 0:
        return SHAPE_GROUP;
      case -1:
        return SHAPE_GROUP;
    }
    return super.getShapeType(shapeId);
  }

  /**
   * @exclude
   */
  @Override
  @MireMexInternalCodegenAPI
  public boolean isShapeVisible(int shapeId) {
    switch (shapeId) {
      case 15:
        if (isPortStateAnimated() && !contents.isEmpty() || !idle) {
          return true;
        }
        return false;
      case 16:
        if (isPortStateAnimated() && !idle) {
          return true;
        }
        return false;
      case 5:
        return isCountersVisible();
      case 17:
        return out.isError();
      case 18:
        if (isPortStateAnimated() && !contents.isEmpty()) {
          return true;
        }
        return false;
      case 19:
        return outDropoff.isError();
    }
    return super.isShapeVisible(shapeId);
  }

  /**
   * @exclude
   */
  @Override
  @MireMexInternalCodegenAPI
  public double getShapeX(int shapeId, int index) {
    switch (shapeId) {
      case 1:
        return 51.0;
      case 2:
        return 41.0;
      case 3:
        return -1.0;
      case 15:
        return 0.0;
      case 16:
        return 40.0;
      case 5:
        return 50.0;
      case 6:
        return 50.0;
      case 4:
        return 29.0;
      case 7:
        return 80.0;
      case 8:
        return 80.0;
      case 17:
        return 40.0;
      case 18:
        return 30.0;
      case 19:
        return 30.0;
      case 14:
        return 71.0;
      case 20:
        return 50.0;
    }
    return super.getShapeX(shapeId, index);
  }

  /**
   * @exclude
   */
  @Override
  @MireMexInternalCodegenAPI
  public double getShapeY(int shapeId, int index) {
    switch (shapeId) {
      case 1:
        return 36.0;
      case 2:
        return 0.0;
      case 3:
        return 0.0;
      case 15:
        return 0.0;
      case 16:
        return 0.0;
      case 5:
        return 50.0;
      case 6:
        return 35.0;
      case 4:
        return 14.0;
      case 7:
        return 35.0;
      case 8:
        return 35.0;
      case 17:
        return 0.0;
      case 18:
        return 10.0;
      case 19:
        return 10.0;
      case 14:
        return 53.0;
      case 20:
        return 50.0;
    }
    return super.getShapeY(shapeId, index);
  }

  /**
   * @exclude
   */
  @Override
  @MireMexInternalCodegenAPI
  public Color getShapeLineColor(int shapeId, int index) {
    switch (shapeId) {
      case 15:
        return null;
      case 16:
        return null;
      case 6:
        return null;
      case 1:
        return null;
      case 7:
        return null;
      case 8:
        return UtilitiesColor.white;
      case 17:
        return null;
      case 18:
        return null;
      case 19:
        return null;
    }
    return super.getShapeLineColor(shapeId, index);
  }

  /**
   * @exclude
   */
  @Override
  @MireMexInternalCodegenAPI
  public Color getShapeFillColor(int shapeId, int index) {
    switch (shapeId) {
      case 15:
        return ShapeStyles.inDecoratorColor;
      case 16:
        return ShapeStyles.outDecoratorColor;
      case 2:
        return UtilitiesColor.blue;
      case 3:
        return UtilitiesColor.blue;
      case 4:
        return UtilitiesColor.blue;
      case 6:
        // The background color switches once at least one container has entered.
        return ShapeStyles.backgroundColor(in.count() > 0);
      case 7:
        return ShapeStyles.infoButtonColor;
      case 17:
        return ShapeStyles.errorIndicatorColor;
      case 18:
        return ShapeStyles.outDecoratorColor;
      case 19:
        return ShapeStyles.errorIndicatorColor;
    }
    return super.getShapeFillColor(shapeId, index);
  }

  /**
   * @exclude
   */
  @Override
  @MireMexInternalCodegenAPI
  public LineStyle getShapeLineStyle(int shapeId, int index) {
    switch (shapeId) {
      case 15:
        return LINE_STYLE_SOLID;
      case 16:
        return LINE_STYLE_SOLID;
      case 6:
        return LINE_STYLE_SOLID;
      case 1:
        return LINE_STYLE_SOLID;
      case 7:
        return LINE_STYLE_SOLID;
      case 8:
        return LINE_STYLE_SOLID;
      case 17:
        return LINE_STYLE_SOLID;
      case 18:
        return LINE_STYLE_SOLID;
      case 19:
        return LINE_STYLE_SOLID;
    }
    return super.getShapeLineStyle(shapeId, index);
  }

  /**
   * @exclude
   */
  @Override
  @MireMexInternalCodegenAPI
  public double getShapeLineWidth(int shapeId, int index) {
    switch (shapeId) {
      case 15:
        return 0.0;
      case 16:
        return 0.0;
      case 17:
        return 0.0;
      case 18:
        return 0.0;
      case 19:
        return 0.0;
    }
    return super.getShapeLineWidth(shapeId, index);
  }

  /**
   * @exclude
   */
  @Override
  @MireMexInternalCodegenAPI
  public double getShapeLineDx(int shapeId, int index) {
    switch (shapeId) {
      case 8:
        return 10.0;
    }
    return super.getShapeLineDx(shapeId, index);
  }

  /**
   * @exclude
   */
  @Override
  @MireMexInternalCodegenAPI
  public double getShapeLineDy(int shapeId, int index) {
    switch (shapeId) {
      case 8:
        return 10.0;
    }
    return super.getShapeLineDy(shapeId, index);
  }

  /**
   * @exclude
   */
  @Override
  @MireMexInternalCodegenAPI
  public double getShapeWidth(int shapeId, int index) {
    switch (shapeId) {
      case 15:
        return 8.0;
      case 16:
        return 8.0;
      case 6:
        return 40.0;
      case 17:
        return 12.0;
      case 18:
        return 8.0;
      case 19:
        return 12.0;
    }
    return super.getShapeWidth(shapeId, index);
  }

  /**
   * @exclude
   */
  @Override
  @MireMexInternalCodegenAPI
  public double getShapeHeight(int shapeId, int index) {
    switch (shapeId) {
      case 15:
        return 80.0;
      case 16:
        return 80.0;
      case 6:
        return 30.0;
      case 17:
        return 20.0;
      case 18:
        return 80.0;
      case 19:
        return 20.0;
    }
    return super.getShapeHeight(shapeId, index);
  }

  /**
   * @exclude
   */
  @Override
  @MireMexInternalCodegenAPI
  public double getShapeRadiusX(int shapeId, int index) {
    switch (shapeId) {
      case 15:
        return 4.0;
      case 16:
        return 4.0;
      case 17:
        return 6.0;
      case 18:
        return 4.0;
      case 19:
        return 6.0;
    }
    return super.getShapeRadiusX(shapeId, index);
  }

  /**
   * @exclude
   */
  @Override
  @MireMexInternalCodegenAPI
  public double getShapeRadiusY(int shapeId, int index) {
    switch (shapeId) {
      case 15:
        // The Y radius mirrors the X radius. For example, shape 15 has radius 4 on both axes and
        // shape 17 has radius 6.
        return getShapeRadiusX(shapeId, index);
      case 16:
        return getShapeRadiusX(shapeId, index);
      case 17:
        return getShapeRadiusX(shapeId, index);
      case 18:
        return getShapeRadiusX(shapeId, index);
      case 19:
        return getShapeRadiusX(shapeId, index);
    }
    return super.getShapeRadiusY(shapeId, index);
  }

  /**
   * @exclude
   */
  @Override
  @MireMexInternalCodegenAPI
  public int getShapeNPoints(int shapeId, int index) {
    switch (shapeId) {
      case 1:
        return 5;
      case 7:
        return 3;
    }
    return super.getShapeNPoints(shapeId, index);
  }

  /**
   * @exclude
   */
  @Override
  @MireMexInternalCodegenAPI
  public boolean isShapeClosed(int shapeId, int index) {
    switch (shapeId) {
      case 1:
        return true;
      case 7:
        return true;
    }
    return super.isShapeClosed(shapeId, index);
  }

  /**
   * @exclude
   */
  @Override
  @MireMexInternalCodegenAPI
  public double[] getShapePointsDx(int shapeId, int index) {
    switch (shapeId) {
      case 1:
        return iconPointsDx;
      case 7:
        return infoButtonPointsDx;
    }
    return super.getShapePointsDx(shapeId, index);
  }

  /**
   * @exclude
   */
  @Override
  @MireMexInternalCodegenAPI
  public double[] getShapePointsDy(int shapeId, int index) {
    switch (shapeId) {
      case 1:
        return iconPointsDy;
      case 7:
        return infoButtonPointsDy;
    }
    return super.getShapePointsDy(shapeId, index);
  }

  /**
   * @exclude
   */
  @Override
  @MireMexInternalCodegenAPI
  public Object getShapeText(int shapeId, int index) {
    switch (shapeId) {
      case 2:
        // The counters show how many agents have passed each port.
        return out.count();
      case 3:
        return in.count();
      case 4:
        return outDropoff.count();
    }
    return super.getShapeText(shapeId, index);
  }

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private static Font inFont = new Font("SansSerif",Font.PLAIN, 10);

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private static Font outFont = inFont;

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private static Font outDropoffFont = outFont;

  /**
   * @exclude
   */
  @Override
  @MireMexInternalCodegenAPI
  public Font getShapeFont(int shapeId, int index) {
    switch (shapeId) {
      case 2:
        return outFont;
      case 3:
        return inFont;
      case 4:
        return outDropoffFont;
    }
    return super.getShapeFont(shapeId, index);
  }

  /**
   * @exclude
   */
  @Override
  @MireMexInternalCodegenAPI
  public TextAlignment getShapeTextAlignment(int shapeId, int index) {
    switch (shapeId) {
      case 2:
        return ALIGNMENT_LEFT;
      case 3:
        return ALIGNMENT_RIGHT;
      case 4:
        return ALIGNMENT_RIGHT;
    }
    return super.getShapeTextAlignment(shapeId, index);
  }

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private static short flags = 0;

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private void createShapes() {
    polyline4 = new ShapePolyLine(SHAPE_DRAW_2D, true, -4.0, 1.0, 0.0, UtilitiesColor.white, null, 3, polyline4Dx(), polyline4Dy(), polyline4Dz(), false, 10.0, 2.0, LINE_STYLE_SOLID);
    polyline5 = new ShapePolyLine(SHAPE_DRAW_2D, true, 1.0, 2.0, 0.0, UtilitiesColor.white, null, 3, polyline5Dx(), polyline5Dy(), polyline5Dz(), false, 10.0, 2.0, LINE_STYLE_SOLID);
    polyline6 = new ShapePolyLine(SHAPE_DRAW_2D, true, -8.0, 6.0, 0.0, UtilitiesColor.white, null, 5, polyline6Dx(), polyline6Dy(), polyline6Dz(), false, 10.0, 2.0, LINE_STYLE_SOLID);
    oval = new ShapeOval(SHAPE_DRAW_2D, true, -5.0, -5.0, 0.0, 0.0, null, UtilitiesColor.white, 2.5, 2.5, 10.0, 1.0, LINE_STYLE_SOLID);
    oval1 = new ShapeOval(SHAPE_DRAW_2D, true, 2.0, -5.0, 0.0, 0.0, null, UtilitiesColor.white, 2.5, 2.5, 10.0, 1.0, LINE_STYLE_SOLID);
  }

  /**
   * @exclude
   */
  @Override
  @MireMexInternalCodegenAPI
  public Object getPersistentShape(int shapeId) {
    switch (shapeId) {
      case 9:
        return polyline4;
      case 10:
        return polyline5;
      case 11:
        return polyline6;
      case 12:
        return oval;
      case 13:
        return oval1;
      case 0:
        return null;
    }
    return super.getPersistentShape(shapeId);
  }

  /**
   * @exclude
   */
  private ShapePolyLine polyline4;

  /**
   * @exclude
   */
  private ShapePolyLine polyline5;

  /**
   * @exclude
   */
  private ShapePolyLine polyline6;

  /**
   * @exclude
   */
  private ShapeOval oval;

  /**
   * @exclude
   */
  private ShapeOval oval1;

  /**
   * @exclude
   */
  @Override
  @MireMexInternalCodegenAPI
  public String getNameOfShape_xjal(Object shape) {
    // A null shape has no name. Any exception while matching also yields null instead of
    // propagating.
    if (shape == null) return null;
    try {
      String name;
      if ((name = checkNameOfShape_xjal(shape, polyline4, "iconPolyline4")) != null) return name;
      if ((name = checkNameOfShape_xjal(shape, polyline5, "iconPolyline5")) != null) return name;
      if ((name = checkNameOfShape_xjal(shape, polyline6, "iconPolyline6")) != null) return name;
      if ((name = checkNameOfShape_xjal(shape, oval, "iconOval")) != null) return name;
      if ((name = checkNameOfShape_xjal(shape, oval1, "iconOval1")) != null) return name;
    } catch (Exception e) {
      return null;
    }
    return super.getNameOfShape_xjal(shape);
  }

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private void drawPorts(Panel panel, Graphics2D gr, boolean editMode, boolean simMode) {
    if (simMode && editMode)
      return;
    drawPort(panel, gr, 50, 50, -10, -20, null, (Port) in);
    drawPort(panel, gr, 90, 50, -10, -20, null, (Port) out);
    drawPort(panel, gr, 80, 60, -10, 20, null, (Port) outDropoff);
  }

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private void drawParameters(Panel panel, Graphics2D gr, boolean com) {
    // Each parameter, variable and function is drawn only when com is false.
    if (!com) drawParameter(panel, gr, 200, 50, 10, 0, "dropoffType", dropoffType, 0);
    if (!com) drawParameter(panel, gr, 240, 90, 10, 0, "condition", null, 4096);
    if (!com) drawParameter(panel, gr, 240, 130, 10, 0, "quantity", null, 4096);
    if (!com) drawParameter(panel, gr, 200, 200, 10, 0, "pushProtocol", pushProtocol, 0);
    if (!com) drawParameter(panel, gr, 200, 250, 10, 0, "onEnter", null, 4096);
    if (!com) drawParameter(panel, gr, 200, 300, 10, 0, "onDropoff", null, 4096);
    if (!com) drawParameter(panel, gr, 200, 350, 10, 0, "onExit", null, 4096);
    if (!com) drawParameter(panel, gr, 200, 400, 10, 0, "onDropoffExit", null, 4096);
  }

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private void drawVariables(Panel panel, Graphics2D gr, boolean com) {
    if (!com) drawPlainVariable(panel, gr, 220, 70, 10, 0, "BY_CONDITION", BY_CONDITION, true);
    if (!com) drawPlainVariable(panel, gr, 220, 110, 10, 0, "QUANTITY", QUANTITY, true);
    if (!com) drawPlainVariable(panel, gr, 220, 150, 10, 0, "ALL", ALL, true);
  }

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private void drawFunctions(Panel panel, Graphics2D gr, boolean com) {
    if (!com) drawFunction(panel, gr, 350, 100, 10, 0, "size");
  }

  /**
   * @exclude
   */
  @Override
  @MireMexInternalCodegenAPI
  public void drawModelElements(Panel panel, Graphics2D gr, boolean com, boolean simMode) {
    super.drawModelElements(panel, gr, com, true);
    drawPorts(panel, gr, com, simMode);
    drawParameters(panel, gr, com);
    drawVariables(panel, gr, com);
    drawFunctions(panel, gr, com);
  }

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private boolean inspectParameters(Panel panel, double x, double y, boolean com) {
    if (!com && modelElementContains(x, y, 200, 50)) {
      panel.addInspect(200, 50, this, "dropoffType");
      return true;
    }
    if (!com && modelElementContains(x, y, 200, 200)) {
      panel.addInspect(200, 200, this, "pushProtocol");
      return true;
    }
    return false;
  }

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private boolean inspectVariables(Panel panel, double x, double y, boolean com) {
    if (!com && modelElementContains(x, y, 220, 70)) {
      panel.addInspect(220, 70, this, "BY_CONDITION");
      return true;
    }
    if (!com && modelElementContains(x, y, 220, 110)) {
      panel.addInspect(220, 110, this, "QUANTITY");
      return true;
    }
    if (!com && modelElementContains(x, y, 220, 150)) {
      panel.addInspect(220, 150, this, "ALL");
      return true;
    }
    return false;
  }

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private boolean inspectPorts(Panel panel, double x, double y, boolean com, boolean simMode) {
    if (simMode && com)
      return false;
    if (modelElementContains(x, y, 50, 50)) {
      panel.addInspect(50, 50, this, "in");
      return true;
    }
    if (modelElementContains(x, y, 90, 50)) {
      panel.addInspect(90, 50, this, "out");
      return true;
    }
    if (modelElementContains(x, y, 80, 60)) {
      panel.addInspect(80, 60, this, "outDropoff");
      return true;
    }
    return false;
  }

  /**
   * @exclude
   */
  @Override
  @MireMexInternalCodegenAPI
  public boolean onClickModelAt(Panel panel, double x, double y, int buttons, boolean com, boolean simMode) {

    if (inspectParameters(panel, x, y, com))
      return true;

    if (inspectVariables(panel, x, y, com))
      return true;

    if (inspectPorts(panel, x, y, com, simMode))
      return true;

    return super.onClickModelAt(panel, x, y, buttons, com, true);
  }

  /**
   * @exclude
   */
  private void noop() {
  }

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private static void noopStatic() {
  }

  /**
   * @exclude
   */
  private static void noopStaticInput() {
  }

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private static void noopStaticShapes() {
  }

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private static void noopStaticInit() {
  }

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private static void noopStaticInit2() {
  }

  /**
   * @exclude
   */
  @Override
  @MireMexInternalCodegenAPI
  public String getNameOf(Port<?, ?> embeddedPort) {
    if (embeddedPort == in)
      return "in";
    if (embeddedPort == out)
      return "out";
    if (embeddedPort == outDropoff)
      return "outDropoff";
    return super.getNameOf(embeddedPort);
  }

  /**
   * @exclude
   */
  @Override
  @MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
  }

  /**
   * @exclude
   */
  @Override
  @MireMexInternalCodegenAPI
  public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
    createSubBlocks();
  }

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private void createSubBlocks() {
    // This is called from the engine constructor and from instantiateBaseStructure_xjal. It must
    // run before doCreate, which configures and maps contents, input and output.
    contents = newContentsBuffer();
    input = newInputBlock();
    output = newOutputBlock();
  }

  /**
   * @exclude
   */
  @Override
  @MireMexInternalCodegenAPI
  public void doCreate() {
    super.doCreate();
    // The block is marked idle before the sub-blocks are set up, so the first container can be
    // accepted.
    markIdle();
    // The buffer receives pushProtocol and its defaults before create is called.
    initBuffer(contents);
    prepareBuffer(contents);
    prepareInput(input);
    initOutput(output);
    prepareOutput(output);
    // Mapping is done after the sub-blocks exist: outDropoff forwards to contents.out, in to
    // input.in, and out to output.out.
    outDropoff.map(contents.out);
    in.map(input.in);
    out.map(output.out);
    setupInitialConditions_xjal(Dropoff.class);
  }

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  public void setupExt_xjal(AgentExtension agentExt) {
    if (agentExt instanceof ExtAgentWithSpatialMetrics && agentExt instanceof ExtWithSpaceType) {
      ExtAgentWithSpatialMetrics mov = (ExtAgentWithSpatialMetrics) agentExt;
      // 1/60 m/s is one meter per minute, about 0.0167 m/s. It is applied only to extensions that
      // have both spatial metrics and a space type.
      mov.setSpeed(1 / 60.0, MPS);
    }
  }

  /**
   * @exclude
   */
  @Override
  @MireMexInternalCodegenAPI
  public void doStart() {
    // Sub-blocks are started after the superclass, in the same order they are created.
    super.doStart();
    contents.start();
    input.start();
    output.start();
  }

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal() {
    markIdle();
  }

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private void markIdle() {
    // This must run at creation. With the field left at its default false, isVacant would never
    // hold and the input would never accept a container.
    idle = true;
  }

  /**
   * @exclude
   */
  public void set_dropoffType(DropoffType dropoffType) {
    // Setting the same value does nothing and skips onChange. A new type applies from the next
    // container accepted, because the current container's agents were already sorted on arrival.
    if(dropoffType == this.dropoffType)
      return;
    this.dropoffType = dropoffType;
    onChange();
  }

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  public DropoffType _dropoffType_DefaultValue_xjal() {
    // BY_CONDITION is the default type.
    return DropoffType.BY_CONDITION;
  }

  /**
   * @exclude
   */
  public void set_pushProtocol(boolean pushProtocol) {
    // Setting the same value does nothing. Otherwise the flag is pushed to contents and output
    // before onChange runs.
    if(pushProtocol == this.pushProtocol)
      return;
    this.pushProtocol = pushProtocol;
    applyPushProtocol();
    onChange();
  }

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  public boolean _pushProtocol_DefaultValue_xjal() {
    return false;
  }

  /**
   * @exclude
   */
  @Override
  public List<Object> getEmbeddedObjects() {
    List<Object> l = super.getEmbeddedObjects();
    // The superclass may return null, in which case a fresh list is started. The sub-blocks are
    // appended in the order contents, input, output.
    if (l == null)
      l = new LinkedList<Object>();
    l.add(contents);
    l.add(input);
    l.add(output);
    return l;
  }

  @Override
  public AgentList<? extends Dropoff> getPopulation() {
    return super.getPopulation();
  }

  @Override
  public List<? extends Dropoff> agentsInRange(double i) {
    return super.agentsInRange(i);
  }

  /**
   * @exclude
   */
  @Override
  @MireMexInternalCodegenAPI
  public void onDestroy() {
    // Ports are destroyed before the sub-blocks they map to, and the superclass is destroyed last.
    in.onDestroy();
    out.onDestroy();
    outDropoff.onDestroy();
    contents.onDestroy();
    input.onDestroy();
    output.onDestroy();
    super.onDestroy();
  }

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private static final long serialVersionUID = 2308835392263916991L;
}
