package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.presentation.Element3D_xjal;

import org.j3d.aviatrix3d.Node;
import org.j3d.aviatrix3d.NodeUpdateListener;
import org.j3d.aviatrix3d.SceneGraphObject;

/**
 * Base of the renderer's scene nodes: the 3D element of one presentation shape. It hangs its
 * Aviatrix3D node under the group of its parent slot, and routes changes to scene graph objects
 * through the update callbacks (at once while the object is not live).
 */
abstract class AbstractNodeElement extends Element3D_xjal implements NodeUpdateListener
{
  /** The slot this node's scene graph node is attached to, null while detached. */
  ParentSlot parent;

  /** The node that represents this element in its parent's group. */
  abstract Node createNode();

  ParentSlot getParent()
  {
    return parent;
  }

  /**
   * Moves this element's node from the group of the current parent to the group of the new one
   * (null detaches it).
   */
  void setParent(ParentSlot newParent)
  {
    if (newParent == parent)
    {
      return;
    }
    final Node node = createNode();
    if (parent != null)
    {
      parent.removeChild(node);
    }
    parent = newParent;
    if (newParent != null)
    {
      newParent.addChild(node);
    }
  }

  /** Requests a data update of the object (a shape's appearance, a light's parameters). */
  void notifyNodeChanged(SceneGraphObject node)
  {
    if (node.isLive())
    {
      node.dataChanged(this);
    }
    else
    {
      updateNodeDataChanges(node);
    }
  }

  /** Requests a bounds update of the object (new vertices of a geometry). */
  void notifyGeometryChanged(SceneGraphObject geometry)
  {
    if (geometry.isLive())
    {
      geometry.boundsChanged(this);
    }
    else
    {
      updateNodeBoundsChanges(geometry);
    }
  }

  /** Requests a data update of the object after its bounds (normals, texture coordinates). */
  void notifySceneChanged(SceneGraphObject object)
  {
    notifyNodeChanged(object);
  }

  @Override
  public void updateNodeBoundsChanges(Object src)
  {
  }

  @Override
  public void updateNodeDataChanges(Object src)
  {
  }
}
