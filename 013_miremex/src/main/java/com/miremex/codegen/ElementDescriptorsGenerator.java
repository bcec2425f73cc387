/*
 * Builds, for one container element (an agent class or an experiment), a map from names to engine
 * element descriptors. For an agent class, each pointable GIS region or route and each collected
 * markup element gets a descriptor holding coordinates or segment descriptors in model
 * coordinates. For both kinds of container, one icon descriptor holds an array of
 * ModelElementDescriptor, each with a pipe-separated "key:value|" static data string. Control runs
 * from generateElementDescriptors through addGisAndMarkupDescriptors, which uses
 * generateSegmentDescriptors and the line/arc factories, and through addIconDescriptor, which
 * streams elements, filters them with isIncludedInBuild and converts each with
 * toModelElementDescriptor. All methods are static and share no state; only the result map is
 * passed along and filled.
 */
package com.miremex.codegen;

import com.miremex.engine.UtilitiesStream;
import com.miremex.engine.elements.ElementDescriptorImpl;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.elements.MarkupSegmentArcDescriptor;
import com.miremex.engine.elements.MarkupSegmentDescriptor;
import com.miremex.engine.elements.MarkupSegmentLineDescriptor;
import com.miremex.engine.GISGeneralizationUtils;
import com.miremex.engine.presentation.ModelElementDescriptor;
import com.miremex.engine.presentation.ModelElementType;
import com.miremex.engine.presentation.SVGUtils;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.cloud.OMOutput;
import com.miremex.objectmodel.elements.experiment.OMExperiment;
import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry.OMPoint3D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.elements.graphical.AgentLinkTypeEnum;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMAgentLink;
import com.miremex.objectmodel.elements.graphical.OMContainerLink;
import com.miremex.objectmodel.elements.graphical.OMCustomDistribution;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMFunction;
import com.miremex.objectmodel.elements.graphical.OMLabel;
import com.miremex.objectmodel.elements.graphical.OMRouteProvider;
import com.miremex.objectmodel.elements.graphical.analysis.data.OMDataSet;
import com.miremex.objectmodel.elements.graphical.analysis.data.OMHistogram2DData;
import com.miremex.objectmodel.elements.graphical.analysis.data.OMHistogramData;
import com.miremex.objectmodel.elements.graphical.analysis.data.OMStatistics;
import com.miremex.objectmodel.elements.graphical.connections.OMConnector;
import com.miremex.objectmodel.elements.graphical.connections.OMFlow;
import com.miremex.objectmodel.elements.graphical.connections.OMLink;
import com.miremex.objectmodel.elements.graphical.connectivity.OMDatabase;
import com.miremex.objectmodel.elements.graphical.connectivity.OMExcelFile;
import com.miremex.objectmodel.elements.graphical.connectivity.OMTextFile;
import com.miremex.objectmodel.elements.graphical.event.OMDynamicEvent;
import com.miremex.objectmodel.elements.graphical.event.OMEvent;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.graphical.markup.OMNetwork;
import com.miremex.objectmodel.elements.graphical.markup.OMPath;
import com.miremex.objectmodel.elements.graphical.markup.OMWall;
import com.miremex.objectmodel.elements.graphical.markup.fluid.OMBulkConveyorBelt;
import com.miremex.objectmodel.elements.graphical.markup.gis.OMAbstractPointableGIS;
import com.miremex.objectmodel.elements.graphical.markup.gis.OMGISRegion;
import com.miremex.objectmodel.elements.graphical.markup.gis.OMGISRoute;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyorNetwork;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMQueueLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMServiceWithLine;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailyard;
import com.miremex.objectmodel.elements.graphical.markup.road.OMLaneConnector;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadNetwork;
import com.miremex.objectmodel.elements.graphical.markup.road.OMTrafficLight;
import com.miremex.objectmodel.elements.graphical.ports.OMPort;
import com.miremex.objectmodel.elements.graphical.schedule.OMSchedule;
import com.miremex.objectmodel.elements.graphical.statechart.HistoryStateTypeEnum;
import com.miremex.objectmodel.elements.graphical.statechart.OMBranch;
import com.miremex.objectmodel.elements.graphical.statechart.OMEntryPoint;
import com.miremex.objectmodel.elements.graphical.statechart.OMFinalState;
import com.miremex.objectmodel.elements.graphical.statechart.OMHistoryState;
import com.miremex.objectmodel.elements.graphical.statechart.OMInitialStatePointer;
import com.miremex.objectmodel.elements.graphical.statechart.OMState;
import com.miremex.objectmodel.elements.graphical.statechart.OMTransition;
import com.miremex.objectmodel.elements.graphical.tablefunction.OMTableFunction;
import com.miremex.objectmodel.elements.graphical.variables.OMAuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMCausalLoop;
import com.miremex.objectmodel.elements.graphical.variables.OMCollectionVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.OMPlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMShadow;
import com.miremex.objectmodel.elements.graphical.variables.OMStockVariable;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StateChartUtilities;
import com.miremex.ui.LineSegmentModel;
import com.miremex.ui.SegmentModel;
import com.miremex.ui.ArcParams;
import com.miremex.ui.ModelCodegenUtils;
import com.miremex.ui.DoubleArcSegmentModel;
import com.miremex.ui.PointData;
import com.miremex.util.GeometryUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * Util class to generate statical data about element name, color, label etc. for engine.
 */
@SuppressWarnings( { "rawtypes", "unchecked" } )
public class ElementDescriptorsGenerator
{

	// Keys are element names, plus one key ending in ".icon" for the container itself; because the
	// map is a HashMap filled by put, a name used twice keeps only the descriptor put last.
	public static Map<String, IElementDescriptor> generateElementDescriptors(final OMAbstractContainerElement element) {
		final Map<String, IElementDescriptor> result = new HashMap<>();

		// Only agent classes carry GIS and markup elements here; an experiment yields a map with
		// just its icon descriptor.
		if (element instanceof OMActiveObjectClass aoc) {
			addGisAndMarkupDescriptors(aoc, result);
		}

		addIconDescriptor(element, result);
		
		return result;
	}

