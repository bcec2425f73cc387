/*
 * Models a continuous rectangular space, optionally with depth, owned by one agent that hosts
 * other agents. It keeps the space's width, height and depth, places each newly registered agent,
 * links agents closer than a set range, and moves all agents into one of several layouts. A static
 * block registers one factory under four environment extension keys, so a request for any of them
 * produces this class; the factory calls error if the agent already has an interactive environment
 * extension. setupSpace calls ensureNoAgents before it changes the size.
 */
package com.miremex.engine;

import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.Messages;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * An environment supporting continuous-space models.
 *
 */
@SuppressWarnings("ObjectEquality")
class ContinuousSpaceExtension extends EnvironmentNetwork implements ExtEnvironmentContinuous {
    private static final long serialVersionUID = 7934630660900105402L;

    /**
     * Filled once in the static initializer from getSupportedInterfaces_xjal, so
     * supportsInterface_xjal is a plain membership test.
     */
    private static final Set<Class<?>> supportedInterfaces;

    @MireMexInternalAPI
    @Override
    @SuppressWarnings({"AssignmentToNull", "ReturnOfNull"})
    public boolean supportsInterface_xjal(Class<?> iface) {
        return supportedInterfaces.contains(iface);
    }

    static {
        final AgentExtensionFactory factory = new AgentExtensionFactory() {

            // tryExt may return null, and null means no interactive environment exists yet; any
            // existing one is reported through error, naming its space type and the continuous
            // one.
            private static ExtEnvironmentContinuous newContinuous(Agent agent) {
                final ExtEnvironmentInteractive interactiveExt = agent.tryExt(EXT_ENVIRONMENT_INTERACTIVE);

                if (interactiveExt != null) {
                    agent.error(Messages.SPACE_TYPE_CONFLICT_ENVIRONMENT, interactiveExt.getSpaceType().formatName(), SPACE_CONTINUOUS.formatName());
                }
                return new ContinuousSpaceExtension(agent);
            }

            @Override
            public final AgentExtension create(Agent a) {
                return newContinuous(a);
            }
        };

        // One factory instance is shared by all four keys, so the continuous, layout, metrics and
        // interactive environment requests each build a ContinuousSpaceExtension.
        AgentExtensionFactory.register(EXT_ENVIRONMENT_CONTINUOUS, factory);
        AgentExtensionFactory.register(ExtEnvironmentWithLayout.class, factory);
        AgentExtensionFactory.register(ExtEnvironmentWithMetrics.class, factory);
        AgentExtensionFactory.register(EXT_ENVIRONMENT_INTERACTIVE, factory);
        supportedInterfaces = getSupportedInterfaces_xjal(ContinuousSpaceExtension.class);
    }

    public ContinuousSpaceExtension(Agent agent) {
        super(agent);
        // Default range used by the all-in-range network until setNetworkAllInRange replaces it.
        networkConnectionRange = 50;

        zHeight = 0;
        layoutType = defaultLayoutType;
    }

    @Override
    public void setNetworkAllInRange(double r) {
        // Zero is accepted, but connectAllInRange_xjal uses a strict less-than test, so a range of
        // zero links no pair.
        if (r < 0) {
            throw new RuntimeException(Messages.NEGATIVE_CONNECTION_RANGE);
        }
        setNetworkType_xjal(NETWORK_ALL_IN_RANGE);
        networkConnectionRange = r;
    }

    @Override
    public double getNetworkConnectionRange() {
        return networkConnectionRange;
    }

    @SuppressWarnings("ReuseOfLocalVariable")
    @Override
    public void connectAllInRange_xjal() {
        int i = 0;
        // Squared distances are compared, which avoids a square root for each pair; a range of 50
        // gives 2500, and a pair exactly 50 apart is not linked.
        final double maxDist2 = networkConnectionRange * networkConnectionRange;
        final Collection<Agent> all = agents();
        for (Agent a : all) {
            // A fresh iterator skips the first i+1 agents, so each unordered pair is tested once:
            // with agents A, B, C, A tests B and C, B tests C, and C tests nothing. This relies on
            // agents() giving the same order to each iterator.
            Iterator<Agent> it = all.iterator();
            // skip the agents up to and including the current one
            for (int j = 0; j <= i; j++) {
                it.next();
            }
            while (it.hasNext()) {
                final Agent other = it.next();
                if (a.ext(EXT_AGENT_CONTINUOUS).distanceToSq(other) < maxDist2) {
                    a.connectTo(other);
                }
            }
            i++;
        }
    }

