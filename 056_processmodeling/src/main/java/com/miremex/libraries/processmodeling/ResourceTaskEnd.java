/*
 * Ends a resource unit's task inside a flowchart: a unit entering port in goes to goHome, which
 * sends it to moveToHome when needsHomeReturn holds and straight to exit otherwise, and moveToHome
 * also feeds exit. When the unit leaves exit, finishUnitTask finishes its current wrap-up or
 * custom task, optionally releases the units it seized, then calls onExit. The three embedded
 * blocks are built when the instance is constructed, configured and wired in doCreate, started in
 * doStart and destroyed in onDestroy. The remaining methods describe the block's icon shapes and
 * how it is drawn and clicked in the editor.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.INode;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * As an EntityContainer, its count, size and remove delegate to the embedded blocks, and suspend
 * and resume always raise an error.
 */
public class ResourceTaskEnd<T extends Agent> extends DEBlock implements EntityContainer<T>{

  /**
   * Receives units from goHome's true output, moves each one to its home location and passes it on
   * to exit.
   */
  @MireMexInternalAPI
    public MoveTo<T> moveToHome;

  /**
   * Entry block, since port in is mapped onto its input; its condition needsHomeReturn selects
   * outT, leading to moveToHome, or outF, leading to exit.
   */
  @MireMexInternalAPI
    public SelectOutput<T> goHome;

  /**
   * Last block on both paths; its onExit override is where the unit's task is finished.
   */
  @MireMexInternalAPI
    public Exit<T> exit;

  @MireMexInternalCodegenAPI
    private static short mode = 0;

  /**
   * Built lazily by getElementDesciptors and held statically, so one map serves every instance.
   */
  @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors;

  @MireMexInternalCodegenAPI
    private static Font labelFont = new Font("SansSerif", Font.PLAIN, 10);

  /**
   * Mapped onto goHome.in in doCreate, so units arriving here enter goHome directly; its count
   * also picks the background fill colour.
   */
  public FlowchartMappedPort in = new FlowchartMappedPort(this);
  private static Color highlightColor = new Color(0xff529fd3, true);
  /**
   * These indices match the literals in the shape switches below: 1 is the text label, 2 a group,
   * 3 the rounded background, 4 the polyline; 0 and -1 are also groups.
   */
  private static int shapeInfoIn = 1;
  private static int shapeInfo = 2;
  private static int shapeBackground = 3;
  private static int shapeMnemonic = 4;
  @MireMexInternalCodegenAPI
    private static int shapeOther = 5;
  @MireMexInternalCodegenAPI
    private static int[] shapeGroupEmpty = new int[]{};
  private static int defaultShapeIndex = 0;
  /**
   * Content of group -1 per getShapeGroupContent: shapes 2, 3 and 4.
   */
  @MireMexInternalCodegenAPI
    private static int[] shapeGroupAll = new int[]{2, 3, 4};
  private static int noShape = -1;
  /**
   * Content of group 2: only the text shape 1, so the label shows or hides with that group.
   */
  @MireMexInternalCodegenAPI
    private static int[] shapeGroupIcon = new int[]{1};
  /**
   * Polyline point offsets from shape 4's anchor (55,49): with pointsDy they give points (55,49),
   * (58,54) and (62,46).
   */
  @MireMexInternalCodegenAPI
    private static double[] pointsDx = createPointsDx();
  @MireMexInternalCodegenAPI
    private static double[] pointsDy = createPointsDy();

  /**
   * Hook consulted by needsHomeReturn; returning false sends the unit from goHome straight to exit
   * without moving.
   */
  public boolean moveToHomeLocation( T agent ){
    return true;
  }

  /**
   * Hook checked after the task is finished; when true, every unit the agent has seized is
   * released.
   */
  public boolean releaseAllSeizedUnits( T agent ){
    return true;
  }

  /**
   * Called last in finishUnitTask with the task's entity, which was read before the task was
   * finished.
   */
  public void onExit( T agent, Agent entityOwner ){
  }

  @Override
  public void onRemove( T agent ){
  }

  @Override
  public void setParametersToDefaultValues(){
    super.setParametersToDefaultValues();
  }

