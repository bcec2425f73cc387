/*
 * A light command with no fields of its own; every color, shadow and enabled value goes straight
 * to LightBase.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.presentation.Light3D;

import java.awt.Color;

public final class AmbientLight extends LightBase {

	public AmbientLight(Light3D presentation, Color ambientColor, Color diffuseColor, Color specularColor, boolean castsShadow, boolean lightEnabled) {
		super(presentation, ambientColor, diffuseColor, specularColor, castsShadow, lightEnabled);
	}

}
