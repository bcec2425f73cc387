package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.List;

/**
 * A markup element placed on a {@link Level} (level gates, cranes, ...): the level initializes it,
 * and it is drawn by the browser from the properties it marks changed.
 */
public abstract class AbstractLevelMarkup extends MarkupShape implements LevelMarkup {
	private static final long serialVersionUID = 2718526512440958177L;

	private Level level;

	/** The properties marked changed since they were last sent. */
	private transient int dirtyFlags;

	protected AbstractLevelMarkup() {
	}

	protected AbstractLevelMarkup(Agent owner, ShapeDrawMode drawMode, boolean clickable) {
		super(owner, drawMode, clickable);
	}

	@Override
	public Level getLevel() {
		return level;
	}

	@MireMexInternalAPI
	@Override
	public void setLevel(Level level) {
		this.level = level;
	}

	@Override
	protected AbstractMarkupAggregator<?> getAggregator() {
		return level;
	}

	@MireMexInternalAPI
	@Override
	public void initializeInternal() {
		doInitialize();
	}

	/** Initializes the element; subclasses derive their geometry after calling this. */
	void doInitialize() {
		initialize();
	}

	/** The name qualified by the names of the agents owning the element. */
	public String getFullName() {
		return getQualifiedName();
	}

	/** The z of the level the element stands on (0 outside any level). */
	@MireMexInternalAPI
	public double getOutsideLevelZ() {
		return level == null ? 0 : level.getZ();
	}

	void markDirty(int flags) {
		dirtyFlags |= flags;
	}

	boolean isDirty(int flags) {
		return (dirtyFlags & flags) != 0;
	}

	/** The element type the browser draws. */
	protected String getMarkupType() {
		return getClass().getSimpleName();
	}

	/** The attributes of the element's browser (SVG) element; subclasses add theirs. */
	protected void fillSvgAttributes(List<String> attributeNames, List<String> attributeValues) {
	}

	/** The changed properties sent to the browser; subclasses add theirs. */
	protected void collectPresentationProperties(List<String> names, List<String> values) {
	}

	/** Drawn by the browser, not on a Java2D panel. */
	@Override
	public void draw(Panel panel, Graphics2D g2d, AffineTransform at, boolean isSelected) {
	}
}
