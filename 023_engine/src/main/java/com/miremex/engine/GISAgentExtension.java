/*
 * Gives an agent a position and movement on a GIS map, where the owner's x coordinate holds
 * latitude and y holds longitude. Distance, animation and visibility methods reach the map through
 * the space agent via requireGISMap, which reports an error when the space has no map. Movement
 * methods stop any current motion first, then either jump by setting x and y or hand a target to
 * the movement object; a time of zero turns a move into a jump. Route distances and the curve
 * movers share one route provider, which is cached in the route state on first use.
 */
package com.miremex.engine;

import com.miremex.engine.gis.IGISRouteProvider;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.presentation.LineArrowGeometry;
import com.miremex.engine.markup.GISPoint;
import com.miremex.engine.presentation.AgentAnimationSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

class GISAgentExtension extends AgentMovementExtension implements ExtAgentGIS {

	private static final long serialVersionUID = -1907413971104002697L;

	static {
		// Registers the ExtAgentGIS factory. It reports an error naming both space types when the
		// owner already has an interactive agent extension; otherwise it builds the GIS extension.
		AgentExtensionFactory.register(ExtAgentGIS.class, new AgentExtensionFactory() {
			public ExtAgentGIS createExtension(Agent owner) {
				ExtAgentInteractive wi = owner.tryExt(GISAgentExtension.EXT_AGENT_INTERACTIVE);
				if (wi != null) {
					owner.error(UiMessages.gisSpaceConflictError,
						wi.getSpaceType().formatName(),
						SPACE_GIS.formatName()
					);
				}
				return new GISAgentExtension(owner);
			}

			@Override
			public AgentExtension create(Agent owner) {
				return createExtension(owner);
			}
		});
	}

	private static final Set<Class<?>> supportedInterfaces = getSupportedInterfaces_xjal(GISAgentExtension.class);
	@Override
	@SuppressWarnings("unchecked")
	@MireMexInternalAPI
	public boolean supportsInterface_xjal(Class aInterface) {
		return supportedInterfaces.contains(aInterface);
	}

	public GISAgentExtension(Agent owner) {
		super(owner);
		init();
	}

	private void init() {
	}

	@Override
	public SpaceType getSpaceType() {
		return SPACE_GIS;
	}

	@Override
	void appendInfo(final StringBuilder buff) {
		// Latitude and longitude come from the owner's x and y. The target line shows the movement
		// target only while the agent is moving.
		buff.append(UiMessages.latitudeLabel).append(Utilities.formatLatitude(owner.getLatitude())).append(EngineUtils.lineSeparator);
		buff.append(UiMessages.longitudeLabel).append(Utilities.formatLongitude(owner.getLongitude())).append(EngineUtils.lineSeparator);
		buff.append(UiMessages.rotationLabel).append(Utilities.format(owner.getRotation())).append(EngineUtils.lineSeparator);
		buff.append(UiMessages.headingLabel).append(Utilities.formatGeoHeading(getGISHeading())).append(EngineUtils.lineSeparator);
		buff.append(UiMessages.speedLabel).append(getSpeed()).append(UiMessages.speedUnitsSuffix).append(EngineUtils.lineSeparator);
		buff.append(UiMessages.targetLabel);
		if(isMoving()) {
			buff.append(String.format(UiMessages.targetLatLonFormat, Utilities.formatLatitude(getTargetLat()), Utilities.formatLongitude(getTargetLon())));
		} else {
			buff.append(UiMessages.noTargetText);
		}
		buff.append(EngineUtils.lineSeparator);
	}

	// ANIMATION
	@Override
	public double getAnimationX() {
		return toScreenPoint().x;
	}

	@Override
	public double getAnimationY() {
		return toScreenPoint().y;
	}

