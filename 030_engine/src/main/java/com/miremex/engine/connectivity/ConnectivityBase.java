package com.miremex.engine.connectivity;

import com.miremex.engine.internal.fg;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.io.Serializable;

/**
 * Base class for connectivity objects.
 */
@Deprecated
public abstract class ConnectivityBase implements Serializable {

    private static final long serialVersionUID = -8305985076036232734L;

    private final String name;
    private boolean destroyed = false;

    protected ConnectivityBase(String name) {this.name = name;}

    /**
     * Connectivity object display name for run-time (IDE) and messages
     * @return connectivity object display name
     */
    public final String getName() {return name;}

    /**
     * Returns connectivity object description for Java error messages.
     * @return connectivity object description.
     */
    final protected String describe() {return name + " : " + details();}

    protected abstract String details();

    public final void destroy() {
        // The flag is set only after onDestroy returns, so the hook runs once; if it throws, a
        // later destroy() calls it again.
        if (!destroyed) {
            onDestroy();
            destroyed = true;
        }
    }

    /**
     * Destroy hook.
     */
    protected void onDestroy() {
    }

    /**
     * Call before use. The error message calls details(), so details() must still work after
     * destruction.
     */
    protected final void checkNotDestroyed() {
        if (destroyed) {
            throw new RuntimeException(SharedUtils.formatSafe(fg.ll, describe()));
        }
    }

    @Override
    public String toString() {
        return describe();
    }
}
