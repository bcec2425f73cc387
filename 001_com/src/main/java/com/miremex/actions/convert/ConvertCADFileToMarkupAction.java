/*
 * Turns the shapes on selected layers of a CAD drawing into markup elements on the drawing's
 * level, as one undoable command. run takes a workspace transaction, builds the command in
 * createConvertCommand, executes it and records the created elements for getElements. To build the
 * command, it filters layers through the IMarkupCreator, fetches their items from the converter
 * renderer, and joins open groups that share endpoints into longer chains. It then maps every item
 * from file coordinates into the drawing's placed bounds and turns each group of at least
 * minLength into a Polyline, PolygonNode or PointNode. The creator wraps those shapes into
 * commands, which are copied into the result.
 */
package com.miremex.actions.convert;

import com.miremex.dxf.ConverterRendererImpl;
import com.miremex.dxf.DrawGroup;
import com.miremex.dxf.DrawItem;
import com.miremex.dxf.DrawLayer;
import com.miremex.dxf.DrawType;
import com.miremex.dxf.RendererRegistry;
import com.miremex.internal.util.WorkbenchEditorOpener;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.CreateCommand;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.geometry3d.PointList3D;
import com.miremex.objectmodel.elements.geometry3d.PrecisionPointList;
import com.miremex.objectmodel.elements.graphical.markup.AbstractLevelElement;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;
import com.miremex.objectmodel.elements.graphical.shapes.CADDrawing;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.ui.ElementFactory;
import com.miremex.ui.DialogsMessages;
import com.miremex.ui.NumberUtils;
import com.miremex.util.EclipseGeometry;
import com.miremex.util.ErrorHandlingUtils;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Lombok;

import org.eclipse.draw2d.Cursors;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;

public class ConvertCADFileToMarkupAction extends Action {
    private final CADDrawing sourceDrawing;
    private final IMarkupCreator markupCreator;

    /**
     * Elements created by the last run that executed a command; starts empty and is replaced, not
     * appended to, each time.
     */
    private List<AbstractModelElement> createdElements = new ArrayList<>();

    //Фильтр отсечения слишком маленьких фигур
    private int minLength = 3;

    /**
     * Stores the drawing to convert and the creator that decides which layers qualify and how
     * shapes become markup; the action is enabled from the start.
     */
    public ConvertCADFileToMarkupAction(CADDrawing sourceDrawing, IMarkupCreator markupCreator) {
        super();
        setText(DialogsMessages.CONVERT_CAD_ACTION_TEXT);
        setEnabled(true);

        this.sourceDrawing = sourceDrawing;
        this.markupCreator = markupCreator;
    }

    @Override
    public void run() {
        // The transaction is ended in finally only if this call acquired it, so one already held
        // by a caller is left open.
        boolean transactionHappened = MiremexWorkspace.getWorkspace().acquireTransaction();

        Shell shell = WorkbenchEditorOpener.display().getActiveShell();
        // The wait cursor is set back to an arrow in finally, even when building or executing the
        // command throws.
        shell.setCursor(Cursors.WAIT);

        try {
            CompoundCommand main = createConvertCommand();

            // An empty command means the renderer was invalid, no layer was selected, or the
            // creator produced nothing; the user sees an error instead of an empty undo step being
            // pushed.
            if (!main.isEmpty()) {
                MiremexWorkspace.getCommandStack().execute(main);
                // Collects elements only from CreateCommands nested one level deep inside compound
                // subcommands of main; CreateCommands placed directly in main, or nested deeper,
                // are not included.
                createdElements = main.getCommands().stream()
                        .filter(CompoundCommand.class::isInstance)
                        .map(CompoundCommand.class::cast)
                        .flatMap(x -> x.getCommands().stream())
                        .filter(CreateCommand.class::isInstance)
                        .map(CreateCommand.class::cast)
                        .map(CreateCommand::getElementInstance)
                        .collect(Collectors.toList());
            } else {
                ErrorHandlingUtils.showErrorDialog(DialogsMessages.NO_SHAPES_TO_CONVERT);
            }
        } catch (Exception e) {
            // Failures are only logged, so createdElements keeps its previous value and no dialog
            // is shown.
            ErrorHandlingUtils.log(e);
        } finally {
                shell.setCursor(Cursors.ARROW);
                if (transactionHappened) {
                    MiremexWorkspace.getWorkspace().endTransaction();
                }
        }

    }

