/*
 * Adapts an experiment host to the control calls the Omniverse web server makes. Frame and
 * session-parameter objects fetched from the host are turned into indented JSON by one shared
 * Jackson mapper. The password, run state and speed go to and from the host. Only the port is
 * fixed at construction; everything else is read from the host on each call, so answers follow the
 * host's current state.
 */
package com.miremex.engine.internal.omniverse;

import com.miremex.engine.Experiment;
import com.miremex.engine.gui.ExperimentHost;
import com.miremex.engine.gui.IExperimentHost;
import com.miremex.engine.internal.ConsoleLog;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

public class OmniverseHostAdapter implements OmniverseControl {

    private final int port;
    private final ExperimentHost host;

    private final ObjectMapper objectMapper;

    public OmniverseHostAdapter(int port, IExperimentHost host) {
        this.objectMapper = new ObjectMapper();
        this.objectMapper.enable(SerializationFeature.INDENT_OUTPUT);

        this.port = port;
        // The cast ties the adapter to the concrete ExperimentHost; any other IExperimentHost
        // implementation fails here with a ClassCastException.
        this.host = (ExperimentHost) host;
    }

    @Override
    public String frameJson(boolean fullFrame) {
        var frame = host.getOmniUpdate(fullFrame);

        // Stays empty when serialization fails, so the web server sends an empty body instead of
        // an error status.
        var json = "";
        try {
            json = objectMapper.writeValueAsString(frame);
        } catch (JsonProcessingException e) {
            ConsoleLog.print(System.err, "Cannot produce omniverse frame json.");
            e.printStackTrace();
        }

        return json;
    }

    @Override
    public String sessionParamsJson() {
        var params = host.getOmniParams();

        var json = "";
        try {
            json = objectMapper.writeValueAsString(params);
        } catch (JsonProcessingException e) {
            ConsoleLog.print(System.err, "Cannot produce omniverse session parameters json.");
            e.printStackTrace();
        }

        return json;
    }

    @Override
    public int port() {
        return port;
    }

    @Override
    public String password() {
        return host.getOmniPassword();
    }

    @Override
    public Experiment.State toggleRun() {
        // Idle or paused starts the experiment and every other state pauses it; the state is read
        // again afterwards so the caller sees the outcome, not the prior state.
        if (host.getExperimentState() == Experiment.State.IDLE || host.getExperimentState() == Experiment.State.PAUSED) {
            host.getExperiment().run();
        } else {
            host.getExperiment().pause();
        }

        return host.getExperimentState();
    }

    @Override
    public void setSpeed(float speed) {
        host.setSpeed(speed);
    }
}
