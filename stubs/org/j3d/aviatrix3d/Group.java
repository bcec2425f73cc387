/*
 * Stand-in for the Aviatrix3D renderer library (org.j3d.aviatrix3d), which no registry serves. It keeps what it is given
 * and draws nothing.
 */
package org.j3d.aviatrix3d;

import java.util.ArrayList;
import java.util.List;

public class Group extends Node {
	private final List<Node> children = new ArrayList<Node>();

	public void addChild(Node child) {
		children.add(child);
	}

	public void removeChild(Node child) {
		children.remove(child);
	}

	public void removeAllChildren() {
		children.clear();
	}

	public int numChildren() {
		return children.size();
	}

	public Node getChild(int index) {
		return children.get(index);
	}

	public Node[] getAllChildren() {
		return children.toArray(new Node[children.size()]);
	}
}
