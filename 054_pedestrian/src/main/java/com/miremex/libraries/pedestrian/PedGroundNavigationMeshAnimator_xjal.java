package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.Presentable;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.internal.mesh.MPoint;
import com.miremex.engine.internal.mesh.impl.MMeshGrid;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Agent, which is used to animate a navigation mesh
 */
public class PedGroundNavigationMeshAnimator_xjal extends com.miremex.engine.Agent {


public com.miremex.libraries.pedestrian.PedGroundNavigationMesh_xjal navigationMesh;
@MireMexInternalCodegenAPI
public com.miremex.libraries.pedestrian.PedGroundNavigationMesh_xjal _navigationMesh_DefaultValue_xjal() {
return null;
}
/**
* The navigation mesh to be animated.
*/
public void set_navigationMesh(com.miremex.libraries.pedestrian.PedGroundNavigationMesh_xjal value) {
// Passing the current mesh again does nothing and fires no change callbacks.
if(value == navigationMesh) return;

com.miremex.libraries.pedestrian.PedGroundNavigationMesh_xjal oldValue = navigationMesh;
navigationMesh = value;
// The hook receives the previous mesh, while the field already holds the new one.
onChange_navigationMesh_xjal(oldValue);
com.miremex.libraries.pedestrian.PedGroundNavigationMeshAnimator_xjal.this.onChange();
}

/**
* Invoked when parameters variable is changed
*/
protected void onChange_navigationMesh() {
// This passes the current value where the hook expects the old one, so old and new appear to the
// hook as the same mesh.
onChange_navigationMesh_xjal(navigationMesh);
}
/**
* Invoked when parameters variable is changed
*/
@MireMexInternalCodegenAPI
protected void onChange_navigationMesh_xjal(com.miremex.libraries.pedestrian.PedGroundNavigationMesh_xjal oldValue) {
}

@Override
public void setParametersToDefaultValues() {
super.setParametersToDefaultValues();
navigationMesh = _navigationMesh_DefaultValue_xjal();
}

@Override
public boolean setParameter(String name, Object value, boolean refreshModelParameterElements) {

switch(name) {
case "navigationMesh": 
// Only the refreshing path goes through the setter and fires the change callbacks; the other
// branch assigns the field silently.
if(refreshModelParameterElements) this.set_navigationMesh((com.miremex.libraries.pedestrian.PedGroundNavigationMesh_xjal)value);
else this.navigationMesh = (com.miremex.libraries.pedestrian.PedGroundNavigationMesh_xjal)value;
return true;
}
return super.setParameter(name, value, refreshModelParameterElements);
}

@Override
public <T> T getParameter(String name) {
switch(name) {
case "navigationMesh": return (T)(this.navigationMesh);
}
return super.getParameter(name);
}

@MireMexInternalCodegenAPI
private static String[] parameterNames;
@Override
public String[] getParameterNames() {
// The names are cached in a static field on first call and shared by all instances.
if(parameterNames == null) {
List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
list.add("navigationMesh");
parameterNames = list.toArray(new String[list.size()]);
}
return parameterNames;
}

@MireMexInternalCodegenAPI
private static Map<String, IElementDescriptor> elementDescriptors = null;

@MireMexInternalCodegenAPI
@Override
public Map<String, com.miremex.engine.elements.IElementDescriptor> getElementDesciptors() {
// The descriptors are likewise built once and shared by all instances.
if(elementDescriptors == null ) {
elementDescriptors = createElementDescriptors(super.getElementDesciptors(), com.miremex.libraries.pedestrian.PedGroundNavigationMeshAnimator_xjal.class);
}
return elementDescriptors;
}

/**
 * A group of shapes which animates the mesh.
 */
private ShapeGroup meshGroup;

/**
 * A group of shapes, which can be used to visualize relations between mesh cells.
 */
private ShapeGroup relationsGroup;

/**
 * Fill color of mesh polygons
 */
 private static final Color meshFillColor = new Color(100, 150, 240, 100);

/**
 * Highlight color for obstacle offset area
 */
private static final Color highlightColor = new Color(65, 105, 255, 100);