	// Fills the map in two passes, GIS elements first and markup second, so a markup element with
	// the same name as a GIS element replaces its entry.
	private static void addGisAndMarkupDescriptors(final OMActiveObjectClass omaoc, 
			                                       final Map<String, IElementDescriptor> result)
	{
		// add descriptors for gis regions/routes
		
		List<OMAbstractPointableGIS> gisElements = ModelUtilities.getPointableGISElements(omaoc);

		for (OMAbstractPointableGIS gisEl : gisElements) 
		{
			IElementDescriptor descriptor = new ElementDescriptorImpl();

			// Precondition: every pointable GIS element must hold a GPrecisionPointList, otherwise
			// the cast throws ClassCastException.
			GPrecisionPointList pl = (GPrecisionPointList) gisEl.getPointList();
			
			// The same precision, taken from the element's GIS map, drives both region
			// simplification and route segment generation below.
			int precision = ModelCodegenUtils.getGISPrecision(gisEl.getGISMap());
			
			if (gisEl instanceof OMGISRegion) 
			{
				// Values come in pairs, so an array of length n describes n / 2 points.
				double[] latLonValues = pl.toDoubleArray();		
				double[] valuesToBuildPl = ModelCodegenUtils.simplifyPointList(latLonValues, precision, null);
				
				// The fallback is built from the point list's own values, not from the simplified
				// result.
				double[] rawPlToProcess = pl.toDoubleArray();
				// Fewer than six values means fewer than three points, too few for an area; for
				// example, a five-point region simplified to two points gives length 4, so the
				// three-point fallback is used instead.
				if (valuesToBuildPl.length < 3 * 2)
					valuesToBuildPl = GISGeneralizationUtils.get3PointBasedRegion(rawPlToProcess);

				descriptor.setProperty("latLonPairs", valuesToBuildPl);
				
			} else if (gisEl instanceof OMGISRoute)
				descriptor.setProperty("gisMarkupSegments", ModelCodegenUtils.getGISSegmentDescriptors(pl.toDoubleArray(), precision));

			// A pointable GIS element that is neither a region nor a route still gets an entry,
			// with an empty descriptor.
			result.put(gisEl.getName(), descriptor);
		}

		// add descriptors for models markup elements
		
		List<OMAbstractMarkup> markups = ModelUtilities.getMarkupElements(omaoc,
				new Class[]{OMLevel.class, OMConveyor.class, OMNetwork.class, OMRailyard.class, OMRoadNetwork.class,
					OMConveyorNetwork.class, OMRoadJunction.class, OMServiceWithLine.class},
				new Class[]{OMQueueLine.class, OMPath.class, OMWall.class, OMRoad.class, OMBulkConveyorBelt.class,
					OMLaneConnector.class, OMConveyor.class}
		);
		
		// Each markup element must implement both ISegmentModel and IPolylineModel, because the
		// call below casts it to both.
		for (OMAbstractMarkup markup : markups) 
		{
			// The name is read before the possible lane connector replacement, so the descriptor
			// is keyed by the original element's name.
			final String markupName = markup.getName();
			// Only walls can be closed; every other markup type produces an open chain of
			// segments. The flag is read from the original element before any replacement.
			final boolean isClosed = markup instanceof OMWall omWall ? omWall.isClosed() : false; 
			
			// Lane connectors are swapped for the elevated copy built by ModelCodegenUtils, and
			// that copy's position, segments and points feed the descriptors.
			if (markup instanceof OMLaneConnector laneConnector) {
				markup = ModelCodegenUtils.createElevatedLaneConnector(laneConnector);
			}
			// Queue lines are flattened to z 0.0 while others use their own Z, and equality
			// checking is on, so zero-length segments are dropped.
			final MarkupSegmentDescriptor[] segmentDescriptors = generateSegmentDescriptors(
					markup.getX(), 
					markup.getY(), 
					markup instanceof OMQueueLine ? 0.0 : markup.getZ(), 
					((ISegmentModel) markup).getSegments(), 
					((IPolylineModel) markup).getPointList(), 
					isClosed, true
			);

			IElementDescriptor descriptor = new ElementDescriptorImpl();
			descriptor.setProperty("markupSegments", segmentDescriptors);

			result.put(markupName, descriptor);
		}
	}
	
	// The point list stores three points per vertex: the vertex at 3k, then handles at 3k + 1 and
	// 3k + 2. Segment i runs from vertex i to vertex i + 1, using the outgoing handle 3i + 2 and
	// the incoming handle 3i + 4. Skipped segments still use up an index, so the returned array
	// can be shorter than the segment count. Each returned entry still matches the SegmentModel
	// with the same loop index.
	public static MarkupSegmentDescriptor[] generateSegmentDescriptors(double x, double y, double z,
			final List<SegmentModel> segments,
			final OMPointList<? extends OMPoint2D> pl,
			boolean isClosed,
			boolean checkEquality) 
	{
		final int plSize = pl.size();
		// Open chains have one segment fewer than vertices; closing adds the segment back to the
		// first vertex. For example, 12 points give 4 vertices, so 3 segments open and 4 closed.
		int numOfSegSet = plSize / 3 - 1;
		if (isClosed) {
			numOfSegSet += 1; 
		}
		
		final List<MarkupSegmentDescriptor> result = new ArrayList<>(numOfSegSet); 
		
		for (int i = 0; i < numOfSegSet; i++)
		{
			OMPoint2D start = pl.get(i * 3);
			// The modulo only matters for the closing segment: with 12 points, segment 3 ends at
			// index 12 % 12 = 0, the first vertex.
			OMPoint2D end = pl.get((i * 3 + 3) % plSize);
			
			// Segments whose start and end vertices are equal are skipped when requested, leaving
			// no descriptor for that index.
			if (checkEquality && start.equals(end)) {
				continue;
			}
			
			MarkupSegmentDescriptor descr;
			// Indices past the end of the segment model list are treated as straight lines, so a
			// shorter list than the segment count is accepted.
			if (i >= segments.size() || segments.get(i) instanceof LineSegmentModel) {
				descr = createLineSegmentDescriptor(x, y, z, start, end);
			} else {
				// Handles are read only for curved segments; for the closing segment, 3i + 4 wraps
				// to index 1, the incoming handle of the first vertex.
				OMPoint2D startHandle = pl.get(i * 3 + 2);
				OMPoint2D endHandle = pl.get((i * 3 + 4) % plSize);
				
				descr = createArcSegmentDescriptor(x, y, z, segments.get(i), start, startHandle, end, endHandle);
			}
			
			// A null descriptor stops the build with a NullPointerException carrying this message,
			// rather than leaving a gap in the array.
			result.add(Objects.requireNonNull(descr, "Model build error: segment descriptor must not be null"));
		}
		
		return result.toArray(MarkupSegmentDescriptor[]::new);
	}
	
