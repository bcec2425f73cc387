/*
 * Turns a list of source shapes into new markup elements and wraps their creation in one compound
 * command. Polylines and GIS routes become line markup, polygon nodes become polygon markup and
 * point nodes become point markup; any other shape is ignored. createMarkupCommand builds the
 * point nodes first, so that lines can later find a node at each of their ends, then the polygons,
 * then the lines, and finally links the remaining free connection ends by shared position. When
 * the source element is a GISMap, every coordinate passes through projectPoint; nameMap carries
 * the naming state across calls. setContainer, setShapes and setSourceElement must be called
 * before createMarkupCommand, because it reads all three.
 */
package com.miremex.actions.convert;

import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.graphical.IMovable;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.AbstractLevelElement;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkupAggregator;
import com.miremex.objectmodel.elements.graphical.markup.IFakeableNode;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;
import com.miremex.objectmodel.elements.graphical.markup.Wall;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRoute;
import com.miremex.objectmodel.elements.graphical.shapes.CADDrawing;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.objectmodel.elements.util.GISUtils;
import com.miremex.ui.NumberUtils;
import com.miremex.ui.ElementFactory;
import com.miremex.ui.DatabaseStrings;
import com.miremex.util.EclipseGeometry;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

abstract class MarkupCreatorBase implements IMarkupCreator {
    /**
     * Maps a requested base name to the last name handed out for it. The second request for the
     * same base passes that stored name to ElementFactory.incrementName instead of checking the
     * container's children again.
     */
    private Map<String, String> nameMap = new HashMap<>();
    private AbstractLevelElement sourceElement;
    private IContainer container;
    protected List<AbstractLevelElement> shapes;
    /**
     * By default only visible CAD layers pass; filter() simply applies this predicate.
     */
    private Predicate<CADDrawing.CADLayer> layerFilter = (layer) -> layer.isVisible();

    @Override
    public abstract CompoundCommand make();

    @Override
    public void setContainer(IContainer container) {
        this.container = container;
    }

    public IContainer getContainer() {
        return this.container;
    }

    @Override
    public void setShapes(List<AbstractLevelElement> shapes) {
        this.shapes = shapes;
    }

    @Override
    public void setSourceElement(AbstractLevelElement sourceElement) {
        this.sourceElement = sourceElement;
    }

    @Override
    public List<CADDrawing.CADLayer> layers() {
        // No CAD layers by default; subclasses can override this.
        return Collections.emptyList();
    }

    @Override
    public boolean filter(CADDrawing.CADLayer layer) {
        return this.layerFilter.test(layer);
    }

    <T extends AbstractMarkup> T createMarkup(Class<T> klass, AbstractLevelElement shape) {
        // The shape must have a point list; otherwise a RuntimeException with no message is
        // thrown.
        if (!(shape instanceof IPolylineModel)) {
            throw new RuntimeException();
        } else {
            // The absolute list holds the shape's points after projection, with repeats dropped as
            // projectPointList describes.
            PointList pointListAbsolute = this.projectPointList(EclipseGeometry.fromPointList(((IPolylineModel)shape).getPointList()));
            int x;
            int y;
            // For a GIS source the markup is placed at the first projected point. Otherwise it is
            // placed at the shape's own unprojected X/Y, which requires IMovable.
            if (this.sourceElement instanceof GISMap) {
                x = pointListAbsolute.getFirstPoint().x();
                y = pointListAbsolute.getFirstPoint().y();
            } else {
                if (!(shape instanceof IMovable)) {
                    throw new RuntimeException();
                }

                x = (int)((IMovable)shape).getX();
                y = (int)((IMovable)shape).getY();
            }

            T markup = this.createMarkupAt(klass, x, y);
            if (markup instanceof IPolylineModel) {
                // The point list stored on the markup is relative to its first point.
                this.makeRelative(pointListAbsolute);
                ((IPolylineModel)markup).setPointList(EclipseGeometry.toPointList(pointListAbsolute));
            }

            return markup;
        }
    }

