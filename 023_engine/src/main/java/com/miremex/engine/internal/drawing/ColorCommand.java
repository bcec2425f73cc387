/*
 * Carries one Color, not tied to any element, to the renderer's visit(ColorCommand).
 */
package com.miremex.engine.internal.drawing;

import java.awt.Color;

public class ColorCommand extends DrawCommand {
    public final Color color;

    public ColorCommand(Color color) {
        this.color = color;
    }

    @Override
    void accept(RenderVisitor renderer) {
        renderer.visit(this);
    }
}
