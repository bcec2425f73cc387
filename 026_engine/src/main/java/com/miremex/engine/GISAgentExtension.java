/*
 * Gives an agent placement and movement on a GIS map, storing latitude in the agent's X and
 * longitude in its Y, and reaching the map for every map-dependent call through requireGISMap,
 * which asks the environment extension for it. A static block registers the factory that builds
 * this extension and computes the set of interfaces it supports. Straight-line distances come from
 * the map's getDistance, and route distances come from a route provider that getRouteProvider2
 * copies from the map into the routing object on first use. Move and jump requests stop any
 * current motion first and then either set the position or hand a target to the mover from
 * obtainMover, which updatePosition advances while the agent is moving. Presentation projects the
 * stored latitude and longitude through the map into animation coordinates.
 */
package com.miremex.engine;

import com.miremex.engine.gis.IGISRouteProvider;
import com.miremex.engine.internal.EngineMessages;
import com.miremex.engine.internal.PresentationUtils;
import com.miremex.engine.internal.presentation.PresentationTransforms;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.markup.GISPoint;
import com.miremex.engine.presentation.AgentAnimationSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

class GISAgentExtension extends MovingAgentExtension implements ExtAgentGIS {

    // <editor-fold desc="Serialization aspects">
    private static final long serialVersionUID = -1907413971104002697L;
    // </editor-fold>

    // <editor-fold desc="Extension aspects">
    static {
        // Registers the factory used to create the GIS extension; create simply delegates to
        // createGISExtension.
        AgentExtensionFactory.register(ExtAgentGIS.class, new AgentExtensionFactory() {
            public ExtAgentGIS createGISExtension(Agent agent) {
                // An agent that already has an interactive extension gets a space-type conflict
                // reported through agent.error, naming its current space type and GIS, before the
                // new extension is constructed.
                final ExtAgentInteractive gist = agent.tryExt(EXT_AGENT_INTERACTIVE);
                if (gist != null) {
                    agent.error(EngineMessages.SPACE_TYPE_CONFLICT, gist.getSpaceType().formatName(), SPACE_GIS.formatName());
                }
                return new GISAgentExtension(agent);
            }

            @Override
            public AgentExtension create(Agent owner) {
                return createGISExtension(owner);
            }
        });

        SUPPORTED_INTERFACES = getSupportedInterfaces_xjal(GISAgentExtension.class);
    }

    private static final Set<Class<?>> SUPPORTED_INTERFACES;

    @MireMexInternalAPI
    @Override
    public boolean supportsInterface_xjal(Class interfaceClass) {
        // Looks the class up in the set computed once in the static block, so each call is a
        // single hash lookup.
        return SUPPORTED_INTERFACES.contains(interfaceClass);
    }

    // </editor-fold>

    // <editor-fold desc="Constructors">
    public GISAgentExtension(Agent owner) {
        super(owner);
        initialize();
    }

    private void initialize() {
        // do nothing
    }
    // </editor-fold>

    // <editor-fold desc="MovingAgentExtension implementation">
    @Override
    public SpaceType getSpaceType() {
        return SPACE_GIS;
    }
    // </editor-fold>

    // <editor-fold desc="State description">
    @Override
    void appendState(StringBuilder sb) {
        // Writes label/value pairs joined by SEPARATOR; the heading comes from getGISHeading,
        // which is 0 when there is no mover, and the speed is written unformatted followed by
        // SPEED_UNIT.
        sb.
                append(EngineMessages.LATITUDE_LABEL).append(Utilities.formatLatitude(ownerAgent.getLatitude())).append(PresentationUtils.SEPARATOR).
                append(EngineMessages.LONGITUDE_LABEL).append(Utilities.formatLongitude(ownerAgent.getLongitude())).append(PresentationUtils.SEPARATOR).
                append(EngineMessages.ROTATION_LABEL).append(Utilities.format(ownerAgent.getRotation())).append(PresentationUtils.SEPARATOR).
                append(EngineMessages.HEADING_LABEL).append(Utilities.formatGeoHeading(getGISHeading())).
                append(PresentationUtils.SEPARATOR).
                append(EngineMessages.SPEED_LABEL).append(getSpeed()).append(EngineMessages.SPEED_UNIT).append(PresentationUtils.SEPARATOR).
                append(EngineMessages.TARGET_LABEL);
        // A target position is written only while moving; otherwise the NO_TARGET text follows
        // TARGET_LABEL. A separator is added in both cases.
        if (isMoving()) {
            sb.append(SharedUtils.formatSafe(EngineMessages.TARGET_POSITION_FORMAT,
                    Utilities.formatLatitude(getTargetLat()),
                    Utilities.formatLongitude(getTargetLon())));
        } else {
            sb.append(EngineMessages.NO_TARGET);
        }
        sb.append(PresentationUtils.SEPARATOR);
    }

