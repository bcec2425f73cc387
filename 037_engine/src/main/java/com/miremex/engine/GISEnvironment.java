/*
 * Provides the GIS kind of environment for an agent. A factory registered at class load builds it,
 * and reports an error through the agent if an interactive environment extension is already
 * present. Each registered agent gets its GIS extension bound and is placed at a random latitude
 * within ±70 degrees and longitude within ±180. The all-in-range network mode stores a connection
 * range, which connectAllInRange_xjal then uses to link agents closer than that range.
 */
package com.miremex.engine;

import com.miremex.engine.internal.presentation.SharedUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

class GISEnvironment extends ei implements ExtEnvironmentGIS {
  private static final long serialVersionUID = 7412564300602941029L;

  private static final Set<Class<?>> supportedInterfaces;

  static {
    // Runs once when the class loads, so the factory is in place before any agent asks for this
    // extension.
    AgentExtensionFactory.register(ExtEnvironmentGIS.class, new AgentExtensionFactory() {
      @Override
      public ExtEnvironmentGIS create(Agent agent) {
        ExtEnvironmentInteractive other = agent.tryExt(EXT_ENVIRONMENT_INTERACTIVE);
        if (other != null) {
          agent.error(com.miremex.engine.internal.t.an.ibb, other.getSpaceType().formatName(),
              SPACE_GIS.formatName());
        }

        return new GISEnvironment(agent);
      }
    });
    supportedInterfaces = getSupportedInterfaces_xjal(GISEnvironment.class);
  }

  @MireMexInternalAPI
  @Override
  public boolean supportsInterface_xjal(Class<?> iface) {
    return supportedInterfaces.contains(iface);
  }

  public GISEnvironment(Agent agent) {
    super(agent);
  }

  @MireMexInternalAPI
  @Override
  public void register_xjal(Agent agent) {
    super.register_xjal(agent);
    // initialize the new agent's GIS extension
    agent.ext(EXT_AGENT_GIS).setSpace(k);

    // place the new agent at a random location
    agent.setLatLon(k.uniform(-70.0, 70.0), k.uniform(-180.0, 180.0));
  }

  @Override
  public SpaceType getSpaceType() {
    return SPACE_GIS;
  }

  @Override
  public void setupSpace(AbstractShapeGISMap spec) {
    // A null map is rejected before any setup step runs.
    if (spec == null) {
      throw error(com.miremex.engine.internal.t.an.gka);
    }

    k();
    k.ext(EXT_SPACE).setupSpace(spec);
  }

  @Override
  @Deprecated
  public AbstractShapeGISMap getGISMap() {
    return k.ext(EXT_SPACE).getGISMap();
  }

  @Override
  public void setNetworkAllInRange(double range) {
    // A negative range is rejected; zero is accepted, though with the strict test in
    // connectAllInRange_xjal it links no pair.
    if (range < 0) {
      throw new RuntimeException(com.miremex.engine.internal.t.an.hme);
    }

    setNetworkType_xjal(NETWORK_ALL_IN_RANGE);
    connectionRange = range;
  }

  @Override
  public double getNetworkConnectionRange() {
    return connectionRange;
  }

  @Override
  public void connectAllInRange_xjal() {
    // O(n^2) algorithm
    double connRange = getNetworkConnectionRange();

    int index = 0;

    Collection agents = agents();

    // Each pair is visited once: for the agent at position index, the inner iterator skips index +
    // 1 agents, so A, B, C gives A-B, A-C, B-C. This relies on agents() iterating in the same
    // order each time, and a distance exactly equal to the range does not connect.
    for (Agent a : (Collection<Agent>) agents) {
      Iterator it = agents.iterator();

      // skip first index elements, so we only process each pair once
      for (int i = 0; i <= index; i++) {
        it.next();
      }

      while (it.hasNext()) {
        Agent b = (Agent) it.next();

        if (a.distanceTo(b) < connRange) {
          a.connectTo(b);
        }
      }

      index++;
    }
  }

  @MireMexInternalAPI
  @Override
  public String toStringNetwork_xjal() {
    if (getNetworkType() == NETWORK_ALL_IN_RANGE) {
      return SharedUtils.formatSafe(com.miremex.engine.internal.t.an.njb,
          Utilities.format(connectionRange) + com.miremex.engine.internal.t.an.hnc);
    }
    return super.toStringNetwork_xjal();
  }

  @MireMexInternalAPI
  @Override
  public String toStringSpace_xjal() {
    return com.miremex.engine.internal.t.an.aje;
  }

  private double connectionRange = 50.0;
}
