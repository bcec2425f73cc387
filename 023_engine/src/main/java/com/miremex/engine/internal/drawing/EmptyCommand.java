/*
 * Command with no data that still reaches the renderer as visit(EmptyCommand).
 */
package com.miremex.engine.internal.drawing;

public class EmptyCommand extends DrawCommand {
    @Override
    void accept(RenderVisitor renderer) {
        renderer.visit(this);
    }
}
