package com.miremex.objectmodel.elements;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * The settings the workspace keeps while the editor runs: the model files last saved or opened
 * (most recent first), the last export path of each exported element, and custom properties of the
 * export pages.
 */
public class WorkspaceSettings {

    private final LinkedList<String> modelFileHistory = new LinkedList<>();
    private final Map<Long, String> exportHistory = new HashMap<>();
    private final Map<String, Object> customProperties = new HashMap<>();

    /**
     * Puts the model file first in the history (once).
     */
    public synchronized void addModelFileToHistory(String fileName) {
        modelFileHistory.remove(fileName);
        modelFileHistory.addFirst(fileName);
    }

    /** @return the path the element was last exported to, or null */
    public synchronized String getExportHistory(long elementId) {
        return exportHistory.get(elementId);
    }

    public synchronized void addToExportHistory(long elementId, String path) {
        exportHistory.put(elementId, path);
    }

    public synchronized Object getCustomProperty(String name) {
        return customProperties.get(name);
    }

    public synchronized void setCustomProperty(String name, Object value) {
        customProperties.put(name, value);
    }
}
