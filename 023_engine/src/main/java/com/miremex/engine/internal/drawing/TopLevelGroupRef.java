/*
 * Links two top-level presentation groups: the container becomes the command's presentation and
 * the target is kept as a field. The constructor takes the target first.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

public final class TopLevelGroupRef extends PresentationCommand {

	public final Element3DHolder target;

	public TopLevelGroupRef(final ShapeTopLevelPresentationGroup target, final ShapeTopLevelPresentationGroup container) {
		super(container);
		this.target = target;
	}

	@Override
	final void accept(RenderVisitor visitor) {
		visitor.visit(this);
	}

}
