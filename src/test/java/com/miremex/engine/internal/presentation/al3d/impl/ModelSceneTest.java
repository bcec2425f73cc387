/*
 * Sends a shape's first drawing commands through a presenter that only records what it is given,
 * then applies the recorded changes to renderer nodes. firstSend reflectively calls a shape's
 * part-building method, wraps the resulting DrawCommand array in a CompositeCommand, and has the
 * recorder visit it. It expects exactly one ShapeCreation back, whose own action list holds the
 * changes. The first test reads placement from TextChange actions and light settings from
 * LightPositionChange actions, then checks the matrix and light fields. The second test shows that
 * clone leaves a copy without the original's 3D element.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Color;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;

import org.j3d.aviatrix3d.Group;
import org.j3d.aviatrix3d.SharedNode;
import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.internal.drawing.CompositeCommand;
import com.miremex.engine.internal.drawing.DrawCommand;
import com.miremex.engine.internal.presentation.Element3DHolder;
import com.miremex.engine.internal.sync.*;
import com.miremex.engine.presentation.Element3D_xjal;
import com.miremex.engine.presentation.Light3DPoint;
import com.miremex.engine.presentation.Object3DAxisOrder;
import com.miremex.engine.presentation.Shape3DObject;
import com.miremex.engine.presentation.ShapeDrawMode;

/**
 * A model's 3D object and light as the engine first sends them (a composite of their drawing
 * commands) become the renderer's changes, which set up the nodes the renderer makes for them.
 */
class ModelSceneTest {

	/** The renderer's presenter with its handlers left empty: it keeps the changes the commands become. */
	static class Recorder extends ScenePresenterBase {
		/**
		 * Holds each action passed to queueAction, in arrival order; firstSend reads it once visit
		 * returns.
		 */
		final List<SyncAction> actions = new ArrayList<>();

		/**
		 * firstSend finds the ShapeCreation only in this list, so visit must hand its result to
		 * queueAction.
		 */
		@Override public void queueAction(SyncAction action) { actions.add(action); }
		/**
		 * This override and every one below it has an empty body, so anything the base class sends
		 * to them changes nothing here.
		 */
		@Override public void flushPending() {}
		@Override public void shutdown2() {}
		@Override public void handleWindowEvent(com.miremex.engine.presentation.ShapeWindow3D w, WindowStateChange.Kind k, NavigationState s) {}
		@Override protected void onSceneEvent(SceneEvent r) {}
		@Override protected void onFallbackRequested(FallbackRequest r) {}
		@Override protected void onNotification(Notification r) {}
		@Override protected void onClockScaleChanged(ClockScaleChange r) {}
		@Override protected void onTextChanged(TextChange r) {}
		@Override protected void onGroupChanged(GroupChange r) {}
		@Override protected void onShapeCreated(ShapeCreation r) {}
		@Override protected void onShapeRemoved(ShapeRemoval r) {}
		@Override protected void onShapeParentChanged(ParentChange r) {}
		@Override protected void onWindowStateChanged(WindowStateChange r) {}
		@Override protected void onWindowUpdated(NavigationState r) {}
		@Override protected void onWindowContentChanged(WindowContentChange r) {}
		@Override protected void onLightChanged(LightChange r) {}
		@Override protected void onPolygonChanged(PolygonChange r) {}
		@Override protected void onOvalChanged(OvalChange r) {}
		@Override protected void onLightPositionChanged(LightPositionChange r) {}
		@Override protected void onLightColorChanged(LightColorChange r) {}
		@Override protected void onGroupAttached(GroupAttach r) {}
		@Override protected void onLightAttached(LightAttach r) {}
		@Override protected void onShapeDataChanged(ShapeDataChange r) {}
		@Override protected void onPalletRackChanged(PalletRackChange r) {}
		@Override protected void onPhantomChanged(PhantomChange r) {}
		@Override protected void onEscalatorChanged(EscalatorChange r) {}
		@Override protected void onPipeChanged(PipeChange r) {}
		@Override protected void onServiceLineChanged(ServiceLineChange r) {}
		@Override protected void onRectangleChanged(RectangleChange r) {}
		@Override protected void onImageSourceChanged(ImageSourceChange r) {}
		@Override protected void onImageChanged(ImageChange r) {}
		@Override protected void onTextShapeChanged(TextShapeChange r) {}
		@Override protected void onTextStyleChanged(TextStyleChange r) {}
		@Override protected void onStorageTankChanged(StorageTankChange r) {}
		@Override protected void onPathChanged(PathChange r) {}
		@Override protected void onConveyorChanged(ConveyorChange r) {}
		@Override protected void onArcChanged(ArcChange r) {}
		@Override protected void onRoadChanged(RoadChange r) {}
		@Override protected void onIntersectionChanged(IntersectionChange r) {}
		@Override protected void onLineChanged(LineChange r) {}
	}

