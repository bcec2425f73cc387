/*
 * Describes travel along a node and path network in one of two directions. DIRECTION1 follows
 * connection 1 toward a path's target and measures offsets from the path start. DIRECTION0 follows
 * connection 0 toward the source, mirrors offsets against the path length and turns positions to
 * face backward. Callers hold one constant, call the same abstract methods for either way, and use
 * reverse() to switch.
 */
package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Position;

@MireMexInternalAPI
public enum SimpleDirection {

  DIRECTION0 {

    /** @exclude */
    @Override
    public IPath getNextPath(INode node) {
      return node.getConnection(0);
    }
  
    /** @exclude */
    @Override
    public INode getNextNode(INode node) {
      return node.getConnection(0).getSource();
    }
    
    /** @exclude */
    @Override
    public INode getNextNode(IPath node) {
      return node.getSource();
    }

    /** @exclude */
    @Override
    public double getOffsetOnPath(double offset, double offsetDisplacement) {
      // Moving toward the source lowers the offset: offset 5 with displacement 2 gives 3 here and
      // 7 in DIRECTION1.
      return offset - offsetDisplacement;
    }

    /** @exclude */
    @Override
    public double getRemainingLength(IPath path, double offset) {
      // Moving toward the start, the distance left equals the offset itself: with length 10 and
      // offset 4 this gives 4, while DIRECTION1 gives 6.
      return offset;
    }

    /** @exclude */
    @Override
    public double getOffsetOnPath(IPath path, double offset) {
      // Turns a distance measured from the target end into an offset from the start: length 10 and
      // distance 3 give 7.
      return path.length() - offset;
    }

    /** @exclude */
    @Override
    public Position getPositionAtOffset(IPath path, double offset, Position destination) {
      Position result = path.getPositionAtOffset(offset, destination);
      reversePosition(result);
      return result;
    }

    /** @exclude */
    @Override
    public Position getEndPosition(IPath path, Position destination) {
      // The end of travel in this direction is the path's start point, turned to face backward.
      Position result = path.getStartPosition(destination);
      reversePosition(result);
      return result;
    }

    // Adds π to the heading and wraps anything above 2π, so 1.5π becomes 2.5π and then 0.5π;
    // exactly 2π is kept. The vertical rotation is negated so the slope sign flips.
    private void reversePosition(Position pos) {
      pos.rotation += Math.PI;
      if(pos.rotation > 2 * Math.PI) {
        pos.rotation -= 2 * Math.PI;
      }
      
      pos.verticalRotation = -pos.verticalRotation;
    }

    /** @exclude */
    @Override
    public SimpleDirection reverse() {
      return DIRECTION1;
    }
  },

  DIRECTION1 {

      /** @exclude */
    @Override
    public IPath getNextPath(INode node) {
      return node.getConnection(1);
    }
  
    /** @exclude */
    @Override
    public INode getNextNode(INode node) {
      return node.getConnection(1).getTarget();
    }

    /** @exclude */
    @Override
    public INode getNextNode(IPath node) {
      return node.getTarget();
    }
    
    /** @exclude */
    @Override
    public double getOffsetOnPath(double offset, double offsetDisplacement) {
      return offset + offsetDisplacement;
    }

    /** @exclude */
    @Override
    public double getRemainingLength(IPath path, double offset) {
      return path.length() - offset;
    }

    /** @exclude */
    @Override
    public double getOffsetOnPath(IPath path, double offset) {
      return offset;
    }

    /** @exclude */
    @Override
    public Position getPositionAtOffset(IPath path, double offset, Position destination) {
      return path.getPositionAtOffset(offset, destination);
    }

    /** @exclude */
    @Override
    public Position getEndPosition(IPath path, Position destination) {
      return path.getEndPosition(destination);
    }

    /** @exclude */
    @Override
    public SimpleDirection reverse() {
      return DIRECTION0;
    }
  };
  
  public abstract INode getNextNode(INode node);

  public abstract IPath getNextPath(INode node);
  
  public abstract INode getNextNode(IPath path);

  public abstract double getOffsetOnPath(double offset, double offsetDisplacement);

  public abstract double getRemainingLength(IPath path, double offset);

  public abstract SimpleDirection reverse();
  
  public abstract Position getEndPosition(IPath path, Position destination);
  
  public abstract double getOffsetOnPath(IPath path, double offset);
  
  public abstract Position getPositionAtOffset(IPath path, double offset, Position destination);

  /**
   * Reads the node type from the node list of a Node or GISNode; any other INode gives null.
   */
  NodeType getNodeType(INode node) {
    if (node instanceof Node) {
      return ((Node) node).getNodeList().nodeType;
    }
    else if (node instanceof GISNode) {
      return ((GISNode) node).getNodeList().nodeType;
    }

    return null;
  }
}
