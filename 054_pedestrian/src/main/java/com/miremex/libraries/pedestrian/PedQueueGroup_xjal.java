/*
 * Keeps a row of agents standing side by side at one spot and moves them onto it. addAgent appends
 * an agent and rebuilds every lateral offset from the agents' diameters, so the row stays centred
 * on the group's position. updatePositions then turns each stored offset into a world position
 * through computePosition, using the group's rotation. hasRoomFor checks a newcomer against the
 * width recorded at the last addAgent and against the maxLength set by the one-argument
 * constructor. The remaining members hook the agent into the engine's views and shapes, and find
 * enclosing blocks through the owner when that owner is a PedQueuePathPM_xjal.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.Position;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ViewArea;

import java.awt.Graphics2D;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PedQueueGroup_xjal<T extends Agent>
extends Agent
{
  /**
   * Agents in the order they were added; this order fixes each agent's slot from one end of the
   * row to the other.
   */
  private LinkedList<T> agents = new LinkedList();
  /**
   * Offset of each agent from the group centre along the row, in pixels of that agent's space;
   * updateOffsets rewrites an entry for every listed agent.
   */
  private LinkedHashMap<T, Double> offsets = new LinkedHashMap();
  /**
   * Width budget used by hasRoomFor; only the one-argument constructor assigns it, so it is zero
   * after the other constructors.
   */
  private double maxLength;
  /**
   * Sum of diameter + 0.15 over the agents as of the last updateOffsets, in the meter units that
   * the toPixels call assumes.
   */
  private double usedLength;
  private double length;
  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors = null;
  @MireMexInternalCodegenAPI
  protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;
  /**
   * Default view area anchored at the origin with top-left alignment and zoom 1; getViewAreas
   * registers it under "_origin_VA".
   */
  public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0.0D, 0.0D, ViewArea.TOP_LEFT, ViewArea.SPECIFIED_ZOOM, 1.0D, 100.0D, 100.0D);
  @MireMexInternalCodegenAPI
  protected static final int _SHAPE_NEXT_ID_xjal = 1;
  @MireMexInternalCodegenAPI
  protected static final int _presentation = 0;
  @MireMexInternalCodegenAPI
  protected static final int _icon = -1;
  protected ShapeTopLevelPresentationGroup presentation;
  protected ShapeGroup icon;
  @MireMexInternalCodegenAPI
  private static final long serialVersionUID = 2495734483348391970L;
  
  @Override
  @MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors()
  {
    // The map is built once, from the parent's descriptors plus this class, and then cached in the
    // static field, so every instance shares it.
    if (elementDescriptors == null)
    {
      Map<String, IElementDescriptor> _parent = super.getElementDesciptors();
      
      Class<?> __me = PedQueueGroup_xjal.class;
      
      elementDescriptors = createElementDescriptors(_parent, __me);
    }
    

    return elementDescriptors;
  }
  
  /**
   * Sets each agent's position, rotation and vertical rotation from computePosition, relative to
   * the group's current position. Every listed agent must already have an offset from addAgent.
   */
  final void updatePositions()
  {
    Position queuePos = getPosition();
    
    for (Agent ped : agents)
    {
      Agent p = ped;
      
      Position pos = computePosition((T) p, queuePos);
      p.setXYZ(pos.getX(), pos.getY(), pos.getZ());
      p.setRotation(pos.rotation);
      p.setVerticalRotation(pos.verticalRotation);
    }
  }
  
  /**
   * Rebuilding all offsets after the append keeps the row centred: two equal agents of slot width
   * d sit at -d/2 and +d/2, and adding a third moves them to -d, 0 and +d.
   */
  final void addAgent(T ped) {
    agents.add(ped);
    updateOffsets();
  }
  
  /**
   * Only removes the agent from the list; offsets and usedLength are rebuilt on the next addAgent.
   */
  final void removeAgent(T ped) {
    agents.remove(ped);
  }
  
  // lateral offset of each pedestrian, centred on the group position
  private void updateOffsets() {
    // Each agent takes diameter + 0.15 along the row, and its offset is the centre of its slot
    // minus half the total. For example, two agents of diameter 0.45 give slots of 0.6 and a total
    // of 1.2, so the offsets are 0.3 - 0.6 = -0.3 and 0.9 - 0.6 = +0.3 meters.
    usedLength = computeTotalWidth();
    computeMaxLength();
    
    double half = usedLength * 0.5D;
    double sum = 0.0D;
    
    for (Agent ped : agents)
    {
      Agent p = ped;
      
      double width = PedExtensionUtils.getDiameter2(p);
      double d = width + 0.15D;
      // The scale of the agent's own space converts the offset from meters, so the map holds pixel
      // values.
      offsets.put((T) p, Double.valueOf(p.getSpace().getScale().toPixels(sum + d * 0.5D - half, METER)));
      
      sum += d;
    }
  }
  
  final List<T> getAgents()
  {
    return agents;
  }
  
  /**
   * Places the offset on the local y axis, turns it by the group's rotation and shifts it to the
   * group's x and y. z and both rotations are copied from the group, so every agent in the row
   * faces the same way. If the agent has no entry in offsets, unboxing the null result throws a
   * NullPointerException.
   */
  final Position computePosition(T pedestrian, Position queuePos)
  {
    double offset = offsets.get(pedestrian).doubleValue();
    
    PedPoint2D p = new PedPoint2D(0.0D, offset);
    com.miremex.libraries.pedestrian.PedShapeFactory.rotate(p, queuePos.rotation);
    com.miremex.libraries.pedestrian.PedShapeFactory.translate(p, queuePos.x, queuePos.y);
    return new Position(p.getX(), p.getY(), queuePos.z, queuePos.rotation, queuePos.verticalRotation);
  }
  
  /**
   * Returns the largest diameter among the agents plus a 0.25 margin; with no agents it returns
   * 0.25.
   */
  final double computeMaxLength()
  {
    double max = 0.0D;
    for (T ped : agents)
    {
      T p = ped;
      double diameter = PedExtensionUtils.getDiameter2(p);
      if (diameter > max)
        max = diameter;
    }
    return max + 0.25D;
  }
  
  /**
   * Uses the same slot width of diameter + 0.15 that updateOffsets steps by, so the row spans
   * exactly this total; an empty list gives 0.
   */
  private double computeTotalWidth() {
    double len = 0.0D;
    for (Agent ped : agents)
    {
      Agent p = ped;
      len += PedExtensionUtils.getDiameter2(p) + 0.15D;
    }
    
    return len;
  }
  
  /**
   * An empty group accepts any agent, whatever maxLength is. Otherwise the newcomer's slot is
   * added to usedLength and must fit within maxLength plus a 0.3 tolerance. With maxLength 1.0 and
   * one agent of diameter 0.4 (usedLength 0.55), a second of 0.4 needs 1.1 and fits; after it is
   * added, a third would need 1.65 and is refused.
   */
  final boolean hasRoomFor(T ped) {
    if (agents.isEmpty()) {
      return true;
    }
    
    double diameter = PedExtensionUtils.getDiameter2(ped);
    
    double newTotalLength = usedLength + diameter + 0.15D;
    return maxLength + 0.3D >= newTotalLength;
  }
  

  @Override
  @MireMexInternalCodegenAPI
  public int getViewAreas(Map<String, ViewArea> areas)
  {
    // A null map is allowed: nothing is stored, but the count still includes this class's single
    // view area plus the parent's.
    if (areas != null)
    {
      areas.put("_origin_VA", _origin_VA);
    }
    return 1 + super.getViewAreas(areas);
  }
  

  @MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined()
  {
    return false;
  }
  

  @Override
  @MireMexInternalCodegenAPI
  public boolean isEmbeddedAgentPresentationVisible(Agent agent)
  {
    return super.isEmbeddedAgentPresentationVisible(agent);
  }
  

  @Override
  @MireMexInternalCodegenAPI
  public Object getPersistentShape(int shape_id)
  {
    // Ids -1 and 0 are the _icon and _presentation constants; any other id goes to the parent.
    switch (shape_id)
    {
    case -1: 
      return icon;
    
    case 0: 
      return presentation;
    }
    return super.getPersistentShape(shape_id);
    
  }
  


  @Override
  @MireMexInternalCodegenAPI
  public String getNameOfShape_xjal(Object shape)
  {
    if (shape == null) {
      return null;
    }
    
    String name = null;
    
    // Checks the presentation before the icon; an exception while matching returns null instead of
    // falling back to the parent.
    try
    {
      name = checkNameOfShape_xjal(shape, presentation, "presentation");
      if (name != null) { return name;
      }
      name = checkNameOfShape_xjal(shape, icon, "icon");
      if (name != null) { return name;
      }
    }
    catch (Exception ex) {
      return null;
    }
    
    return super.getNameOfShape_xjal(shape);
  }
  


  @Override
  @MireMexInternalCodegenAPI
  public void drawModelElements(Panel panel, Graphics2D g, boolean generate3dView, boolean asEmbedded)
  {
    // The asEmbedded argument is ignored and true is always passed on, so the parent draws this
    // agent as embedded.
    super.drawModelElements(panel, g, generate3dView, true);
  }
  

  @Override
  @MireMexInternalCodegenAPI
  public boolean onClickModelAt(Panel panel, double x, double y, int modifiers, boolean generate3dView, boolean asEmbedded)
  {
    // As in drawModelElements, clicks are always handled as if the agent were embedded.
    return super.onClickModelAt(panel, x, y, modifiers, generate3dView, true);
  }
  
  public PedQueueGroup_xjal(Engine __engine, Agent __owner, AgentList<? extends PedQueueGroup_xjal> p)
  {
    super(__engine, __owner, p);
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
  }
  


  @MireMexInternalCodegenAPI
  private void initPlaceholder() {}
  

  @MireMexInternalCodegenAPI
  private static void staticInitPlaceholder() {}
  

  public PedQueueGroup_xjal() {}
  

  @Override
  @MireMexInternalCodegenAPI
  public void doCreate()
  {
    super.doCreate();
    

    // These shapes are created only here, so getPersistentShape and getNameOfShape_xjal see null
    // for them until doCreate has run.
    presentation = new ShapeTopLevelPresentationGroup(this, true, 0.0D, 0.0D, 0.0D, 0.0D, new Object[0]);
    icon = new ShapeGroup(this, true, 0.0D, 0.0D, 0.0D, new Object[0]);
    
    setupInitialConditions_xjal(PedQueueGroup_xjal.class);
  }
  

  @MireMexInternalCodegenAPI
  public void setupExt_xjal(AgentExtension extension)
  {
    // A speed of 10 m/s is set only when the extension supports both spatial metrics and a space
    // type; other extensions are left unchanged.
    if ((extension instanceof ExtAgentWithSpatialMetrics)) {
      ExtAgentWithSpatialMetrics _space_ = (ExtAgentWithSpatialMetrics)extension;
      if ((extension instanceof ExtWithSpaceType))
        _space_.setSpeed(10.0D, MPS);
    }
  }
  

  @Override
  @MireMexInternalCodegenAPI
  public void doStart()
  {
    super.doStart();
  }
  

  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal() {}
  

  @MireMexInternalCodegenAPI
  private static void staticResetPlaceholder() {}
  

  /**
   * Returns non-null only while the owner is a PedQueuePathPM_xjal. Each get_ lookup below starts
   * from this method and returns null when it does.
   */
  public PedQueuePathPM_xjal get_PedQueuePathPM_xjal()
  {
    Agent __owner = getOwner();
    if ((__owner instanceof PedQueuePathPM_xjal)) {
      return (PedQueuePathPM_xjal)__owner;
    }
    return null;
  }
  

  /**
   * Returns null when there is no such owner or when the owner has no queue.
   */
  public PedQueue_xjal get_PedQueue_xjal()
  {
    com.miremex.libraries.pedestrian.PedQueuePathPM_xjal context = get_PedQueuePathPM_xjal();
    if (context != null)
    {
      com.miremex.libraries.pedestrian.PedQueue_xjal x = context.get_PedQueue_xjal();
      if (x != null)
      {
        return x;
      }
    }
    return null;
  }
  
  public PedService_queue_xjal get_PedService_queue_xjal()
  {
    com.miremex.libraries.pedestrian.PedQueuePathPM_xjal context = get_PedQueuePathPM_xjal();
    if (context != null)
    {
      PedService_queue_xjal x = context.get_PedService_queue_xjal();
      if (x != null)
      {
        return x;
      }
    }
    return null;
  }
  
  public PedServices_xjal get_PedServices_xjal()
  {
    com.miremex.libraries.pedestrian.PedQueuePathPM_xjal context = get_PedQueuePathPM_xjal();
    if (context != null)
    {
      com.miremex.libraries.pedestrian.PedServices_xjal x = context.get_PedServices_xjal();
      if (x != null)
      {
        return x;
      }
    }
    return null;
  }
  
  public PedGround_xjal get_PedGround_xjal()
  {
    com.miremex.libraries.pedestrian.PedQueuePathPM_xjal context = get_PedQueuePathPM_xjal();
    if (context != null)
    {
      com.miremex.libraries.pedestrian.PedGround_xjal x = context.get_PedGround_xjal();
      if (x != null)
      {
        return x;
      }
    }
    return null;
  }
  
  public com.miremex.libraries.pedestrian.PedSettings get_PedSettings()
  {
    com.miremex.libraries.pedestrian.PedQueuePathPM_xjal context = get_PedQueuePathPM_xjal();
    if (context != null)
    {
      com.miremex.libraries.pedestrian.PedSettings x = context.get_PedSettings();
      if (x != null)
      {
        return x;
      }
    }
    return null;
  }
  

  @Override
  public AgentList<? extends PedQueueGroup_xjal> getPopulation()
  {
    return super.getPopulation();
  }
  

  @Override
  public List<? extends PedQueueGroup_xjal> agentsInRange(double range)
  {
    return super.agentsInRange(range);
  }
  

  @MireMexInternalCodegenAPI
  public boolean isLoggingToDB(LoggingType type)
  {
    return false;
  }
  
  /**
   * This is the only constructor that sets maxLength. It leaves engine and owner to the parent's
   * no-argument constructor.
   */
  PedQueueGroup_xjal(double m) { maxLength = m; }
}
