/*
 * Groups shapes by holding them as children, with the group's own position, rotation, draw mode,
 * lock and replication settings. Most settings also have code strings that compute those values:
 * position, rotation, scale, visibility, click and draw handlers. The children list is held here
 * and served through the IChildrenContainer default methods. clone() gives each copy its own list
 * of copied children. getGroup() walks one step up, returning the parent only when that parent is
 * itself a group.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.graphical.IGroupable;

import com.miremex.objectmodel.elements.graphical.OMLabel;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IChildrenContainer;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;

import java.util.ArrayList;
import java.util.List;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A group of shapes: the shapes are its children.
 */
public class Group extends AbstractShape implements OMGroup, IGroupable, IChildrenContainer {

    /**
     * The group's member shapes; nested groups sit in this list too, and each of them finds this
     * group again through getGroup().
     */
    private List<AbstractModelElement> children = new ArrayList<>();

    @Override
    public List<AbstractModelElement> getChildList() {
        return children;
    }

    @Override
    public List<AbstractModelElement> getChildren() {
        // Delegates to the interface's default to settle the method being inherited from more than
        // one supertype.
        return IChildrenContainer.super.getChildren();
    }

    @Override
    public List<OMAbstractAnimationLayerElement> getAnimationLayerElements() {
        return IChildrenContainer.super.getAnimationLayerElements();
    }

    /**
     * @return a copy holding copies of the children
     */
    @Override
    public Group clone() {
        // The superclass clone leaves the copy pointing at this group's children list.
        Group copy = (Group) super.clone();
        // A new list comes before copyChildrenOf, so the copied shapes fill the copy's own list
        // instead of this group's.
        copy.children = new ArrayList<>();
        copy.copyChildrenOf(this);
        return copy;
    }


    private double x;
    private double y;
    /**
     * The flag and the replication code below are stored separately; the code is kept whether or
     * not the flag is set.
     */
    private boolean replicatedFlag;
    private ICodeValue replicationCode;
    private String visibleCode;
    /**
     * Stored only here; nothing in this class checks it.
     */
    private boolean lock;

    @Override
    public double getX() {
        return x;
    }

    @Override
    public void setX(double x) {
        this.x = x;
    }

    @Override
    public double getY() {
        return y;
    }

    @Override
    public void setY(double y) {
        this.y = y;
    }

    @Override
    public boolean isLock() {
        return lock;
    }

    @Override
    public void setLock(boolean lock) {
        this.lock = lock;
    }

    @Override
    public boolean isReplicatedFlag() {
        return replicatedFlag;
    }

    @Override
    public void setReplicatedFlag(boolean replicatedFlag) {
        this.replicatedFlag = replicatedFlag;
    }

    @Override
    public ICodeValue getReplicationCode() {
        return replicationCode;
    }

    @Override
    public void setReplicationCode(ICodeValue replicationCode) {
        this.replicationCode = replicationCode;
    }

    @Override
    public String getVisibleCode() {
        return visibleCode;
    }

    @Override
    public void setVisibleCode(String visibleCode) {
        this.visibleCode = visibleCode;
    }

    private double rotation;
    @Override public double getRotation() { return rotation; }
    public void setRotation(double rotation) { this.rotation = rotation; }

    /** The group this group is in, or null. */;
    /**
     * Looks one level up: for a group nested in another group it returns that outer group, and for
     * a group placed directly in any other container it returns null.
     */
    @Override public Group getGroup() { return getParent() instanceof Group ? (Group) getParent() : null; }

    private boolean embeddedIcon;
    @Override public boolean isEmbeddedIcon() { return embeddedIcon; }
    public void setEmbeddedIcon(boolean embeddedIcon) { this.embeddedIcon = embeddedIcon; }
    /**
     * A new group is drawn in both 2D and 3D until this is changed.
     */
    private ShapeDrawModeEnum drawMode = ShapeDrawModeEnum.SHAPE_DRAW_2D3D;
    @Override public ShapeDrawModeEnum getDrawMode() { return drawMode; }
    public void setDrawMode(ShapeDrawModeEnum drawMode) { this.drawMode = drawMode; }

    private String xCode;
    @Override public String getXCode() { return xCode; }
    public void setXCode(String xCode) { this.xCode = xCode; }
    private String yCode;
    @Override public String getYCode() { return yCode; }
    public void setYCode(String yCode) { this.yCode = yCode; }
    private String zCode;
    @Override public String getZCode() { return zCode; }
    public void setZCode(String zCode) { this.zCode = zCode; }
    private String rotationCode;
    @Override public String getRotationCode() { return rotationCode; }
    public void setRotationCode(String rotationCode) { this.rotationCode = rotationCode; }
    /**
     * Only some code fields here carry these annotations, each with a display name; the others are
     * plain strings.
     */
    @CodeField
    @Property("Rotation X Code")
    private String rotationXCode;
    @Override public String getRotationXCode() { return rotationXCode; }
    public void setRotationXCode(String rotationXCode) { this.rotationXCode = rotationXCode; }
    @CodeField
    @Property("Rotation Y Code")
    private String rotationYCode;
    @Override public String getRotationYCode() { return rotationYCode; }
    public void setRotationYCode(String rotationYCode) { this.rotationYCode = rotationYCode; }
    private String scaleXCode;
    @Override public String getScaleXCode() { return scaleXCode; }
    public void setScaleXCode(String scaleXCode) { this.scaleXCode = scaleXCode; }
    private String scaleYCode;
    @Override public String getScaleYCode() { return scaleYCode; }
    public void setScaleYCode(String scaleYCode) { this.scaleYCode = scaleYCode; }
    private String scaleZCode;
    @Override public String getScaleZCode() { return scaleZCode; }
    public void setScaleZCode(String scaleZCode) { this.scaleZCode = scaleZCode; }

    /**
     * Each group builds its own label, and the final field keeps that same label object for the
     * group's whole life.
     */
    private final OMLabel label = new Label();

    @Override
    public OMLabel getLabel() {
        return label;
    }
    /**
     * Stored as a string of code, with no check of its content here.
     */
    private String onClickCode;
    @Override public String getOnClickCode() { return onClickCode; }
    public void setOnClickCode(String onClickCode) { this.onClickCode = onClickCode; }
    @CodeField
    @Property("On Draw Code")
    private String onDrawCode;
    @Override public String getOnDrawCode() { return onDrawCode; }
    public void setOnDrawCode(String onDrawCode) { this.onDrawCode = onDrawCode; }
}
