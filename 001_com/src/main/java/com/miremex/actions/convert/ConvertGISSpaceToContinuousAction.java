/*
 * Converts a GIS map element into plain model markup. A rasterized JPEG image replaces the map,
 * the map is deleted, the area's scale length is rescaled, and the map's GIS routes, regions and
 * points become roads, rail tracks, paths or walls. The submenu builder makes one action per
 * markup type except GIS. Running an action asks for confirmation, then convertToNewSpace queues
 * every change in one compound command and executes it on the workspace command stack. Geometry
 * flows from each GIS element's point list through simplifyPointList and projectToModel, which
 * share the projection built in the constructor, into model coordinates stored as three copies of
 * each vertex.
 */
package com.miremex.actions.convert;

import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.CommandCallback;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.commands.ResetLaneConnectorsCommand;
import com.miremex.objectmodel.commands.resources.NewResourceCommand;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.geometry3d.PrecisionPointList;
import com.miremex.objectmodel.elements.graphical.markup.AbstractLevelElement;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.graphical.markup.Wall;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractPointableGIS;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISPoint;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRegion;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRoute;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailroadSwitch;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadStopline;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.references.ResourceReference;
import com.miremex.objectmodel.elements.resources.Resource;
import com.miremex.objectmodel.elements.util.GISUtils;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.RoadUtilities;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.NumberUtils;
import com.miremex.ui.ElementFactory;
import com.miremex.ui.ActionStrings;
import com.miremex.ui.DatabaseStrings;
import com.miremex.util.EclipseGeometry;
import com.miremex.util.OMRasterizer;
import com.miremex.util.OMRasterizerFactory;
import com.bbn.openmap.proj.Projection;

import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;

public class ConvertGISSpaceToContinuousAction extends Action {

	/**
	 * Prefix of the JPEG file written into the model folder; createMapImage appends an index,
	 * giving names like gismap_1.jpg.
	 */
	private static final String imagePrefix = "gismap";

	/**
	 * Map being converted; its position and size place the image and offset every projected point.
	 */
	GISMap gisMap;
	/**
	 * Parent of the map, taken in the constructor; create commands target it and new elements get
	 * their free names from it.
	 */
	IContainer container;
	MarkupType markupType;
	/**
	 * Built once per action from the map and shared by simplifyPointList and projectToModel, so
	 * all converted geometry uses the same projection.
	 */
	Projection projection;

	/**
	 * Adds one action per markup type. GIS is skipped, since convertToNewSpace has no case for it
	 * and would return without doing anything.
	 */
	public static void addConvertGISSpaceSubmenu(IMenuManager menu, final GISMap gisMap) {
		MenuManager convertGIS = new MenuManager(ActionStrings.convertGisSpaceMenu);
		for (MarkupType markupType : MarkupType.values()) {
			if (markupType != MarkupType.GIS)
				convertGIS.add(new ConvertGISSpaceToContinuousAction(gisMap, markupType));
		}
		menu.add(convertGIS);
	}

	/**
	 * Casts the map's parent to IContainer, so a map whose parent is not a container fails here
	 * with a ClassCastException. The menu label comes from the markup type's text.
	 */
	public ConvertGISSpaceToContinuousAction(GISMap gisMap, MarkupType markupType) {
		this.gisMap = gisMap;
		this.container = (IContainer) gisMap.getParent();
		this.markupType = markupType;
		this.projection = GISUtils.createProjection(gisMap);
		setText(markupType.getText());
	}

	/**
	 * Converts only when the confirmation dialog is closed with OK; cancelling leaves the model
	 * unchanged.
	 */
	@Override
	public void run() {
		ConvertGISSpaceAlertDialog dialog = new ConvertGISSpaceAlertDialog();
		if (dialog.open() == Window.OK) {
			convertToNewSpace();
		}
	}