	/** What the engine sends for a shape the first time: the composite of its parts (its own package-private step). */
	static ShapeCreation firstSend(Object shape, String parts) throws Exception {
		// Searches from the shape's own class up through its superclasses and stops at the first
		// class that declares a method with that name and no parameters.
		Method m = null;
		for (Class<?> c = shape.getClass(); m == null; c = c.getSuperclass())
			for (Method d : c.getDeclaredMethods())
				if (d.getName().equals(parts) && d.getParameterCount() == 0)
					m = d;
		// The shape's class is in a different package from this test, so the call needs
		// setAccessible.
		m.setAccessible(true);
		Recorder presenter = new Recorder();
		// The shape must be an Element3DHolder and the method must return a DrawCommand[];
		// otherwise the casts throw ClassCastException.
		presenter.visit(new CompositeCommand((Element3DHolder) shape, (DrawCommand[]) m.invoke(shape)));
		// The whole composite must turn into a single action.
		assertEquals(1, presenter.actions.size());
		return (ShapeCreation) presenter.actions.get(0);
	}

	@Test
	void aModelsObjectAndLightSetUpTheirNodes() throws Exception {
		Agent agent = new Agent(new Engine(), null, null) {
			private static final long serialVersionUID = 1L;
		};
		// an object at (10, 20, 5), turned a quarter, twice as large: its node's placement (the scene's y flipped)
		Shape3DObject object = new Shape3DObject(agent, ShapeDrawMode.SHAPE_DRAW_2D3D, false, 10, 20, 5, Math.PI / 2, 2, "3d", "box.dae",
				Object3DAxisOrder.OBJECT_3D_YZX_AXIS_ORDER, false, 0, 0, 10, 10, null);
		// Shape3DObject builds its parts in collectParts; for the light below, Light3DPoint builds
		// them in createElements.
		ShapeCreation created = firstSend(object, "collectParts");
		SharedNode model = new SharedNode();
		model.setChild(new Group());
		// The node gets a SharedNode with one empty Group as its model and starts from an all-zero
		// Matrix4f; its placement comes only from the TextChange actions applied next.
		ExcludedMarker node = new ExcludedMarker(model, new Matrix4f());
		// Only TextChange actions are applied; any other action in the creation is skipped.
		for (SyncAction a : created.actions)
			if (a instanceof TextChange)
				node.setTransformParams((TextChange) a);
		Matrix4f m = TransformedNodeTest.transformOf(node.transformGroup);
		// A quarter turn at scale 2 gives cos·2 = 0 on the diagonal; m01 = 2 and m10 = -2 are the
		// rotation's usual -2 and 2 with their signs swapped by the y flip, and m22 = 2 shows the
		// scale also applies to z.
		assertEquals(0, m.m00, 1e-6f);
		assertEquals(2, m.m01, 1e-6f);
		assertEquals(-2, m.m10, 1e-6f);
		assertEquals(2, m.m22, 1e-6f);
		assertEquals(new Vector3f(10, -20, 5), new Vector3f(m.m03, m.m13, m.m23));

		// a point light at (10, 20, 30) with its attenuation, its colors diffuse white, specular red
		Light3DPoint lamp = new Light3DPoint(true, 10, 20, 30, 1, 0.5, 0.25, Color.WHITE, Color.RED, Color.BLACK, false);
		created = firstSend(lamp, "createElements");
		PointLightNode light = new PointLightNode();
		// The light node is set up only from the settings of LightPositionChange actions.
		for (SyncAction a : created.actions)
			if (a instanceof LightPositionChange)
				light.applyParams(((LightPositionChange) a).settings);
		// As with the object, y comes out negated: (10, 20, 30) becomes (10, -20, 30). Colors come
		// out as float triples from 0 to 1, so RED is {1, 0, 0} and WHITE is {1, 1, 1}.
		assertArrayEquals(new float[] { 10, -20, 30 }, (float[]) LightNodeTest.given(light.light, "position"));
		assertArrayEquals(new float[] { 1, 0.5f, 0.25f }, (float[]) LightNodeTest.given(light.light, "attenuation"));
		assertArrayEquals(new float[] { 1, 0, 0 }, (float[]) LightNodeTest.given(light.light, "specularColor"));
		assertArrayEquals(new float[] { 1, 1, 1 }, (float[]) LightNodeTest.given(light.light, "diffuseColor"));
	}

	@Test
	void aCopyOfAnObjectAlreadyInTheSceneGetsANodeOfItsOwn() {
		Agent agent = new Agent(new Engine(), null, null) {
			private static final long serialVersionUID = 1L;
		};
		Shape3DObject object = new Shape3DObject(agent, ShapeDrawMode.SHAPE_DRAW_2D3D, false, 10, 20, 5, 0, 1, "3d", "box.dae",
				Object3DAxisOrder.OBJECT_3D_YZX_AXIS_ORDER, false, 0, 0, 10, 10, null);
		// This empty anonymous element serves only as an identity marker for assertSame.
		Element3D_xjal node = new Element3D_xjal() {
		};
		object.set3DElement_xjal(node); // as the renderer does when it makes the object's node
		// Cloning happens after the node is attached, so the test checks that the original keeps
		// that exact node and the copy comes back with none.
		Shape3DObject copy = object.clone();
		assertSame(node, object.get3DElement_xjal());
		assertNull(copy.get3DElement_xjal()); // the renderer makes a node only for a shape without one
	}
}
