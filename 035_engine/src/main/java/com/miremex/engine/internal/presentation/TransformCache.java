/*
 * Stores copies of matrices in concurrent maps, keyed by a shape's USD id or an agent's id. Only
 * ShapeGroup shapes are stored, and each lookup returns a new copy, so callers may change what
 * they get back.
 */
package com.miremex.engine.internal.presentation;

import com.miremex.engine.Agent;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeGroup;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.joml.Matrix4d;

public class TransformCache {
	private volatile Map<Long, Matrix4d> shapeMatrices = new ConcurrentHashMap<>();
	private volatile Map<Integer, Matrix4d> agentMatrices = new ConcurrentHashMap<>();

	/**
	 * Replaces both maps with new ones; the volatile fields make the new maps visible to other
	 * threads.
	 */
	public void clear() {
		shapeMatrices = new ConcurrentHashMap<>();
		agentMatrices = new ConcurrentHashMap<>();
	}

	public void putShapeMatrix(Shape shape, Matrix4d matrix) {
		if (shape instanceof ShapeGroup) {
			shapeMatrices.put(shape.getOrGenerateUSDId(), new Matrix4d(matrix));
		}
	}
	
	/**
	 * Stores a copy but returns the caller's own matrix, so later changes to it do not reach the
	 * cache.
	 */
	public Matrix4d putAgentMatrix(Agent agent, Matrix4d matrix) {
		agentMatrices.put(agent.getId(), new Matrix4d(matrix));
		return matrix;
	}	

	/**
	 * Returns null when nothing is stored for the agent's id.
	 */
	public Matrix4d getAgentMatrix(Agent agent) {
		Matrix4d accumulated = agentMatrices.get(agent.getId());
		if (accumulated == null) {
			return null;
		} else {
			return new Matrix4d(accumulated);
		}
	}
	
	/**
	 * Only ShapeGroup instances are ever stored, so for any other shape this returns null.
	 */
	public Matrix4d getShapeMatrix(Shape shape) {
		Matrix4d accumulated = shapeMatrices.get(shape.getOrGenerateUSDId());
		if (accumulated == null) {
			return null;
		} else {
			return new Matrix4d(accumulated);
		}
	}

}
