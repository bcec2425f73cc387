/*
 * Keeps a shared node under a TransformGroup at a fixed location inside the container, and can
 * detach that child while hidden and reattach it on show. setPresenter shows before a presenter is
 * bound, and hides after it is cleared if the holder is not active. Changes to a live group are
 * deferred to a boundsChanged callback.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import javax.vecmath.Matrix4f;

import org.j3d.aviatrix3d.Node;
import org.j3d.aviatrix3d.NodeUpdateListener;
import org.j3d.aviatrix3d.SharedNode;
import org.j3d.aviatrix3d.TransformGroup;

final class ToggleGroup extends NodeHolder {

    /**
     * to be parent of all node instances
     */
    protected final TransformGroup group;

    /**
     * Child detached while hidden, restored by show()
     */
    private Node savedChild = null;

    ToggleGroup(SharedNode node, Matrix4f location) {
        group = new TransformGroup();
        if (null != node) {
            group.setTransform(location);
            group.addChild(node);
            container.addChild(group);
        }
    }

    @Override
    final void setPresenter(TransformedGroup presenter) {
        if (presenter == nodeBinding) {
            return;
        }

        if (null != presenter) {
            show();
        }

        super.setPresenter(presenter);

        if (null == presenter && !isActive()) {
            hide();
        }
    }

    @Override
    final void hide() {
        // A saved child marks the hidden state, so repeated hide calls do nothing; with no child
        // nothing is saved, and show later does nothing.
        if (null != savedChild) {
            return;
        }
        savedChild = (0 < group.numChildren()) ? group.getChild(0) : null;

        // A live group may only change inside the scene graph's bounds callback.
        if (group.isLive()) {
            group.boundsChanged(new NodeUpdateListener() {
                public final void updateNodeBoundsChanges(Object src) {
                    group.removeAllChildren();
                }

                public final void updateNodeDataChanges(Object src) {}
            });
        } else {
            group.removeAllChildren();
        }
    }

    @Override
    final void show() {
        final Node child;
        if (null == (child = savedChild)) { return; }
        savedChild = null;

        if (group.isLive()) {
            group.boundsChanged(new NodeUpdateListener() {
                public final void updateNodeBoundsChanges(Object src) {
                    // Clearing first keeps the child from being added twice.
                    group.removeAllChildren();
                    group.addChild(child);
                }

                public final void updateNodeDataChanges(Object src) {}
            });
        } else {
            group.removeAllChildren();
            group.addChild(child);
        }
    }


}