    <T extends AbstractMarkup> T createNodeMarkup(Class<T> klass, IContainer container, AbstractLevelElement shape) {
        if (shape instanceof IMovable) {
            // The node is placed at the shape's X/Y after projection, so on a GIS map it lands in
            // map coordinates.
            Point p = this.projectPoint(new Point((int)shape.getX(), (int)shape.getY()));
            T node = this.createMarkupAt(klass, p.x(), p.y());
            if (node instanceof IFakeableNode) {
                ((IFakeableNode)node).setFakeNode(true);
            }

            return node;
        } else {
            throw new RuntimeException();
        }
    }

    <T extends AbstractMarkup> T createConnectionMarkup(Class<T> klass, IContainer container, AbstractLevelElement shape, Map<IMovable, IConnectable> endPoints) {
        // lConnect and tConnect stay true until the source and the target have been assigned. Each
        // end is set at most once, and the first match always fills the source.
        AbstractMarkup conn = null;
        boolean lConnect = true;
        boolean tConnect = true;
        if (shape instanceof IPolylineModel) {
            conn = this.createMarkup(klass, shape);
            // s and t come from the unprojected shape points, which is the same space as the raw
            // X/Y of the point shapes used as keys in endPoints.
            Point s = EclipseGeometry.fromPointList(((IPolylineModel)shape).getPointList()).getFirstPoint();
            Point t = EclipseGeometry.fromPointList(((IPolylineModel)shape).getPointList()).getLastPoint();
            if (conn instanceof IConnection) {
                Iterator it = endPoints.entrySet().iterator();

                while(it.hasNext()) {
                    Map.Entry<IMovable, IConnectable> endPoint = (Map.Entry)it.next();
                    Point ep = new Point(endPoint.getKey().getX(), endPoint.getKey().getY());
                    // One point shape close to both s and t can fill the source and then the
                    // target in a single pass of the loop.
                    if (NumberUtils.isClose(ep, s, 0.1)) {
                        if (lConnect) {
                            ((IConnection)conn).setSource(endPoint.getValue());
                            lConnect = false;
                        } else if (tConnect) {
                            ((IConnection)conn).setTarget(endPoint.getValue());
                            tConnect = false;
                        }
                    }

                    if (NumberUtils.isClose(ep, t, 0.1)) {
                        if (lConnect) {
                            ((IConnection)conn).setSource(endPoint.getValue());
                            lConnect = false;
                        } else if (tConnect) {
                            ((IConnection)conn).setTarget(endPoint.getValue());
                            tConnect = false;
                        }
                    }

                    // Stop scanning as soon as both ends are assigned.
                    if (!lConnect && !tConnect) {
                        break;
                    }
                }
            }

            return (T) conn;
        } else {
            throw new RuntimeException();
        }
    }
    
    // Groups the markup by end point and fills in missing connection ends where several elements meet
    private void linkEndpoints(List<AbstractMarkup> markup) {
        // Groups markup by integer position; the grouping relies on Point comparing by value.
        Map<Point, Set<AbstractMarkup>> endpoints = new HashMap<>();
        Iterator markupIt = markup.iterator();

        while(true) {
            while(markupIt.hasNext()) {
                AbstractMarkup node = (AbstractMarkup)markupIt.next();
                if (node instanceof IPolylineModel) {
                    PointList points = EclipseGeometry.fromPointList(((IPolylineModel)node).getPointList());
                    // A line's list is relative to its own X/Y, so its first end is X/Y and its
                    // last end is X/Y plus the last relative point. For example, a line at
                    // (100,50) whose last point is (40,0) is registered at (100,50) and at
                    // (140,50).
                    Point firstPoint = new Point((int)node.getX(), (int)node.getY());
                    Set<AbstractMarkup> nodeSet = endpoints.getOrDefault(firstPoint, new HashSet());
                    nodeSet.add(node);
                    endpoints.put(firstPoint, nodeSet);
                    Point lastPoint = firstPoint.getCopy().translate(points.getLastPoint());
                    nodeSet = endpoints.getOrDefault(lastPoint, new HashSet());
                    nodeSet.add(node);
                    endpoints.put(lastPoint, nodeSet);
                } else {
                    Point point = new Point((int)node.getX(), (int)node.getY());
                    Set<AbstractMarkup> nodeSet = endpoints.getOrDefault(point, new HashSet());
                    nodeSet.add(node);
                    endpoints.put(point, nodeSet);
                }
            }

            Iterator entryIt = endpoints.entrySet().iterator();

            while(entryIt.hasNext()) {
                Map.Entry<Point, Set<AbstractMarkup>> endpoint = (Map.Entry)entryIt.next();
                Set<AbstractMarkup> nodeSet = (Set)endpoint.getValue();
                // Only positions shared by two or more elements are linked. At such a position,
                // each connection gets the other connectable as its source if the source is empty,
                // or as its target if only the target is empty.
                if (nodeSet.size() >= 2) {
                    Iterator nodeIt = nodeSet.iterator();

                    while(nodeIt.hasNext()) {
                        AbstractMarkup node = (AbstractMarkup)nodeIt.next();
                        if (node instanceof IConnectable && node instanceof IConnection) {
                            IConnection conn = (IConnection)node;
                            IConnectable other = this.otherConnectable(nodeSet, node);
                            if (conn.getSource() == null) {
                                conn.setSource(other);
                            } else if (conn.getTarget() == null) {
                                conn.setTarget(other);
                            }
                        }
                    }
                }
            }

            return;
        }
    }

