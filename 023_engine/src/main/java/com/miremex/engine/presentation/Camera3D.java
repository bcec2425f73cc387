package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Position;
import com.miremex.engine.Presentable;
import com.miremex.engine.Utilities;

/**
 * Current camera position.
 */
public class Camera3D extends Node3D {

	private static final long serialVersionUID = -8376002464674787206L;

	private static final double EPSILON = 1E-6;

	/**
	 * X-coordinate of the camera position. Positive direction is East.
	 *
	 * <pre>
	 *
	 *     N
	 *     ^
	 *     |
	 * W <- -> E
	 *     |
	 *     v
	 *     S
	 * </pre>
	 */
	double x = 0;

	/**
	 * Y-coordinate of the camera position. Positive direction is North.
	 *
	 * <pre>
	 *
	 *     N
	 *     ^
	 *     |
	 * W <- -> E
	 *     |
	 *     v
	 *     S
	 * </pre>
	 */
	double y = 300;

	/**
	 * Z-coordinate of the camera position. Positive direction is elevation up.
	 */
	double z = 300;

	/**
	 * Defines the elevation angle in radians between a horizontal plane and a ray from the camera to the origin of the scene coordinate system.
	 * The zero value corresponds to a horizontal view, and <tt>-PI/2</tt> corresponds to a vertical view to the floor (XOY)
	 * from above.<p>
	 *
	 * Since the positive Z-axis of the scene coordinate system is directed from South to North, positive rotation is down south
	 * (i.e. elevating camera's above-the-floor position), and the negative - North.<p>
	 *
	 * Default value is <tt>PI/4</tt>.
	 */
	double rotationX = 0.25 * Math.PI;

	/**
	 * Defines the rotation in radians of the shape around its Z-axis (vertical). It is counted off the X-axis of the scene coordinate system and
	 * swings clockwise (towards South-East -> and further to South), then anticlockwise (North-West, beyond).
	 *
	 * <pre>
	 *
	 *     N
	 *     ^
	 *     |
	 * W <- -> E
	 *     |
	 *     v
	 *     S
	 * </pre>
	 *
	 * Default value is <tt>0</tt>.
	 */
	double rotationZ = 0;

	/**
	 * Constructs the camera with the default parameters:
	 *
	 * <ul>
	 * <li>x = 0, y = 300, z = 300;</li>
	 * <li>rotationX = 0.25 * Math.PI, rotationZ = 0;</li>
	 * </ul>
	 */
	public Camera3D() {
		// The default camera belongs to no group, so updateCameraState uses only its own
		// coordinates and angles.
		super(true);
		group = null;
		update();
	}

	/**
	 * Constructs a copy of the given camera.
	 */
	public Camera3D(Camera3D other) {
		// The copy shares the same group reference as the source camera.
		this(other.group, other.x, other.y, other.z, other.rotationX, other.rotationZ);
	}

	public Camera3D(ShapeGroup g, double x, double y, double z, double rotationX, double rotationZ) {
		this(x, y, z, rotationX, rotationZ);
		// The group is assigned after the coordinate constructor, which leaves it unset.
		this.group = g;
	}

	public Camera3D(double x, double y, double z, double rotationX, double rotationZ) {
		super(true);
		this.x = x;
		this.y = y;
		this.z = z;
		this.rotationX = rotationX;
		this.rotationZ = rotationZ;
	}

	/**
	 * Returns X-coordinate of the camera position. Positive direction is East.
	 *
	 * <pre>
	 *
	 *    N
	 *    ^
	 *    |
	 *W <- -> E
	 *    |
	 *    v
	 *    S
	 * </pre>
	 */
	public double getX() {
		return x;
	}

	/**
	 * Sets X-coordinate of the camera position. Positive direction is East.
	 *
	 * <pre>
	 *
	 *    N
	 *    ^
	 *    |
	 *W <- -> E
	 *    |
	 *    v
	 *    S
	 * </pre>
	 */
	public void setX(double x) {
		this.x = x;
	}

	/**
	 * Returns Y-coordinate of the camera position. Positive direction is North.
	 *
	 * <pre>
	 *
	 *    N
	 *    ^
	 *    |
	 *W <- -> E
	 *    |
	 *    v
	 *    S
	 * </pre>
	 */
	public double getY() {
		return y;
	}

	/**
	 * Sets the Y-coordinate of the camera position. Positive direction is North.
	 *
	 * <pre>
	 *
	 *    N
	 *    ^
	 *    |
	 *W <- -> E
	 *    |
	 *    v
	 *    S
	 * </pre>
	 */
	public void setY(double y) {
		this.y = y;
	}

	/**
	 * Returns Z-coordinate of the camera position. Positive direction is elevation up. This coordinate defines camera's height above the ground.
	 */
	public double getZ() {
		return z;
	}

	/**
	 * Sets Z-coordinate of the camera position. Positive direction is elevation up. This coordinate defines camera's height above the ground.
	 */
	public void setZ(double z) {
		this.z = z;
	}

	@Override
	public void update() {
	}

	@Override
	final void setGroup(ShapeGroup g) {
		// Assigning the same group again does nothing.
		if (g == group) return;
		group = g;
	}

