/*
 * Restricts the base A* provider to conveyor nodes, conveyor paths and spurs, treating each spur
 * as an extra vertex on its conveyor. From a node, a path leads to its far node and to every spur
 * on it. A merge spur continues along its conveyor to later spurs and the conveyor target.
 * Reaching a split spur along its conveyor yields a null edge that jumps to paired ports. Edge
 * scores along a conveyor are differences between item enter offsets, and a port paired with a
 * lift reaches every compatible port that the lift collects.
 */
package com.miremex.engine.routing.finders;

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

public class ConveyorNetworkAStarProvider extends BaseNetworkAStarProvider
{
  public ConveyorNetworkAStarProvider(Object sourceVertex, Point sourcePos, Object targetVertex, Point targetPos)
  {
    super(sourceVertex, sourcePos, targetVertex, targetPos);
  }

  /**
   * Only conveyor nodes reach the base check, which also requires INode; any other object,
   * including spurs, is never skipped.
   */
  @Override
  public boolean skipVertex(Object v0, Predicate<Object> isHalted)
  {
    if(v0 instanceof ConveyorNode && super.skipVertex(v0, isHalted))
    {
      return true;
    }
    return false;
  }

  @Override
  public boolean skipEdge(Object e0, Predicate<Object> isHalted)
  {
    if(e0 instanceof ConveyorPath && super.skipEdge(e0, isHalted))
    {
      return true;
    }
    return false;
  }

  /**
   * Spurs count as vertices here, so the base argument checks accept them alongside conveyor
   * nodes.
   */
  @Override
  public boolean isCompatibleVertex(Object o)
  {
    return o instanceof ConveyorNode || o instanceof ConveyorSpur;
  }

  @Override
  public boolean isCompatibleEdge(Object o)
  {
    return o instanceof ConveyorPath;
  }

  /**
   * Only conveyor ports and spurs survive as paired ports; this filters both the base null-edge
   * jump and the lift expansion below.
   */
  @Override
  protected boolean isCompatiblePairedPort(MarkupPort port)
  {
    return port instanceof ConveyorPortImpl || port instanceof ConveyorSpur;
  }

  @Override
  protected List<MarkupPort> getPairedCompatiblePorts(MarkupPort p0)
  {
    MarkupPort pairedPort = p0.getPairedPort();
    // For a lift, the candidates are the lift's collected paired ports that pass the same filter,
    // minus p0 itself so the jump never returns to the port it started from.
    if(pairedPort instanceof LiftPortImpl)
    {
      List<MarkupPort> portsInLift = ((LiftPortImpl)pairedPort).getLift().collectAllPairedPorts(port1 -> isCompatiblePairedPort(port1));
      portsInLift.remove(p0);
      return portsInLift;
    }
    else
    {
      return super.getPairedCompatiblePorts(p0);
    }
  }

  @Override
  public List<Object> getOutgoingEdges(Object v0, Object e0)
  {
    // Spurs are not reached through node connections, so their edges come from the spur rules
    // instead of the base loop.
    if(v0 instanceof ConveyorSpur)
    {
      return getSplitMergeOutgoingEdges((ConveyorSpur)v0, e0);
    }
    else
    {
      return super.getOutgoingEdges(v0, e0);
    }
  }

  /**
   * Arriving through a port (no edge), a merge spur offers its conveyor; arriving along its
   * conveyor, a split spur offers the null edge to paired ports. Every other spur and edge
   * combination gives an empty list, and a foreign edge throws.
   */
  public List<Object> getSplitMergeOutgoingEdges(ConveyorSpur<?> spurPair, Object e0)
  {
    List<Object> outgoingEdges = new ArrayList<>(1);
    if(e0 == null)
    {
      if(spurPair.isMerge())
      {
        outgoingEdges.add(spurPair.getConveyor());
      }
    }
    else if(spurPair.getConveyor() == e0)
    {
      if(spurPair.isSplit())
      {
        outgoingEdges.add(null);
      }
    }
    else
    {
      throw new RuntimeException(String.format("Internal error: Incorrect argument {%s, %s}", spurPair, e0));
    }

    return outgoingEdges;
  }

