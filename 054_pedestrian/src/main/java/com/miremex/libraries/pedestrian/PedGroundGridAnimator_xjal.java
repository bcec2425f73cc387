/*
 * Draws debug overlays for a pedestrian ground's cell grid onto the presentation of the agent that
 * owns the ground: grid lines, the neighbours of one fixed cell, occupied cells, and a dashed
 * outline of the grid bounds. showGrid and showBounds each build a ShapeGroup from the grid of the
 * gridManager parameter, convert every coordinate through the ground's toAnimationLength, and add
 * the group to the owner's top-level presentation group; passing false removes it again. The
 * cached group fields double as on/off flags, so repeated show or hide calls do nothing. The
 * remaining members handle parameter access, hidden editor labels, editor drawing and click
 * inspection, and owner lookups.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.Presentable;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class PedGroundGridAnimator_xjal extends Agent
{
  /**
   * Source of the grid, the ground and the owning presentable for every overlay path; it defaults
   * to null, so showing the grid or bounds before it is set throws a NullPointerException.
   */
  public PedGroundGridManager_xjal gridManager;

  /**
   * Static cache filled on the first getParameterNames call and then shared by all instances.
   */
  @MireMexInternalCodegenAPI private static String[] parameterNames;

  /**
   * Non-null exactly while the grid overlay is attached to the owner's presentation;
   * buildGridShape and removeGridShape use it as their guard.
   */
  private transient ShapeGroup gridShape;

  /**
   * Same role as gridShape but for the bounds outline; it is also shown in the editor by
   * drawBoundsVariable and can be inspected on click.
   */
  public ShapeGroup boundsAnimation;

  /**
   * Red with alpha 150 of 255, so cells and lines stay semi-transparent over the ground drawing.
   */
  private static final Color gridColor = new Color(255, 0, 0, 150);

  private static final Color boundsColor = new Color(255, 0, 0, 150);

  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors = null;

  @MireMexInternalCodegenAPI
  protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;

  @MireMexInternalCodegenAPI
  protected static final Font _ParametersLabel_Font = new Font("SansSerif",Font.BOLD,16);

  @MireMexInternalCodegenAPI
  protected static final Font _FunctionsLabel_Font = _ParametersLabel_Font;

  @MireMexInternalCodegenAPI
  protected static final Font _VariablesLabel_Font = _ParametersLabel_Font;

  @MireMexInternalCodegenAPI
  protected static final int _ParametersLabel = 1;

  @MireMexInternalCodegenAPI
  protected static final int _FunctionsLabel = 2;

  @MireMexInternalCodegenAPI
  protected static final int _VariablesLabel = 3;

  @MireMexInternalCodegenAPI
  protected static final int _SHAPE_NEXT_ID_xjal = 4;


  @MireMexInternalCodegenAPI
  public PedGroundGridManager_xjal _gridManager_DefaultValue_xjal()
  {
    return null;
  }


  // Setter and change callbacks of the gridManager parameter
  public void set_gridManager(PedGroundGridManager_xjal gridManager) {
    // Assigning the same reference returns early, so neither change callback fires.
    if(gridManager == this.gridManager)
      return;
    PedGroundGridManager_xjal oldValue = this.gridManager;
    this.gridManager = gridManager;
    // The hook receives the previous value, and the generic onChange follows only after the field
    // already holds the new one.
    onChange_gridManager_xjal(oldValue);
    onChange();
  }

  protected void onChange_gridManager()
  {
    // No previous value is known here, so the current value is passed as the old one.
    onChange_gridManager_xjal(gridManager);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_gridManager_xjal(PedGroundGridManager_xjal oldValue)
  {
  }

  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
  
    gridManager = _gridManager_DefaultValue_xjal();
  }

  public boolean setParameter( String parameterName, Object value, boolean invokeOnChangedCallback) {
    switch(parameterName) {
      case "gridManager":
        {
          // With the flag set, the value goes through set_gridManager and its callbacks; otherwise
          // it is assigned silently. Names not matched here are delegated to the superclass, whose
          // result is returned.
          if(invokeOnChangedCallback)
            set_gridManager((PedGroundGridManager_xjal)value);
          else
            gridManager = (PedGroundGridManager_xjal)value;
          return true;
        }
    }
    return super.setParameter( parameterName, value, invokeOnChangedCallback);
  }

  @SuppressWarnings("unchecked")
  public <T> T getParameter( String parameterName) {
    switch(parameterName) {
      case "gridManager":
        return (T)gridManager;
    }
    return super.getParameter( parameterName);
  }

  public String[] getParameterNames() {
    String[] parameterNames;
    // Copies the superclass names and appends gridManager once; later calls return the same array.
    if((parameterNames = PedGroundGridAnimator_xjal.parameterNames) == null) {
      List<String> list = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
      list.add("gridManager");
      parameterNames = PedGroundGridAnimator_xjal.parameterNames =  list.toArray(new String[list.size()]);
    }
    return parameterNames;
  }

  @MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors() {
    if(elementDescriptors == null) {
      // Built lazily on the first call from the superclass descriptors plus this class, then
      // reused.
      elementDescriptors = Agent.createElementDescriptors( super.getElementDesciptors(), PedGroundGridAnimator_xjal.class);
    }
    return elementDescriptors;
  }

  private PedSettings getGroundSettings()
  {
    return gridManager.ground.getSettings();
  }

  private double convertLength(double lengthInITUnits)
  {
    // Converts lengths in grid units to animation units through the ground; all positions, sizes
    // and line widths of the overlays pass through here.
    return gridManager.ground.toAnimationLength(lengthInITUnits);
  }

  private ShapeTopLevelPresentationGroup getPresentationGroup()
  {
    // Overlays are attached to the owner's persistent shape with id presentation (0), not to this
    // agent, whose own getPersistentShape returns null for that id.
    return (ShapeTopLevelPresentationGroup)getPresentable().getPersistentShape(presentation);
  }

  private Presentable getPresentable()
  {
    // The owner of the inner ground object is assumed to be Presentable; any other owner makes
    // this cast fail.
    return (Presentable)gridManager.ground.ground.getOwner();
  }






  /**
   * The grid overlay is a snapshot taken at build time; to show current occupancy, hide it and
   * show it again.
   */
  protected void showGrid(boolean show)
  {
    if(show)
    {
      buildGridShape();
    }
    else
    {
      removeGridShape();
    }
  }

  private void buildGridShape()
  {
    // Already shown: skip rebuilding so a second group is never added.
    if(gridShape != null)
    {
      return;
    }

    gridShape = new ShapeGroup(getPresentable());

    // Grid coordinates are in grid units; conversion happens per shape.
    CellGrid grid = gridManager.getGrid();
    CellBounds bounds = grid.getBounds();

    // Draw vertical and horizontal lines

    for(int i = 0; i <= grid.getSizeX(); i++)
    {
      // The inclusive loop yields sizeX + 1 vertical lines; with minX 0, cell size 2 and sizeX 4
      // they sit at x = 0, 2, 4, 6, 8. Each line spans the full bounds height from minY to maxY.
      Shape lineShape = createGridLine(bounds.getMinX() + grid.getCellSize() * i, bounds.getMinY(),
          bounds.getMinX() + grid.getCellSize() * i, bounds.getMaxY());
      gridShape.add(lineShape);
    }

    for(int j = 0; j <= grid.getSizeY(); j++)
    {
      // Horizontal lines follow the same pattern: sizeY + 1 lines spanning minX to maxX.
      Shape lineShape = createGridLine(bounds.getMinX(), bounds.getMinY() + grid.getCellSize() * j,
          bounds.getMaxX(), bounds.getMinY() + grid.getCellSize() * j);
      gridShape.add(lineShape);
    }

    // Indices run from 0 to size − 1, so both sizes must exceed 6 for cell (6, 6) to exist; on
    // smaller grids no neighbour highlight is drawn.
    GridCell cell = grid.getSizeX() > 6 && grid.getSizeY() > 6 ? grid.getCell(6, 6) : null;
    // Draw neighbors of cell (6, 6), when the grid has that cell
    if(cell != null)
    for(GridCell neighborCell : cell.getNeighbors())
    {
      CellBounds cellBounds = neighborCell.getParams();

      ShapeRectangle cellShape = new ShapeRectangle();
      cellShape.setFillColor(gridColor);
      // Fill only, no outline, so highlighted cells do not thicken the grid lines.
      cellShape.setLineColor(null);
      cellShape.setX(convertLength(cellBounds.getMinX()));
      cellShape.setY(convertLength(cellBounds.getMinY()));
      cellShape.setWidth(convertLength(cellBounds.getWidth()));
      cellShape.setHeight(convertLength(cellBounds.getHeight()));

      gridShape.add(cellShape);
    }

    // Draw occupied cells
    for(int i = 0; i < grid.getSizeX(); i++)
    {
      // Every cell whose object collection is non-empty is filled; the scan costs sizeX × sizeY
      // lookups on each build.
      for(int j = 0; j < grid.getSizeY(); j++)
      {
        GridCell gridCell = grid.getCell(i, j);
        if(!gridCell.getObjects().isEmpty())
        {
          CellBounds cellBounds = grid.getCell(i, j).getParams();

          ShapeRectangle cellShape = new ShapeRectangle();
          cellShape.setFillColor(gridColor);
          cellShape.setLineColor(null);
          cellShape.setX(convertLength(cellBounds.getMinX()));
          cellShape.setY(convertLength(cellBounds.getMinY()));
          cellShape.setWidth(convertLength(cellBounds.getWidth()));
          cellShape.setHeight(convertLength(cellBounds.getHeight()));

          gridShape.add(cellShape);
        }
      }
    }

    // The group is attached only after all child shapes have been added.
    getPresentationGroup().add(gridShape);
  }

  private void removeGridShape()
  {
    if(gridShape == null)
    {
      return;
    }

    // Detaching before clearing the field lets the next showGrid(true) build a fresh group.
    getPresentationGroup().remove(gridShape);

    gridShape = null;
  }

  private Shape createGridLine(double x1, double y1, double x2, double y2)
  {
    ShapeLine line = new ShapeLine();
    line.setColor(gridColor);
    line.setLineStyle(LINE_STYLE_SOLID);
    // Line width is 0.1 grid units, converted like every other length.
    line.setLineWidth(convertLength(0.1));
    line.setX(convertLength(x1));
    line.setY(convertLength(y1));
    // The start point is converted once, and the end is expressed as a converted offset from it.
    line.setDx(convertLength(x2 - x1));
    line.setDy(convertLength(y2 - y1));

    return line;
  }






  /**
   * Builds a single dashed rectangle around the grid bounds; like the grid overlay, it is taken
   * once and not updated afterwards.
   */
  private void buildBoundsShape()
  {
    if (boundsAnimation != null)
    {
      return;
    }

    boundsAnimation = new ShapeGroup(getPresentable());

    // The bounds are read once here; later changes to the grid bounds are not reflected until the
    // outline is rebuilt.
    Shape boundsShape = createBoundsRectangle(gridManager.getGrid().getBounds());

    boundsAnimation.add(boundsShape);

    getPresentationGroup().add(boundsAnimation);
  }

  private void removeBoundsShape()
  {
    if (boundsAnimation == null)
    {
      return;
    }

    // Same detach-then-clear order as removeGridShape.
    getPresentationGroup().remove(boundsAnimation);

    boundsAnimation = null;
  }

  protected void showBounds(boolean show)
  {
    // Show and hide are independent of the grid overlay; both can be visible at once.
    if(show)
      buildBoundsShape();
    else
      removeBoundsShape();
  }

  private Shape createBoundsRectangle(CellBounds cellBounds)
  {
    ShapeRectangle cellShape = new ShapeRectangle();
    cellShape.setLineColor(boundsColor);
    cellShape.setX(convertLength(cellBounds.getMinX()));
    cellShape.setY(convertLength(cellBounds.getMinY()));
    // Width and height come from the max − min differences in grid units and are converted
    // afterwards.
    cellShape.setWidth(convertLength(cellBounds.getMaxX() - cellBounds.getMinX()));
    cellShape.setHeight(convertLength(cellBounds.getMaxY() - cellBounds.getMinY()));
    // Outline width is 0.25 grid units; no fill colour is set on this rectangle.
    cellShape.setLineWidth(convertLength(0.25));
    cellShape.setLineStyle(LineStyle.LINE_STYLE_DASHED);
    return cellShape;
  }

  @MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined()
  {
    return false;
  }

  @MireMexInternalCodegenAPI
  public boolean isEmbeddedAgentPresentationVisible( Agent ag)
  {
    return super.isEmbeddedAgentPresentationVisible( ag);
  }

  @MireMexInternalCodegenAPI
  public int[] getShapeGroupContent(int shapeID) {
    switch(shapeID) {
      // The presentation group holds shape ids 1, 2 and 3, the three label shapes.
      case presentation: return _presentation_content;
      default:
        return super.getShapeGroupContent( shapeID);
    }
  }

  @MireMexInternalCodegenAPI
  public ShapeType getShapeType(int shapeID) {
    switch(shapeID) {
      case presentation: return SHAPE_GROUP;
      case icon: return SHAPE_GROUP;
      default:
        return super.getShapeType(shapeID);
    }
  }

  /**
   * Ids must match _ParametersLabel, _FunctionsLabel and _VariablesLabel.
   */
  @MireMexInternalCodegenAPI protected static final int[] _presentation_content = new int[] {1, 2, 3};

  protected static final int presentation = 0;

  protected static final int icon = -1;

  protected ShapeText ParametersLabel;
  protected ShapeText FunctionsLabel;
  protected ShapeText VariablesLabel;

  @MireMexInternalCodegenAPI
  private void createLabels()
  {
    // The labels are placed at x 70, 670 and 370 on y 60 and start hidden.
    ParametersLabel = new ShapeText(SHAPE_DRAW_2D, false, 70.0, 60.0, 0, 0.0, UtilitiesColor.gray, "Parameters", _ParametersLabel_Font, ALIGNMENT_LEFT);
    ParametersLabel.setVisible(false);
    FunctionsLabel = new ShapeText(SHAPE_DRAW_2D, false, 670.0, 60.0, 0, 0.0, UtilitiesColor.gray, "Functions", _FunctionsLabel_Font, ALIGNMENT_LEFT);
    FunctionsLabel.setVisible(false);
    VariablesLabel = new ShapeText(SHAPE_DRAW_2D, false, 370.0, 60.0, 0, 0.0, UtilitiesColor.gray, "Variables", _VariablesLabel_Font, ALIGNMENT_LEFT);
    VariablesLabel.setVisible(false);
  }

  @MireMexInternalCodegenAPI
  private static void staticInitShapes()
  {
  }

  @MireMexInternalCodegenAPI
  public Object getPersistentShape(int shapeID) {
    switch(shapeID) {
      case presentation:
        // No persistent shape exists for the presentation id of this agent itself.
        return null;
      case _ParametersLabel:
        return ParametersLabel;
      case _FunctionsLabel:
        return FunctionsLabel;
      case _VariablesLabel:
        return VariablesLabel;
    }
    return super.getPersistentShape(shapeID);
  }

  @MireMexInternalCodegenAPI
  public String getNameOfShape_xjal(Object shape) {
    // A null shape gives null. Otherwise the shape is compared against each label in turn, and any
    // exception during the checks also gives null. Shapes that are not labels are delegated to the
    // superclass.
    if(shape == null) {
      return null;
    }
    try {
      String result;
      if((result = checkNameOfShape_xjal( shape, ParametersLabel, "ParametersLabel")) != null) {
        return result;
      }
      if((result = checkNameOfShape_xjal( shape, FunctionsLabel, "FunctionsLabel")) != null) {
        return result;
      }
      if((result = checkNameOfShape_xjal( shape, VariablesLabel, "VariablesLabel")) != null) {
        return result;
      }
    }
    catch (Exception e) {
      return null;
    }
    return super.getNameOfShape_xjal( shape);
  }

  @MireMexInternalCodegenAPI
  private void drawGridParameter(Panel panel, Graphics2D g, boolean mirrored) {
    // Nothing is drawn in mirrored mode. The position 100, 100 must stay in step with
    // checkGridParameterClick.
    if(mirrored)
      return;
    drawParameter( panel, g, 100, 100, 10, 0, "gridManager", gridManager, 0);
  }

  @MireMexInternalCodegenAPI
  private void drawBoundsVariable(Panel panel, Graphics2D g, boolean mirrored) {
    if(mirrored)
      return;
    // Drawn at 400, 170, the same point that checkBoundsVariableClick tests.
    drawPlainVariable( panel, g, 400, 170, 10, 0, "boundsAnimation", boundsAnimation, false);
  }

  @MireMexInternalCodegenAPI
  public void drawModelElements(Panel panel, Graphics2D g, boolean mirrored, boolean allowInplaceEdit) {
    // The superclass always receives true for allowInplaceEdit, whatever the caller passed.
    super.drawModelElements( panel, g, mirrored, true);
    drawGridParameter(panel, g, mirrored);
    drawBoundsVariable(panel, g, mirrored);
  }

  @MireMexInternalCodegenAPI
  private boolean checkGridParameterClick(Panel panel, double x, double y, boolean inplaceEdit) {
    // Clicks made during in-place editing are never treated as inspection requests.
    if(inplaceEdit)
      return false;
    if(modelElementContains(x, y, 100, 100)) {
      panel.addInspect(100, 100, this, "gridManager");
      return true;
    }
    return false;
  }

  @MireMexInternalCodegenAPI
  private boolean checkBoundsVariableClick(Panel panel, double x, double y, boolean inplaceEdit) {
    if(inplaceEdit)
      return false;
    if(modelElementContains(x, y, 400, 170)) {
      panel.addInspect(400, 170, this, "boundsAnimation");
      return true;
    }
    return false;
  }

  @MireMexInternalCodegenAPI
  public boolean onClickModelAt(Panel panel, double x, double y, int button, boolean inplaceEdit, boolean forceInEdit) {
    // Element hits are tested first; only a miss on both reaches the superclass, which is always
    // called with forceInEdit true.
    if(checkGridParameterClick(panel, x, y, inplaceEdit))
      return true;
    if(checkBoundsVariableClick(panel, x, y, inplaceEdit))
      return true;
    return super.onClickModelAt(panel, x, y, button, inplaceEdit, true);
  }

  public PedGroundGridAnimator_xjal(Engine engine, Agent owner, AgentList<? extends PedGroundGridAnimator_xjal> agentList)
  {
    super( engine, owner, agentList);
    // Labels must exist before any getPersistentShape or getNameOfShape_xjal lookup, so every
    // constructor creates them.
    createLabels();
  }

  @MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
  }

  @MireMexInternalCodegenAPI
  public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
  }

  @MireMexInternalCodegenAPI
  private void initInstanceShapes()
  {
  }

  @MireMexInternalCodegenAPI
  private static void initStaticHooks()
  {
  }

  public PedGroundGridAnimator_xjal()
  {
    createLabels();
  }

  public PedGroundGridAnimator_xjal(PedGroundGridManager_xjal gridManager)
  {
    createLabels();
    // Parameters are marked as set and the field is assigned directly, so no change callbacks run
    // during construction.
    markParametersAreSet();
  
    this.gridManager = gridManager;
  }

  @MireMexInternalCodegenAPI
  public void doCreate() {
    super.doCreate();
    setupInitialConditions_xjal( PedGroundGridAnimator_xjal.class);
  }

  @MireMexInternalCodegenAPI
  public void setupExt_xjal(AgentExtension ext) {
    // The speed is applied only when the extension implements both interfaces.
    if(ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType) {
      ((ExtAgentWithSpatialMetrics)ext).setSpeed(0.016666666666666666, MPS);
    }
  }

  @MireMexInternalCodegenAPI
  public void doStart() {
    super.doStart();
  }

  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal()
  {
  }

  @MireMexInternalCodegenAPI
  private static void initStaticHooksAlt()
  {
  }

  public PedGroundGridManager_xjal get_PedGroundGridManager_xjal()
  {
    // Returns null when the owner is missing or is not a grid manager; the two lookups below build
    // on this result.
    Agent owner = getOwner();
    if(owner instanceof PedGroundGridManager_xjal) {
      return (PedGroundGridManager_xjal)owner;
    }
    return null;
  }

  public PedGround_xjal get_PedGround_xjal()
  {
    PedGroundGridManager_xjal owner;
    if((owner = get_PedGroundGridManager_xjal()) != null) {
      PedGround_xjal result;
      // Both lookups return null whenever any step in the owner chain yields null.
      if((result = owner.get_PedGround_xjal()) != null)
        return result;
    }
    return null;
  }

  public PedSettings get_PedSettings()
  {
    PedGroundGridManager_xjal owner;
    if((owner = get_PedGroundGridManager_xjal()) != null) {
      PedSettings result;
      if((result = owner.get_PedSettings()) != null)
        return result;
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  public AgentList<? extends PedGroundGridAnimator_xjal> getPopulation() {
    return (AgentList<? extends PedGroundGridAnimator_xjal>)super.getPopulation();
  }

  @SuppressWarnings("unchecked")
  public List<? extends PedGroundGridAnimator_xjal> agentsInRange(double distance) {
    return (List<? extends PedGroundGridAnimator_xjal>)super.agentsInRange(distance);
  }

  @MireMexInternalCodegenAPI
  public boolean isLoggingToDB(LoggingType loggingType) {
    // Always false, so no logging type is recorded for this agent.
    return false;
  }

  /**
   * For serialization
   */
  @MireMexInternalCodegenAPI
  private static final long serialVersionUID = 9184857101963878L;

}