    /**
     * Builds, without executing, the compound command for the conversion; returns it empty when
     * the renderer is invalid or no layer passes the creator's filter.
     */
    private CompoundCommand createConvertCommand() {
        CompoundCommand result = new CompoundCommand("CONVERT CAD COMMAND");

        // The cast expects the registry to return a ConverterRendererImpl for this file; any other
        // type throws ClassCastException, which run catches and logs.
        ConverterRendererImpl converterRendererForFile = (ConverterRendererImpl) RendererRegistry.getConverterRendererForFile(sourceDrawing.getAbsoluteFileName());

        if (!converterRendererForFile.isValid()) {
            return result;
        }

        // Layer names are taken in the drawing's own layer order, keeping only those the creator
        // accepts.
        List<String> targetList = sourceDrawing.getLayers().stream()
                .filter(markupCreator::filter)
                .map(CADDrawing.CADLayer::getName)
                .collect(Collectors.toList());


        final List<DrawLayer> layers = targetList.stream()
                .map(converterRendererForFile::getElements)
                .collect(Collectors.toList());

        if (layers.isEmpty()) {
            return result;
        }

        Level targetLayer = sourceDrawing.getLevel();

        // Bounds of the file's shapes in file coordinates; their corner is the origin subtracted
        // from every item, and their size is what the scale is derived from.
        Rectangle2D sourceRectangle = RendererRegistry.getRendererForFile(sourceDrawing.getAbsoluteFileName()).getShapeBounds();

        // Corners of the unrotated drawing frame go into drawingPoints as x,y pairs: top-left,
        // top-right, bottom-right, bottom-left. Only the first pair is later used, as the new
        // origin.
        double startX = sourceDrawing.getX();
        double endX = sourceDrawing.getX() + sourceDrawing.getWidth();
        double startY = sourceDrawing.getY();
        double endY = sourceDrawing.getY() + sourceDrawing.getHeight();

        //обновляем границы и размеры CAD Drawing
        double[] drawingPoints = new double[]{startX, startY, endX, startY, endX, endY, startX, endY};

        PrecisionRectangle preciseDrawingBounds = new PrecisionRectangle(sourceDrawing.getX(), sourceDrawing.getY(), sourceDrawing.getWidth(), sourceDrawing.getHeight());

        // Uniform scale that fits the file bounds inside the drawing frame without distortion: a
        // 200x100 frame and 400x100 file bounds give min(0.5, 1.0) = 0.5.
        double scaleCoefficient = Math.min(
                preciseDrawingBounds.preciseWidth() / sourceRectangle.getWidth(),
                preciseDrawingBounds.preciseHeight() / sourceRectangle.getHeight());
        //попытка восстановить группу в иерархии
        float rotationAngle = sourceDrawing.getRotation();
        // When the drawing sits in a group, the group's rotation replaces the drawing's own
        // rotation for the items, while the frame corners below still use the drawing's own
        // rotation.
        if (sourceDrawing.getGroup() != null) rotationAngle = (float) sourceDrawing.getGroup().getRotation();

        // Rotates the frame corners about the drawing's top-left, which leaves that first corner
        // unchanged because its distance from the pivot is zero.
        rotatePoints(drawingPoints
                , sourceDrawing.getRotation()
                , sourceDrawing.getX(), sourceDrawing.getY());
        // Carries the corners through every enclosing group, innermost first, so the first corner
        // becomes the absolute origin the items are moved to.
        applyGroupTransforms(drawingPoints, sourceDrawing.getGroup());
        // Only the position of the bounds changes; width and height stay those of the unrotated
        // drawing.
        preciseDrawingBounds.setPreciseX(drawingPoints[0]);
        preciseDrawingBounds.setPreciseY(drawingPoints[1]);

        //объединяем группы в каждом слое
        List<DrawLayer> mergedLayers = new ArrayList<>();
        for (DrawLayer layer : layers) {
            mergedLayers.add(mergeLayerGroups(layer));
        }

        //create Polyline, PolygonNode or PointNode

        List<AbstractLevelElement> createdElements = new ArrayList<>();

        for (DrawLayer mergedLayer : mergedLayers) {
            for (DrawGroup drawGroup : mergedLayer.getGroups()) {
                // transformItems rewrites each item's points in place, so the length check and
                // createModelElement below both see drawing coordinates.
                transformItems(drawGroup,
                        sourceRectangle,
                        scaleCoefficient,
                        preciseDrawingBounds,
                        rotationAngle);
                //отфильтровывать фигуры слишком маленькой длины
                if (drawGroup.getLength() >= minLength) {
                    // Groups shorter than minLength are dropped; with the default of 3, a group
                    // whose getLength is 2.5 produces no element.
                    createdElements.add(createModelElement(drawGroup, targetLayer));
                }
            }
        }


        // The container, source and shapes must all be set on the creator before make, which
        // builds its commands from them.
        markupCreator.setContainer(targetLayer);
        markupCreator.setSourceElement(sourceDrawing);
        markupCreator.setShapes(createdElements);
        CompoundCommand makedMarkupCommands = markupCreator.make();

        // Only the creator's subcommands are copied, so the result keeps its own label and stays
        // empty if make produced nothing.
        result.addCommands(makedMarkupCommands.getCommands());

        return result;
    }

