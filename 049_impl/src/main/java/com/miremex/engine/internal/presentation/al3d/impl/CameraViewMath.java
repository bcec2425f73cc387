package com.miremex.engine.internal.presentation.al3d.impl;

import javax.vecmath.Matrix3f;
import javax.vecmath.Vector3f;

class CameraViewMath {
	private final static Vector3f UP_AXIS = new Vector3f(0f, 0f, 1f);
	private final static Vector3f ORIGIN = new Vector3f(0f, 0f, 0f);
	final static float QUARTER_PI = (float)Math.PI/4f;
	
	/**
	 * Line through v along n, plane through a with normal pl. Returns null for a parallel line or
	 * when t < 0. With pl = UP_AXIS and a = ORIGIN, the result has z = 0.
	 */
	private static Vector3f intersectPlane(Vector3f v, Vector3f n, Vector3f a, Vector3f pl) {
		float dn = pl.dot(n);
		if (dn == 0) {
			// Line and plane seem to be parallel
			return null;
		}
		Vector3f r = new Vector3f(v);
		r.sub(a);
		float t = r.dot(UP_AXIS)/dn;		// Line and plane intersection
		
		// Take a point lying at a distance t along the line
		if (t < 0){
			return null;
		}
		r = new Vector3f(n);
		r.scale(-t);
		r.add(v);
		return r;
	}
	
	static Vector3f projectViewPoint(int xMax, int yMax, int mouseX, int mouseY, Vector3f rotationCenter, float selfAngle, float theta) {
		// Half the shorter side divided by tan(PI/8), giving a 45-degree view. For example,
		// 800x600 gives 300/0.414, about 724.
		double distance = ( (xMax > yMax) ? yMax : xMax ) 
								/ (2.0*Math.tan(QUARTER_PI/2));
		// Pixel offset from the screen centre, with screen X reversed and screen Y mapped to Z.
		Vector3f viewPoint = new Vector3f(-(float)mouseX + (float)xMax/2, -(float)distance, (float)mouseY - (float)yMax/2);

		// rotate the coordinates
		applyRotation(viewPoint, selfAngle, theta);
		return intersectPlane(rotationCenter, viewPoint, ORIGIN, UP_AXIS);
	}

	static Vector3f computeViewPoint(Vector3f aPoint, float rotZ, float rotX) {
		// The centre pixel of a 10x10 screen, so the ray goes straight along the view direction.
		return projectViewPoint(10, 10, 5, 5, aPoint, rotZ, rotX);
	}

	// Normalized view direction for the given screen point
	static Vector3f computeViewPointNormalized(int xMax, int yMax, int mouseX, int mouseY, Vector3f rotationCenter, float selfAngle, float theta) {
		double distance = ( (xMax > yMax) ? yMax : xMax ) 
								/ (2.0*Math.tan(QUARTER_PI/2));
		Vector3f viewPoint = new Vector3f(-(float)mouseX + (float)xMax/2, -(float)distance, (float)mouseY - (float)yMax/2);

		// rotate the coordinates
		applyRotation(viewPoint, selfAngle, theta);
		viewPoint.normalize();
		return viewPoint;
	}

	/* Direct rotation of v vector */
	static void applyRotation(Vector3f aVector, float rotZ, float rotX){
		Matrix3f r = new Matrix3f();
		r.setIdentity();
		
		Matrix3f rr = new Matrix3f();
		// r = Rz(-rotZ)*Rx(-rotX), so the X rotation reaches the vector first.
		rr.rotZ(-rotZ);
		r.mul(rr);
		
		rr.rotX(-rotX);
		r.mul(rr);
		r.transform(aVector);
	}
	
}
