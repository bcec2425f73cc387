/*
 * Builds a small scene graph whose shapes each carry a GLSL shader, then checks that
 * ShaderRemover.clearShaders, started from a SharedNode around the model root, removes the shader
 * from every appearance. The graph mixes a plain child shape, a SharedGroup added twice and a
 * SharedNode, so the walk has to pass through each kind of grouping node.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import static org.junit.jupiter.api.Assertions.assertNull;

import org.j3d.aviatrix3d.Appearance;
import org.j3d.aviatrix3d.GLSLangShader;
import org.j3d.aviatrix3d.Group;
import org.j3d.aviatrix3d.Shape3D;
import org.j3d.aviatrix3d.SharedGroup;
import org.j3d.aviatrix3d.SharedNode;
import org.junit.jupiter.api.Test;

class ShaderRemoverTest {

	/**
	 * The shader is set on the appearance itself, so the test can later read it back from that
	 * same Appearance object.
	 */
	private static Shape3D shadedShape(Appearance appearance) {
		appearance.setShader(new GLSLangShader());
		Shape3D shape = new Shape3D();
		shape.setAppearance(appearance);
		return shape;
	}

	/** The fallback to drawing without shaders clears them from a loaded model, shared parts included. */
	@Test
	void fallbackClearsTheShadersOfAModelAndItsSharedParts() {
		Appearance direct = new Appearance();
		Appearance shared = new Appearance();
		Appearance behindSharedNode = new Appearance();

		SharedGroup wheel = new SharedGroup();
		wheel.addChild(shadedShape(shared));
		SharedNode trim = new SharedNode();
		trim.setChild(shadedShape(behindSharedNode));

		Group modelRoot = new Group();
		modelRoot.addChild(shadedShape(direct));
		modelRoot.addChild(wheel);
		// Adding the SharedGroup a second time gives it two parents, so its shape is reached by
		// two routes.
		modelRoot.addChild(wheel);
		modelRoot.addChild(trim);
		SharedNode cached = new SharedNode();
		cached.setChild(modelRoot);

		new ShaderRemover().clearShaders(cached);

		assertNull(direct.getShader());
		assertNull(shared.getShader());
		assertNull(behindSharedNode.getShader());
	}
}
