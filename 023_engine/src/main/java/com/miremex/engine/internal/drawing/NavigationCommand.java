/*
 * Tells the visitor which Navigation3DType a presentation uses. The type is stored as given, so a
 * null type reaches the visitor unchanged.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;
import com.miremex.engine.presentation.Navigation3DType;

public final class NavigationCommand extends PresentationCommand {
	
	public final Navigation3DType navigationType;

	public NavigationCommand(Element3DHolder presentation, Navigation3DType type) {
		super(presentation);
		this.navigationType = type;
	}

	@Override
	final void accept(RenderVisitor visitor) {
		visitor.visit(this);
	}

}
