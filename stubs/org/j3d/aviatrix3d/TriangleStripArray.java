/*
 * Stand-in for the Aviatrix3D renderer library (org.j3d.aviatrix3d), which no registry serves. It keeps what it is given
 * and draws nothing.
 */
package org.j3d.aviatrix3d;

/** Triangle strips: the vertices in order, split into strips by the strip counts. */
public class TriangleStripArray extends VertexGeometry {
	private int[] stripCounts;
	private int numStrips;

	public void setStripCount(int[] counts, int num) {
		stripCounts = counts;
		numStrips = num;
	}
}
