package com.miremex.decorators;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.IDecorationContext;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.junit.jupiter.api.Test;

import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.ShapeDrawModeEnum;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;

class DecoratorsTest {

	private final List<ImageDescriptor> overlays = new ArrayList<>();

	private final IDecoration decoration = new IDecoration() {
		public void addPrefix(String prefix) {}
		public void addSuffix(String suffix) {}
		public void addOverlay(ImageDescriptor overlay) { overlays.add(overlay); }
		public void addOverlay(ImageDescriptor overlay, int quadrant) { overlays.add(overlay); }
		public IDecorationContext getDecorationContext() { return null; }
		public void setBackgroundColor(Color color) {}
		public void setForegroundColor(Color color) {}
		public void setFont(Font font) {}
	};

	@Test
	void onlyAConstantGetsTheConstantOverlay() {
		PlainVariable rate = new PlainVariable();
		rate.setConstant(true);

		new ConstantDecorator().decorate(rate, decoration);
		new ConstantDecorator().decorate(new PlainVariable(), decoration);

		assertEquals(1, overlays.size());
	}

	@Test
	void shapesShownIn3DGetTheOverlayAndFlatOnesDont() {
		Rectangle flat = new Rectangle();
		Rectangle only3d = new Rectangle();
		flat.setDrawMode(ShapeDrawModeEnum.SHAPE_DRAW_2D);
		only3d.setDrawMode(ShapeDrawModeEnum.SHAPE_DRAW_3D);

		Element3dDecorator decorator = new Element3dDecorator();
		decorator.decorate(flat, decoration);
		assertEquals(0, overlays.size());
		decorator.decorate(new Rectangle(), decoration);
		decorator.decorate(only3d, decoration);
		assertEquals(2, overlays.size());
	}

	@Test
	void elementsWithoutALockPropertyAreLeftAlone() {
		Rectangle locked = new Rectangle();
		locked.setLock(true);

		new LockDecorator().decorate(new Model(), decoration);
		new LockDecorator().decorate(new Rectangle(), decoration);
		new LockDecorator().decorate(locked, decoration);

		assertEquals(1, overlays.size());
	}
}
