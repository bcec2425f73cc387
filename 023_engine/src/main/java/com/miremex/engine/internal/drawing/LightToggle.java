/*
 * Carries a visible flag for a Light3D presentation and hands itself to the visitor's LightToggle
 * overload.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.presentation.Light3D;

public final class LightToggle extends PresentationCommand {

	public final boolean visible;

	public LightToggle(Light3D presentation, boolean visible) {
		super(presentation);
		this.visible = visible;
	}

	@Override
	final void accept(RenderVisitor visitor) {
		visitor.visit(this);
	}

}