    /**
     * Returns the first IConnectable in the set, in iteration order, that is not the given node,
     * or null when there is none.
     */
    private IConnectable otherConnectable(Set<AbstractMarkup> nodes, AbstractMarkup node) {
        for (AbstractMarkup m : nodes) {
            if (m != node && m instanceof IConnectable) {
                return (IConnectable)m;
            }
        }
        return null;
    }

    CompoundCommand createCommand(NewElement ne) {
        // Uses the four classes supplied by the NewElement.
        return this.createMarkupCommand(ne.getPointClass(), ne.getLineClass(), ne.getPolygonClass(), ne.getNetworkClass());
    }

    <A extends AbstractMarkup, B extends AbstractMarkup, C extends AbstractMarkup, D extends AbstractMarkupAggregator<?>> CompoundCommand createMarkupCommand(Class<A> pointKlass, Class<B> polylineKlass, Class<C> polygonKlass, Class<D> networkKlass) {
        CompoundCommand cmd = new CompoundCommand();
        List<AbstractMarkup> newMarkup = new ArrayList();
        Map<AbstractMarkup, Integer> nodeCount = new HashMap();
        List<AbstractLevelElement> polylineShapes = new ArrayList();
        List<AbstractLevelElement> polygonShapes = new ArrayList();
        List<AbstractLevelElement> pointShapes = new ArrayList();
        Iterator it = this.shapes.iterator();

        while(it.hasNext()) {
            AbstractLevelElement s = (AbstractLevelElement)it.next();
            // Polyline and GISRoute shapes go to the line list; PolygonNode and PointNode go to
            // their own lists.
            if (!(s instanceof Polyline) && !((Object) s instanceof GISRoute)) {
                if (s instanceof PolygonNode) {
                    polygonShapes.add(s);
                } else if (s instanceof PointNode) {
                    pointShapes.add(s);
                }
            } else {
                polylineShapes.add(s);
            }
        }

        // Keyed by the source point shape; createConnectionMarkup compares line ends against these
        // keys' X/Y.
        Map<IMovable, IConnectable> endPoints = new HashMap();
        it = pointShapes.iterator();

        while(it.hasNext()) {
            AbstractLevelElement s = (AbstractLevelElement)it.next();
            AbstractMarkup node = this.createNodeMarkup(pointKlass, this.container, s);
            nodeCount.put(node, nodeCount.getOrDefault(node, 0) + 1);
            if (s instanceof IMovable && node instanceof IConnectable) {
                endPoints.put((IMovable)s, (IConnectable)node);
            }
            newMarkup.add(node);
        }

        it = polygonShapes.iterator();

        while(it.hasNext()) {
            AbstractLevelElement s = (AbstractLevelElement)it.next();
            // Polygons are also built with the line class, so they carry a point list.
            AbstractMarkup m = this.createMarkup(polylineKlass, s);
            // a closed figure gives a closed wall
            if (m instanceof Wall) {
                ((Wall)m).setClosed(true);
            }
            newMarkup.add(m);
        }

        it = polylineShapes.iterator();

        while(it.hasNext()) {
            AbstractLevelElement s = (AbstractLevelElement)it.next();
            // Runs after every point node exists, so endPoints is complete when the line ends are
            // matched.
            AbstractMarkup m = this.createConnectionMarkup(polylineKlass, this.container, s, endPoints);
            newMarkup.add(m);
        }
        
        // Runs after all markup has been created, so every shared position is known.
        this.linkEndpoints(newMarkup);
        
        // Produces one create command per new markup on the source element's level. The command is
        // returned without being executed.
        cmd.addCommands((List)newMarkup.stream().map((m) -> {
            return PropertyChangeCommandFactory.createCreateCommand(this.sourceElement.getLevel(), m);
        }).collect(Collectors.toList()));
        return cmd;
    }

