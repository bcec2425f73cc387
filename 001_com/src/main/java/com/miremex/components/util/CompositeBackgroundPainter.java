package com.miremex.components.util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/**
 * Paints a composite's background as an image of its size, again whenever the composite is
 * resized (add the painter as a control listener). The images are disposed with the painter.
 */
public abstract class CompositeBackgroundPainter extends ControlAdapter {

    private final List<Image> images = new ArrayList<>();

    @Override
    public void controlResized(ControlEvent e) {
        if (e.widget instanceof Composite) {
            refreshBackground((Composite) e.widget);
        }
    }

    public void refreshBackground(Composite composite) {
        Rectangle size = composite.getBounds();
        if (size.width <= 0 || size.height <= 0) {
            return;
        }
        Image old = composite.getBackgroundImage();
        Image image = new Image(composite.getDisplay(), size.width, size.height);
        GC gc = new GC(image);
        gc.setBackground(composite.getParent() != null ? composite.getParent().getBackground() : composite.getBackground());
        gc.fillRectangle(0, 0, size.width, size.height);
        paint(gc, size.width, size.height);
        gc.dispose();
        composite.setBackgroundImage(image);
        images.add(image);
        if (old != null && images.remove(old)) {
            old.dispose();
        }
    }

    /** Draws the background on an image of the given size. */
    protected abstract void paint(GC gc, int width, int height);

    public void dispose() {
        images.forEach(Image::dispose);
        images.clear();
    }
}
