/*
 * Stand-in for the Aviatrix3D renderer library (org.j3d.aviatrix3d), which no registry serves. It keeps what it is given
 * and draws nothing.
 */
package org.j3d.aviatrix3d;

/** Called back by {@link SceneGraphObject#boundsChanged} and {@link SceneGraphObject#dataChanged}. */
public interface NodeUpdateListener {
	void updateNodeBoundsChanges(Object src);

	void updateNodeDataChanges(Object src);
}
