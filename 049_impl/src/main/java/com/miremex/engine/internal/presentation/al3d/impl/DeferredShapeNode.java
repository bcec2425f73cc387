/*
 * Builds the shape only when an appearance change that carries a value arrives. That first change
 * creates the wrapper, copies the current visibility into it and calls initShape, and then the
 * fill is applied. Other change kinds go to the superclass, and refresh keeps the wrapper's
 * visibility in step.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.internal.y.ChangeEvent;

abstract class DeferredShapeNode extends DynamicGeometryNode
{
	// create true appearance on demand
	AppearanceWrapper appearanceHolder;

	@Override
	void applyChange(ChangeEvent ev, TextureResolver textureResolver, ShaderFactory shaderFactory)
	{
		if (ev.kind == ChangeEvent.Kind.APPEARANCE)
		{
			if (appearanceHolder == null)
			{
				if (ev.hasValue())
				{
					appearanceHolder = new AppearanceWrapper();
					appearanceHolder.setVisible(this.visible);
					initShape();
				}
			}
			if (appearanceHolder != null)
			{
				appearanceHolder.applyFill(ev, textureResolver, shaderFactory);
			}
		}
		else
		{
			super.applyChange(ev, textureResolver, shaderFactory);
		}
	}

	@Override
	void refresh()
	{
		super.refresh();
		if (appearanceHolder != null)
		{
			appearanceHolder.setVisible(this.visible);
		}
	}
	
	abstract void initShape();
}
