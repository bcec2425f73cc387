/*
 * Mutable 4x4 affine transform stored as named fields, whose last column is named translateX/Y/Z.
 * Each call to translate, scale or rotateX/Y/Z multiplies a transform onto the left of the current
 * matrix, so the newest call acts last on a point and also moves the existing translation. Only
 * reset writes the bottom row.
 */
package com.miremex.engine.internal.drawing;

public class Matrix4 {
    public double m00;
    public double m01;
    public double m02;
    public double translateX;
    public double m10;
    public double m11;
    public double m12;
    public double translateY;
    public double m20;
    public double m21;
    public double m22;
    public double translateZ;
    public double m30;
    public double m31;
    public double m32;
    public double m33;

    public Matrix4(boolean loadIdentity) {
        this.reset(loadIdentity);
    }

    /**
     * Passing true gives the identity; passing false gives all zeros, m33 included.
     */
    public void reset(boolean loadIdentity) {
        double diag = loadIdentity ? 1 : 0;
        this.m00 = diag;
        this.m01 = 0;
        this.m02 = 0;
        this.translateX = 0;
        this.m10 = 0;
        this.m11 = diag;
        this.m12 = 0;
        this.translateY = 0;
        this.m20 = 0;
        this.m21 = 0;
        this.m22 = diag;
        this.translateZ = 0;
        this.m30 = 0;
        this.m31 = 0;
        this.m32 = 0;
        this.m33 = diag;
    }

    /**
     * Add translation (by x, y, z) to this matrix
     */
    public final void translate(double x, double y, double z) {
        // Adds to the translation column only; while the bottom row is (0,0,0,1), as reset(true)
        // leaves it, this equals left-multiplying by a translation.
        translateX += x;
        translateY += y;
        translateZ += z;
    }

    /**
     * Adds scale to this matrix.
     */
    public final void scale(double sx, double sy, double sz) {
        // Multiplies each whole row by its factor, translation included, and skips a factor of
        // exactly 1. For example, translate(2,0,0) then scale(3,1,1) leaves translateX at 6.
        if (sx != 1.0d) {
            m00 *= sx;
            translateX *= sx;
            m01 *= sx;
            m02 *= sx;
        }
        if (sy != 1.0d) {
            m11 *= sy;
            translateY *= sy;
            m10 *= sy;
            m12 *= sy;
        }
        if (sz != 1.0d) {
            m22 *= sz;
            translateZ *= sz;
            m20 *= sz;
            m21 *= sz;
        }
    }

    public final void rotateZ(double radians) {
        if (radians == 0.0d)
            return;
        double sin;
        double cos;
        cos = Math.cos(radians);
        sin = Math.sin(radians);
        // Row 0 is saved first because the new row 1 needs its old values, while row 1 is still
        // unchanged when row 0 is rewritten. Example: on the identity, rotateZ(PI/2) gives m01=-1
        // and m10=1, which turns (1,0,0) into (0,1,0).
        double lm00 = this.m00;
        double lm01 = this.m01;
        double lm02 = this.m02;
        double lm03 = this.translateX;
        this.m00 = cos * lm00 - sin * m10;
        this.m01 = cos * lm01 - sin * m11;
        this.m02 = cos * lm02 - sin * m12;
        this.translateX = cos * lm03 - sin * translateY;
        m10 = cos * m10 + sin * lm00;
        m11 = cos * m11 + sin * lm01;
        m12 = cos * m12 + sin * lm02;
        translateY = cos * translateY + sin * lm03;
    }

    public final void rotateX(double radians) {
        if (radians == 0.0d) {
            return;
        }

        // Same scheme as rotateZ, applied to rows 1 and 2: on the identity, PI/2 turns (0,1,0)
        // into (0,0,1).
        double lm10 = this.m10;
        double lm11 = this.m11;
        double lm12 = this.m12;
        double lm13 = this.translateY;

        double sin = Math.sin(radians);
        double cos = Math.cos(radians);

        this.m10 = cos * lm10 - sin * m20;
        this.m11 = cos * lm11 - sin * m21;
        this.m12 = cos * lm12 - sin * m22;
        this.translateY = cos * lm13 - sin * translateZ;

        m20 = cos * m20 + sin * lm10;
        m21 = cos * m21 + sin * lm11;
        m22 = cos * m22 + sin * lm12;
        translateZ = cos * translateZ + sin * lm13;
    }

    public final void rotateY(double radians) {
        if (radians == 0.0d) {
            return;
        }

        double lm00 = this.m00;
        double lm01 = this.m01;
        double lm02 = this.m02;
        double lm03 = this.translateX;

        double sin = Math.sin(radians);
        double cos = Math.cos(radians);

        // The signs differ from rotateZ and rotateX: on the identity, PI/2 turns (0,0,1) into
        // (1,0,0).
        this.m00 = cos * lm00 + sin * m20;
        this.m01 = cos * lm01 + sin * m21;
        this.m02 = cos * lm02 + sin * m22;
        this.translateX = cos * lm03 + sin * translateZ;

        m20 = cos * m20 - sin * lm00;
        m21 = cos * m21 - sin * lm01;
        m22 = cos * m22 - sin * lm02;
        translateZ = cos * translateZ - sin * lm03;
    }
}
