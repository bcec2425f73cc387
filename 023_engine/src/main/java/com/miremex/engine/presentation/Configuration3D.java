package com.miremex.engine.presentation;

import com.miremex.engine.internal.AnalysisMessages;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.drawing.ColorCommand;
import com.miremex.engine.internal.drawing.RenderVisitor;
import com.miremex.engine.internal.drawing.GradientCommand;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * Configuration properties that, while part of a 3D model,
 * are not bound to a particular scene or space, and are rather considered to be
 * "scene for the scene" components: currently those are background color and grid.
 */
public class Configuration3D implements Serializable {

	private static final long serialVersionUID = -58493464655540774L;

	private Color gridColor = null;
	private Color backgroundColor = Color.lightGray;
	private float gridSpacing = 100f;

	// internal
	private final ShapeTopLevelPresentationGroup group;
	/**
	 * Dirty flags are transient; readObject sets them again so a deserialized configuration
	 * resends its grid and background.
	 */
	private transient boolean gridDirty = true;
	private transient boolean backgroundDirty = true;

	Configuration3D(ShapeTopLevelPresentationGroup group) {
		this.group = group;
	}

	/**
	 * Returns the grid color.
	 */
	public Color getGridColor() {
		return gridColor;
	}

	/**
	 * Defines the 3D grid color. Grid is a set of lines drawn on the OXY-plane.
	 * To hide the grid, pass {@code null} argument to this method.
	 */
	public void setGridColor(Color gridColor) {
		if (EngineUtils.isEqual(gridColor, this.gridColor)) return;
		this.gridColor = gridColor;
		gridDirty = true;
	}

	/**
	 * Returns the background color.
	 */
	public Color getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * Defines scene background color.
	 */
	public void setBackgroundColor(Color backgroundColor) {
		if (backgroundColor == null) throw new IllegalArgumentException(AnalysisMessages.NULL_BACKGROUND_COLOR);
		if (EngineUtils.isEqual(backgroundColor, this.backgroundColor)) return;
		this.backgroundColor = backgroundColor;
		gridDirty = true; // grid must contain background color
		backgroundDirty = true;
	}

	final void applyTo(Panel panel, boolean force) {
		RenderVisitor wr = panel.getWorld3D();
		// Commands are sent only when a world exists, force is false and the group is shown on
		// this panel. Otherwise the flags stay set and a later call sends them.
		if (wr != null && !(force || !Shape3D.isOnPanel(group, panel))) {
			if (gridDirty) {
				// A null grid color sends a command with null colors, which hides the grid.
				Color gc = null;
				Color bc = null;
				float gs = 10f;
				if ((gc = gridColor) != null) {
					bc = backgroundColor;
					gs = gridSpacing;
					// A NaN or infinite spacing is handled like a hidden grid: null color and
					// spacing 10.
					if (Float.isNaN(gs) || Float.isInfinite(gs)) {
						gc = null;
						gs = 10f;
					}
				}
				wr.visit(new GradientCommand(gc, bc, gs));
				gridDirty = false;
			}
			if (backgroundDirty) {
				wr.visit(new ColorCommand(backgroundColor));
				backgroundDirty = false;
			}
		}
	}

	final void invalidate() {
		gridDirty = true;
		backgroundDirty = true;
	}

	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		ois.defaultReadObject();
		invalidate();
	}
}