    @MireMexInternalAPI
    @Override
    public void register_xjal(Agent agent) {
        super.register_xjal(agent);
        // The placed agent's space is set to the owning agent, not to this extension.
        agent.setSpace(this.agent);

        // place agents by default layout, if set.
        switch (layoutType) {
            case LAYOUT_RANDOM:
                placeAgentRandomly(agent);
                break;
        }
    }

    @Override
    public SpaceType getSpaceType() {
        return SPACE_CONTINUOUS;
    }

    @Override
    public void setupSpace(double x, double y) {
        // Two-dimensional form: depth is set to zero.
        setupSpace(x, y, 0.);
    }

    @Override
    public void setupSpace(double x, double y, double zHeight) {
        ensureNoAgents();
        // Zero sizes are allowed; only negative ones are rejected.
        if ((x < 0) || (y < 0) || (zHeight < 0)) {
            throw new RuntimeException(Messages.NEGATIVE_SPACE_SIZE);
        }
        width = x;
        height = y;
        this.zHeight = zHeight;
    }

    @Override
    public double spaceWidth() {
        return width;
    }

    @Override
    public double spaceHeight() {
        return height;
    }

    @Override
    public double spaceZHeight() {
        return zHeight;
    }

    @Override
    public Point randomPointOfSpace() {
        // Each coordinate is drawn independently from the owning agent's random source, including
        // depth when it is zero.
        return new Point(agent.uniform(width), agent.uniform(height), agent.uniform(zHeight));
    }

    @Override
    public void setLayoutType(LayoutType type) {
        // A null type is reported through error.
        if (type == null) {
            error(Messages.NULL_ARGUMENT, "type");
        }
        layoutType = type;
    }

    @Override
    public LayoutType getLayoutType() {
        return layoutType;
    }

