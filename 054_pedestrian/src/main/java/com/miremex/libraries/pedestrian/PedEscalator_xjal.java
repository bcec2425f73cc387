/*
 * Runs one escalator of an escalator group as a flowchart block that pedestrians pass through. A
 * pedestrian leaves the container's selection block through enterBlock, whose onExit records a
 * target at the middle of the landing line for the current direction. The pedestrian then walks to
 * that target in pedGoTo_xjal, waits there with zero delay in pedWait_xjal, and is routed by
 * selectLineBlock into one escalator line; every line's output feeds exitBlock. Cancellations from
 * the walk and the wait go to cancelBlock, and both exits drop the pedestrian from
 * pedestrianStates and pedestrianList. loadSettings builds the lines, landing lines and end
 * boundaries from the markup, then installs MarkupDataSource so that switching, blocking, speed
 * and direction changes on the markup reach every line.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentArrayList;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartActivityType;
import com.miremex.engine.Port;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Escalator;
import com.miremex.engine.markup.EscalatorDataSource;
import com.miremex.engine.markup.EscalatorGroup;
import com.miremex.engine.markup.EscalatorMovementDirection;
import com.miremex.engine.markup.EscalatorPedestrianBehavior;
import com.miremex.engine.markup.TargetLine;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.libraries.processmodeling.EntityLocationUpdater;
import com.miremex.libraries.processmodeling.PlainTransfer;
import com.miremex.libraries.processmodeling.SelectOutputIn;
import com.miremex.libraries.processmodeling.SelectOutputOut;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Escalator block parameterised by the pedestrian agent type T. It reports as an
 * EntityLocationUpdater by forwarding coordinate updates to each of its escalator lines.
 */
public class PedEscalator_xjal<T extends Agent> extends PedBlock_xjal implements EntityLocationUpdater
{
    /**
     * Enclosing escalators block. Its selectEscalatorBlock is the input that enterBlock is bound
     * to, and its markup is the EscalatorGroup whose pedestrian behaviour settings
     * chooseEscalatorLine reads.
     */
    public PedEscalators_xjal<T> container;

    /**
     * Escalator markup this block simulates. Its owner is cast to EscalatorGroup for all geometry,
     * and its movement direction, running state and speed drive targets, boundaries and line
     * speeds.
     */
    public Escalator markup;

    /**
     * Population of escalator lines owned by this block. Setting up a line applies the line
     * defaults, creating it also wires its output to exitBlock, and presentation of the population
     * is turned off.
     */
    public class _escalatorLines_Population extends AgentArrayList<PedEscalatorLine_xjal<T>> {
        @MireMexInternalCodegenAPI
        private static final long serialVersionUID = -6196949503778319822L;

        _escalatorLines_Population(Agent owner)
        {
            super(owner);
        }

        @Override
        @MireMexInternalCodegenAPI
        public PedEscalatorLine_xjal<T> instantiateAgent(int index) {
            // The instantiate method also appends the new line to this population, so the caller
            // must not add it again.
            return PedEscalator_xjal.this.instantiate_escalatorLines_xjal(index);
        }

        @Override
        @MireMexInternalCodegenAPI
        public void callSetupParameters(PedEscalatorLine_xjal<T> agent, int index, TableInput input) {
            PedEscalator_xjal.setEscalatorLineDefaults(agent);
        }

        @Override
        @MireMexInternalCodegenAPI
        public void callCreate(PedEscalatorLine_xjal<T> agent, int index, TableInput input) {
            // Besides calling create on the line, this connects the line's out port to
            // exitBlock.in, which is how pedestrians leave the escalator.
            PedEscalator_xjal.this.createEscalatorLineNow(agent);
        }

        @MireMexInternalCodegenAPI
        public boolean isPresentationEnabled() {
            return false;
        }
    }

    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = -6196949504783841486L;

    @MireMexInternalCodegenAPI
    protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;

    /**
     * One entry per pedestrian currently inside this block, holding the target used by both the
     * walk and the wait blocks. Entries are added when a pedestrian leaves enterBlock and removed
     * by exitBlock or cancelBlock. BoundarySegment reads this map through containsPedestrian to
     * let insiders pass.
     */
    private LinkedHashMap<T, PedEscalatorAction> pedestrianStates = new LinkedHashMap<T, PedEscalatorAction>();

    /**
     * Transient, so readObject replaces it with a new empty list. The pedestrians field is a
     * read-only view over this list and must be rebuilt whenever the list object changes, which
     * initPedestrianView and readCustomData do.
     */
    @MireMexCustomSerialization
    private transient LinkedList<T> pedestrianList = new LinkedList<T>();
    /**
     * Read-only view of pedestrianList returned by getPeds and through MarkupDataSource; callers
     * see later additions and removals but cannot change the list.
     */
    private List<T> pedestrians;

    /**
     * Speed last pushed to all lines by setLineSpeed; it is 0 whenever the markup reports that it
     * is not running.
     */
    private double currentSpeed;
    /**
     * Landing line just before the lower end of the escalator (x equal to minus a quarter metre in
     * local coordinates). It is used as the target line when the escalator moves up.
     */
    private LineFeature upGround;
    /**
     * Landing line just past the upper end of the escalator, used as the target line when the
     * escalator does not move up.
     */
    private LineFeature downGround;

    /**
     * Obstacles at the two ends of the escalator, appended by createBoundaries; each call of
     * loadSettings appends another pair.
     */
    private LinkedList<PedObstacle> boundaries = new LinkedList<PedObstacle>();
    /**
     * Moves pedestrians to the escalator landing.
     */
    public PedGoTo_xjal<T> pedGoTo_xjal;

    /**
     * The pedestrian waiting block.
     */
    public PedWait_xjal<T> pedWait_xjal;

    /**
     * Receives pedestrians from every escalator line and, on entry, forgets them; its output is
     * mapped to the out port.
     */
    public PlainTransfer<T> exitBlock;

    /**
     * Receives pedestrians cancelled in the walk or wait blocks and forgets them; its output is
     * mapped to the ccl port.
     */
    public PlainTransfer<T> cancelBlock;

    /**
     * The select output block through which pedestrians enter this escalator.
     */
    public SelectOutputOut<T> enterBlock;

    /**
     * Selects the escalator line for each pedestrian.
     */
    public SelectOutputIn<T> selectLineBlock;

    protected ShapeText ParametersLabel;
    protected ShapeText FunctionsLabel;
    protected ShapePolyLine polyline;
    protected ShapeGroup iconMnemonic;

    /**
     * Outer ports: out carries pedestrians that rode the escalator, ccl carries cancelled ones.
     * doCreate maps them to exitBlock.out and cancelBlock.out.
     */
    public Port<Object, Object> out;
    public Port<Object, Object> ccl;

    /**
     * Escalator lines of this escalator: one or two, depending on the group width, added by
     * addEscalatorLines.
     */
    @MireMexCustomProposalType(value=MireMexCustomProposalType.Label.POPULATION, customText="PedEscalatorLine_xjal<T>")
    public _escalatorLines_Population escalatorLines = new _escalatorLines_Population(this);

    /**
     * Does nothing when the same reference is passed. Otherwise the change handler rebinds
     * enterBlock to the new container's selection block and onChange is called; the handler reads
     * the field, so the new container must not be null.
     */
    public void set_container(PedEscalators_xjal<T> container) {
        if (container == this.container)
            return;

        PedEscalators_xjal<T> oldValue = this.container;
        this.container = container;
        onChange_container_xjal(oldValue);

        onChange();
    }
    /**
     * Re-applies the container binding using the current value, which is passed as the old value;
     * the handler only reads the field.
     */
    protected void onChange_container() {
        onChange_container_xjal(container);
    }
    @MireMexInternalCodegenAPI
    protected void onChange_container_xjal(PedEscalators_xjal<T> old)
    {
        // Reads the field rather than the argument, so the binding always follows the current
        // container.
        SelectOutputIn<T> selectEscalatorBlock = container.selectEscalatorBlock;
        enterBlock.set_selectOutputIn(selectEscalatorBlock);

    }

