/*
 * Holds a camera's position and two rotation angles, with an optional parent group. captureView
 * resolves the camera's effective pose by composing its own rotation and translation with those of
 * each enclosing shape up to the root presentation. It then copies the result into another camera
 * and reports whether it changed. equals compares the five values within a small tolerance, and
 * toString renders them rounded, with angles normalized and shown in degrees; copyToClipboard
 * sends that text to the experiment host.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexLegacyAPI;
import com.miremex.engine.Position;
import com.miremex.engine.Presentable;
import com.miremex.engine.Utilities;

/**
 * 3d camera with a position and a rotation, optionally placed in a group.
 */
public class Camera3D extends Element3D {
    private static final long serialVersionUID = -8376002464674787206L;

    /** Tolerance used when comparing camera properties */
    private static final double EPSILON = 1e-6;

    /**
     * Default pose is 300 units along y and z, tilted by rotationX of pi/4 (45 degrees), with no
     * rotation about z.
     */
    double x = 0.0;
    double y = 300.0;
    double z = 300.0;
    double rotationX = Math.PI/4.0;
    double rotationZ = 0.0;

    /**
     * Starts from the field defaults with no group; update is a public overridable hook and is
     * empty here.
     */
    public Camera3D() {
        super(true);
        group = null;
        update();
    }

    /**
     * Copies the five pose values and shares the same group reference rather than copying the
     * group.
     */
    public Camera3D(Camera3D camera3D) {
        this(camera3D.group, camera3D.x, camera3D.y, camera3D.z, camera3D.rotationX, camera3D.rotationZ);
    }

    public Camera3D(ShapeGroup group, double x, double y, double z, double rotationX, double rotationZ) {
        this(x, y, z, rotationX, rotationZ);
        this.group = group;
    }

    /**
     * Leaves group unset; the six-argument constructor assigns it afterwards.
     */
    public Camera3D(double x, double y, double z, double rotationX, double rotationZ) {
        super(true);
        this.x = x;
        this.y = y;
        this.z = z;
        this.rotationX = rotationX;
        this.rotationZ = rotationZ;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getZ() {
        return z;
    }

    public void setZ(double z) {
        this.z = z;
    }

    /**
     * Computes this camera's resolved pose and writes it into camera, returning true only if any
     * of the five values changed. A given transformTmp is reset and reused; passing null makes a
     * new one.
     */
    boolean captureView(Camera3D camera, Transform3D transformTmp) {
        double x, y, z, rotationX, rotationZ;
        try {
            if (transformTmp == null) {
                transformTmp = new Transform3D(true);
            } else {
                transformTmp.reset(true);
            }

            // The camera's own rotation and translation are applied first, then each ancestor's,
            // so parent transforms are composed on top of the child's.
            transformTmp.rotateX(getRotationX());
            transformTmp.rotateZ(getRotationZ());
            transformTmp.translate(getX(), getY(), getZ());

            // Walks up the hierarchy: ordinary shapes continue to getGroup, while a top-level
            // group jumps to its owner unless its presentable is the one held directly by its
            // experiment host, where the walk ends.
            Shape current = group;
            while (current != null) {
                // Compensate hierarchy
                double groupZ = 0, groupScaleZ = 1, rotationXAdjust = 0.0, rotationYAdjust = 0.0;
                if (current instanceof ShapeGroup) {
                    ShapeGroup group = (ShapeGroup) current;
                    groupZ = group.getZ();
                    groupScaleZ = group.getScaleZ();
                    rotationXAdjust = group.getRotationX();
                    rotationYAdjust = group.getRotationY();
                } else if (current instanceof ShapeEmbeddedObjectPresentation) {
                    ShapeEmbeddedObjectPresentation shape = (ShapeEmbeddedObjectPresentation) current;
                    groupZ = shape.getZ();
                    groupScaleZ = shape.getScaleZ();
                }

                transformTmp.scale(current.getScaleX(), current.getScaleY(), groupScaleZ);
                // An embedded presentation is also rotated and moved by its embedding position
                // before its own rotation and translation are applied.
                if (current instanceof ShapeEmbeddedObjectPresentation) {
                    Position orientation = ((ShapeEmbeddedObjectPresentation) current).getEmbeddingPosition();
                    transformTmp.rotateY(orientation.verticalRotation);
                    transformTmp.rotateZ(orientation.rotation);
                    transformTmp.translate(orientation.x, orientation.y, orientation.z);
                }
                transformTmp.rotateX(rotationXAdjust);
                transformTmp.rotateY(rotationYAdjust);
                transformTmp.rotateZ(current.getRotation());
                transformTmp.translate(current.getX(), current.getY(), groupZ);

                if (!(current instanceof ShapeTopLevelPresentationGroup)) {
                    current = current.getGroup();
                    continue;
                }

                ShapeTopLevelPresentationGroup topLevel = (ShapeTopLevelPresentationGroup) current;
                Presentable presentable = topLevel.getPresentable();
                if (presentable.getExperimentHost() != null && presentable.getExperimentHost().getPresentable() == presentable) {
                    break;
                } else {
                    current = topLevel.getOwner();
                }
            }

            x = transformTmp.translationX;
            y = transformTmp.translationY;
            z = transformTmp.translationZ;
            // Angles come from the transform's direction vector: rotationX from its z part against
            // its length in the xy plane, rotationZ from its heading; for direction (-1, 0, 0)
            // this gives rotationX 0 and rotationZ pi + atan2(0, 1) = pi.
            rotationX = -Math.atan2(-transformTmp.directionZ,
                    Utilities.getLength(transformTmp.directionX, transformTmp.directionY));
            rotationZ = Math.PI + Math.atan2(-transformTmp.directionY, -transformTmp.directionX);
        }
        catch (Exception ignore) {
            // fall back to the camera's own properties
            x = getX();
            y = getY();
            z = getZ();
            rotationX = getRotationX();
            rotationZ = getRotationZ();
        }

        // Exact comparison here, unlike the tolerance in equals, so even a tiny change is copied
        // and reported.
        if (x == camera.x && y == camera.y && z == camera.z && rotationZ == camera.rotationZ && rotationX == camera.rotationX) {
            return false;
        }

        camera.x = x;
        camera.y = y;
        camera.z = z;
        camera.rotationX = rotationX;
        camera.rotationZ = rotationZ;
        return true;
    }

    public double getRotationZ() {
        return rotationZ;
    }

    public void setRotationZ(double rotationZ) {
        this.rotationZ = rotationZ;
    }

    public double getRotationX() {
        return rotationX;
    }

    public void setRotationX(double rotationX) {
        this.rotationX = rotationX;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void update() {   }

    @Override
    void setGroup(ShapeGroup newShapeGroup) {
        if (newShapeGroup == group) {
            return;
        }

        group = newShapeGroup;
    }

    @Override
    public Camera3D clone() {
        return (Camera3D) super.createClone(null);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof Camera3D)) {
            return false;
        }

        Camera3D cam = (Camera3D) obj;
        if (!(Math.abs(rotationX - cam.rotationX) < EPSILON)) {
            return false;
        }
        if (!(Math.abs(rotationZ - cam.rotationZ) < EPSILON)) {
            return false;
        }
        if (!(Math.abs(x - cam.x) < EPSILON)) {
            return false;
        }
        if (!(Math.abs(y - cam.y) < EPSILON)) {
            return false;
        }
        if (!(Math.abs(z - cam.z) < EPSILON)) {
            return false;
        }

        return true;
    }