	/**
	 * Computes the position and rotation of this camera in world coordinates and stores them into {@code command}.
	 *
	 * @param state3D reference to the temporary structure that holds all necessary math, created if {@code null}
	 * @return {@code true} iff there are in fact changes
	 */
	final boolean updateCameraState(Camera3D command, Transform3D state3D) {
		// Computes the camera's world position by starting from its local transform and applying
		// each enclosing group's transform outward.
		double x;
		double y;
		double z;
		double rotationX;
		double rotationZ;

		try {
			// A caller-supplied state3D is reused after a reset, so its previous contents never
			// leak into the result.
			if (state3D == null) {
				state3D = new Transform3D(true);
			} else {
				state3D.reset(true);
			}
			// Rotations go in before the translation, matching the order used for every enclosing
			// shape below.
			state3D.rotateX(getRotationX());
			state3D.rotateZ(getRotationZ());
			state3D.translate(getX(), getY(), getZ());

			Shape w = group;
			double s000 = 0;
			double s001 = 1;
			double s002 = 0;
			double s003 = 0;

			while (w != null) {
				// These are reset on every step, so a shape that is neither kind of group
				// contributes z = 0, scaleZ = 1 and no X or Y rotation.
				s000 = 0;
				s001 = 1;
				s002 = 0;
				s003 = 0;
				if (w instanceof ShapeGroup) {
					ShapeGroup wi = (ShapeGroup) w;
					s000 = wi.getZ();
					s001 = wi.getScaleZ();
					s002 = wi.getRotationX();
					s003 = wi.getRotationY();
				} else if (w instanceof ShapeEmbeddedObjectPresentation) {
					ShapeEmbeddedObjectPresentation wi = (ShapeEmbeddedObjectPresentation) w;
					s000 = wi.getZ();
					s001 = wi.getScaleZ();
				}

				state3D.scale(w.getScaleX(), w.getScaleY(), s001);

				// An embedded object's own position and rotation are applied between its scale and
				// its rotation.
				if (w instanceof ShapeEmbeddedObjectPresentation) {
					ShapeEmbeddedObjectPresentation wi = (ShapeEmbeddedObjectPresentation) w;
					Position op = wi.getOffsetPosition();
					state3D.rotateY(op.verticalRotation);
					state3D.rotateZ(op.rotation);
					state3D.translate(op.x, op.y, op.z);
				}

				state3D.rotateX(s002);
				state3D.rotateY(s003);

				state3D.rotateZ(w.getRotation());
				state3D.translate(w.getX(), w.getY(), s000);

				// At a top-level group, the walk stops if the presentable is the one its panel
				// shows; otherwise it continues into the owner that embeds it.
				if (!(w instanceof ShapeTopLevelPresentationGroup)) {
					w = w.getGroup();
				} else {
					ShapeTopLevelPresentationGroup wi = (ShapeTopLevelPresentationGroup) w;
					Presentable p = wi.getPresentable();
					if (p.getPresentation() != null && p.getPresentation().getPanel().getPresentable() == p) {
						break;
					} else {
						w = wi.getOwner();
					}
				}
			}

			// The translation column of the accumulated matrix is the camera position in world
			// coordinates.
			x = state3D.m03;
			y = state3D.m13;
			z = state3D.m23;

			// The length is never negative, so atan2 gives an angle in [-PI/2, PI/2], and
			// rotationX stays in that range.
			rotationX = -Math.atan2(-state3D.m21, Utilities.getLength(state3D.m01, state3D.m11));
			// atan2 returns a value in [-PI, PI], so rotationZ falls in [0, 2*PI].
			rotationZ = Math.PI + Math.atan2(-state3D.m11, -state3D.m01);
		} catch (Exception ex) {
			x = getX();
			y = getY();
			z = getZ();
			rotationX = getRotationX();
			rotationZ = getRotationZ();
		}

		// Exact comparison, unlike equals. A NaN in any value always counts as a change.
		if (x == command.x && y == command.y && z == command.z && rotationZ == command.rotationZ && rotationX == command.rotationX) {
			return false;
		}
		command.x = x;
		command.y = y;
		command.z = z;
		command.rotationX = rotationX;
		command.rotationZ = rotationZ;
		return true;
	}

	/**
	 * Returns value in radians of the rotation of the shape around its Z-axis (vertical). It is counted off the X-axis of the scene coordinate system
	 * and swings clockwise (towards South-East -> and further to South), then anticlockwise (North-West, beyond).
	 *
	 * <pre>
	 *
	 *     N
	 *     ^
	 *     |
	 * W <- -> E
	 *     |
	 *     v
	 *     S
	 * </pre>
	 */
	public double getRotationZ() {
		return rotationZ;
	}

	/**
	 * Sets value in radians of the rotation of the shape around its Z-axis (vertical). It is counted off the X-axis of the scene coordinate system and
	 * swings clockwise (towards South-East -> and further to South), then anticlockwise (North-West, beyond).
	 *
	 * <pre>
	 *
	 *     N
	 *     ^
	 *     |
	 * W <- -> E
	 *     |
	 *     v
	 *     S
	 * </pre>
	 */
	public void setRotationZ(double rotationZ) {
		this.rotationZ = rotationZ;
	}

