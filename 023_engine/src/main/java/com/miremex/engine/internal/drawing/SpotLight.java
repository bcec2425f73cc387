/*
 * A LightSettings subtype that adds linear and constant factors, a cutoff angle and an exponent.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.presentation.Light3D;

import java.awt.Color;

public final class SpotLight extends LightSettings {

	public final double constantFactor;
	public final double linearFactor;
	public final float cutoffAngle;
	public final float exponent;

	public SpotLight(Light3D presentation, Color ambientColor, Color diffuseColor, Color specularColor,
						boolean castsShadow, float minDistance, float maxDistance, float decaySpeed,
						double linearFactor, double constantFactor, float innerConeAngle, float exponent, float outerConeAngle, float range,
						float intensity, boolean lightEnabled) {
		// The outer cone angle, range, intensity, decay and distances go to LightSettings. Linear
		// comes before constant in the parameters, the reverse of the field order.
		super(presentation, ambientColor, diffuseColor, specularColor, castsShadow, minDistance, maxDistance, decaySpeed, outerConeAngle, range, intensity, lightEnabled);
		this.linearFactor = linearFactor;
		this.constantFactor = constantFactor;
		// cutoffAngle takes the inner cone angle, not the outer one.
		this.cutoffAngle = innerConeAngle;
		this.exponent = exponent;
	}

}
