package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.presentation.Element3D_xjal;

import org.j3d.aviatrix3d.Geometry;
import org.j3d.aviatrix3d.Node;
import org.j3d.aviatrix3d.NodeUpdateListener;
import org.j3d.aviatrix3d.SceneGraphObject;

abstract class ShapeElement3D extends Element3D_xjal implements NodeUpdateListener
{
	abstract Node createNode();

	/**
	 * @return current node binding for shape element
	 */
	final TransformedGroup getBinding()
	{
		return nodeBinding;
	}

	/**
	 * Binds this shape to given node
	 *
	 * @param parent parent node to bind shape to in scene graph
	 */
	void setBinding(TransformedGroup parent)
	{
		// Rebinding to the same parent does nothing, so the node is never added twice.
		if (parent == nodeBinding)
		{
			return;
		}

		if (nodeBinding != null)
		{
			// Removal passes what createNode returns, so it must return the same node instance
			// that was added.
			nodeBinding.removeNode(createNode());
		}
		nodeBinding = parent;
		if (nodeBinding != null)
		{
			nodeBinding.addNode(createNode());
		}
	}

	protected TransformedGroup nodeBinding;

	/**
	 * Called with the changed object, either from the scene-graph callback or directly. Overrides
	 * compare the argument with their own nodes.
	 */
	public void updateNodeBoundsChanges(Object nodeCamera)
	{
	}

	public void updateNodeDataChanges(Object nodeCamera)
	{
	}


	/**
	 * Modifies bounds of scene graph nodes
	 *
	 * @param node node with modified bounds
	 */
	final void notifyBoundsChanged(Node node)
	{
		// live nodes are changed through the scene graph callback, others immediately
		if (node.isLive())
		{
			node.boundsChanged(this);
		}
		else
		{
			updateNodeBoundsChanges(node);
		}
	}

	/**
	 * Modifies bounds of geometry nodes
	 *
	 * @param geometry node with modified bounds
	 */
	final void notifyGeometryBounds(Geometry geometry)
	{
		// Live geometry may only be changed inside the scene-graph callback; geometry that is not
		// live is updated immediately.
		if (geometry.isLive())
		{
			geometry.boundsChanged(this);
		}
		else
		{
			updateNodeBoundsChanges(geometry);
		}
	}

	/**
	 * Modifies inner data of scene graph nodes
	 *
	 * @param node node with modified data
	 */
	final void notifyDataChanged(SceneGraphObject node)
	{
		// live nodes are changed through the scene graph callback, others immediately
		if (node.isLive())
		{
			node.dataChanged(this);
		}
		else
		{
			updateNodeDataChanges(node);
		}
	}
}
