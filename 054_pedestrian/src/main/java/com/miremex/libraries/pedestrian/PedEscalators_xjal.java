/*
 * Moves pedestrians through a group of escalators that is built from an escalator-group markup.
 * loadSettings creates one PedEscalator_xjal for each escalator in the markup. The in port feeds
 * selectEscalatorBlock, which sends each entity to the enterBlock of the escalator chosen for it.
 * Escalators hand riders back through their out and ccl ports into exitBlock and cancelBlock, and
 * those blocks pick an output from the PedEscalator stored in the entity's conf. That conf must be
 * stored by registerAgent before the entity arrives, because the escalator choice and both exit
 * routes read it.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentArrayList;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.Port;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Escalator;
import com.miremex.engine.markup.EscalatorGroup;
import com.miremex.engine.markup.EscalatorMovementDirection;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.libraries.processmodeling.EntityLocationUpdater;
import com.miremex.libraries.processmodeling.SelectOutputIn;
import com.miremex.libraries.processmodeling.SelectOutputOut;

import java.awt.Font;
import java.awt.Graphics2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("all")
public class PedEscalators_xjal<T extends Agent> extends PedBlock_xjal implements EntityLocationUpdater
{
  /**
   * This is the source of the escalator set: emptyStaticHook creates one escalator agent for each
   * escalator that this markup lists.
   */
  public EscalatorGroup markup;

  /**
   * The listener is created once per instance and added to the group manager in loadSettings; it
   * drops cache entries when a group is removed.
   */
  private final PedEscalators_xjal<T>.GroupListener listener = new GroupListener();
  /**
   * Holds per-entity state keyed by the entity. registerAgent fills it and unregisterAgent drops
   * it, and registering the same entity again replaces its conf.
   */
  private LinkedHashMap<T, PedEscalators_xjal<T>.PedEscalatorsConf> confs = new LinkedHashMap<T, PedEscalators_xjal<T>.PedEscalatorsConf>();
  /**
   * Collects the boundaries of all escalators; clearSettings fills it and getObstacles returns
   * this same list.
   */
  private LinkedList<PedObstacle> paths = new LinkedList<PedObstacle>();
  /**
   * Maps each markup escalator to the agent built for it, for use by the CUSTOM choice policy. The
   * map is transient, so readObject resets it to an empty map.
   */
  @MireMexCustomSerialization
  private transient LinkedHashMap<Escalator, PedEscalator_xjal> escalatorsByMarkup = new LinkedHashMap<Escalator, PedEscalator_xjal>();
  /**
   * Caches the escalator already picked for each pedestrian group. An entry is replaced when a
   * member needs the other direction and is removed when the group is removed.
   */
  private LinkedHashMap<PedGroup, PedEscalator_xjal> escalatorsByGroup = new LinkedHashMap<PedGroup, PedEscalator_xjal>();

  @MireMexCustomProposalType(value = MireMexCustomProposalType.Label.POPULATION, customText = "PedEscalator_xjal<T>")
  public PedEscalators_xjal<T>._escalators_Population escalators = new _escalators_Population(this);

  /**
   * The current size is read before instantiation and becomes the new agent's index, because
   * instantiate_escalators_xjal appends the agent to the population. After that the agent's
   * parameters are set, it is built and then started.
   */
  public PedEscalator_xjal<T> add_escalators()
  {
    int size = escalators.size();
    final PedEscalator_xjal<T> agent = instantiate_escalators_xjal(size);
    escalators.callSetupParameters(agent, size);
    escalators.callCreate(agent, size);
    agent.start();
    return agent;
  }

  /**
   * emptyStaticHook uses this variant. The container and markup come from the caller instead of
   * from defaults, and parameters are marked as set, so only the create and start steps follow.
   */
  public PedEscalator_xjal<T> add_escalators(PedEscalators_xjal<T> container, Escalator markup)
  {
    int size = escalators.size();
    final PedEscalator_xjal<T> agent = instantiate_escalators_xjal(size);
    agent.markParametersAreSet();
    agent.container = container;
    agent.markup = markup;
    escalators.callCreate(agent, size);
    agent.start();
    return agent;
  }

  /**
   * Returns false and leaves the agent untouched when it is not in the population; otherwise
   * detaches it from the flowchart and marks it destroyed.
   */
  public boolean remove_escalators(PedEscalator_xjal<T> agent)
  {
    if (!escalators._remove(agent))
    {
      return false;
    }
    agent.removeFromFlowchart();
    agent.setDestroyed();
    return true;
  }

  private void initEscalator(PedEscalator_xjal<T> agent)
  {
    agent.container = this;
    agent.markup = agent._markup_DefaultValue_xjal();
  }

  /**
   * Connects the escalator's out port to exitBlock and its ccl port to cancelBlock, so both blocks
   * must already exist when this runs.
   */
  @MireMexInternalCodegenAPI
  private void buildEscalator(PedEscalator_xjal<T> agent)
  {
    agent.create();
    exitBlock.in.connect(agent.out);
    cancelBlock.in.connect(agent.ccl);
  }

  /**
   * The anonymous subclass only turns off database logging. The new agent is appended to the
   * population here, before any setup or create step runs.
   */
  protected PedEscalator_xjal<T> instantiate_escalators_xjal(int actualNumber)
  {
    PedEscalator_xjal<T> agent = new PedEscalator_xjal<T>(getEngine(), this, escalators) {
      @MireMexInternalCodegenAPI
      private static final long serialVersionUID = -9177734192495297561L;

      @Override
      @MireMexInternalCodegenAPI
      public final boolean isLoggingToDB(LoggingType loggingType)
      {
        return false;
      }
    };
    escalators._add(agent);
    return agent;
  }

  private void initEscalatorAt(PedEscalator_xjal<T> agent, int index)
  {
    initEscalator(agent);
  }

  @MireMexInternalCodegenAPI
  private void createEscalatorAt(PedEscalator_xjal<T> agent, int index)
  {
    buildEscalator(agent);
  }

  /**
   * Receives entities from the out port of every escalator and routes each one through
   * exitOutputOf.
   */
  public SelectOutputIn<Agent> exitBlock;
  protected SelectOutputIn<Agent> instantiate_exitBlock_xjal()
  {
    SelectOutputIn<Agent> agent = new PedEscalators_xjal$2(this, getEngine(), this, null);
    return agent;
  }

  /**
   * Turning off probabilistic routing makes the block's choice method decide the output.
   */
  private void initExitBlock(SelectOutputIn<Agent> agent)
  {
    agent.conditionIsProbabilistic = false;
  }

  @MireMexInternalCodegenAPI
  private void buildExitBlock(SelectOutputIn<Agent> agent)
  {
    agent.create();
  }

  /**
   * Receives entities from the ccl port of every escalator and routes each one through
   * cancelOutputOf.
   */
  public SelectOutputIn<Agent> cancelBlock;
  protected SelectOutputIn<Agent> instantiate_cancelBlock_xjal()
  {
    SelectOutputIn<Agent> agent = new PedEscalators_xjal$3(this, getEngine(), this, null);
    return agent;
  }

  private void initCancelBlock(SelectOutputIn<Agent> agent)
  {
    agent.conditionIsProbabilistic = false;
  }

  @MireMexInternalCodegenAPI
  private void buildCancelBlock(SelectOutputIn<Agent> agent)
  {
    agent.create();
  }

  /**
   * Acts as the entry of the whole block: doCreate maps the in port onto this block's in port, and
   * the block sends each entity to the chosen escalator's enterBlock.
   */
  public SelectOutputIn<T> selectEscalatorBlock;
  protected SelectOutputIn<T> instantiate_selectEscalatorBlock_xjal()
  {
    SelectOutputIn<T> agent = new PedEscalators_xjal$4(this, getEngine(), this, null);
    return agent;
  }

  private void initSelectBlock(SelectOutputIn agent)
  {
    agent.conditionIsProbabilistic = false;
  }

  @MireMexInternalCodegenAPI
  private void buildSelectBlock(SelectOutputIn agent)
  {
    agent.create();
  }

  /**
   * Needs a conf registered for the entity. The output belongs to the PedEscalator stored at
   * registration, not to the escalator agent the entity actually rode.
   */
  SelectOutputOut exitOutputOf(Agent entity)
  {
    PedEscalators_xjal.PedEscalatorsConf conf = (PedEscalators_xjal.PedEscalatorsConf) confs.get(entity);
    return conf.escalator.exitSOO;
  }

  SelectOutputOut cancelOutputOf(Agent entity)
  {
    PedEscalators_xjal.PedEscalatorsConf conf = (PedEscalators_xjal.PedEscalatorsConf) confs.get(entity);
    return conf.escalator.cancelSOO;
  }

  /**
   * Unlike the exit and cancel routes, this resolves an escalator agent through escalatorOf, which
   * may reuse or update the pick cached for the entity's group.
   */
  SelectOutputOut enterOutputOf(T entity)
  {
    PedEscalator_xjal escalator = escalatorOf(entity);
    return escalator.enterBlock;
  }

  /**
   * The direction is computed once here from the PedEscalator; escalatorOf later reuses it both
   * for group reuse and for chooseEscalator.
   */
  final void registerAgent(T agent, PedEscalator escalator)
  {
    PedEscalators_xjal<T>.PedEscalatorsConf conf = new PedEscalatorsConf(escalator);
    conf.direction = conf.escalator.directionOf(agent);
    confs.put(agent, conf);
  }

  final void unregisterAgent(T agent)
  {
    confs.remove(agent);
  }

  /**
   * Sends the cancel to every escalator, whichever one currently holds the entity.
   */
  final void cancelAgent(T entity)
  {
    Iterator iterator = escalators.iterator();
    while (iterator.hasNext())
    {
      PedEscalator_xjal escalator = (PedEscalator_xjal)iterator.next();
      escalator.cancel(entity);
    }
  }

  private void emptyHook()
  {
    Iterator iterator = escalators.iterator();
    while (iterator.hasNext())
    {
      PedEscalator_xjal escalator = (PedEscalator_xjal)iterator.next();
      escalator.cancelAll();
    }
  }

  /**
   * A cached group escalator is reused only if its markup moves in this entity's direction;
   * otherwise the policy picks again and the new pick replaces the group's entry. For example, a
   * group cached on an UP escalator whose next member is registered as DOWN gets a fresh choice,
   * and the group then maps to that DOWN escalator. A policy other than CLOSEST or CUSTOM, or a
   * null pick, ends in a RuntimeException.
   */
  private PedEscalator_xjal escalatorOf(T entity)
  {
    PedEscalators_xjal.PedEscalatorsConf conf = (PedEscalators_xjal.PedEscalatorsConf) confs.get(entity);
    PedGroup group = PedExtensionUtils.getGroup(entity);
    PedEscalator_xjal choice = null;
    // members of a group use the escalator already chosen for their group
    if (group != null)
    {
      choice = escalatorsByGroup.get(group);
      if (choice != null && choice.markup.getMovementDirection() == conf.direction)
      {
        return choice;
      }
      // Dropping the mismatched group pick means that a policy which selects nothing reaches the
      // exception instead of returning the wrong direction.
      choice = null;
    }
    switch (conf.escalator.escalatorChoicePolicy)
    {
    case CLOSEST:
      choice = chooseEscalator(PedExtensionUtils.getLocation(entity), conf.direction);
      if (group != null)
      {
        escalatorsByGroup.put(group, choice);
      }
      break;
    case CUSTOM:
      choice = customEscalator(entity);
      if (group != null)
      {
        escalatorsByGroup.put(group, choice);
      }
      break;
    default:
      break;
    }
    if (choice == null)
    {
      throw new RuntimeException();
    }
    return choice;
  }

  /**
   * The order matters here: escalators are first created from the markup, then their boundaries
   * are gathered into paths, and only then is the group listener added.
   */
  @Override
  final void loadSettings()
  {
    super.loadSettings();
    emptyStaticHook();
    clearSettings();
    getSettings().getGroupManager().addListener(listener);
  }

  /**
   * Creates and starts an agent for each escalator in the markup, loads that agent's settings and
   * records it in escalatorsByMarkup for the CUSTOM policy.
   */
  private void emptyStaticHook()
  {
    Iterator iterator = this.markup.getEscalators().iterator();
    while (iterator.hasNext())
    {
      Escalator escalator = (Escalator)iterator.next();
      PedEscalator_xjal agent = add_escalators(this, escalator);
      agent.loadSettings();
      escalatorsByMarkup.put(escalator, agent);
    }
  }

  /**
   * Keeps only the escalators that move in the given direction and sorts them by
   * EscalatorComparator's estimated cost. At least one escalator must move in that direction,
   * because the fallback reads the first entry of the sorted list.
   */
  private PedEscalator_xjal<T> chooseEscalator(PedPoint2D location, EscalatorMovementDirection direction)
  {
    List<PedEscalator_xjal<T>> list = new ArrayList<PedEscalator_xjal<T>>(
      escalators.size());
    for (PedEscalator_xjal<T> e : escalators)
    {
      if (e.markup.getMovementDirection() == direction)
      {
        list.add(e);
      }
    }
    Collections.sort(list, new EscalatorComparator(location, direction));
    // the nearest escalator that is neither blocked nor stopped, otherwise the nearest one
    for (PedEscalator_xjal<T> e : list)
    {
      if (!e.markup.isBlocked())
        if (e.markup.isRunning())
        {
          return e;
        }
    }
    return list.get(0);
  }


  /**
   * Orders escalators by travelTime measured from a point. The constructor parameter named
   * direction is that origin point, and direction1 is the movement direction.
   */
  final class EscalatorComparator
    implements Comparator<PedEscalator_xjal<?>>
  {
    private PedPoint2D origin;
    private EscalatorMovementDirection direction;

    EscalatorComparator(PedPoint2D direction, EscalatorMovementDirection direction1)
    {
      this.origin = direction;
      this.direction = direction1;
    }

    @Override
    public final int compare(PedEscalator_xjal<?> o1, PedEscalator_xjal<?> o2)
    {
      return compareEscalators(o1, o2);
    }

    private int compareEscalators(PedEscalator_xjal<?> o1, PedEscalator_xjal<?> o2)
    {
      double time1 = travelTime(o1);
      double time2 = travelTime(o2);
      return Double.compare(time1, time2);
    }

    // distance to the entry, increased by 10% for each pedestrian already heading there
    private double travelTime(PedEscalator_xjal<?> escalator)
    {
      // The cost is measured to the up entry point or the down entry point, depending on the
      // direction the comparator was built with.
      PedPoint2D point = this.direction == EscalatorMovementDirection.UP ? escalator.entryPointUp() : escalator.entryPointDown();
      double distance = GeometryHelper.distance(this.origin, point);
      // For example, a distance of 20 with 3 pedestrians in pedGoTo_xjal gives 20 + 20 × 3 × 0.1 =
      // 26. That escalator therefore ranks behind an empty one at distance 25.
      return distance + distance
        * escalator.pedGoTo_xjal.getPeds_2().size()
        * 0.1D;
    }
  }

  /**
   * Returns the paths list itself rather than a copy, so callers see any boundaries added later.
   */
  final List<PedObstacle> getObstacles()
  {
    return paths;
  }

  /**
   * Appends the boundaries of every existing escalator to paths. It must run after emptyStaticHook
   * has created the escalators.
   */
  private void clearSettings()
  {
    for (PedEscalator_xjal escalator : escalators)
    {
      paths.addAll(escalator.getBoundaries());
    }
  }

  /**
   * Asks the entity's PedEscalator for a markup escalator and maps it to its agent through
   * escalatorsByMarkup. A null answer is reported through error, naming the parameter
   * choiceEscalator.
   */
  private PedEscalator_xjal customEscalator(T entity)
  {
    PedEscalators_xjal.PedEscalatorsConf conf = (PedEscalators_xjal.PedEscalatorsConf) confs.get(entity);
    PedEscalator escalator = conf.escalator;
    com.miremex.engine.markup.Escalator markupEscalator = escalator.choiceOf(entity);
    if (markupEscalator == null)
    {
      escalator.error(Messages.ParameterError.PAREMETER_IS_NOT_SPECIFIED.format("choiceEscalator"));
    }
    return escalatorsByMarkup.get(markupEscalator);
  }

  private void removeGroupEscalator(PedGroup group)
  {
    escalatorsByGroup.remove(group);
  }

  /**
   * Restores the default fields and then replaces the transient map with an empty one. Only
   * emptyStaticHook fills that map again.
   */
  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
  {
    in.defaultReadObject();
    escalatorsByMarkup = new LinkedHashMap();
  }

  /**
   * An entity with a registered conf is attributed to its PedEscalator; any other entity is
   * attributed to this block.
   */
  @MireMexInternalAPI
  public FlowchartBlock getFlowchartBlockRepresentative(Agent entity)
  {
    PedEscalators_xjal.PedEscalatorsConf conf = (PedEscalators_xjal.PedEscalatorsConf) confs.get(entity);
    return conf == null ? this : conf.escalator;
  }

  @MireMexInternalAPI
  public FlowchartBlock getFlowchartBlockRepresentative()
  {
    return this;
  }

  /**
   * Forwards the update to every escalator and always reports true.
   */
  public boolean updateCoordinates(Agent agent, boolean block)
  {
    for (PedEscalator_xjal e : escalators)
    {
      e.updateCoordinates(agent, block);
    }
    return true;
  }

  /**
   * Pairs the entity's PedEscalator with its movement direction. The PedEscalator field is
   * transient, so serialization does not write it.
   */
  public class PedEscalatorsConf
    implements Serializable
  {
    private static final long serialVersionUID = 1L;
    @MireMexCustomSerialization
    final transient PedEscalator escalator;
    EscalatorMovementDirection direction;

    PedEscalatorsConf(PedEscalator escalator)
    {
      this.escalator = escalator;
    }
  }

  /**
   * Reacts only to group removal, by dropping that group's cached escalator; all other events are
   * ignored.
   */
  final class GroupListener
    implements PedGroupListener, Serializable
  {
    private static final long serialVersionUID = 1L;

    private GroupListener()
    {
    }

    @Override
    public final void pedAdded(PedGroup group, Agent agent)
    {
    }

    @Override
    public final void pedRemoved(PedGroup group, Agent agent)
    {
    }

    @Override
    public final void leaderChanged(PedGroup group, Agent agent, Agent value)
    {
    }

    @Override
    public final void formationChanged(PedGroup group, FormationState value, FormationState state1)
    {
    }

    @Override
    public final void groupAdded(PedGroup group)
    {
    }

    @Override
    public final void groupRemoved(PedGroup group)
    {
      removeGroupEscalator(group);
    }
  }

  /**
   * Population whose hooks delegate to the enclosing block: instantiation appends to this list,
   * setup applies initEscalator and creation applies buildEscalator. Presentation of its members
   * is disabled.
   */
  public class _escalators_Population extends AgentArrayList<PedEscalator_xjal<T>>
  {
    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = -9177734192495297561L;

    _escalators_Population(Agent owner)
    {
      super(owner);
    }

    @Override
    @MireMexInternalCodegenAPI
    public PedEscalator_xjal<T> instantiateAgent(int actualNumber)
    {
      return PedEscalators_xjal.this.instantiate_escalators_xjal(actualNumber);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void callSetupParameters(PedEscalator_xjal<T> agent, int actualNumber, TableInput table)
    {
      PedEscalators_xjal.this.initEscalator(agent);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void callCreate(PedEscalator_xjal<T> agent, int actualNumber, TableInput table)
    {
      PedEscalators_xjal.this.buildEscalator(agent);
    }

    @MireMexInternalCodegenAPI
    public boolean isPresentationEnabled()
    {
      return false;
    }
  }

  @MireMexInternalCodegenAPI
  private static String[] parameterNames = null;

  @MireMexInternalCodegenAPI
  public EscalatorGroup _markup_DefaultValue_xjal()
  {
    return null;
  }

  /**
   * A value identical to the current one is ignored. Otherwise the method stores it, runs the
   * old-value hook (which is empty here) and then calls onChange.
   */
  public void set_markup(EscalatorGroup theValue)
  {
    if (theValue == markup)
    {
      return;
    }
    com.miremex.engine.markup.EscalatorGroup oldValue = markup;
    markup = theValue;
    onChange_markup_xjal(oldValue);
    onChange();
  }

  protected void onChange_markup()
  {
    onChange_markup_xjal(markup);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_markup_xjal(EscalatorGroup oldValue)
  {
  }

  @Override
  public void setParametersToDefaultValues()
  {
    super.setParametersToDefaultValues();
    markup = _markup_DefaultValue_xjal();
  }

  /**
   * The switch matches the hash first and equals then confirms the name, since different strings
   * can share a hash. With needsUpdate the setter and its change hooks run; without it the field
   * is assigned directly. Any other name goes to the superclass.
   */
  @Override
  public boolean setParameter(String name, Object theValue, boolean needsUpdate)
  {
    switch (name.hashCode())
    {
    case -1081305560:
      if (name.equals("markup"))
      {

        if (needsUpdate)
        {
          set_markup((com.miremex.engine.markup.EscalatorGroup)theValue);
        }
        else
        {
          markup = ((com.miremex.engine.markup.EscalatorGroup)theValue);
        }
        return true;
      }
    }

    return super.setParameter(name, theValue, needsUpdate);
  }

  @Override
  public <T> T getParameter(String name)
  {
    switch (name)
    {
    case "markup":
      return (T)markup;
    }

    return super.getParameter(name);
  }

  @Override
  public String[] getParameterNames()
  {
    // The first call builds the list from the superclass names plus markup and caches it in the
    // static array, so every later call returns that same array.
    String[] theParameter = null;
    if ( (theParameter = parameterNames) == null)
    {

      ArrayList localParameterNames = new ArrayList(Arrays.asList(super.getParameterNames()));
      localParameterNames.add("markup");

      parameterNames = (String[])localParameterNames.toArray(new String[localParameterNames.size()]);
      theParameter = parameterNames;
    }
    return theParameter;
  }

  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors8 = null;

  @Override
  @MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors()
  {
    // The descriptors are built once from the superclass map for this class and then shared by all
    // instances.
    if (elementDescriptors8 == null)
    {
      elementDescriptors8 = createElementDescriptors(super.getElementDesciptors(), PedEscalators_xjal.class);
    }
    return elementDescriptors8;
  }

  @MireMexInternalCodegenAPI
  protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;

  @Override
  public String getNameOf(Agent agent)
  {
    if (agent == exitBlock)
    {
      return "exitBlock";
    }
    if (agent == cancelBlock)
    {
      return "cancelBlock";
    }
    if (agent == selectEscalatorBlock)
    {
      return "selectEscalatorBlock";
    }
    return super.getNameOf(agent);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(Agent agent)
  {
    return super.getAnimationSettingsOf(agent);
  }

  @Override
  public String getNameOf(AgentList<?> list)
  {
    if (list == escalators)
    {
      return "escalators";
    }
    return super.getNameOf(list);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> list)
  {
    return super.getAnimationSettingsOf(list);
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

  @MireMexInternalCodegenAPI
  protected static final Font _ParametersLabel_Font;
  /**
   * Both label fonts refer to the same bold 16-point SansSerif Font object.
   */
  @MireMexInternalCodegenAPI
  protected static final Font _FunctionsLabel_Font = _ParametersLabel_Font = new Font("SansSerif", 1, 16);
  @MireMexInternalCodegenAPI
  protected static final int _ParametersLabel = 2;
  @MireMexInternalCodegenAPI
  protected static final int _FunctionsLabel = 3;
  @MireMexInternalCodegenAPI
  protected static final int _SHAPE_NEXT_ID_xjal = 4;

  @Override
  @MireMexInternalCodegenAPI
  public int[] getShapeGroupContent(int shapeId)
  {
    switch (shapeId)
    {
    case 0:
      return _presentation_content;
    }
    return super.getShapeGroupContent(shapeId);
  }

  /**
   * Combines the parent's shape ids with ids 2 and 3, which getPersistentShape maps to the
   * Parameters and Functions labels.
   */
  @MireMexInternalCodegenAPI
  protected static final int[] _presentation_content = joinArrays_xjal(false, false, PedBlock_xjal._presentation_content, new int[]{ 2, 3 });

  protected ShapeText ParametersLabel;
  protected ShapeText FunctionsLabel;
  @MireMexInternalCodegenAPI
  private void getTopBlock()
  {
    ParametersLabel = new ShapeText(SHAPE_DRAW_2D, false, 70.0D, 60.0D, 0.0D, 0.0D, UtilitiesColor.gray, "Parameters", _ParametersLabel_Font, ALIGNMENT_LEFT);
    FunctionsLabel = new ShapeText(SHAPE_DRAW_2D, false, 370.0D, 60.0D, 0.0D, 0.0D, UtilitiesColor.gray, "Functions", _FunctionsLabel_Font, ALIGNMENT_LEFT);

  }

  @MireMexInternalCodegenAPI
  private static void initStaticsP()
  {
  }

  @Override
  @MireMexInternalCodegenAPI
  public Object getPersistentShape(int shapeId)
  {
    switch (shapeId)
    {
    case 2:
      return ParametersLabel;
    case 3:
      return FunctionsLabel;
    }
    return super.getPersistentShape(shapeId);
  }

  @Override
  @MireMexInternalCodegenAPI
  public String getNameOfShape_xjal(Object shape)
  {
    // Returns null for a null shape or when a name check throws. A shape matching neither label is
    // passed to the superclass.
    if (shape == null)
    {
      return null;
    }
    try
    {
      String res;
      if ((res = checkNameOfShape_xjal(shape, ParametersLabel, "ParametersLabel")) != null)
      {
        return res;
      }
      if ((res = checkNameOfShape_xjal(shape, FunctionsLabel, "FunctionsLabel")) != null)
      {
        return res;
      }
    }
    catch (Exception e)
    {
      return null;
    }
    return super.getNameOfShape_xjal(shape);
  }

  @MireMexInternalCodegenAPI
  private void drawPortIn(Panel _panel_, Graphics2D g, boolean _isPrinting, boolean isFlowchart)
  {
    // Nothing is drawn while printing; the port is drawn only on screen.
    if ((isFlowchart && _isPrinting))
    {
      return;
    }
    if (!_isPrinting)
    {
      drawPort(_panel_, g, 120, -250, -20, 0, "in", in);
    }
    return;
  }

  @MireMexInternalCodegenAPI
  private void drawMarkupParameter(Panel _panel_, Graphics2D g, boolean _isPrinting)
  {
    if (!_isPrinting)
    {
      drawParameter(_panel_, g, 100, 100, 10, 0, "markup", markup, 0);
    }
    return;
  }

  @MireMexInternalCodegenAPI
  private void drawUpdateFunction(Panel _panel_, Graphics2D g, boolean _isPrinting)
  {
    if (!_isPrinting)
    {
      drawFunction(_panel_, g, -500, 420, 10, 0, "updateCoordinates");
    }
    return;
  }

  @Override
  @MireMexInternalCodegenAPI
  public void drawModelElements(Panel _panel_, Graphics2D g, boolean _isPrinting, boolean isFlowchart)
  {
    // The superclass is always drawn in flowchart mode; only the in port drawing sees the caller's
    // isFlowchart.
    super.drawModelElements(_panel_, g, _isPrinting, true);
    drawPortIn(_panel_, g, _isPrinting, isFlowchart);
    drawMarkupParameter(_panel_, g, _isPrinting);
    drawUpdateFunction(_panel_, g, _isPrinting);

  }

  @MireMexInternalCodegenAPI
  private boolean clickMarkup(Panel _panel_, double _mouse_x, double _mouse_y, boolean _isPrinting)
  {
    if (!_isPrinting)
    {
      if (modelElementContains(_mouse_x, _mouse_y, 100, 100))
      {
        _panel_.addInspect(100, 100, this, "markup");
        return true;
      }
    }
    return false;
  }

  @MireMexInternalCodegenAPI
  private boolean clickInPort(Panel _panel_, double _mouse_x, double _mouse_y, boolean _isPrinting, boolean isFlowchart)
  {
    if ((isFlowchart && _isPrinting))
    {
      return false;
    }
    if (!_isPrinting)
    {
      if (modelElementContains(_mouse_x, _mouse_y, 120, -250))
      {
        _panel_.addInspect(120, -250, this, "in");
        return true;
      }
    }
    return false;
  }

  /**
   * Hit tests run in a fixed order, so the first match wins: markup at (100, 100), then the in
   * port at (120, -250). The superclass is then called with isFlowchart forced to true.
   */
  @Override
  @MireMexInternalCodegenAPI
  public boolean onClickModelAt(Panel _panel_, double _mouse_x, double _mouse_y, int _click_counter, boolean _isPrinting, boolean isFlowchart)
  {
    if (clickMarkup(_panel_, _mouse_x, _mouse_y, _isPrinting))
    {
      return true;
    }
    if (clickInPort(_panel_, _mouse_x, _mouse_y, _isPrinting, isFlowchart))
    {
      return true;
    }
    return super.onClickModelAt(_panel_, _mouse_x, _mouse_y, _click_counter, _isPrinting, true);
  }

  /**
   * External entry of the block; doCreate maps it onto selectEscalatorBlock.in.
   */
  public Port<Object, Object> in;
  @Override
  @MireMexInternalCodegenAPI
  public String getNameOf(Port<?, ?> port)
  {
    if (port == in)
    {
      return "in";
    }
    return super.getNameOf(port);
  }

  @MireMexInternalCodegenAPI
  private static final long serialVersionUID = -9177734191169896473L;

  /**
   * Only this constructor creates the three routing blocks; with the other constructors that is
   * left to instantiateBaseStructure_xjal.
   */
  public PedEscalators_xjal(Engine root, Agent owner, AgentList<? extends PedEscalators_xjal> agentList)
  {
    super(root, owner, agentList);
    getTopBlock();
    in = new Port(this);
    instantiateBlocks();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal()
  {
    super.onOwnerChanged_xjal();
  }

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
    exitBlock = instantiate_exitBlock_xjal();
    cancelBlock = instantiate_cancelBlock_xjal();
    selectEscalatorBlock = instantiate_selectEscalatorBlock_xjal();
  }

  @MireMexInternalCodegenAPI
  private static void initStaticsR()
  {
  }

  public PedEscalators_xjal()
  {
    getTopBlock();
    in = new Port(this);
  }

  /**
   * Marks parameters as set before storing markup, which the no-argument constructor does not do.
   */
  public PedEscalators_xjal(EscalatorGroup markup)
  {
    getTopBlock();
    in = new Port(this);
    markParametersAreSet();
    this.markup = markup;
  }

  @MireMexInternalCodegenAPI
  private void addMissingEscalators()
  {
    for (int extraInstanceNumber = this.escalators.size(); extraInstanceNumber < 0; extraInstanceNumber++)
    {
      instantiate_escalators_xjal(extraInstanceNumber);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doCreate()
  {
    super.doCreate();
    addMissingEscalators();
    icon.initialize_xjal(false, true);
    addMissingEscalators();
    // The exit, cancel and select blocks are set up and created before the escalator loop, because
    // buildEscalator connects each escalator's out and ccl ports to exitBlock and cancelBlock.
    initExitBlock(exitBlock);
    buildExitBlock(exitBlock);
    initCancelBlock(cancelBlock);
    buildCancelBlock(cancelBlock);
    initSelectBlock(selectEscalatorBlock);
    buildSelectBlock(selectEscalatorBlock);
    // Entities arriving at this block's in port go straight to the escalator selection.
    in.map((Port) selectEscalatorBlock.in);
    for (int i = 0; i < escalators.size(); i++)
    {
      initEscalatorAt((PedEscalator_xjal)escalators.get(i), i);
      createEscalatorAt((PedEscalator_xjal)escalators.get(i), i);
    }
    setupInitialConditions_xjal(PedEscalators_xjal.class);

  }

  @Override
  @MireMexInternalCodegenAPI
  public void setupExt_xjal(AgentExtension agentExtension)
  {
    // Only an extension that is both ExtAgentWithSpatialMetrics and ExtWithSpaceType gets its
    // speed set, to 10 in MPS.
    if ((agentExtension instanceof ExtAgentWithSpatialMetrics) && ((agentExtension instanceof ExtWithSpaceType)))
    {
      ((ExtAgentWithSpatialMetrics)agentExtension).setSpeed(10, MPS);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doStart()
  {
    super.doStart();
    // Escalators are started before the three routing blocks.
    for (Iterator iterator = escalators.iterator(); iterator.hasNext();)
    {
      Agent agent = (Agent)iterator.next();
      agent.start();
    }
    exitBlock.start();
    cancelBlock.start();
    selectEscalatorBlock.start();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal()
  {
    super.setupPlainVariables_xjal();
  }

  @MireMexInternalCodegenAPI
  private static void initStaticsT()
  {
  }

  public PedGround_xjal get_PedGround_xjal()
  {
    Agent rootAgent;
    // Returns null when the owner is not a PedGround_xjal, and get_PedSettings then returns null
    // as well.
    return (rootAgent = getOwner()) instanceof PedGround_xjal ? (PedGround_xjal)rootAgent : null;
  }

  @SuppressWarnings("unchecked")
  public PedSettings get_PedSettings()
  {
    PedGround_xjal rootAgent;
    return (rootAgent = get_PedGround_xjal()) != null ? rootAgent.get_PedSettings() : null;
  }

  @Override
  public List<Object> getEmbeddedObjects()
  {
    // Starts a new list when the superclass returns none, then appends the population and the
    // three blocks.
    List o;
    if ((o = super.getEmbeddedObjects()) == null)
    {
      o = new LinkedList<Object>();
    }
    o.add(escalators);
    o.add(exitBlock);
    o.add(cancelBlock);
    o.add(selectEscalatorBlock);
    return o;
  }

  @Override
  @SuppressWarnings("unchecked")
  public AgentList<? extends PedEscalators_xjal> getPopulation()
  {
    return (AgentList<? extends PedEscalators_xjal>)super.getPopulation();
  }

  @Override
  @SuppressWarnings("unchecked")
  public List<? extends PedEscalators_xjal> agentsInRange(double radius)
  {
    return (List<? extends PedEscalators_xjal>)super.agentsInRange(radius);
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean isLoggingToDB(LoggingType loggingType)
  {
    return false;
  }

  @Override
  @MireMexInternalCodegenAPI
  public void onDestroy()
  {
    // Destroys the port, each escalator and the three blocks before the superclass teardown runs.
    in.onDestroy();
    for (Iterator iterator = escalators.iterator(); iterator.hasNext();)
    {
      Agent agent = (Agent)iterator.next();
      agent.onDestroy();
    }
    exitBlock.onDestroy();
    cancelBlock.onDestroy();
    selectEscalatorBlock.onDestroy();
    super.onDestroy();
  }
}
