/*
 * Adapts the experiment host to the operations the web connector calls. Frame and
 * session-parameter data are fetched from the host and serialized with one shared Jackson mapper
 * that indents its output. The port is fixed at construction, while the password, run state and
 * speed are read from or set on the host at each call.
 */
package com.miremex.engine.internal.omniverse;

import com.miremex.engine.Experiment;
import com.miremex.engine.gui.ExperimentHost;
import com.miremex.engine.gui.IExperimentHost;
import com.miremex.engine.internal.ConsoleLog;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

public class HostOmniverseBridge implements OmniverseBridge {
    private final int port;
    private final ExperimentHost host;
    private final ObjectMapper mapper = new ObjectMapper();

    public HostOmniverseBridge(int port, IExperimentHost host) {
        this.port = port;
        // The host must actually be an ExperimentHost; any other IExperimentHost implementation
        // makes this cast throw ClassCastException.
        this.host = (ExperimentHost) host;
        // The mapper is configured once here, so every later frame and parameter string is
        // pretty-printed.
        this.mapper.enable(SerializationFeature.INDENT_OUTPUT);
    }

    @Override
    public String getFrameJson(boolean fullFrame) {
        var frame = host.getOmniUpdate(fullFrame);
        // If serialization fails, the error is logged and the empty string is returned, so callers
        // receive "" instead of an exception.
        String json = "";
        try {
            json = mapper.writeValueAsString(frame);
        } catch (JsonProcessingException e) {
            ConsoleLog.log(System.err, "Cannot produce omniverse frame json.");
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String getParamsJson() {
        var omniParams = host.getOmniParams();
        String result = "";
        try {
            result = mapper.writeValueAsString(omniParams);
        } catch (JsonProcessingException e) {
            ConsoleLog.log(System.err, "Cannot produce omniverse session parameters json.");
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int getPort() {
        return this.port;
    }

    @Override
    public String getPassword() {
        return host.getOmniPassword();
    }

    @Override
    public Experiment.State toggleExperimentState() {
        // IDLE or PAUSED starts the run; every other state pauses it.
        if (this.host.getExperimentState() == Experiment.State.IDLE || this.host.getExperimentState() == Experiment.State.PAUSED) {
            this.host.getExperiment().run();
        } else {
            this.host.getExperiment().pause();
        }
        // The state is read again after run or pause, so the caller sees the result of the toggle,
        // not the state that chose the branch.
        return this.host.getExperimentState();
    }

    @Override
    public void setSpeed(float speed) {
        this.host.setSpeed(speed);
    }
}