    /**
     * Rotates the x,y pairs of a flat array in place about (x, y) by rotationAngle degrees, by
     * taking each point's polar angle and distance around the pivot and adding the angle. Example:
     * (10, 0) about (0, 0) by 90 becomes about (0, 10). A zero angle returns at once, and the
     * array length must be even.
     */
    private void rotatePoints(double[] array, float rotationAngle, double x, double y) {
        if (rotationAngle == 0) {
            return;
        }
        for (int i = 0; i < array.length; i += 2) {
            double translatedX = array[i] - x;
            double translatedY = array[i + 1] - y;

            double radiansOldAngle = Math.atan2(translatedY, translatedX);
            double radiansNewAngle = radiansOldAngle + Math.toRadians(rotationAngle);

            double length = Math.sqrt(translatedX * translatedX + translatedY * translatedY);

            array[i] = x + length * Math.cos(radiansNewAngle);
            array[i + 1] = y + length * Math.sin(radiansNewAngle);
        }
    }

    /**
     * Applies each enclosing Group's rotation about the origin and then its offset, walking up
     * through getGroup until null; a non-Group argument leaves the array untouched.
     */
    private void applyGroupTransforms(double[] array, AbstractModelElement group) {
        if (!(group instanceof Group)) {
            return;
        }

        Group p = (Group) group;

        while (p != null) {
            rotatePoints(array, (float) p.getRotation(), 0, 0);
            translatePoints(array, p.getX(), p.getY());
            p = p.getGroup();
        }
    }

    /**
     * Shifts every x,y pair of the flat array by (x, y) in place.
     */
    private void translatePoints(double[] array, double x, double y) {
        for (int i = 0; i < array.length; i += 2) {
            array[i] += x;
            array[i + 1] += y;
        }
    }

    /**
     * Returns the list from the last run that executed a command; empty before that.
     */
    public List<AbstractModelElement> getElements() {
        return createdElements;
    }

