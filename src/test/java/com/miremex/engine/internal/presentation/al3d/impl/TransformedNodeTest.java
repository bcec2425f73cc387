package com.miremex.engine.internal.presentation.al3d.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.miremex.engine.internal.params.AffineParams;
import com.miremex.engine.internal.params.RotationParams;

import java.lang.reflect.Field;

import javax.vecmath.Matrix4f;

import org.j3d.aviatrix3d.Group;
import org.j3d.aviatrix3d.SharedNode;
import org.j3d.aviatrix3d.TransformGroup;
import org.junit.jupiter.api.Test;

class TransformedNodeTest {

	/** The matrix the stand-in group was given (it has no getter of its own). */
	static Matrix4f transformOf(TransformGroup group) throws Exception {
		Field f = TransformGroup.class.getDeclaredField("transform");
		f.setAccessible(true);
		return (Matrix4f) f.get(group);
	}

	/**
	 * Shape groups nest in the scene graph; a 3D object hangs in its group under its placement
	 * (offset with the scene's y flipped, rotation, scales) and its axis-order transform; a hidden
	 * node is scaled to nothing; an object taken out of the scene lets go of its model and takes it
	 * back when it returns.
	 */
	@Test
	void shapesHangInTheirGroupsUnderTheirPlacement() throws Exception {
		TransformGroupNode top = new TransformGroupNode();
		TransformGroupNode group = new TransformGroupNode(top);
		assertSame(group.getSharedNode(), top.transformGroup.getChild(0));

		SharedNode model = new SharedNode();
		model.setChild(new Group());
		Matrix4f yzx = new Matrix4f();
		yzx.m02 = yzx.m10 = yzx.m21 = yzx.m33 = 1;
		ExcludedMarker object = new ExcludedMarker(model, yzx);
		object.setParent(group);
		assertSame(object.getSharedNode(), group.transformGroup.getChild(0));
		assertSame(model, object.markerGroup.getChild(0));
		assertEquals(yzx, transformOf(object.markerGroup));

		// at (10, 20, 5), turned a quarter, twice as large and three times as high
		object.setTransformParams(new AffineParams(10, 20, 5, Math.PI / 2, 2, 2, 3));
		Matrix4f m = new Matrix4f(transformOf(object.transformGroup));
		assertEquals(0, m.m00, 1e-6f);
		assertEquals(2, m.m01, 1e-6f);
		assertEquals(-2, m.m10, 1e-6f);
		assertEquals(3, m.m22, 1e-6f);
		assertEquals(10, m.m03, 0f);
		assertEquals(-20, m.m13, 0f);
		assertEquals(5, m.m23, 0f);

		object.setVisible(false);
		assertEquals(new Matrix4f(), transformOf(object.transformGroup));
		object.setVisible(true);
		assertEquals(m, transformOf(object.transformGroup));

		object.setParent(null);
		assertEquals(0, group.transformGroup.numChildren());
		assertEquals(0, object.markerGroup.numChildren());
		object.setParent(group);
		assertSame(model, object.markerGroup.getChild(0));
	}

	/** The matrix of a group placed at (x, 20, 5) and tilted by the given angle. */
	private static Matrix4f placedAndTilted(float x, double angle) throws Exception {
		TransformGroupNode group = new TransformGroupNode();
		group.setTransformParams(new AffineParams(x, 20, 5, 0, 1, 1, 1));
		group.setRotation(new RotationParams(angle, 0, 0, 0));
		return new Matrix4f(transformOf(group.transformGroup));
	}

	/**
	 * A group's tilt out of its plane is the latest one given, under its latest placement: a new
	 * tilt replaces the old one, a move keeps it, and a zero angle takes it away.
	 */
	@Test
	void aGroupsTiltIsTheLatestOneUnderItsLatestPlacement() throws Exception {
		TransformGroupNode group = new TransformGroupNode();
		group.setTransformParams(new AffineParams(10, 20, 5, 0, 1, 1, 1));
		group.setRotation(new RotationParams(0.5, 0, 0, 0));
		group.setTransformParams(new AffineParams(30, 20, 5, 0, 1, 1, 1));
		group.setRotation(new RotationParams(0.3, 0, 0, 0));
		assertEquals(placedAndTilted(30, 0.3), transformOf(group.transformGroup));

		group.setTransformParams(new AffineParams(40, 20, 5, 0, 1, 1, 1));
		assertEquals(placedAndTilted(40, 0.3), transformOf(group.transformGroup));

		group.setRotation(new RotationParams(0, 0, 0, 0));
		assertEquals(placedAndTilted(40, 0), transformOf(group.transformGroup));
	}
}