    // </editor-fold>

    // <editor-fold desc="Presentation">
    @Override
    public double getAnimationX() {
        return computeAnimationPoint().x;
    }

    @Override
    public double getAnimationY() {
        return computeAnimationPoint().y;
    }

    /**
     * Takes the owner's XYZ point (latitude in x, longitude in y), projects it in place with
     * convertForward, and then maps it to animation space relative to the map. getAnimationX and
     * getAnimationY each repeat the whole projection.
     */
    private Point computeAnimationPoint() {
        Point p = ownerAgent.getXYZ();
        final AbstractShapeGISMap map = requireGISMap();
        map.convertForward(p.x, p.y, p);
        return PresentationTransforms.toAnimationPoint(map, p);
    }

    @Override
    public double getAnimationZ() {
        // Z is passed through without projection.
        return ownerAgent.getZ();
    }

    @Override
    @Deprecated
    public Position getAnimationPosition(Position position) {
        Position res = ownerAgent.getPosition(position);
        final AbstractShapeGISMap map = requireGISMap();
        map.convertForward(res.x, res.y, res);
        return PresentationTransforms.toAnimationPoint(map, res);
    }

    @Override
    public double getPresentationScaleOnOwnerSpace() {
        AgentAnimationSettings s;
        // Animation settings come from the population's owner when the agent belongs to a
        // population, and from the agent's own owner otherwise.
        final AgentList pop = ownerAgent.getPopulation();
        //noinspection IfMayBeConditional
        if (pop != null) {
            s = pop.getOwner().getAnimationSettingsOf(pop);
        } else {
            s = ownerAgent.getOwner().getAnimationSettingsOf(ownerAgent);
        }

        if (s != null) {
            // s_px is the reciprocal of the map scale. Above the fixed-size threshold the method
            // returns 0; below the real-size threshold it returns a factor built from the agent's
            // pixels per metre and the map's getMPP; between the two, or with no settings, it
            // returns 1.
            final double s_px = 1 / requireGISMap().getMapScale();
            if (s_px > s.getFixedSizeScaleValue()) {
                return 0;
            } else if (s_px < s.getRealSizeScaleValue()) {
                return 1 / getAgent().getScale().pixelsPerUnit(LengthUnits.METER) / requireGISMap().getMPP();
            }
        }
        return 1;
    }
    // </editor-fold>

    // <editor-fold desc="ExtAgentGIS implementation">
    @Override
    public double getLat() {
        // Latitude is kept in the agent's X coordinate.
        return ownerAgent.getX();
    }

    @Override
    public double getLon() {
        // Longitude is kept in the agent's Y coordinate.
        return ownerAgent.getY();
    }

    @Override
    public double getGISHeading() {
        // The map check runs even when the agent is standing still, so a missing GIS map is
        // reported here too.
        requireGISMap();
        if (currentMover == null) {
            return 0;
        }
        // The current mover is cast to GISRouteMover to read its heading.
        return ((GISRouteMover) getCurrentMover()).getHeading();
    }

    @Override
    public double distanceTo(Agent agt) {
        // Great-circle-style distance is left to the map. The unit overloads treat its result as
        // metres.
        return requireGISMap().getDistance(ownerAgent.getX(), ownerAgent.getY(), agt.getX(), agt.getY());
    }

    @Override
    public double distanceByRoute(Agent agt) {
        final IGISRouteProvider rp = getRouteProvider2();
        // Uses the route provider, which is installed lazily, rather than the map's straight-line
        // distance.
        return rp.getDistance(ownerAgent.getX(), ownerAgent.getY(), agt.getX(), agt.getY());
    }

    @Override
    public double distanceTo(Agent agt, LengthUnits units) {
        final double dist = distanceTo(agt);
        // Converts from metres, so a distance of 1500 asked for in kilometres comes back as 1.5.
        return LengthUnits.METER.convertTo(dist, units);
    }

    @Override
    public double distanceTo(Point point) {
        return distanceTo(point.x, point.y);
    }

    @Override
    public double distanceTo(Point point, LengthUnits units) {
        final double dist = distanceTo(point.x, point.y);
        return LengthUnits.METER.convertTo(dist, units);
    }

    @Override
    public double distanceTo(double x, double y) {
        return requireGISMap().getDistance(ownerAgent.getX(), ownerAgent.getY(), x, y);
    }

