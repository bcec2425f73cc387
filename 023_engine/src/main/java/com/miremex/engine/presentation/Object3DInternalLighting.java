package com.miremex.engine.presentation;

/**
 * The object3 d internal lighting choices of the engine's markup and constants (see AgentConstants).
 */
public enum Object3DInternalLighting {
	OBJECT_3D_INTERNAL_LIGHTING_OFF,
	OBJECT_3D_INTERNAL_LIGHTING_INSIDE,
	OBJECT_3D_INTERNAL_LIGHTING_GLOBAL
}
