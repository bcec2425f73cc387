/*
 * Presentation command that pairs its own element, passed to the superclass, with a second target
 * element; accept dispatches it to RenderVisitor's visit overload for this type.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;

final public class ElementRef extends PresentationCommand {
    final public Element3DHolder target;

    public ElementRef(Element3DHolder e, Element3DHolder target) {
        super(e);
        this.target = target;
    }

    @Override
    final void accept(RenderVisitor commandVisitor) {
        commandVisitor.visit(this);
    }
}
