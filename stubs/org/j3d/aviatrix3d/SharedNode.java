/*
 * Stand-in for the Aviatrix3D renderer library (org.j3d.aviatrix3d), which no registry serves. It keeps what it is given
 * and draws nothing.
 */
package org.j3d.aviatrix3d;

/** Holds one child that may be shared by several SharedNodes. */
public class SharedNode extends Node {
	private Node child;

	public void setChild(Node node) {
		child = node;
	}

	public Node getChild() {
		return child;
	}
}
