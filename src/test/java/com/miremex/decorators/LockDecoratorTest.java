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

class LockDecoratorTest {

	@Test
	void elementsWithoutALockPropertyAreLeftAlone() {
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
		Rectangle locked = new Rectangle();
		locked.setLock(true);

		new LockDecorator().decorate(new Model(), decoration);
		new LockDecorator().decorate(new Rectangle(), decoration);
		new LockDecorator().decorate(locked, decoration);

		assertEquals(1, overlays.size());
	}
}