	/**
	 * Queues, in order, the image creation, the map deletion, the scale update and the markup
	 * commands, then executes them. The GIS elements are collected from the map's parent area
	 * before any command is queued.
	 */
	public void convertToNewSpace() {
		final List<AbstractPointableGIS> children = GISUtils.getPointableElements(ModelUtilities.getParentAoc(gisMap));
		CompoundCommand cmd = new CompoundCommand(ActionStrings.convertGisSpaceCommand);
		cmd.addCommand(PropertyChangeCommandFactory.createCreateCommand(container,
				(CommandCallback) me -> createMapImage()));
		cmd.addCommand(PropertyChangeCommandFactory.createDeleteCommand(gisMap));
		cmd.addCommand(createScaleLengthCommand());

		// The preference chooses between a markup creator, fed the GIS shapes as level elements,
		// and the conversion methods of this class.
		if (MireMexPreferences.getPreferenceStore().getBoolean("MireMex.UseCadToMarkupConverter")) {
			IMarkupCreator transformer = null;
			switch (markupType) {
			case ROAD:
				transformer = new RoadMarkupCreator();
				break;
			case RAILWAY:
				transformer = new RailMarkupCreator();
				break;
			case PATH:
				transformer = new PathMarkupCreator();
				break;
			case PEDESTRIAN:
				transformer = new WallMarkupCreator();
				break;
			default:
				return;
			}
			transformer.setContainer(ModelUtilities.getParentAoc(gisMap));
			transformer.setSourceElement(gisMap);
			// Every pointable GIS element is cast to AbstractLevelElement; a child that is not one
			// fails here.
			transformer.setShapes(children.stream().map(AbstractLevelElement.class::cast).collect(Collectors.toList()));

			cmd.addCommands(transformer.make().getCommands());
		} else {
			switch (markupType) {
			case ROAD:
				addRoadCommands(cmd, children);
				break;
			case RAILWAY:
				addRailCommands(cmd, children);
				break;
			case PATH:
				addPathCommands(cmd, children);
				break;
			case PEDESTRIAN:
				addWallCommands(cmd, children);
				break;
			// Returning here skips execute, so the queued image, delete and scale commands are
			// dropped too.
			default:
				return;
			}
		}
		// All queued steps reach the stack as a single compound command.
		MiremexWorkspace.getCommandStack().execute(cmd);
	}

	/**
	 * Rescales the area's scale length by the ratio of twice the map's scale to the projection's
	 * PPM value. Example: map scale 500 gives width 1000; with PPM 250 the ratio is 4, so a scale
	 * length of 100 becomes 400. Returns null when the result is not positive, for example when
	 * the current length is zero.
	 */
	private ICommand createScaleLengthCommand() {
		Projection projection = GISUtils.createProjection(gisMap);
		double ppm = SharedUtils.getPPM(projection);
		double width = gisMap.getScale() * 2;
		double scaleRatio = width / ppm; // ratio of new scale length to current

		Scale scale = ModelUtilities.getParentAoc(gisMap).getScale();
		double lengthModel = scale.getLength() * scaleRatio;
		if (lengthModel > 0) {
			return PropertyChangeCommandFactory.createCommand(scale, "Length Model",
					Double.valueOf(lengthModel));
		}
		return null;
	}

