package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.internal.AnalysisMessages;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.presentation.UsdElement;

import java.io.Serializable;

public abstract class AbstractMarkup implements Serializable, UsdElement {
	private static final long serialVersionUID = 3610361678816800383L;

	protected boolean visible = true;
	protected boolean initialized = false;
	
	private static double offsetTolerance = 0.0001;
	
	private static double minTolerance = 1e-8; // Precision of 1 mm for a distance of 100 km should be enough for everybody

	
	abstract void initialize();
	
	final void requireInitialized() {
		if(!initialized) {
			throw error(AnalysisMessages.NOT_INITIALIZED);
		}
	}

	final void requireNotInitialized() {
		if(initialized) {
			throw error(AnalysisMessages.ALREADY_INITIALIZED);
		}
	}
	
	/**
	 * The element is frozen once initialized: its shape can no longer change.
	 */
	final void checkFrozen() {
		requireInitialized();
	}

	final void checkNotFrozen() {
		requireNotInitialized();
	}

	public abstract Agent getSpace();

	public abstract RuntimeException error(String pattern);

	/**
	 * The name of this element: the name of the field that holds it in its space.
	 */
	public String getName() {
		return EngineUtils.describeMarkup(this);
	}
	
	public void setVisible(boolean b) {
		visible = b;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	/**
	 * Builds what the element derives from the aggregator holding it (its network, ground, ...);
	 * called when that aggregator is initialized. By default does nothing.
	 */
	protected void prepare() {
	}

	/**
	 * Called when the visibility of the aggregator holding this element changes; by default does nothing.
	 */
	protected void onVisibilityChanged() {
	}

	protected void onInitialized() {
		// by default, do nothing; subclasses may override
	}

	/**
	 * Visible only when the element is visible and its aggregator, if it has one, is visible too.
	 */
	protected final boolean isEffectivelyVisible() {
		if (!isVisible()) {
			return false;
		} else {
			AbstractMarkupAggregator<?> aggregator = getAggregator();
			if (aggregator != null && !aggregator.isVisible()) {
				return false;
			}
		}
		return true;
	}

	@MireMexCustomProposalPriority(-2)
	public void updateDynamicProperties(boolean updateComputedProperties) {
		// by default, do nothing; subclasses may override if an update is worthwhile
	}
	
	protected abstract AbstractMarkupAggregator<?> getAggregator();

	/** The ids of the markup elements' prims in the omniverse (USD) stage; the first is 1. */
	private static final java.util.concurrent.atomic.AtomicLong USD_IDS = new java.util.concurrent.atomic.AtomicLong();

	/** The element's prim id, 0 until asked for. */
	private transient long usdId;

	@Override
	public long getOrGenerateUSDId() {
		if (usdId == 0) {
			usdId = USD_IDS.incrementAndGet();
		}
		return usdId;
	}
}
