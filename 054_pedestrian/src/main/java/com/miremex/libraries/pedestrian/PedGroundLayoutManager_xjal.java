/*
 * Builds the line obstacles that close off a pedestrian ground and exposes them, with the raw
 * constraint segments, as read-only views. updateObstacles first runs computeBounds, which takes
 * the smallest box holding every area, flow-statistics line, target line, pathway, obstacle, queue
 * path, service point and service line, then widens it by offset on each side. buildObstacles then
 * adds four frame walls on that box to the ground's own obstacles and passes them to
 * TConstraintBuilder. Each segment it returns becomes a PedObstacle, alongside the escalator
 * obstacles. The embedded animator is built at construction, bound and created in doCreate,
 * started in doStart and destroyed in onDestroy.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.Point;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.internal.triangulation.rc.TConstraintBuilder;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.Ground;
import com.miremex.engine.markup.Obstacle;
import com.miremex.engine.markup.Pathway;
import com.miremex.engine.markup.PedFlowStatistics;
import com.miremex.engine.markup.QueuePath;
import com.miremex.engine.markup.QueueUnit;
import com.miremex.engine.markup.ServiceBase;
import com.miremex.engine.markup.ServiceLine;
import com.miremex.engine.markup.ServicePoint;
import com.miremex.engine.markup.ServiceUnit;
import com.miremex.engine.markup.TargetLine;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PedGroundLayoutManager_xjal extends Agent {

	/**
	 * Ground whose markup and settings are read; updateObstacles dereferences it, so it must be
	 * set before that call.
	 */
	public PedGround_xjal ground;
	/**
	 * Segment length for TConstraintBuilder, converted with ground.toAnimationLength before use;
	 * defaults to 4.
	 */
	public double segmentSize;
	/**
	 * Snap distance handed to TConstraintBuilder without any conversion; defaults to 2.
	 */
	public double snapDistance;
	/**
	 * Margin added to each side of the computed bounds; defaults to 10, so a 0..50 span in x
	 * becomes -10..60.
	 */
	public double offset;
	/**
	 * Cached once for the class by getParameterNames and shared by every instance.
	 */
	@MireMexInternalCodegenAPI private static String[] parameterNames;

	private static Color obstacleColor = new Color(255, 165, 0, 150);
	/**
	 * Replaced by a fresh CellBounds on each computeBounds call and null until updateObstacles
	 * first runs.
	 */
	private CellBounds boundingBox;
	/**
	 * Read-only view over obstacleBuffer; transient, so it is rebuilt by wrapCollections or
	 * readCustomData rather than restored from the stream.
	 */
	private transient Set<PedObstacle> obstacles;
	/**
	 * Insertion-ordered: escalator obstacles come first, then one obstacle per constraint;
	 * elements equal under PedObstacle equality are kept once.
	 */
	private LinkedHashSet<PedObstacle> obstacleBuffer = new LinkedHashSet<>();
	/**
	 * Read-only view over constraintBuffer, rebuilt the same way as obstacles.
	 */
	private transient List<Point[]> constraints;
	private LinkedList<Point[]> constraintBuffer = new LinkedList<>();

	@MireMexInternalCodegenAPI public PedGround_xjal _ground_DefaultValue_xjal() { return null; }
	/**
	 * An identical reference returns early and fires nothing; otherwise the per-parameter hook
	 * gets the previous value before the general onChange runs.
	 */
	public void set_ground(PedGround_xjal param) {
		if(param == this.ground) return;
		PedGround_xjal oldValue = this.ground;
		this.ground = param;
		onChange_ground_xjal(oldValue);
		onChange();
	}
	/**
	 * Fires the hook without a change, passing the current value as the old value.
	 */
	protected void onChange_ground() { onChange_ground_xjal(ground);}
	@MireMexInternalCodegenAPI protected void onChange_ground_xjal(PedGround_xjal oldValue){}
	@MireMexInternalCodegenAPI public double _segmentSize_DefaultValue_xjal() { return 4; }
	public void set_segmentSize(double param) {
		// Doubles are compared with ==, so setting NaN always counts as a change because NaN never
		// equals itself.
		if(param == this.segmentSize) return;
		double oldValue = this.segmentSize;
		this.segmentSize = param;
		onChange_segmentSize_xjal(oldValue);
		onChange();
	}
	protected void onChange_segmentSize() { onChange_segmentSize_xjal(segmentSize);}
	@MireMexInternalCodegenAPI protected void onChange_segmentSize_xjal(double oldValue){}
	@MireMexInternalCodegenAPI public double _snapDistance_DefaultValue_xjal() { return 2; }
	public void set_snapDistance(double param) {
		if(param == this.snapDistance) return;
		double oldValue = this.snapDistance;
		this.snapDistance = param;
		onChange_snapDistance_xjal(oldValue);
		onChange();
	}
	protected void onChange_snapDistance() { onChange_snapDistance_xjal(snapDistance);}
	@MireMexInternalCodegenAPI protected void onChange_snapDistance_xjal(double oldValue){}
	@MireMexInternalCodegenAPI public double _offset_DefaultValue_xjal() { return 10; }
	public void set_offset(double param) {
		if(param == this.offset) return;
		double oldValue = this.offset;
		this.offset = param;
		onChange_offset_xjal(oldValue);
		onChange();
	}
	protected void onChange_offset() { onChange_offset_xjal(offset);}
	@MireMexInternalCodegenAPI protected void onChange_offset_xjal(double oldValue){}

	/**
	 * Resets the four parameters to null, 4, 2 and 10 after the base defaults are applied.
	 */
	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		ground = _ground_DefaultValue_xjal();
		segmentSize = _segmentSize_DefaultValue_xjal();
		snapDistance = _snapDistance_DefaultValue_xjal();
		offset = _offset_DefaultValue_xjal();
	}

	/**
	 * callOnChange picks the setter, which fires hooks, or a plain field write. Numeric values may
	 * be any Number, so an Integer 5 becomes 5.0. A wrong type throws ClassCastException, and
	 * unknown names go to the base class.
	 */
	@Override
	public boolean setParameter(String param, Object value, boolean callOnChange) {
		switch(param) {
			case "ground": { if(callOnChange) set_ground((PedGround_xjal) value); else ground = (PedGround_xjal) value; return true;}
			case "segmentSize": { if(callOnChange) set_segmentSize(((Number) value).doubleValue()); else segmentSize = ((Number) value).doubleValue(); return true;}
			case "snapDistance": { if(callOnChange) set_snapDistance(((Number) value).doubleValue()); else snapDistance = ((Number) value).doubleValue(); return true;}
			case "offset": { if(callOnChange) set_offset(((Number) value).doubleValue()); else offset = ((Number) value).doubleValue(); return true;}
		}
		return super.setParameter(param, value, callOnChange);
	}

	/**
	 * Doubles are boxed to Double and cast unchecked to the caller's T, so a mismatched target
	 * type fails only where the result is used.
	 */
	@Override
	public <T> T getParameter(String param) {
		switch(param) {
			case "ground": return (T) ground;
			case "segmentSize": return (T)(Double) segmentSize;
			case "snapDistance": return (T)(Double) snapDistance;
			case "offset": return (T)(Double) offset;
		}
		return super.getParameter(param);
	}

	@Override
	public String[] getParameterNames() {
		// Built on the first call from the base names plus these four, then reused for all later
		// calls.
		if(parameterNames == null) {
			List<String> superParamNames = new ArrayList<>(Arrays.asList(super.getParameterNames()));
			superParamNames.add("ground");
			superParamNames.add("segmentSize");
			superParamNames.add("snapDistance");
			superParamNames.add("offset");
			parameterNames = superParamNames.toArray(new String[superParamNames.size()]);
		}
		return parameterNames;
	}

	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = null;

	@MireMexInternalCodegenAPI
	@Override
	public Map<String, IElementDescriptor> getElementDesciptors() {
		// Created lazily from the base descriptors and cached statically for the class.
		if(elementDescriptors == null) {
			elementDescriptors = createElementDescriptors(super.getElementDesciptors(), PedGroundLayoutManager_xjal.class);
		}
		return elementDescriptors;
	}

	@MireMexInternalCodegenAPI protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;

	public PedGroundLayoutAnimator_xjal animator_xjal;
	@Override
	public String getNameOf(Agent element) {
		if(element == animator_xjal) return "animator_xjal";
		return super.getNameOf(element);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent embeddedObject) {
		return super.getAnimationSettingsOf(embeddedObject);
	}

	@Override
	public String getNameOf(AgentList<?> element) {
		return super.getNameOf(element);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> embeddedObject) {
		return super.getAnimationSettingsOf(embeddedObject);
	}

	/**
	 * The anonymous subclass returns false for every LoggingType, so the animator never logs to
	 * the database.
	 */
	protected PedGroundLayoutAnimator_xjal instantiate_animator_xjal_xjal() {
		return new PedGroundLayoutAnimator_xjal(this.getEngine(), this, null) {
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -9033513181307242662L;
			@MireMexInternalCodegenAPI @Override public final boolean isLoggingToDB(LoggingType prop){
				return false;
			}
		};
	}

	/**
	 * Sets the animator's back-reference; doCreate calls this before createAnimator, so the
	 * animator already knows its manager when it is created.
	 */
	private void attachAnimator(PedGroundLayoutAnimator_xjal animator) {
		bindAnimator(animator);
	}

	@MireMexInternalCodegenAPI private void createAnimator(PedGroundLayoutAnimator_xjal animator) {
		createAnimatorNow(animator);
	}

	private void bindAnimator(PedGroundLayoutAnimator_xjal animator) {
		animator.layoutManager = this;
	}

	@MireMexInternalCodegenAPI 
	@SuppressWarnings("all")
	private static void createAnimatorNow(PedGroundLayoutAnimator_xjal animator) {
		animator.create();
	}

	/**
	 * Returns null until wrapCollections or readCustomData has run.
	 */
	protected Set<PedObstacle> getObstacles() {
		return obstacles;
	}

	final void updateObstacles() {
		
		// computeBounds must run before buildObstacles, because buildObstacles reads the box
		// through getBoundingBox.
		final PedSettings settings = ground.getSettings();
		computeBounds(settings);
		buildObstacles(settings);
	}

	private void buildObstacles(PedSettings settings) {
		
		// Both buffers are emptied here, and every new constraint becomes an obstacle below.
		obstacleBuffer.clear();
		constraintBuffer.clear();

		final PedShapeManager_xjal manager = settings.getShapeManager();

		// Sized for the ground's obstacles plus the four frame walls added below.
		List<Obstacle> logicalObstacles = new ArrayList<>(ground.ground.getObstacles().size() + 4);
		logicalObstacles.addAll(ground.ground.getObstacles());

		// Escalator obstacles go straight into the result without passing through the constraint
		// builder.
		for (PedEscalators_xjal escalator : ground.pedEscalators) {
			obstacleBuffer.addAll(escalator.getObstacles());
		}

		CellBounds bounds = getBoundingBox();

		// The box is converted with toAnimationLength, so the frame walls use the same units as
		// the ground's own obstacles.
		double minX = ground.toAnimationLength(bounds.getMinX());
		double minY = ground.toAnimationLength(bounds.getMinY());
		double maxX = ground.toAnimationLength(bounds.getMaxX());
		double maxY = ground.toAnimationLength(bounds.getMaxY());

		// Corners named by x and y extremes, for example min (0,0) and max (50,30) give p10 =
		// (50,0) and p01 = (0,30).
		Point p00 = new Point(minX, minY);
		Point p10 = new Point(maxX, minY);
		Point p11 = new Point(maxX, maxY);
		Point p01 = new Point(minX, maxY);

		// Closed frame of walls around the layout bounds
		logicalObstacles.add(new Obstacle(p00, p10));
		logicalObstacles.add(new Obstacle(p10, p11));
		logicalObstacles.add(new Obstacle(p11, p01));
		logicalObstacles.add(new Obstacle(p01, p00));

		TConstraintBuilder builder = new TConstraintBuilder();

		// Only the segment size is converted; snapDistance reaches the builder as stored.
		double segSize = ground.toAnimationLength(segmentSize);
		double snapDst = snapDistance;

		constraintBuffer.addAll(builder.build(logicalObstacles, segSize, snapDst));

		// Each constraint's points are turned into a PedLine on the ground by the shape manager
		// and wrapped as one obstacle.
		for (Point[] constraint : constraintBuffer) {
			PedLine line = manager.createLine(ground.ground, constraint);
			PedObstacle obstacle = new PedObstacle(line);
			obstacleBuffer.add(obstacle);
		}
		
	}

	private void computeBounds(PedSettings settings) {
		
		Ground ground = this.ground.ground;
		// Starts inverted, with min at +MAX and max at -MAX, so the first point sets both corners;
		// a single point (3,7) gives the box (3,7)-(3,7).
		boundingBox = new CellBounds(Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);

		for (AreaNode areaNode : ground.getAreas()) {

			PolyLine line = settings.getShapeManager().getPolyline(areaNode);

			for (PedPoint2D p : line.getVertices()) {
				boundingBox.set(
					Math.min(boundingBox.getMinX(), p.getX()),
					Math.min(boundingBox.getMinY(), p.getY()),
					Math.max(boundingBox.getMaxX(), p.getX()),
					Math.max(boundingBox.getMaxY(), p.getY())
				);
			}

		}

		for (PedFlowStatistics stats : ground.getPedFlowStatistics()) {

			// Every point of each flow-statistics line widens the box.
			PedLine line = settings.getShapeManager().getLine(stats);

			for (PedPoint2D p : line.getPoints()) {
				boundingBox.set(
					Math.min(boundingBox.getMinX(), p.getX()),
					Math.min(boundingBox.getMinY(), p.getY()),
					Math.max(boundingBox.getMaxX(), p.getX()),
					Math.max(boundingBox.getMaxY(), p.getY())
				);
			}

		}

		for (TargetLine targetLine : ground.getTargetLines()) {

			// Target lines use their polyline vertices, like areas.
			PolyLine line = settings.getShapeManager().getPolyline(targetLine);

			for (PedPoint2D p : line.getVertices()) {
				boundingBox.set(
					Math.min(boundingBox.getMinX(), p.getX()),
					Math.min(boundingBox.getMinY(), p.getY()),
					Math.max(boundingBox.getMaxX(), p.getX()),
					Math.max(boundingBox.getMaxY(), p.getY())
				);
			}

		}

		for (Pathway pathway : ground.getPathways()) {

			// A pathway can yield several lines, and every point of each one widens the box.
			List<PedLine> lines = settings.getShapeManager().getLines(pathway, false);

			for (PedLine subLine : lines) {
				for (PedPoint2D p : subLine.getPoints()) {
					boundingBox.set(
						Math.min(boundingBox.getMinX(), p.getX()),
						Math.min(boundingBox.getMinY(), p.getY()),
						Math.max(boundingBox.getMaxX(), p.getX()),
						Math.max(boundingBox.getMaxY(), p.getY())
					);
				}
			}

		}

		for (Obstacle obstacle : ground.getObstacles()) {

			// Obstacles are turned into lines with createLine on this ground before their points
			// are read.
			PedLine line = settings.getShapeManager().createLine(ground, obstacle);

			for (PedPoint2D p : line.getPoints()) {
				boundingBox.set(
					Math.min(boundingBox.getMinX(), p.getX()),
					Math.min(boundingBox.getMinY(), p.getY()),
					Math.max(boundingBox.getMaxX(), p.getX()),
					Math.max(boundingBox.getMaxY(), p.getY())
				);
			}

		}

		for (ServiceBase serviceBase : ground.getServices()) {

			for (QueueUnit queue : (List<QueueUnit>) serviceBase.getQueues()) {

				// Only QueuePath queues contribute, through their whole bounds; other QueueUnit
				// kinds are skipped.
				if (queue instanceof QueuePath) {

					PedQueuePath path = settings.getShapeManager().getQueuePath((QueuePath) queue);

					CellBounds bounds = path.getBounds();

					boundingBox.set(
						Math.min(boundingBox.getMinX(), bounds.lowerX()),
						Math.min(boundingBox.getMinY(), bounds.lowerY()),
						Math.max(boundingBox.getMaxX(), bounds.upperX()),
						Math.max(boundingBox.getMaxY(), bounds.upperY())
					);

				}

			}

			for (ServiceUnit unit : (List<ServiceUnit>) serviceBase.getServices()) {

				// Service points add one point and service lines add all their points; other
				// ServiceUnit kinds are skipped.
				if (unit instanceof ServicePoint) {

					PedPoint2D p = settings.getShapeManager().getPoint((ServicePoint) unit);
					boundingBox.set(
						Math.min(boundingBox.getMinX(), p.getX()),
						Math.min(boundingBox.getMinY(), p.getY()),
						Math.max(boundingBox.getMaxX(), p.getX()),
						Math.max(boundingBox.getMaxY(), p.getY())
					);

				} else if (unit instanceof ServiceLine) {

					PedLine line = settings.getShapeManager().getLine((ServiceLine) unit);

					for (PedPoint2D p : line.getPoints()) {
						boundingBox.set(
							Math.min(boundingBox.getMinX(), p.getX()),
							Math.min(boundingBox.getMinY(), p.getY()),
							Math.max(boundingBox.getMaxX(), p.getX()),
							Math.max(boundingBox.getMaxY(), p.getY())
						);
					}

				}

			}

		}

		// Nothing was found on the ground
		if (boundingBox.getMinX() == Double.MAX_VALUE) {
			boundingBox.set(0, 0, 0, 0);
		}

		// The widening applies to the empty case too, so an empty ground with offset 10 yields
		// (-10,-10)-(10,10).
		boundingBox.set(
			boundingBox.lowerX() - offset,
			boundingBox.lowerY() - offset,
			boundingBox.upperX() + offset,
			boundingBox.upperY() + offset
		);

	}

	/**
	 * Null until updateObstacles has run once.
	 */
	final CellBounds getBoundingBox() {
		return boundingBox;
	}

	/**
	 * Reads nothing from the stream; it only rebuilds the transient views over the buffers.
	 */
	public void readCustomData(ObjectInputStream in) {
		obstacles = Collections.unmodifiableSet(obstacleBuffer);
		constraints = Collections.unmodifiableList(constraintBuffer);
	}

	/**
	 * The embedded animator, which may be null after the no-argument constructors until
	 * instantiateBaseStructure_xjal runs.
	 */
	final PedGroundLayoutAnimator_xjal getAnimator() {
		return animator_xjal;
	}

	/**
	 * Null until the views are wrapped; afterwards it shows the builder's segments from the last
	 * update.
	 */
	protected List<Point[]> getConstraints() {
		return constraints;
	}

	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return false;
	}

	@MireMexInternalCodegenAPI
	@Override
	public boolean isEmbeddedAgentPresentationVisible(Agent child) {
		return super.isEmbeddedAgentPresentationVisible(child);
	}

	@MireMexInternalCodegenAPI protected static final int _ParametersLabel = 1;
	@MireMexInternalCodegenAPI protected static final int _FunctionsLabel = 2;
	@MireMexInternalCodegenAPI protected static final int _VariablesLabel = 3;
	@MireMexInternalCodegenAPI protected static final int _SHAPE_NEXT_ID_xjal = 4;
	/**
	 * Label shape ids grouped under the presentation group id 0.
	 */
	@MireMexInternalCodegenAPI protected static final int[] _presentation_content = new int[] {
		_ParametersLabel,
		_FunctionsLabel,
		_VariablesLabel
	};

	protected static final int presentation = 0;
	protected static final int icon = -1;

	/**
	 * Both the icon id -1 and the presentation id 0 are groups; other ids are resolved by the base
	 * class.
	 */
	@MireMexInternalCodegenAPI @Override
	public ShapeType getShapeType(int shapeID) {
		switch(shapeID) {
			case icon: return SHAPE_GROUP;
			case presentation: return SHAPE_GROUP;
		}
		return super.getShapeType(shapeID);
	}

	@MireMexInternalCodegenAPI
	@Override
	public int[] getShapeGroupContent(int shapeID) {
		switch(shapeID) {
			case presentation: return _presentation_content;
		}
		return super.getShapeGroupContent(shapeID);
	}

	@MireMexInternalCodegenAPI 
	private void initLabels() {
		ParametersLabel = new ShapeText(SHAPE_DRAW_2D, false, 70, 60, 0.000000, 0.000000,UtilitiesColor.gray,"Parameters", _ParametersLabel_Font, ALIGNMENT_LEFT );
		ParametersLabel.setVisible(false);
		FunctionsLabel = new ShapeText(SHAPE_DRAW_2D, false, 670, 60, 0.000000, 0.000000,UtilitiesColor.gray,"Functions", _FunctionsLabel_Font, ALIGNMENT_LEFT );
		FunctionsLabel.setVisible(false);
		VariablesLabel = new ShapeText(SHAPE_DRAW_2D, false, 370, 60, 0.000000, 0.000000,UtilitiesColor.gray,"Variables", _VariablesLabel_Font, ALIGNMENT_LEFT );
		VariablesLabel.setVisible(false);
	}

	@MireMexInternalCodegenAPI 
	@SuppressWarnings("all")
	private static void clearStatics() {
	}

	protected ShapeText ParametersLabel;
	protected ShapeText FunctionsLabel;
	protected ShapeText VariablesLabel;

	@MireMexInternalCodegenAPI protected static final Font _ParametersLabel_Font = new Font("SansSerif", Font.BOLD, 16);;
	@MireMexInternalCodegenAPI protected static final Font _FunctionsLabel_Font = _ParametersLabel_Font;;
	@MireMexInternalCodegenAPI protected static final Font _VariablesLabel_Font = _ParametersLabel_Font;;

	/**
	 * The presentation group has no persistent shape object, so it returns null, while each label
	 * id maps to its field.
	 */
	@MireMexInternalCodegenAPI @Override
	public Object getPersistentShape(int id) {
		switch(id) {
			case presentation : return null;
			case _ParametersLabel: return ParametersLabel;
			case _FunctionsLabel: return FunctionsLabel;
			case _VariablesLabel: return VariablesLabel;
		}
		return super.getPersistentShape(id);
	}

	@MireMexInternalCodegenAPI @Override
	public String getNameOfShape_xjal(Object shape) {
		if(shape == null) return null;
		try {
			String s;
			s = checkNameOfShape_xjal(shape, ParametersLabel, "ParametersLabel");
			if(s != null) return s;
			s = checkNameOfShape_xjal(shape, FunctionsLabel, "FunctionsLabel");
			if(s != null) return s;
			s = checkNameOfShape_xjal(shape, VariablesLabel, "VariablesLabel");
			if(s != null) return s;
		} catch(Exception ex) {return null;}
		return super.getNameOfShape_xjal(shape);
	}

	@MireMexInternalCodegenAPI
	private void drawParameters(Panel panel, Graphics2D g, boolean picked) {
		if(!picked) drawParameter(panel, g,100,100, 10,0, "ground", ground, 0);
		if(!picked) drawParameter(panel, g,100,130, 10,0, "segmentSize", segmentSize, 0);
		if(!picked) drawParameter(panel, g,100,150, 10,0, "snapDistance", snapDistance, 0);
		if(!picked) drawParameter(panel, g,100,180, 10,0, "offset", offset, 0);
	}

	@MireMexInternalCodegenAPI
	private void drawFunctions(Panel panel, Graphics2D g, boolean picked) {
		if(!picked) drawFunction(panel, g, 700,240, 10,0, "readCustomData");
	}

	@MireMexInternalCodegenAPI
	@Override
	public void drawModelElements(Panel panel, Graphics2D g, boolean withText, boolean active) {
		// The base drawing always receives active as true, whatever the caller passed.
		super.drawModelElements(panel, g, withText, true);
		drawParameters(panel, g, withText);
		drawFunctions(panel, g, withText);
	}

	@MireMexInternalCodegenAPI
	private boolean checkInspect(Panel panel, double x, double y, boolean active) {
		if(!active && modelElementContains(x, y, 100.000000, 100.000000) ) {panel.addInspect( 100.000000, 100.000000, this, "ground");return true; }
		if(!active && modelElementContains(x, y, 100.000000, 130.000000) ) {panel.addInspect( 100.000000, 130.000000, this, "segmentSize");return true; }
		if(!active && modelElementContains(x, y, 100.000000, 150.000000) ) {panel.addInspect( 100.000000, 150.000000, this, "snapDistance");return true; }
		if(!active && modelElementContains(x, y, 100.000000, 180.000000) ) {panel.addInspect( 100.000000, 180.000000, this, "offset");return true; }
		return false;
	}

	@MireMexInternalCodegenAPI
	@Override
	public boolean onClickModelAt(Panel panel, double x, double y, int button, boolean shift, boolean alt) {
		// Shift is passed as active, so a shift-click skips the inspect check; the base call
		// always gets alt as true.
		if(checkInspect(panel, x, y, shift)) return true;
		return super.onClickModelAt(panel, x, y, button, shift, true);
	}

	/**
	 * Only this constructor builds the animator; the other two leave it to
	 * instantiateBaseStructure_xjal.
	 */
	public PedGroundLayoutManager_xjal(Engine engine, Agent owner, AgentList<? extends PedGroundLayoutManager_xjal> population) {
		super(engine, owner, population);
		initLabels();
		initAnimator();
	}

	@MireMexInternalCodegenAPI @Override
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
	}

	@MireMexInternalCodegenAPI @Override
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		initAnimator();
	}

	@MireMexInternalCodegenAPI
	private void initAnimator() {
		animator_xjal = instantiate_animator_xjal_xjal();
	}

	@MireMexInternalCodegenAPI 
	@SuppressWarnings("all")
	private static void doNothingStatic() {
	}

	/**
	 * Leaves animator_xjal null, and doCreate dereferences it, so instantiateBaseStructure_xjal
	 * has to run first.
	 */
	public PedGroundLayoutManager_xjal() {
		super();
		initLabels();
	}

	/**
	 * Marks the parameters as set and assigns the fields directly, so no change hooks fire.
	 */
	public PedGroundLayoutManager_xjal(PedGround_xjal ground, double segmentSize, double snapDistance, double offset) {
		super();
		initLabels();
		markParametersAreSet();
		this.ground = ground;
		this.segmentSize = segmentSize;
		this.snapDistance = snapDistance;
		this.offset = offset;
	}

	@MireMexInternalCodegenAPI 
	@SuppressWarnings("all")
	private static void initStatics() {
	}

	@MireMexInternalCodegenAPI  @Override
	public void doCreate() {
		super.doCreate();
		wrapCollections();
		attachAnimator(animator_xjal);
		createAnimator(animator_xjal);
		setupInitialConditions_xjal(PedGroundLayoutManager_xjal.class);
	}

	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension extension) {
		if(extension instanceof ExtAgentWithSpatialMetrics) {
			if(extension instanceof ExtWithSpaceType) {
				ExtAgentWithSpatialMetrics ext = (ExtAgentWithSpatialMetrics) extension;
				ext.setSpeed(1 / 60.0, MPS );
			}
		}
	}

	@MireMexInternalCodegenAPI @Override
	public void doStart() {
		super.doStart();
		animator_xjal.start();
	}

	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		wrapCollections();
	}

	/**
	 * The views are backed by the buffers, so later updateObstacles calls show up without wrapping
	 * again.
	 */
	@MireMexInternalCodegenAPI
	private void wrapCollections() {
		obstacles = Collections.unmodifiableSet(obstacleBuffer);
		constraints = Collections.unmodifiableList(constraintBuffer);
	}

	/**
	 * Derived from the owner at call time and independent of the ground parameter; any other kind
	 * of owner gives null.
	 */
	public PedGround_xjal get_PedGround_xjal(){
		Agent owner = getOwner();
		return owner instanceof PedGround_xjal ? (PedGround_xjal)owner : null;
	}

	/**
	 * Null when there is no owning ground or that ground has no settings.
	 */
	public com.miremex.libraries.pedestrian.PedSettings get_PedSettings(){
		PedGround_xjal owner = get_PedGround_xjal();
		PedSettings param;
		return owner != null && (param = owner.get_PedSettings()) != null ? param : null;
	}

	@Override
	public List<Object> getEmbeddedObjects() {
		List<Object> objects = super.getEmbeddedObjects();
		if(objects == null) objects = new LinkedList<>();
		objects.add(animator_xjal);
		return objects;
	}

	@Override
	public AgentList<? extends PedGroundLayoutManager_xjal> getPopulation() {
		return super.getPopulation();
	}

	@Override
	public List<? extends PedGroundLayoutManager_xjal> agentsInRange(double range) {
		return super.agentsInRange(range);
	}

	@MireMexInternalCodegenAPI public boolean isLoggingToDB(LoggingType prop){
		return false;
	}

	/**
	 * The animator is torn down before the base destroy runs.
	 */
	@MireMexInternalCodegenAPI @Override
	public void onDestroy() {
		animator_xjal.onDestroy();
		super.onDestroy();
	}
	
	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = -9033513179903265269L;

}
