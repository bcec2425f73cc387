/*
 * Wraps a line shape as an obstacle and derives two values from it once, at construction: its
 * length and a direction vector.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;

import java.io.Serializable;

class PedObstacle implements Serializable {

    private static final long serialVersionUID = 1L;
    private PedLine shape;
    private Vector2D kinematics;
    private double size;

    protected PedObstacle(PedLine shape) {
		this.shape = shape;
        this.size = shape.getLength();
        this.kinematics = new Vector2D();
        // Builds the vector from vertex 0 to vertex 1, then normalizes it with the line's length
        // as argument. Later changes to the shape update neither size nor kinematics.
        kinematics.setFromPoints(shape.getVertex(0), shape.getVertex(1));
        kinematics.normalize(this.size);
    }

    protected final PedLine getShape() {
		return this.shape;
	}

	final PedPoint2D getVertex(int index) {
		return this.shape.getVertex(index);
	}

    private PedPoint2D[] getVertices() {
		return this.shape.getVertices();
	}

    final Vector2D getKinematics() {
		return this.kinematics;
	}

    final double getSize() {
		return this.size;
	}

    // Subclasses may override this to weigh the obstacle per pedestrian
    protected double getInfluence(Agent ped) {
        // Every obstacle counts fully for every pedestrian unless a subclass returns another
        // weight.
        return 1.0d;
    }

    @Override
    public String toString() {
        return this.shape.toString();
    }

}
