package com.miremex.engine.presentation;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A group holding one embedded-object presentation per agent, kept by agent in {@link #shapes}
 * (the subclass decides which agents); it draws, updates and clicks them in the map's order.
 */
public abstract class AgentShapeGroup<T extends ShapeEmbeddedObjectPresentation> extends ShapeGroup {

    private static final long serialVersionUID = 1L;

    /** The presentation of each agent; insertion order is the draw order. */
    protected final Map<Agent, T> shapes = new LinkedHashMap<>();

    protected AgentShapeGroup(Agent owner) {
        super(owner);
    }

    /** Whether the group's presentations are to be updated now (the group is interactive). */
    protected boolean shouldUpdate(boolean design) {
        return isInteractive(design);
    }

    @Override
    public int size() {
        return shapes.size();
    }

    @Override
    boolean clickShapes(boolean clickMode, double x, double y) {
        dirty = false;
        for (T shape : shapes.values()) {
            boolean clicked = shape.onClickAt(x, y, clickMode);
            dirty |= shape.dirty;
            if (clicked) {
                return true;
            }
        }
        return false;
    }

    @Override
    boolean containsPoint(double x, double y) {
        for (T shape : shapes.values()) {
            if (shape.contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    @Override
    void drawChildren(Panel panel, Graphics2D graphics, boolean animated) {
        AffineTransform at = graphics.getTransform();
        for (T shape : shapes.values()) {
            shape.draw(panel, graphics, at, animated);
        }
        graphics.setTransform(at);
    }

    @Override
    public Agent getPresentable() {
        return (Agent) presentable;
    }

    /** The children are the map's presentations, not the inherited list, which stays empty. */
    @MireMexInternalAPI
    @Override
    protected List<Object> createList(int expectedCapacity) {
        return Collections.emptyList();
    }
}
