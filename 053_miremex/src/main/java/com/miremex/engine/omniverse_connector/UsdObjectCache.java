/*
 * Caches 4x4 transform matrices for shape groups, keyed by their USD id, and for agents, keyed by
 * agent id. Each put stores a copy and each get returns a fresh copy, so callers can change
 * matrices without touching cached entries. Clearing swaps in new maps instead of emptying the old
 * ones.
 */
package com.miremex.engine.omniverse_connector;

import com.miremex.engine.Agent;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeGroup;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.joml.Matrix4d;

public class UsdObjectCache {

    /**
     * Volatile so that a map swapped in by clearLocationCache is visible to other threads reading
     * the field.
     */
    private volatile Map<Long, Matrix4d> shapeLocationCache = new ConcurrentHashMap<>();
    private volatile Map<Integer, Matrix4d> agentLocationCache = new ConcurrentHashMap<>();

    public void clearLocationCache() {
        shapeLocationCache = new ConcurrentHashMap<>();
        agentLocationCache = new ConcurrentHashMap<>();
    }

    public void putShapeLocationToCache(Shape shape, Matrix4d locationMatrix) {
        // only group locations are cached
        if (shape instanceof ShapeGroup) {
            shapeLocationCache.put(shape.getOrGenerateUSDId(), new Matrix4d(locationMatrix));
        }
    }

    /**
     * Returns the argument matrix itself, not the stored copy, so later edits to it do not reach
     * the cache.
     */
    public Matrix4d putAgentToLocationCache(Agent agent, Matrix4d locationMatrix) {
        agentLocationCache.put(agent.getId(), new Matrix4d(locationMatrix));
        return locationMatrix;
    }

    public Matrix4d getAgentLocationFromCache(Agent agent) {
        Matrix4d locationMatrix = agentLocationCache.get(agent.getId());
        // A missing entry yields null; callers must handle it.
        if (locationMatrix == null) return null;

        return new Matrix4d(locationMatrix);
    }

    public Matrix4d getShapeLocationFromCache(Shape shape) {
        Matrix4d locationMatrix = shapeLocationCache.get(shape.getOrGenerateUSDId());
        if (locationMatrix == null) return null;

        return new Matrix4d(locationMatrix);
    }
}