	/**
	 * Rasterizes the map area into a JPEG in the model folder and returns a new image element with
	 * the map's bounds that references the file as a resource. An existing resource with the file
	 * name is reused; otherwise a NewResourceCommand is executed directly to create one.
	 */
	private com.miremex.objectmodel.elements.graphical.shapes.Image createMapImage() {
		com.miremex.objectmodel.elements.graphical.shapes.Image image = (com.miremex.objectmodel.elements.graphical.shapes.Image) ElementFactory
				.createElement(com.miremex.objectmodel.elements.graphical.shapes.Image.class, container);
		image.setX(gisMap.getX());
		image.setY(gisMap.getY());
		image.setWidth(gisMap.getWidth());
		image.setHeight(gisMap.getHeight());

		AbstractContainerElement aoc = ObjModelUtils.getParentContainer(gisMap);
		OMRasterizer rasterizer = OMRasterizerFactory.createRasterizer(Collections.singleton(gisMap), aoc, false);
		String modelFolder = gisMap.getModel().getModelFolder();

		String name = null;
		String path = null;
		// Picks the first index whose file does not yet exist, so images from earlier conversions
		// are not overwritten: gismap_1.jpg, then gismap_2.jpg, and so on.
		for (int i = 1; i < Integer.MAX_VALUE; ++i) {
			name = imagePrefix + "_" + i + ".jpg";
			path = modelFolder + File.separator + name;
			if (!new File(path).exists())
				break;
		}

		// The crop covers exactly the map's rectangle, matching the bounds set on the image
		// element above.
		org.eclipse.swt.graphics.Image swtImage = rasterizer.createSWTImageCropped(gisMap.getX(), gisMap.getY(),
				gisMap.getWidth(), gisMap.getHeight());
		ImageLoader imageLoader = new ImageLoader();
		imageLoader.data = new ImageData[] { swtImage.getImageData() };
		imageLoader.save(path, SWT.IMAGE_JPEG);

		Model model = ((AbstractModelElement) container).getModel();
		Resource res = model.getResourceManager().find(name);
		if (res == null) {
			NewResourceCommand command = new NewResourceCommand(model, name);
			command.execute();
			res = command.getResult();
		}
		final ResourceReference ref = new ResourceReference(res);
		image.addImageResourceRef(ref);
		return image;
	}

	/**
	 * Each route becomes an open wall and each region a closed one; GIS points are ignored.
	 */
	private void addWallCommands(CompoundCommand cmd, List<AbstractPointableGIS> children) {
		for (AbstractPointableGIS child : children) {
			if (child instanceof GISRoute || child instanceof GISRegion)
				cmd.addCommand(createWallCommand(child));
		}
	}

	/**
	 * Counts the route ends touching each GIS point, makes a railroad switch for every point with
	 * more than two, then queues one track per route. Example: three routes ending at P give P a
	 * count of 3 and a switch; where only two routes meet there is no switch, and those track ends
	 * stay unattached. A route whose source and target are the same point counts twice for it.
	 */
	private void addRailCommands(final CompoundCommand cmd, List<AbstractPointableGIS> children) {
		List<GISRoute> tracks = new ArrayList<>();
		Map<GISPoint, Integer> pointToLinks = new HashMap<>();
		for (AbstractPointableGIS child : children) {
			if (child instanceof GISRoute) {
				final GISRoute route = (GISRoute) child;
				tracks.add(route);
				final GISPoint point1 = (GISPoint) route.getSource();
				final GISPoint point2 = (GISPoint) route.getTarget();

				pointToLinks.put(point1, pointToLinks.getOrDefault(point1, 0) + 1);
				pointToLinks.put(point2, pointToLinks.getOrDefault(point2, 0) + 1);
			}
		}
		// Switches are created now, outside any command, so the same objects can be placed by
		// their own commands and attached by the track commands queued after them.
		HashMap<GISPoint, RailroadSwitch> points = new HashMap<>();
		for (Map.Entry<GISPoint, Integer> pointToLink : pointToLinks.entrySet()) {
			if (pointToLink.getValue() > 2) {
				RailroadSwitch rSwitch = (RailroadSwitch) ElementFactory.createElement(RailroadSwitch.class, container);
				GISPoint p = pointToLink.getKey();
				points.put(p, rSwitch);
				cmd.addCommand(createRailroadSwitchCommand(rSwitch, p));
			}
		}
		for (GISRoute route : tracks)
			cmd.addCommand(createRailTrackCommand(route, points));
	}

