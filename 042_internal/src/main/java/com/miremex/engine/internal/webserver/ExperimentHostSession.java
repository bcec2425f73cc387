package com.miremex.engine.internal.webserver;

import com.miremex.engine.gui.AnimationPacket;
import com.miremex.engine.gui.IExperimentHost;
import com.miremex.executor.basic.sessions.BasicAnimationSession;
import com.miremex.executor.basic.sessions.Utilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * The animation session of an experiment host: frames, configuration and state as JSON, the
 * model's resources from its working directory, and the browser's actions and commands passed to
 * the host.
 */
class ExperimentHostSession implements BasicAnimationSession {

    private final IExperimentHost host;
    private final ObjectMapper mapper = new ObjectMapper()
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);

    ExperimentHostSession(IExperimentHost host) {
        this.host = host;
    }

    @Override
    public Object getFrames(boolean fullFrame) {
        AnimationPacket packet = host.getUpdate(fullFrame);
        return packet == null ? null : toJson(packet);
    }

    @Override
    public Object getConfiguration() {
        return toJson(host.getConfiguration());
    }

    @Override
    public byte[] getInternalResource(String resource) throws IOException {
        ClassLoader loader = host.getExperiment().getClass().getClassLoader();
        try (InputStream in = loader.getResourceAsStream(resource)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    @Override
    public byte[] getResource(String resource) throws IOException {
        return Utilities.getModelResource(Paths.get(getModelHomeDir()), resource);
    }

    @Override
    public String getModelHomeDir() {
        return new File("").getAbsolutePath();
    }

    @Override
    public long getNextFrameNumber() {
        return host.getNextFrameNumber();
    }

    @Override
    public void onStop() {
        host.close();
    }

    @Override
    public void onAction(long frameNum, String url) {
        host.executeUserAction(frameNum, url);
    }

    @Override
    public void onCommand(String action, String data) {
        host.executeCommand(action, data);
    }

    @Override
    public void onSetValue(String id, String value) {
        throw new UnsupportedOperationException("Setting values of model elements is not available in this host");
    }

    @Override
    public String onGetValue(String id) {
        throw new UnsupportedOperationException("Reading values of model elements is not available in this host");
    }

    @Override
    public String onGetState() {
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("state", host.getExperiment().getState());
        state.put("progress", host.getProgress());
        return toJson(state);
    }

    @Override
    public String onCallFunction(String id, String parameters) {
        throw new UnsupportedOperationException("Calling functions of the model is not available in this host");
    }

    @Override
    public void onMaxFPSChanged(double value) {
        host.setMaxFPS(value);
    }

    private String toJson(Object value) {
        try {
            return mapper.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }
}