  @MireMexInternalCodegenAPI
  @Override
  public Map<String, IElementDescriptor> getElementDesciptors(){
    // The first call builds the map from the superclass descriptors and caches it; later calls on
    // any instance return the cached map.
    if ( elementDescriptors == null )
      elementDescriptors = createElementDescriptors( super.getElementDesciptors(), ResourceTaskEnd.class );
    return elementDescriptors;
  }

  @Override
  public String getNameOf( Agent mireMexObject ){
    if (mireMexObject == exit) return "exit";
    if (mireMexObject == goHome) return "goHome";
    if (mireMexObject == moveToHome) return "moveToHome";
    return super.getNameOf( mireMexObject );
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf( Agent embeddedAgent ){
    return super.getAnimationSettingsOf( embeddedAgent );
  }

  @Override
  public String getNameOf(AgentList<?> list) {
    return super.getNameOf(list);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> agents) {
    return super.getAnimationSettingsOf(agents);
  }

  private Exit<T> createExit() {
    // super.onExit runs before finishUnitTask, so the block's own exit handling happens before the
    // task is ended and onExit is called.
    return new Exit<T>(getEngine(), this, null ) {

      @Override
      public void onExit( T agent ) {
        super.onExit( agent );

        finishUnitTask( agent );
      }
    };
  }

  private void setupExit( Exit<T> _block ) {
  }

  @MireMexInternalCodegenAPI
  private void initExit( Exit<T> _block ) {
    createExitBlock( _block );
  }

  private static void noopInit() {}

  @MireMexInternalCodegenAPI
  private static void createExitBlock( Exit _block ){
    _block.create();

  }

  private SelectOutput<T> createGoHome() {
    // The condition is read by SelectOutput for each unit; doCreate connects outT to moveToHome
    // and outF to exit.
    return new SelectOutput<T>(getEngine(), this, null ) {

      @Override
      public boolean condition( T agent ) {
        return ResourceTaskEnd.this.needsHomeReturn( agent );
      }

    };
  }

  private void setupGoHome( SelectOutput<T> _block ) {
    // Makes the condition function, not a probability, decide the route; it runs before initGoHome
    // so the setting is in place before create().
    setConditionDeterministic( _block );
  }

  @MireMexInternalCodegenAPI
  private void initGoHome( SelectOutput<T> _block ) {
    createGoHomeBlock( _block );
  }

  private static void setConditionDeterministic( SelectOutput _block ){
    _block.conditionIsProbabilistic = false;
  }

  @MireMexInternalCodegenAPI
  private static void createGoHomeBlock( SelectOutput _block ){
    _block.create();

  }

  private MoveTo<T> createMoveToHome() {
    // Destination comes entirely from the unit's resource extension: the home node plus home x, y,
    // z and rotation.
    return new MoveTo<T>(getEngine(), this, null ) {

      public INode destinationNode( T a ){
        return ResourceTaskEnd.this.homeNode( a );
      }

      public double destinationX( T a ){
        return ResourceTaskEnd.getUnitHomeX( a );
      }

      public double destinationY( T a ){
        return ResourceTaskEnd.getUnitHomeY( a );
      }

      public double destinationZ( T a ){
        return ResourceTaskEnd.getUnitHomeZ( a );
      }

      public double destinationRotation( T a ){
        return ResourceTaskEnd.getUnitHomeRotation( a );
      }

      // A tolerance of zero is returned for every agent.
      protected double getMoveToRoundingTolerance( T agent ){
        return ResourceTaskEnd.zeroValue();
      }

    };
  }

  private void setupMoveToHome( MoveTo<T> _block ) {
    applyMoveToDefaults( _block );
  }

  @MireMexInternalCodegenAPI
  private void initMoveToHome( MoveTo<T> _block ) {
    createMoveToBlock( _block );
  }

  /**
   * Sets node-with-coordinates destinations and turns on destination rotation so the unit takes
   * its home rotation; the other fields are reset to the block's own defaults.
   */
  private static void applyMoveToDefaults( MoveTo _block ){
    _block.mode = _block._mode_DefaultValue_xjal();
    _block.destinationType = MoveTo.DEST_NODE_XYZ;
    _block.destinationInNetwork = _block._destinationInNetwork_DefaultValue_xjal();
    _block.useOffsets = _block._useOffsets_DefaultValue_xjal();
    _block.straightMovement = _block._straightMovement_DefaultValue_xjal();
    _block.destinationUseRotation = true;

    _block.restoreSpeedOnArrival = _block._restoreSpeedOnArrival_DefaultValue_xjal();

  }

  @MireMexInternalCodegenAPI
  private static void createMoveToBlock( MoveTo _block ){
    _block.create();

  }

  /**
   * Reads the unit's current task from its resource extension and the entity owning that task,
   * then finishes, releases and notifies in that order.
   */
  private void finishUnitTask( T agent ) {
    ResourceUnitTask task = ( (ResourceUnitExtension) agent.ext( TransferExt.resourceUnitKey ) ).currentTask();
    // Taken before task.finish() and passed on to onExit.
    Agent entityOwner = TransferExt.entityOf( task );

    // Only wrap-up and custom tasks are finished here; any other task type reports an error and
    // finish is not called.
    if ( !(task instanceof ResourceUnitWrapUpTask)
            && !(task instanceof ResourceUnitCustomTask) )
      error( "Resource unit without wrap-up / custom task" );
    else
      task.finish();

    // Runs after the task is finished, and only when the releaseAllSeizedUnits hook allows it.
    if ( releaseAllSeizedUnits( agent ) )
       agent.ext( TransferExt.seizedUnitsKey ).releaseAllSeizedUnits();

    onExit( agent, entityOwner );
  }

  /**
   * All three must hold for the unit to move home: the hook allows it, the unit's state is
   * RESOURCE_MOVING, and a home location is set; for example a unit in any other state, or with no
   * home, goes straight to exit.
   */
  private boolean needsHomeReturn( T agent ) {
    return moveToHomeLocation( agent )
         && ( TransferExt.resourceUnitState( agent ) == ResourcePool.RESOURCE_MOVING )
         && ( ( (ResourceUnitExtension) agent.ext( TransferExt.resourceUnitKey ) ).getHomeLocation() != null );
  }

  /**
   * Used by moveToHome's destinationNode; it reports an error when the unit has no home location.
   */
  final INode homeNode( T agent ) {
    return homeLocationOf( agent );
  }

  /**
   * Each home getter casts the agent's resource extension, so the agent must carry one under
   * resourceUnitKey.
   */
  static double getUnitHomeX( Agent agent ) {
    return ( (ResourceUnitExtension) agent.ext( TransferExt.resourceUnitKey ) ).getHomeX();
  }

  static double getUnitHomeY( Agent agent ) {
    return ( (ResourceUnitExtension) agent.ext( TransferExt.resourceUnitKey ) ).getHomeY();
  }

  static double getUnitHomeZ( Agent agent ) {
    return ( (ResourceUnitExtension) agent.ext( TransferExt.resourceUnitKey ) ).getHomeZ();
  }

  static double getUnitHomeRotation( Agent agent ) {
    return ( (ResourceUnitExtension) agent.ext( TransferExt.resourceUnitKey ) ).getHomeRotation();
  }

  private static double zeroValue() {
    return 0.000000;
  }

  /**
   * Reports goHome's count, since every unit enters this block through goHome.
   */
  public int count(  ) {
    return this.goHome.count();
  }

  @Override
  public String toString() {
    String text = getFullName() + ": " + "ResourceTaskEnd";
    text += "\n"  + Messages.text( Messages.IN_PORT_LABEL ) + this.in;
    return text;
  }

  /**
   * When no home location is set, the error message names the unit and the full name of its
   * resource pool.
   */
  private INode homeLocationOf( Agent agent ) {
    INode h = ( (ResourceUnitExtension) agent.ext( TransferExt.resourceUnitKey ) ).getHomeLocation();
    if ( h == null )
      error( "Home location isn't defined for unit %s (pool %s)",
          agent, getFullName( ( (ResourceUnitExtension) agent.ext( TransferExt.resourceUnitKey ) ).resourcePool() ) );

    return h;
  }

  /**
   * Removal is delegated to moveToHome with no new destination.
   */
  @Override
  public T remove(Agent agent) {
    return this.remove( agent, (FlowchartBlock)null);
  }

  /**
   * Resource task blocks cannot pause units, so both suspend and resume throw.
   */
  @Override
  public T suspend(Agent agent) {
    throw error("Internal error: " + "Resource tasks don't support suspend/resume");
  }

  @Override
  public T resume(Agent agent) {
    throw error("Internal error: " + "Resource tasks don't support suspend/resume");
  }

  /**
   * Counts only the units currently in moveToHome; units passing through goHome or exit are not
   * included.
   */
  @Override
  public int size() {
    return this.moveToHome.size();
  }

  /**
   * Only moveToHome is searched, so a unit elsewhere in the block is not removed by this call.
   */
  @MireMexInternalAPI
  public T remove(Agent agent, FlowchartBlock newDestination) {
    return this.moveToHome.remove(agent, newDestination);
  }

  @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined(){
    return false;
  }

  @MireMexInternalCodegenAPI
    @Override
    public boolean isEmbeddedAgentPresentationVisible( Agent eo ){
    return super.isEmbeddedAgentPresentationVisible( eo );
  }

  @MireMexInternalCodegenAPI
    private static double[] createPointsDx(){
    return new double[]{ 0.000000, 3.000000, 7.000000 };
  }

  @MireMexInternalCodegenAPI
    private static double[] createPointsDy(){
    return new double[]{ 0.000000, 5.000000, -3.000000 };
  }

  @MireMexInternalCodegenAPI
    @Override
    public boolean onShapeClick( int shapeIndex, int k, double x, double y ){
    // Clicking shape 2 always hides the counters, clicking the background shape 3 toggles them;
    // both return false, and other shapes fall through to the superclass.
    switch ( shapeIndex ) {
      case 2:
        setCountersVisible( false );
        return false;
      case 3:
        if( !isCountersVisible() ) {
          setCountersVisible( true );
        } else {
          setCountersVisible( false );
        }
        return false;
    }
    return super.onShapeClick( shapeIndex, k, x, y );
  }

  @Override
  @MireMexInternalCodegenAPI
    public int[] getShapeGroupContent( int i ){
    // Group 2 holds the label, group 0 is empty and group -1 holds shapes 2, 3 and 4.
    switch ( i ) {
      case 2:
        return shapeGroupIcon;
      case 0:
        return shapeGroupEmpty;
      case -1:
        return shapeGroupAll;
    }
    return super.getShapeGroupContent( i );
  }

  @Override
  @MireMexInternalCodegenAPI
    public String getNameOfShape( int i ){
    switch ( i ) {
      case 1:
        return "iconInfoIn";
      case 2:
        return "iconInfo";
      case 3:
        return "iconBackground";
      case 4:
        return "iconMnemonic";
    }
    return super.getNameOfShape( i );
  }

  @Override
  @MireMexInternalCodegenAPI
    public ShapeType getShapeType( int i ){
    switch ( i ) {
      case 1:
        return SHAPE_TEXT;
      case 2:
        return SHAPE_GROUP;
      case 3:
        return SHAPE_OVAL;
      case 4:
        return SHAPE_POLYLINE;
      case 0:
        return SHAPE_GROUP;
      case -1:
        return SHAPE_GROUP;
    }
    return super.getShapeType( i );
  }

  @Override
  @MireMexInternalCodegenAPI
    public boolean isShapeVisible( int j ){
    // Only group 2, which holds the text label, depends on counter visibility.
    switch ( j ) {
      case 2:
        return isCountersVisible();
    }
    return super.isShapeVisible( j );
  }

  @Override
  @MireMexInternalCodegenAPI
    public double getShapeX( int j, int k ){
    // Positions: label at (0,0), label group at (50,50), background at (58,50), polyline anchor at
    // (55,49).
    switch ( j ) {
      case 1:
        return 0.000000;
      case 2:
        return 50.000000;
      case 3:
        return 58.000000;
      case 4:
        return 55.000000;
    }
    return super.getShapeX( j, k );
  }

  @Override
  @MireMexInternalCodegenAPI
    public double getShapeY( int j, int k ){
    switch ( j ) {
      case 1:
        return 0.000000;
      case 2:
        return 50.000000;
      case 3:
        return 50.000000;
      case 4:
        return 49.000000;
    }
    return super.getShapeY( j, k );
  }

  @Override
  @MireMexInternalCodegenAPI
    public Color getShapeLineColor( int j, int k ){
    switch ( j ) {
      case 3:
        return null;
      case 4:
        return UtilitiesColor.white;
    }
    return super.getShapeLineColor( j, k );
  }

  @Override
  @MireMexInternalCodegenAPI
    public Color getShapeFillColor( int j, int k ){
    switch ( j ) {
      case 1:
        return UtilitiesColor.blue;
      case 3:
        // The background fill depends on whether any units are at port in, passing true when
        // in.count() is above zero.
        return IconColors.backgroundColor( ( (in.count()) > (0) ) );
    }
    return super.getShapeFillColor( j, k );
  }

  @Override
  @MireMexInternalCodegenAPI
    public LineStyle getShapeLineStyle( int j, int k ){
    switch ( j ) {
      case 4:
        return LINE_STYLE_SOLID;
      case 3:
        return LINE_STYLE_SOLID;
    }
    return super.getShapeLineStyle( j, k );
  }

  @Override
  @MireMexInternalCodegenAPI
    public double getShapeLineWidth( int j, int k ){
    switch ( j ) {
      case 4:
        return 2.000000;
    }
    return super.getShapeLineWidth( j, k );
  }

  @Override
  @MireMexInternalCodegenAPI
    public double getShapeWidth( int j, int k ){
    switch ( j ) {
      case 3:
        return 16.000000;
    }
    return super.getShapeWidth( j, k );
  }

  @Override
  @MireMexInternalCodegenAPI
    public double getShapeHeight( int j, int k ){
    switch ( j ) {
      case 3:
        return 80.000000;
    }
    return super.getShapeHeight( j, k );
  }

  @Override
  @MireMexInternalCodegenAPI
    public double getShapeRadiusX( int j, int k ){
    switch ( j ) {
      case 3:
        return 8.000000;
    }
    return super.getShapeRadiusX( j, k );
  }

  @Override
  @MireMexInternalCodegenAPI
    public double getShapeRadiusY( int j, int k ){
    // Reuses the x radius, so the background corners are 8 by 8.
    switch ( j ) {
      case 3:
        return getShapeRadiusX( j, k );
    }
    return super.getShapeRadiusY( j, k );
  }

  @Override
  @MireMexInternalCodegenAPI
    public int getShapeNPoints( int j, int k ){
    switch ( j ) {
      case 4:
        return 3;
    }
    return super.getShapeNPoints( j, k );
  }

  @Override
  @MireMexInternalCodegenAPI
    public double[] getShapePointsDx( int j, int k ){
    switch ( j ) {
      case 4:
        return pointsDx;
    }
    return super.getShapePointsDx( j, k );
  }

  @Override
  @MireMexInternalCodegenAPI
    public double[] getShapePointsDy( int j, int k ){
    switch ( j ) {
      case 4:
        return pointsDy;
    }
    return super.getShapePointsDy( j, k );
  }

  @Override
  @MireMexInternalCodegenAPI
    public Object getShapeText( int j, int k ){
    switch ( j ) {
      case 1:
        // The label shows the text of goHome's shape 1.
        return this.goHome.getShapeText(1);
    }
    return super.getShapeText( j, k );
  }

  @Override
  @MireMexInternalCodegenAPI
    public Font getShapeFont( int j, int k ){
    switch ( j ) {
      case 1:
        return labelFont;
    }
    return super.getShapeFont( j, k );
  }

  @Override
  @MireMexInternalCodegenAPI
    public TextAlignment getShapeTextAlignment( int j, int k ){
    switch ( j ) {
      case 1:
        return ALIGNMENT_RIGHT;
    }
    return super.getShapeTextAlignment( j, k );
  }

  @Override
  @MireMexInternalCodegenAPI
    public Object getPersistentShape( int shapeIndex ){
    switch ( shapeIndex ) {
      case 0:
        return (Object)null;
    }
    return super.getPersistentShape( shapeIndex );
  }

  @MireMexInternalCodegenAPI
    private void drawInPort( Panel panel, Graphics2D graphics, boolean isInMarkup, boolean inPresentationMode ){
    // The port is skipped only when both presentation mode and markup drawing apply; otherwise it
    // is drawn at (50,50) with offset (-10,-20).
    if ( inPresentationMode && isInMarkup ) return;
    drawPort( panel, graphics, 50, 50,
              -10, -20,
              null, in );

  }

  @MireMexInternalCodegenAPI
    private void drawParameters( Panel panel, Graphics2D graphics, boolean isInMarkup ){
    // Parameter labels are drawn only outside markup, at x 350 and y from 50 to 200 in steps of
    // 50.
    if ( !isInMarkup ) drawParameter( panel, graphics, 350, 50, 10, 0, "moveToHomeLocation", (String)null, 4096 );
    if ( !isInMarkup ) drawParameter( panel, graphics, 350, 100, 10, 0, "releaseAllSeizedUnits", (String)null, 4096 );
    if ( !isInMarkup ) drawParameter( panel, graphics, 350, 150, 10, 0, "onExit", (String)null, 4096 );
    if ( !isInMarkup ) drawParameter( panel, graphics, 350, 200, 10, 0, "onRemove", (String)null, 4096 );
  }

  @MireMexInternalCodegenAPI
    private void drawFunctions( Panel panel, Graphics2D graphics, boolean isInMarkup ){
    // Function labels are drawn only outside markup, at x 350 with the y positions listed.
    if ( !isInMarkup ) drawFunction( panel, graphics, 350, 400, 10, 0, "count" );
    if ( !isInMarkup ) drawFunction( panel, graphics, 350, 250, 10, 0, "remove" );
    if ( !isInMarkup ) drawFunction( panel, graphics, 350, 300, 10, 0, "suspend" );
    if ( !isInMarkup ) drawFunction( panel, graphics, 350, 350, 10, 0, "resume" );
    if ( !isInMarkup ) drawFunction( panel, graphics, 350, 500, 10, 0, "size" );
  }

  @MireMexInternalCodegenAPI
  @Override
  public void drawModelElements( Panel panel, Graphics2D graphics, boolean isInMarkup, boolean inPresentationMode ){
    // The superclass always receives true for presentation mode, while drawInPort receives the
    // caller's flag.
    boolean _inPresentationMode = true;
    super.drawModelElements( panel, graphics, isInMarkup, _inPresentationMode );
    drawInPort( panel, graphics, isInMarkup, inPresentationMode );
    drawParameters( panel, graphics, isInMarkup );
    drawFunctions( panel, graphics, isInMarkup );
  }

  @MireMexInternalCodegenAPI
    private boolean clickInPort( Panel panel, double x, double y, boolean isInMarkup, boolean inPresentationMode ){
    if ( inPresentationMode && isInMarkup ) return false;
    // A hit on the port at (50,50) opens an inspect for in and consumes the click.
    if ( modelElementContains( x, y, 50.000000, 50.000000 ) ) {
      panel.addInspect( 50.000000, 50.000000, this, "in" );
      return true;
    }
    return false;
  }

  @MireMexInternalCodegenAPI
    @Override
    public boolean onClickModelAt( Panel panel, double x, double y, int button, boolean isInMarkup, boolean inPresentationMode ){
    // The port is tested first; only a miss reaches the superclass, which again receives true for
    // presentation mode.
    if ( clickInPort( panel, x, y, isInMarkup, inPresentationMode ) ) return true;
    boolean _inPresentationMode = true;
    return super.onClickModelAt( panel, x, y, button, isInMarkup, _inPresentationMode );
  }

  @MireMexInternalCodegenAPI
    @Override
    public String getNameOf( Port<?, ?> mireMexObject ){
    if (mireMexObject == in) return "in";
    return super.getNameOf( mireMexObject );
  }

  @MireMexInternalCodegenAPI
  private static final long
    serialVersionUID = 768612721134076011L;

  /**
   * Embedded blocks are built here but not configured or connected until doCreate.
   */
  public ResourceTaskEnd(Engine engine, Agent owner, AgentList<? extends ResourceTaskEnd> population) {
    super(engine, owner, population);
    createEmbeddedBlocks();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
    // Rebuilds the embedded blocks after the base structure is instantiated.
    createEmbeddedBlocks();
  }

  @MireMexInternalCodegenAPI
  private void createEmbeddedBlocks() {
    // New instances replace any previous ones, so ports connected earlier refer to the old blocks
    // until doCreate wires them again.
    this.exit = createExit();
    this.goHome = createGoHome();
    this.moveToHome = createMoveToHome();
  }

  /**
   * Leaves exit, goHome and moveToHome null until instantiateBaseStructure_xjal runs
   * createEmbeddedBlocks.
   */
  @SuppressWarnings("all")
  public ResourceTaskEnd() {

  }

  @MireMexInternalCodegenAPI
  private static void noopStaticSetup() {
 
  }

  @MireMexInternalCodegenAPI
  private static void noopStaticTeardown() {
 
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doCreate() {
    // Each block's setup runs before its init, because init calls create(); the wiring that
    // follows sends units through in to goHome.in, from outT to moveToHome and on to exit, and
    // from outF directly to exit.
    super.doCreate();
    initExit( this.exit );
    setupGoHome( this.goHome );
    initGoHome( this.goHome );
    setupMoveToHome( this.moveToHome );
    initMoveToHome( this.moveToHome );
    this.in.map( this.goHome.in );
    this.moveToHome.out.connect( this.exit.in );
    this.goHome.outF.connect( this.exit.in );
    this.moveToHome.in.connect( this.goHome.outT );
    setupInitialConditions_xjal( ResourceTaskEnd.class );
  }

  @MireMexInternalCodegenAPI
  public void setupExt_xjal(AgentExtension agentExtension) {
    // Only extensions that are both spatial-metrics and space-type get a speed of 1/60 m/s, about
    // 0.0167 MPS.
    if ( agentExtension instanceof ExtAgentWithSpatialMetrics
            && (Object) agentExtension instanceof ExtWithSpaceType ) {
      ExtAgentWithSpatialMetrics ext = (ExtAgentWithSpatialMetrics) agentExtension;
      ext.setSpeed( 1/60.0, MPS );
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doStart() {
    // Embedded blocks start after the superclass, in the same order they were created.
    super.doStart();
    this.exit.start();
    this.goHome.start();
    this.moveToHome.start();
  }

  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal() {
  }

  @MireMexInternalCodegenAPI
  private static void noopStaticCleanup() {
 
  }

  public Release get_Release( ) {
    // Returns the owner only when it is a Release, otherwise null.
    Agent pe = getOwner();
    if ( pe instanceof Release ) {
      return (Release)pe;
    }
    return null;
  }

  public RackStore get_RackStore( ) {
    // Checks the direct owner first, then asks an owning Release; null when neither yields one.
    Agent pe = getOwner();
    if ( pe instanceof RackStore ) {
      return (RackStore)pe;
    }
    Release owner = this.get_Release();
    if ( owner != null ) {
      RackStore oo = owner.get_RackStore();
      if ( oo != null ) {
        return oo;
      }
    }
    return null;
  }

  public Service get_Service( ) {
    // Found only through an owning Release; null when there is none or it has no Service.
    Release owner = this.get_Release();
    if ( owner != null ) {
      Service oo = owner.get_Service();
      if ( oo != null ) {
        return oo;
      }
    }
    return null;
  }

  public Assembler get_Assembler( ) {
    // Found only through an owning Release; null when there is none or it has no Assembler.
    Release owner = this.get_Release();
    if ( owner != null ) {
      Assembler oo = owner.get_Assembler();
      if ( oo != null ) {
        return oo;
      }
    }
    return null;
  }

  public PMLSettings get_PMLSettings( ) {
    // Found only through an owning Release; null when there is none or it has no PMLSettings.
    Release owner = this.get_Release();
    if ( owner != null ) {
      PMLSettings oo = owner.get_PMLSettings();
      if ( oo != null ) {
        return oo;
      }
    }
    return null;
  }

  public RackPick get_RackPick( ) {
    // Found only through an owning Release; null when there is none or it has no RackPick.
    Release owner = this.get_Release();
    if ( owner != null ) {
      RackPick oo = owner.get_RackPick();
      if ( oo != null ) {
        return oo;
      }
    }
    return null;
  }


  @Override
  public List<Object> getEmbeddedObjects() {
    // When the superclass returns null a new list is used, so the result always holds at least the
    // three embedded blocks.
    List<Object> list = super.getEmbeddedObjects();
    if(list == null)
      list = new LinkedList<Object>();
    list.add(this.exit);
    list.add(this.goHome);
    list.add(this.moveToHome);
    return list;
  }


  @Override
  public AgentList<? extends ResourceTaskEnd> getPopulation() {
    return (AgentList<? extends ResourceTaskEnd>)super.getPopulation();
  }

  @Override
  public List<? extends ResourceTaskEnd> agentsInRange(double range) {
    return (List<? extends ResourceTaskEnd>)super.agentsInRange(range);
  }

  @Override
  @MireMexInternalCodegenAPI
  public void onDestroy() {
    // The port and embedded blocks are destroyed before the superclass.
    this.in.onDestroy();
    this.exit.onDestroy();
    this.goHome.onDestroy();
    this.moveToHome.onDestroy();
    super.onDestroy();
  }
}