	/**
	 * Same link counting as for rail, but points with more than two route ends become point nodes
	 * and each route becomes a path.
	 */
	private void addPathCommands(final CompoundCommand cmd, List<AbstractPointableGIS> children) {
		List<GISRoute> tracks = new ArrayList<>();
		Map<GISPoint, Integer> pointToLinks = new HashMap<>();
		for (AbstractPointableGIS child : children) {
			if (child instanceof GISRoute) {
				final GISRoute route = (GISRoute) child;
				tracks.add(route);
				final GISPoint point1 = (GISPoint) route.getSource();
				final GISPoint point2 = (GISPoint) route.getTarget();

				pointToLinks.put(point1, pointToLinks.getOrDefault(point1, 0) + 1);
				pointToLinks.put(point2, pointToLinks.getOrDefault(point2, 0) + 1);
			}
		}
		HashMap<GISPoint, PointNode> points = new HashMap<>();
		for (Map.Entry<GISPoint, Integer> pointToLink : pointToLinks.entrySet()) {
			if (pointToLink.getValue() > 2) {
				final PointNode node = (PointNode) ElementFactory.createElement(PointNode.class, container);
				GISPoint p = pointToLink.getKey();
				points.put(p, node);
				cmd.addCommand(createPointNodeCommand(node, p));
			}
		}
		for (GISRoute route : tracks)
			cmd.addCommand(createPathCommand(route, points));
	}

	/**
	 * Same link counting as for rail: points with more than two route ends become junctions, and
	 * each route becomes a road with stoplines. Each junction's ResetLaneConnectorsCommand is
	 * queued last, after every road command that can attach a road to it.
	 */
	private void addRoadCommands(final CompoundCommand cmd, List<AbstractPointableGIS> children) {
		List<GISRoute> roads = new ArrayList<>();
		Map<GISPoint, Integer> pointToLinks = new HashMap<>();
		for (AbstractPointableGIS child : children) {
			if (child instanceof GISRoute) {
				final GISRoute route = (GISRoute) child;
				roads.add(route);
				final GISPoint point1 = (GISPoint) route.getSource();
				final GISPoint point2 = (GISPoint) route.getTarget();

				pointToLinks.put(point1, pointToLinks.getOrDefault(point1, 0) + 1);
				pointToLinks.put(point2, pointToLinks.getOrDefault(point2, 0) + 1);
			}
		}
		List<RoadJunction> junctions = new ArrayList<>();
		HashMap<GISPoint, RoadJunction> points = new HashMap<>();
		for (Map.Entry<GISPoint, Integer> pointToLink : pointToLinks.entrySet()) {
			if (pointToLink.getValue() > 2) {
				final RoadJunction node = (RoadJunction) ElementFactory.createElement(RoadJunction.class, container);
				GISPoint p = pointToLink.getKey();
				points.put(p, node);
				junctions.add(node);
				cmd.addCommand(createRoadJunctionCommand(node, p));
			}
		}
		for (GISRoute road : roads)
			cmd.addCommand(createRoadCommand(road, points));
		for (RoadJunction junction : junctions) {
			cmd.addCommand(new ResetLaneConnectorsCommand(junction));
		}
	}

	/**
	 * Each create command wraps a callback that builds or places one element in the container; the
	 * helpers below differ only in which builder their callback calls.
	 */
	private ICommand createWallCommand(final AbstractPointableGIS child) {
		return PropertyChangeCommandFactory.createCreateCommand(container, (CommandCallback) me -> createWall(container,
				child));
	}

	private ICommand createRailTrackCommand(final GISRoute route, final HashMap<GISPoint, RailroadSwitch> points) {
		return PropertyChangeCommandFactory.createCreateCommand(container,
				(CommandCallback) me -> createRailTrack(container, route, points));
	}

	private ICommand createRailroadSwitchCommand(final RailroadSwitch rSwitch, final GISPoint point) {
		return PropertyChangeCommandFactory.createCreateCommand(container,
				(CommandCallback) me -> placeRailroadSwitch(container, rSwitch, point));
	}

	/**
	 * Creates the road element immediately so that the configure command and both stopline
	 * commands refer to the same road. The stopline callbacks read the road's source and target,
	 * which configureRoad sets, and they are queued after it.
	 */
	private ICommand createRoadCommand(final GISRoute route, final HashMap<GISPoint, RoadJunction> points) {
		CompoundCommand compoundCommand = new CompoundCommand();
		final Road road = (Road) ElementFactory.createElement(Road.class, ModelUtilities.getParentAoc(gisMap));
		compoundCommand.addCommand(PropertyChangeCommandFactory.createCreateCommand(container,
				(CommandCallback) me -> configureRoad(container, route, points, road)));
		compoundCommand.addCommand(createStoplineCommand(road, true));
		compoundCommand.addCommand(createStoplineCommand(road, false));
		return compoundCommand;
	}

