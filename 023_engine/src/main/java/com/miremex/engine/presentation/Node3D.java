package com.miremex.engine.presentation;

import java.io.Serializable;

/**
 * Base of the scene nodes that keep their group themselves (the camera).
 */
public abstract class Node3D extends SceneNode3D implements ElementOf3DScene, Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /** The group the node belongs to, null at the top level. */
    ShapeGroup group;

    /** Whether the node is shown even where the scene hides the others, as for the 3D elements. */
    final boolean alwaysShown;

    Node3D(boolean alwaysShown) {
        this.alwaysShown = alwaysShown;
    }

    /** A copy of this node belonging to the given group. */
    Node3D cloneShape(ShapeGroup group) {
        Node3D copy;
        try {
            copy = (Node3D) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
        copy.group = group;
        return copy;
    }

    @Override
    SceneNode3D copyForGroup(ShapeGroup group) {
        return cloneShape(group);
    }
}
