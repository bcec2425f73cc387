package com.miremex.engine.connectivity;

import com.miremex.engine.internal.Messages;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.io.Serializable;

/**
 * A superclass for connectivity classes. Implements boilerplate methods that are common for all of them.
 */
@Deprecated
public abstract class ConnectivityBase implements Serializable {

	private static final long serialVersionUID = -8305985076036232734L;

	/**
	 * This object name
	 */
	private final String name;

	/**
	 * If true, provides that no further usage of this object is allowed
	 */
	private boolean destroyed = false;

	/**
	 * Basic constructor
	 */
	protected ConnectivityBase(String name) {
		this.name = name;
	}

	/**
	 * Returns the name of this object specified on creation
	 */
	public final String getName() {
		return name;
	}

	/**
	 * Concats "[name] : [details]"
	 */
	protected final String describe() {
		return name + " : " + getDetails();
	}

	/**
	 * Should return details for use in error messages
	 */
	protected abstract String getDetails();

	/**
	 * Makes the object unusable. After destroy() the object is not allowed to be used
	 */
	public final void destroy() {
		if (!destroyed) {
			// The flag is set only after onDestroy() returns. If it throws, the object stays
			// usable and destroy() can run it again. While it runs, checkNotDestroyed() still
			// passes.
			onDestroy();
			destroyed = true;
		}
	}

	/** 
	 * Called on destroying within {@link #destroy()}.
	 *
	 * Should be overridden rather than {@link #destroy()}
	 */
	protected void onDestroy() {
	}

	/**
	 * Throws an exception if destroy has been called on this. 
	 * Should be called at the beginning of each public method, except for {@link #destroy()}
	 */
	protected final void checkNotDestroyed() {
		// The message calls describe(), so getDetails() must still work after onDestroy() has run.
		if (destroyed)
			throw new RuntimeException(SharedUtils.formatSafe(Messages.OBJECT_DESTROYED, describe()));
	}

	@Override
	public String toString() {
		// This calls the subclass's getDetails(), so it can fail if that does.
		return describe();
	}
}