	/**
	 * The stopline's create command targets the road rather than the container.
	 */
	private ICommand createStoplineCommand(final Road road, boolean source) {
		return PropertyChangeCommandFactory.createCreateCommand(road, (CommandCallback) me -> createStopline(road, source));
	}

	private ICommand createRoadJunctionCommand(final RoadJunction node, final GISPoint point) {
		return PropertyChangeCommandFactory.createCreateCommand(container,
				(CommandCallback) me -> placeRoadJunction(container, node, point));
	}

	private ICommand createPathCommand(GISRoute route, HashMap<GISPoint, PointNode> points) {
		return PropertyChangeCommandFactory.createCreateCommand(container,
				(CommandCallback) me -> createPath(container, route, points));
	}

	private ICommand createPointNodeCommand(final PointNode node, final GISPoint point) {
		return PropertyChangeCommandFactory.createCreateCommand(container,
				(CommandCallback) me -> placePointNode(container, node, point));
	}

	/**
	 * Strips trailing digits from a name to get a base for a fresh unique name, for example Road12
	 * gives Road. Returns null when nothing remains, as for an empty or all-digit name, or when
	 * the base equals one of the ignored default names, so callers fall back to their own default.
	 */
	private String getBaseName(String name) {
		int i = name.length() - 1;
		while (i >= 0 && Character.isDigit(name.charAt(i)))
			i--;
		String baseName = name.substring(0, i + 1);
		if (baseName.equals("") || baseName.equals(DatabaseStrings.ignoredName)
				|| baseName.equals(DatabaseStrings.ignoredShapeName)
				|| baseName.equals(DatabaseStrings.ignoredMarkupName) || baseName.equals(DatabaseStrings.ignoredGisName))
			baseName = null;
		return baseName;
	}

	/**
	 * The wall takes the GIS element's simplified, projected outline and is closed only when the
	 * source is a region.
	 */
	private Wall createWall(IContainer container, AbstractPointableGIS element) {
		final Wall wall = (Wall) ElementFactory.createElement(Wall.class, ModelUtilities.getParentAoc(gisMap));
		String baseName = getBaseName(element.getName());
		if (baseName == null)
			baseName = DatabaseStrings.wallName;
		wall.setName(container.getFreeElementName(baseName));

		PointList pl = simplifyPointList(EclipseGeometry.fromPointList(element.getPointList()));
		NumberUtils.alignToPoints(wall, pl);
		wall.setClosed(element instanceof GISRegion);
		wall.setPointList(EclipseGeometry.toPointList(pl));
		return wall;
	}

	/**
	 * Builds a rail track from a route and attaches each end to the switch made for that GIS
	 * point, if one exists; ends without a switch stay free.
	 */
	private RailTrack createRailTrack(IContainer container, GISRoute route, HashMap<GISPoint, RailroadSwitch> points) {
		final RailTrack track = (RailTrack) ElementFactory.createElement(RailTrack.class, ModelUtilities.getParentAoc(gisMap));
		String baseName = getBaseName(route.getName());
		if (baseName == null)
			baseName = DatabaseStrings.railTrackName;
		track.setName(container.getFreeElementName(baseName));

		PointList pl = simplifyPointList(EclipseGeometry.fromPointList(route.getPointList()));
		NumberUtils.alignToPoints(track, pl);
		final RailroadSwitch srcSwitch = points.get(route.getSource());
		final RailroadSwitch targetSwitch = points.get(route.getTarget());
		if (srcSwitch != null)
			track.setSource(srcSwitch);
		if (targetSwitch != null)
			track.setTarget(targetSwitch);
		track.setPointList(EclipseGeometry.toPointList(pl));
		return track;
	}

