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
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.Port;
import com.miremex.engine.elements.IElementDescriptor;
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
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** 
 * <h2>
 * Description
 * </h2>
 *
 * Flowchart block that receives entities through its {@link #in} port.
 *
 * <p>
 *
 * Subclasses may override {@link #isOpen} to define whether entities
 * arriving at the port are processed, {@link #forwardImmediatelyToOutput}
 * and {@link #outputBlock} to forward arriving entities to an
 * {@link OutputBlock}, and {@link #receiveImmediately} to receive them
 * at once.
 *
 * <p>
 *
 * The {@link #onAtEnter}, {@link #onCancelEnter} and {@link #onEnter}
 * callbacks are invoked on an entry request, on its cancellation
 * and on the receipt of the entity.
 *
 * @param <T> the type of received entities
 * @see InPort
 */
@MireMexInternalAPI public class InputBlock<T extends Agent> extends DEBlock 
{  

  /**
   * The number of entities waiting.
   */
  public int nPendingEntities;

  /**
   * Returns <code>true</code> in base class <code>InputBlock</code>.
   *
   * <p>
   *
   * While the block is closed, entities arriving at the {@link #in} port
   * are counted as pending but neither forwarded nor received immediately.
   *
   * @return <code>true</code>
   */
  public boolean isOpen(){
    // The base block is always open. A subclass returning false here leaves arriving entities
    // pending.
    return true;
  }

  /**
   * Defines logic to forward entity from connected OutPort directly to some block that is embedded into this input block
   * @param entity
   * @param fromNotification
   */
  public boolean forwardImmediatelyToOutput(T entity , boolean fromNotification){
    return false; // false in base class InputBlock
  }

  /**
   * Fast access to the embedded block where it is desirable
   * to forward the entities.
   */
  public OutputBlock outputBlock(T entity , boolean fromNotification){
    // A null result is acceptable only while forwardImmediatelyToOutput returns false for the same
    // entity.
    return null; // effectively disabled in base class InputBlock
  }

  /**
   * Defines whether an arriving entity that is not forwarded is received immediately.
   */
  public boolean receiveImmediately(T entity , boolean fromNotification){
    // Consulted only when the block is open and the entity is not forwarded.
    return false; // false in base class InputBlock
  }

  /**
   * Notifies about a request to enter the block.
   *
   * @param entity a transferred agent that is to enter the block.
   */
  public void onAtEnter(T entity){}

  /**
   * Notifies that a request of an agent to enter the block was cancelled.
   *
   * @param entity the agent that was not transferred 
   */
  public void onCancelEnter(T entity , boolean fromNotification){}  

  /**
   * Is called when the entity is received.
   *
   * @param entity the transferred agent 
   */
  public void onEnter(T entity , boolean fromNotification){}

  /**
   * Specifies initial settings of default parameters. 
   */
  @Override
  public void setParametersToDefaultValues(){
    super.setParametersToDefaultValues();
  }

  // codegen:elementdescriptor start
  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors;

  @MireMexInternalCodegenAPI
  @Override
  public Map<String, IElementDescriptor> getElementDesciptors(){
    // The descriptor map is static, so it is built on the first call and then shared by every
    // InputBlock instance.
    if (elementDescriptors == null){
      elementDescriptors = createElementDescriptors(super.getElementDesciptors(),  InputBlock.class);
    }
    return elementDescriptors;
  }
  // codegen:elementdescriptor end

  // ================
  // SELECT OUTPUT

  /**
   * Lets the block receive an entity <i>immediately</i>.
   *
   * @return the received agent, or <code>null</code> if the block is closed
   */
  public T receiveEntity( boolean fromNotification ) {
     // Returns null without touching the port while the block is closed. The cast to T is
     // unchecked.
     if (isOpen())
       return (T) in.receiveAnyEntity(fromNotification);
     return null;
  }

  /**
   * Returns the number of entities waiting in the input block.
   *
   * @return the number of waiting entities
   */
  public int countPendingEntities() {
    // Returns the counter kept by transferEntity and the port callbacks, which can differ from
    // count().
    return nPendingEntities;
  }
  /**
   * Receives an agent from one of the given ports.
   * 
   * @param selectOutFrom list of ports to receive the agent from
   * @return the agent, or <code>null</code> if the block is closed
   *
   */
  public T receiveEntity(List<DEPort> selectOutFrom, boolean fromNotification) {
    // Same closed check as the single-argument overload, but the receipt is restricted to the
    // given ports.
    if (isOpen())
      return (T) in.receiveAnyEntity(selectOutFrom, fromNotification);
    return null;
  }
  /**
 * Returns the number of agents counted by the {@link #in} port.
  */
   public int count() {
   // in.count() is narrowed to int. This is the port's own count, not nPendingEntities. It is also
   // the number shown by the iconInfoIn text and the one that picks the background colour.
   return (int)in.count();
   }
 
  /**
   * Receives the waiting agents until none is pending or none can be received.
   *
   * @return the number of received entities
   */
  public int receivePendingEntities(boolean fromNotification) {
    int n = 0;
    // A null result ends the loop. A closed block therefore returns 0 at once even with entities
    // pending, and the returned number can be below the pending count at the start.
    while(countPendingEntities() > 0) {
      T agent = receiveEntity(fromNotification);
      if (agent == null) break;
      else n++;
    }
      return n;
  }

  // ================
  // INPUT BLOCK

  /**
   * Lets the block receive the given entity <i>immediately</i>.
   *
   * @param entity the entity to receive
   */
    public void receiveEntity(T entity) {
    // Unlike the overloads above, this does not consult isOpen, so it receives the entity even
    // while the block is closed.
    in.receiveImmediately(entity);
  }

  /**
   * Lists the blocks connected to the {@link #in} port.
   *
   * @return the unmodifiable list of connected blocks
   */
  public List<FlowchartBlock> getConnectedBlocks(){
    // The list is built on the first call and then kept. The field is private and set nowhere
    // else, so ports connected after that first call are not reflected. The unmodifiable wrapper
    // keeps callers from altering the cached list.
    if (connectedBlocks == null) {
      List<OutPort> ports = in.getConnectedOutPorts();
      List<FlowchartBlock> blocks = new ArrayList<>(ports.size());
      for (OutPort port : ports) {
        // Each entry is the representative block of a connected out port, in the order the port
        // returns them.
        blocks.add(port.getFlowchartBlockRepresentative());
      }
      connectedBlocks = Collections.unmodifiableList(blocks);
    }
    return connectedBlocks;
  }

  /**
   * Returns true if the {@link #in} port is receiving an entity.
   *
   * @return true if the in port is receiving an entity
   */
  public boolean isReceivingEntity() {
    return in.isBusy();
  }

  /**
   * Returns the default {@link FlowchartActivityType} for the agents residing in the block.
   * @return {@link FlowchartActivityType#WAIT}
   */
  @Override
  @MireMexInternalAPI
  public FlowchartActivityType defaultAgentActivityType() {
    return FlowchartActivityType.WAIT;
  }  

  private List<FlowchartBlock> connectedBlocks;

  @MireMexInternalCodegenAPI
  private static short layoutFlags = (short) 0x00000000;

  public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0, 0, ViewArea.TOP_LEFT, ViewArea.SPECIFIED_ZOOM, 1, 100, 100);
  private static int infoInShapeId         = 1;

  private static int iconInfoShapeId       = 2;

  private static int backgroundShapeId     = 3;

  private static int polylineShapeId       = 4;

  private static int decoratorInShapeId    = 5;

  private static int indicatorsShapeId     = 6;

  @MireMexInternalCodegenAPI private static int nextShapeId = 7;

  @MireMexInternalCodegenAPI private static int[] noShapeGroup = new int[0];

  private static int counterBase = 0;

  // children of the root group
  @MireMexInternalCodegenAPI private static int[] rootShapeGroup = new int[]{2, 3, 4, 6};

  private static int noneShapeId           = -1;

  @MireMexInternalCodegenAPI private static int[] infoInShapeGroup = new int[]{1};

  @MireMexInternalCodegenAPI private static int[] decoratorShapeGroup = new int[]{5};

  @MireMexInternalCodegenAPI private static double[] backgroundPointsDx = buildBackgroundPointsDx();

  @MireMexInternalCodegenAPI private static double[] backgroundPointsDy = buildBackgroundPointsDy();

  @MireMexInternalCodegenAPI private static double[] polylinePointsDx = buildPolylinePointsDx();

  @MireMexInternalCodegenAPI private static double[] polylinePointsDy = buildPolylinePointsDy();

  /**
   * The entity port where entities are received.
   */
  public InPort in = new InPort(this) {
    // Fixes the serialized form of the anonymous port class.
    private static final long serialVersionUID = 3899672731155574296L;

    /**
     * Handles a request of the entity to enter the block.
     * The entity is counted as pending, then, if the block is open, it is either
     * forwarded to the {@link OutputBlock} returned by {@link InputBlock#outputBlock}
     * or, if {@link InputBlock#receiveImmediately} allows it, received at once.
     * @param entity
     * @param fromNotification
     */
    @Override
    final void transferEntity(Agent entity, boolean fromNotification) {
      // onAtEnter runs before the pending count is raised, so the callback still sees the count
      // without this entity. With 2 entities already waiting it reads 2, and the count is 3 right
      // after.
      InputBlock.this.onAtEnter((T) entity);
      // The entity is counted even when the block turns out to be closed. A closed block therefore
      // keeps a pending count above zero until a receipt or a cancellation lowers it.
      InputBlock.this.nPendingEntities++;
      // While closed, the entity is neither forwarded nor received; it stays pending and this
      // method simply returns.
      if( !InputBlock.this.isOpen() ) {
        return;
      }
      // Forwarding takes precedence over immediate receipt. When this returns true,
      // receiveImmediately is not consulted for this entity.
      if( InputBlock.this.forwardImmediatelyToOutput((T) entity, fromNotification) ) {
        // the output block transfers the entity further
        OutputBlock outputBlock = InputBlock.this.outputBlock((T) entity, fromNotification);
        // A subclass returning true from forwardImmediatelyToOutput must also override outputBlock
        // with a non-null result, because the base version returns null and this branch then
        // reports an error.
        if( outputBlock == null ){
          InputBlock.this.error(Messages.format(Messages.nullReturnedBy, "outputBlock"));
        }
        // The entity is only announced to the output block here before returning. The pending
        // count stays raised until the port reports a receipt or a cancellation.
        outputBlock.forwardReadyEntityNotification(entity);
        return;
      }
      // otherwise the entity stays pending until it is received explicitly
      if( InputBlock.this.receiveImmediately((T) entity, fromNotification) ) {
        InputBlock.this.in.receiveImmediately(entity);
      }
    }

    /**
     * Called when the entry request of the entity is cancelled.
     * @param entity the entity that does not enter
     */
    @Override
    final void onEntityEntered(Agent entity, boolean fromNotification) {
      // The count is lowered before onCancelEnter runs, so the callback already sees the value
      // without this entity.
      InputBlock.this.nPendingEntities--;
      InputBlock.this.onCancelEnter((T) entity, fromNotification);
    }

    /**
     * Called when the entity is received.
     * @param entity
     */
    @Override
    final void onEntityReceived(Agent entity, boolean fromNotification) {
      // The count is lowered before onEnter runs, so the callback sees the value without the
      // entity just received.
      InputBlock.this.nPendingEntities--;
      InputBlock.this.onEnter((T) entity, fromNotification);
    }
  };

  @MireMexInternalCodegenAPI
  @Override
  public int getViewAreas(Map<String, ViewArea> map) {
    // A null map lets callers only count the view areas. The result adds this block's single area
    // to the superclass count.
    if (map != null) {
      map.put("_origin_VA", _origin_VA);
    }
    return 1 + super.getViewAreas(map);
  }

  @MireMexInternalCodegenAPI public boolean isPublicPresentationDefined(){
    return false;
  }

  @MireMexInternalCodegenAPI@Override public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
    return super.isEmbeddedAgentPresentationVisible(agent);
  }

  /**
   * Create array of x coordinates of background path points
   */
  private static double[] buildBackgroundPointsDx(){
    // Nine offsets, matching getShapeNPoints for shape 3. Added to the shape position (50, 40),
    // they span x 50 to 75 and y 40 to 60, and isShapeClosed joins the last point back to the
    // first.
    double points[] = new double[9];
    points[0] = 0;
    points[1] = 25;
    points[2] = 17;
    points[3] = 22;
    points[4] = 18;
    points[5] = 24;
    points[6] = 21;
    points[7] = 25;
    points[8] = 0;
    return points;
  }

  /**
   * Create array of y coordinates of background path points
   */
  private static double[] buildBackgroundPointsDy(){
    double points[] = new double[9];
    points[0] = 0;
    points[1] = 0;
    points[2] = 4;
    points[3] = 6;
    points[4] = 10;
    points[5] = 13;
    points[6] = 17;
    points[7] = 20;
    points[8] = 20;
    return points;
  }

  /**
   * Create array of x coordinates of polyline path points
   */
  private static double[] buildPolylinePointsDx(){
    // Three offsets, matching getShapeNPoints for shape 4. From the position (59, 45) they draw a
    // white, 2-wide chevron through (59, 45), (64, 50) and (59, 55).
    return new double[]{0, 5, 0};
  }

  /**
   * Create array of y coordinates of polyline path points
   */
  private static double[] buildPolylinePointsDy(){
    return new double[]{0, 5, 10};
  }

  // codegen:embeddedcounter start
  @MireMexInternalCodegenAPI
  private static Color defaultColor = new Color(0xFF529FD3, true);

  @MireMexInternalCodegenAPI
  @Override
  public boolean onShapeClick(int shapeId, int clickCount, double x, double y){
    switch (shapeId){
      // Clicking the info group only hides the counters, then falls through to return false.
      case 2: // iconInfo
      {        
        setCountersVisible(false); //auto-generated code, don't edit
        break;
      }
      case 3: // iconBackground
      {
        // Clicking the background toggles the counters. Both branches report the click as not
        // consumed.
        if (!isCountersVisible()){
          setCountersVisible(true); //auto-generated code, don't edit
          return false;
        }     
        setCountersVisible(false); //auto-generated code, don't edit
        return false;
      }
      default: 
      {
        return super.onShapeClick(shapeId, clickCount, x, y);
      }
    }
    return false;
  }

  @MireMexInternalCodegenAPI
  @Override
  public int[] getShapeGroupContent(int parentId){
    // Group ids must agree with the other shape switches. The root holds 2, 3, 4 and 6, iconInfo
    // (2) holds the text 1, and iconIndicators (6) holds the decorator 5.
    switch (parentId){
      case -1: // root
      {
         return rootShapeGroup;
      }
      case 2: // iconInfo
      {
         return infoInShapeGroup;
      }
      case 6: // iconIndicators
      {
         return decoratorShapeGroup;
      }
      case 0: 
      {
         return noShapeGroup;
      }
      default: 
      {
        return super.getShapeGroupContent(parentId);
      }
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public String getNameOfShape(int shapeId){
    switch (shapeId){
      case 1: 
      {
        return "iconInfoIn";
      }
      case 2: 
      {
        return "iconInfo";
      }
      case 3: 
      {
        return "iconBackground";
      }
      case 4: 
      {
        return "polyline1";
      }
      case 5: 
      {
        return "decoratorIn";
      }
      case 6: 
      {
        return "iconIndicators";
      }
      default: 
      {
        return super.getNameOfShape(shapeId);
      }
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public ShapeType getShapeType(int shapeId){
    switch (shapeId){
      case 2: // iconInfo
      {
         return SHAPE_GROUP;
      }
      case 1: // iconInfoIn
      {
         return SHAPE_TEXT;
      }
      case 3: // iconBackground
      {
         return SHAPE_POLYLINE;
      }
      case 4: // polyline1
      {
         return SHAPE_POLYLINE;
      }
      case 5: // decoratorIn
      {
         return SHAPE_OVAL;
      }
      case 6: // iconIndicators
      {
         return SHAPE_GROUP;
      }
      case -1: // root
      {
         return SHAPE_GROUP;
      }
      case 0: 
      {
         return SHAPE_GROUP;
      }
      default: 
      {
        return super.getShapeType(shapeId);
      }
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public boolean isShapeVisible(int shapeId){
    switch (shapeId){
      case 2: // iconInfo
      {
        return isCountersVisible();
      }
      case 5: // decoratorIn
      {
        // The pending decorator appears only when port state animation is on and at least one
        // entity is pending.
        if(isPortStateAnimated() && countPendingEntities() > 0){
          return true;
        }
        return false;
      }
      default: 
      {
        return super.isShapeVisible(shapeId);
      }
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public double getShapeX(int shapeId, int shapeNumber){
    switch (shapeId){
      case 5: // decoratorIn
      {
        return 0;
      }
      case 2: // iconInfo
      {
        return 50;
      }
      case 1: // iconInfoIn
      {
        return -1;
      }
      case 3: // iconBackground
      {
        return 50;
      }
      case 4: // polyline1
      {
        return 59;
      }
      case 6: // iconIndicators
      {
        return 50;
      }
      default: 
      {
        return super.getShapeX(shapeId, shapeNumber);
      }
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public double getShapeY(int shapeId, int shapeNumber){
    switch (shapeId){
      case 3: // iconBackground
      {
        return 40;
      }
      case 4: // polyline1
      {
        return 45;
      }
      case 2: // iconInfo
      {
        return 50;
      }
      case 1: // iconInfoIn
      {
        return 0;
      }
      case 5: // decoratorIn
      {
        return 0;
      }
      case 6: // iconIndicators
      {
        return 50;
      }
      default: 
      {
        return super.getShapeY(shapeId, shapeNumber);
      }
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public Color getShapeLineColor(int shapeId, int shapeNumber){
    switch (shapeId){
      case 5: // decoratorIn
      {
        return null;
      }
      case 3: // iconBackground
      {
        return null;
      }
      case 4: // polyline1
      {
        return com.miremex.engine.presentation.UtilitiesColor.white;
      }
      default: 
      {
        return super.getShapeLineColor(shapeId, shapeNumber);
      }
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public Color getShapeFillColor(int shapeId, int shapeNumber){
    switch (shapeId){
      case 1: // iconInfoIn
      {
        return com.miremex.engine.presentation.UtilitiesColor.blue;
      }
      case 5: // decoratorIn
      {
        return IndicatorColors.pendingColor;
      }
      case 3: // iconBackground
      {
        // The background fill depends only on whether the port count is above zero.
        return IndicatorColors.stateColor(in.count() > 0);
      }
      default: 
      {
        return super.getShapeFillColor(shapeId, shapeNumber);
      }
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public LineStyle getShapeLineStyle(int shapeId, int shapeNumber){
    switch (shapeId){
      case 4: // polyline1
      {
        return LINE_STYLE_SOLID;
      }
      case 3: // iconBackground
      {
        return LINE_STYLE_SOLID;
      }
      case 5: // decoratorIn
      {
        return LINE_STYLE_SOLID;
      }
      default: 
      {
        return super.getShapeLineStyle(shapeId, shapeNumber);
      }
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public double getShapeLineWidth(int shapeId, int shapeNumber){
    switch (shapeId){
      case 5: // decoratorIn
      {
        return 0;
      }
      case 4: // polyline1
      {
        return 2;
      }
      default: 
      {
        return super.getShapeLineWidth(shapeId, shapeNumber);
      }
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public double getShapeWidth(int shapeId, int shapeNumber){
    switch (shapeId){
      case 5: // decoratorIn
      {
        return 8;
      }
      default: 
      {
        return super.getShapeWidth(shapeId, shapeNumber);
      }
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public double getShapeHeight(int shapeId, int shapeNumber){
    switch (shapeId){
      case 5: // decoratorIn
      {
        return 80;
      }
      default: 
      {
        return super.getShapeHeight(shapeId, shapeNumber);
      }
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public double getShapeRadiusX(int shapeId, int shapeNumber){
    switch (shapeId){
      case 5: // decoratorIn
      {
        return 4;
      }
      default: 
      {
        return super.getShapeRadiusX(shapeId, shapeNumber);
      }
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public double getShapeRadiusY(int shapeId, int shapeNumber){
    switch (shapeId){
      case 5: // decoratorIn
      {
        // The Y radius follows the X radius, so the decorator is drawn as a circle of radius 4.
        return getShapeRadiusX(shapeId, shapeNumber);
      }
      default: 
      {
        return super.getShapeRadiusY(shapeId, shapeNumber);
      }
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public int getShapeNPoints(int shapeId, int shapeNumber){
    switch (shapeId){
      case 3: // iconBackground
      {
        return 9;
      }
      case 4: // polyline1
      {
        return 3;
      }
      default: 
      {
        return super.getShapeNPoints(shapeId, shapeNumber);
      }
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public boolean isShapeClosed(int shapeId, int shapeNumber){
    switch (shapeId){
      case 3: // iconBackground
      {
        return true;
      }
      default: 
      {
        return super.isShapeClosed(shapeId, shapeNumber);
      }
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public double[] getShapePointsDx(int shapeId, int shapeNumber){
    switch (shapeId){
      case 3: // iconBackground
      {
        return backgroundPointsDx;
      }
      case 4: // polyline1
      {
        return polylinePointsDx;
      }
      default: 
      {
        return super.getShapePointsDx(shapeId, shapeNumber);
      }
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public double[] getShapePointsDy(int shapeId, int shapeNumber){
    switch (shapeId){
      case 3: // iconBackground
      {
        return backgroundPointsDy;
      }
      case 4: // polyline1
      {
        return polylinePointsDy;
      }
      default: 
      {
        return super.getShapePointsDy(shapeId, shapeNumber);
      }
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public Object getShapeText(int shapeId, int shapeNumber){
    switch (shapeId){
      case 1: // iconInfoIn
      {
        // Returns the port count boxed; it is drawn right-aligned in the 10-point counter font.
        return in.count();
      }
      default: 
      {
        return super.getShapeText(shapeId, shapeNumber);
      }
    }
  }

  @MireMexInternalCodegenAPI
  private static Font counterFont = new Font("SansSerif" , Font.PLAIN, 10);

  @MireMexInternalCodegenAPI
  @Override
  public Font getShapeFont(int shapeId, int shapeNumber){
    switch (shapeId){
      case 1: // iconInfoIn
      {
        return counterFont;
      }
      default: 
      {
        return super.getShapeFont(shapeId, shapeNumber);
      }
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public TextAlignment getShapeTextAlignment(int shapeId, int shapeNumber){
    switch (shapeId){
      case 1: // iconInfoIn
      {
        return ALIGNMENT_RIGHT;
      }
      default: 
      {
        return super.getShapeTextAlignment(shapeId, shapeNumber);
      }
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public Object getPersistentShape(int shapeId){
    switch (shapeId){
      case 0: 
      {
         return null;
      }
      default: 
      {
        return super.getPersistentShape(shapeId);
      }
    }
  }
  // codegen:embeddedcounter end

  @MireMexInternalCodegenAPI
  private void drawInPort (Panel panel, Graphics2D gr, boolean interfaceInfoMode, boolean isMainDiagramDrawn){
    // In interface info mode on the main diagram the port is not drawn; inspectInPort skips the
    // same case.
    if(isMainDiagramDrawn && interfaceInfoMode)
      return;

    drawPort(panel, gr, 50, 50,-10, -20, null, in); //auto-generated code, won't be modified 
  }

  @MireMexInternalCodegenAPI
  private void drawParameters (Panel panel, Graphics2D gr, boolean interfaceInfoMode){
    if (!interfaceInfoMode) //auto-generated code, won't be modified 
      drawParameter(panel, gr, 100, 100, 10, 0, "isOpen", null, 4096); //auto-generated code, won't be modified 

    if (!interfaceInfoMode) //auto-generated code, won't be modified 
      drawParameter(panel, gr, 100, 150, 10, 0, "forwardImmediatelyToOutput", null, 4096); //auto-generated code, won't be modified 

    if (!interfaceInfoMode) //auto-generated code, won't be modified 
      drawParameter(panel, gr, 120, 170, 10, 0, "outputBlock", null, 4096); //auto-generated code, won't be modified 

    if (!interfaceInfoMode) //auto-generated code, won't be modified 
      drawParameter(panel, gr, 100, 200, 10, 0, "receiveImmediately", null, 4096); //auto-generated code, won't be modified 

    if (!interfaceInfoMode) //auto-generated code, won't be modified 
      drawParameter(panel, gr, 100, 250, 10, 0, "onAtEnter", null, 4096); //auto-generated code, won't be modified 

    if (!interfaceInfoMode) //auto-generated code, won't be modified 
      drawParameter(panel, gr, 100, 300, 10, 0, "onCancelEnter", null, 4096); //auto-generated code, won't be modified 

    if (!interfaceInfoMode) //auto-generated code, won't be modified 
      drawParameter(panel, gr, 100, 350, 10, 0, "onEnter", null, 4096); //auto-generated code, won't be modified 

  }

  @MireMexInternalCodegenAPI
  private void drawVariables (Panel panel, Graphics2D gr, boolean interfaceInfoMode){
    // The variable is drawn at (100, 400), the same point inspectPendingEntities tests, so both
    // must move together.
    if (!interfaceInfoMode) //auto-generated code, won't be modified 
      drawPlainVariable(panel, gr, 100, 400, 10, 0, "nPendingEntities", this.nPendingEntities, false); //auto-generated code, won't be modified 

  }

  @MireMexInternalCodegenAPI
  private void drawFunctions (Panel panel, Graphics2D gr, boolean interfaceInfoMode){
    if (!interfaceInfoMode) //auto-generated code, won't be modified 
      drawFunction(panel, gr, 350, 250, 10, 0, "receiveEntity" ); //auto-generated code, won't be modified 

    if (!interfaceInfoMode) //auto-generated code, won't be modified 
      drawFunction(panel, gr, 350, 150, 10, 0, "countPendingEntities" ); //auto-generated code, won't be modified 

    if (!interfaceInfoMode) //auto-generated code, won't be modified 
      drawFunction(panel, gr, 350, 300, 10, 0, "receiveEntity" ); //auto-generated code, won't be modified 

    if (!interfaceInfoMode) //auto-generated code, won't be modified 
      drawFunction(panel, gr, 350, 100, 10, 0, "count" ); //auto-generated code, won't be modified 

    if (!interfaceInfoMode) //auto-generated code, won't be modified 
      drawFunction(panel, gr, 350, 350, 10, 0, "receivePendingEntities" ); //auto-generated code, won't be modified 

    if (!interfaceInfoMode) //auto-generated code, won't be modified 
      drawFunction(panel, gr, 350, 200, 10, 0, "receiveEntity" ); //auto-generated code, won't be modified 

    if (!interfaceInfoMode) //auto-generated code, won't be modified 
      drawFunction(panel, gr, 350, 450, 10, 0, "getConnectedBlocks" ); //auto-generated code, won't be modified 

    if (!interfaceInfoMode) //auto-generated code, won't be modified 
      drawFunction(panel, gr, 350, 400, 10, 0, "isReceivingEntity" ); //auto-generated code, won't be modified 

  }

  @MireMexInternalCodegenAPI
  @Override
  public void drawModelElements(Panel panel, Graphics2D gr, boolean interfaceInfoMode, boolean isMainDiagramDrawn) {
    // The superclass always gets true for isMainDiagramDrawn, whereas the in port drawing below
    // uses the caller's flag.
    super.drawModelElements(panel, gr, interfaceInfoMode, true); //auto-generated code, won't be modified 
    drawInPort (panel, gr, interfaceInfoMode, isMainDiagramDrawn);
    drawParameters (panel, gr, interfaceInfoMode);
    drawVariables (panel, gr, interfaceInfoMode);
    drawFunctions (panel, gr, interfaceInfoMode);
  }

  @MireMexInternalCodegenAPI
  private boolean inspectPendingEntities(Panel panel, double x, double y, boolean interfaceInfoMode){
      if (!interfaceInfoMode && modelElementContains(x, y, 100, 400)){ //auto-generated code, won't be modified 

        panel.addInspect(100, 400, this, "nPendingEntities"); //auto-generated code, won't be modified 

        return true; //auto-generated code, won't be modified 

      } 
      return false;
    }

  @MireMexInternalCodegenAPI
  private boolean inspectInPort(Panel panel, double x, double y, boolean interfaceInfoMode, boolean isMainDiagramDrawn){
      if (isMainDiagramDrawn && interfaceInfoMode)
        return false;

      // (50, 50) matches the port position used in drawInPort.
      if (modelElementContains(x, y, 50, 50)) { //auto-generated code, won't be modified 

        panel.addInspect(50, 50, this, "in"); //auto-generated code, won't be modified 

        return true; //auto-generated code, won't be modified 

      } //auto-generated code, won't be modified 

      return false;
    }

  @MireMexInternalCodegenAPI
  @Override
  public boolean onClickModelAt(Panel panel, double x, double y, int clickCount, boolean interfaceInfoMode, boolean isMainDiagramDrawn){

    // The pending-count spot is tested first, so a click hitting both spots inspects the variable.
    if (inspectPendingEntities(panel, x, y, interfaceInfoMode))
      return true;

    if (inspectInPort(panel, x, y, interfaceInfoMode, isMainDiagramDrawn))
      return true;

    // Only when neither spot matches is the click passed up, again with isMainDiagramDrawn forced
    // to true.
    return super.onClickModelAt(panel, x, y, clickCount, interfaceInfoMode, true);

  }

@MireMexInternalCodegenAPI
@Override
  public String getNameOf(Port<?, ?> port){
    // "in" is the same name passed to addInspect in inspectInPort.
    if (port == in) //auto-generated code, won't be modified 
      return "in"; //auto-generated code, won't be modified 

    return super.getNameOf(port);
  }

  // codegen:constructor_xjal start
  public InputBlock(Engine engine, Agent owner, AgentList<? extends InputBlock> ownerPopulation) {
    super(engine, owner, ownerPopulation);
  }
  // codegen:constructor_xjal end

  // codegen:onownerchanged_xjal start
  @MireMexInternalCodegenAPI
  @Override
  public void onOwnerChanged_xjal() {
      super.onOwnerChanged_xjal();
  }
  // codegen:onownerchanged_xjal end

  // codegen:instantiatebase_xjal start
  @MireMexInternalCodegenAPI
  @Override
  public void instantiateBaseStructure_xjal() {
      super.instantiateBaseStructure_xjal();
  }
  // codegen:instantiatebase_xjal end

  @MireMexInternalCodegenAPI
  private void clearState(){

  }
  
  @MireMexInternalCodegenAPI
  private static void clearStaticState(){

  }
  
  public InputBlock() {
  }

  // codegen:docreate start
  @Override
  @MireMexInternalCodegenAPI
  public void doCreate() {
      super.doCreate();
      // The pending count is reset after the superclass has been created and before the initial
      // conditions are set up, so that setup starts from zero.
      resetPendingEntities();
      setupInitialConditions_xjal(InputBlock.class);
  }
  // codegen:docreate end

  // codegen:setupext_xjal start
  @MireMexInternalCodegenAPI
  public void setupExt_xjal(AgentExtension aExt) {
      // 1/(double)60 is about 0.0167; without the cast, integer division would yield 0.
      if (aExt instanceof ExtAgentWithSpatialMetrics && (Object) aExt instanceof ExtWithSpaceType) {
          ((ExtAgentWithSpatialMetrics) aExt).setSpeed(1/(double)60, MPS);
      }
  }
  // codegen:setupext_xjal end

  // codegen:start start
  @Override
  @MireMexInternalCodegenAPI
  public void doStart() {
      super.doStart();
  }
  // codegen:start end

  // codegen:setupplainvariables_xjal start
  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal() {
      // Resets the same counter that doCreate resets.
      resetPendingEntities();
  }
  // codegen:setupplainvariables_xjal end

  // codegen:embeddedsetup_xjal start
  @MireMexInternalCodegenAPI
  private void resetPendingEntities() {
      nPendingEntities = 0;
  }
  // codegen:embeddedsetup_xjal end

  public Sink get_Sink() {
   // Returns null when the owner is absent or of another type; the same holds for the other
   // single-owner getters below.
   Agent owner = getOwner();
   if (owner instanceof com.miremex.libraries.processmodeling.Sink) {
   return (com.miremex.libraries.processmodeling.Sink) owner;
   }
   return null;
   }
     

  public Delay get_Delay() {
   Agent owner = getOwner();
   if (owner instanceof com.miremex.libraries.processmodeling.Delay) {
   return (com.miremex.libraries.processmodeling.Delay) owner;
   }
   return null;
   }
     

  public SelectOutput get_SelectOutput() {
   Agent owner = getOwner();
   if (owner instanceof com.miremex.libraries.processmodeling.SelectOutput) {
   return (com.miremex.libraries.processmodeling.SelectOutput) owner;
   }
   return null;
   }
     

  public Queue get_Queue() {
   Agent owner = getOwner();
   if (owner instanceof com.miremex.libraries.processmodeling.Queue) {
   return (com.miremex.libraries.processmodeling.Queue) owner;
   }
   return null;
   }
     

  public Exit get_Exit() {
   Agent owner = getOwner();
   if (owner instanceof com.miremex.libraries.processmodeling.Exit) {
   return (com.miremex.libraries.processmodeling.Exit) owner;
   }
   return null;
   }
     

  public Combine get_Combine() {
   Agent owner = getOwner();
   if (owner instanceof com.miremex.libraries.processmodeling.Combine) {
   return (com.miremex.libraries.processmodeling.Combine) owner;
   }
   return null;
   }
     

  public Hold get_Hold() {
   Agent owner = getOwner();
   if (owner instanceof com.miremex.libraries.processmodeling.Hold) {
   return (com.miremex.libraries.processmodeling.Hold) owner;
   }
   return null;
   }
     

  public Unbatch get_Unbatch() {
   Agent owner = getOwner();
   if (owner instanceof com.miremex.libraries.processmodeling.Unbatch) {
   return (com.miremex.libraries.processmodeling.Unbatch) owner;
   }
   return null;
   }
     

  public Dropoff get_Dropoff() {
   Agent owner = getOwner();
   if (owner instanceof com.miremex.libraries.processmodeling.Dropoff) {
   return (com.miremex.libraries.processmodeling.Dropoff) owner;
   }
   return null;
   }
     

  public Pickup get_Pickup() {
   Agent owner = getOwner();
   if (owner instanceof com.miremex.libraries.processmodeling.Pickup) {
   return (com.miremex.libraries.processmodeling.Pickup) owner;
   }
   // Besides a direct Pickup owner, a Pickup that owns this block's Delay owner is also found. The
   // direct owner is checked first.
   Delay enclosingDelay = get_Delay();
   if(enclosingDelay != null) {
   Pickup enclosingBlock = enclosingDelay.get_Pickup();
   if(enclosingBlock != null)
   return enclosingBlock;
   }
   return null;
   }
     

  public SelectOutput5 get_SelectOutput5() {
   Agent owner = getOwner();
   if (owner instanceof com.miremex.libraries.processmodeling.SelectOutput5) {
   return (com.miremex.libraries.processmodeling.SelectOutput5) owner;
   }
   return null;
   }
     

  public SelectOutputIn get_SelectOutputIn() {
   Agent owner = getOwner();
   if (owner instanceof com.miremex.libraries.processmodeling.SelectOutputIn) {
   return (com.miremex.libraries.processmodeling.SelectOutputIn) owner;
   }
   return null;
   }
     

  public Wait get_Wait() {
   Agent owner = getOwner();
   if (owner instanceof com.miremex.libraries.processmodeling.Wait) {
   return (com.miremex.libraries.processmodeling.Wait) owner;
   }
   return null;
   }
     
  public Service get_Service() {
   // The owner chain is searched in a fixed order: Delay, SelectOutput, Exit, then Wait. The first
   // non-null result wins, and null is returned when none applies.
   Delay delay = get_Delay();
   if (delay != null) {
   Service block = delay.get_Service();
   if (block != null)
   return block;
   }
   SelectOutput selectoutput = get_SelectOutput();
   if (selectoutput != null) {
   Service block = selectoutput.get_Service();
   if (block != null)
   return block;
   }
   Exit exit = get_Exit();
   if (exit != null) {
   Service block = exit.get_Service();
   if (block != null)
   return block;
   }
   Wait wait = get_Wait();
   if (wait != null) {
   Service block = wait.get_Service();
   if (block != null)
   return block;
   }
   return null;
   }
     
  public Assembler get_Assembler() {
   // Search order is Delay, SelectOutput, Queue, Exit, Hold, then Wait. The first non-null result
   // wins.
   Delay delay = get_Delay();
   if (delay != null) {
   Assembler block = delay.get_Assembler();
   if (block != null)
   return block;
   }
   SelectOutput selectoutput = get_SelectOutput();
   if (selectoutput != null) {
   Assembler block = selectoutput.get_Assembler();
   if (block != null)
   return block;
   }
   Queue queue = get_Queue();
   if (queue != null) {
   Assembler block = queue.get_Assembler();
   if (block != null)
   return block;
   }
   Exit exit = get_Exit();
   if (exit != null) {
   Assembler block = exit.get_Assembler();
   if (block != null)
   return block;
   }
   Hold hold = get_Hold();
   if (hold != null) {
   Assembler block = hold.get_Assembler();
   if (block != null)
   return block;
   }
   Wait wait = get_Wait();
   if (wait != null) {
   Assembler block = wait.get_Assembler();
   if (block != null)
   return block;
   }
   return null;
   }
     

  public MoveTo get_MoveTo() {
   Delay delay = get_Delay();
   if (delay != null) {
   MoveTo block = delay.get_MoveTo();
   if (block != null)
   return block;
   }
   return null;
   }
     
  public Seize get_Seize() {
   Delay delay = get_Delay();
   if (delay != null) {
   Seize block = delay.get_Seize();
   if (block != null)
   return block;
   }
   SelectOutput selectoutput = get_SelectOutput();
   if (selectoutput != null) {
   Seize block = selectoutput.get_Seize();
   if (block != null)
   return block;
   }
   Exit exit = get_Exit();
   if (exit != null) {
   Seize block = exit.get_Seize();
   if (block != null)
   return block;
   }
   Wait wait = get_Wait();
   if (wait != null) {
   Seize block = wait.get_Seize();
   if (block != null)
   return block;
   }
   return null;
   }
     
  public RackPick get_RackPick() {
   Delay delay = get_Delay();
   if (delay != null) {
   RackPick block = delay.get_RackPick();
   if (block != null)
   return block;
   }
   SelectOutput selectoutput = get_SelectOutput();
   if (selectoutput != null) {
   RackPick block = selectoutput.get_RackPick();
   if (block != null)
   return block;
   }
   Exit exit = get_Exit();
   if (exit != null) {
   RackPick block = exit.get_RackPick();
   if (block != null)
   return block;
   }
   Wait wait = get_Wait();
   if (wait != null) {
   RackPick block = wait.get_RackPick();
   if (block != null)
   return block;
   }
   return null;
   }
     
  public RackStore get_RackStore() {
   Delay delay = get_Delay();
   if (delay != null) {
   RackStore block = delay.get_RackStore();
   if (block != null)
   return block;
   }
   SelectOutput selectoutput = get_SelectOutput();
   if (selectoutput != null) {
   RackStore block = selectoutput.get_RackStore();
   if (block != null)
   return block;
   }
   Exit exit = get_Exit();
   if (exit != null) {
   RackStore block = exit.get_RackStore();
   if (block != null)
   return block;
   }
   Wait wait = get_Wait();
   if (wait != null) {
   RackStore block = wait.get_RackStore();
   if (block != null)
   return block;
   }
   return null;
   }
     
  public Release get_Release() {
   Delay delay = get_Delay();
   if (delay != null) {
   Release block = delay.get_Release();
   if (block != null)
   return block;
   }
   SelectOutput selectoutput = get_SelectOutput();
   if (selectoutput != null) {
   Release block = selectoutput.get_Release();
   if (block != null)
   return block;
   }
   Exit exit = get_Exit();
   if (exit != null) {
   Release block = exit.get_Release();
   if (block != null)
   return block;
   }
   return null;
   }
     
  public PMLSettings get_PMLSettings() {
   Delay delay = get_Delay();
   if (delay != null) {
   PMLSettings block = delay.get_PMLSettings();
   if (block != null)
   return block;
   }
   SelectOutput selectoutput = get_SelectOutput();
   if (selectoutput != null) {
   PMLSettings block = selectoutput.get_PMLSettings();
   if (block != null)
   return block;
   }
   Exit exit = get_Exit();
   if (exit != null) {
   PMLSettings block = exit.get_PMLSettings();
   if (block != null)
   return block;
   }
   return null;
   }
     
  public ResourceTaskEnd get_ResourceTaskEnd() {
   Delay delay = get_Delay();
   if (delay != null) {
   ResourceTaskEnd block = delay.get_ResourceTaskEnd();
   if (block != null)
   return block;
   }
   SelectOutput selectoutput = get_SelectOutput();
   if (selectoutput != null) {
   ResourceTaskEnd block = selectoutput.get_ResourceTaskEnd();
   if (block != null)
   return block;
   }
   Exit exit = get_Exit();
   if (exit != null) {
   ResourceTaskEnd block = exit.get_ResourceTaskEnd();
   if (block != null)
   return block;
   }
   return null;
   }
     
  public ResourceSendTo get_ResourceSendTo() {
   Delay delay = get_Delay();
   if (delay != null) {
   ResourceSendTo block = delay.get_ResourceSendTo();
   if (block != null)
   return block;
   }
   Exit exit = get_Exit();
   if (exit != null) {
   ResourceSendTo block = exit.get_ResourceSendTo();
   if (block != null)
   return block;
   }
   return null;
   }
     
  public Conveyor get_Conveyor() {
   Delay delay = get_Delay();
   if (delay != null) {
   Conveyor block = delay.get_Conveyor();
   if (block != null)
   return block;
   }
   Hold hold = get_Hold();
   if (hold != null) {
   Conveyor block = hold.get_Conveyor();
   if (block != null)
   return block;
   }
   return null;
   }
     
  public Batch get_Batch() {
   Queue queue = get_Queue();
   if (queue != null) {
   Batch block = queue.get_Batch();
   if (block != null)
   return block;
   }
   Hold hold = get_Hold();
   if (hold != null) {
   Batch block = hold.get_Batch();
   if (block != null)
   return block;
   }
   return null;
   }
     
  public Match get_Match() {
   Queue queue = get_Queue();
   if (queue != null) {
   Match block = queue.get_Match();
   if (block != null)
   return block;
   }
   return null;
   }
     
  public RestrictedAreaStart get_RestrictedAreaStart() {
   Hold hold = get_Hold();
   if (hold != null) {
   RestrictedAreaStart block = hold.get_RestrictedAreaStart();
   if (block != null)
   return block;
   }
   return null;
   }

  @Override
  public AgentList<? extends InputBlock> getPopulation() {
    // Narrows the return type only; the cast is unchecked.
    return (AgentList<? extends InputBlock>) super.getPopulation();
  }

  @Override
  public List<? extends InputBlock> agentsInRange(double range) {
    return (List<? extends InputBlock>) super.agentsInRange(range);
  }

  // codegen:ondestroy_xjal start
  @Override
  @MireMexInternalCodegenAPI
  public void onDestroy() {
      // The port is torn down before the superclass.
      in.onDestroy();
      super.onDestroy();
  }
  // codegen:ondestroy_xjal end

  /**
   * Pre-defined unique serial version identifier.
   */
  @MireMexInternalCodegenAPI private static final long serialVersionUID = -8490822658803180413L;


}
