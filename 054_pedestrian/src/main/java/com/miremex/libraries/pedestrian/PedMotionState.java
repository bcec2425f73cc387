package com.miremex.libraries.pedestrian;

import java.io.Serializable;

/**
 * The motion limits a pedestrian's extension keeps for the current step: whether a speed limit
 * holds and its distance, the speed scale, and the from/to velocity vectors.
 */
final class PedMotionState implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean valid;
	private double distance;
	private double scale;
	private Vector2D from;
	private Vector2D to;

	/**
	 * The vectors must exist before reset(), which writes into them.
	 */
	PedMotionState() {
        this.from = new Vector2D(0.0, 0.0);
        this.to = new Vector2D(1.0, 1.0);
        reset();
    }

	final boolean isValid() {
		return this.valid;
    }

	final void setValid(boolean valid) {
		this.valid = valid;
    }

	final double getDistance() {
		return this.distance;
    }

	final void setDistance(double distance) {
		this.distance = distance;
    }

	final double getScale() {
		return this.scale;
    }

	final void setScale(double scale) {
		this.scale = scale;
    }

	final Vector2D getFrom() {
		return this.from;
    }

	final Vector2D getTo() {
        return this.to;
    }

	/**
	 * Distance starts at MAX_VALUE so that any measured distance is smaller, and scale 1.0 leaves
	 * values unchanged. The vectors are reset in place, so existing references to them keep
	 * working.
	 */
	final void reset() {
		this.valid = false;
        this.distance = Double.MAX_VALUE;
        this.scale = 1.0;
        this.from.set(0.0, 0.0);
        this.to.set(1.0, 1.0);
    }

}
