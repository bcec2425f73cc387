/*
 * Holds a 4x4 matrix of doubles, stored row by row in fields named mRC, and changes it in place
 * through translate, scale and rotations about the X, Y and Z axes. Each operation multiplies one
 * elementary transform onto the left of the current matrix, so it is applied after the transforms
 * already recorded. Row 3 is set only by reset.
 */
package com.miremex.engine.presentation;

class Transform3D {

    public double m00, m01, m02, m03;
    public double m10, m11, m12, m13;
    public double m20, m21, m22, m23;
    public double m30, m31, m32, m33;

    public Transform3D(boolean identity) {
        reset(identity);
    }

    /**
     * With identity false every entry, including m33, becomes 0; with true only the four diagonal
     * entries are 1.
     */
    public void reset(boolean identity) {
        m00 = (identity ? 1 : 0);
        m01 = 0;
        m02 = 0;
        m03 = 0;
        m10 = 0;
        m11 = (identity ? 1 : 0);
        m12 = 0;
        m13 = 0;
        m20 = 0;
        m21 = 0;
        m22 = (identity ? 1 : 0);
        m23 = 0;
        m30 = 0;
        m31 = 0;
        m32 = 0;
        m33 = (identity ? 1 : 0);
    }

    public final void translate(double dx, double dy, double dz) {
        // Adding straight to the translation column equals a left multiply by a translation only
        // while row 3 is 0,0,0,1, as reset(true) leaves it.
        m03 += dx;
        m13 += dy;
        m23 += dz;
    }

    public final void scale(double sx, double sy, double sz) {

        // Each factor scales a whole row, including its translation entry, so earlier translations
        // are scaled too: translate(3,0,0) followed by scale(2,1,1) leaves m03 at 6. A factor of
        // exactly 1 skips that row.
        if (sx != 1) {
            m00 *= sx;
            m03 *= sx;
            m01 *= sx;
            m02 *= sx;
        }
        if (sy != 1) {
            m11 *= sy;
            m13 *= sy;
            m10 *= sy;
            m12 *= sy;
        }
        if (sz != 1) {
            m22 *= sz;
            m23 *= sz;
            m20 *= sz;
            m21 *= sz;
        }
    }

    public final void rotateZ(double rz) {
        // Only an angle of exactly zero returns early; any other angle, even a full turn, goes
        // through sin and cos and can add rounding error.
        if (rz == 0) {
            return;
        }
        final double sinZ = Math.sin(rz);
        final double cosZ = Math.cos(rz);

        // Row 0 is saved before it is overwritten because the new row 1 needs the old row 0. For
        // example, rotateZ(PI/2) on the identity gives about m00 0, m01 -1, m10 1, m11 0, which
        // maps (1,0,0) to (0,1,0).
        double temp00 = m00;
        double temp01 = m01;
        double temp02 = m02;
        double temp03 = m03;
        m00 = cosZ * temp00 - sinZ * m10;
        m01 = cosZ * temp01 - sinZ * m11;
        m02 = cosZ * temp02 - sinZ * m12;
        m03 = cosZ * temp03 - sinZ * m13;
        m10 = sinZ * temp00 + cosZ * m10;
        m11 = sinZ * temp01 + cosZ * m11;
        m12 = sinZ * temp02 + cosZ * m12;
        m13 = sinZ * temp03 + cosZ * m13;
    }

    public final void rotateX(double ax) {
        if (ax == 0) {
            return;
        }
        final double sinX = Math.sin(ax);
        final double cosX = Math.cos(ax);

        // Only rows 1 and 2 are mixed, and the old row 1 is kept in temps for computing the new
        // row 2.
        double temp10 = m10;
        double temp11 = m11;
        double temp12 = m12;
        double temp13 = m13;
        m10 = cosX * temp10 - sinX * m20;
        m11 = cosX * temp11 - sinX * m21;
        m12 = cosX * temp12 - sinX * m22;
        m13 = cosX * temp13 - sinX * m23;
        m20 = sinX * temp10 + cosX * m20;
        m21 = sinX * temp11 + cosX * m21;
        m22 = sinX * temp12 + cosX * m22;
        m23 = sinX * temp13 + cosX * m23;
    }

    public final void rotateY(double ay) {
        if (ay == 0) {
            return;
        }
        final double sinY = Math.sin(ay);
        final double cosY = Math.cos(ay);

        // Row 0 gains sin times row 2 and row 2 loses sin times the saved row 0, which is the sign
        // pattern of a rotation about Y.
        double temp00 = m00;
        double temp01 = m01;
        double temp02 = m02;
        double temp03 = m03;
        m00 = cosY * temp00 + sinY * m20;
        m01 = cosY * temp01 + sinY * m21;
        m02 = cosY * temp02 + sinY * m22;
        m03 = cosY * temp03 + sinY * m23;
        m20 = cosY * m20 - sinY * temp00;
        m21 = cosY * m21 - sinY * temp01;
        m22 = cosY * m22 - sinY * temp02;
        m23 = cosY * m23 - sinY * temp03;
    }
}
