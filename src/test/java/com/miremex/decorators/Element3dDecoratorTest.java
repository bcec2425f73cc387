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

import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.ShapeDrawModeEnum;

class Element3dDecoratorTest {

	@Test
	void shapesShownIn3DGetTheOverlayAndFlatOnesDont() {
		List<ImageDescriptor> overlays = new ArrayList<>();
		IDecoration decoration = new IDecoration() {
			public void addPrefix(String prefix) {}
			public void addSuffix(String suffix) {}
			public void addOverlay(ImageDescriptor overlay) { overlays.add(overlay); }
			public void addOverlay(ImageDescriptor overlay, int quadrant) { overlays.add(overlay); }
			public IDecorationContext getDecorationContext() { return null; }
			public void setBackgroundColor(Color color) {}
			public void setForegroundColor(Color color) {}
			public void setFont(Font font) {}
		};
		Rectangle flat = new Rectangle();
		Rectangle both = new Rectangle();
		Rectangle only3d = new Rectangle();
		flat.setDrawMode(ShapeDrawModeEnum.SHAPE_DRAW_2D);
		only3d.setDrawMode(ShapeDrawModeEnum.SHAPE_DRAW_3D);

		Element3dDecorator decorator = new Element3dDecorator();
		decorator.decorate(flat, decoration);
		assertEquals(0, overlays.size());
		decorator.decorate(both, decoration);
		decorator.decorate(only3d, decoration);
		assertEquals(2, overlays.size());
	}
}
