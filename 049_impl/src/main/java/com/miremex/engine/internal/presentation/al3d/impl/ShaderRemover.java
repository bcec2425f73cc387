/*
 * Walks a scene graph from a SharedNode and removes the shader from every Shape3D appearance that
 * has one. SharedGroup and SharedNode instances are recorded in a visited set, so a shared subtree
 * reached by several paths is entered once. Plain groups are entered as often as they are reached.
 * A live appearance is changed through the Aviatrix3D dataChanged callback, which later calls
 * updateNodeDataChanges; any other appearance is changed at once.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import java.util.HashSet;
import java.util.Set;

import org.j3d.aviatrix3d.Appearance;
import org.j3d.aviatrix3d.Group;
import org.j3d.aviatrix3d.Node;
import org.j3d.aviatrix3d.NodeUpdateListener;
import org.j3d.aviatrix3d.Shape3D;
import org.j3d.aviatrix3d.SharedGroup;
import org.j3d.aviatrix3d.SharedNode;

/**
 * Clears the shaders of all appearances in a scene subtree, including its
 * shared parts.
 */
final class ShaderRemover implements NodeUpdateListener
{
  void clearShaders(SharedNode root) { clearShaders(root, new HashSet<Node>()); }
  
  private void clearShaders(Node node, Set<Node> visited)
  {
    // supports DAGs
    if (node instanceof Group)
    {
      if (node instanceof SharedGroup)
      {
        // A shared group reached again is skipped along with its children.
        if (!visited.add(node)) return;
      }
      
      Group group = (Group) node;
      Node[] children = group.getAllChildren();
      // Only the first numChildren entries of the returned array are visited.
      int n = group.numChildren();
      for (int i = 0; i < n; ++i) clearShaders(children[i], visited);  
    }
    else if (node instanceof SharedNode)
    {
      if (visited.add(node))
      {
        Node child = ((SharedNode) node).getChild();
        if (child != null) clearShaders(child, visited);
      }
    }
    else if (node instanceof Shape3D)
    {      
      Appearance appearance = ((Shape3D) node).getAppearance();
      if (appearance != null && appearance.getShader() != null)
      {
        clearAppearance(appearance);
      }
    }
  }
  
  private void clearAppearance(Appearance appearance) 
  { 
    // Aviatrix3D lets live nodes change only inside the callback, so the change is deferred for
    // them.
    if (appearance.isLive()) appearance.dataChanged(this);
    else updateNodeDataChanges(appearance);
  } 
  
  public void updateNodeBoundsChanges(Object src) {}

  public void updateNodeDataChanges(Object src)
  {
    // change appearance
    if (src instanceof Appearance)
    {
      ((Appearance) src).setShader(null);
    }
  }
}
