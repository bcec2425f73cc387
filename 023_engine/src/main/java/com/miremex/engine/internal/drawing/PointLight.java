/*
 * A LightBase that also keeps inner and outer angles. It inherits LightBase's accept, so the
 * visitor sees it through the LightBase overload.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.presentation.Light3D;

import java.awt.Color;

public final class PointLight extends LightBase {

	public final double outerAngle;
	public final double innerAngle;

	/**
	 * The angles are passed inner then outer, the reverse of the field order.
	 */
	public PointLight(Light3D presentation, Color ambientColor, Color diffuseColor, Color specularColor,
						boolean castsShadow, double innerAngle, double outerAngle, boolean lightEnabled) {
		super(presentation, ambientColor, diffuseColor, specularColor, castsShadow, lightEnabled);
		this.innerAngle = innerAngle;
		this.outerAngle = outerAngle;
	}

}
