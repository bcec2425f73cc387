package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.elements.graphical.IGroupable;

import com.miremex.objectmodel.elements.graphical.shapes.ShapeDrawModeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.Camera3D;
import com.miremex.objectmodel.elements.graphical.shapes.OMGroup;

/**
 * A control showing the 3D scene, through a camera if one is set.
 */
public class Window3D extends Control implements OMWindow3D, IGroupable {

    private OMGroup group;
    private double width = 400;
    private double height = 300;
    private Camera3D camera;
    private boolean lock;
    private boolean embeddedIcon;
    private ShapeDrawModeEnum drawMode = ShapeDrawModeEnum.SHAPE_DRAW_2D3D;

    @Override public OMGroup getGroup() { return group; }
    public void setGroup(OMGroup group) { this.group = group; }
    @Override public double getWidth() { return width; }
    public void setWidth(double width) { this.width = width; }
    @Override public double getHeight() { return height; }
    public void setHeight(double height) { this.height = height; }
    /** @return the camera the window looks through, or null for the default view */
    public Camera3D getCamera() { return camera; }
    public void setCamera(Camera3D camera) { this.camera = camera; }
    @Override public boolean isLock() { return lock; }
    @Override public void setLock(boolean lock) { this.lock = lock; }
    @Override public boolean isEmbeddedIcon() { return embeddedIcon; }
    public void setEmbeddedIcon(boolean embeddedIcon) { this.embeddedIcon = embeddedIcon; }
    @Override public ShapeDrawModeEnum getDrawMode() { return drawMode; }
    public void setDrawMode(ShapeDrawModeEnum drawMode) { this.drawMode = drawMode; }
    private boolean followCamera;
    private boolean makeDefaultViewArea;
    /** @return whether the window's camera follows the agent it is attached to */
    public boolean isFollowCamera() { return followCamera; }
    public void setFollowCamera(boolean followCamera) { this.followCamera = followCamera; }
    /** @return whether a view area showing the window is made the default one */
    public boolean isMakeDefaultViewArea() { return makeDefaultViewArea; }
    public void setMakeDefaultViewArea(boolean makeDefaultViewArea) { this.makeDefaultViewArea = makeDefaultViewArea; }
}
