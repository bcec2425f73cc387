/*
 * Carries only a presentation, with no extra data, and hands itself to the visitor's
 * PresentationRef overload.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;

public final class PresentationRef extends PresentationCommand {
	
	public PresentationRef(Element3DHolder presentation) {
		super(presentation);
	}

	@Override
	final void accept(RenderVisitor visitor) {
		visitor.visit(this);
	}

}