    @Override
    public void applyLayout() {
        final int n = size();
        // Half the smaller side, so ring and spring layouts fit a circle inside the space; a 500
        // by 300 space gives 150.
        final double radius = Math.min(width, height) / 2;
        final Collection<Agent> agentsCached = agents();
        switch (layoutType) {
            case LAYOUT_USER_DEFINED:
                return;
            case LAYOUT_RANDOM:
                // Each agent's motion is stopped before it is moved to a random point.
                agent.prepareLayout();
                for (Agent a : agentsCached) {
                    final ExtAgentContinuous ac = a.ext(EXT_AGENT_CONTINUOUS);
                    ac.stop();
                    placeAgentRandomly(a);
                }
                return;
            case LAYOUT_ARRANGED:
                // Despite the names, rows counts positions across the width and cols positions
                // down the height. For 10 agents in a 500 by 500 space both start at 3; 9 is under
                // 10, and no branch before the last one matches, so rows becomes 4.
                int cols = (int) Math.sqrt(n * (height / width));
                int rows = (int) Math.sqrt(n * (width / height));
                if (cols * rows < n) {
                    if (((cols + 1) * rows < n) && (cols * (rows + 1) < n)) {
                        cols++;
                        rows++;
                    } else if (((cols + 1) * rows >= n) && (cols * (rows + 1) < n)) {
                        cols++;
                    } else if ((((cols + 1) * rows >= n) || (cols * (rows + 1) < n)) &&
                               ((cols + 1) * rows < cols * (rows + 1))) {
                        cols++;
                    } else {
                        rows++;
                    }
                }
                // A single position on an axis gets zero spacing, which avoids dividing by zero;
                // one agent lands at (0, 0). Continuing the example, dx is 500/3 and dy is 250, so
                // agent 5 goes to about (166.7, 250).
                final double dx = rows == 1 ? 0 : width / (rows - 1);
                final double dy = cols == 1 ? 0 : height / (cols - 1);
                int i = 0;
                for (Agent a : agentsCached) {
                    final ExtAgentContinuous ac = a.ext(EXT_AGENT_CONTINUOUS);
                    ac.stop();
                    final double x = (i % rows) * dx;
                    final double y = (i / rows) * dy;
                    a.setXY(x, y);
                    i++;
                }
                return;
            case LAYOUT_RING:
                i = 0;
                double a;
                for (Agent agent : agentsCached) {
                    final ExtAgentContinuous ac = agent.ext(EXT_AGENT_CONTINUOUS);
                    ac.stop();
                    // Angles are spaced evenly on a circle centred at (radius, radius); with 4
                    // agents and radius 150, agent 1 sits at angle pi/2, at (150, 300).
                    a = 2. * i * Math.PI / n;
                    agent.setXY(radius + radius * Math.cos(a), radius + radius * Math.sin(a));
                    i++;
                }
                return;
            case LAYOUT_SPRING_MASS:
                // The spring-mass layout starts from the same ring positions and then runs a fixed
                // number of force steps.
                i = 0;
                double phi;
                for (Agent agent : agentsCached) {
                    final ExtAgentContinuous ac = agent.ext(EXT_AGENT_CONTINUOUS);
                    ac.stop();
                    phi = 2. * i * Math.PI / n;
                    agent.setXY(radius + radius * Math.cos(phi), radius + radius * Math.sin(phi));
                    i++;
                }

                // The arrays are indexed by each agent's position in agentsCached, so each loop
                // below must walk that collection in the same order.
                final double[] fx = new double[n]; // x component of force
                final double[] fy = new double[n]; // y component of force
                final double[] vx = new double[n]; // x component of velocity
                final double[] vy = new double[n]; // y component of velocity
                final double k = 0.03;             // Hooke's law constant
                final double c = 0.08;             // Coulombic charge constant
                final double l = radius / 8;       // the desired inter-node spacing
                final double d = radius / 16;      // the minimum desired distance
                final double damp = 0.5;           // velocity damping factor
                final double max = 10;             // maximum number of iterations
                // bounding box of the resulting positions
                double minX = Double.POSITIVE_INFINITY;
                double maxX = Double.NEGATIVE_INFINITY;
                double minY = Double.POSITIVE_INFINITY;
                double maxY = Double.NEGATIVE_INFINITY;
                double lx, ly, size;
                double length, charge, nx, ny;

                for (int iter = 0; iter < max; iter++) {
                    i = 0;
                    for (Agent agent : agentsCached) {
                        final ExtAgentInteractive ai = agent.ext(EXT_AGENT_INTERACTIVE);
                        final ExtAgentContinuous ac = agent.ext(EXT_AGENT_CONTINUOUS);
                        fx[i] = 0;
                        fy[i] = 0;

                        // Spring force between linked agents acts along the line from the
                        // neighbour to this agent. It pushes apart when closer than l and pulls
                        // together when farther: with radius 150, l is 18.75, and a length of
                        // 28.75 gives size -0.3, a pull of 0.3.
                        if (ai.getConnectionsNumber() > 0) {
                            for (Agent con : ai.getConnections()) {
                                // Connections without the continuous agent extension exert no
                                // spring force.
                                ExtAgentContinuous ac2 = con.tryExt(EXT_AGENT_CONTINUOUS);
                                if (ac2 == null) {
                                    continue;
                                }
                                // compute the spring force (k * (l - len))
                                lx = agent.getX() - con.getX();
                                ly = agent.getY() - con.getY();
                                length = ac.distanceTo(con);

                                size = k * (l - length);
                                fx[i] += size * lx / length;
                                fy[i] += size * ly / length;
                            }
                        }
                        i++;
                    }

                    i = 0;
                    // Repulsion applies only to pairs within d of each other. The squared distance
                    // is floored at 1, so any pair closer than 1 gets the full c of 0.08; with
                    // radius 150, d is 9.375, and a length of 5 gives 0.08/25 = 0.0032.
                    for (Agent agent : agentsCached) {
                        final ExtAgentContinuous ac = agent.ext(EXT_AGENT_CONTINUOUS);
                        for (Agent con : agentsCached) {
                            if (agent == con) {
                                continue; // don't move away on yourself
                            }

                            // compute the repel force (c * charge / len^2)
                            lx = agent.getX() - con.getX();
                            ly = agent.getY() - con.getY();
                            length = ac.distanceTo(con);
                            if (length > d) {
                                continue; // too far away it already
                            }

                            charge = Math.max(1, length * length);
                            size = c / charge;
                            fx[i] += size * lx / length;
                            fy[i] += size * ly / length;
                        }
                        i++;
                    }

                    // update velocities
                    for (i = 0; i < n; i++) {
                        // This equals v = 0.5 * v + f: half the old velocity is kept and the force
                        // is added, so v = 2 with f = 0.3 becomes 1.3.
                        vx[i] += fx[i] - damp * vx[i]; // use previously stored forces to adjust this velocity
                        vy[i] += fy[i] - damp * vy[i]; // use previously stored forces to adjust this direction
                    }

                    // The bounding box is reset each step, so after the loop it covers only the
                    // final positions.
                    minX = Double.POSITIVE_INFINITY;
                    maxX = Double.NEGATIVE_INFINITY;
                    minY = Double.POSITIVE_INFINITY;
                    maxY = Double.NEGATIVE_INFINITY;
                    i = 0;
                    for (Agent agent : agentsCached) {
                        nx = agent.getX() + vx[i];
                        ny = agent.getY() + vy[i];

                        agent.setXY(nx, ny);

                        // update min and max
                        if (nx < minX) {
                            minX = nx;
                        }
                        if (nx > maxX) {
                            maxX = nx;
                        }
                        if (ny < minY) {
                            minY = ny;
                        }
                        if (ny > maxY) {
                            maxY = ny;
                        }

                        i++;
                    }
                }

                // scale the output to the space; a zero extent (e.g. a single agent) is not stretched
                final double sx = maxX > minX ? width / (maxX - minX) : 0;
                final double sy = maxY > minY ? height / (maxY - minY) : 0;
                for (Agent agent : agentsCached) {
                    agent.setXY((agent.getX() - minX) * sx, (agent.getY() - minY) * sy);
                }
                return;
            default:
                // Any layout type not handled above is reported through error.
                error(Messages.UNSUPPORTED_LAYOUT_TYPE);
        }
    }

