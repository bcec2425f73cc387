/*
 * Restricts markup routing to general networks: Node objects are vertices, Path objects are edges,
 * and only NetworkPortImpl ports can be reached through lazy transitions. Ports paired with a lift
 * are joined to every other network port paired with that lift, so one null edge reaches all of
 * them.
 */
package com.miremex.engine.internal.routing;

import com.miremex.engine.Point;
import com.miremex.engine.markup.LiftPortImpl;
import com.miremex.engine.markup.MarkupPort;
import com.miremex.engine.markup.NetworkPortImpl;
import com.miremex.engine.markup.Node;
import com.miremex.engine.markup.Path;

import java.util.List;
import java.util.function.Predicate;

public class NetworkRoutingProvider extends MarkupRoutingProvider {

  public NetworkRoutingProvider(Object source, Point sourcePoint, Object target, Point targetPoint) {
    super(source, sourcePoint, target, targetPoint);
  }

  @Override
  public boolean skipVertex(Object vertex, Predicate<Object> edgePredicate) {
    // Only Node vertices go through the inherited skip check; others are never skipped.
    if (vertex instanceof Node) {
      return super.skipVertex(vertex, edgePredicate);
    }
    return false;
  }

  @Override
  public boolean skipEdge(Object edge, Predicate<Object> vertexPredicate) {
    // A null lazy edge is not a Path, so it is never skipped.
    if (edge instanceof Path) {
      return super.skipEdge(edge, vertexPredicate);
    }
    return false;
  }

  @Override
  public boolean isVertex(Object nodeOrPort) {
    return nodeOrPort instanceof Node;
  }

  @Override
  public boolean isEdge(Object object) {
    return object instanceof Path;
  }

  @Override
  protected boolean isVertexPort(MarkupPort port) {
    return port instanceof NetworkPortImpl;
  }

  @Override
  protected List<MarkupPort> getAdjacentPorts(MarkupPort port) {
    MarkupPort pairedPort = port.getPairedPort();
    // A lift pairing expands to all network ports paired with the lift except this one; any other
    // pairing keeps the base single-port rule.
    if (pairedPort instanceof LiftPortImpl) {
      LiftPortImpl liftPort = (LiftPortImpl) pairedPort;
      List<MarkupPort> result = liftPort.getLift().collectAllPairedPorts((p) -> isVertexPort(p));
      result.remove(port); // exclude the port itself
      return result;
    }
    return super.getAdjacentPorts(port);
  }

}
