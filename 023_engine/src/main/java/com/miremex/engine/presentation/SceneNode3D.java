package com.miremex.engine.presentation;

/**
 * A node of the 3D scene that is not a shape (a light or a camera) kept in a shape group: the group
 * sets itself as its parent, updates it with its shapes and copies it when the group is cloned.
 */
abstract class SceneNode3D {

    abstract void setGroup(ShapeGroup group);

    public abstract void update();

    /** A copy of this node belonging to the given group. */
    abstract SceneNode3D copyForGroup(ShapeGroup group);
}
