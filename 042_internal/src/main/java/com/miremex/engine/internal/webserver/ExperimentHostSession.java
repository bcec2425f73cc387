/*
 * Adapts an experiment host to the browser's animation session. Frames, configuration, state and
 * values are written as JSON by one Jackson mapper, and resources come from the experiment's class
 * loader or from the working directory. Actions, commands, stop and FPS changes go straight to the
 * host. Model elements named by a dotted path are found by the inner ModelElement and then read,
 * set or called by reflection. Setting and calling hold the experiment's write mutex and then its
 * read mutex, while reading holds only the read mutex.
 */
package com.miremex.engine.internal.webserver;

import com.miremex.engine.AgentList;
import com.miremex.engine.Experiment;
import com.miremex.engine.gui.AnimationPacket;
import com.miremex.engine.gui.IExperimentHost;
import com.miremex.engine.internal.ModelElementReflection;
import com.miremex.executor.basic.sessions.BasicAnimationSession;
import com.miremex.executor.basic.sessions.SessionException;
import com.miremex.executor.basic.sessions.Utilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * The animation session of an experiment host: frames, configuration and state as JSON, the
 * model's resources from its working directory, and the browser's actions and commands passed to
 * the host.
 */
class ExperimentHostSession implements BasicAnimationSession {

    private final IExperimentHost host;
    /**
     * With FIELD visibility ANY, Jackson writes and reads private fields that have no getters or
     * setters. With FAIL_ON_EMPTY_BEANS disabled, an object with nothing to write becomes {}
     * instead of an error.
     */
    private final ObjectMapper mapper = new ObjectMapper()
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);

    ExperimentHostSession(IExperimentHost host) {
        this.host = host;
    }

    @Override
    public Object getFrames(boolean fullFrame) {
        AnimationPacket packet = host.getUpdate(fullFrame);
        // The host gives null when it has no frame; that comes back as null rather than the JSON
        // text "null".
        return packet == null ? null : toJson(packet);
    }

    @Override
    public Object getConfiguration() {
        return toJson(host.getConfiguration());
    }

    @Override
    public byte[] getInternalResource(String resource) throws IOException {
        // Looks the resource up on the model's own classpath; a missing one gives null, not an
        // exception.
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
        // The empty relative path resolves to the process's current working directory.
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

    /**
     * Sets the model element to the value (JSON), through its public setter set_name when it has one
     * (as a parameter has), else in its field.
     */
    @Override
    public void onSetValue(String id, String value) throws SessionException {
        ModelElement element = new ModelElement(id);
        Experiment<?> experiment = host.getExperiment();
        // The write mutex is taken first and the read mutex inside it, the same order as in
        // onCallFunction.
        synchronized (experiment.getMutexWrite_xjal()) {
            synchronized (experiment.getMutexRead_xjal()) {
                try {
                    Field field = ModelElementReflection.findField(element.owner, element.name);
                    // Parsing to the field's generic type keeps element types: "[1,2]" for a
                    // List<Double> field gives doubles.
                    Object newValue = mapper.readValue(value, mapper.constructType(field.getGenericType()));
                    Method setter;
                    try {
                        // Only a setter whose single parameter is exactly the field's type is
                        // found; without one, or when it is non-public or static, the field is
                        // written directly.
                        setter = ModelElementReflection.findMethod(element.owner, "set_" + element.name, new Class<?>[] { field.getType() });
                    } catch (NoSuchMethodException e) {
                        setter = null;
                    }
                    if (setter != null && Modifier.isPublic(setter.getModifiers()) && !Modifier.isStatic(setter.getModifiers())) {
                        setter.invoke(element.owner, newValue);
                    } else {
                        field.set(element.owner, newValue);
                    }
                } catch (NoSuchFieldException e) {
                    throw element.unknown();
                } catch (JsonProcessingException | ReflectiveOperationException e) {
                    // An exception thrown by the setter is unwrapped, so the SessionException
                    // carries the model's own exception.
                    throw new SessionException(e instanceof InvocationTargetException ? e.getCause() : e);
                }
            }
        }
    }

    /** The value of the model element, as JSON. */
    @Override
    public String onGetValue(String id) throws SessionException {
        ModelElement element = new ModelElement(id);
        synchronized (host.getExperiment().getMutexRead_xjal()) {
            try {
                // A failed lookup, including a missing field, is reported as an unknown element.
                return toJson(ModelElementReflection.getFieldValue(element.owner, element.name));
            } catch (ReflectiveOperationException e) {
                throw element.unknown();
            }
        }
    }

    @Override
    public String onGetState() {
        // LinkedHashMap keeps "state" before "progress" in the JSON.
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("state", host.getExperiment().getState());
        state.put("progress", host.getProgress());
        return toJson(state);
    }

    /**
     * Calls the model function with the arguments (a JSON array, none when empty) and gives its
     * result as JSON.
     */
    @Override
    public String onCallFunction(String id, String parameters) throws SessionException {
        ModelElement element = new ModelElement(id);
        Experiment<?> experiment = host.getExperiment();
        synchronized (experiment.getMutexWrite_xjal()) {
            synchronized (experiment.getMutexRead_xjal()) {
                try {
                    // Null or blank parameters become an empty array, so only functions without
                    // parameters match. For example, "[3, \"a\"]" has size 2 and matches only
                    // functions of that name with two parameters.
                    JsonNode arguments = parameters == null || parameters.isBlank() ? mapper.createArrayNode() : mapper.readTree(parameters);
                    // Walks from the owner's class up through its superclasses. The first declared
                    // method with a matching name and parameter count, in the order
                    // getDeclaredMethods gives, is called.
                    for (Class<?> c = element.owner.getClass(); c != null; c = c.getSuperclass()) {
                        for (Method function : c.getDeclaredMethods()) {
                            if (function.getName().equals(element.name) && function.getParameterCount() == arguments.size()) {
                                Object[] values = new Object[arguments.size()];
                                for (int i = 0; i < values.length; i++) {
                                    // Each argument is converted to the declared generic parameter
                                    // type; a failed conversion throws IllegalArgumentException,
                                    // which is caught below.
                                    values[i] = mapper.convertValue(arguments.get(i), mapper.constructType(function.getGenericParameterTypes()[i]));
                                }
                                // Makes private and protected model functions callable too.
                                function.setAccessible(true);
                                return toJson(function.invoke(element.owner, values));
                            }
                        }
                    }
                } catch (JsonProcessingException | IllegalArgumentException | IllegalAccessException e) {
                    throw new SessionException(e);
                } catch (InvocationTargetException e) {
                    throw new SessionException(e.getCause());
                }
            }
        }
        // Reached only when no method in the class chain matched both name and argument count.
        throw element.unknown();
    }

    @Override
    public void onMaxFPSChanged(double value) {
        host.setMaxFPS(value);
    }

    /**
     * A model element named by its path: the root agent, the agents in it by their names (an agent
     * of a population by its index, trucks[2]) and the element's name, as in root.trucks[2].speed.
     */
    private class ModelElement {

        private final String id;
        /**
         * The object that holds the element; the constructor moves it from the root down the path.
         */
        private Object owner;
        private final String name;

        ModelElement(String id) throws SessionException {
            this.id = id;
            // "root.trucks[2].speed" splits into root, trucks[2] and speed. The first part is
            // never checked: the engine's root always stands in its place. A path of fewer than
            // two parts leaves owner null and is rejected below.
            String[] parts = id == null ? new String[0] : id.split("\\.");
            owner = parts.length < 2 ? null : host.getExperiment().getEngine().getRoot();
            name = parts.length < 2 ? null : parts[parts.length - 1];
            try {
                for (int i = 1; i < parts.length - 1 && owner != null; i++) {
                    // For "trucks[2]" the bracket is at index 6: the field "trucks" is read, then
                    // substring(7, 8) gives "2", and item 2 of that list becomes the owner.
                    int index = parts[i].indexOf('[');
                    owner = ModelElementReflection.getFieldValue(owner, index < 0 ? parts[i] : parts[i].substring(0, index));
                    if (index >= 0) {
                        owner = ((AgentList<?>) owner).get(Integer.parseInt(parts[i].substring(index + 1, parts[i].length() - 1)));
                    }
                }
            } catch (ReflectiveOperationException | RuntimeException e) {
                owner = null;
            }
            if (owner == null) {
                throw unknown();
            }
        }

        SessionException unknown() {
            return new SessionException("Unknown model element: " + id);
        }
    }

    private String toJson(Object value) {
        try {
            // Serialization errors are rethrown unchecked because the session methods that return
            // JSON do not declare them.
            return mapper.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }
}
