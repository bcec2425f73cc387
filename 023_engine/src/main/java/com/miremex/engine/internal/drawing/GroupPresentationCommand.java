/*
 * Links a container presentation with a group or embedded object stored as target. The two public
 * constructors accept only those two types, and both funnel through the private one.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;
import com.miremex.engine.presentation.ShapeEmbeddedObjectPresentation;
import com.miremex.engine.presentation.ShapeGroup;

public final class GroupPresentationCommand extends PresentationCommand {

	public final Element3DHolder target;

	public GroupPresentationCommand(Element3DHolder container, ShapeGroup group) {
		this(container, (Element3DHolder) group);
	}

	public GroupPresentationCommand(Element3DHolder container, ShapeEmbeddedObjectPresentation presentation) {
		this(container, (Element3DHolder) presentation);
	}
	
	/**
	 * The casts in the public constructors throw ClassCastException if the argument's class does
	 * not implement Element3DHolder.
	 */
	private GroupPresentationCommand(Element3DHolder container, Element3DHolder target) {
		super(container);
		this.target = target;
	}

	@Override
	final void accept(RenderVisitor visitor) {
		visitor.visit(this);
	}

}