	/**
	 * Creates line segment descriptor: converts coordinates from
	 * the markup's local coordinate system to model coordinates.
	 */
	private static MarkupSegmentLineDescriptor createLineSegmentDescriptor( 
			double markupX, double markupY, double z,
			OMPoint2D start, OMPoint2D end) 
	{
		// Point coordinates are relative to the markup origin; adding markupX/markupY yields model
		// coordinates.
		final double x0 = markupX + start.getX();
		final double y0 = markupY + start.getY();

		final double x1 = markupX + end.getX();
		final double y1 = markupY + end.getY();
		
		double z0 = z;
		double z1 = z;
		
		// Heights add per-point Z to the markup's z only for 3D point lists; the end is cast on
		// the assumption that both points share the start's type. Example: z 10, start Z 2, end Z
		// 5 gives z0 12 and z1 15.
		if (start instanceof OMPoint3D start3d) {
			z0 += start3d.getZ();
			z1 += ((OMPoint3D) end).getZ();
		}
		
		return new MarkupSegmentLineDescriptor(x0, y0, z0, x1, y1, z1);
	}
	
	/**
	 * Creates an arc segment descriptor: converts coordinates to model coordinates,
	 * computes the handle angles and converts arc angles to radians,
	 * resolving the secondary arc for double-arc segment models.
	 */
	private static MarkupSegmentArcDescriptor createArcSegmentDescriptor( 
			double markupX, double markupY, double z,
			final SegmentModel segmentModel,
			OMPoint2D start, OMPoint2D startHandle, OMPoint2D end,
			OMPoint2D endHandle)
	{
		// Handle vectors point from each vertex to its handle, in the markup's local frame.
		double dxStart = startHandle.getX() - start.getX();
		double dyStart = startHandle.getY() - start.getY();
		double dxEnd = endHandle.getX() - end.getX();
		double dyEnd = endHandle.getY() - end.getY();
		
		// Handle lengths feed only radiusRatio below.
		double rStart = GeometryUtils.getLength(dxStart, dyStart);
		double rEnd = GeometryUtils.getLength(dxEnd, dyEnd);
		
		// The start handle's direction turned by a quarter turn; a handle pointing along +x gives
		// atan2(0, 1) = 0, so deltaAngle is π/2.
		double deltaAngle = Math.PI / 2 + Math.atan2(dyStart, dxStart);
		double startX = markupX + start.getX();
		double startY = markupY + start.getY();
		
		double z0 = z;
		double z1 = z;
		
		// Same height rule as for line segments: per-point Z is added only when the points are 3D.
		if (start instanceof OMPoint3D start3d) {
			z0 += start3d.getZ();
			z1 += ((OMPoint3D) end).getZ();
		}
		
		double endX = markupX + end.getX();
		double endY = markupY + end.getY();
		double deltaAngleEnd = Math.PI / 2 + Math.atan2(dyEnd, dxEnd);
		// A zero-length end handle yields a ratio of 0 instead of dividing by zero; for example,
		// handle lengths 6 and 3 give 2.
		double radiusRatio = rEnd != 0 ? rStart / rEnd : 0;
		MarkupSegmentArcDescriptor result;

		// Without a segment model only the endpoint and handle data are stored, using the shorter
		// descriptor constructor.
		if (segmentModel != null)
		{
			final ArcParams primaryArcParams;
			
			if (segmentModel instanceof DoubleArcSegmentModel doubleArc) {
				primaryArcParams = doubleArc.primaryArc();
				
			} else { // single arc
				// Any segment model that is neither a double arc nor a line segment must be an
				// ArcParams, or this cast throws ClassCastException.
				primaryArcParams = (ArcParams) segmentModel;
			}
			
			// Arc origins are stored relative to the markup like the points, so they are shifted
			// into model coordinates too.
			double origin1X = markupX + primaryArcParams.originX;
			double origin1Y = markupY + primaryArcParams.originY;
			double radius1 = primaryArcParams.radius;
			
			// to radians and in the opposite direction as is used in model and user interface
			double startAngle1 = Math.toRadians(-primaryArcParams.startAngleDeg);
			// Example: an end angle of 90 degrees in the model becomes -π/2 radians here.
			double endAngle1 = Math.toRadians(-primaryArcParams.endAngleDeg);

			double origin2X;
			double origin2Y;
			double radius2;
			double startAngle2;
			double endAngle2;
			
			// For double arcs, the secondary arc gets the same origin shift and angle negation as
			// the primary.
			if (segmentModel instanceof DoubleArcSegmentModel doubleArc) {
				ArcParams secondaryArcParams = doubleArc.secondaryArc();
				origin2X = markupX + secondaryArcParams.originX;
				origin2Y = markupY + secondaryArcParams.originY;
				radius2 = secondaryArcParams.radius;
				startAngle2 = Math.toRadians(-secondaryArcParams.startAngleDeg);;
				endAngle2 = Math.toRadians(-secondaryArcParams.endAngleDeg);
			}
			else {
				// A single arc fills the secondary fields with the primary origin and zero radius
				// and angles, so the full constructor can still be used.
				origin2X = origin1X;
				origin2Y = origin1Y;
				radius2 = 0.0;
				startAngle2 = 0.0;
				endAngle2 = 0.0;
			}

			result = new MarkupSegmentArcDescriptor(
					startX, startY, z0,
					endX, endY, z1,
					deltaAngle, deltaAngleEnd, radiusRatio,
					origin1X, origin1Y, radius1, startAngle1, endAngle1, 
					origin2X, origin2Y, radius2, startAngle2, endAngle2
			);
		}
		else {
			result = new MarkupSegmentArcDescriptor(
					startX, startY, z0,
					endX, endY, z1,
					deltaAngle, deltaAngleEnd, radiusRatio
			);
		}
		
		return result;
	}
	