    @Override
    public double distanceTo(double x, double y, LengthUnits units) {
        final double dist = distanceTo(x, y);
        return LengthUnits.METER.convertTo(dist, units);
    }

    @Override
    public Agent getNearestAgent(Iterable agents) {
        // Linear scan that skips the owner. The strict < keeps the first of equally distant
        // agents. Returns null for an empty iterable or one holding only the owner.
        Agent nearest = null;
        double minD = Double.POSITIVE_INFINITY;
        for (Agent agent : (Iterable<Agent>) agents) {
            final double d = distanceTo(agent);
            if (d < minD && agent != ownerAgent) {
                nearest = agent;
                minD = d;
            }
        }
        return nearest;
    }

    @Override
    public <T extends Agent> T getNearestAgentByRoute(Iterable<T> agents) {
        T nearest = null;
        double minD = Double.POSITIVE_INFINITY;
        for (T agent : agents) {
            final double d = distanceByRoute(agent);
            if (d < minD && agent != ownerAgent) {
                nearest = agent;
                minD = d;
            }
        }
        return nearest;
    }

    @Override
    public void moveToNearestAgent(Iterable agents) {
        // Passes -1 as the duration, the same value moveTo uses.
        moveToNearestAgent(agents, -1);
    }

    @Override
    public void moveToNearestAgent(Iterable agents, double delay) {
        // Stops first, so the agent ends up stopped even when no candidate is found.
        stop();
        final Agent nearest = getNearestAgent(agents);
        if (nearest != null) {
            moveToInTime(nearest.getX(), nearest.getY(), delay);
        }
    }

    @Override
    public List agentsInRange(Iterable agents, double radius) {
        // The radius is in metres and inclusive (<=), and the owner is excluded. The returned list
        // is newly created on each call.
        final List list = new ArrayList();
        for (Object obj : agents) {
            final Agent agent = (Agent) obj;
            if (distanceTo(agent) <= radius
                    && agent != ownerAgent) {
                list.add(agent);
            }
        }
        return list;
    }

    @Override
    public List agentsInRange(Iterable agents, double radius, LengthUnits units) {
        getEnvironmentExtension();
        // Converts the radius to metres before filtering; for example, 2 kilometres becomes 2000.
        final double radiusMetres = units.convertTo(radius, LengthUnits.METER);
        return agentsInRange(agents, radiusMetres);
    }

    @Override
    public void jumpTo(Point point) {
        jumpTo(point.x, point.y);
    }

    @Override
    public void jumpTo(double x, double y) {
        // Checks the map, stops any movement, and then sets the coordinates directly without
        // animation.
        requireGISMap();
        stop();
        ownerAgent.setXY(x, y);
    }

    @Override
    public void moveTo(double x, double y) {
        moveToInTime(x, y, -1);
    }

    @Override
    public void moveToInTime(double x, double y, double deltaT) {
        // A duration of exactly zero turns the move into an immediate jump.
        if (deltaT == 0) {
            jumpTo(x, y);
            return;
        }

        requireGISMap();
        stop();

        // The target's rotation is the normalized bearing from the current latitude and longitude
        // to the destination.
        final Position target = new Position(x, y,
                PresentationUtils.normalizeAngle(PresentationUtils.bearing(ownerAgent.getX(), ownerAgent.getY(), x, y)));

        obtainMover().startMovement(target, deltaT);
    }

    @Override
    public void moveToStraight(Point point) {
        moveToStraightInTime(point, -1);
    }


    @Override
    public void moveToStraightInTime(Point p, double deltaT, TimeUnits timeUnits) {
        final double deltaTInModelUnits = getAgent().toModelTime(deltaT, timeUnits);

        moveToStraightInTime(p, deltaTInModelUnits);
    }

    @Override
    public void moveToStraightInTime(Point point, final double durationInModelUnits) {
        // A zero duration means jump, as in moveToInTime.
        if (durationInModelUnits == 0) {
            jumpTo(point);
            return;
        }

        requireGISMap();
        stop();

        // With zero speed and a negative (speed-driven) duration, the method returns after
        // stopping and starts no movement.
        if (hasZeroSpeed() && durationInModelUnits < 0) {
            return;
        }

        // 1) move agent
        obtainMover().startMovement(point, durationInModelUnits);

        // 2) refresh path location
        if (routing != null) {
            // Once movement has started, re-applies the routing object's current location with
            // null for the other two arguments.
            routing.setLocation(routing.getLocation(), null, null);
        }
    }