    // Заменить группы, имеющие одинаковые концевые точки на группы
    // которые начинаются и заканчиваются другими точками
    // цель: если цепочка состояла из нескольких элементов то,
    // она будет преобразована в группу из одного элемента
    private DrawLayer mergeLayerGroups(DrawLayer input) {

        // Splits the layer's groups. Empty groups are skipped, and a group made of a single POINT
        // item is dropped. Other groups whose first and last points coincide are kept unchanged,
        // and the rest go on to chaining.
        List<DrawGroup> closedGroups = new ArrayList<>();
        List<DrawGroup> openGroups = new ArrayList<>();

        // Незамкнутые группы объединяем в цепочки,
        // замкнутые (кроме одиночных точек) переносим как есть

        for (DrawGroup g : input.getGroups()) {
            if(g.size()==0) continue;
            if(g.getFirstPoint().equals(g.getLastPoint())) {
                //если замкнутая то рассматривать только полигоны
                if(!(g.size()==1 && g.getItems().get(0).getType() == DrawType.POINT)){
                    closedGroups.add(g);
                }
            }else{
                openGroups.add(g);
            }
        }

        //point - соединения с группами
        Map<Point, List<DrawGroup>> connections = indexGroupsByEndpoints(openGroups);

        //создаем цепочки из соединенных элементов
        connections = joinGroupChains(connections);

        // A set is needed because joinGroupChains files each group under both its endpoints, so
        // most groups appear twice in the map.
        Set<DrawGroup> result = new HashSet<>();
        // Запихиваем элементы из connection
        for(Map.Entry<Point, List<DrawGroup>> en : connections.entrySet()){
            en.getValue().forEach(result::add);
        }

        //create output
        DrawLayer output = new DrawLayer();
        // Chained groups come out in HashSet iteration order, followed by the closed groups in
        // their original order.
        result.stream().forEach(output::add);
        closedGroups.stream().forEach(output::add);

        return output;
    }

    //Индексирует группы по их концам
    private Map<Point, List<DrawGroup>> indexGroupsByEndpoints(List<DrawGroup> input) {

        // Each open group is listed under both its first and last point: a point shared by two
        // groups gets a two-element list, a free end a one-element list, and a junction of three
        // or more a longer list.
        Map<Point, List<DrawGroup>> output = new HashMap<>();

        for (DrawGroup g : input) {
            // A closed group has no distinct ends to index by, so it is skipped.
            if (g.getFirstPoint().equals(g.getLastPoint())) continue;

            output.computeIfAbsent(g.getFirstPoint(), (p) -> new ArrayList<>()).add(g);
            output.computeIfAbsent(g.getLastPoint(), (p) -> new ArrayList<>()).add(g);
        }

        return output;
    }

    //Заменяет в группах их концевые точки на новые DrawGroup
    private Map<Point, List<DrawGroup>> joinGroupChains(Map<Point, List<DrawGroup>> connections) {

        // Rebuilds the endpoint map with chains merged; visitedGroups is shared by every walk, so
        // each group is placed into at most one chain.
        Map<Point, List<DrawGroup>> result = new HashMap<>();

        Set<DrawGroup> visitedGroups = new HashSet<>();

        //create new Map, Point->Connected DrawGroups
        //если Map<Point,Group>>2 то точка начала цепи, или 1 - конец цепи
        //если Map<Point,Group>=2 то оба значения не должны быть проимпортированы ранее

        //дважды итерируемся: для поиска начальных групп которые состоят из более чем одной группы и после - чтоб добрать мусора
        List<Map.Entry<Point, List<DrawGroup>>> entries = new ArrayList<>(connections.entrySet());

        // Walks first start from free ends and junctions, so a straight run is collected from its
        // end rather than from its middle. The second pass over all entries then picks up groups
        // still unvisited, such as closed loops where every point joins exactly two groups.
        List<Map.Entry<Point, List<DrawGroup>>> branches = entries.stream()
                .filter((q) -> isBranchPoint(q.getValue().size())).collect(Collectors.toList());

        for (Map.Entry<Point, List<DrawGroup>> entry : branches) {
            walkChain(result, connections, entry.getKey(), entry.getValue(), visitedGroups);
        }

        for (Map.Entry<Point, List<DrawGroup>> entry : entries) {
            walkChain(result, connections, entry.getKey(), entry.getValue(), visitedGroups);
        }


        return result;
    }