    /**
     * The random source is the owning agent's. Depth is set only when the space has depth;
     * otherwise setXY leaves the agent's z as it was.
     */
    private void placeAgentRandomly(Agent agent) {
        final double x = this.agent.uniform(width);
        final double y = this.agent.uniform(height);
        if (zHeight != 0.) {
            agent.setXYZ(x, y, this.agent.uniform(zHeight));
        } else {
            agent.setXY(x, y);
        }
    }

    @MireMexInternalAPI
    @Override
    public String toStringNetwork_xjal() {
        // Only the all-in-range network gets its own text, which shows the range; every other type
        // uses the inherited description.
        if (getNetworkType() == NETWORK_ALL_IN_RANGE) {
            return String.format(Messages.NETWORK_ALL_IN_RANGE_FORMAT, Utilities.format(networkConnectionRange));
        } else {
            return super.toStringNetwork_xjal();
        }
    }

    @MireMexInternalAPI
    @Override
    public String toStringSpace_xjal() {
        // The text has a header, a width line and a height line, plus a depth line only when the
        // depth is nonzero.
        final StringBuilder sb = new StringBuilder(Messages.CONTINUOUS_SPACE_HEADER).append(EngineUtils.lineSeparator);
        sb.append(Messages.WIDTH_LABEL).append(Utilities.format(width)).append(EngineUtils.lineSeparator);
        sb.append(Messages.HEIGHT_LABEL).append(Utilities.format(height)).append(EngineUtils.lineSeparator);
        if (zHeight != 0.) {
            sb.append(Messages.Z_HEIGHT_LABEL).append(Utilities.format(zHeight)).append(EngineUtils.lineSeparator);
        }
        return sb.toString();
    }

    /**
     * Set to 50 by the constructor and changed only through setNetworkAllInRange, which refuses
     * negative values.
     */
    private double networkConnectionRange;
    private double width = 500;
    private double height = 500;
    /**
     * Zero means a flat space: random placement then uses setXY instead of setXYZ, and
     * toStringSpace_xjal omits the depth line.
     */
    private double zHeight = 0;
    private LayoutType layoutType;
}
