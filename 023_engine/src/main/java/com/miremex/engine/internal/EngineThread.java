package com.miremex.engine.internal;

import com.miremex.engine.Engine;

/**
 *
 * A thread which can get access to the engine of the model it is executing.
 */

public abstract class EngineThread extends Thread
{
    /**
     * Return the engine running the model.
     * @return the engine running the model
     */
    public abstract Engine getEngine();
}
