/*
 * Base for named objects that can be torn down once: subclasses supply getDetails for the "name :
 * details" text used by toString and error messages, and onDestroy for teardown, while
 * checkNotDestroyed lets them reject use after destroy.
 */
package com.miremex.engine.connectivity;

import com.miremex.engine.internal.EngineMessages;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.io.Serializable;

@Deprecated
public abstract class ConnectivityBase implements Serializable {
    private final static long serialVersionUID = -8305985076036232734L;
    private final String name;
    private boolean destroyed = false;
    
    protected ConnectivityBase(String name) {
        this.name = name;
    }
    
    public final String getName() {
        return name;
    }
    
    @Override
    public String toString() {
        return describe();
    }
    
    /**
     * String.valueOf keeps a null name printable as "null".
     */
    protected final String describe() {
        //noinspection StringBufferReplaceableByString
        return new StringBuilder(String.valueOf(name)).append(" : ").append(getDetails()).toString();
    }
    
    protected abstract String getDetails();
    
    public final void destroy() {
        // The flag is set only after onDestroy returns, so if it throws, a later destroy call runs
        // it again.
        if (!destroyed) {
            onDestroy();
            destroyed = true;
        }
    }
    
    protected void onDestroy() {
        // empty implementation
    }
    
    /**
     * Throws if this object has already been destroyed.
     */
    protected final void checkNotDestroyed() {
        if (destroyed) {
            throw new RuntimeException(SharedUtils.formatSafe(EngineMessages.DESTROYED_OBJECT_ERROR, describe()));
        }
    }
    
}