    /**
     * Copies camera properties (x, y, z, rotationX, rotationZ) to the clipboard as string:
     * "Camera:{x},{y},{z},{rx},{rz}" where rotation is in degrees.
     */
    @MireMexLegacyAPI
    public void copyToClipboard() {
        // Does nothing when the camera has no presentable.
        Presentable p = getPresentable();
        if (p != null) {
            p.getExperimentHost().copyToClipboard(toString());
        }
    }

    @Override
    public String toString() {
        // The default camera renders as "Camera:0,300,300,45,0".
        StringBuilder ret = new StringBuilder("Camera:");
        ret.append(formatNumber(x)).append(',');
        ret.append(formatNumber(y)).append(',');
        ret.append(formatNumber(z)).append(',');
        ret.append(formatNumber(Math.toDegrees(normalizeAngle(rotationX)))).append(',');
        ret.append(formatNumber(Math.toDegrees(normalizeAngle(rotationZ))));
        return ret.toString();
    }

    /**
     * Rounds to two decimals and drops ".0" for whole numbers: 12.346 becomes 1234.6, rounds to
     * 1235 and prints "12.35"; 300.0 prints "300".
     */
    private static String formatNumber(double value) {
        value = Math.round(value * 100.0) / 100.0;
        // For magnitudes beyond int range the cast saturates, the comparison fails and the double
        // form is printed.
        int i = (int) value;
        return value == i ? String.valueOf(i) : String.valueOf(value);
    }

    /**
     * Maps an angle into (-pi, pi]: 3pi/2 becomes -pi/2, and -pi becomes pi.
     */
    private static double normalizeAngle(double a) {
        a = a % (2.0 * Math.PI);
        if (a > Math.PI) {
            a = a - 2.0 * Math.PI;
        } else if (a <= -Math.PI) {
            a = a + 2.0 * Math.PI;
        }
        return a;
    }

}