    @Override
    public void moveTo(String anyString) {
        // Only the first search hit is used. When nothing matches, the call does nothing and the
        // agent keeps its current motion.
        final GISPoint anyPoint = requireGISMap().searchFirst(anyString);
        if (anyPoint != null) {
            final double lat = anyPoint.getLatitude(), lon = anyPoint.getLongitude();
            moveTo(lat, lon);
        }
    }

    @Override
    public void jumpTo(String anyString) {
        final GISPoint anyPoint = requireGISMap().searchFirst(anyString);
        if (anyPoint != null) {
            final double lat = anyPoint.getLatitude(), lon = anyPoint.getLongitude();
            jumpTo(lat, lon);
        }
    }

    @Override
    public double getTargetX() {
        // Latitude is returned as stored, while getTargetY normalizes longitude. Both fall back to
        // the agent's own position when it is not moving.
        requireGISMap();
        if (isMoving()) {
            return currentMover.getTargetX();
        }
        return ownerAgent.getX();
    }

    @Override
    public double getTargetY() {
        requireGISMap();
        if (isMoving()) {
            return AbstractShapeGISMap.normalizeLongitude(currentMover.getTargetY());
        }
        return AbstractShapeGISMap.normalizeLongitude(ownerAgent.getY());
    }

    @Override
    public double getTargetLon() {
        return getTargetY();
    }

    @Override
    public double getTargetLat() {
        return getTargetX();
    }
    // </editor-fold>

    // <editor-fold desc="MovingAgentExtension override">
    @Override
    @MireMexInternalAPI
    public void onDestroy() {
        // Stops movement and disposes the mover before the superclass teardown runs.
        stop();
        if (currentMover != null) {
            currentMover.dispose();
        }
        super.onDestroy();
    }
    // </editor-fold>

    // <editor-fold desc="Environment">
    ExtEnvironmentGIS getEnvironmentGIS() {
        // Without an environment this throws the error built from NO_ENVIRONMENT.
        if (environment == null) {
            throw error(EngineMessages.NO_ENVIRONMENT);
        }
        return environment.ext(EXT_ENVIRONMENT_GIS);
    }
    // </editor-fold>

    // <editor-fold desc="Movement">
    @Override
    public void updatePosition() {
        if (isMoving()) {
            currentMover.update();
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
    double getSpeedPerSecond() {
        // Divides the stored raw speed by ownerAgent.second(), and setSpeedPerSecond multiplies by
        // it, so the pair round-trips. For example, with second() = 0.5 a raw speed of 10 reads as
        // 20.
        return getRawSpeed() / ownerAgent.second();
    }

    @Override
    void setSpeedPerSecond(double speed) {
        setRawSpeed(speed * ownerAgent.second());
    }

    @Override
    boolean isAutomaticVerticalRotation() {
        // no rotation direction calculation
        return false;
    }

    @Override
    @MireMexInternalAPI
    public AbstractShapeGISMap getGISMap() {
        return requireGISMap();
    }

    private AbstractShapeGISMap requireGISMap() {
        // Reports an error naming the space when the environment extension has no GIS map.
        final AbstractShapeGISMap result = getEnvironmentExtension().getGISMap();
        if (result == null) {
            error("GIS space required (the space agent %s has no GIS map object)", getSpace());
        }
        return result;
    }

    private IGISRouteProvider getRouteProvider2() {
        // ensureRouting must run before routing is read. The map's provider is copied in only when
        // none is set yet, so a provider set earlier is kept.
        ensureRouting();
        if (routing.getRouteProvider() == null) {
            routing.setRouteProvider(requireGISMap().getRouteProvider());
        }
        return routing.getRouteProvider();
    }
    // </editor-fold>

    // <editor-fold desc="Movers">
    GISRouteMover getRouteMover() {
        // Builds a new route mover on each call, bound to this extension and the shared route
        // provider. newRouteMoverFor does the same for another agent.
        return new GISRouteMover(this, getRouteProvider2());
    }

    GISRouteMover newRouteMoverFor(MovingAgent agent) {
        return new GISRouteMover(agent, getRouteProvider2());
    }

    @Override
    ShortestPathMovement createMover() {
        // Plain movement uses GISMover, and routed movement uses GISRouteMover from the methods
        // above.
        return new GISMover(this);
    }

    @Override
    ShortestPathMovement createMoverFor(MovingAgent agent) {
        return new GISMover(agent);
    }

    @Override
    ExtEnvironmentInteractive getEnvironmentInteractive() {
        return getEnvironmentGIS();
    }

    @Override
    RouteMover routeMoverOf(MovingAgent agent) {
        return newRouteMoverFor(agent);
    }

    @Override
    RouteMover getRouteMoverDefault() {
        return getRouteMover();
    }
    // </editor-fold>

}