	/**
	 * Converts the owner's geographic point into map screen coordinates in place, overwriting the
	 * Point returned by getXYZ, then adjusts it to the map.
	 */
	private Point toScreenPoint() {
		Point xyz = owner.getXYZ();
		AbstractShapeGISMap gisMap = requireGISMap();
		gisMap.convertForward(xyz.x, xyz.y, xyz); // lat=x; lon=y
		return LineArrowGeometry.adjustToMap(gisMap, xyz);
	}

	@Override
	public double getAnimationZ() {
		return owner.getZ();
	}

	@Override
	public Position getAnimationPosition(Position p) {
		// Performs the same conversion as toScreenPoint, but fills the caller's Position object.
		p = owner.getPosition(p);
		AbstractShapeGISMap gisMap = requireGISMap();
		gisMap.convertForward(p.x, p.y, p);
		return LineArrowGeometry.adjustToMap(gisMap, p);
	}

	@Override
	@MireMexInternalAPI
	public boolean isAnimationVisible_xjal() {
		if (!super.isAnimationVisible_xjal()) {
			return false;
		}
		// The agent is hidden when its latitude and longitude fall outside the map projection.
		return requireGISMap().projectionContains(owner.getX(), owner.getY());
	}

	@Override
	public double getPresentationScaleOnOwnerSpace() {
		// Settings come from the population's owner when the agent belongs to a population, and
		// from the agent's own owner otherwise.
		AgentList<?> al = owner.getPopulation();
		AgentAnimationSettings settings =
			al != null
				? al.getOwner().getAnimationSettingsOf(al)
				: owner.getOwner().getAnimationSettingsOf(owner);

		if (settings != null) {
			// The zoom level is the inverse of the map scale. Above the fixed-size threshold the
			// presentation scale is 0; below the real-size threshold it is derived from pixels per
			// meter and the map's MPP value; between the two it stays 1.
			double zoomLevel = 1.0 / requireGISMap().getMapScale();

			if (zoomLevel > settings.getFixedSizeScaleValue()) {
				return 0.0;
			}

			if (zoomLevel < settings.getRealSizeScaleValue()) {
				return 1.0 / getAgent().getScale().pixelsPerUnit(LengthUnits.METER) / requireGISMap().getMPP();
			}
		}

		return 1.0;
	}

	@Override
	public double getLat() {
		return owner.getX();
	}

	@Override
	public double getLon() {
		return owner.getY();
	}

	@Override
	public double getGISHeading() {
		requireGISMap();
		// With no movement object the heading is 0; otherwise the route movement is expected to be
		// a GISCurveMovement.
		if (movement == null) {
			return 0.0;
		}
		return ((GISCurveMovement) getRouteMovement()).getHeading();
	}

	@Override
	public double distanceTo(Agent target) {
		return requireGISMap().getDistance(owner.getX(), owner.getY(), target.getX(), target.getY());
	}

	@Override
	public double distanceByRoute(Agent target) {
		// Uses the route provider rather than the map's direct distance, so the result follows
		// routes between the two points.
		return getRouteProvider2().getDistance(owner.getX(), owner.getY(), target.getX(), target.getY());
	}

	@Override
	public double distanceTo(Agent target, LengthUnits units) {
		// The map distance is treated as meters before the conversion.
		return LengthUnits.METER.convertTo(distanceTo(target), units);
	}

	@Override
	public double distanceTo(Point lonLat) {
		return distanceTo(lonLat.x, lonLat.y);
	}

	@Override
	public double distanceTo(Point lonLat, LengthUnits units) {
		return LengthUnits.METER.convertTo(distanceTo(lonLat.x, lonLat.y), units);
	}

	@Override
	public double distanceTo(double lon, double lat) {
		// Passes the owner's x and y, then the two arguments in the order they were received.
		return requireGISMap().getDistance(owner.getX(), owner.getY(), lon, lat);
	}

	@Override
	public double distanceTo(double lon, double lat, LengthUnits units) {
		return LengthUnits.METER.convertTo(distanceTo(lon, lat), units);
	}

