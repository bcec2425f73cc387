/*
 * Serializable per-node record for INode graphs, holding predecessor and successor links,
 * distances, a direction map, a type and a cost.
 */
package com.miremex.engine.markup;

import java.io.Serializable;
import java.util.Map;

final class NodeRecord<N extends INode<N, ?>> implements Serializable {

  private static final long serialVersionUID = -885043268579015190L;

  N predecessor, successor;
  /**
   * Distances and cost start at -1.0 rather than zero.
   */
  double distanceFromSource = -1.0;
  double distanceToTarget = -1.0;
  double pathDistanceFromSource = -1.0;
  double pathDistanceToTarget = -1.0;

  private Map<N, SimpleDirection> directionByNode;

  NodeType nodeType;

  double cost = -1.0;

}
