/*
 * Lists the eight compass directions, each carrying a fixed angle set once in the constructor and
 * read back by getAngle; NORTH is 0.0 and SOUTH is Math.PI.
 */
package com.miremex.engine;

/*
 * Direction of object located in cell of cellular space.
 */
public enum CellDirection {
    NORTH(0.0),
    EAST(1.5707963267948966),
    SOUTH(Math.PI),
    WEST(4.71238898038469),
    NORTHEAST(0.7853981633974483),
    SOUTHEAST(2.356194490192345),
    SOUTHWEST(3.9269908169872414),
    NORTHWEST(5.497787143782138),
    ;

    private double angle;

    CellDirection(double angle) {
        this.angle = angle;
    }

    public double getAngle() {
        return angle;
    }
}