	// Conversion reassigns each descriptor's index to its array position. Inherited elements come
	// first in the stream, so they receive the lowest indices.
	private static void addIconDescriptor(final OMAbstractContainerElement element,
			                              final Map<String, IElementDescriptor> result)
	{
		// The lazy stream of descriptors is consumed only here, so filtering and conversion run at
		// this point.
		final ModelElementDescriptor[] elStream = getModelElementDescriptors(element).toArray(ModelElementDescriptor[]::new);

		for (int cnt = 0; cnt < elStream.length; cnt++)
		{
			ModelElementDescriptor el = elStream[cnt];
			// Each descriptor is rebuilt with the same values except the last argument, which
			// toModelElementDescriptor always sets to 0; here it becomes the array position.
			elStream[cnt] = new ModelElementDescriptor(el.type, el.name, el.showLabel, el.staticData, el.isPublic, cnt);
		}
		
		final IElementDescriptor iconDescriptor = new ElementDescriptorImpl();
		iconDescriptor.setProperty("modelElementDescriptors", elStream);
		// Example: package "a.b" and element name "Main" give the key "a.b.Main.icon".
		final String typeName = element.getModel().getJavaPackageName() + "." + element.getName() + ".icon";
		result.put(typeName, iconDescriptor);
	}

	protected static Stream<ModelElementDescriptor> getModelElementDescriptors(OMAbstractContainerElement element) {
		// Any container that is not an agent class is cast to OMExperiment; other container types
		// throw ClassCastException.
		return element instanceof OMActiveObjectClass aoc ? streamActiveObjectDescriptors(aoc, false): streamExperimentDescriptors((OMExperiment) element);

	}

	// Concatenates three groups in order: plain elements, shadows of included stocks, flows and
	// auxiliary variables, then graphical elements. Shadows are not filtered themselves; they
	// follow their parent's inclusion. The superclass chain is streamed first, recursively, so the
	// most distant ancestor's elements lead. Every level above the given class is marked
	// inherited.
	private static Stream<ModelElementDescriptor> streamActiveObjectDescriptors(OMActiveObjectClass aoc, boolean isInherited)
	{
		Stream<ModelElementDescriptor> descriptors = 
				UtilitiesStream.streamOfElements(
						//plain elements
						UtilitiesStream.streamOfElements(
								aoc.getParameters(), 
								aoc.getPlainVariables(), 
								aoc.getCollectionVariables(), 
								aoc.getFunctions(), 
								aoc.getTableFunctions(),
								aoc.getCustomDistributions(), 
								aoc.getEvents(), 
								aoc.getDynamicEvents(), 
								aoc.getSchedules(), 
								aoc.getStateChartElements(), 
								aoc.getAnalysisDataElements(), 
								aoc.getOutputs(), 
								aoc.getTextFiles(), 
								aoc.getExcelFiles(), 
								aoc.getDatabases(), 
								aoc.getRouteProviders(),
								ModelCodegenUtils.getOwnAgentLinks(aoc), 
								aoc.getContainerLinks(), 
								aoc.getStockVariables(), 
								aoc.getFlows(), 
								aoc.getAuxVariables())
						.filter(ElementDescriptorsGenerator::isIncludedInBuild),
	
						//shadow elements
						UtilitiesStream.streamOfElements(
									aoc.getStockVariables(),
									aoc.getFlows(),
									aoc.getAuxVariables()).
									filter(ElementDescriptorsGenerator::isIncludedInBuild).
									flatMap(el -> el.getShadows().stream()),
	
						//graphical elements
						UtilitiesStream.streamOfElements(
								aoc.getLinks(), 
								aoc.getCausalLoops(),
								aoc.getEmbeddedObjects(), 
								aoc.getTrafficLights(),
								aoc.getPorts(),
								aoc.getConnectors()).
								filter(ElementDescriptorsGenerator::isIncludedInBuild)
				).
				map( el -> toModelElementDescriptor(el, isInherited));

		// A null superclass ends the recursion; otherwise the ancestor's stream, marked inherited,
		// is placed before this class's own.
		OMActiveObjectClass superAgent = ModelUtilities.getSuperClass(aoc);

		return superAgent == null ? descriptors : Stream.concat(streamActiveObjectDescriptors(superAgent, true), descriptors);
	}

	// Experiments contribute a fixed subset of kinds with no statechart, event, link or graphical
	// groups, and nothing is marked inherited.
	private static Stream<ModelElementDescriptor> streamExperimentDescriptors(OMExperiment experiment) {
		return UtilitiesStream.streamOfElements(
				experiment.getPlainVariables(),
				experiment.getCollectionVariables(),
				experiment.getFunctions(),
				experiment.getTableFunctions(),
				experiment.getCustomDistributions(),
				experiment.getSchedules(),
				experiment.getAnalysisDataElements(),
				experiment.getTextFiles(),
				experiment.getExcelFiles(),
				experiment.getDatabases())
			.filter(ElementDescriptorsGenerator::isIncludedInBuild)
			.map( el -> toModelElementDescriptor(el, false));
	}

