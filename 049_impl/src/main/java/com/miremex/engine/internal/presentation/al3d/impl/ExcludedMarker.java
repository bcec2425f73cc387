/*
 * Keeps a shared node under a marker transform group inside this node's transform group, and
 * detaches it while the node has no parent. setParent picks the state: gaining a parent calls
 * onDeactivate, which re-adds the cached child, and losing it (unless suspended) calls onActivate,
 * which caches the child and empties the group. A non-null cachedChild marks the detached state.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import javax.vecmath.Matrix4f;

import org.j3d.aviatrix3d.Node;
import org.j3d.aviatrix3d.NodeUpdateListener;
import org.j3d.aviatrix3d.SharedNode;
import org.j3d.aviatrix3d.TransformGroup;

/**
 * Holds a shared node under its own transform group. The content is detached
 * while the node has no parent and re-attached when it gets one.
 */
class ExcludedMarker extends TransformedNode {

	protected final TransformGroup markerGroup;
	private Node cachedChild = null;

	/**
	 * With a null node the marker group is never attached, stays empty, and cachedChild stays
	 * null.
	 */
	ExcludedMarker(SharedNode node, Matrix4f transform) {
		markerGroup = new TransformGroup();
		if (node != null) {
			markerGroup.setTransform(transform);
			markerGroup.addChild(node);
			transformGroup.addChild(markerGroup);
		}
	}

	@Override
	void setParent(ParentSlot parentSlot) {
		if (parentSlot == this.parent) return;
		if (parentSlot != null) {
			onDeactivate();
		}
		super.setParent(parentSlot);
		if (parentSlot == null && !isSuspended()) onActivate();
	}

	@Override
	void onActivate() {
		if (cachedChild != null) return;
		cachedChild = markerGroup.numChildren() > 0 ? markerGroup.getChild(0) : null;
		// A live group is changed inside the callback that boundsChanged schedules, not directly;
		// a group outside a live graph is emptied at once.
		if (markerGroup.isLive()) {
			markerGroup.boundsChanged(new NodeUpdateListener() {
				@Override
				public void updateNodeBoundsChanges(Object source) {
					markerGroup.removeAllChildren();
				}
				@Override
				public void updateNodeDataChanges(Object source) {}
			});
		} else markerGroup.removeAllChildren();

	}

	@Override
	void onDeactivate() {
		final Node child = this.cachedChild;
		if (child == null) return;
		this.cachedChild = null;
		if (markerGroup.isLive()) {
			markerGroup.boundsChanged(new NodeUpdateListener() {
				@Override
				public void updateNodeBoundsChanges(Object source) {
					markerGroup.removeAllChildren();
					markerGroup.addChild(child);
				}
				@Override
				public void updateNodeDataChanges(Object source) {}
			});
		} else {
			markerGroup.removeAllChildren();
			markerGroup.addChild(child);
		}
	}

}
