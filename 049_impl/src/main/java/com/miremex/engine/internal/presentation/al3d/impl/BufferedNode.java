/*
 * Gives a deferred shape node two fixed triangle-strip shapes, one under shapeNode and one under
 * appearanceHolder, both below transformGroup, plus a list of extra shapes that only grows on
 * request. Data updates, bounds updates and visibility refreshes reach every shape first and the
 * parent class after, so the buffers are already current when the parent runs.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import java.util.ArrayList;
import java.util.List;

public abstract class BufferedNode extends DeferredShapeNode {
    protected TriangleStripShape dataBuffers = new TriangleStripShape();
    protected TriangleStripShape boundsBuffers = new TriangleStripShape();
    protected List<TriangleStripShape> extraBuffers = new ArrayList<>();

    public BufferedNode() {
        this.boundsBuffers.attachTo(shapeNode, transformGroup);
        this.dataBuffers.attachTo(appearanceHolder, transformGroup);
    }

    /**
     * Adds shapes until the list holds count; a count at or below the current size adds nothing,
     * and no shape is ever removed.
     */
    protected void ensureBufferCount(int count) {
        int add = count - extraBuffers.size();
        for (int i = 0; i < add; ++i) {
            TriangleStripShape shape = new TriangleStripShape();
            shape.attachToScene(null, this);
            extraBuffers.add(shape);
        }
    }

    @Override
    protected void initShape() {
        dataBuffers.refresh(this);
    }

    @Override
    void rebuildMesh() {
        boundsBuffers.refresh(this);
    }

    protected void applyBuffers(com.miremex.engine.internal.y.StepState s, TextureResolver tr) {
        this.boundsBuffers.setTexture(s.boundsTexture, tr);
        this.dataBuffers.setTexture(s.dataTexture, tr);
    }

    @Override
    public void updateNodeDataChanges(Object node) {
        // A null node returns before the parent update, so the parent method is not called either.
        if (node == null)
            return;
        boundsBuffers.refreshWith(node, shapeNode);
        dataBuffers.refreshWith(node, appearanceHolder);
        extraBuffers.forEach(b -> b.refresh(node));
        super.updateNodeDataChanges(node);
    }

    @Override
    public void updateNodeBoundsChanges(Object node) {
        if (node == null)
            return;
        boundsBuffers.updateVertices(node);
        dataBuffers.updateVertices(node);
        extraBuffers.forEach(b -> b.updateVertices(node));
        super.updateNodeBoundsChanges(node);
    }

    protected void resetBounds() {
        boundsBuffers.updateVertices(this);
        dataBuffers.updateVertices(this);
        extraBuffers.forEach(b -> b.updateVertices(this));
    }

    @Override
    void refresh() {
        super.refresh();
        // Extra shapes whose appearance is still null are skipped; the rest take the node's
        // visible flag after the parent refresh.
        extraBuffers.forEach(b -> {
            if (b.appearance != null)
                b.appearance.setVisible(visible);
        });
    }
}
