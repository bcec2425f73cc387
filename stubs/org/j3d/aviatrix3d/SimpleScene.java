/*
 * Stand-in for the Aviatrix3D renderer library (org.j3d.aviatrix3d), which no registry serves. It keeps what it is given
 * and draws nothing.
 */
package org.j3d.aviatrix3d;

/** A scene: the geometry to show, the view it is seen from and its background. */
public class SimpleScene {
	private Group renderedGeometry;
	private Viewpoint activeView;
	private Background activeBackground;
	private final ViewEnvironment viewEnvironment = new ViewEnvironment();

	public void setRenderedGeometry(Group root) {
		renderedGeometry = root;
	}

	public void setActiveView(Viewpoint view) {
		activeView = view;
	}

	public void setActiveBackground(Background bg) {
		activeBackground = bg;
	}

	public ViewEnvironment getViewEnvironment() {
		return viewEnvironment;
	}
}
