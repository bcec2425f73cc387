/*
 * Serializable holder pairing two nodes with path measurements and per-node directions; its
 * numeric fields start at -1.0 until assigned.
 */
package com.miremex.engine.markup;

import java.io.Serializable;
import java.util.Map;

class PathNode<N extends INode<N, ?>> implements Serializable {
   private static final long serialVersionUID = -885043268579015190L;
   N first;
   N second;
   double distance = -1.0D;
   double maxDistance = -1.0D;
   double weight = -1.0D;
   double angle = -1.0D;
   Map<N, SimpleDirection> directions;
   NodeType type;
   double offset = -1.0D;
}
