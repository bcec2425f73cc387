/*
 * Pairs a presentation with an enabled flag and hands itself to the visitor's BooleanCommand
 * overload.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;

public final class BooleanCommand extends PresentationCommand {
	
	public final boolean enabled;

	public BooleanCommand(Element3DHolder presentation, boolean enabled) {
		super(presentation);
		this.enabled = enabled;
	}

	@Override
	final void accept(RenderVisitor visitor) {
		visitor.visit(this);
	}

}
