/*
 * Mutable node whose public fields carry numbering, flags, a label and parent and next links;
 * toString returns the label, and both create factories store their index argument as the id.
 */
package com.miremex.ui;

public class TreeNode {
	public int id;
	public int level;
	public int index;
	public int count;
	public int flags;
	public String label;
	public TreeNode parent;
	public TreeNode next;

	public Object getData() {
		return null;
	}

	public TreeNode() {
	}

	public TreeNode(int id) {
		this(id, null);
	}

	public TreeNode(int id, String label) {
		this.id = id;
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}

	public static TreeNode create(int index, String label) {
		return new TreeNode(index, label);
	}

	public static TreeNode create(int index) {
		return create(index, null);
	}
}
