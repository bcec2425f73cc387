/*
 * Thread-shared store of transform matrices, keyed by USD id for groups and by id for agents. Both
 * put and get copy the matrix, so callers cannot alter cached entries. clear swaps in fresh maps
 * rather than emptying them, and the volatile fields make the new maps visible to other threads.
 */
package com.miremex.engine.internal.presentation;

import com.miremex.engine.Agent;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeGroup;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.joml.Matrix4d;

public class MatrixCache {
    private volatile Map<Long, Matrix4d> matrixByUsdId = new ConcurrentHashMap<>();
    private volatile Map<Integer, Matrix4d> matrixByAgentId = new ConcurrentHashMap<>();

    public void clear() {
        matrixByUsdId = new ConcurrentHashMap<>();
        matrixByAgentId = new ConcurrentHashMap<>();
    }

    public void putShapeMatrix(Shape shape, Matrix4d m) {
        // Only groups are stored; for other shapes the call does nothing and getShapeMatrix finds
        // no entry.
        if (shape instanceof ShapeGroup) {
            matrixByUsdId.put(shape.getOrGenerateUSDId(), new Matrix4d(m));
        }
    }

    public Matrix4d putAgentMatrix(Agent a, Matrix4d m) {
        matrixByAgentId.put(a.getId(), new Matrix4d(m));
        // Returns the caller's matrix, not the stored copy.
        return m;
    }

    public Matrix4d getAgentMatrix(Agent agent) {
        Matrix4d m = matrixByAgentId.get(agent.getId());
        if (m == null) {
            return null;
        }
        return new Matrix4d(m);
    }

    public Matrix4d getShapeMatrix(Shape shape) {
        Matrix4d m = matrixByUsdId.get(shape.getOrGenerateUSDId());
        if (m == null) {
            return null;
        }
        return new Matrix4d(m);
    }
}
