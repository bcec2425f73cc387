/*
 * Named base for destroyable objects: subclasses supply details() for describe() and toString(),
 * may override onDestroy() for cleanup, and call checkNotDestroyed() to reject use after destroy()
 * has completed.
 */
package com.miremex.engine.connectivity;

import com.miremex.engine.internal.dk;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.io.Serializable;

@Deprecated
public abstract class ConnectivityBase implements Serializable {

	private static final long serialVersionUID = -8305985076036232734L;

	private final String name;
	private boolean destroyed = false;

	protected ConnectivityBase(final String name) {
		this.name = name;
	}

	public final String getName() {
		return name;
	}

	protected final String describe() {
		return name + " : " + details();
	}

	protected abstract String details();

	public final void destroy() {
		if (!destroyed) {
			onDestroy();
			// Set only after onDestroy() returns, so if it throws, the object stays live and a
			// later destroy() calls onDestroy() again.
			destroyed = true;
		}
	}

	protected void onDestroy() {
		// NOP
	}

	/** Throws if this object has already been destroyed. */
	protected final void checkNotDestroyed() {
		if (destroyed) {
			throw new RuntimeException(
				SharedUtils.formatSafe(
					dk.ia,
					describe()
				)
			);
		}
	}

	@Override
	public String toString() {
		return describe();
	}

}
