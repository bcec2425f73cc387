/*
 * Operations the web endpoints need: frame and parameter JSON, port, password, run/pause toggle
 * and speed.
 */
package com.miremex.engine.internal.omniverse;

import com.miremex.engine.Experiment;

public interface OmniverseBridge {
    String getFrameJson(boolean fullFrame);

    String getParamsJson();

    int getPort();

    String getPassword();

    Experiment.State toggleExperimentState();

    void setSpeed(float speed);
}
