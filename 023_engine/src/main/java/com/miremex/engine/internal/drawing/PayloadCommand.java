/*
 * Attaches any object to a presentation and passes it to the visitor's PayloadCommand overload;
 * its type is not checked here.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;

public final class PayloadCommand extends PresentationCommand {

	public final Object payload;

	public PayloadCommand(Element3DHolder presentation, Object payload) {
		super(presentation);
		this.payload = payload;
	}

	@Override
	final void accept(RenderVisitor visitor) {
		visitor.visit(this);
	}

}