	/**
	 * Defines the elevation angle in radians between a horizontal plane and a ray from the camera to the origin of the scene coordinate system.
	 * The zero value corresponds to a horizontal view, and <tt>-PI/2</tt> corresponds to a vertical view to the floor (XOY)
	 * from above.<p>
	 *
	 * Since the positive Z-axis of the scene coordinate system is directed from South to North, positive rotation is down south
	 * (i.e. elevating camera's above-the-floor position), and the negative - North.<p>
	 *
	 * Default value is <tt>PI/4</tt>.
	 */
	public double getRotationX() {
		return rotationX;
	}

	/**
	 * Defines the elevation angle in radians between a horizontal plane and a ray from the camera to the origin of the scene coordinate system.
	 * The zero value corresponds to a horizontal view, and <tt>-PI/2</tt> corresponds to a vertical view to the floor (XOY)
	 * from above.<p>
	 *
	 * Since the positive Z-axis of the scene coordinate system is directed from South to North, positive rotation is down south
	 * (i.e. elevating camera's above-the-floor position), and the negative - North.<p>
	 *
	 * Default value is <tt>PI/4</tt>.
	 */
	public void setRotationX(double rotationX) {
		this.rotationX = rotationX;
	}

	/**
	 * Sets coordinates of the camera position.
	 *
	 * @param x Defines the X-coordinate of the camera position. Positive direction is East.
	 * <pre>
	 *    N
	 *    ^
	 *    |
	 *W <- -> E
	 *    |
	 *    v
	 *    S
	 * </pre>
	 * @param y Defines the Y-coordinate of the camera position. Positive direction is North.
	 * <pre>
	 *    N
	 *    ^
	 *    |
	 *W <- -> E
	 *    |
	 *    v
	 *    S
	 * </pre>
	 * @param z Defines the Z-coordinate of the camera position. Positive direction is elevation up.
	 *          This coordinate defines camera's height above the ground.
	 */
	public void setPos(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	@Override
	@MireMexInternalAPI
	public void update3D(Panel panel, boolean force) {
	}

	@Override
	@MireMexInternalAPI
	public void refreshNonPublic3D() {
	}

	/**
	 * Creates and returns a copy of this camera.
	 *
	 * @return the camera's clone.
	 */
	@Override
	public Camera3D clone() {
		return (Camera3D) super.cloneShape(null);
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other == null) {
			return false;
		}
		if (!(other instanceof Camera3D)) {
			return false;
		}

		final Camera3D c = (Camera3D) other;

		// Each value is compared within 1E-6. Angles are not normalized, so 0 and 2*PI are treated
		// as different.
		if (!(Math.abs(this.rotationX - c.rotationX) < EPSILON)) {
			return false;
		}

		if (!(Math.abs(this.rotationZ - c.rotationZ) < EPSILON)) {
			return false;
		}

		if (!(Math.abs(this.x - c.x) < EPSILON)) {
			return false;
		}

		if (!(Math.abs(this.y - c.y) < EPSILON)) {
			return false;
		}

		if (!(Math.abs(this.z - c.z) < EPSILON)) {
			return false;
		}

		return true;
	}

	/**
	 * Copies the string representation of the current camera settings (see {@link #toString()}) to the clipboard.
	 */
	public void copyToClipboard() {
		Utilities.copyToClipboard(toString());
	}

	/**
	 * Returns a string representation of some number rounded to two digits after point.
	 * If the rounded number is integral, it is printed without decimal part.
	 */
	private static String formatNumber(double d) {
		// Rounds to two decimals. For example, 3.14159 gives "3.14" and 2.0 gives "2".
		double v = Math.round(d * 100) / 100.0;
		int i = (int) v;
		if (v != i) return String.valueOf(v);
		else return String.valueOf(i);
	}

	private static double normalizeAngle(double angle) {
		final double PI = Math.PI;
		// Brings the angle into (-PI, PI]. Java's % keeps the sign of the dividend, so -3*PI/2
		// stays -3*PI/2 and then becomes PI/2.
		double res = angle % (PI * 2);
		if (res > PI) res = res - 2 * PI;
		else if (res <= -PI) res = res + 2 * PI;
		return res;
	}

	@Override
	public String toString() {

		// The format is "Camera:x,y,z,rotationX,rotationZ", with angles in degrees. The default
		// camera prints "Camera:0,300,300,45,0".
		StringBuilder sb = new StringBuilder();
		sb.append("Camera:");

		sb.append(formatNumber(this.x)).append(',');
		sb.append(formatNumber(this.y)).append(',');
		sb.append(formatNumber(this.z)).append(',');

		double rx = normalizeAngle(rotationX);
		double dx = Math.toDegrees(rx);
		sb.append(formatNumber(dx)).append(',');

		double rz = normalizeAngle(rotationZ);
		double dz = Math.toDegrees(rz);
		sb.append(formatNumber(dz));

		return sb.toString();
	}
}
