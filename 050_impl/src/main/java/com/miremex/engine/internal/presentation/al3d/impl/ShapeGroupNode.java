/*
 * Hangs a shared content node under a TransformGroup added to the inherited rootGroup and rotates
 * it by a matrix built from RotationAngles. The attached flag records whether this holder is in
 * use. Attaching, or setting content while attached, raises the content's refCount and attaches
 * it. Detaching or replacing content lowers the count and detaches the content once its own
 * isActive(true) is false. Scene-graph edits are made directly when transformGroup is not live;
 * otherwise they are deferred through boundsChanged, where updateNodeBoundsChanges or a small
 * listener performs them.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import javax.vecmath.Matrix4f;

import org.j3d.aviatrix3d.Node;
import org.j3d.aviatrix3d.NodeUpdateListener;
import org.j3d.aviatrix3d.SharedNode;
import org.j3d.aviatrix3d.TransformGroup;

import com.miremex.engine.internal.geometry.RotationAngles;

final class ShapeGroupNode extends NodeHolder implements NodeUpdateListener {

    protected final TransformGroup transformGroup;

    /**
     * Counted in content.refCount only while attached is true.
     */
    private NodeHolder content;

    /**
     * Created by the first setRotation; until then this class never sets the TransformGroup's
     * transform.
     */
    private Matrix4f transform = null;

    private boolean attached = false;
    
    ShapeGroupNode() {
        super();
        transformGroup = new TransformGroup();
        transformGroup.setUserData(this);
        rootGroup.addChild(transformGroup);
    }

    @Override
    final boolean isActive(boolean force) {
        // A forced check defers to the base class; otherwise only the attached flag counts.
        if (force) {
            return super.isActive(force);
        }
        return attached;
    }
    
    /**
     * Writes only the upper-left 3x3 block, leaving translation and the bottom row as they are.
     * The general case equals a rotation about X by rotationY times a rotation about Y by
     * rotationZ. The two branches above are that product with one angle zero; for example,
     * rotationZ 0 gives the X rotation alone with m11 = m22 = cos(rotationY).
     */
    private static void computeRotation(RotationAngles angles, Matrix4f result) {
        if (angles.rotationZ == 0.0) {
            result.m11 = result.m22 = (float) Math.cos(angles.rotationY);
            result.m12 = (float) Math.sin(angles.rotationY);
            result.m21 = -result.m12;
            result.m00 = 1;
            result.m20 = result.m10 = result.m02 = result.m01 = 0;
        } else if (angles.rotationY == 0.0) {
            result.m00 = result.m22 = (float) Math.cos(angles.rotationZ);
            result.m02 = (float) Math.sin(angles.rotationZ);
            result.m20 = -result.m02;
            result.m11 = 1;
            result.m21 = result.m12 = result.m10 = result.m01 = 0;
        } else {
            double cosY = Math.cos(angles.rotationY);
            double sinY = Math.sin(angles.rotationY);

            double cosZ = Math.cos(angles.rotationZ);
            double sinZ = Math.sin(angles.rotationZ);

            result.m00 = (float) (cosZ);
            result.m01 = 0;
            result.m02 = (float) (sinZ);

            result.m10 = (float) (sinY * -sinZ);
            result.m11 = (float) (cosY);
            result.m12 = (float) (sinY * cosZ);

            result.m20 = (float) (cosY * -sinZ);
            result.m21 = (float) -sinY;
            result.m22 = (float) (cosY * cosZ);
        }
    }

    final void setRotation(RotationAngles angles) {
        if (transform == null) {
            transform = new Matrix4f();
            transform.setIdentity();
        }
        computeRotation(angles, transform);
        // While live, the matrix is applied later from updateNodeBoundsChanges.
        if (transformGroup.isLive()) {
            transformGroup.boundsChanged(this);
        } else {
            applyTransform();
        }
    }

    private void applyTransform() {
        if (transform != null) {
            transformGroup.setTransform(transform);
        }
    }

    final void setContent(NodeHolder newContent) {
        if (newContent == content) {
            return;
        }
        // Reference counts and children change only while attached; otherwise just the field is
        // replaced, and attach adds the child later.
        boolean active = isActive(false);
        
        if (content != null && active) {
            content.refCount--;
            if (!content.isActive(true)) {
                content.detach();
            }
        }
        content = newContent;
        if (active) {
            // needPool is read before refCount rises, so attach is called only for content that
            // was not yet active.
            boolean needPool = newContent != null && !newContent.isActive(false);
            if (newContent != null) {
                content.refCount++;
            }
            if (needPool) {
                newContent.attach();
            }
            if (transformGroup.isLive()) {
                transformGroup.boundsChanged(this);
            } else {
                transformGroup.removeAllChildren();
                if (newContent != null) {
                    transformGroup.addChild(newContent.getSharedNode());
                }
            }
        }
    }

    @Override
    public final void updateNodeBoundsChanges(Object src) {
        super.updateNodeBoundsChanges(src);
        if (src == transformGroup) {
            // Children are rebuilt only when they disagree with content: content is set but child
            // 0 is missing or different, or content is null and children remain.
            if (content != null ? transformGroup.numChildren() == 0 || transformGroup.getChild(0) != content.getSharedNode() : transformGroup.numChildren() > 0) {
                transformGroup.removeAllChildren();
                if (content != null) {
                    transformGroup.addChild(content.getSharedNode());
                }
            }
        }
        if (src == transformGroup) {
            applyTransform();
        }
    }

    @Override
    final void setParent(TransformedGroup group) {
        // Repeating the current parent does nothing. attach runs before the base class records the
        // new parent, and detach runs only after the parent is cleared and nothing else uses this
        // node.
        if(group == nodeBinding) {
            return;
        }
        if (group != null) {
            attach();
        }
        super.setParent(group);
        if(group == null) {
            if(!isInUse()) {
                detach();
            }
        }
    }

    @Override
    final void detach() {
        // Repeated calls return early, so content's refCount drops once for each attach.
        if (!attached) {
            return;
        }
        attached = false;
        if (transformGroup.isLive()) {
            // A separate listener is needed because this node's own updateNodeBoundsChanges would
            // keep content's shared node as the child while content is non-null.
            transformGroup.boundsChanged(new NodeUpdateListener() {
                @Override
                public final void updateNodeBoundsChanges(Object src) {
                    transformGroup.removeAllChildren();
                }
                @Override
                public final void updateNodeDataChanges(Object src) {

                }
            });

        } else {
            transformGroup.removeAllChildren();
        }
        if (content != null) {
            content.refCount--;
            if (!content.isActive(true)) {
                content.detach();
            }
        }
    }

    @Override
    final void attach() {
        
        if (attached) {
            return;
        }
        // attached is set even with no content, so a later setContent takes the active path and
        // attaches the new content.
        attached = true;
        
        if (content == null) {
            return;
        }
        
        // Captured as final so the deferred listener adds the shared node that was current when
        // attach ran.
        final SharedNode sharedNode = content.getSharedNode();
        content.refCount++;
        content.attach();
        if (transformGroup.isLive()) {
            transformGroup.boundsChanged(new NodeUpdateListener() {
                @Override
                public final void updateNodeBoundsChanges(Object src) {
                    transformGroup.addChild((Node) sharedNode);
                }

                @Override
                public final void updateNodeDataChanges(Object src) {

                }
            });
        } else {
            transformGroup.addChild(sharedNode);
        }
    }

}