    /**
     * From point key, follows each unvisited group away from key and keeps stepping while the
     * point reached joins exactly two groups. The walk stops at a free end, a junction or an
     * already visited group. The collected chain, merged if longer than one, is filed in result
     * under key and under the last point reached.
     */
    private void walkChain(Map<Point, List<DrawGroup>> result,
                           Map<Point, List<DrawGroup>> connections,
                           Point key, List<DrawGroup> values,
                           Set<DrawGroup> visited) {

        for (DrawGroup g : values) {
            if (visited.contains(g)) {
                continue;
            }

            List<DrawGroup> concatemateChain = new ArrayList<>();
            concatemateChain.add(g);
            visited.add(g);
            Point nextPoint = otherEndpoint(g, key);
            DrawGroup nextElement = g;
            List<DrawGroup> currentNode = connections.get(nextPoint);

            if(currentNode == null){
                System.out.println("null");
            }

            while (currentNode.size() == 2) {
                // Of the two groups at this point, the next one is whichever is not the group just
                // walked; comparing references works because both lists hold the same group
                // objects.
                if (currentNode.get(0) == nextElement) {
                    nextElement = currentNode.get(1);
                } else {
                    nextElement = currentNode.get(0);
                }

                // Meeting a visited group means the walk came round a loop, so the chain ends at
                // nextPoint.
                if (visited.contains(nextElement)) {
                    break;
                }
                concatemateChain.add(nextElement);
                visited.add(nextElement);
                nextPoint = otherEndpoint(nextElement, nextPoint);
                currentNode = connections.get(nextPoint);
            }

            // Example: group A runs from P to Q, group B from Q to R, and only they share Q;
            // starting at P yields chain [A, B], merged into one group and filed under P and R.
            if (concatemateChain.size() > 1) {
                DrawGroup newGroup = concatGroups(concatemateChain, key);
                putGroupAt(result, key, newGroup);
                putGroupAt(result, nextPoint, newGroup);
            } else {
                putGroupAt(result, key, g);
                putGroupAt(result, nextPoint, g);
            }
        }
    }

    /**
     * A point is a branch point when only one group ends there (a free end) or more than two meet;
     * exactly two means a chain passes through it.
     */
    private static boolean isBranchPoint(int value) {
        return value == 1 || value > 2;
    }

    /**
     * Returns the end of g that differs from endpoint; if endpoint matches neither end, the first
     * point is returned.
     */
    private Point otherEndpoint(DrawGroup g, Point endpoint) {
        return g.getFirstPoint().equals(endpoint)
                ? g.getLastPoint()
                : g.getFirstPoint();
    }

    /**
     * Appends the chain's items into one new group, reversing any group whose first point does not
     * meet the running endpoint, so the result reads continuously from followEndpoint.
     */
    private DrawGroup concatGroups(List<DrawGroup> chain, Point followEndpoint) {

        DrawGroup result = new DrawGroup();

        Point currentEndpoint = followEndpoint;

        for (DrawGroup g : chain) {

            if (!g.getFirstPoint().equals(currentEndpoint)) {
                //Если стык первой точки не там где надо
                //идем вспять, ибо Start строго стоит раньше чем End
                for (int i = g.size() - 1; i >= 0; i--) {
                    DrawItem reversedItem = g.getItems().get(i);
                    // reverse acts on the item itself, so the source group's items are changed in
                    // place rather than copied.
                    reversedItem.reverse();
                    result.add(reversedItem);
                }
            } else {
                //Если нормальная цепь то просто запихиваем
                g.getItems().forEach(result::add);
            }
            currentEndpoint = g.getLastPoint();
        }

        return result;
    }

    /**
     * Appends group to the list under at, creating the list on first use; a chain whose two ends
     * are the same point is added twice to one list, which the caller's set collapses.
     */
    private void putGroupAt(Map<Point, List<DrawGroup>> result, Point at, DrawGroup group) {
        List<DrawGroup> list = result.get(at);

        if (list == null) {
            list = new ArrayList<>();
            result.put(at, list);
        }

        list.add(group);
    }