  @Override
  public List<Object> getOppositeVertices(Object v0, Object e0)
  {
    if(v0 instanceof ConveyorSpur)
    {
      return getSpurOppositeVertices((ConveyorSpur)v0, e0);
    }
    else
    {
      List<Object> opposite = super.getOppositeVertices(v0, e0);
      // Every spur on the path is added regardless of position; getEdgeScore later rejects a spur
      // lying behind a spur start.
      if(e0 instanceof ConveyorPath)
      {
        opposite.addAll(((ConveyorPath)e0).getSpurs());
      }
      return opposite;
    }
  }

  private List<Object> getSpurOppositeVertices(ConveyorSpur<?> spur, Object e0)
  {
    List<Object> opposite = new ArrayList<>(2);

    if(e0 == null)
    {
      if(spur.isSplit())
      {
        opposite.addAll(getPairedCompatiblePorts(spur));
      }
    }
    else if(spur.getConveyor() == e0)
    {
      if(spur.isMerge())
      {
        ConveyorPath conveyor = spur.getConveyor();
        for(ConveyorSpur<?> anotherSpur : (List<ConveyorSpur<?>>)conveyor.getSpurs())
        {
          // Items only move forward, so only spurs at or past this spur's enter offset qualify,
          // ties included: a spur at 4 m reaches spurs at 4 m and 7 m, not one at 2 m.
          if(anotherSpur != spur && anotherSpur.getItemEnterOffset(LengthUnits.METER) >= spur.getItemEnterOffset(LengthUnits.METER))
          {
            opposite.add(anotherSpur);
          }
        }
        if(conveyor.getTarget() != null)
        {
          opposite.add(conveyor.getTarget());
        }
      }
    }
    else
    {
      throw new RuntimeException(String.format("Internal error: Incorrect argument {%s, %s}", spur, e0));
    }

    return opposite;
  }

  @Override
  public double getEdgeScore(Object e0, Object v0, Object v1)
  {
    // Scores are distances along the conveyor: a spur at 3 m to the target of a 10 m conveyor
    // scores 7; a spur at 5 m to one at 2 m throws.
    if(v0 instanceof ConveyorSpur || v1 instanceof ConveyorSpur)
    {
      if(e0 == null)
      {
        return 0.0;
      }
      else if(e0 instanceof ConveyorPath)
      {
        ConveyorPath conveyor = (ConveyorPath)e0;
        double offset0 = 0.0, offset1 = 0.0;
        if(v0 instanceof ConveyorSpur)
        {
          offset0 = ((ConveyorSpur)v0).getItemEnterOffset(LengthUnits.METER);
        }
        else if(conveyor.getSource() == v0)
        {
          offset0 = 0.0;
        }
        else
        {
          throw new RuntimeException(String.format("Internal error: Incorrect argument {%s, %s, %s}", e0, v0, v1));
        }

        if(v1 instanceof ConveyorSpur)
        {
          offset1 = ((ConveyorSpur)v1).getItemEnterOffset(LengthUnits.METER);
        }
        else if(conveyor.getTarget() == v1)
        {
          // The conveyor target sits at the full length of the conveyor.
          offset1 = conveyor.length(LengthUnits.METER);
        }
        else
        {
          throw new RuntimeException(String.format("Internal error: Incorrect argument {%s, %s, %s}", e0, v0, v1));
        }

        if(offset0 <= offset1)
        {
          return offset1 - offset0;
        }
        else
        {
          throw new RuntimeException(String.format("Internal error: Incorrect argument {%s, %s, %s}", e0, v0, v1));
        }
      }
      else
      {
        throw new RuntimeException(String.format("Internal error: Incorrect argument {%s, %s, %s}", e0, v0, v1));
      }
    }
    return super.getEdgeScore(e0, v0, v1);
  }

  @Override
  public double getVertexScore(Object v0, Object e0, Object e1)
  {
    if(v0 instanceof ConveyorSpur) // spurs add no transfer distance
    {
      return 0.0;
    }
    return super.getVertexScore(v0, e0, e1);
  }
}