 private static Color defaultColor  = new Color(255, 0, 0, 100);

/**
 * Line color for dashed segments between related cell centroids
 */
private static final Color dashedColor   = new Color(255, 0, 0, 100);

/**
 * Point marker color
 */
private static final Color pointColor    = new Color(255, 0, 0, 100);

/**
 * Shortest path segment color
 */
private static final Color pathLineColor = new Color(255, 0, 0, 100);

private static Color secondaryColor = new Color(65, 105, 255, 100);


private static Color tertiaryColor = new Color(255, 0, 0, 100);


private static final Color gridColor = new Color(255, 0, 0, 150);

private static final Color relationDotColor = new Color(255, 0, 0, 100);

/**
 * Creates an animator without a navigation mesh.
 */
public PedGroundNavigationMeshAnimator_xjal() {
initLabels();
}

/**
 * A map from routes to the shape groups, which animate them.
 */
public HashMap<PedRoute, ShapeGroup> pathAnimations = new HashMap<>();

/**
 * Creates an animator for the given navigation mesh.
 *
 * @param navigationMesh a navigation mesh to be animated
 */
public PedGroundNavigationMeshAnimator_xjal(com.miremex.libraries.pedestrian.PedGroundNavigationMesh_xjal navigationMesh) {
initLabels();
markParametersAreSet();
// The field is assigned directly, so no change callbacks run here.
this.navigationMesh = navigationMesh;
}

public PedGroundNavigationMeshAnimator_xjal(Engine engine, Agent owner, AgentList<? extends PedGroundNavigationMeshAnimator_xjal> ownerPopulation) {
super(engine, owner, ownerPopulation);
initLabels();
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
}

@MireMexInternalCodegenAPI
private void emptyInstanceHook() {
}

@MireMexInternalCodegenAPI
private static void emptyStructureHook() {
}

/**
 * Creates polygons, which correspond to the contour and all
 * obstacle offsets of the navigation mesh.
 * This method does nothing, if polygons are already created.
 */
private void createMeshShapes() {
// Repeated calls while the mesh is shown do not create duplicate shapes.
if (meshGroup != null) return;

meshGroup = new ShapeGroup(getOwnerPresentable());

// Adjacent cells share contour points, and the set keeps one copy of each in first-seen order, so
// each point gets one pair of offset circles instead of one pair per cell that touches it.
Set<MPoint> vertices = new LinkedHashSet<>();
for (PedVertex vertex : navigationMesh.getGraph().getVertices()) {

    List<MPoint> contour = vertex.getContour();
    vertices.addAll(contour);

    Shape contourShape = createContourShape(contour);

    meshGroup.add(contourShape);

}

for (MPoint vertex : vertices) {

    // Each distinct contour point gets two circles: one with the minimum obstacle offset as radius
    // and one with the default offset.
    Shape obstacleShape = createObstacleShape(vertex, true);
    meshGroup.add(obstacleShape);

    Shape radiusShape = createObstacleShape(vertex, false);
    meshGroup.add(radiusShape);

}

for (MeshEdge edge : this.navigationMesh.getGraph().getEdges()) {
    // Each mesh edge is drawn as a dotted line between its left and right portal points.
    Shape shape = createDottedEdgeShape(edge.getPortalLeft(), edge.getPortalRight());
    meshGroup.add(shape);

}


// The group joins the presentation only after it is fully built.
getPresentationGroup().add(meshGroup);
}

/**
 * Creates shapes, which correspond to the connectivity of
 * navigation mesh cells.
 */
private void createRelationShapes() {
if (relationsGroup != null) return;

relationsGroup = new ShapeGroup(getOwnerPresentable());

for (PedVertex vertex : navigationMesh.getGraph().getVertices()) {

    List<MeshEdge> shapeEdges = vertex.getOutcomingEdges();
    // A cell needs at least two outgoing edges to form a pair, so cells with zero or one edge get
    // no markers, labels or dashed lines.
    if (shapeEdges.size() < 2) continue;

    int count = shapeEdges.size();

    for (int i = 0; i < shapeEdges.size(); i++) {

        MPoint p1 = shapeEdges.get(i).getCentroid();

        Shape centroid = createCentroidShape(p1);
        relationsGroup.add(centroid);

        // The label shows the cell's tree id, not the edge index, so every centroid of the same
        // cell carries the same number.
        Shape index = createIndexLabel(p1, vertex.getTreeId());
        relationsGroup.add(index);

        // Starting at i + 1 draws each pair of edge centroids once; a cell with 4 outgoing edges
        // gets 4 markers, 4 labels and 4 * 3 / 2 = 6 dashed lines.
        for (int j = i + 1; j < shapeEdges.size(); j++) {

            MPoint p2 = shapeEdges.get(j).getCentroid();

            Shape shape = createDashedEdgeShape(p1, p2);
            relationsGroup.add(shape);

        }

    }

}

getPresentationGroup().add(relationsGroup);
}

/**
 * Removes polygons, which correspond to the mesh contours.
 */
private void removeMeshShapes() {
if (meshGroup == null) return;
getPresentationGroup().remove(meshGroup);
// Clearing the field makes the next showNavigationMesh(true) rebuild the shapes from the mesh's
// current state; hiding and showing again is how the picture is refreshed.
meshGroup = null;
}

/**
 * Removes shapes, which correspond to the mesh connectivity.
 */
private void removeRelationShapes() {
if (relationsGroup == null) return;
getPresentationGroup().remove(relationsGroup);
relationsGroup = null;
}

/**
 * Turns on or off mesh animation.
 *
 * @param visible new visibility state
 */
protected void showNavigationMesh(boolean visible) {
if (visible) {
    createMeshShapes();
} else {
    removeMeshShapes();
}
}

/**
 * Turns on or off mesh cells connectivity animation.
 *
 * @param visible new visibility state
 */
protected void showNavigationMeshRelations(boolean visible) {
if (visible) {
    createRelationShapes();
} else {
    removeRelationShapes();
}
}

private PedSettings getGroundSettings() {
return navigationMesh.ground.getSettings();
}

private ShapeTopLevelPresentationGroup getPresentationGroup() {
// Assumes the owner's persistent shape 0 is the top-level presentation group; all show and remove
// methods draw into it.
return (ShapeTopLevelPresentationGroup) getOwnerPresentable().getPersistentShape(0);
}

private Presentable getOwnerPresentable() {
// Every drawing method needs navigationMesh, its ground and that ground's owner to be set, and the
// owner must be Presentable.
return (Presentable) navigationMesh.ground.ground.getOwner();
}

/**
 * Creates a shape, which corresponds to the cell's contour.
 *
 * @param contour a collection of contour's locations
 * @return created shape
 */
private Shape createContourShape(List<MPoint> contour) {
double[] xs = new double[contour.size()];
double[] ys = new double[contour.size()];

for (int i = 0; i < contour.size(); i++) {
    xs[i] = toAnimationLength(contour.get(i).getX());
    ys[i] = toAnimationLength(contour.get(i).getY());
}

ShapePolyLine shape = new ShapePolyLine(true, 0.0, 0.0, highlightColor, meshFillColor, contour.size(), xs, ys, true, toAnimationLength(0.25), LINE_STYLE_SOLID);

return shape;
}

/**
 * Creates a shape, which correspond to the obstacle offset boundaries.
 *
 * @param centroid a contour point, which defines obstacle offset center
 * @param min      if true, creates smaller obstacle offset (min offset)
 * @return created shapes
 */
private Shape createObstacleShape(MPoint centroid, boolean min) {
ShapeOval shape = new ShapeOval();
shape.setRadius(toAnimationLength(min ? navigationMesh.obstacleMinOffset : navigationMesh.obstacleDefaultOffset));
shape.setFillColor(highlightColor);
// Offset circles have fill only, with no outline.
shape.setLineColor(null);
shape.setX(toAnimationLength(centroid.getX()));
shape.setY(toAnimationLength(centroid.getY()));
return shape;
}

/**
 * Creates a shape, which corresponds to the cell's centroid.
 *
 * @param centroid a centroid's location
 * @return created shapes
 */
private Shape createCentroidShape(MPoint centroid) {
ShapeRectangle rect = new ShapeRectangle();
rect.setFillColor(pointColor);
rect.setLineColor(pointColor);
// Offsetting by 0.12 and using a side of 0.25 puts the square roughly centered on the point.
rect.setX(toAnimationLength(centroid.getX() - 0.12));
rect.setY(toAnimationLength(centroid.getY() - 0.12));
rect.setWidth(toAnimationLength(0.25));
rect.setHeight(toAnimationLength(0.25));
return rect;
}

/**
 * Creates a shape, which corresponds to a point marker.
 *
 * @param point a point's location
 * @return created shapes
 */
private Shape createPointMarker(MPoint point) {
ShapeRectangle rect = new ShapeRectangle();
rect.setFillColor(pointColor);
rect.setLineColor(pointColor);
rect.setX(toAnimationLength(point.getX() - 0.12));
rect.setY(toAnimationLength(point.getY() - 0.12));
rect.setWidth(toAnimationLength(0.25));
rect.setHeight(toAnimationLength(0.25));
return rect;
}

/**
 * Creates shapes, which correspond to the given route's path.
 * Shapes are automatically added to the presentation group.
 *
 * @param route a route, whose path should be animated
 */
private void addPathAnimation(PedRoute route) {
// A route that is already animated is left as it is, so a changed path is not redrawn until its
// animation is removed and added again.
if (pathAnimations.containsKey(route)) return;

PedPath path = route.getChain();

// An empty path adds nothing to the map, so a later call for the same route tries again.
if (path.isEmpty()) return;

ShapeGroup pathGroup = new ShapeGroup(getOwnerPresentable());

PedPoint2D last = path.getStart();
PedPoint2D end = path.getEnd();

for (int i = 0; i < path.size(); ++i) {
    ChannelPortal chainTarget = path.getPoint(i);
    PedPoint2D next = chainTarget.getPoint();

    // Points without a position are skipped and the next segment starts at the last positioned
    // point, which bridges the gap; if no point has a position, only the start-to-end segment is
    // drawn.
    if (next != null) {
        pathGroup.add(createSegmentShape(last, next));
        pathGroup.add(createTargetMarker(chainTarget));
        last = next;
    }
}

pathGroup.add(createSegmentShape(last, end));
getPresentationGroup().add(pathGroup);

// The map entry is written only after the group is shown, so a key in the map always means its
// shapes are on screen.
pathAnimations.put(route, pathGroup);
}

/**
 * Removes shortest path animation.
 *
 * @param route a route, for which animation should be removed
 */
private void removePathAnimation(PedRoute route) {
ShapeGroup shapeGroup = pathAnimations.get(route);
if (shapeGroup == null) return;
getPresentationGroup().remove(shapeGroup);
// Removing the map entry lets a later showPath(route, true) rebuild the path from the route's
// current chain.
pathAnimations.remove(route);
}

/**
 * Turns on/off animation of given route's path.
 *
 * @param route   a route, for which animation should be changed.
 * @param visible new visibility state
 */
protected void showPath(PedRoute route, boolean visible) {
if (visible) {
    addPathAnimation(route);
} else {
    removePathAnimation(route);
}
}

/**
 * Creates a shape, which corresponds to a path segment
 *
 * @param start a start point
 * @param end   an end point
 * @return an animated shape, which corresponds to a path segment
 */
private Shape createSegmentShape(PedPoint2D start, PedPoint2D end) {
ShapeLine shape = new ShapeLine();
shape.setColor(pathLineColor);
shape.setLineStyle(LINE_STYLE_SOLID);
// This width is given directly in animation units, while the other line widths here are converted
// from space units.
shape.setLineWidth(1);

shape.setX(toAnimationLength(start.getX()));
shape.setY(toAnimationLength(start.getY()));
shape.setDx(toAnimationLength(end.getX() - start.getX()));
shape.setDy(toAnimationLength(end.getY() - start.getY()));
return shape;
}


private Shape createTargetMarker(PedTarget target) {
ShapeOval shape = new ShapeOval();
shape.setFillColor(pathLineColor);
shape.setX(toAnimationLength(target.getPoint().getX()));
shape.setY(toAnimationLength(target.getPoint().getY()));
shape.setRadius(toAnimationLength(target.getTolerance()));
return shape;
}

/**
 * Creates a shape, which corresponds to a target with a line feature.
 *
 * @param target a path target, whose feature is a line
 * @return an animated shape, which corresponds to a segment
 */

private Shape createChannelShape(PedTarget target) {
// Throws ClassCastException unless the target's feature is a LineFeature; createTargetShape checks
// this first.
LineFeature channelFeature = (LineFeature) target.getFeature();

PedLine channel = channelFeature.getLine();
PedPoint2D left = channel.getEndpoint(0), right = channel.getEndpoint(1);

ShapeLine shape = new ShapeLine();
shape.setColor(pathLineColor);
shape.setLineStyle(LINE_STYLE_SOLID);
// The line width is the target's size converted to animation units.
shape.setLineWidth(toAnimationLength(target.getTolerance()));
shape.setX(toAnimationLength(left.getX()));
shape.setY(toAnimationLength(left.getY()));
shape.setDx(toAnimationLength(right.getX() - left.getX()));
shape.setDy(toAnimationLength(right.getY() - left.getY()));
return shape;
}

private Shape createTargetShape(PedTarget target) {
PathFeature feature = target.getFeature();
if (feature instanceof GroundPointLocation) {
    return createPortalShape(target);
} else if (feature instanceof LineFeature) {
    return createChannelShape(target);
}

// Features other than point locations and lines give null, so callers must check the result before
// adding it to a group.
return null;
}

/**
 * Creates the shape which corresponds to the Portal Location.
 *
 * @param target a path target, whose feature is a point location
 * @return an animated shape, which corresponds to a segment
 */

private Shape createPortalShape(PedTarget target) {
GroundPointLocation portal = (GroundPointLocation) target.getFeature();
PedPoint2D coordinates = portal.getPoint();

ShapeOval shape = new ShapeOval();
shape.setFillColor(pathLineColor);
shape.setLineStyle(LineStyle.LINE_STYLE_SOLID);

shape.setRadius(toAnimationLength(target.getTolerance()));
shape.setX(toAnimationLength(coordinates.getX()));
shape.setY(toAnimationLength(coordinates.getY()));
return shape;
}

/**
 * Creates a dashed segment between two points.
 *
 * @param start a start point
 * @param end   an end point
 * @return an animated shape, which corresponds to a segment
 */
private Shape createDashedEdgeShape(MPoint start, MPoint end) {
ShapeLine segment = new ShapeLine();
segment.setColor(dashedColor);
segment.setLineStyle(LINE_STYLE_DASHED);
segment.setLineWidth(toAnimationLength(0.1));

segment.setX(toAnimationLength(start.getX()));
segment.setY(toAnimationLength(start.getY()));
segment.setDx(toAnimationLength(end.getX() - start.getX()));
segment.setDy(toAnimationLength(end.getY() - start.getY()));
return segment;
}

/**
 * Creates a group of shapes, which corresponds to the mesh grid.
 * This method does nothing, if grid shapes are already created.
 */
private void createGridShapes() {
if (gridGroup != null) return;

gridGroup = new ShapeGroup(getOwnerPresentable());

MMeshGrid grid = navigationMesh.getGraph().getGrid();

// The loop runs to XCount inclusive, so there is one more line than cells: XCount = 3 gives 4
// vertical lines at minX, minX + s, minX + 2s and minX + 3s, where s is the cell size.
for (int i = 0; i <= grid.getXCount(); i++) {

    Shape shape = createLineShape(
            grid.getMinX() + grid.getCellSize() * i,
            grid.getMinY(),
            grid.getMinX() + grid.getCellSize() * i,
            grid.getMaxY());

    gridGroup.add(shape);

}

// Likewise YCount + 1 horizontal lines, each spanning from minX to maxX.
for (int i = 0; i <= grid.getYCount(); i++) {

    Shape shape = createLineShape(
            grid.getMinX(),
            grid.getMinY() + grid.getCellSize() * i,
            grid.getMaxX(),
            grid.getMinY() + grid.getCellSize() * i);

    gridGroup.add(shape);

}

getPresentationGroup().add(gridGroup);
}

/** Creates a straight line between two points. */
private Shape createLineShape(double x1, double y1, double x2, double y2) {
ShapeLine segment = new ShapeLine();
segment.setColor(gridColor);
segment.setLineStyle(LINE_STYLE_SOLID);
segment.setLineWidth(toAnimationLength(0.1));

segment.setX(toAnimationLength(x1));
segment.setY(toAnimationLength(y1));
segment.setDx(toAnimationLength(x2 - x1));
segment.setDy(toAnimationLength(y2 - y1));
return segment;
}

/**
* A group of shapes, which represents the mesh grid.
*/
private ShapeGroup gridGroup;

/**
* Turns on or off mesh grid animation.
*
* @param visible new visible status
*/
protected void showNavigationMeshGrid(boolean visible) {
if (visible) {
    createGridShapes();
} else {
    removeGridShapes();
}
}

/**
 * Removes mesh grid shapes
 */
private void removeGridShapes() {
if (gridGroup == null) return;
getPresentationGroup().remove(gridGroup);
gridGroup = null;
}

private Shape createDottedEdgeShape(MPoint start, MPoint end) {
ShapeLine segment = new ShapeLine();
segment.setColor(relationDotColor);
segment.setLineStyle(LineStyle.LINE_STYLE_DOTTED);
segment.setLineWidth(toAnimationLength(0.1));

segment.setX(toAnimationLength(start.getX()));
segment.setY(toAnimationLength(start.getY()));
segment.setDx(toAnimationLength(end.getX() - start.getX()));
segment.setDy(toAnimationLength(end.getY() - start.getY()));
return segment;
}

private Shape createIndexLabel(MPoint p, int index) {
ShapeText text = new ShapeText();
text.setText(index);
text.setAlignment(TextAlignment.ALIGNMENT_CENTER);
text.setFont(new Font("SansSerif", Font.PLAIN, 4));
text.setX(toAnimationLength(p.getX()));
// The 2 is subtracted after conversion, so the label sits a fixed 2 animation units above the
// point whatever the space scale.
text.setY(toAnimationLength(p.getY()) - 2);
return text;
}

/** Converts value in space units to value in animation units. */
private double toAnimationLength(double length) {
// All coordinates and lengths pass through here, and differences such as end - start are taken in
// space units before conversion.
return navigationMesh.ground.toAnimationLength(length);
}



@MireMexInternalCodegenAPI
public boolean isPublicPresentationDefined() {
return false;
}

@MireMexInternalCodegenAPI
@Override
public boolean isEmbeddedAgentPresentationVisible(com.miremex.engine.Agent agent) {
return super.isEmbeddedAgentPresentationVisible(agent);
}

/**
 * The presentation group holds the three hidden section labels, ids 1 to 3.
 */
@MireMexInternalCodegenAPI
@Override
public int[] getShapeGroupContent(int gid) {
switch(gid) {
case presentation: return _presentation_content;
default: return super.getShapeGroupContent(gid);
}
}

@MireMexInternalCodegenAPI
@Override
public	 ShapeType getShapeType(int sid) {
switch(sid) {
case presentation : return SHAPE_GROUP;
case icon : return SHAPE_GROUP;

default: return super.getShapeType(sid);
}
}



@MireMexInternalCodegenAPI
private static final long serialVersionUID = 36778239414501093L;


@MireMexInternalCodegenAPI
protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;


@MireMexInternalCodegenAPI
protected static final Font
_ParametersLabel_Font = new Font("SansSerif", Font.BOLD, 16),
_FunctionsLabel_Font  = _ParametersLabel_Font,
_VariablesLabel_Font  = _ParametersLabel_Font;
@MireMexInternalCodegenAPI
private void initLabels() {
// The three section labels are created hidden at fixed x positions 70, 370 and 670.
ParametersLabel  = new ShapeText(SHAPE_DRAW_2D, false, 70.0, 60.0, 0.0, 0.0, UtilitiesColor.gray, "Parameters", _ParametersLabel_Font, ALIGNMENT_LEFT);
ParametersLabel.setVisible(false);
FunctionsLabel  = new ShapeText(SHAPE_DRAW_2D, false, 670.0, 60.0, 0.0, 0.0, UtilitiesColor.gray, "Functions", _FunctionsLabel_Font, ALIGNMENT_LEFT);
FunctionsLabel.setVisible(false);
VariablesLabel  = new ShapeText(SHAPE_DRAW_2D, false, 370.0, 60.0, 0.0, 0.0, UtilitiesColor.gray, "Variables", _VariablesLabel_Font, ALIGNMENT_LEFT);
VariablesLabel.setVisible(false);
}

@MireMexInternalCodegenAPI
private static void emptyStaticHook() {}


@MireMexInternalCodegenAPI
protected static final int
_ParametersLabel = 1,
_FunctionsLabel  = 2,
_VariablesLabel  = 3;

@Override
@MireMexInternalCodegenAPI
public Object getPersistentShape(int sid) {
switch(sid) {
// The presentation group has no shape object of its own, only the content listed in
// _presentation_content.
case presentation: return null;
case _ParametersLabel: return ParametersLabel;
case _FunctionsLabel: return FunctionsLabel;
case _VariablesLabel: return VariablesLabel;
default: return super.getPersistentShape(sid);
}
}

@MireMexInternalCodegenAPI
@Override
public String getNameOfShape_xjal(Object shape) {
if(shape == null) return null;
try {
String str;
if((str = checkNameOfShape_xjal(shape, ParametersLabel, "ParametersLabel")) != null) return str;
if((str = checkNameOfShape_xjal(shape, FunctionsLabel, "FunctionsLabel")) != null) return str;
if((str = checkNameOfShape_xjal(shape, VariablesLabel, "VariablesLabel")) != null) return str;
}
catch (Exception ex) {
return null;
}
return super.getNameOfShape_xjal(shape);
}

@MireMexInternalCodegenAPI
protected static final int _SHAPE_NEXT_ID_xjal = 4;
protected static final int	// groups:
presentation = 0,
icon         = -1;
@MireMexInternalCodegenAPI
protected static final int[]
_presentation_content = {1,2,3};




protected ShapeText	 ParametersLabel;
protected ShapeText	 FunctionsLabel;
protected  ShapeText	 VariablesLabel;
@MireMexInternalCodegenAPI
private void drawParameters(Panel panel, Graphics2D g, boolean exportedStatechart) {
if (!exportedStatechart) {
    drawParameter(panel, g, 100,100, 10,0, "navigationMesh", navigationMesh, 0);
}
}
@MireMexInternalCodegenAPI
private void drawVariables(Panel panel, Graphics2D g, boolean exportedStatechart) {
if (!exportedStatechart) {
    drawCollection(panel, g, 400,380, 10, 0, "pathAnimations", pathAnimations);
}
}
@MireMexInternalCodegenAPI
@Override
public void drawModelElements(Panel panel, Graphics2D g, boolean exportedStatechart, boolean launchForceDrawModelElement) {
// The superclass is always asked to draw, whatever launchForceDrawModelElement holds.
super.drawModelElements(panel, g, exportedStatechart, true);
drawParameters(panel, g, exportedStatechart);
drawVariables(panel, g, exportedStatechart);
}

@MireMexInternalCodegenAPI
private boolean inspectParameters(Panel panel, double x, double y, boolean exportedStatechart) {
if (!exportedStatechart && modelElementContains(x, y, 100, 100)) {
    panel.addInspect(100,100, this, "navigationMesh");
return true;
}
return false;
}
@MireMexInternalCodegenAPI
private boolean inspectVariables(Panel panel, double x, double y, boolean exportedStatechart) {
if (!exportedStatechart && modelElementContains(x, y, 400, 380)) {
    panel.addInspect(400,380, this, "pathAnimations");
return true;
}
return false;
}
@MireMexInternalCodegenAPI
@Override
public boolean onClickModelAt(com.miremex.engine.presentation.Panel panel, double x, double y, 
int modifiers, boolean exportedStatechart, boolean selectedOtherAgent) {
// Parameters are checked before variables, and the first hit handles the click.
if (inspectParameters(panel, x, y, exportedStatechart)) return true;
if (inspectVariables(panel, x, y, exportedStatechart)) return true;
return super.onClickModelAt(panel, x, y, modifiers, exportedStatechart, true);
}

@MireMexInternalCodegenAPI
@Override
public void doCreate() {
super.doCreate();
setupInitialConditions_xjal(PedGroundNavigationMeshAnimator_xjal.class);
}

@MireMexInternalCodegenAPI
public void setupExt_xjal(AgentExtension extension) {
// The speed of 0.016666666666666666 equals 1/60 meter per second and is set only when the
// extension is both spatial-metrics and space-type aware.
if (extension instanceof ExtAgentWithSpatialMetrics && (Object) extension instanceof ExtWithSpaceType) {
    ((ExtAgentWithSpatialMetrics) extension).setSpeed(0.016666666666666666, MPS);
}
}

@MireMexInternalCodegenAPI
@Override
public void doStart() {
super.doStart();
}

@MireMexInternalCodegenAPI
public void setupPlainVariables_xjal() {
}

@MireMexInternalCodegenAPI
private static void emptyVariablesHook() {
}

public PedGroundNavigationMesh_xjal get_PedGroundNavigationMesh_xjal() {
Agent owner = getOwner();
// Gives null when the owner is not a navigation mesh.
if (owner instanceof PedGroundNavigationMesh_xjal) return (PedGroundNavigationMesh_xjal) owner;
return null;
}

public PedGround_xjal get_PedGround_xjal() {
PedGroundNavigationMesh_xjal owner = get_PedGroundNavigationMesh_xjal();
PedGround_xjal ground;
// Gives null when there is no mesh owner or that mesh has no ground.
if (owner != null && (ground = owner.get_PedGround_xjal()) != null) return ground;
return null;
}

public PedSettings get_PedSettings() {
PedGroundNavigationMesh_xjal owner = get_PedGroundNavigationMesh_xjal();
PedSettings settings;
if (owner != null && (settings = owner.get_PedSettings()) != null) return settings;
return null;
}

@Override
public AgentList<? extends PedGroundNavigationMeshAnimator_xjal> getPopulation() {
return (AgentList<? extends PedGroundNavigationMeshAnimator_xjal>) super.getPopulation();
}

@Override
public List<? extends PedGroundNavigationMeshAnimator_xjal> agentsInRange(double distance) {
return (List<? extends PedGroundNavigationMeshAnimator_xjal>) super.agentsInRange(distance);
}

@MireMexInternalCodegenAPI
public boolean isLoggingToDB(com.miremex.engine.database.LoggingType type) {
return false;
}



}