    private <T extends AbstractMarkup> T createMarkupAt(Class<T> klass, int x, int y) {
        // The base name is the new element's default name with trailing digits removed. If nothing
        // usable remains, the lowercase simple class name is used, e.g. class Wall gives "wall".
        T markup = ElementFactory.createElement(klass, this.container);
        String name = this.baseName(markup.getName());
        if (name == null) {
            String s = klass.getSimpleName();
            name = s.toLowerCase();
        }

        name = this.uniqueName(name);
        markup.setName(name);
        markup.setX((double)x);
        markup.setY((double)y);
        return markup;
    }

    private String uniqueName(String name) {
        String n = null;
        // On the first use of a base name, a name unique among the container's children is
        // generated. On later uses, the name produced last time is incremented.
        String base = this.nameMap.get(name);
        if (base == null) {
            n = (String)ElementFactory.generateUniqueName(name, this.container.getChildren());
        } else {
            n = (String)ElementFactory.incrementName(base);
        }

        // Records the result under the requested name so that the next request continues from it.
        this.nameMap.put(name, n);
        return n;
    }

    private void makeRelative(PointList pl) {
        int n = pl.size();
        // The first point is captured before the loop, so subtracting it also turns the first
        // point into (0,0). For example, (110,220),(150,230) become (0,0),(40,10).
        int x = pl.getFirstPoint().x;
        int y = pl.getFirstPoint().y;

        for(int i = 0; i < n; ++i) {
            Point p = pl.getPoint(i);
            p.x -= x;
            p.y -= y;
            pl.setPoint(p, i);
        }

    }

    // Projects every point, skipping repeated points after the second one; each kept point is added three times
    PointList projectPointList(PointList pl) {
        int n = pl.size();
        PointList pl1 = pl.getCopy();
        pl1.setSize(0);
        Point prev = null;

        for(int i = 0; i < n; ++i) {
            Point p = pl.getPoint(i);
            p = this.projectPoint(p);
            // The first two points are always kept. A later point is dropped only when it lies at
            // distance 0 from the previous projected point. prev is updated even for a dropped
            // point.
            if (i <= 1 || !(prev.getDistance(p) <= 0.0)) {
                pl1.addPoint(p);
                pl1.addPoint(p);
                pl1.addPoint(p);
            }
            prev = p;
        }

        return pl1;
    }

    // Strips trailing digits from the name; returns null if nothing usable remains
    private String baseName(String name) {
        int i;
        // The scan stops at the last non-digit: "wall12" stops at 'l' and yields "wall". An
        // all-digit name such as "123" leaves i at -1 and yields "", which returns null.
        for(i = name.length() - 1; i >= 0; --i) {
            char c = name.charAt(i);
            if (!Character.isDigit(c)) {
                break;
            }
        }

        name = name.substring(0, i + 1);
        // The reserved strings from DatabaseStrings are also rejected, so they never become a base
        // name.
        if (!name.equals("") && !name.equals(DatabaseStrings.reservedName) && !name.equals(DatabaseStrings.reservedLabel) && !name.equals(DatabaseStrings.reservedCaption) && !name.equals(DatabaseStrings.reservedText)) {
            return name;
        } else {
            return null;
        }
    }

    private Point projectPoint(Point p) {
        if (!(this.sourceElement instanceof GISMap)) {
            return p;
        } else {
            GISMap map = (GISMap)this.sourceElement;
            // Runs the forward projection built from the map and then offsets the result by the
            // map's X/Y. Each sum is truncated to an int.
            Point2D p2 = GISUtils.createProjection(map).forward((double)p.preciseX(), (double)p.preciseY());
            return new Point((int)(map.getX() + p2.getX()), (int)(map.getY() + p2.getY()));
        }
    }
}
