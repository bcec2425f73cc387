/*
 * Stand-in for the Aviatrix3D renderer library (org.j3d.aviatrix3d.management), which no registry serves. It keeps what it is given
 * and draws nothing.
 */
package org.j3d.aviatrix3d.management;

import org.j3d.aviatrix3d.ApplicationUpdateObserver;

/** Runs the frames of the displays added to it. */
public interface RenderManager {
	void setMinimumFrameInterval(int millis);

	void setApplicationObserver(ApplicationUpdateObserver observer);

	void addDisplay(SingleDisplayCollection display);

	void removeDisplay(SingleDisplayCollection display);

	void setEnabled(boolean state);

	void shutdown();
}