	/**
	 * Projects the GIS point's latitude and longitude into model coordinates to place the switch.
	 */
	private RailroadSwitch placeRailroadSwitch(IContainer container, RailroadSwitch rSwitch, GISPoint point) {
		Point location = projectToModel(new PrecisionPoint(point.getLatitude(), point.getLongitude()));
		String baseName = getBaseName(rSwitch.getName());
		if (baseName == null)
			baseName = DatabaseStrings.railroadSwitchName;
		rSwitch.setName(container.getFreeElementName(baseName));
		rSwitch.setX(location.preciseX());
		rSwitch.setY(location.preciseY());
		rSwitch.setName(container.getFreeElementName(DatabaseStrings.railroadSwitchName));
		return rSwitch;
	}

	/**
	 * Names the road, looks up junctions for both route ends, and trims the simplified point list
	 * back from each end that has a junction before storing it, so those ends move inward along
	 * the road's own line.
	 */
	private Road configureRoad(IContainer container, GISRoute route, HashMap<GISPoint, RoadJunction> points, Road road) {
		String baseName = getBaseName(route.getName());
		if (baseName == null)
			baseName = DatabaseStrings.roadName;
		road.setName(container.getFreeElementName(baseName));
		final RoadJunction srcNode = points.get(route.getSource());
		final RoadJunction targetNode = points.get(route.getTarget());
		PointList pl = simplifyPointList(EclipseGeometry.fromPointList(route.getPointList()));
		if (srcNode != null || targetNode != null)
			trimRoadEnds(road, pl, srcNode, targetNode);
		if (srcNode != null)
			road.setSource(srcNode);
		if (targetNode != null)
			road.setTarget(targetNode);
		// Alignment uses the trimmed list, so it reflects the shortened road.
		NumberUtils.alignToPoints(road, pl);
		road.setPointList(EclipseGeometry.toPointList(pl));
		return road;
	}

	/**
	 * Returns null when that end of the road has no junction, so only ends attached to a junction
	 * get a stopline.
	 */
	private RoadStopline createStopline(Road road, boolean source) {
		RoadJunction junction = null;
		if (source)
			junction = (RoadJunction) road.getSource();
		else
			junction = (RoadJunction) road.getTarget();
		if (junction == null)
			return null;

		RoadStopline stopline = (RoadStopline) ElementFactory.createElement(RoadStopline.class, container);
		stopline.setJunction(junction);
		//forward direction is the opposite from enter side (for actual stop lines)
		stopline.setOnForwardSide(!source);
		// The lane span runs from 0 to the backward lane count at the source end and to the
		// forward lane count at the target end.
		stopline.setRightLane(0);
		stopline.setLeftLane(source ? road.getBackwardLanesCount() : road.getForwardLanesCount());
		stopline.setOffset(RoadUtilities.getStopLineOffset(road, source));
		return stopline;
	}

