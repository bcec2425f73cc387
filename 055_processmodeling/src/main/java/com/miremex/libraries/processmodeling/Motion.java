package com.miremex.libraries.processmodeling;

import java.io.Serializable;

/**
 * Uniform motion from a start point. Starting at 5 at time 2 with speed 3, the position at time 4
 * is 11.
 */
final class Motion implements Serializable {
    private static final long serialVersionUID = 1L;

    final double startTime;
    final double startPosition;

    /**
     * @param startTime     Time motion starts.
     * @param startPosition Start position of motion.
     */
    Motion(double startTime, double startPosition) {
        this.startPosition = startPosition;
        this.startTime = startTime;
    }

    /**
     * Calculates position any time along motion.
     *
     * @param time  Time to get motion position for.
     * @param speed Speed to move with.
     */
    final double positionAt(double time, double speed) {
        // Infinite time returns the start position rather than an infinite or NaN value.
        if (Double.isInfinite(time)) {
            return startPosition;
        }
        double dt = time - startTime;
        return startPosition + speed * dt;
    }
}
