// Stand-in for the OpenMap library (com.bbn.openmap), which Maven Central does not serve.
// Written for this project from its callers; holds only what they use.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A graphic made of other graphics, generated and rendered in order. */
public abstract class OMList<T extends OMGraphic> extends OMGraphic implements Iterable<T> {

    protected final List<T> graphics = new ArrayList<>();

    public int size() {
        return graphics.size();
    }

    public T get(int i) {
        return graphics.get(i);
    }

    public boolean add(T g) {
        return g != null && graphics.add(g);
    }

    public boolean remove(Object g) {
        return graphics.remove(g);
    }

    @Override
    public Iterator<T> iterator() {
        return graphics.iterator();
    }

    @Override
    public boolean generate(Projection proj) {
        boolean any = false;
        for (T g : graphics) {
            any |= g.generate(proj);
        }
        return any;
    }

    @Override
    public void render(Graphics g) {
        if (!isVisible()) return;
        for (T graphic : graphics) {
            graphic.render(g);
        }
    }
}
