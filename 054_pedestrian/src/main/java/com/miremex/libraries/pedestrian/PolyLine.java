package com.miremex.libraries.pedestrian;

import java.io.Serializable;

/**
 * Polyline over a vertex array that is kept as given, not copied. Edits to the caller's array show
 * up here.
 */
final class PolyLine implements Serializable {

    private static final long serialVersionUID = 1L;

    private PedPoint2D[] vertices;
	private boolean closed;

	protected PolyLine(PedPoint2D[] vertices, boolean closed) {
		set(vertices, closed);
    }

	final boolean isClosed() {
		return this.closed;
    }

    public final PedPoint2D[] getVertices() {
        return this.vertices;
    }

    public final PedPoint2D getVertex(int index) {
		return this.vertices[index];
    }

    private void copyFrom(PolyLine clone) {
		set(clone.getVertices(), clone.isClosed());
    }

	private void set(PedPoint2D[] vertices, boolean closed) {
		this.closed = closed;
		this.vertices = vertices;
    }

    /**
     * Sums consecutive segments only; no segment from the last vertex back to the first is added,
     * whatever the closed flag says. For example, (0,0), (3,4), (3,10) gives 5 + 6 = 11. Fewer
     * than two vertices give 0.
     */
    public final double getLength() {
		double length = 0.0;
		for (int i = 1; i < this.vertices.length; i++) {
			final PedPoint2D u = this.vertices[i - 1];
			final PedPoint2D v = this.vertices[i];
			final double segmentLength = GeometryHelper.distance(u, v);
			length += segmentLength;
		}
		return length;
    }

	/** The segments between the vertices, with the one back to the first vertex if closed */
	final int getSegmentCount() {
		if (this.vertices.length < 2)
			return 0;
		return this.closed ? this.vertices.length : this.vertices.length - 1;
	}
}
