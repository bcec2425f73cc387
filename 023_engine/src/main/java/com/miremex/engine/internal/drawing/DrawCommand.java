/*
 * Root of the command types; run delegates to each subclass's accept.
 */
package com.miremex.engine.internal.drawing;

public abstract class DrawCommand {
  abstract void accept(RenderVisitor renderer);

  public void run(RenderVisitor renderer) {
    accept(renderer);
  }
}