	/**
	 * Shortens a road point list at the source and target ends by an offset of two thirds of the
	 * road width, scaled by the area's length ratio. The list holds each vertex as three equal
	 * consecutive points, so vertex k sits at indices 3k to 3k+2, and i0 and i1 index vertices. If
	 * twice the offset plus the start offset exceeds the road length, the offset becomes (length −
	 * start offset) / 2: width 6 and ratio 1 give offset 4, and a road of length 10 gets offset 3.
	 */
	private void trimRoadEnds(Road road, PointList pl, RoadJunction src, RoadJunction trg) {
		Scale scale = ModelUtilities.getParentAoc(gisMap).getScale();
		final double lengthRatio = scale.getLength() / scale.getModelLength();
		int nSeg = pl.size() / 3;
		int i0 = 0;
		int i1 = nSeg - 1;
		final double width = RoadUtilities.getRoadWidth(road);
		final double radius = width * 2 / 3;
		double metersOffset = radius * lengthRatio;
		double remainingLength = metersOffset;
		double roadLength = 0;
		int m = pl.size();
		// Sums the distances between consecutive vertices, stepping by three points to skip the
		// copies.
		for (int i = 0; i < m - 3; i += 3) {
			roadLength += pl.getPoint(i).getDistance(pl.getPoint(i + 3));
		}
		if (metersOffset * 2 + remainingLength > roadLength) {
			metersOffset = (roadLength - remainingLength) / 2;
		}

		if (src != null) {
			remainingLength = metersOffset;
			// Walks from the first vertex. A segment shorter than the remaining offset is used up
			// and i0 advances; on the first longer segment, vertex i0 moves toward the next
			// vertex. Example: vertices at (0,0) and (10,0) with offset 4 give part 0.4, moving
			// the first vertex to (4,0). On the last segment before i1 the vertex moves whatever
			// part is.
			while (remainingLength > 0 && i0 < i1) {
				Point p0 = pl.getPoint(i0 * 3);
				Point p1 = pl.getPoint((i0 + 1) * 3);
				double part = remainingLength / p1.getDistance(p0);
				if (part < 1.0 || (i0 + 1) == i1) {
					Point newPoint = p0
							.getTranslated(
									part * (p1.preciseX() - p0.preciseX()),
									part * (p1.preciseY() - p0.preciseY()));
					pl.setPoint(newPoint, i0 * 3);
					pl.setPoint(newPoint, i0 * 3 + 1);
					pl.setPoint(newPoint, i0 * 3 + 2);
					remainingLength = 0;
				} else {
					remainingLength -= p1.getDistance(p0);
					i0++;
				}
			}
		}

		if (trg != null) {
			remainingLength = metersOffset;
			// Mirrors the source step from the last vertex toward the first, decreasing i1, and
			// stops once i1 reaches i0.
			while (remainingLength > 0 && i0 < i1) {
				Point p0 = pl.getPoint(i1 * 3);
				Point p1 = pl.getPoint((i1 - 1) * 3);
				double part = remainingLength / p1.getDistance(p0);
				if (part < 1.0 || (i0 + 1) == i1) {
					Point newPoint = p0
							.getTranslated(
									part * (p1.preciseX() - p0.preciseX()),
									part * (p1.preciseY() - p0.preciseY()));
					pl.setPoint(newPoint, i1 * 3);
					pl.setPoint(newPoint, i1 * 3 + 1);
					pl.setPoint(newPoint, i1 * 3 + 2);
					remainingLength = 0;
				} else {
					remainingLength -= p1.getDistance(p0);
					i1--;
				}
			}
		}

		// Drops vertices after i1 first, from the back, so these removals do not shift the indices
		// of the vertices before i0 that are removed next. Within each vertex the three copies go
		// from the highest index down for the same reason.
		for (int j = pl.size() / 3 - 1; j > i1; j--) {
			pl.removePoint(j * 3 + 2);
			pl.removePoint(j * 3 + 1);
			pl.removePoint(j * 3);
		}
		// Removes vertices 0 through i0-1, so the moved vertex i0 becomes the first one.
		for (int j = i0 - 1; j >= 0; j--) {
			pl.removePoint(j * 3 + 2);
			pl.removePoint(j * 3 + 1);
			pl.removePoint(j * 3);
		}

	}

	/**
	 * Places the junction at the projected GIS point; its fallback name base is the road default
	 * name.
	 */
	private RoadJunction placeRoadJunction(IContainer container, RoadJunction node, GISPoint point) {
		Point location = projectToModel(new PrecisionPoint(point.getLatitude(), point.getLongitude()));
		String baseName = getBaseName(node.getName());
		if (baseName == null)
			baseName = DatabaseStrings.roadName;
		node.setName(container.getFreeElementName(baseName));
		node.setX(location.preciseX());
		node.setY(location.preciseY());
		return node;
	}

	/**
	 * Places a point node at the projected GIS point and marks it as a fake node.
	 */
	private PointNode placePointNode(IContainer container, PointNode node, GISPoint point) {
		Point location = projectToModel(new PrecisionPoint(point.getLatitude(), point.getLongitude()));
		String baseName = getBaseName(node.getName());
		if (baseName == null)
			baseName = DatabaseStrings.pointNodeName;
		node.setName(container.getFreeElementName(baseName));
		node.setX(location.preciseX());
		node.setY(location.preciseY());
		node.setName(container.getFreeElementName(DatabaseStrings.pointNodeName));
		node.setFakeNode(true);
		return node;
	}

