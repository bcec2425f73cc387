/*
 * Holds a 3D camera's placement as code texts: x, y and z position and rotation about the x and z
 * axes, each a @CodeField string with a @Property name. It extends the graphical element directly
 * rather than AbstractShape, so it inherits none of the shape's code fields or its group lookup.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A 3D camera.
 */
public class Camera3D extends AbstractGraphicalElement implements OMCamera3D {
    @CodeField
    @Property("X Code")
    private String xCode;
    @Override public String getXCode() { return xCode; }
    public void setXCode(String xCode) { this.xCode = xCode; }
    @CodeField
    @Property("Y Code")
    private String yCode;
    @Override public String getYCode() { return yCode; }
    public void setYCode(String yCode) { this.yCode = yCode; }
    @CodeField
    @Property("Z Code")
    private String zCode;
    @Override public String getZCode() { return zCode; }
    public void setZCode(String zCode) { this.zCode = zCode; }
    /**
     * Only rotations about x and z are stored; there is no field for rotation about y.
     */
    @CodeField
    @Property("Rotation X Code")
    private String rotationXCode;
    @Override public String getRotationXCode() { return rotationXCode; }
    public void setRotationXCode(String rotationXCode) { this.rotationXCode = rotationXCode; }
    @CodeField
    @Property("Rotation Z Code")
    private String rotationZCode;
    @Override public String getRotationZCode() { return rotationZCode; }
    public void setRotationZCode(String rotationZCode) { this.rotationZCode = rotationZCode; }
}
