/*
 * A spot light that holds the same position and attenuation state as the point light, plus two
 * angles, a cut-off angle and a drop-off rate. Each setter compares the float-narrowed value with
 * the stored one and flags a property group only on a real change. appendUpdates turns each
 * flagged group into entries after those of Light3D. angleZ is grouped with x and y under
 * POSITION, while angleX alone makes up ROTATION. The cut-off angle and the drop-off rate share
 * ATTENUATION with the three coefficients, so a change to any of those five resends all of them.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.internal.presentation.PresentationProperties;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.awt.Color;
import java.util.List;

public class Light3DSpot extends Light3D {
	
	private static final long serialVersionUID = -634412677447178062L;
	
	private float x;
	private float y;
	private float z;
	private float constantAttenuation;
	private float linearAttenuation;
	private float quadraticAttenuation;
	/**
	 * angleZ is sent in the POSITION triple with x and y; angleX is the only value in the ROTATION
	 * entry.
	 */
	private float angleZ;
	private float angleX;
	private float cutOffAngle;
	private float dropOffRate;

	/**
	 * The parameter order is x, y, z, angX, angleZ, cut-off angle, drop-off rate, then the three
	 * attenuations, which is not the order the fields are declared in, so callers must follow the
	 * signature.
	 */
	public Light3DSpot(boolean isOn, double x, double y, double z, double angX, double angleZ, double angle, double dropOffRate,
			double const_att, double lin_att, double quad_att, Color colorA, Color colorD, Color colorS, boolean shadowOn) {
		super(isOn, colorA, colorD, colorS, shadowOn);
		this.x = (float) x;
		this.y = (float) y;
		this.z = (float) z;
		this.angleX = (float) angX;
		this.angleZ = (float) angleZ;
		this.cutOffAngle = (float) angle;
		this.dropOffRate = (float) dropOffRate;
		this.constantAttenuation = (float) const_att;
		this.linearAttenuation = (float) lin_att;
		this.quadraticAttenuation = (float) quad_att;
	}
	
	public float getX() {
		return x;
	}

	public void setX(double x) {
		// The comparison uses the float value, so a double change below float precision raises no
		// notification.
		if ((float) x == this.x) return;
		this.x = (float) x;
		notifyChanged(PresentationProperties.POSITION);
	}

	public float getY() {
		return y;
	}

	public void setY(double y) {
		if ((float) y == this.y) return;
		this.y = (float) y;
		notifyChanged(PresentationProperties.POSITION);
	}
	
	public float getZ() {
		return z;
	}

	public void setZ(double z) {
		if ((float) z == this.z) return;
		this.z = (float) z;
		// Only Z is flagged, so only the "3d-z" entry is resent.
		notifyChanged(PresentationProperties.Z);
	}

	public void setPos(double x, double y, double z) {
		// All three coordinates are replaced and both POSITION and Z are flagged whenever any one
		// of them differs.
		if ((float) x == this.x && (float) y == this.y && (float) z == this.z) return;
		this.x = (float) x;
		this.y = (float) y;
		this.z = (float) z;
		notifyChanged(PresentationProperties.POSITION);
		notifyChanged(PresentationProperties.Z);
	}

	public float getConstantAttenuation() {
		return constantAttenuation;
	}

	public void setConstantAttenuation(double const_att) {
		if ((float) const_att == constantAttenuation) {
			return;
		}
		constantAttenuation = (float) const_att;
		notifyChanged(PresentationProperties.ATTENUATION);
	}

	public float getLinearAttenuation() {
		return linearAttenuation;
	}

	public void setLinearAttenuation(double lin_att) {
		if ((float) lin_att == linearAttenuation) {
			return;
		}
		linearAttenuation = (float) lin_att;
		notifyChanged(PresentationProperties.ATTENUATION);
	}

	public float getQuadraticAttenuation() {
		return quadraticAttenuation;
	}

	public void setQuadraticAttenuation(double quad_att) {
		if ((float) quad_att == quadraticAttenuation) {
			return;
		}
		quadraticAttenuation = (float) quad_att;
		notifyChanged(PresentationProperties.ATTENUATION);
	}

	public void setAttenuation(double const_att, double lin_att, double quad_att) {
		// A single ATTENUATION flag covers the triple, and it also resends the cut-off angle and
		// the drop-off rate.
		if ((float) const_att == constantAttenuation && (float) lin_att == linearAttenuation && (float) quad_att == quadraticAttenuation) {
			return;
		}
		constantAttenuation = (float) const_att;
		linearAttenuation = (float) lin_att;
		quadraticAttenuation = (float) quad_att;
		notifyChanged(PresentationProperties.ATTENUATION);
	}

	public float getAngleZ() {
		return angleZ;
	}

	public void setAngleZ(double ang) {
		if ((float) ang == angleZ) return;
		angleZ = (float) ang;
		// the Z angle is sent together with the position
		notifyChanged(PresentationProperties.POSITION);
	}
	
	public float getAngleX() {
		return angleX;
	}

	public void setAngleX(double ang) {
		if ((float) ang == angleX) return;
		angleX = (float) ang;
		// ROTATION carries angleX only; its second component is written as a fixed 0 in
		// appendUpdates.
		notifyChanged(PresentationProperties.ROTATION);
	}
	
	public float getCutOffAngle() {
		return cutOffAngle;
	}

	public void setCutOffAngle(double s) {
		if ((float) s == cutOffAngle) {
			return;
		}
		cutOffAngle = (float) s;
		// The cut-off angle flags ATTENUATION, so changing it also resends the coefficient triple
		// and the drop-off rate.
		notifyChanged(PresentationProperties.ATTENUATION);
	}

	public float getDropOffRate() {
		return dropOffRate;
	}

	public void setDropOffRate(double s) {
		if ((float) s == dropOffRate) {
			return;
		}
		dropOffRate = (float) s;
		notifyChanged(PresentationProperties.ATTENUATION);
	}
	
	@Override
	public final Light3DSpot clone() {
		return (Light3DSpot) super.clone();
	}
	
	@Override
	protected void appendUpdates(List<String> parNames, List<String> parValues, boolean fullUpdate) {
		super.appendUpdates(parNames, parValues, fullUpdate);
		if (isChanged(PresentationProperties.POSITION)) {
			// Because angleZ rides in this triple, setAngleZ flags POSITION instead of a group of
			// its own.
			PresentationProperties.addUpdate(parNames, parValues, getX(), getY(), getAngleZ());
		}
		if (isChanged(PresentationProperties.Z)) {
			// The sum of getBaseZ() and z is sent; for example, a base of 10 and a z of 2.5 send
			// 12.5.
			PresentationProperties.addUpdate(parNames, parValues, "3d-z", getBaseZ() + getZ());
		}
		if (isChanged(PresentationProperties.ROTATION)) {
			// The value is the formatted angleX followed by ":0".
			PresentationProperties.addUpdate(parNames, parValues, "3d-rot", SharedUtils.svgNumberFormat(getAngleX()) + ":" + "0");
		}
		if (isChanged(PresentationProperties.ATTENUATION)) {
			PresentationProperties.addUpdate(parNames, parValues, "3d-attenuation", SharedUtils.svgNumberFormat(getConstantAttenuation())
					+ ":" + SharedUtils.svgNumberFormat(getLinearAttenuation()) + ":"
					+ SharedUtils.svgNumberFormat(getQuadraticAttenuation()));
			// The cut-off angle and the drop-off rate are passed to addUpdate directly, not
			// through svgNumberFormat, as two entries after the attenuation entry.
			PresentationProperties.addUpdate(parNames, parValues, "3d-cutoff-angle", getCutOffAngle());
			PresentationProperties.addUpdate(parNames, parValues, "3d-dropoff-rate", getDropOffRate());
		}
	}
	
}
