package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.internal.AnalysisMessages;
import com.miremex.engine.internal.EngineUtils;

import java.io.Serializable;
import java.util.stream.Stream;

/**
 * An aggregator of markup elements (e.g., {@link Area} or {@link Ground})
 * 
 *
 * @param <T> type of the owner of the aggregator and elements contained in it
 */
public abstract class AbstractMarkupAggregator<T> implements Serializable {
	private static final long serialVersionUID = 9038944039254101062L;
	
	/**
	 * Transient and restored by custom serialization. The constructor rejects null, so it is set
	 * after construction.
	 */
	@MireMexCustomSerialization
	protected transient T owner;
	protected final String name;
	protected boolean visible = true;
	protected boolean alwaysVisible = true;
	
	protected AbstractMarkupAggregator(T owner, String name) {
		if(owner == null) {
			throw EngineUtils.runtimeError(AnalysisMessages.ARGUMENT_IS_NULL, new Object[]{"owner"});
		}
		this.owner = owner;
		this.name = name;
	}
	
	protected boolean active = true;
	protected boolean locked;
	private boolean initialized;

	/**
	 * Should be called once all the elements have been added: checks the owner, then the
	 * aggregator can no longer be changed.
	 */
	public void initialize() {
		requireNotInitialized();
		checkOwner();
		getMarkups().forEach(AbstractMarkup::prepare);
		initialized = true;
		afterInitialize();
	}

	/**
	 * Called by initialize() before the aggregator is frozen.
	 */
	void checkOwner() {
	}

	/**
	 * Called by initialize() once the aggregator is frozen.
	 */
	void afterInitialize() {
	}

	/**
	 * The markup elements held by this aggregator.
	 */
	Stream<? extends AbstractMarkup> getMarkups() {
		return Stream.empty();
	}

	final void requireInitialized() {
		if(!initialized) {
			throw EngineUtils.runtimeError(AnalysisMessages.NOT_INITIALIZED, new Object[0]);
		}
	}

	final void requireNotInitialized() {
		if(initialized) {
			throw EngineUtils.runtimeError(AnalysisMessages.ALREADY_INITIALIZED, new Object[0]);
		}
	}

	/**
	 * The error names this aggregator; it goes through the owner when that is an agent.
	 */
	RuntimeException error(String msg) {
		String qualifiedMessage = getName() + " : " + msg;
		return owner instanceof Agent ? ((Agent) owner).error(qualifiedMessage) : EngineUtils.runtimeError(qualifiedMessage);
	}

	final RuntimeException formatError(String messageFormat, Object... args) {
		return error(String.format(messageFormat, args));
	}

	public T getOwner() {
		return owner;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * onVisibilityChanged runs only on an actual change; setting the current value does nothing.
	 */
	public void setVisible(boolean visible) {
    	if(visible == this.visible) {
    		return;
    	}
		this.visible = visible;
		onVisibilityChanged();
	}
	
	void onVisibilityChanged() {
		getMarkups().forEach(AbstractMarkup::onVisibilityChanged);
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	/**
	 * With alwaysVisible false, contents are hidden in animation mode whatever visible says.
	 * isAllowedFor is the same test without the visible flag.
	 */
	final boolean isVisibleFor(boolean animationMode) {
		return visible && (alwaysVisible || !animationMode);
	}
	
	final boolean isAllowedFor(boolean animationMode) {
		return alwaysVisible || !animationMode;
	}
}
