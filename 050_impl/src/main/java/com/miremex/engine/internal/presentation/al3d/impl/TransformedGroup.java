/*
 * Wraps a TransformGroup, hung under NodeHolder's rootGroup, together with a child group that
 * holds added nodes. That group is either the transform itself, a SharedGroup owned by this
 * instance, or a template instance's group. Rotations are built into a Matrix4f, and child adds
 * and removes are queued in two sets. Both kinds of change are applied directly when the node is
 * not live, or in updateNodeBoundsChanges when it is. The dirty flag records activation; activate
 * and deactivate spread through the NodeHolder user data of the group's children, and a borrowed
 * group is detached from and reattached to this transform.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import java.util.Collection;
import java.util.HashSet;

import javax.vecmath.Matrix4f;

import org.j3d.aviatrix3d.Group;
import org.j3d.aviatrix3d.Node;
import org.j3d.aviatrix3d.NodeUpdateListener;
import org.j3d.aviatrix3d.SharedGroup;
import org.j3d.aviatrix3d.TransformGroup;

import com.miremex.engine.internal.shape.Rotation;

class TransformedGroup extends NodeHolder implements NodeUpdateListener {
    /**
     * Pending changes for a live group, guarded by this. A node is never in both sets, because
     * addNode and removeNode each drop it from the other.
     */
    private final Collection<Node> nodesToAdd;
    private final Collection<Node> nodesToRemove;
    protected final TransformGroup transform;
    /**
     * Null until the first setRotation; applyTransform does nothing while it is null.
     */
    private Matrix4f matrix;
    protected final Group group;
    /**
     * True between activate and deactivate; isActive(false) returns it.
     */
    private boolean dirty;

    TransformedGroup() {
        this(false, null);
    }

    TransformedGroup(TransformedGroup template) {
        this(true, template);
    }

    /**
     * Three cases. With no separate group, children go straight under the transform. With a
     * template, its group is added under this transform. Otherwise a new SharedGroup is created
     * and tagged with this instance, and that tag lets activate and deactivate tell an owned group
     * from a borrowed one.
     */
    private TransformedGroup(boolean separateGroup, TransformedGroup template) {
        this.nodesToAdd = new HashSet();
        this.nodesToRemove = new HashSet();
        this.matrix = null;
        this.dirty = false;
        this.transform = new TransformGroup();
        this.transform.setUserData(this);
        rootGroup.addChild(this.transform);
        if (!separateGroup) {
            this.group = this.transform;
        } else if (template != null) {
            this.group = template.group;
            this.transform.addChild(this.group);
        } else {
            this.group = new SharedGroup();
            this.group.setUserData(this);
            this.transform.addChild(this.group);
        }

    }

    @Override
    final boolean isActive(boolean deep) {
        return deep ? super.isActive(deep) : this.dirty;
    }

    /**
     * Writes only the upper-left 3x3 of target. The first two branches are the general case with
     * the other angle at zero; for example, angleX = π/2 with angleY = 0 gives m11 and m22 about
     * 0, m12 = 1 and m21 = -1.
     */
    private static void applyRotation(Rotation rotation, Matrix4f target) {
        double sin;
        double cos;
        if (rotation.angleY == 0.0) {
            cos = Math.cos(rotation.angleX);
            sin = Math.sin(rotation.angleX);
            target.m11 = target.m22 = (float)cos;
            target.m12 = (float)sin;
            target.m21 = -target.m12;
            target.m00 = 1.0F;
            target.m20 = 0.0F;
            target.m10 = 0.0F;
            target.m02 = 0.0F;
            target.m01 = 0.0F;
        } else if (rotation.angleX == 0.0) {
            cos = Math.cos(rotation.angleY);
            sin = Math.sin(rotation.angleY);
            target.m00 = target.m22 = (float)cos;
            target.m02 = (float)sin;
            target.m20 = -target.m02;
            target.m11 = 1.0F;
            target.m21 = 0.0F;
            target.m12 = 0.0F;
            target.m10 = 0.0F;
            target.m01 = 0.0F;
        } else {
            // Both angles non-zero: m01 stays 0, and row 2 gains -sin(angleX) in m21.
            double cosX = Math.cos(rotation.angleX);
            double sinX = Math.sin(rotation.angleX);
            double cosY = Math.cos(rotation.angleY);
            double sinY = Math.sin(rotation.angleY);
            target.m00 = (float)cosY;
            target.m01 = 0.0F;
            target.m02 = (float)sinY;
            target.m10 = (float)(sinX * -sinY);
            target.m11 = (float)cosX;
            target.m12 = (float)(sinX * cosY);
            target.m20 = (float)(cosX * -sinY);
            target.m21 = (float)(-sinX);
            target.m22 = (float)(cosX * cosY);
        }
    }

    final void setRotation(Rotation rotation) {
        // Starting from identity keeps the translation and bottom row at identity, since
        // applyRotation never writes them.
        if (this.matrix == null) {
            this.matrix = new Matrix4f();
            this.matrix.setIdentity();
        }

        applyRotation(rotation, this.matrix);
        // A live transform is changed only inside the bounds callback, where src == transform
        // leads to applyTransform.
        if (this.transform.isLive()) {
            this.transform.boundsChanged(this);
        } else {
            this.applyTransform();
        }

    }

    private void applyTransform() {
        if (this.matrix != null) {
            this.transform.setTransform(this.matrix);
        }

    }

    void addNode(Node node) {
        // While live, the node is queued and the group is asked for a bounds callback; the set
        // keeps a node queued twice only once, and any pending removal of it is cancelled. While
        // not live, calling updateNodeBoundsChanges first flushes anything still queued, so
        // earlier changes land before this one.
        if (this.group.isLive()) {
            synchronized(this) {
                this.nodesToRemove.remove(node);
                this.nodesToAdd.add(node);
            }

            this.group.boundsChanged(this);
        } else {
            this.updateNodeBoundsChanges(this.group);
            this.group.addChild(node);
        }

    }

    void removeNode(Node node) {
        // Mirrors addNode: a queued removal cancels a pending add of the same node.
        if (this.group.isLive()) {
            synchronized(this) {
                this.nodesToAdd.remove(node);
                this.nodesToRemove.add(node);
            }

            this.group.boundsChanged(this);
        } else {
            this.updateNodeBoundsChanges(this.group);
            this.group.removeChild(node);
        }

    }

    @Override
    public void updateNodeBoundsChanges(Object src) {
        super.updateNodeBoundsChanges(src);
        if (src == this.group) {
            Node[] added = null;
            Node[] removed = null;
            // The sets are snapshotted and cleared under the lock, and the group is changed
            // outside it.
            synchronized(this) {
                if (!this.nodesToAdd.isEmpty()) {
                    added = this.nodesToAdd.toArray(new Node[this.nodesToAdd.size()]);
                    this.nodesToAdd.clear();
                }

                if (!this.nodesToRemove.isEmpty()) {
                    removed = this.nodesToRemove.toArray(new Node[this.nodesToRemove.size()]);
                    this.nodesToRemove.clear();
                }
            }

            updateChildren(this.group, added, removed);
        }

        if (src == this.transform) {
            this.applyTransform();
        }

    }

    /**
     * Removals run before additions; a null array means nothing of that kind was queued.
     */
    protected static final void updateChildren(Group target, Node[] added, Node[] removed) {
        if (removed != null) {
            Node[] removedNodes = removed;
            int removedCount = removed.length;

            for(int i = 0; i < removedCount; ++i) {
                Node node = removedNodes[i];
                target.removeChild(node);
            }
        }

        if (added != null) {
            Node[] addedNodes = added;
            int addedCount = added.length;

            for(int i = 0; i < addedCount; ++i) {
                Node node = addedNodes[i];
                target.addChild(node);
            }
        }

    }

    @Override
    final void setParent(TransformedGroup newParent) {
        // Activates before attaching to a new parent, and deactivates after detaching to null
        // unless persistent. Moving between two non-null parents only calls activate, which does
        // nothing while already dirty.
        if (newParent != this.parent) {
            if (newParent != null) {
                this.activate();
            }

            super.setParent(newParent);
            if (newParent == null && !this.isPersistent()) {
                this.deactivate();
            }

        }
    }

    @Override
    final void deactivate() {
        // Only an active group deactivates; dirty is cleared first, so a repeated call does
        // nothing.
        if (this.dirty) {
            this.dirty = false;
            // True only for a template-built instance, whose borrowed group is unhooked from this
            // transform, through a bounds callback when live.
            if (this.transform != this.group && this.group.getUserData() != this) {
                if (this.transform.isLive()) {
                    this.transform.boundsChanged(new NodeUpdateListener() {
                        public final void updateNodeBoundsChanges(Object src) {
                            TransformedGroup.this.transform.removeAllChildren();
                        }

                        public final void updateNodeDataChanges(Object src) {
                        }
                    });
                } else {
                    this.transform.removeAllChildren();
                }
            }

            // Non-persistent child holders are deactivated, while persistent ones are left active.
            for(int i = 0; i < this.group.numChildren(); ++i) {
                Object userData = this.group.getChild(i).getUserData();
                if (userData instanceof NodeHolder) {
                    NodeHolder holder = (NodeHolder)userData;
                    if (!holder.isPersistent()) {
                        holder.deactivate();
                    }
                }
            }

        }
    }

    @Override
    final void activate() {
        // Every child holder is activated, persistent or not, and then a borrowed group is
        // reattached; the indexOfChild check keeps it from being added twice.
        if (!this.dirty) {
            this.dirty = true;

            for(int i = 0; i < this.group.numChildren(); ++i) {
                Object userData = this.group.getChild(i).getUserData();
                if (userData instanceof NodeHolder) {
                    NodeHolder holder = (NodeHolder)userData;
                    holder.activate();
                }
            }

            if (this.transform != this.group && this.group.getUserData() != this) {
                if (this.transform.isLive()) {
                    this.transform.boundsChanged(new NodeUpdateListener() {
                        public final void updateNodeBoundsChanges(Object src) {
                            if (TransformedGroup.this.transform.indexOfChild(TransformedGroup.this.group) < 0) {
                                TransformedGroup.this.transform.addChild(TransformedGroup.this.group);
                            }
                        }

                        public final void updateNodeDataChanges(Object src) {
                        }
                    });
                } else if (this.transform.indexOfChild(this.group) < 0) {
                    this.transform.addChild(this.group);
                }
            }

        }
    }
}
