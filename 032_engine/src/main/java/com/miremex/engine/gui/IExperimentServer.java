package com.miremex.engine.gui;

import com.miremex.engine.MireMexInternalAPI;

/**
 * The local web server through which a browser shows and controls an experiment host (created by
 * ExperimentServerSupport.newServer).
 */
@MireMexInternalAPI
public interface IExperimentServer {

    /**
     * Starts serving on localhost.
     *
     * @return the port the server listens on
     */
    int start() throws Exception;

    /** Stops serving and releases the port. */
    void stop();
}
