package com.miremex.engine.connectivity;

import com.miremex.engine.internal.Messages;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.io.Serializable;

/**
 * Base class for connectivity objects.
 */
@Deprecated
public abstract class ConnectivityBase implements Serializable
{
    private static final long serialVersionUID = -8305985076036232734L;

    private final String name;
    private boolean      destroyed = false;

    protected ConnectivityBase( final String name )
    {
        super();
        this.name = name;
    }

    public final String getName()
    {
        return this.name;
    }

    /**
     * For error reporting.
     *
     * @return service name + details
     */
    protected final String describe()
    {
        return this.name + " : " + this.getDetails();

    }

    /**
     * For error reporting
     *
     * @return service details
     */
    protected abstract String getDetails();

    /**
     * Cleans up resources required for operation.
     * Override {@link #onDestroy()} to clean resources.
     * Calling {@link #destroy()} repeatedly has no effect.
     * Subclasses call {@link #ensureNotDestroyed()} to reject use
     * of an already destroyed object with an exception.
     */
    public final void destroy()
    {
        if( !this.destroyed )
        {
            // The flag is set only after onDestroy returns, so if cleanup throws, the object stays
            // usable and a later destroy() runs onDestroy again.
            this.onDestroy();
            this.destroyed = true;
        }
    }

    protected void onDestroy()
    {
        // override to perform actual cleanup
    }

    protected final void ensureNotDestroyed()
    {
        if( this.destroyed )
        {
            // The message is built from describe(), so the subclass getDetails() is still called
            // on a destroyed object.
            throw new RuntimeException( SharedUtils.formatSafe( Messages.OBJECT_ALREADY_DESTROYED, this.describe() ) );
        }
    }

    @Override
    public String toString()
    {
        // Always has the form "name : details".
        return this.describe();
    }

}
