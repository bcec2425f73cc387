package com.miremex.engine.connectivity;

import com.miremex.engine.internal.EngineMessages;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.io.Serializable;

/**
 * Implements generic methods of connection resources
 */
public abstract class ConnectivityBase implements Serializable{
		
	private static final long serialVersionUID = -8305985076036232734L;

	private final String name;
	
    private boolean destroyed = false;
    
    protected ConnectivityBase(String name) {
    	this.name = name;
    }
    
    public final String getName() {
    	return name;
    }
    
    /**
     * Construct a human-readable description for this resource
     * @return resource name and specific details
     */
    protected final String describe() {
    	// Shared by toString and error messages; a null name prints as "null".
    	return name + " : " + getDetails();
    }
    
    protected abstract String getDetails();
    
    /**
     * Destroy this resource; cleanup is performed only once
     */
    public final void destroy() {
    	if (!destroyed) {
    		onDestroy();
    		// Set only after onDestroy returns, so if cleanup throws, the resource is not marked
    		// destroyed and a later destroy call runs cleanup again.
    		destroyed = true;
    	}
    }
    
    /**
     * Perform internal cleanup when resource is being destroyed
     */
    protected void onDestroy() {
    	// do nothing
    }
    
    /**
     * @throws RuntimeException if this connection was destroyed before (by calling {@link #destroy()} )
     */
    protected final void checkNotDestroyed() {
    	if (destroyed) {
    		// The message calls getDetails on an already destroyed resource, so subclasses must
    		// keep it working after onDestroy.
    		throw new RuntimeException(SharedUtils.formatSafe(EngineMessages.DESTROYED_RESOURCE, describe()));
    	}
    }
    
    @Override
    public String toString() {
    	return describe();
    }
}
