package com.miremex.engine.internal.presentation.al3d.impl;

import java.util.LinkedHashSet;
import java.util.Set;

import org.j3d.aviatrix3d.Group;
import org.j3d.aviatrix3d.Node;

/**
 * A node that holds the nodes of child elements in its group. A live group is changed only in its
 * bounds callback, so changes to it are queued until then.
 */
abstract class ParentSlot extends TransformedNode
{
  /** The group holding the child nodes. */
  final Group childGroup = transformGroup;

  private final Set<Node> pendingAdds = new LinkedHashSet<Node>();
  private final Set<Node> pendingRemovals = new LinkedHashSet<Node>();

  /** The node that holds this slot's content. */
  Node getContent()
  {
    return createNode();
  }

  void addChild(Node child)
  {
    if (childGroup.isLive())
    {
      synchronized (this)
      {
        pendingRemovals.remove(child);
        pendingAdds.add(child);
      }
      childGroup.boundsChanged(this);
    }
    else
    {
      childGroup.addChild(child);
    }
  }

  void removeChild(Node child)
  {
    if (childGroup.isLive())
    {
      synchronized (this)
      {
        pendingAdds.remove(child);
        pendingRemovals.add(child);
      }
      childGroup.boundsChanged(this);
    }
    else
    {
      childGroup.removeChild(child);
    }
  }

  /** A slot without a parent is a root and counts as visible. */
  @Override
  boolean checkVisible(boolean affected)
  {
    return parent == null || super.checkVisible(affected);
  }

  @Override
  public void updateNodeBoundsChanges(Object src)
  {
    super.updateNodeBoundsChanges(src);
    if (src != childGroup)
    {
      return;
    }
    Node[] added, removed;
    synchronized (this)
    {
      added = pendingAdds.toArray(new Node[pendingAdds.size()]);
      removed = pendingRemovals.toArray(new Node[pendingRemovals.size()]);
      pendingAdds.clear();
      pendingRemovals.clear();
    }
    applyChildChanges(childGroup, added, removed);
  }

  /** Removes, then adds the given nodes (either array may be null). */
  void applyChildChanges(Group group, Node[] added, Node[] removed)
  {
    if (removed != null)
    {
      for (Node n : removed)
      {
        group.removeChild(n);
      }
    }
    if (added != null)
    {
      for (Node n : added)
      {
        group.addChild(n);
      }
    }
  }
}
