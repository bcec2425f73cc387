/*
 * Base for commands tied to one presentation holder. run forwards to DrawCommand.run only while
 * that reference is set.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;

public abstract class PresentationCommand extends DrawCommand {
	
	private Element3DHolder presentation;
	
	PresentationCommand(Element3DHolder presentation) {
		this.presentation = presentation;
	}
	
	public final Element3DHolder getPresentation() {
		return presentation;
	}

	/**
	 * Nullifies model-side references.
	 */
	private void detach() {
		presentation = null;
	}
	
	@Override
	public final void run(RenderVisitor visitor) {
		// Once detach has cleared the reference, run does nothing.
		if (presentation != null) {
			super.run(visitor);
		}
	}

	
}
