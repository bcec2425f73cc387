/*
 * Adapts the markup routing callbacks to conveyor networks, where conveyor nodes and spurs are
 * vertices and conveyor paths are edges. A spur sits at an offset along its path. A merge spur
 * leads onto its path, toward every spur at or beyond its offset and toward the path target. A
 * split spur leaves the path through a null edge to its paired ports. Scores along a path are
 * offset differences in meters, so a route can join or leave a conveyor partway along it. Ports
 * paired with a lift are joined to every other vertex port paired with the same lift.
 */
package com.miremex.engine.internal.routing;

import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.markup.ConveyorNode;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.ConveyorPortImpl;
import com.miremex.engine.markup.ConveyorSpur;
import com.miremex.engine.markup.LiftPortImpl;
import com.miremex.engine.markup.MarkupPort;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class ConveyorRoutingProvider extends MarkupRoutingProvider {

  public ConveyorRoutingProvider(Object source, Point sourcePoint, Object target, Point targetPoint) {
    super(source, sourcePoint, target, targetPoint);
  }

  @Override
  public boolean skipVertex(Object vertex, Predicate<Object> edgePredicate) {
    // Only conveyor nodes go through the inherited skip check; spurs and any other vertex are
    // never skipped.
    if (vertex instanceof ConveyorNode) {
      return super.skipVertex(vertex, edgePredicate);
    }
    return false;
  }

  @Override
  public boolean skipEdge(Object edge, Predicate<Object> vertexPredicate) {
    // Only conveyor paths are checked; a null lazy edge or any other object is never skipped.
    if (edge instanceof ConveyorPath) {
      return super.skipEdge(edge, vertexPredicate);
    }
    return false;
  }

  @Override
  public boolean isVertex(Object nodeOrPort) {
    // Spurs count as vertices too, so the base argument checks accept them alongside conveyor
    // nodes.
    return nodeOrPort instanceof ConveyorNode || nodeOrPort instanceof ConveyorSpur;
  }

  @Override
  public boolean isEdge(Object object) {
    return object instanceof ConveyorPath;
  }

  @Override
  protected boolean isVertexPort(MarkupPort port) {
    // Conveyor ports and spurs are the only ports a lazy transition may reach; other port kinds
    // are left out of adjacency lists.
    return port instanceof ConveyorPortImpl || port instanceof ConveyorSpur;
  }

  @Override
  protected List<MarkupPort> getAdjacentPorts(MarkupPort port) {
    MarkupPort pairedPort = port.getPairedPort();
    // A lift links many ports at once: every vertex port paired with the lift becomes adjacent, so
    // one null edge reaches all of them. Any other pairing falls back to the single paired port.
    if (pairedPort instanceof LiftPortImpl) {
      LiftPortImpl liftPort = (LiftPortImpl) pairedPort;
      List<MarkupPort> result = liftPort.getLift().collectAllPairedPorts((p) -> isVertexPort(p));
      result.remove(port); // exclude the port itself
      return result;
    }
    return super.getAdjacentPorts(port);
  }

  @Override
  public List<Object> getOutgoingEdges(Object nodeOrPort, Object conveyor) {
    // Spurs are answered here and never reach the base implementation, which reads the connections
    // of an INode.
    if (nodeOrPort instanceof ConveyorSpur) {
      return getSpurOutgoingEdges((ConveyorSpur<?>) nodeOrPort, conveyor);
    }
    return super.getOutgoingEdges(nodeOrPort, conveyor);
  }

  public List<Object> getSpurOutgoingEdges(ConveyorSpur<?> nodeOrPort, Object conveyor) {
    List<Object> result = new ArrayList<>(1);
    // A null conveyor means the spur was reached without riding its path, so only a merge spur
    // offers its own path as the next edge.
    if (conveyor == null) {
      if (nodeOrPort.isMerge()) {
        result.add(nodeOrPort.getConveyor());
      }
      return result;
    }
    // When the spur is reached along its own path, a split spur offers a null edge, the lazy hop
    // to its paired ports. Any other conveyor is rejected below.
    if (nodeOrPort.getConveyor() == conveyor) {
      if (nodeOrPort.isSplit()) {
        result.add(null);
      }
      return result;
    }
    throw new RuntimeException(String.format("Internal error: Incorrect argument {%s, %s}", nodeOrPort, conveyor));
  }

  @Override
  public List<Object> getOppositeVertices(Object nodeOrPort, Object conveyor) {
    if (nodeOrPort instanceof ConveyorSpur) {
      return getSpurOppositeVertices((ConveyorSpur<?>) nodeOrPort, conveyor);
    }
    List<Object> result = super.getOppositeVertices(nodeOrPort, conveyor);
    // From a node, every spur of the path is reachable, because a spur offset is compared against
    // the source offset of zero in getEdgeScore.
    if (conveyor instanceof ConveyorPath) {
      result.addAll(((ConveyorPath) conveyor).getSpurs());
    }
    return result;
  }

  private List<Object> getSpurOppositeVertices(ConveyorSpur<?> spur, Object conveyor) {
    List<Object> result = new ArrayList<>(2);
    if (conveyor == null) {
      // a splitting spur leads to its paired ports
      if (spur.isSplit()) {
        result.addAll(getAdjacentPorts(spur));
      }
      return result;
    }
    if (spur.getConveyor() == conveyor) {
      if (spur.isMerge()) {
        ConveyorPath path = spur.getConveyor();
        // connect every spur that's farther than the one we're asking the neighbours for
        for (ConveyorSpur<?> otherSpur : (List<ConveyorSpur<?>>) path.getSpurs()) {
          // Spurs behind this one are left out, so the route only moves toward higher offsets. For
          // example, with spurs at 2 m, 5 m and 8 m, asking from the 5 m spur yields the 8 m spur
          // and the target. A spur at an equal offset is included.
          if (otherSpur != spur && otherSpur.getItemEnterOffset(LengthUnits.METER) >= spur.getItemEnterOffset(LengthUnits.METER)) {
            result.add(otherSpur);
          }
        }
        if (path.getTarget() != null) {
          result.add(path.getTarget());
        }
      }
      return result;
    }
    throw new RuntimeException(String.format("Internal error: Incorrect argument {%s, %s}", spur, conveyor));
  }

  @Override
  public double getEdgeScore(Object conveyor, Object nodeOrPort1, Object nodeOrPort2) {
    if (!(nodeOrPort1 instanceof ConveyorSpur) && !(nodeOrPort2 instanceof ConveyorSpur)) {
      return super.getEdgeScore(conveyor, nodeOrPort1, nodeOrPort2);
    }
    // A null conveyor is the lazy hop from a split spur to its paired ports, which costs nothing.
    if (conveyor == null) {
      return 0.0;
    }
    if (!(conveyor instanceof ConveyorPath)) {
      throw new RuntimeException(String.format("Internal error: Incorrect argument {%s, %s, %s}", conveyor, nodeOrPort1, nodeOrPort2));
    }

    ConveyorPath path = (ConveyorPath) conveyor;
    // A non-spur first vertex must be the path source, which sits at offset zero.
    double offset1 = 0.0;
    if (nodeOrPort1 instanceof ConveyorSpur) {
      offset1 = ((ConveyorSpur<?>) nodeOrPort1).getItemEnterOffset(LengthUnits.METER);
    } else if (path.getSource() != nodeOrPort1) {
      throw new RuntimeException(String.format("Internal error: Incorrect argument {%s, %s, %s}", conveyor, nodeOrPort1, nodeOrPort2));
    }
    double offset2 = 0.0;
    if (nodeOrPort2 instanceof ConveyorSpur) {
      offset2 = ((ConveyorSpur<?>) nodeOrPort2).getItemEnterOffset(LengthUnits.METER);
    } else if (path.getTarget() != nodeOrPort2) {
      throw new RuntimeException(String.format("Internal error: Incorrect argument {%s, %s, %s}", conveyor, nodeOrPort1, nodeOrPort2));
    } else {
      // A non-spur second vertex must be the path target, which sits at the full path length.
      offset2 = path.length(LengthUnits.METER);
    }
    // The result is the distance travelled along the path. For example, entering at a 3 m spur of
    // a 10 m path and leaving at its target scores 7. Going backwards, with the first offset above
    // the second, is rejected.
    if (offset1 > offset2) {
      throw new RuntimeException(String.format("Internal error: Incorrect argument {%s, %s, %s}", conveyor, nodeOrPort1, nodeOrPort2));
    }
    return offset2 - offset1;
  }

  @Override
  public double getVertexScore(Object nodeOrPort, Object conveyor1, Object conveyor2) {
    if (nodeOrPort instanceof ConveyorSpur) {
      // passing a spur adds no transfer cost
      return 0.0;
    }
    return super.getVertexScore(nodeOrPort, conveyor1, conveyor2);
  }
}
