/*
 * Stand-in for the Aviatrix3D renderer library (org.j3d.aviatrix3d.output.graphics), which no registry serves. It keeps what it is given
 * and draws nothing.
 */
package org.j3d.aviatrix3d.output.graphics;

import java.awt.Canvas;
import java.awt.Component;

import javax.swing.JPanel;

import org.j3d.aviatrix3d.pipeline.graphics.GraphicsOutputDevice;

/**
 * An output surface: an empty AWT component (a lightweight Swing panel or a heavyweight canvas)
 * standing where the OpenGL drawing would be.
 */
public abstract class BaseSurface implements GraphicsOutputDevice {
	private final Component component;

	protected BaseSurface(boolean lightweight) {
		component = lightweight ? new JPanel() : new Canvas();
	}

	@Override
	public Object getSurfaceObject() {
		return component;
	}

	@Override
	public void dispose() {
	}
}
