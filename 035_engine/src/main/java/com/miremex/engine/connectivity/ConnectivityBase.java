package com.miremex.engine.connectivity;

import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.io.Serializable;

/**
 * Represents a base class for various connectivity-related objects.
 */
@Deprecated
public abstract class ConnectivityBase implements Serializable {
    /**
     * Keep fixed so serialized instances, including the destroyed flag, stay readable.
     */
    private static final long serialVersionUID = -8305985076036232734L;

    private final String name;
    private boolean destroyed = false;

    /**
     * Creates an instance of {@link ConnectivityBase} with the given name.
     *
     * @param name {@link ConnectivityBase} name
     */
    protected ConnectivityBase(String name) {
        this.name = name;
    }

    /**
     * Returns the object's name.
     *
     * @return the object's name
     */
    public final String getName() {
        return name;
    }

    /**
     * Returns the object's description.
     *
     * @return the object's description
     */
    protected final String describe() {
        // A null name prints as "null".
        return name + " : " + describeDetails();
    }

    /**
     * Descendants should implement this to describe their specifics.
     *
     * @return object description
     */
    protected abstract String describeDetails();

    /**
     * Releases all resources associated with this object.
     */
    public final void destroy() {
        // Runs onDestroy at most once after it completes. The flag is set only afterwards, so if
        // onDestroy throws, the object stays live and a later call runs onDestroy again.
        if (!destroyed) {
            onDestroy();
            destroyed = true;
        }
    }

    /**
     * Override to release object resources.
     */
    protected void onDestroy(){}

    /**
     * Throws {@link RuntimeException} if this object is destroyed.
     */
    protected final void checkNotDestroyed() {
        if (destroyed) {
            // The message is built with describeDetails, so that method must still work after
            // onDestroy has released resources.
            throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.objectDestroyed, describe()));
        }
    }

    /**
     * Returns the description of this object.
     * 
     * @return the object's description
     */
    @Override
    public String toString() {
        return this.describe();
    }
}
