package com.miremex.engine.connectivity;

import com.miremex.engine.internal.InternalMessages;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.io.Serializable;

/**
 * Basic implementation of a named connectivity entity that can be destroyed.
 */
public abstract class ConnectivityBase implements Serializable {
	
	private static final long serialVersionUID = -8305985076036232734L;
	
	/** Entity name. */
	private final String name;
	/** Flag for destroyed entities. */
	private boolean destroyed = false;
	
	protected ConnectivityBase(String name) {
		this.name = name;
	}
	
	/**
	 * @return Entity name.
	 */
	public final String getName() {
		return name;
	}
	
	/**
	 * @return {@link String} basic description for the entity.
	 */
	protected final String describe() {
		// A null name is printed as "null".
		return name + " : " + getDetail();
	}
	
	/**
	 * @return {@link String} for more detailed description for the entity.
	 */
	protected abstract String getDetail();
	
	/**
	 * Destroys the entity.
	 * The call of this method has no effect if entity is already destroyed.
	 */
	public final void destroy() {
		if (!destroyed) {
			// Runs while the flag is still false, so checks inside onDestroy() still pass; if it
			// throws, the entity stays undestroyed and a later destroy() runs it again.
			onDestroy();
			destroyed = true;
		}
	}
	
	/**
	 * Destroy part of {@link #destroy()} implementation.
	 * It is executed before mark {@link #destroyed} as true.
	 */
	protected void onDestroy() {
		/* Default implementation does nothing. */
	}
	
	/**
	 * Checks that current entity is not destroyed.
	 * Throws exception otherwise.
	 */
	protected final void checkNotDestroyed() {
		if (destroyed) {
			// The message calls getDetail(), so subclasses must keep it working after destruction.
			throw new RuntimeException(SharedUtils.formatSafe(InternalMessages.DESTROYED_ENTITY, describe()));
		}
	}
	
	/**
	 * @return basic description for the entity.
	 */
	@Override
	public String toString() {
		return describe();
	}
	
}
