/*
 * Stand-in for the Aviatrix3D renderer library (org.j3d.aviatrix3d), which no registry serves. It keeps what it is given
 * and draws nothing.
 */
package org.j3d.aviatrix3d;

/** Triangle fans: the vertices in order, split into fans by the fan counts. */
public class TriangleFanArray extends VertexGeometry {
	private int[] fanCounts;
	private int numFans;

	public void setFanCount(int[] counts, int num) {
		fanCounts = counts;
		numFans = num;
	}
}
