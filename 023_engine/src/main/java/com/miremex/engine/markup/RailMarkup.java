package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;

import java.io.Serializable;

/**
 * Common interface for all components of the RailwayNetwork that hold reference to it.
 *
 */
public interface RailMarkup extends Serializable {

    RailwayNetwork getRailYard();

    /**
     * Called on each element once, when the network finishes initialize().
     */
    @MireMexInternalAPI
    void onRailYardInitialized();
}
