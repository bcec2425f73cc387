/*
 * Holds the scene-graph subtree for one shape. The root Group has four children: the inherited
 * content, a data group for view-controller nodes, static shapes, and shadow-plane geometry. Nodes
 * whose user data is a ViewControllerBase go to the data group. While that group is live, changes
 * are queued in two sets and applied later in updateNodeBoundsChanges, which runs through the
 * boundsChanged callback. Presentation nodes replace the children of childGroup in the same way,
 * deferred while the group is live. refreshShapes walks the content and asks texture wrappers to
 * reduce their textures.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.internal.LongArrayString;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.j3d.aviatrix3d.Appearance;
import org.j3d.aviatrix3d.Group;
import org.j3d.aviatrix3d.Node;
import org.j3d.aviatrix3d.NodeUpdateListener;
import org.j3d.aviatrix3d.Shape3D;
import org.j3d.aviatrix3d.SharedGroup;
import org.j3d.aviatrix3d.SharedNode;

class PresentationNode extends ParentSlot {

  private final Group root;
  private final Group dataGroup; // for data visualizer nodes
  /**
   * Pending additions and removals for dataGroup; both sets are guarded by this and drained in
   * updateNodeBoundsChanges.
   */
  private final Collection<Node> addedNodes = new HashSet<Node>();
  private final Collection<Node> removedNodes = new HashSet<Node>();

  private final ShapeSubtree staticNodes; // for 3d shapes without presentation
  private final ShadowPlane geometryGroup; // for 3d shapes built of presentation
  private ShapeTopLevelPresentationGroup presentationGroup;

  PresentationNode(boolean castShadows) {
    dataGroup = new Group();
    dataGroup.setUserData(new LongArrayString(new long[]{-1585572941337133857L, 2032446887512025341L,
            -2943426211875733342L}).toString());

    staticNodes = new ShapeSubtree();
    geometryGroup = new ShadowPlane(castShadows);

    root = new Group();
    root.setUserData(this);
    // The root keeps the child order content, data, static, geometry.
    root.addChild(getContent());
    root.addChild(dataGroup);
    root.addChild(staticNodes.getBackground());
    root.addChild(geometryGroup.getNode());
  }

  /** returns the group for shape elements with presentation */
  ShadowPlane applyTransform() {
    return geometryGroup;
  }

  ShapeSubtree getStaticNodes() {
    return staticNodes;
  }

  @Override
  void addChild(Node child) {
    // Only view-controller nodes are routed to dataGroup; all other nodes use the parent's
    // handling.
    if (child.getUserData() instanceof com.miremex.engine.internal.view.ViewControllerBase) {
      if (dataGroup.isLive()) {
        // the group is live, so the change is deferred until the bounds-change callback
        synchronized (this) {
          // Removing the node from the opposite set first makes the most recent add or remove win
          // if both are queued before the callback.
          removedNodes.remove(child);
          addedNodes.add(child);
        }
        // Registers this object, so the scene graph later calls updateNodeBoundsChanges with
        // dataGroup as the source, at a point where changing the live group is allowed.
        dataGroup.boundsChanged(this);
      } else { // not live - can add immediately
        // Flushes any changes still queued before the direct add, so older queued operations do
        // not run after it.
        updateNodeBoundsChanges(dataGroup);
        dataGroup.addChild(child);
      }
    } else {
      super.addChild(child);
    }
  }

  /**
   * If the new group's 3D element is not an AbstractNodeElement, the group is only stored and
   * childGroup is left alone. Otherwise the stored group is cleared, a node is created from the
   * element, and the children are replaced now or deferred while live.
   */
  void setPresentation(final Node oldPresentation, final ShapeTopLevelPresentationGroup newPresentationGroup) {
    if (newPresentationGroup != null) {
      Object el = newPresentationGroup.get3DElement_xjal();
      if (!(el instanceof AbstractNodeElement)) {
        presentationGroup = newPresentationGroup;
        return;
      }
    }

    presentationGroup = null;
    final Node newPresentation = newPresentationGroup != null
            ? ((AbstractNodeElement) newPresentationGroup.get3DElement_xjal()).createNode()
            : null;

    if (childGroup.isLive()) {
      childGroup.boundsChanged(new NodeUpdateListener() {
                                 @Override
                                 public void updateNodeBoundsChanges(Object src) {
                                   updateChildren(oldPresentation, newPresentation);
                                 }

                                 @Override
                                 public void updateNodeDataChanges(Object src) {

                                 }
                               }
      );
    } else {
      updateChildren(oldPresentation, newPresentation);
    }
  }

  private void updateChildren(Node oldPresentation, final Node newPresentation) {
    // Children are replaced when there is a new node or no old one. A null new node clears
    // childGroup only if the old node is still its single child, so a removal that has since been
    // overtaken does not wipe a newer presentation.
    if (newPresentation != null || oldPresentation == null
            || (childGroup.numChildren() == 1 && childGroup.getChild(0) == oldPresentation)) {
      childGroup.removeAllChildren();
      if (newPresentation != null) {
        childGroup.addChild(newPresentation);
      }
    }
  }

  void clearPresentation(ShapeTopLevelPresentationGroup presGroup) {
    // Null is rejected; a group other than the stored one is ignored.
    if (presGroup == null) throw new IllegalArgumentException();
    if (presGroup == presentationGroup) {
      setPresentation(null, presGroup);
    }
  }

  @Override
  void removeChild(Node child) {
    if (child.getUserData() instanceof com.miremex.engine.internal.view.ViewControllerBase) {
      if (dataGroup.isLive()) {
        // see addChild()
        synchronized (this) {
          addedNodes.remove(child);
          removedNodes.add(child);
        }
        dataGroup.boundsChanged(this);
      } else { // not live - can remove immediately
        updateNodeBoundsChanges(dataGroup);
        dataGroup.removeChild(child);
      }
    } else {
      super.removeChild(child);
    }
  }

  @Override
  public void updateNodeBoundsChanges(Object src) {
    // The parent's handling runs first for every source; the queue drain below is only for
    // dataGroup callbacks.
    super.updateNodeBoundsChanges(src);

    if (src != dataGroup)
      return;

    Node[] t_added = null, t_removed = null;
    // The queues are copied and cleared under the lock, then applied outside it. Either array
    // stays null when its set was empty.
    synchronized (this) {
      if (!addedNodes.isEmpty()) {
        t_added = addedNodes.toArray(new Node[addedNodes.size()]);
        addedNodes.clear();
      }

      if (!removedNodes.isEmpty()) {
        t_removed = removedNodes.toArray(new Node[removedNodes.size()]);
        removedNodes.clear();
      }
    }

    applyChildChanges(dataGroup, t_added, t_removed);
  }

  Group getRoot() {
    return root;
  }

  void refreshShapes() {
    applyTransform().updateVisibility();

    collectAppearances(this.getContent(), new HashSet<Node>());
  }

  /**
   * Skips subtrees tagged with ExcludedMarker. Shared groups and shared nodes are recorded in
   * visitedNodes so a subgraph reachable from several places is visited once; that also stops
   * endless recursion through cycles.
   */
  private void collectAppearances(Node node, Set<Node> visitedNodes) {
    if (node.getUserData() instanceof ExcludedMarker) {
      return;
    }
    if (node instanceof Group) {
      if (node instanceof SharedGroup) {
        if (visitedNodes.add(node)) {
          // nothing to do with SG itself
        } else {
          return;
        }
      }
      final Group g = (Group) node;
      Node[] nodes = g.getAllChildren();
      // The loop bound is numChildren rather than the array length, so only that many entries of
      // the returned array are visited.
      final int n = g.numChildren();
      for (int i = 0; i < n; i++) {
        collectAppearances(nodes[i], visitedNodes);
      }
    } else if (node instanceof SharedNode) {
      if (visitedNodes.add(node)) {
        Node child = ((SharedNode) node).getChild();
        if (child != null) {
          collectAppearances(child, visitedNodes);
        }
      }
    } else if (node instanceof Shape3D) {
      final Appearance appearance = ((Shape3D) node).getAppearance();
      if (appearance != null && appearance.getUserData() instanceof AppearanceWrapper) {
        ((AppearanceWrapper) appearance.getUserData()).reduceTextures();
      }
    }
  }
}
