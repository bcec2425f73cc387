package com.miremex.engine.internal.omniverse;

import com.miremex.engine.Experiment;

/**
 * This interface serves as a control interface between the Omniverse web-server, which calls the methods specified below,
 * and some instance of experiment that is providing data.
 */
public interface OmniverseControl {

    String frameJson(boolean fullFrame);
    String sessionParamsJson();

    int port();

    String password();

    Experiment.State toggleRun();
    void setSpeed(float speed);

}
