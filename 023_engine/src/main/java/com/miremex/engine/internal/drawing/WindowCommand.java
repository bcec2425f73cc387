/*
 * Pairs a presentation with a create, destroy or resize action and an OriginCommand target, the
 * same values onWindowEvent receives, and dispatches to the visitor's WindowCommand overload.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;

public final class WindowCommand extends PresentationCommand {

	public final WindowAction action;
	public final OriginCommand target;

	public WindowCommand(Element3DHolder presentation, WindowAction action, OriginCommand target) {
		super(presentation);
		this.action = action;
		this.target = target;
	}

	@Override
	final void accept(RenderVisitor visitor) {
		visitor.visit(this);
	}

	public static enum WindowAction {
		CREATE,
		DESTROY,
		RESIZE
	}

}