	/**
	 * Builds a path from a route and links its ends to the point nodes made for shared GIS points,
	 * when present.
	 */
	private Path createPath(IContainer container, GISRoute route, HashMap<GISPoint, PointNode> points) {
		final Path path = (Path) ElementFactory.createElement(Path.class, ModelUtilities.getParentAoc(gisMap));
		String baseName = getBaseName(route.getName());
		if (baseName == null)
			baseName = DatabaseStrings.pathName;
		path.setName(container.getFreeElementName(baseName));

		PointList pl = simplifyPointList(EclipseGeometry.fromPointList(route.getPointList()));
		NumberUtils.alignToPoints(path, pl);
		final PointNode srcNode = points.get(route.getSource());
		final PointNode targetNode = points.get(route.getTarget());
		if (srcNode != null)
			path.setSource(srcNode);
		if (targetNode != null)
			path.setTarget(targetNode);
		path.setPointList(EclipseGeometry.toPointList(pl));
		return path;
	}

	/**
	 * Simplifies a geographic point list through GISUtils with tolerance 0.5, projects each
	 * remaining point into model coordinates, and returns them with every vertex repeated three
	 * times, the layout trimRoadEnds relies on.
	 */
	private PointList simplifyPointList(PointList pointList) {
		final PointList geographicPoints = GISUtils.getSimplifiedPointList(gisMap, projection,
				(PrecisionPointList) pointList, null, 0.5);
		int n = geographicPoints.size();
		// The input's first two and last two points are copied over the simplified ones; shorter
		// results stay as simplification produced them.
		if (n >= 4) { // keep the original begin and end points
			geographicPoints.setPoint(pointList.getPoint(0), 0);
			geographicPoints.setPoint(pointList.getPoint(1), 1);
			geographicPoints.setPoint(pointList.getPoint(pointList.size() - 2), n - 2);
			geographicPoints.setPoint(pointList.getPoint(pointList.size() - 1), n - 1);
		}
		// An empty list is obtained by copying the simplified list and clearing it; modelPoints is
		// a further empty copy that collects the projected points.
		final PointList pl = geographicPoints.getCopy();
		pl.setSize(0);
		final PointList modelPoints = pl.getCopy();
		for (int i = 0; i < n; i++) {
			final Point modelPoint = projectToModel(geographicPoints.getPoint(i));
			modelPoints.addPoint(modelPoint);
		}
		Point lastPoint = modelPoints.getFirstPoint();
		// Every projected point, consecutive duplicates included, is appended three times.
		for (int i = 0; i < n; i++) {
			final Point modelPoint = modelPoints.getPoint(i);
			if (i == 0 || i == n - 1 || lastPoint.getDistance(modelPoint) > 0)
				lastPoint = modelPoint;
			pl.addPoint(modelPoint);
			pl.addPoint(modelPoint);
			pl.addPoint(modelPoint);
		}
		return pl;
	}

	/**
	 * Projects a point whose x holds latitude and y longitude, as the callers build it, and shifts
	 * the projected coordinates by the map's position into model space.
	 */
	private PrecisionPoint projectToModel(Point point) {
		Point2D modelPoint = projection.forward(point.preciseX(), point.preciseY());
		return new PrecisionPoint(gisMap.getX() + modelPoint.getX(), gisMap.getY() + modelPoint.getY());
	}

	/**
	 * Labels of the conversion targets; GIS gets no menu entry and no conversion branch.
	 */
	public static enum MarkupType {
		ROAD(ActionStrings.markupRoad), RAILWAY(ActionStrings.markupRailway), GIS(ActionStrings.markupGis),
		PATH(ActionStrings.markupPath), PEDESTRIAN(ActionStrings.markupPedestrian);

		private String text;

		public String getText() {
			return text;
		}

		private MarkupType(String text) {
			this.text = text;
		}
	}
}