    /**
     * Builds one level element from a group. The first POLYGON or POINT item decides the result at
     * once, while LINE and CURVE items are gathered into one point list. That list becomes a
     * Polyline when its ends differ and a PolygonNode when they meet.
     */
    private AbstractLevelElement createModelElement(DrawGroup drawGroup, IContainer layer) {
        try {
            PointList3D resultPoints = new PointList3D();


            for (DrawItem item : drawGroup.getItems()) {
                switch (item.getType()) {
                    case LINE:
                    case CURVE:
                        item.getValue()
                                .forEach(x -> resultPoints.addPoint(x.getCopy()));
                        break;
                    case POLYGON:
                        PolygonNode polygonNode = ElementFactory.createElement(PolygonNode.class, layer);
                        PointList apiPointList = new PointList();
                        item.getValue().forEach(x -> apiPointList.addPoint(x.getCopy()));
                        NumberUtils.alignToPoints(polygonNode, apiPointList);
                        polygonNode.setPointList(EclipseGeometry.toPointList(apiPointList));
                        return polygonNode;
                    case POINT:
                        PointNode pointNode = ElementFactory.createElement(PointNode.class, layer);
                        // Only the first point of a POINT item is used.
                        pointNode.setX(item.getValue().get(0).preciseX());
                        pointNode.setY(item.getValue().get(0).preciseY());
                        return pointNode;
                    default:
                        // Any other item type aborts the conversion; the catch below rethrows this
                        // checked exception unchecked.
                        throw new Exception("Unsupported Type from dxf parser");
                }

            }

            if (!resultPoints.getFirstPoint().equals(resultPoints.getLastPoint())) {
                Polyline polyline = ElementFactory.createElement(Polyline.class, layer);
                NumberUtils.alignToPoints(polyline, resultPoints);
                polyline.setPointList(EclipseGeometry.toPointList(resultPoints));
                return polyline;
            } else {
                PolygonNode polygonNode = ElementFactory.createElement(PolygonNode.class, layer);
                NumberUtils.alignToPoints(polygonNode, resultPoints);
                polygonNode.setPointList(EclipseGeometry.toPointList(resultPoints));
                return polygonNode;
            }


        } catch (Throwable t) {
            // sneakyThrow rethrows without wrapping or declaring, so an exception reaches run's
            // catch as it was thrown.
            throw Lombok.sneakyThrow(t);
        }
    }


    /**
     * Multiplies both coordinates of each point by scale about the origin and writes it back by
     * index; at 0.5, (8, 4) becomes (4, 2).
     */
    private void scalePoints(PrecisionPointList list, double scale) {
        for (int i = 0; i < list.size(); i++) {
            PrecisionPoint point = list.getPrecisePoint(i);
            point.setPreciseX(point.preciseX() * scale);
            point.setPreciseY(point.preciseY() * scale);
            list.setPoint(point, i);
        }
    }


    /**
     * Maps every item from file coordinates to drawing coordinates and replaces its value. Points
     * are shifted so the file bounds' corner is at 0,0, scaled, then moved to the drawing's
     * computed origin. Example: with file bounds at (100, 50), scale 0.5 and origin (20, 30),
     * point (140, 90) becomes (40, 40), then (20, 20), then (40, 50).
     */
    private void transformItems(DrawGroup drawGroup,
                                Rectangle2D sourceRectangle,
                                double scaleCoefficient,
                                PrecisionRectangle preciseDrawingBounds,
                                float rotationAngle) {

        for (DrawItem item : drawGroup.getItems()) {
            PrecisionPointList list = new PrecisionPointList();

            // point -> points convertion
            item.getValue().forEach(x -> list.addPoint(x.preciseX(), x.preciseY()));

            list.performTranslate(-sourceRectangle.getX(), -sourceRectangle.getY());
            scalePoints(list, scaleCoefficient);
            rotatePoints(list.toDoubleArray(), rotationAngle, 0, 0);
            list.performTranslate(preciseDrawingBounds.x(), preciseDrawingBounds.y());

            List<PrecisionPoint> pointsListResult = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                // New PrecisionPoint objects are built from the list's coordinates, so the item's
                // new value shares no point objects with list.
                pointsListResult.add(new PrecisionPoint(list.getPrecisePoint(i).preciseX(), list.getPrecisePoint(i).preciseY()));
            }
            item.setValue(pointsListResult);

        }
    }

}