	// Elements excluded from the build or hidden at runtime are dropped. Embedded objects are also
	// dropped when their agent class reference is unresolved or that class is excluded. The
	// resolution check runs first, so the reference's element is cast and read only when resolved.
	private static boolean isIncludedInBuild(OMAbstractGraphicalElement element) {
		if( element.isExcludeFromBuild() || !element.isShowAtRuntime() ) {
			return false;
		}

		if (element instanceof OMEmbeddedObject eo
				&& (!eo.getAocReference().isResolved() || ((OMActiveObjectClass) eo.getAocReference().getElement()).isExcludeFromBuild())) {
			return false;
		}

		return true;
	}

	// Builds a static data string of "key:value|" pairs: optional label offsets first, then
	// type-specific keys, and always the element's x and y last. Unsupported element types throw
	// IllegalArgumentException. The index is left at 0 for addIconDescriptor to reassign.
	private static ModelElementDescriptor toModelElementDescriptor(OMAbstractGraphicalElement element, boolean isInherited) {
		final boolean showLabel = element.isShowLabel();
		final StringBuilder staticDataString = new StringBuilder();
		double elX = element.getX();
		double elY = element.getY();
		boolean isPublic = element.isPublicFlag();

		if( showLabel )
		{
			OMLabel label = element.getLabel();
			// Label coordinates are written as offsets, "label-dx" and "label-dy", formatted by
			// svgNumberFormat.
			staticDataString.append("label-dx:").append(SVGUtils.svgNumberFormat(label.getX())).append("|");
			staticDataString.append("label-dy:").append(SVGUtils.svgNumberFormat(label.getY())).append("|");
		}

		final ModelElementType elementType;
		if( element instanceof OMParameter omParameter )
		{
			elementType = ModelUtilities.isMethod( omParameter )
					? ModelElementType.PARAMETER_DYNAMIC : ModelElementType.PARAMETER_STATIC;
		}
		else if( element instanceof OMPlainVariable plainVariable )
		{
			elementType = plainVariable.isConstant() ? ModelElementType.CONSTANT : ModelElementType.VARIABLE;
		}
		else if( element instanceof OMCollectionVariable )
		{
			elementType = ModelElementType.COLLECTION;
		}
		else if( element instanceof OMFunction )
		{
			elementType = ModelElementType.FUNCTION;
		}
		else if( element instanceof OMTableFunction )
		{
			elementType = ModelElementType.TABLE_FUNCTION;
		}
		else if( element instanceof OMCustomDistribution )
		{
			elementType = ModelElementType.CUSTOM_DISTRIBUTION;
		}
		else if( element instanceof OMEvent )
		{
			elementType = ModelElementType.EVENT;
		}
		else if( element instanceof OMDynamicEvent )
		{
			elementType = ModelElementType.DYNAMIC_EVENT;
		}
		else if( element instanceof OMSchedule )
		{
			elementType = ModelElementType.SCHEDULE;
		}
		else if( element instanceof OMTransition )
		{
			elementType = ModelElementType.TRANSITION;
			OMTransition entry = (OMTransition) element;

			// Transition points are written as rounded integers in "x,y;" form; for example,
			// points (0,0) and (20,10) give "points:0,0;20,10;|".
			final OMPointList pl = entry.getPointList();
			staticDataString.append("points:");
			for (int i = 0; i < pl.size(); i++)
			{
				OMPoint p = pl.get(i);
				staticDataString.append(p.getXInt()).append(",").append(p.getYInt()).append(";");
			}
			staticDataString.append("|");

			// Trigger and icon offset are written only for transitions that do not leave a branch;
			// a branch exit records just the default flag when it is the default transition.
			if( !ModelUtilities.isTransitionExitsFromBranch(entry) ) {
				staticDataString.append("trigger:").append(entry.getTrigger()).append("|");
				staticDataString.append("icon-offset:").append(SVGUtils.svgNumberFormat(entry.getIconOffset())).append("|");
			} else if (entry.isDefaultTransition()){
				staticDataString.append("default-branch-exit:true").append("|");
			}
		}
		else if( element instanceof OMInitialStatePointer )
		{
			if( element instanceof OMEntryPoint )
				elementType = ModelElementType.STATECHART_ENTRY_POINT;
			else
				elementType = ModelElementType.INITIAL_STATE_POINTER;
			
			OMInitialStatePointer entry = (OMInitialStatePointer) element;
			OMPoint start = entry.getStartPoint();
			OMPoint end = entry.getEndPoint();
			staticDataString.append("dxdy:");
			// Stores the pointer as one relative vector; for example, start (10,10) and end (30,5)
			// give "dxdy:20,-5|".
			staticDataString.append(end.getXInt() - start.getXInt()).append(",").append(end.getYInt() - start.getYInt()).append("|");
		}
		else if( element instanceof OMState )
		{
			elementType = ModelElementType.STATE;
			OMState state = (OMState) element;
			staticDataString.append("width:").append(SVGUtils.svgNumberFormat(state.getWidth())).append("|");
			staticDataString.append("height:").append(SVGUtils.svgNumberFormat(state.getHeight())).append("|");
			final Integer fillColor = state.getFillColor();
			if (fillColor != null) {
				// The stored integer is read as ARGB with its alpha kept, because hasalpha is
				// true.
				staticDataString.append("color:").append(SVGUtils.svgColor(new Color(fillColor.intValue(), true)))
						.append("|");
			}

			if( StateChartUtilities.isComposite(state) )
				staticDataString.append("composite:true").append("|");
		}
		else if( element instanceof OMHistoryState historyState )
		{
			// History states with the deep type map to DEEP_HISTORY_STATE; every other history
			// type becomes the shallow HISTORY_STATE.
			elementType = historyState.getType() == HistoryStateTypeEnum.deep ? ModelElementType.DEEP_HISTORY_STATE : ModelElementType.HISTORY_STATE;
		}
		else if( element instanceof OMFinalState )
		{
			elementType = ModelElementType.FINAL_STATE;
		}
		else if( element instanceof OMBranch )
		{
			elementType = ModelElementType.BRANCH;
		}
		else if( element instanceof OMStatistics )
		{
			elementType = ModelElementType.STATISTICS;
		}
		else if( element instanceof OMDataSet )
		{
			elementType = ModelElementType.DATASET;
		}
		else if( element instanceof OMHistogramData )
		{
			elementType = ModelElementType.HISTOGRAM_DATA;
		}
		else if( element instanceof OMHistogram2DData )
		{
			elementType = ModelElementType.HISTOGRAM_2D_DATA;
		}
		else if( element instanceof OMOutput )
		{
			elementType = ModelElementType.OUTPUT;
		}
		else if( element instanceof OMOutput )
		{
			elementType = ModelElementType.OUTPUT;
		}
		else if( element instanceof OMTextFile )
		{
			elementType = ModelElementType.TEXT_FILE;
		}
		else if( element instanceof OMExcelFile )
		{
			elementType = ModelElementType.EXCEL_FILE;
		}
		else if( element instanceof OMDatabase )
		{
			elementType = ModelElementType.DATABASE;
		}
		else if( element instanceof OMRouteProvider )
		{
			elementType = ModelElementType.ROUTE_PROVIDER;
		}
		else if( element instanceof OMAgentLink link)
		{
			elementType = ModelElementType.LINK_TO_AGENTS;
			
			if (link.getType() == AgentLinkTypeEnum.COLLECTION_OF_LINKS) {
				staticDataString.append("multi:").append("true").append("|");
			}

			if (!link.isBidirectional()) {
				staticDataString.append("uni:").append("true").append("|");
			}
		}
		else if( element instanceof OMContainerLink )
		{
			elementType = ModelElementType.LINK_TO_CONTAINER;
		}
		else if( element instanceof OMStockVariable stock )
		{
			elementType = ModelElementType.STOCK;
			staticDataString.append("width:").append(SVGUtils.svgNumberFormat(stock.getWidth())).append("|");
			staticDataString.append("height:").append(SVGUtils.svgNumberFormat(stock.getHeight())).append("|");
			final Integer stockColor = stock.getColor();
			if (stockColor != null) {
				staticDataString.append("color:").append(SVGUtils.svgColor(new Color(stockColor.intValue(), true)))
						.append("|");
			}
		}
		else if( element instanceof OMFlow flow )
		{
			elementType = ModelElementType.FLOW;
			final double flowX = flow.getX();
			final double flowY = flow.getY();

			PointData flowGeometry = ModelCodegenUtils.computeFlowGeometry(flow);
			staticDataString.append("points:");
			// Flow geometry points are written relative to the flow's own position.
			for (int i = 0; i < flowGeometry.xValues.length; i++) {
				staticDataString.append(SVGUtils.svgNumberFormat(flowGeometry.xValues[i] - flowX)).append(",");
				staticDataString.append(SVGUtils.svgNumberFormat(flowGeometry.yValues[i] - flowY)).append(";");
			}
			staticDataString.append("|");

			// A missing source or target is recorded as the literal "null".
			if( flow.getSource() == null)
				staticDataString.append("source:").append("null").append("|");
			if( flow.getTarget() == null)
				staticDataString.append("target:").append("null").append("|");

			// The geometry's minValue is offset by the flow's x and maxValue by its y, giving the
			// valve position relative to the flow, followed by its scale.
			staticDataString.append("valve-pos:");
			staticDataString.append(SVGUtils.svgNumberFormat(flowGeometry.minValue - flowX)).append(",");
			staticDataString.append(SVGUtils.svgNumberFormat(flowGeometry.maxValue - flowY)).append(",");
			staticDataString.append(SVGUtils.svgNumberFormat(flowGeometry.scale)).append("|");

			if( flow.isConstant() ) {
				staticDataString.append("constant:").append("true").append("|");
			}
			
			if( flow.isExternal() ) {
				staticDataString.append("external:").append("true").append("|");
			}
			final Integer flowColor = flow.getColor();
			if (flowColor != null) {
				staticDataString.append("color:").append(SVGUtils.svgColor(new Color(flowColor.intValue(), true)))
						.append("|");
			}
		}
		else if( element instanceof OMAuxVariable aux )
		{
			elementType = ModelElementType.DYNAMIC_VARIABLE;

			if( aux.isConstant() ) {
				staticDataString.append("constant:").append("true").append("|");
			}
			
			if( aux.isExternal() ) {
				staticDataString.append("external:").append("true").append("|");
			}
			final Integer auxColor = aux.getColor();
			if (auxColor != null) {
				staticDataString.append("color:").append(SVGUtils.svgColor(new Color(auxColor.intValue(), true)))
						.append("|");
			}
		}
		else if( element instanceof OMShadow shadow )
		{
			// A shadow carries only the name of the element it shadows, read from its parent.
			elementType = ModelElementType.SHADOW;

			staticDataString.append("original:").append( shadow.getParent().getName()).append("|");
		}
		else if( element instanceof OMLink link )
		{
			elementType = ModelElementType.LINK;

			// Precondition: link ends, when present, must be graphical elements for these casts to
			// succeed.
			OMAbstractGraphicalElement source = (OMAbstractGraphicalElement) link.getSource();
			OMAbstractGraphicalElement target = (OMAbstractGraphicalElement) link.getTarget();
			staticDataString.append("source:").append( source == null ? "null" : source.getName()).append("|");
			staticDataString.append("target:").append( target == null ? "null" : target.getName()).append("|");

			double targetX;
			double targetY;
			double deltaX;
			double deltaY;
			// the link is positioned at its source; without a source it keeps its own position
			if( source instanceof OMFlow sourceFlow )
			{
				// A flow source is located through its computed geometry, using minValue as x and
				// maxValue as y, the same pair written as the valve position for flows.
				PointData sourceGeometry = ModelCodegenUtils.computeFlowGeometry(sourceFlow);
				elX = sourceGeometry.minValue;
				elY = sourceGeometry.maxValue;
			}
			else if( source != null )
			{
				elX = source.getX();
				elY = source.getY();
			}

			// The link vector runs from the anchor to the target, measured the same way for flow
			// targets. Without a target, the link's own stored direction is used as the vector.
			if( target != null )
			{
				if( target instanceof OMFlow targetFlow )
				{
					PointData targetGeometry = ModelCodegenUtils.computeFlowGeometry(targetFlow);
					targetX = targetGeometry.minValue;
					targetY = targetGeometry.maxValue;
				}
				else
				{
					targetX = target.getX();
					targetY = target.getY();
				}
				deltaX = targetX - elX;
				deltaY = targetY - elY;
			}
			else
			{
				deltaX = link.getDirection().preciseX();
				deltaY = link.getDirection().preciseY();
			}

			// The chord length between anchor and target drives both the straightness test and the
			// arc radius.
			double distance = Math.hypot(deltaX, deltaY);

			double startX = 0;
			double startY = 0;
			double endX = deltaX;
			double endY = deltaY;

			// The height acts as the sagitta of the arc, and its sign selects which side of the
			// chord the arc bulges toward.
			final double t = link.getHeight();
			final double absT = Math.abs(t);
			final double distance2 = distance * distance;

			// With chord 100, d² / 10000 is 1, so heights below 1 in magnitude, or above 10000,
			// draw a straight line. A zero height always falls here when the chord is non-zero,
			// which keeps the arc formula from dividing by zero.
			if( ( absT < (distance2 / 10000) ) || ( absT > 10000 ) )
			{
				//hack for small and huge values to display link almost as straight line
				double angle = Math.atan2(deltaY, deltaX);
				// Unit vector along the link, used to step the endpoints clear of the source and
				// target shapes.
				double dx = Math.cos(angle);
				double dy = Math.sin(angle);

				if( source instanceof OMStockVariable stock )
				{
					final double sizeX = stock.getWidth() + 4;
					final double sizeY = stock.getHeight() + 4;
					// The start walks outward one unit at a time until it leaves the stock box
					// enlarged by 4. For a 40 by 20 stock on a horizontal link, that box is 44 by
					// 24, so the start stops at x 22 after 22 steps.
					while( ( -sizeX / 2 < startX && startX < sizeX / 2 ) && ( -sizeY / 2 < startY && startY < sizeY / 2 ) )
					{
						//increase coordinates to move outside of the source stock
						startX = startX + dx;
						startY = startY + dy;
					}
				}
				else if( source instanceof OMFlow )
				{
					// Non-stock sources get a fixed clearance: 13 units from a flow, 10 from
					// anything else. A link without a source starts at the anchor.
					startX += 13 * dx;
					startY += 13 * dy;
				}
				else if( source != null )
				{
					startX += 10 * dx;
					startY += 10 * dy;
				}

				if( target instanceof OMStockVariable stock )
				{
					final double sizeX = stock.getWidth() + 8;
					final double sizeY = stock.getHeight() + 8;
					// The end walks back toward the source until it leaves the target stock box
					// enlarged by 8, measured relative to the target point.
					while( ( -sizeX / 2 < endX - deltaX && endX - deltaX < sizeX / 2 ) && ( -sizeY / 2 < endY - deltaY && endY - deltaY < sizeY / 2 ) )
					{
						//decrease coordinates to move outside of the target stock
						endX = endX - dx;
						endY = endY - dy;
					}
				}
				else if( target instanceof OMFlow )
				{
					// Non-stock targets get a fixed clearance: 15 units for a flow, 12 for
					// anything else.
					endX -= 15 * dx;
					endY -= 15 * dy;
				}
				else if( target != null )
				{
					endX -= 12 * dx;
					endY -= 12 * dy;
				}
			}
			else
			{
				// Circle through both chord ends with sagitta t. Example: chord 100 along x and t
				// 10 give r = 5 + 10000 / 80 = 130 and mt = 120, so the centre is (50, 120), 130
				// from both (0,0) and (100,0).
				double r = ( t / 2 ) + ( distance2 / ( 8 * t ) );
				double mt = r - t;
				double mx = ( deltaX / 2 ) - mt * deltaY / distance; 
				double my = ( deltaY / 2 ) + mt * deltaX / distance;

				// Angles from the centre to the anchor at the origin and to the target point.
				double startAngle = Math.atan2(-my, -mx);
				double endAngle = Math.atan2(-my + deltaY, -mx + deltaX);
				final double radius = Math.abs(r);

				if( source instanceof OMStockVariable stock )
				{
					// Start and end angles are trimmed around the source and target outlines; the
					// clearance sizes match the straight case, and the direction flag flips
					// between the two ends.
					startAngle = SVGUtils.adjustArcAngle(0, 0, (stock.getWidth() + 4) / 2, (stock.getHeight() + 4) / 2,
							t > 0, endAngle, mx, my);
				}
				else if( source != null )
				{
					startAngle = SVGUtils.adjustArcAngle(0, 0, (source instanceof OMFlow) ? 12 : 8, 0, t > 0, endAngle, mx, my);
				}

				if( target instanceof OMStockVariable stock )
				{
					endAngle = SVGUtils.adjustArcAngle(deltaX, deltaY, (stock.getWidth() + 8) / 2,
							(stock.getHeight() + 8) / 2, t < 0, startAngle, mx, my);
				}
				else if( target != null )
				{
					endAngle = SVGUtils.adjustArcAngle(deltaX, deltaY, (target instanceof OMFlow) ? 15 : 12, 0, t < 0,
							startAngle, mx, my);
				}

				// The r, sweep and large keys mirror the radius, sweep flag and large-arc flag of
				// an SVG elliptical arc. The large flag is set when the swept angle exceeds π.
				staticDataString.append("r:").append(SVGUtils.svgNumberFormat(radius)).append("|");
				staticDataString.append("sweep:").append(( t > 0 ) ? "1" : "0").append("|");
				staticDataString.append("large:").append((SVGUtils.angleBetween(startAngle, endAngle, t > 0) > Math.PI) ? "1" : "0").append("|");

				// Endpoints are recomputed on the circle from the trimmed angles, so they sit
				// outside the source and target shapes.
				startX = mx + radius * Math.cos(startAngle);
				startY = my + radius * Math.sin(startAngle);

				endX = mx + radius * Math.cos(endAngle);
				endY = my + radius * Math.sin(endAngle);
			}

			// Start and end points are relative to the link anchor, which is written later as x
			// and y.
			staticDataString.append("start-point:").append(SVGUtils.svgNumberFormat(startX)).append(",").append(SVGUtils.svgNumberFormat(startY)).append("|");
			staticDataString.append("end-point:").append(SVGUtils.svgNumberFormat(endX)).append(",").append(SVGUtils.svgNumberFormat(endY)).append("|");
			final Integer linkColor = link.getColor();
			if (linkColor != null) {
				staticDataString.append("color:").append(SVGUtils.svgColor(new Color(linkColor.intValue(), true)))
						.append("|");
			}
			final int lineWidth = link.getLineWidth();
			// Stroke width is written only when it differs from the default of 1.
			if (lineWidth != 1) {
				staticDataString.append("stroke-width:").append(lineWidth).append("|");
			}

			final Character polarity = link.getPolarity();
			if (polarity != null) {
				staticDataString.append("polarity:").append(polarity).append("|");
			}

			if (link.isDelay()) {
				staticDataString.append("delay:").append("true").append("|");
			}

			if (ModelUtilities.isLinkInitial(link)) {
				staticDataString.append("initial-value:").append("true").append("|");
			}
		}
		else if( element instanceof OMCausalLoop loop )
		{
			elementType = ModelElementType.CAUSAL_LOOP;
			// Causal loops store their direction and their type as the displayed text.
			staticDataString.append("clockwise:").append(loop.isClockwise()).append("|");
			staticDataString.append("text:").append(loop.getType()).append("|");
			final Integer loopColor = loop.getColor();
			if (loopColor != null) {
				staticDataString.append("color:").append(SVGUtils.svgColor(new Color(loopColor.intValue(), true)))
						.append("|");
			}
		}
		else if( element instanceof OMTrafficLight )
		{
			elementType = ModelElementType.TRAFFIC_LIGHT;
		}
		else if (element instanceof OMEmbeddedObject eo)
		{
			// Replicated embedded objects are shown as population icons, single ones as agent
			// icons.
			elementType = ModelUtilities.isReplicated(eo) ? ModelElementType.EMBEDDED_POPULATION_ICON : ModelElementType.EMBEDDED_AGENT_ICON;
		}
		else if( element instanceof OMPort )
		{
			elementType = ModelElementType.PORT;

			// Ports coming from a superclass are always marked non-public, whatever their own flag
			// says.
			if( isInherited ){
				isPublic = false;
			}
		}
		else if( element instanceof OMConnector omcon )
		{
			elementType = ModelElementType.CONNECTOR;

			// Connector endpoints are computed from the connected elements into fresh points, then
			// rounded relative to the connector position.
			GPoint sp = new GPoint();
			ModelCodegenUtils.findConnectablePoint( omcon.getSource(), sp );

			GPoint ep = new GPoint();
			ModelCodegenUtils.findConnectablePoint( omcon.getTarget(), ep );

			final boolean isExtFav = ModelUtilities.isExternalFAV( omcon.getSource() );

			final OMPointList pl = omcon.getPointList();
			final long sx = Math.round( sp.preciseX() - omcon.getX() );
			final long sy = Math.round( sp.preciseY() - omcon.getY() );

			final long ex = Math.round( ep.preciseX() - omcon.getX() );
			final long ey = Math.round( ep.preciseY() - omcon.getY() );

			staticDataString.append("points:");

			// For an external source, the point order is reversed: end point, then the inner
			// points from last to first, then the start point. The first and last stored points
			// are always replaced by the computed endpoints; for four stored points, inner indices
			// 2 and 1 are written.
			if( isExtFav )
			{
				staticDataString.append( ex ).append(",").append( ey ).append( ";" );

				for( int i = pl.size() - 2; i >= 1; i-- )
				{
					OMPoint p = pl.get( i );
					staticDataString.append(p.getXInt()).append(",").append(p.getYInt()).append(";");
				}

				staticDataString.append( sx ).append(",").append( sy ).append( ";" );
			}
			else
			{
				staticDataString.append( sx ).append(",").append( sy ).append( ";" );
				for( int i = 1; i < pl.size() - 1; i++ )
				{
					OMPoint p = pl.get( i );
					staticDataString.append(p.getXInt()).append(",").append(p.getYInt()).append(";");
				}

				staticDataString.append( ex ).append(",").append( ey ).append( ";" );
			}

			staticDataString.append("|");

			// The "sd" flag is added only when ModelCodegenUtils reports the connector as
			// included.
			if( ModelCodegenUtils.isConnectorIncluded( omcon ) ) {
				staticDataString.append("sd:").append("true").append("|");
			}
		}
		else
		{
			throw new IllegalArgumentException("Descriptros are not implemented for: " + element);
		}

		// Position is always appended last; for links it is the anchor taken from the source
		// rather than the link's own coordinates.
		staticDataString.append("x:").append(SVGUtils.svgNumberFormat(elX)).append("|");
		staticDataString.append("y:").append(SVGUtils.svgNumberFormat(elY)).append("|");

		return new ModelElementDescriptor(elementType, element.getName(), showLabel, staticDataString.toString(), isPublic, 0);
	}

}