    @MireMexInternalCodegenAPI
    public PedEscalators_xjal<T> _container_DefaultValue_xjal()
    {
      return null;
    }
    /**
     * Stores a new markup and calls onChange when the reference differs; the change handler is
     * empty, so lines, landing lines and boundaries built from the previous markup stay as they
     * are.
     */
    public void set_markup(Escalator markup) {
        if (markup == this.markup)
            return;

        Escalator oldValue = this.markup;
        this.markup = markup;
        onChange_markup_xjal(oldValue);

        onChange();
    }
    protected void onChange_markup() {
        onChange_markup_xjal(markup);
    }
    @MireMexInternalCodegenAPI
    protected void onChange_markup_xjal(Escalator old)
    {

    }

    @MireMexInternalCodegenAPI
    public Escalator _markup_DefaultValue_xjal()
    {
      return null;
    }

    /**
     * Both parameters default to null, so container and markup must be assigned before doCreate
     * and loadSettings, which dereference them.
     */
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
        container = _container_DefaultValue_xjal();
        markup = _markup_DefaultValue_xjal();
    }

    /**
     * When ignoreErrors is true the value goes through the setter and its change handlers;
     * otherwise the field is assigned directly and no handler runs. Names other than container and
     * markup go to the superclass.
     */
    public boolean setParameter(String name, Object value, boolean ignoreErrors) {
        switch (name) {
            case "container":
            {if( ignoreErrors ) set_container((PedEscalators_xjal<T>) value); else container = (PedEscalators_xjal<T>) value;

                return true;
            }
            case "markup":
            {if( ignoreErrors ) set_markup((Escalator) value); else markup = (Escalator) value;

                return true;
            }
        }
        return super.setParameter(name, value, ignoreErrors);
    }

    /**
     * The method's own type parameter T shadows the class's T, so the result is an unchecked cast
     * to whatever type the caller expects.
     */
    @SuppressWarnings("unchecked")
    public <T> T getParameter(String name) {
        switch (name) {
            case "container":
            {
                return (T) container;
            }
            case "markup":
            {
                return (T) markup;
            }
        }
        return super.getParameter(name);
    }

    /**
     * Shared by every instance of this class; filled on the first call of getParameterNames.
     */
    @MireMexInternalCodegenAPI
    private static String[] parameterNameCache = null;

    /**
     * Builds the names once as the superclass names followed by container and markup, and returns
     * the same array afterwards, so callers must not modify it.
     */
    @MireMexInternalCodegenAPI
    public String[] getParameterNames() {
        if(parameterNameCache != null) return  parameterNameCache;
        List<String> names = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
        names.add("container");
        names.add("markup");
        parameterNameCache = names.toArray(new String[names.size()]);
        return parameterNameCache;
    }

    /**
     * Class-wide cache, built on the first call from the superclass descriptors plus those of this
     * class.
     */
    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors23        = null;

    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors() {
          if(elementDescriptors23       == null)
              elementDescriptors23                       = createElementDescriptors(super.getElementDesciptors(), PedEscalator_xjal.class);
          return elementDescriptors23;
    }

    /**
     * Maps each embedded block to its field name by reference identity; unknown agents are
     * resolved by the superclass.
     */
    @MireMexInternalCodegenAPI
    public String getNameOf(Agent element)
    {
        if(element == pedGoTo_xjal) return "pedGoTo_xjal";
        if(element == pedWait_xjal) return "pedWait_xjal";
        if(element == exitBlock) return "exitBlock";
        if(element == cancelBlock) return "cancelBlock";
        if(element == enterBlock) return "enterBlock";
        if(element == selectLineBlock) return "selectLineBlock";
        return super.getNameOf(element);
    }
    
    @MireMexInternalCodegenAPI
    public AgentAnimationSettings getAnimationSettingsOf(Agent element)
    {
        return super.getAnimationSettingsOf(element);
    }
    /**
     * Only the escalatorLines population has a name here; other lists are resolved by the
     * superclass.
     */
    @MireMexInternalCodegenAPI
    public String getNameOf(AgentList<?> element)
    {
        if(element == escalatorLines) return "escalatorLines";
        return super.getNameOf(element);
    }
    @MireMexInternalCodegenAPI
    public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> element)
    {
        return super.getAnimationSettingsOf(element);
    }

    /**
     * Adds new {@code PedEscalatorLine_xjal<T>} agent to the population {@code escalatorLines}.
     * Runs default constructor, setups parameters, injects dependencies and starts immediately.
     *
     * @return the added agent
     */
    public PedEscalatorLine_xjal<T> add_escalatorLines()
    {
        // The index is taken before instantiation because instantiate_escalatorLines_xjal appends
        // the agent, making it the element at this index.
        int index = escalatorLines.size();
        PedEscalatorLine_xjal<T> agent = instantiate_escalatorLines_xjal(index);
        escalatorLines.callSetupParameters(agent, index);
        escalatorLines.callCreate(agent, index);
        agent.start();
        return agent;
    }

    /**
     * Adds new {@code PedEscalatorLine_xjal<T>} agent to population {@code escalatorLines}.
     * Runs parametrized constructor, injects dependencies and starts immediately.
     *
     * @param _container dependency injection
     * @param _offset dependency injection
     * @param _isRight dependency injection
     * @param _speed dependency injection
     * @return the added agent
     */
    public PedEscalatorLine_xjal<T> add_escalatorLines(PedEscalator_xjal<?> _container, double _offset, boolean _isRight, double _speed)
    {
        // Unlike the default variant, this marks the parameters as set and assigns them directly,
        // skipping callSetupParameters so the defaults do not overwrite them.
        int index = escalatorLines.size();
        PedEscalatorLine_xjal<T> agent = instantiate_escalatorLines_xjal(index);
        agent.markParametersAreSet();
        agent.container = _container;
        agent.offset = _offset;
        agent.isRight = _isRight;
        agent.speed = _speed;
        escalatorLines.callCreate(agent, index);
        agent.start();
        return agent;
    }

    public boolean remove_escalatorLines(PedEscalatorLine_xjal<T> _agent)
    {
        // Returns false without further changes when the agent is not in the population; otherwise
        // it is taken out of the flowchart and marked destroyed.
        boolean removingAgent = escalatorLines._remove( _agent );
          if( !removingAgent )
              return false;
        _agent.removeFromFlowchart();
        _agent.setDestroyed();
        return true;
    }

    /** Creates and initializes pedGoTo_xjal element. */
    protected PedGoTo_xjal<T> instantiate_pedGoTo_xjal_xjal()
    {
        // Walk block whose target for each pedestrian comes from pedestrianStates and which marks
        // the pedestrian's activity as MOVE on entry.
        PedGoTo_xjal<T> _pedGoTo_xjal;
        return _pedGoTo_xjal
            = new PedGoTo_xjal<T>(getEngine(), this, null) { 
            @Override
            @MireMexInternalCodegenAPI
            public final boolean isLoggingToDB(LoggingType _code) {
                return false;
            }

            @Override
            public final PedTarget target(Agent agent)
            {
            return goToTarget( (T)agent);
            }

            @Override
            public final void onEnter(Agent agent)
            {
            setMoveActivity( (T)agent);
            }

            };
    }

    /**
     * Only applies the block's own default values for path choice, obstacle handling and group
     * paths.
     */
    private void initPedGoTo(PedGoTo_xjal<T> _pedGoTo_xjal)
    {
        setPedGoToDefaults(_pedGoTo_xjal);
    }

    @MireMexInternalCodegenAPI
    private void createPedGoTo(PedGoTo_xjal<T> _pedGoTo_xjal)
    {
        createPedGoToNow(_pedGoTo_xjal);
    }

    private static void setPedGoToDefaults(PedGoTo_xjal _pedGoTo_xjal)
    {
        _pedGoTo_xjal.pathChoice = _pedGoTo_xjal._pathChoice_DefaultValue_xjal();
        _pedGoTo_xjal.ignoreObstacles = _pedGoTo_xjal._ignoreObstacles_DefaultValue_xjal();
        _pedGoTo_xjal.disableGroupPaths = _pedGoTo_xjal._disableGroupPaths_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private static void createPedGoToNow(PedGoTo_xjal _pedGoTo_xjal)
    {
        _pedGoTo_xjal.create();
    }

    /**
     * @see PedGoTo_xjal#target(Agent)
     **/

    private PedTarget goToTarget(T agent)
    {
        return pedestrianStates.get(agent).getTarget();
    }

    /**
     * @see PedGoTo_xjal#onEnter(Agent)
     **/

    private void setMoveActivity(T agent)
    {
        PedExtensionUtils.getExtension(agent).setFlowchartActivityType(FlowchartActivityType.MOVE, this);
    }

    /** Creates and initializes pedWait_xjal element. */
    protected PedWait_xjal<T> instantiate_pedWait_xjal_xjal()
    {
        // Wait block with the same target as the walk block and a zero delay, so pedestrians pass
        // through it at the landing target before line selection; on entry their activity becomes
        // WAIT.
        PedWait_xjal<T> _pedWait_xjal;
        return _pedWait_xjal
            = new PedWait_xjal<T>(getEngine(), this, null) { 
            @Override
            @MireMexInternalCodegenAPI
            public final boolean isLoggingToDB(LoggingType _code) {
                return false;
            }

            @Override
            public final PedTarget target(Agent agent)
            {
            return waitTarget( (T)agent);
            }

            @Override
            public final double delayTimeout(Agent agent)
            {
            return zeroDelay();
            }

            @Override
            public final void onEnter(Agent agent)
            {
            setWaitActivity( (T)agent);
            }

            };
    }

    private void initPedWait(PedWait_xjal<T> _pedWait_xjal)
    {
        setPedWaitDefaults(_pedWait_xjal);
    }

    @MireMexInternalCodegenAPI
    private void createPedWait(PedWait_xjal<T> _pedWait_xjal)
    {
        createPedWaitNow(_pedWait_xjal);
    }

    /**
     * Resets delay type and both capacity settings to the wait block's defaults.
     */
    private static void setPedWaitDefaults(PedWait_xjal _pedWait_xjal)
    {
        _pedWait_xjal.delayType = _pedWait_xjal._delayType_DefaultValue_xjal();
        _pedWait_xjal.maximumCapacity = _pedWait_xjal._maximumCapacity_DefaultValue_xjal();
        _pedWait_xjal.capacity = _pedWait_xjal._capacity_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private static void createPedWaitNow(PedWait_xjal _pedWait_xjal)
    {
        _pedWait_xjal.create();
    }

    /**
     * @see PedWait_xjal#target(Agent)
     **/

    private PedTarget waitTarget(T agent)
    {
        return pedestrianStates.get(agent).getTarget();
    }

    /**
     * @see PedWait_xjal#delayTimeout(Agent)
     **/

    private static double zeroDelay()
    {
        return 0;
    }

    /**
     * @see PedWait_xjal#onEnter(Agent)
     **/

    private void setWaitActivity(T agent)
    {
        PedExtensionUtils.getExtension(agent).setFlowchartActivityType(FlowchartActivityType.WAIT, this);
    }

    /** Creates and initializes exitBlock element. */
    protected PlainTransfer<T> instantiate_exitBlock_xjal()
    {
        // On entry the pedestrian's per-escalator data is dropped; the transfer then passes it on
        // through the out port.
        PlainTransfer<T> _exitBlock;
        return _exitBlock
            = new PlainTransfer<T>(getEngine(), this, null) { 
            @Override
            @MireMexInternalCodegenAPI
            public final boolean isLoggingToDB(LoggingType _code) {
                return false;
            }

            @Override
            public final void onEnter(Agent agent)
            {
            exitAgent( (T)agent);
            }

            };
    }

    private void initExitBlock(PlainTransfer<T> _exitBlock)
    {
    }

    @MireMexInternalCodegenAPI
    private void createExitBlock(PlainTransfer<T> _exitBlock)
    {
        createExitBlockNow(_exitBlock);
    }

    private static void initExitStatics()
    {
    }

    @MireMexInternalCodegenAPI
    private static void createExitBlockNow(PlainTransfer _exitBlock)
    {
        _exitBlock.create();
    }

    /**
     * @see PlainTransfer#onEnter(Agent)
     **/

    private void exitAgent(T agent)
    {
        forgetPedestrian(agent);
    }

    /** Creates and initializes cancelBlock element. */
    protected PlainTransfer<T> instantiate_cancelBlock_xjal()
    {
        // Same as exitBlock, but for pedestrians cancelled in the walk or wait blocks.
        PlainTransfer<T> _cancelBlock;
        return _cancelBlock
            = new PlainTransfer<T>(getEngine(), this, null) { 
            @Override
            @MireMexInternalCodegenAPI
            public final boolean isLoggingToDB(LoggingType _code) {
                return false;
            }

            @Override
            public final void onEnter(Agent agent)
            {
            abortAgent( (T)agent);
            }

            };
    }

    private void initCancelBlock(PlainTransfer<T> _cancelBlock)
    {
    }

    @MireMexInternalCodegenAPI
    private void createCancelBlock(PlainTransfer<T> _cancelBlock)
    {
        createCancelBlockNow(_cancelBlock);
    }

    private static void initCancelStatics()
    {
    }

    @MireMexInternalCodegenAPI
    private static void createCancelBlockNow(PlainTransfer _cancelBlock)
    {
        _cancelBlock.create();
    }

    /**
     * @see PlainTransfer#onEnter(Agent)
     **/

    final void abortAgent(T agent)
    {
        forgetPedestrian(agent);
    }

    /** Creates and initializes enterBlock element. */
    protected SelectOutputOut<T> instantiate_enterBlock_xjal()
    {
        // Output branch of the container's selection block. Pedestrians leaving it are registered
        // here before they reach the walk block.
        SelectOutputOut<T> _enterBlock;
        return _enterBlock
            = new SelectOutputOut<T>(getEngine(), this, null) { 
            @Override
            @MireMexInternalCodegenAPI
            public final boolean isLoggingToDB(LoggingType _code) {
                return false;
            }

            @Override
            public final void onExit(Agent agent)
            {
            addPedestrian( (T)agent);
            }

            };
    }

    private void initEnterBlock(SelectOutputOut<T> _enterBlock)
    {
        configureEnterBlock(_enterBlock);
    }

    @MireMexInternalCodegenAPI
    private void createEnterBlock(SelectOutputOut<T> _enterBlock)
    {
        createEnterBlockNow(_enterBlock);
    }

    /**
     * Reads container.selectEscalatorBlock, so the container parameter must be set before doCreate
     * calls this.
     */
    private void configureEnterBlock(SelectOutputOut<T> _enterBlock)
    {
                _enterBlock.selectOutputIn = container.selectEscalatorBlock;
    }

    @MireMexInternalCodegenAPI
    private static void createEnterBlockNow(SelectOutputOut _enterBlock)
    {
        _enterBlock.create();
    }

    /**
     * @see SelectOutputOut#onExit(Agent)
     **/

    final void addPedestrian(T agent)
    {

        registerPedestrian(agent);

    }

    /** Creates and initializes selectLineBlock element. */
    protected SelectOutputIn<T> instantiate_selectLineBlock_xjal()
    {
        // Deterministic selection (probabilistic conditions are switched off) that sends each
        // pedestrian to the enter block of the line chosen by chooseEscalatorLine.
        SelectOutputIn<T> _selectLineBlock;
        return _selectLineBlock
            = new SelectOutputIn<T>(getEngine(), this, null) { 
            @Override
            @MireMexInternalCodegenAPI
            public final boolean isLoggingToDB(LoggingType _code) {
                return false;
            }

            @Override
            public final SelectOutputOut choice(Agent agent)
            {
            return chooseEnterOutput( (T)agent);
            }

            };
    }

    private void initSelectLineBlock(SelectOutputIn<T> _selectLineBlock)
    {
        resetSelectLineBlock(_selectLineBlock);
    }

    @MireMexInternalCodegenAPI
    private void createSelectLineBlock(SelectOutputIn<T> _selectLineBlock)
    {
        createSelectLineBlockNow(_selectLineBlock);
    }

    private static void resetSelectLineBlock(SelectOutputIn _selectLineBlock)
    {
        _selectLineBlock.conditionIsProbabilistic = false;
    }

    @MireMexInternalCodegenAPI
    private static void createSelectLineBlockNow(SelectOutputIn _selectLineBlock)
    {
        _selectLineBlock.create();
    }

    /**
     * @see SelectOutputIn#choice(Agent)
     **/

    final SelectOutputOut chooseEnterOutput(T agent)
    {
                        SelectOutputOut _value;
        return (_value = chooseEscalatorLine().enterBlock);
    }

    /**
     * Creates and initializes @escalatorLines element.
     */
    protected PedEscalatorLine_xjal<T> instantiate_escalatorLines_xjal(int _index)
    {
        // Each line is an anonymous subclass whose agent length is the effective step length,
        // identical for every pedestrian; the new line is appended to escalatorLines here.
        PedEscalatorLine_xjal<T> resultValue
            = new PedEscalatorLine_xjal<T>(getEngine(), this, escalatorLines) {  
                @Override
                @MireMexInternalCodegenAPI
                public final boolean isLoggingToDB(LoggingType _code) {
                    return false;
                }
            @Override
            public final double agentLength(Agent agent)
            {
            return stepLengthFor( (T)agent);
            }

            };
        escalatorLines._add( resultValue );
        return resultValue;
    }

    private void initEscalatorLine(PedEscalatorLine_xjal<T> _escalatorLines, int _index)
    {
        setEscalatorLineDefaults(_escalatorLines);
    }

    @MireMexInternalCodegenAPI
    private void createEscalatorLine(PedEscalatorLine_xjal<T> _escalatorLines, int _index)
    {
        createEscalatorLineNow(_escalatorLines);
    }

    /**
     * Static, so it can be called from the population's setup callback; resets container, offset,
     * side and speed to the line's defaults.
     */
    private static void setEscalatorLineDefaults(PedEscalatorLine_xjal _escalatorLines)
    {
        _escalatorLines.container = _escalatorLines._container_DefaultValue_xjal();
        _escalatorLines.offset = _escalatorLines._offset_DefaultValue_xjal();
        _escalatorLines.isRight = _escalatorLines._isRight_DefaultValue_xjal();
        _escalatorLines.speed = _escalatorLines._speed_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private void createEscalatorLineNow(PedEscalatorLine_xjal<T> _escalatorLines)
    {
        _escalatorLines.create();
        // Connecting after create means every created line feeds exitBlock; lines created through
        // add_escalatorLines get this connection through the population's callCreate.
        exitBlock.in.connect(_escalatorLines.out);
    }

    /**
     * @see PedEscalatorLine_xjal#agentLength(Agent)
     **/

    final double stepLengthFor(T agent)
    {
                        double _value;
        return (_value = getEffectiveStepLength());
    }

    /**
     * Divides the group's step width by the absolute cosine of the group angle (in radians, as
     * Math.cos takes), giving the step's extent along the incline. With step width 0.4 and angle
     * pi/6 the cosine is about 0.866, so the result is about 0.462.
     */
    private double getEffectiveStepLength()
    {
        return ((EscalatorGroup) (Object) markup.getOwner()).getStepWidth() / Math.abs(Math.cos(((EscalatorGroup) (Object) markup.getOwner()).getAngle()));
    }

    /** Stores the pedestrian's target on the landing of the current movement direction. */

    private void registerPedestrian(T agent)
    {
        // one random draw is made here; its result is not used
        randomTrue(0.5d);
        LineFeature line = markup.getMovementDirection() == EscalatorMovementDirection.UP ? upGround : downGround;
        PedPoint2D shapePos = line.getLine().getPoint(0);
        PedPoint2D endPos = line.getLine().getPoint(1);
        PedTarget target = newTarget(line, new PedPoint2D((shapePos.getX() + endPos.getX()) * 0.5d, (shapePos.getY() + endPos.getY()) * 0.5d));
        PedEscalatorAction info = new PedEscalatorAction(target);
        // Registering the same agent twice replaces its map entry but adds a second list element;
        // forgetPedestrian removes only the first list occurrence.
        pedestrianStates.put(agent, info);
        pedestrianList.add(agent);
    }

    /** Removes the pedestrian's local data. */

    private void forgetPedestrian(T agent)
    {
        // Removing an agent that is not registered leaves both collections unchanged.
        pedestrianStates.remove(agent);
        pedestrianList.remove(agent);
    }

    /**
     * Builds a target on the given path at the given point, with 0.25 as the third constructor
     * argument.
     */
    private static PedTarget newTarget(PathFeature path, PedPoint2D localCoords)
    {
        return new PedTarget<>(path, localCoords, 0.25d);
    }

    /** Load escalator markup settings. */
    @Override
    final void loadSettings()
    {
        super.loadSettings();

        createLandingLines();
        addEscalatorLines();

        createBoundaries();

        pedGoTo_xjal.loadSettings();
        pedWait_xjal.loadSettings();

        // From here on the markup forwards on, off, block, unblock, speed and direction calls to
        // this block through MarkupDataSource.
        markup.setDataSource(new MarkupDataSource());
        setLineSpeed(markup.getSpeed());
    }

    /**
     * Forwards the update to every escalator line and returns true whatever the lines do; with no
     * lines it does nothing and still returns true.
     */
    public boolean updateCoordinates(Agent agent, boolean contactPointKnownVelocity)
    {
        for (PedEscalatorLine_xjal lineIter : this.escalatorLines)
        {
        PedEscalatorLine_xjal line = lineIter;
            line.updateCoordinates(agent, contactPointKnownVelocity);

        }
        return true;
    }

    /**
     * See {@link PedGoTo_xjal#cancel}.
     **/
    public void cancel(T agent)
    {
        pedGoTo_xjal.cancel(agent);
        pedWait_xjal.cancel(agent);
    }

    /**
     * See {@link PedGoTo_xjal#cancelAll}.
     **/
    public void cancelAll()
    {
        pedGoTo_xjal.cancelAll();
        pedWait_xjal.cancelAll();
    }

    /**
     * @see EscalatorDataSource#setSpeed(double)
     **/
    final void setLineSpeed(double pp)
    {
        if (markup.isRunning()) {
            currentSpeed = pp;
        } else   {
            currentSpeed = 0.0d;
        }
        for (PedEscalatorLine_xjal lineIter : this.escalatorLines)
        {
        PedEscalatorLine_xjal line = lineIter;
            line.set_speed(currentSpeed);

        }
    }

    /**
     * @see EscalatorDataSource#setMovementDirection(EscalatorMovementDirection)
     **/
    final void setLineDirection(EscalatorMovementDirection pp)
    {
        for (PedEscalatorLine_xjal lineIter : this.escalatorLines)
        {
        PedEscalatorLine_xjal line = lineIter;
            line.updateSpeed();

        }
    }

    /**
     *
     * @see EscalatorDataSource#getPeds()
     **/
    final java.util.List<T> getPeds()
    {
                        java.util.List<T> _value;
        return (_value = pedestrians);
    }

    /**
     * Creates lines for the markup position and landing segments length.
     **/
    private void createLandingLines()
    {
        EscalatorGroup group = (EscalatorGroup) (Object) markup.getOwner();

        double yPosition = 0;
        Iterator<Escalator> it = group.getEscalators().iterator();
        // The loop stops after consuming this escalator, so only earlier escalators add to the
        // offset; if the markup is not in the group, every escalator is counted.
        while ( it.hasNext() && it.next() != markup)
        {
            yPosition = yPosition + group.getInternalBalustradeWidth() + group.getWidth();
        }

        PedGround_xjal defGround = getSettings().getOrCreateGround(group.getGround());
        double animationScale = 1.0d / defGround.getAnimationScale();

        // A quarter metre in animation units, used to place each landing line just outside the
        // escalator ends.
        double width = defGround.toAnimationLength(0.25d);
        PedLine upLine = new PedLine(0 - width, yPosition, 0 - width, yPosition + group.getWidth());
        // The upper landing line lies at lower landing plus escalator length plus upper landing
        // plus the quarter metre, measured from the local origin.
        PedLine downLine = new PedLine(group.getLowerLandingLength() + group.getLength() + group.getUpperLandingLength() + width, yPosition,
                        group.getLowerLandingLength() + group.getLength() + group.getUpperLandingLength() + width, yPosition + group.getWidth());

        // Local geometry is rotated by the group rotation and then moved to the group position, so
        // both lines end up in space coordinates.
        PedShapeFactory.rotate(upLine, group.getRotation());
        PedShapeFactory.rotate(downLine, group.getRotation());

        PedShapeFactory.translate(upLine, group.getX(), group.getY());
        PedShapeFactory.translate(downLine, group.getX(), group.getY());

        // Target lines are built in the group's space from the still unscaled coordinates, with
        // points given relative to the first end.
        TargetLine upLineTarget = new TargetLine();
        upLineTarget.setOwner(group.getSpace());
        upLineTarget.setPos(upLine.getPoint(0).x , upLine.getPoint(0).y);
        upLineTarget.addPoint(0,0);
        upLineTarget.addPoint(upLine.getPoint(1).x - upLine.getPoint(0).x, upLine.getPoint(1).y - upLine.getPoint(0).y );
        upLineTarget.initialize();

        TargetLine downtLineTarget = new TargetLine();
        downtLineTarget.setOwner(group.getSpace());
        downtLineTarget.setPos(downLine.getPoint(0).x , downLine.getPoint(0).y);
        downtLineTarget.addPoint(0, 0);
        downtLineTarget.addPoint(downLine.getPoint(1).x - downLine.getPoint(0).x , downLine.getPoint(1).y - downLine.getPoint(0).y );
        downtLineTarget.initialize();

        // Scaling by the inverse animation scale converts the lines to the ground's units only
        // after the space target lines were built from the animation coordinates.
        PedShapeFactory.scale(upLine, animationScale);
        PedShapeFactory.scale(downLine, animationScale);

        upGround = new LineFeature(defGround, upLine);
        downGround = new LineFeature(defGround, downLine);
    }

    /**
     * Rebuilds the read-only view so it points at the list that readObject created; the stream is
     * not read.
     */
    public void readCustomData(java.io.ObjectInputStream ois){
        pedestrians = Collections.unmodifiableList(pedestrianList);
    }

    /** Turns all escalator lines on. */
    final void emptyHook()
    {
        for (PedEscalatorLine_xjal lineIter : this.escalatorLines)
        {
        PedEscalatorLine_xjal line = lineIter;
            line.updateRunningSpeed();

        }
    }

    /** Turns all escalator lines off. */
    final void emptyStaticHook()
    {
        for (PedEscalatorLine_xjal lineIter : this.escalatorLines)
        {
        PedEscalatorLine_xjal line = lineIter;
            line.stopConveyors();

        }
    }

    /**
     * Midpoint of the lower landing line, the same point registerPedestrian targets for an upward
     * escalator.
     */
    final PedPoint2D entryPointUp()
    {
        PedLine cl = upGround.getLine();
        return new PedPoint2D((cl.getPoint(0).x + cl.getPoint(1).x) * 0.5d, (cl.getPoint(0).y + cl.getPoint(1).y) * 0.5d);
    }

    /**
     * Midpoint of the upper landing line, the same point registerPedestrian targets for a downward
     * escalator.
     */
    final PedPoint2D entryPointDown()
    {
        PedLine cl = downGround.getLine();
        return new PedPoint2D((cl.getPoint(0).x + cl.getPoint(1).x) * 0.5d, (cl.getPoint(0).y + cl.getPoint(1).y) * 0.5d);
    }

    /** Select escalator line for entering. */

    private PedEscalatorLine_xjal chooseEscalatorLine()
    {
        PedEscalatorLine_xjal result = null;
        if (escalatorLines.size() == 1) {
                        result = (PedEscalatorLine_xjal) escalatorLines.get(0);
        } else {
            EscalatorGroup group = container.markup;

            EscalatorPedestrianBehavior behavior
                            = (markup.getMovementDirection() == EscalatorMovementDirection.UP ? group.getPedestrianBehaviorUp() : group.getPedestrianBehaviorDown());

            switch (behavior)
            {
            case ESCALATOR_STAY_ALL:
                PedEscalatorLine_xjal maxLine = null;
                // Ties keep the earlier line because only a strictly smaller load replaces the
                // current pick; for example loads 3 and 3 choose the first line.
                for (PedEscalatorLine_xjal lineIter : this.escalatorLines)
                {
                PedEscalatorLine_xjal line = lineIter;

                    if (maxLine == null)
                    {
                        maxLine = line;
                    } else if (line.getLoad() < maxLine.getLoad())
                    {
                        maxLine = line;
                    }
                }
                                return (result = maxLine);
                            case ESCALATOR_WALK_ON_LEFT_SIDE:
                if (randomTrue(markup.getMovementDirection() == EscalatorMovementDirection.UP ? group.walkingPercentageUp() : group.walkingPercentageDown()))
                {
                                        return (result = getFirstLine());
                } else {
                                        return (result = getSecondLine());
                }

            case ESCALATOR_WALK_ON_RIGHT_SIDE:
                if (randomTrue(markup.getMovementDirection() == EscalatorMovementDirection.UP ? group.walkingPercentageUp() : group.walkingPercentageDown()))
                {
                                        return (result = getSecondLine());
                } else {
                                        return (result = getFirstLine());
                }

            default:
                break;
            }

            // Same least-load scan as the stay-all case; with no lines at all it ends with null.
            PedEscalatorLine_xjal maxLine = null;
            for (PedEscalatorLine_xjal lineIter : this.escalatorLines)
            {
            PedEscalatorLine_xjal line = lineIter;

                if (maxLine == null)
                {
                    maxLine = line;
                } else if (line.getLoad() < maxLine.getLoad())
                {
                    maxLine = line;
                }
            }
                        result = maxLine;
        }
        return result;
    }

    /** Return true if ped contains in container. */

    final boolean containsPedestrian(Agent ped)
    {
                        boolean _value;
        return (_value = pedestrianStates.containsKey(ped));
    }

    /**
     * Creates two lines defining boundaries and adds them to the list.
     */
    private void createBoundaries()
    {
        double yPosition = 0;
        EscalatorGroup group = (EscalatorGroup) (Object) markup.getOwner();
        {
        Iterator<Escalator> it = group.getEscalators().iterator();
        while ( it.hasNext() && it.next() != markup)
        {
            yPosition = yPosition + group.getInternalBalustradeWidth() + group.getWidth();
        }
        }

        PedGround_xjal defGround = getSettings().getOrCreateGround(group.getGround());
        double animationScale = 1.0d / defGround.animationScale;

        PedLine firstLine = new PedLine(0.0d, yPosition, 0.0d, yPosition + group.getWidth());
        PedShapeFactory.rotate(firstLine, group.getRotation());
        PedShapeFactory.translate(firstLine, group.getX(), group.getY());
        PedShapeFactory.scale(firstLine, animationScale);
        // The boundary at x = 0 is flagged as the lower end, which BoundarySegment compares with
        // the movement direction.
        boundaries.add(new BoundarySegment(firstLine, true));

        PedLine secondLine = new PedLine(group.getLength() + group.getLowerLandingLength() + group.getUpperLandingLength(), yPosition,
                        group.getLength() + group.getLowerLandingLength() + group.getUpperLandingLength(), yPosition + group.getWidth());
        PedShapeFactory.rotate(secondLine, group.getRotation());
        PedShapeFactory.translate(secondLine, group.getX(), group.getY());
        PedShapeFactory.scale(secondLine, animationScale);
        boundaries.add(new BoundarySegment(secondLine, false));

    }

    /**
     * Returns the collection of existing boundaries.
     */
    final java.util.List<PedObstacle> getBoundaries()
    {
                        java.util.List<PedObstacle> _value;
        return (_value = boundaries);
    }

    /**
     * Adds one or two escalator lines depending on the escalator width.
     */
    private void addEscalatorLines()
    {
        EscalatorGroup group = (EscalatorGroup) (Object) markup.getOwner();
        // The speed is read in metres per second and given to every new line; loadSettings later
        // overwrites it through setLineSpeed.
        double speed = markup.getSpeed(SpeedUnits.MPS);

        double yPosition = 0;
        Iterator<Escalator> it = group.getEscalators().iterator();
        while ( it.hasNext() && it.next() != markup)
        {
            yPosition = yPosition + group.getInternalBalustradeWidth() + group.getWidth();
        }

        PedGround_xjal defGround = getSettings().getOrCreateGround(group.getGround());

        if (group.getWidth() >= defGround.toAnimationLength(0.8d))
        {
            PedEscalatorLine_xjal newLine;
            newLine = add_escalatorLines(this, yPosition + group.getWidth() / 3.0d, false, speed);
            // Each new line loads its own settings right after it is added and started.
            newLine.loadSettings();

            newLine = add_escalatorLines(this, yPosition + group.getWidth() / 3.0d * 2.0d, true, speed);
            newLine.loadSettings();

            return;
        }

        {
        PedEscalatorLine_xjal newLine;
        double availableSpace = group.getWidth() / 2.0d;
        double newOffset = yPosition + availableSpace;

        newLine = add_escalatorLines(this, newOffset, false, speed);
        newLine.loadSettings();

        }
    }

    /** Blocks all escalator lines. */
    final void blockLines()
    {
        for (PedEscalatorLine_xjal lineIter : this.escalatorLines)
        {
        PedEscalatorLine_xjal line = lineIter;
            line.resetConveyors();

        }
    }

    /**
     * Unblocks all escalator lines.
     **/
    final void unblockLines()
    {
        for (PedEscalatorLine_xjal lineIter : this.escalatorLines)
        {
        PedEscalatorLine_xjal line = lineIter;
            line.updateSpeed();

        }
    }

    /**
     * Return first escalator lane
     **/

    private PedEscalatorLine_xjal getFirstLine()
    {
        PedEscalatorLine_xjal result = null;
        if (escalatorLines.size() == 1) {
                        result = (PedEscalatorLine_xjal) escalatorLines.get(0);
        } else {
            if (markup.getMovementDirection() == EscalatorMovementDirection.UP) {
                                result = (PedEscalatorLine_xjal ) escalatorLines.get(0);
            } else {
                                result = (PedEscalatorLine_xjal ) escalatorLines.get(1);
            }
        }
        return result;
    }

    /**
     * Returns second escalator lane
     **/

    private PedEscalatorLine_xjal getSecondLine()
    {
        PedEscalatorLine_xjal result = null;
        if (escalatorLines.size() == 1) {
                        result = (PedEscalatorLine_xjal) escalatorLines.get(0);
        } else {
            if (markup.getMovementDirection() == EscalatorMovementDirection.UP) {
                                result = (PedEscalatorLine_xjal ) escalatorLines.get(1);
            } else {
                                result = (PedEscalatorLine_xjal ) escalatorLines.get(0);
            }
        }
        return result;
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined()
    {
        return super.isPublicPresentationDefined();
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isEmbeddedAgentPresentationVisible(Agent agent)
    {
        return super.isEmbeddedAgentPresentationVisible(agent);
    }

    /**
     * Relative x offsets of the eight icon polyline points; the y and z arrays give the matching
     * coordinates.
     */
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline_pointsDX_xjal()
    {
        return new double[]{0.0d,5.0d,25.0d,30.0d,30.0d,25.0d,5.0d,0.0d};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline_pointsDY_xjal()
    {
        return new double[]{0.0d,0.0d,-15.0d,-15.0d,-10.0d,-10.0d,5.0d,5.0d};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline_pointsDZ_xjal()
    {
        return new double[]{0.0d,0.0d,0.0d,0.0d,0.0d,0.0d,0.0d,0.0d};
    }

    @MireMexInternalCodegenAPI
    protected final static Font _FunctionsLabel_Font = new Font("SansSerif", Font.BOLD, 16);

    @MireMexInternalCodegenAPI
    protected final static Font _ParametersLabel_Font = _FunctionsLabel_Font;

    protected static final Color _iconBackground_Fill_Color = new Color(-13714642,true);

    /**
     * Shape indices used by the presentation switches below; _SHAPE_NEXT_ID_xjal is the next free
     * index after them.
     */
    @MireMexInternalCodegenAPI
    protected static final int _ParametersLabel = 2;

    @MireMexInternalCodegenAPI
    protected static final int _FunctionsLabel = 3;

    protected static final int iconBackground = 4;

    @MireMexInternalCodegenAPI
    protected static final int _polyline = 5;

    @MireMexInternalCodegenAPI
    protected static final int _iconMnemonic = 6;

    @MireMexInternalCodegenAPI
    protected static final int _SHAPE_NEXT_ID_xjal = 7;

    /**
     * Presentation group content: the superclass content followed by the two label indices.
     */
    @MireMexInternalCodegenAPI
    protected static final int[] _presentation_content = joinArrays_xjal(false, false, PedBlock_xjal._presentation_content, new int[]{_ParametersLabel, _FunctionsLabel});

    /**
     * Index 0 is the root presentation group; all other indices go to the superclass.
     */
    @Override
    @MireMexInternalCodegenAPI    
    public int[] getShapeGroupContent(int shapeIndex)
    {
        switch(shapeIndex)
        {
            case 0:
                return _presentation_content;
            default:
                return super.getShapeGroupContent(shapeIndex);
        }
    }

    @Override
    @MireMexInternalCodegenAPI    
    public String getNameOfShape(int shapeIndex)
    {
        switch(shapeIndex)
        {
            case iconBackground: return "iconBackground";   
            default: return super.getNameOfShape(shapeIndex);
        }
    }

    /**
     * The icon background is a rectangle; its position, size and fill come from the following
     * switches.
     */
    @MireMexInternalCodegenAPI 
    public ShapeType getShapeType(int shapeIndex)
    {
        switch (shapeIndex)
        {
            case iconBackground:
                return SHAPE_RECTANGLE;
            default: return super.getShapeType(shapeIndex);
        }
    }

    @Override
    @MireMexInternalCodegenAPI    
    public double getShapeX(int shapeIndex, int index)
    {
        switch(shapeIndex)
        {
            // The icon background sits at (430, -265), is 40 by 30, has no outline colour and uses
            // the fixed fill colour.
            case iconBackground: return 430.0d;
            default: return super.getShapeX(shapeIndex, index);
        }
    }

    @Override
    @MireMexInternalCodegenAPI    
    public double getShapeY(int shapeIndex, int index)
    {
        switch(shapeIndex)
        {
            case iconBackground: return -265.0d;
            default: return super.getShapeY(shapeIndex, index);
        }
    }

    @Override
    @MireMexInternalCodegenAPI 
    public Color getShapeLineColor(int shapeIndex, int index)
    {
        switch(shapeIndex)
        {
            case iconBackground: return null;
            default: return super.getShapeLineColor(shapeIndex, index);
        }
    }

    @Override
    @MireMexInternalCodegenAPI      
    public Color getShapeFillColor(int shapeIndex, int index)
    {
        switch(shapeIndex)
        {
            case iconBackground: return _iconBackground_Fill_Color;
            default: return super.getShapeFillColor(shapeIndex, index);
        }
    }

    @Override
    @MireMexInternalCodegenAPI   
    public LineStyle getShapeLineStyle(int shapeIndex, int index)
    {
        switch(shapeIndex)
        {
            case iconBackground: return LINE_STYLE_SOLID;
            default: return super.getShapeLineStyle(shapeIndex, index);
        }
    }

    @Override
    @MireMexInternalCodegenAPI   
    public double getShapeWidth(int shapeIndex, int index)
    {
        switch(shapeIndex)
        {
            case iconBackground: return 40.0d;
            default: return super.getShapeWidth(shapeIndex, index);
        }
    }

    @Override
    @MireMexInternalCodegenAPI    
    public double getShapeHeight(int shapeIndex, int index)
    {
        switch(shapeIndex)
        {
            case iconBackground: return 30.0d;
            default: return super.getShapeHeight(shapeIndex, index);
        }
    }

    /**
     * Both labels are created hidden. The polyline must exist before initIconMnemonic, which puts
     * it into the icon group.
     */
    @MireMexInternalCodegenAPI    
    private void initShapes()
    {
        ParametersLabel = new ShapeText( SHAPE_DRAW_2D, false, 70.0d, 60.0d, 0.0d, 0.0d, UtilitiesColor.gray, "Parameters", _ParametersLabel_Font, ALIGNMENT_LEFT);

        ParametersLabel.setVisible(false);


        FunctionsLabel = new ShapeText( SHAPE_DRAW_2D, false, 370.0d, 60.0d, 0.0d, 0.0d, UtilitiesColor.gray, "Functions", _FunctionsLabel_Font, ALIGNMENT_LEFT);

        FunctionsLabel.setVisible(false);


        polyline = new ShapePolyLine( SHAPE_DRAW_2D, true, -15.0d, 5.0d, 0.0d, UtilitiesColor.white, UtilitiesColor.white, 8, _polyline_pointsDX_xjal(), _polyline_pointsDY_xjal(), _polyline_pointsDZ_xjal(), true, 10.0d, 2.0d, LINE_STYLE_SOLID);

    }

    /**
     * Groups the polyline into the icon; the constructors call initShapes first, so polyline is
     * set by then.
     */
    @MireMexInternalCodegenAPI
    private void initIconMnemonic()
    {
        iconMnemonic = new ShapeGroup( this, SHAPE_DRAW_2D, true, 450.0d, -250.0d, 0.0d, 0.0d, new Object[]{ polyline });

    }

    @Override
    @MireMexInternalCodegenAPI
    public Object getPersistentShape(int shapeIndex)
    {
        switch(shapeIndex)
        {
            case _FunctionsLabel: return FunctionsLabel;
            case _iconMnemonic: return iconMnemonic;
            case _ParametersLabel: return ParametersLabel;
            case _polyline: return polyline;

            default: return super.getPersistentShape(shapeIndex);
        }
    }

    @Override
    @MireMexInternalCodegenAPI 
    public String getNameOfShape_xjal(Object agent)
    {
        // Compares the object against each persistent shape in turn; null input, or any exception
        // while checking, gives null.
        if(agent == null) return null;
        try {

            String res = null;
            res = checkNameOfShape_xjal(agent, ParametersLabel, "ParametersLabel"); if(res != null) return res;
            res = checkNameOfShape_xjal(agent, FunctionsLabel, "FunctionsLabel"); if(res != null) return res;
            res = checkNameOfShape_xjal(agent, polyline, "polyline"); if(res != null) return res;
            res = checkNameOfShape_xjal(agent, iconMnemonic, "iconMnemonic"); if(res != null) return res;

        } catch(Exception e) {
            return null;
        }
        return super.getNameOfShape_xjal(agent);
    }

    @MireMexInternalCodegenAPI
    private void drawPorts(Panel panel, Graphics2D g, boolean forExport, boolean drawNonPresentationObjects)
    {
        // Ports are skipped only when exporting while non-presentation objects are being drawn.
        if(drawNonPresentationObjects && forExport) return;

        drawPort( panel, g, 470, -250, 10, 0, null ,out );
        drawPort( panel, g, 460, -240, 10, 0, null ,ccl );

    }

    @MireMexInternalCodegenAPI
    private void drawParameters(Panel panel, Graphics2D g, boolean forExport)
    {
        // Parameter and function markers are drawn only outside export.
        if(!forExport) drawParameter(panel, g, 100, 100, 10, 0, "container", this.container, 0);

        if(!forExport) drawParameter(panel, g, 100, 130, 10, 0, "markup", this.markup, 0);

    }

    @MireMexInternalCodegenAPI
    private void drawFunctions(Panel panel, Graphics2D g, boolean forExport)
    {
        if(!forExport) drawFunction( panel, g, -500, 370, 10, 0, "updateCoordinates");

        if(!forExport) drawFunction( panel, g, 400, 100, 10, 0, "cancel");

        if(!forExport) drawFunction( panel, g, 400, 120, 10, 0, "cancelAll");

        if(!forExport) drawFunction( panel, g, -500, 470, 10, 0, "readCustomData");

    }

    @Override
    @MireMexInternalCodegenAPI 
    public void drawModelElements(Panel panel, Graphics2D g, boolean forExport, boolean drawNonPresentationObjects)
    {
        // The superclass always draws with non-presentation objects on; this class's ports then
        // use the caller's flag.
        super.drawModelElements(panel, g, forExport, true );
        drawPorts(panel, g, forExport, drawNonPresentationObjects);
        drawParameters(panel, g, forExport);
        drawFunctions(panel, g, forExport);

    }

    /**
     * A click on a parameter marker opens an inspect window for that parameter; parameters are
     * tested before ports.
     */
    @MireMexInternalCodegenAPI
    private boolean clickParameter(Panel panel, double x, double y, boolean forExport)
    {
        if(!forExport && modelElementContains(x, y, 100.0d, 100.0d ))
        {
            panel.addInspect( 100.0d, 100.0d, this, "container"); return true;
        }
        if(!forExport && modelElementContains(x, y, 100.0d, 130.0d ))
        {
            panel.addInspect( 100.0d, 130.0d, this, "markup"); return true;
        }

        return false;
    }

    @MireMexInternalCodegenAPI
    private boolean clickPort(Panel panel, double x, double y, boolean forExport, boolean drawNonPresentationObjects)
    {
        // Port clicks are ignored in the same export case in which ports are not drawn.
        if(drawNonPresentationObjects && forExport) return false;

        if(modelElementContains(x, y, 470.0d, -250.0d ))
        {
            panel.addInspect( 470.0d, -250.0d, this, "out"); return true;
        }
        if(modelElementContains(x, y, 460.0d, -240.0d ))
        {
            panel.addInspect( 460.0d, -240.0d, this, "ccl"); return true;
        }

        return false;
    }


    @Override
    @MireMexInternalCodegenAPI    
    public boolean onClickModelAt(Panel panel, double x, double y, int clickCount, boolean forExport, boolean drawNonPresentationObjects)
    {
        // Parameters are checked first, then ports, and only then the superclass.
        if(clickParameter(panel, x, y, forExport)) return true;
        if(clickPort(panel, x, y, forExport, drawNonPresentationObjects)) return true;

        return super.onClickModelAt(panel, x, y, clickCount, forExport, true);
    }

    @Override
    @MireMexInternalCodegenAPI 
    public String getNameOf(Port<?,?> port)
    {
        if(port == out) return "out";
        if(port == ccl) return "ccl";
        return super.getNameOf(port);
    }

    /**
     * Creates the shapes and ports and instantiates the six embedded blocks; they are configured
     * and wired only in doCreate.
     */
    public PedEscalator_xjal(Engine engine, Agent owner, AgentList<? extends PedEscalator_xjal> population)
    {
        super(engine, owner, population);
        initShapes();
        out = new Port(this);
        ccl = new Port(this);

        instantiateBlocks();

    }

    @Override
    @MireMexInternalCodegenAPI    
    public void onOwnerChanged_xjal()
    {
        super.onOwnerChanged_xjal();
    }

    /**
     * Re-instantiates the embedded blocks after the base structure, as the engine constructor does
     * for a new agent.
     */
    @Override
    @MireMexInternalCodegenAPI    
    public void instantiateBaseStructure_xjal()
    {
        super.instantiateBaseStructure_xjal();
        instantiateBlocks();
    }

    @MireMexInternalCodegenAPI
    private void instantiateBlocks()
    {
          this.pedGoTo_xjal = instantiate_pedGoTo_xjal_xjal();
          this.pedWait_xjal = instantiate_pedWait_xjal_xjal();
          this.exitBlock = instantiate_exitBlock_xjal();
          this.cancelBlock = instantiate_cancelBlock_xjal();
          this.enterBlock = instantiate_enterBlock_xjal();
          this.selectLineBlock = instantiate_selectLineBlock_xjal();
    }

    @MireMexInternalCodegenAPI
    private static void initStatics()
    {
    }

    /**
     * Creates only shapes and ports; blocks come from instantiateBaseStructure_xjal.
     */
    public PedEscalator_xjal()
    {
        initShapes();
        out = new Port(this);
        ccl = new Port(this);

    }

    /**
     * Marks parameters as set so default values are not applied over the given container and
     * markup.
     */
    public PedEscalator_xjal(PedEscalators_xjal<T> container, Escalator markup)
    {
        initShapes();
        out = new Port(this);
        ccl = new Port(this);

        markParametersAreSet();
        this.container = container;
        this.markup = markup;
    }

    @MireMexInternalCodegenAPI
    private void instantiateMissingLines()
    {
        int i = escalatorLines.size(); 
        while (i < 0)
        {
        instantiate_escalatorLines_xjal(i);
        ++i;
        }
    }

    /**
     * Creation order: icon and view first, then each block is initialised and created, then the
     * flowchart is wired. enterBlock feeds the walk block, the walk block feeds the wait block,
     * the wait block feeds line selection, and the lines feed exitBlock. Both cancel ports go to
     * cancelBlock, and the outer ports map to the exit and cancel outputs.
     */
    @Override
    @MireMexInternalCodegenAPI
    public void doCreate()
    {
        super.doCreate();

         instantiateMissingLines();
         initPedestrianView();
         initIconMnemonic();
         icon.initialize_xjal(true, true, new Object[] { iconBackground, iconMnemonic  });
         instantiateMissingLines();
         initPedGoTo(this.pedGoTo_xjal);
         createPedGoTo(this.pedGoTo_xjal);
         initPedWait(this.pedWait_xjal);
         createPedWait(this.pedWait_xjal);
         createExitBlock(this.exitBlock);
         createCancelBlock(this.cancelBlock);
         initEnterBlock(this.enterBlock);
         createEnterBlock(this.enterBlock);
         initSelectLineBlock(this.selectLineBlock);
         createSelectLineBlock(this.selectLineBlock);
         this.pedWait_xjal.in.connect(this.pedGoTo_xjal.out);
         this.selectLineBlock.in.connect(this.pedWait_xjal.out);
         this.pedWait_xjal.ccl.connect((Port) this.cancelBlock.in);
         this.pedGoTo_xjal.ccl.connect((Port) this.cancelBlock.in);
         this.out.map((Port) this.exitBlock.out);
         this.ccl.map((Port) this.cancelBlock.out);
         this.enterBlock.out.connect(this.pedGoTo_xjal.in);
        // Lines already in the population at this point are reset to line defaults and created,
        // which also connects each to exitBlock.
        for(int i_xjal0 = 0 ; i_xjal0 < escalatorLines.size() ; i_xjal0++)
        {
        initEscalatorLine((PedEscalatorLine_xjal) (escalatorLines.get(i_xjal0)), i_xjal0);
        createEscalatorLine((PedEscalatorLine_xjal) (escalatorLines.get(i_xjal0)), i_xjal0);
        }
        setupInitialConditions_xjal(PedEscalator_xjal.class);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void setupExt_xjal(AgentExtension ext)
    {
        // Only an extension with both spatial metrics and a space type gets its speed set, to 10
        // metres per second.
        if(ext instanceof ExtAgentWithSpatialMetrics && (Object) ext instanceof ExtWithSpaceType)
        {
            ((ExtAgentWithSpatialMetrics)ext).setSpeed(10.0d, MPS);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doStart()
    {
        super.doStart();
        // Lines start before the blocks that feed them and the blocks start in their instantiation
        // order.
        for (Agent _escalatorLines : this.escalatorLines)
        {
              _escalatorLines.start();
        }
        this.pedGoTo_xjal.start();
        this.pedWait_xjal.start();
        this.exitBlock.start();
        this.cancelBlock.start();
        this.enterBlock.start();
        this.selectLineBlock.start();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal()
    {
        // After the superclass sets up plain variables, the pedestrian view is rebuilt over the
        // current list.
        super.setupPlainVariables_xjal();
        initPedestrianView();
    }

    @MireMexInternalCodegenAPI
    private void initPedestrianView()
    {
        pedestrians = Collections.unmodifiableList(pedestrianList);
    }

    /**
     * Returns the owner only when it is an escalators block, otherwise null; the ground and
     * settings lookups below go through it and are null when it is.
     */
    public PedEscalators_xjal get_PedEscalators_xjal()
    {
        Agent _parent0;
        if((_parent0 = getOwner()) instanceof PedEscalators_xjal) return ((PedEscalators_xjal) _parent0);
        return null;
    }

    public PedGround_xjal get_PedGround_xjal()
    {
        PedEscalators_xjal _parent;
        PedGround_xjal _parent0;
        if((_parent = get_PedEscalators_xjal()) != null && (_parent0 = _parent.get_PedGround_xjal()) != null) return _parent0;
        return null;
    }

    public PedSettings get_PedSettings()
    {
        PedEscalators_xjal _parent;
        PedSettings _parent0;
        if((_parent = get_PedEscalators_xjal()) != null && (_parent0 = _parent.get_PedSettings()) != null) return _parent0;
        return null;
    }

    @Override
    public java.util.List<Object> getEmbeddedObjects()
    {
        // Appends the six blocks and the lines population to the superclass list, or to a new list
        // when the superclass gives none.
        java.util.List<Object> _result = super.getEmbeddedObjects();
        if (_result == null) _result = new LinkedList<Object>();
        _result.add(pedGoTo_xjal);
        _result.add(pedWait_xjal);
        _result.add(exitBlock);
        _result.add(cancelBlock);
        _result.add(enterBlock);
        _result.add(selectLineBlock);
        _result.add(escalatorLines);
        return _result;
    }

    @Override
    public AgentList<? extends PedEscalator_xjal> getPopulation()
    {
        return (AgentList<? extends PedEscalator_xjal>) super.getPopulation();
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isLoggingToDB(LoggingType _code) {
        return false;
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onDestroy()
    {
        // Ports and embedded blocks are destroyed first, then every line, and the superclass last.
        out.onDestroy();
        ccl.onDestroy();
        pedGoTo_xjal.onDestroy();
        pedWait_xjal.onDestroy();
        exitBlock.onDestroy();
        cancelBlock.onDestroy();
        enterBlock.onDestroy();
        selectLineBlock.onDestroy();

        for (PedEscalatorLine_xjal line : this.escalatorLines)
        {
              ((Agent)line).onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public List<? extends PedEscalator_xjal> agentsInRange(double range)
    {
        return (List<? extends PedEscalator_xjal>) super.agentsInRange(range);
    }

    public boolean isInsideFlowchartBlock() {
        return false;
    }

    /**
     * Rebuilds the transient list as empty after default deserialization; the read-only view is
     * then rebuilt over it by readCustomData.
     */
    private void readObject(ObjectInputStream ois) throws IOException,
                    ClassNotFoundException {
            ois.defaultReadObject();
            pedestrianList = new LinkedList<T>();
    }

    /**
     * Obstacle at one end of the escalator. Its influence is 0 for pedestrians registered in this
     * block and for everyone when this end is the exit end, and 1 otherwise. Moving up, the upper
     * boundary (atLowerEnd false) is open to all while the lower one stops outsiders; moving down
     * it is the reverse.
     */
    final class BoundarySegment extends PedObstacle implements java.io.Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Holds the enclosing escalator explicitly, so the obstacle reaches it through this field.
         */
        private PedEscalator_xjal escalator = PedEscalator_xjal.this;

        private boolean atLowerEnd;

        BoundarySegment(PedLine line, boolean atLowerEnd)
        {
                super(line);
            this.atLowerEnd = atLowerEnd;
        }

        @Override
        protected final double getInfluence(Agent agent)
        {
            if (escalator.containsPedestrian(agent) || escalator.markup.getMovementDirection() == (atLowerEnd ? EscalatorMovementDirection.DOWN : EscalatorMovementDirection.UP))
            {
                return 0d;
            } else {
                return 1d;
            }

        }

    }

    /**
     * Adapter installed on the markup by loadSettings; each markup call is forwarded to the
     * matching method of the enclosing escalator, and getPeds returns the read-only pedestrian
     * view.
     */
    final class MarkupDataSource implements EscalatorDataSource, java.io.Serializable {
        private static final long serialVersionUID = 1L;
        private PedEscalator_xjal escalator = PedEscalator_xjal.this;

        public final void turnOn()
        {
        escalator.emptyHook();
        }

        public final void turnOff()
        {
        escalator.emptyStaticHook();
        }

        public final void block()
        {
        escalator.blockLines();
        }

        public final void unblock()
        {
        escalator.unblockLines();
        }

        public final void setMovementDirection(EscalatorMovementDirection pp)
        {
        escalator.setLineDirection(pp);
        }

        public final void setSpeed(double pp)
        {
        escalator.setLineSpeed(pp);
        }

        public final java.util.List<? extends Agent> getPeds()
        {
        return escalator.getPeds();
        }

    }

}
