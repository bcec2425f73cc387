package com.miremex.engine.markup;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.internal.AnalysisMessages;
import com.miremex.engine.internal.EngineUtils;

import java.io.Serializable;

/**
 * Parent class of objects that are contained within some shape
 * 
 *
 * @param <OWNER> the exact class of the shape that owns this object
 */
public abstract class AbstractMarkupSubunit<OWNER extends MarkupShape> implements Serializable {
	private static final long serialVersionUID = 493686584729043501L;
	
	/**
	 * Transient and restored by custom serialization. It stays null until setOwner runs.
	 */
	@MireMexCustomSerialization
	transient OWNER owner;
	
	/**
	 * The owner can be set only once, and only to a non-null shape. A second call throws, even
	 * with the same owner.
	 */
	void setOwner(OWNER owner) {
		if(owner == null) {
    		throw EngineUtils.runtimeError(AnalysisMessages.ARGUMENT_IS_NULL, new Object[]{"owner"});
    	}
		if(this.owner != null) {
    		throw EngineUtils.runtimeError("This space markup element is already contained in some area/node: %s", new Object[]{owner.getName()});
    	}
		this.owner = owner;
	}
	
	/**
	 * Called once the owner is initialized and placed (on its ground); by default does nothing.
	 */
	void onOwnerSet() {
	}

	public OWNER getOwner() {
		return owner;
	}
	
	/**
	 * Just calls {@link EngineUtils#getObjectName(Object)} for this object
	 */
	public String getName() {
		return EngineUtils.describeSubunit(this);
	}
}
