/*
 * Wraps a scene-graph light. applyParams reads an AngleSource into cached colours and flags, then
 * requests an update whose callback writes those colours (or black when colours are off) and the
 * global-only setting to the light. A disabled node still caches values but never joins a parent
 * or requests updates.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.internal.scene.AngleSource;

import org.j3d.aviatrix3d.Light;
import org.j3d.aviatrix3d.Node;
import org.j3d.aviatrix3d.NodeUpdateListener;

abstract class LightNode<T extends Light> extends AbstractNodeElement implements NodeUpdateListener {

	/**
	 * Used in place of all three colours while useColors is false.
	 */
	private static final float[] ZERO_COLOR = new float[]{0.0f, 0.0f, 0.0f};

	private float[] diffuseColor, specularColor, ambientColor;
	private boolean globalOnly;
	private boolean useColors, colorsDirty;
	final T light;
	private boolean disabled = false;
	
	LightNode(T light) {
		this.light = light;
		// Lets the light be traced back to this wrapper through its user data.
		light.setUserData(this);
		light.setEnabled(true);
	}

	void disable() {
		disabled = true;
	}

	boolean isDisabled() {
		return disabled;
	}

	@Override
	void setParent(ParentSlot parent) {
		if(!disabled) {
			super.setParent(parent);
		}
	}

	@Override
	final Node createNode() {
		return light;
	}
	
	final void applyParams(AngleSource lightAngle) {
		readParams(lightAngle);
		// Set even when disabled, so the global-only value is pushed on the next update that does
		// run.
		colorsDirty = true;
		if(disabled) {
			return;
		}
		notifyNodeChanged(light);
	}
	
	final void setUseColors(boolean useColors) {
		this.useColors = useColors;
		if(disabled) {
			return;
		}
		notifyNodeChanged(light);
	}
	
	void readParams(AngleSource lightAngle) {
		this.ambientColor = lightAngle.ambient.getRGBColorComponents(this.ambientColor);
		this.diffuseColor = lightAngle.diffuse.getRGBColorComponents(this.diffuseColor);
		this.specularColor = lightAngle.specular.getRGBColorComponents(this.specularColor);
		this.globalOnly = lightAngle.globalOnly;
		this.useColors = lightAngle.useColors;
	}
	
	@Override
	public final void updateNodeDataChanges(Object node) {
		// The callback accepts only this node's own light; any other object throws.
		if(node != light) throw new IllegalStateException();
		light.setAmbientColor(useColors ? ambientColor : ZERO_COLOR);
		light.setDiffuseColor(useColors ? diffuseColor : ZERO_COLOR);
		light.setSpecularColor(useColors ? specularColor : ZERO_COLOR);
		// globalOnly is written only after applyParams, not after setUseColors.
		if(colorsDirty) {
			applyGlobalOnly();
			colorsDirty = false;
		}
	}
	
	void applyGlobalOnly() {
		light.setGlobalOnly(globalOnly);
	}

}