	@Override
	public Agent getNearestAgent(Iterable<? extends Agent> agents) {
		Agent nearest = null;
		double min = Double.POSITIVE_INFINITY;
		for (Agent a: agents) {
			double dist = distanceTo(a);
			// Skips the owner itself. The strict comparison keeps the first of several equally
			// near agents, and an empty collection gives null.
			if (dist < min && a != owner) {
				nearest = a;
				min = dist;
			}
		}
		return nearest;
	}

	@Override
	public <T extends Agent> T getNearestAgentByRoute(Iterable<T> agents) {
		T nearest = null;
		double min = Double.POSITIVE_INFINITY;
		for(T a : agents) {
			double dist = distanceByRoute(a);
			if(dist < min && a != owner) {
				nearest = a;
				min = dist;
			}
		}
		return nearest;
	}

	@Override
	public void moveToNearestAgent(Iterable<? extends Agent> agents) {
		moveToNearestAgent(agents, -1);
	}

	@Override
	public void moveToNearestAgent(Iterable<? extends Agent> agents, double time) {
		// Stops before searching, so the agent halts even when no nearest agent is found.
		stop();
		Agent nearest = getNearestAgent(agents);
		if (nearest != null) {
			moveToInTime(nearest.getX(), nearest.getY(), time);
		}
	}

	@Override
	public List agentsInRange(final Iterable<? extends Agent> agents, final double limit) {
		List result = new ArrayList();
		for (Agent agent : agents) {
			// The limit is inclusive and is compared with the map distance; the owner is never
			// included.
			if (distanceTo(agent) <= limit && agent != owner) {
				result.add(agent);
			}
		}
		return result;
	}

	@Override
	public List agentsInRange(final Iterable<? extends Agent> agents, final double limit, LengthUnits units) {
		requireSpace();
		// Converts the limit into meters to match distanceTo.
		return agentsInRange(agents, units.convertTo(limit, LengthUnits.METER));
	}

	@Override
	public void jumpTo(Point lonLat) {
		jumpTo(lonLat.x, lonLat.y);
	}

	@Override
	public void jumpTo(double lat, double lon) {
		// The map is required even though a jump only sets x and y.
		requireGISMap();
		stop();
		owner.setXY(lat, lon);
	}

	@Override
	public void moveTo(double lat, double lon) {
		moveToInTime(lat, lon, -1);
	}

	@Override
	public void moveToInTime(double lat, double lon, double time) {
		// A time of 0 becomes an immediate jump; moveTo passes -1 instead.
		if (time == 0) {
			jumpTo(lat, lon);
			return;
		}
		requireGISMap();
		stop();
		// The target Position carries, as its heading, the normalized great-circle azimuth from
		// the current point to the target.
		getMovement()
			.moveTo(new Position(lat, lon,
				EngineUtils.normalizeAngle(EngineUtils.greatCircleAzimuth(owner.getX(), owner.getY(), lat, lon))),
				time);
	}

	@Override
	public void moveToStraight(Point lonLat) {
		moveToStraightInTime(lonLat, -1);
	}

	@Override
	public void moveToStraightInTime(Point lonLat, double timeToMove, TimeUnits timeUnits) {
		moveToStraightInTime(lonLat, getAgent().toModelTime(timeToMove, timeUnits));
	}

	@Override
	public void moveToStraightInTime(Point lonLat, double time) {
		if (time == 0.0) {
			jumpTo(lonLat);
			return;
		}
		requireGISMap();
		stop();
		// After stopping, a zero speed with no fixed time leaves the agent where it is.
		if(isSpeedZero() && time < 0.0) {
			return;
		}

		getMovement().moveToPoint(lonLat, time);

		// After a straight move, the route state keeps its network while its other two bindings
		// are set to null.
		if(routeState != null) {
			routeState.bindNetwork(routeState.getNetwork(), null, null);
		}
	}

	@Override
	public void moveTo(String gisEntity) {
		// Uses the first search match; a name with no match leaves the agent where it is.
		GISPoint point = requireGISMap().searchFirst(gisEntity);
		if (point != null) {
			moveTo(point.getLatitude(), point.getLongitude());
		}
	}

