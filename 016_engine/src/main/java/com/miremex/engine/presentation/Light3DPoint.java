/*
 * A point light that keeps a float position and three attenuation coefficients on top of the
 * on/off, colour and shadow state held by Light3D. Each setter narrows its double to float and
 * returns early if that float equals the stored value. Otherwise it stores the value and flags a
 * property group through notifyChanged. appendUpdates then adds the base class entries, followed
 * by a name/value pair for each group that isChanged reports: x and y under POSITION, z under Z
 * and the three coefficients under ATTENUATION.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.internal.presentation.PresentationProperties;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.awt.Color;
import java.util.List;

public class Light3DPoint extends Light3D {
	
	private static final long serialVersionUID = -634412677447178062L;
	
	/**
	 * The position is kept as float; x and y are sent as one pair, while z is sent on its own
	 * under "3d-z".
	 */
	private float x;
	private float y;
	private float z;
	/**
	 * Whenever the ATTENUATION group is flagged, all three coefficients are sent together as one
	 * colon-joined value.
	 */
	private float constantAttenuation;
	private float linearAttenuation;
	private float quadraticAttenuation;

	/**
	 * Each double is narrowed to float and stored as given, with no range check.
	 */
	public Light3DPoint(boolean isLightOn, double x, double y, double z, double constant_attenuation_in,
			double linear_attenuation_in, double quadratic_attenuation_in, Color back_color, Color diffuse,
			Color specular, boolean isShadowOn) {
		super(isLightOn, back_color, diffuse, specular, isShadowOn);
		this.x = (float) x;
		this.y = (float) y;
		this.z = (float) z;
		this.constantAttenuation = (float) constant_attenuation_in;
		this.linearAttenuation = (float) linear_attenuation_in;
		this.quadraticAttenuation = (float) quadratic_attenuation_in;
	}

	public float getX() {
		return x;
	}

	public void setX(double x) {
		float x_float = (float) x;
		// The comparison is made after the cast, so a double that differs only below float
		// precision counts as unchanged and raises no notification, while NaN never equals itself
		// and so always notifies.
		if (x_float == this.x)
			return;
		this.x = x_float;
		// x and y share the POSITION flag because appendUpdates sends them as a single pair.
		notifyChanged(PresentationProperties.POSITION);
	}

	public float getY() {
		return y;
	}

	public void setY(double y) {
		float y_float = (float) y;
		if (y_float == this.y)
			return;
		this.y = y_float;
		notifyChanged(PresentationProperties.POSITION);
	}

	public float getZ() {
		return z;
	}

	public void setZ(double z) {
		float z_float = (float) z;
		if (z_float == this.z)
			return;
		this.z = z_float;
		// z raises Z rather than POSITION, so a change to z alone resends only the "3d-z" entry.
		notifyChanged(PresentationProperties.Z);
	}

	public void setPos(double x, double y, double z) {
		float x_float = (float) x;
		float y_float = (float) y;
		float z_float = (float) z;
		// The early return needs all three to match; otherwise all three are stored and both flags
		// are raised, so moving only x still resends z.
		if (x_float == this.x && y_float == this.y && z_float == this.z)
			return;
		this.x = x_float;
		this.y = y_float;
		this.z = z_float;
		notifyChanged(PresentationProperties.POSITION);
		notifyChanged(PresentationProperties.Z);
	}

	public float getConstantAttenuation() {
		return constantAttenuation;
	}

	public void setConstantAttenuation(double const_att) {
		float const_float = (float) const_att;
		if (const_float == constantAttenuation) {
			return;
		}
		constantAttenuation = const_float;
		notifyChanged(PresentationProperties.ATTENUATION);
	}

	public float getLinearAttenuation() {
		return linearAttenuation;
	}

	public void setLinearAttenuation(double lin_att) {
		float lin_float = (float) lin_att;
		if (lin_float == linearAttenuation) {
			return;
		}
		linearAttenuation = lin_float;
		notifyChanged(PresentationProperties.ATTENUATION);
	}

	public float getQuadraticAttenuation() {
		return quadraticAttenuation;
	}

	public void setQuadraticAttenuation(double quad_att) {
		float quad_float = (float) quad_att;
		if (quad_float == quadraticAttenuation) {
			return;
		}
		quadraticAttenuation = quad_float;
		notifyChanged(PresentationProperties.ATTENUATION);
	}

	public void setAttenuation(double const_att, double lin_att, double quad_att) {
		float const_float = (float) const_att;
		float lin_float = (float) lin_att;
		float quad_float = (float) quad_att;
		// One ATTENUATION flag covers all three values, so this costs the same single update as
		// changing any one of them.
		if (const_float == constantAttenuation && lin_float == linearAttenuation && quad_float == quadraticAttenuation) {
			return;
		}
		constantAttenuation = const_float;
		linearAttenuation = lin_float;
		quadraticAttenuation = quad_float;
		notifyChanged(PresentationProperties.ATTENUATION);
	}
	
	@Override
	public final Light3DPoint clone() {
		// This narrows the superclass clone result to this type; being final, no subclass can
		// override it.
		return (Light3DPoint) super.clone();
	}
	
	@Override
	protected void appendUpdates(List<String> parNames, List<String> parValues, boolean fullUpdate) {
		// The base class entries are appended first, so they come before this light's entries in
		// both lists.
		super.appendUpdates(parNames, parValues, fullUpdate);
		if (isChanged(PresentationProperties.POSITION)) {
			PresentationProperties.addUpdate(parNames, parValues, getX(), getY());
		}
		if (isChanged(PresentationProperties.Z)) {
			// The value sent is the sum of getBaseZ() and z; for example, a base of 10 and a z of
			// 2.5 send 12.5.
			PresentationProperties.addUpdate(parNames, parValues, "3d-z", getBaseZ() + getZ());
		}
		if (isChanged(PresentationProperties.ATTENUATION)) {
			// Each coefficient goes through svgNumberFormat and they are joined in the order
			// constant, linear, quadratic.
			PresentationProperties.addUpdate(parNames, parValues, "3d-attenuation", SharedUtils.svgNumberFormat(getConstantAttenuation())
					+ ":" + SharedUtils.svgNumberFormat(getLinearAttenuation()) + ":"
					+ SharedUtils.svgNumberFormat(getQuadraticAttenuation()));
		}
	}

}
