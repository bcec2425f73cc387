/*
 * Stand-in for the Aviatrix3D renderer library (org.j3d.aviatrix3d), which no registry serves. It keeps what it is given
 * and draws nothing.
 */
package org.j3d.aviatrix3d;

/**
 * Base of everything in the scene graph. There is no render pass, so no object is ever live and
 * the callers write to it directly; a listener handed to {@link #boundsChanged} or
 * {@link #dataChanged} is called at once with this object, as a render pass would at its frame.
 */
public class SceneGraphObject {
	private Object userData;

	public void setUserData(Object data) {
		userData = data;
	}

	public Object getUserData() {
		return userData;
	}

	public boolean isLive() {
		return false;
	}

	public void boundsChanged(NodeUpdateListener listener) {
		listener.updateNodeBoundsChanges(this);
	}

	public void dataChanged(NodeUpdateListener listener) {
		listener.updateNodeDataChanges(this);
	}
}