	@Override
	public void jumpTo(String gisEntity) {
		GISPoint point = requireGISMap().searchFirst(gisEntity);
		if (point != null) {
			jumpTo(point.getLatitude(), point.getLongitude());
		}
	}

	@Override
	public double getTargetX() {
		requireGISMap();
		// The target is the movement's coordinate while moving, and the current position
		// otherwise.
		return isMoving() ? movement.getX() : owner.getX();
	}

	@Override
	public double getTargetY() {
		requireGISMap();
		// Unlike latitude, longitude is normalized in both cases.
		return isMoving()
			? AbstractShapeGISMap.normalizeLongitude(movement.getY())
			: AbstractShapeGISMap.normalizeLongitude(owner.getY());
	}

	@Override
	public double getTargetLon() {
		return getTargetY();
	}

	@Override
	public double getTargetLat() {
		return getTargetX();
	}

	@Override
	@MireMexInternalAPI
	public void onDestroy() {
		// Stops and destroys the movement before the base teardown runs.
		stop();
		if (movement != null) {
			movement.destroy();
		}
		super.onDestroy();
	}

	ExtEnvironmentGIS getGISEnvironment() {
		if (environment == null) {
			throw error(UiMessages.noEnvironmentError);
		}
		return environment.ext(EXT_ENVIRONMENT_GIS);
	}

	@Override
	public void updatePosition() {
		if(isMoving()) {
			movement.updateAgentPosition();
		}
	}

	@Override
	@Deprecated
	public double getVelocity() {
		return getSpeed();
	}

	@Override
	@Deprecated
	public void setVelocity(double velocity) {
		setSpeed(velocity);
	}

	@Override
	double getBaseSpeed() {
		// Divides the stored speed value by owner.second(); setBaseSpeed multiplies by the same
		// factor, so the two are inverses.
		return getSpeedValue() / owner.second();
	}

	@Override
	void setBaseSpeed(double value) {
		setSpeedValue(value * owner.second());
	}

	@Override
	boolean isAutomaticVerticalRotation() {
		return false;
	}

	@Override
	@MireMexInternalAPI
	public AbstractShapeGISMap getGISMap() {
		return requireGISMap();
	}

	private AbstractShapeGISMap requireGISMap() {
		// requireSpace supplies the space agent, and a null map is reported with that agent named.
		AbstractShapeGISMap gisMap = requireSpace().getGISMap();
		if (gisMap == null) {
			error("GIS space required (the space agent %s has no GIS map object)", getSpace());
		}
		return gisMap;
	}

	private IGISRouteProvider getRouteProvider2() {
		// Fills the route state's provider from the map on first use and returns the cached one
		// afterwards; the cast expects a GIS route provider.
		ensureRouteState();
		if (routeState.getRouteProvider() == null) {
			routeState.setRouteProvider(requireGISMap().getRouteProvider());
		}
		return (IGISRouteProvider) routeState.getRouteProvider();
	}

	GISCurveMovement createMover() {
		// Both curve movers share the route provider returned by getRouteProvider2.
		return new GISCurveMovement(this, getRouteProvider2());
	}

	GISCurveMovement createMoverFor(AgentMovement movement) {
		return new GISCurveMovement(movement, getRouteProvider2());
	}

	@Override
	AbstractNetworkMover createNetworkMovement() {
		return new GISPathFinder(this);
	}

	@Override
	AbstractNetworkMover convertToNetworkMovement(AgentMovement movement) {
		return new GISPathFinder(movement);
	}

	@Override
	ExtEnvironmentInteractive getEnvironmentInteractive() {
		return getGISEnvironment();
	}

	@Override
	RouteProviderMovement convertToRouteMovement(AgentMovement movement) {
		return createMoverFor(movement);
	}

	@Override
	RouteProviderMovement createRouteMovement() {
		return createMover();
	}
}
