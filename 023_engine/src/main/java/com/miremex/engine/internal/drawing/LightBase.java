package com.miremex.engine.internal.drawing;

import com.miremex.engine.presentation.Light3D;

import java.awt.Color;

/**
 * Null colours become black, so visitors never see a null colour.
 */
public abstract class LightBase extends PresentationCommand {

	/** Ambient color; black if none was given. */
	public final Color ambientColor;
	/** Diffuse color; black if none was given. */
	public final Color diffuseColor;
	/** Specular color; black if none was given. */
	public final Color specularColor;

	/** Indicates whether the particular light object casts shadows. */
	public final boolean castsShadow;

	/** Whether the light source is active. */
	public final boolean lightEnabled;
	

	public LightBase(Light3D presentation, Color ambientColor, Color diffuseColor, Color specularColor, 
			boolean castsShadow, boolean lightEnabled) {
		super(presentation);
		// For example, a light given only a diffuse colour gets black ambient and specular
		// colours.
		this.ambientColor = (ambientColor != null) ? ambientColor : Color.BLACK;
		this.diffuseColor = (diffuseColor != null) ? diffuseColor : Color.BLACK;
		this.specularColor = (specularColor != null) ? specularColor : Color.BLACK;
		this.castsShadow = castsShadow;
		this.lightEnabled = lightEnabled;
	}

	/**
	 * Final, so every subclass reaches the same visit(LightBase) overload.
	 */
	@Override
	final void accept(RenderVisitor visitor) {
		visitor.visit(this);
	}

}
