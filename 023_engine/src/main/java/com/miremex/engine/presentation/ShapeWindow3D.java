package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.drawing.AnimationCommand;
import com.miremex.engine.internal.drawing.BaseRotationModifier3D;
import com.miremex.engine.internal.drawing.LifecycleNotification;
import com.miremex.engine.internal.drawing.NavigationElement;
import com.miremex.engine.internal.drawing.RenderVisitor;
import com.miremex.engine.internal.drawing.RendererFactory;
import com.miremex.engine.internal.presentation.Element3DHolder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Represents a 3D window, a control that displays a 3D scene.
 */
public class ShapeWindow3D extends ShapeControl implements Element3DHolder {

	private static final long serialVersionUID = 5155198611064814913L;

	@Deprecated
	public ShapeWindow3D(Presentable p, boolean visible, int x, int y, int width, int height,
			Navigation3DType navigationType) {
		// Widens the integer geometry and delegates to the double constructor, so both overloads
		// build the window the same way.
		this(p, visible, (double)x, (double)y, (double)width, (double)height, navigationType);
	}

	/**
	 * Creates a 3D window. You may set camera position of this window using one of the
	 * {@code setCamera()} methods.
	 * 
	 * @param p presentable (model) this window is associated with.
	 * @param visible should this window initially appear on animation plane
	 * @param x x coordinate of the window
	 * @param y y coordinate of the window
	 * @param width window width
	 * @param height window height
	 * @param navigationType navigation type enum
	 */
	@SuppressWarnings("PMD.ConstructorCallsOverridableMethod")
	public ShapeWindow3D(Presentable p, boolean visible, double x, double y, double width, double height,
			Navigation3DType navigationType) {
		super(p, visible, x, y, width, height);
		// The panel and render matrix are transient, so they are created here and again in
		// readObject after deserialization.
		initTransientFields();
		// Starts unset because the navigation state is sent right after the window is created in
		// the 3D world.
		navigationChanged = false;
		// A null navigation type is rejected before any field is assigned.
		checkNavigationType(navigationType);
		this.navigationMode = navigationType;
	}

	/**
	 * Not used.
	 */
	@Override
	public final void action() {}

	@Override
	public JComponent getJComponent() {
		return panel;
	}

	@Override
	public final void setValueToDefault() {}

	void refreshWorld3D() {
		// State is pushed to the 3D world only while the window is active.
		if (isActive(false)) {
			pushStateToWorld();
		}
	}

	/**
	 * Set the navigation type.
	 */
	public void setNavigationMode(Navigation3DType navigationType) {
		checkNavigationType(navigationType);
		// While a camera is linked, only rotation-only navigation is kept, and any other requested
		// mode becomes NAVIGATION_NONE.
		if (camera != null && navigationType != ShapeWindow3D.NAVIGATION_ROTATION_ONLY) {
			// automatically change navigation type if the camera is linked
			navigationType = ShapeWindow3D.NAVIGATION_NONE;
		}
		if (navigationType == navigationMode) {
			return;
		}
		navigationMode = navigationType;
		// Switching to the limited mode may have to mirror a camera that is already below zero.
		enforceZAboveZero();
		navigationChanged = true;
	}

	private void checkNavigationType(Navigation3DType navigationType) {
		if (navigationType == null) {
			throw EngineUtils.trimStackTrace(new IllegalArgumentException(UiMessages.fin));
		}
	}

	/**
	 * Set the parameters of this window's camera to those of the given camera, without linking them.
	 */
	public void setCamera(Camera3D camera) {
		setCamera(camera, false);
	}

	/**
	 * Set the parameters of this window's camera to those of the given camera. If <code>link</code> is set,
	 * subsequent changes in the given camera will be reflected in this camera, but user manipulation of the view angle
	 * will be disallowed (unless the navigation type of this window is set
	 * to {@link #NAVIGATION_ROTATION_ONLY}).
	 */
	public void setCamera(Camera3D camera, boolean link) {
		setCamera(camera, link, 0);
	}

	/**
	 * Set the parameters of this window's camera to those of the given camera with animated transition.
	 */
	public void setCamera(Camera3D camera, boolean link, long animationDurationMillis) {
		// Negative durations are clamped to 0, meaning an instant change.
		cameraTransitionTime = Math.max(0, animationDurationMillis);
		if (link) {
			this.camera = camera;
			// Linking forces NAVIGATION_NONE unless rotation-only is set. The camera is assigned
			// first, so setNavigationMode keeps NONE.
			if (navigationMode != NAVIGATION_ROTATION_ONLY) {
				setNavigationMode(NAVIGATION_NONE);
			}
		} else {
			// The link is dropped before enforceZAboveZero runs, because that method acts only
			// with no linked camera.
			this.camera = null;
			copyCameraTo(camera, null);
			enforceZAboveZero();
			cameraChanged = true;
		}
	}

	/**
	 * Applies only in the limited mode with no linked camera. A camera at z = -50 moves to z = 50,
	 * and a negative rotationX flips sign as well.
	 */
	private void enforceZAboveZero() {
		if (navigationMode == NAVIGATION_LIMITED_TO_Z_ABOVE_ZERO && camera == null) {
			if (defaultCamera.z < 0) {
				defaultCamera.z = -defaultCamera.z;
				if (defaultCamera.rotationX < 0) {
					defaultCamera.rotationX = -defaultCamera.rotationX;
				}
				cameraChanged = true;
			}
		}
	}

	/**
	 * Returns the renderer's current camera when a 3D element exists, and otherwise a copy of the
	 * default camera.
	 */
	public Camera3D createCamera() {
		if (element3D != null) {
			return element3D.getCamera();
		}
		return new Camera3D(defaultCamera);
	}

	private boolean copyCameraTo(Camera3D camera, Transform3D state) {
		// The pose goes into defaultCamera and, if given, the matrix. The boolean result decides
		// whether a linked camera's pose is sent.
		return camera.updateCameraState(defaultCamera, state);
	}

	private void pushStateToWorld() {
		RenderVisitor world3d = ComponentStyles.getWorld3D2(presentable);
		if (world3d == null) {
			return;
		}
		// Navigation is sent before the camera. Each flag is cleared before its command goes out.
		if (navigationChanged) {
			navigationChanged = false;
			world3d.visit(createNavigationState());
		}
		if (camera != null) {
			// A linked camera is polled on every push but sent only when copyCameraTo reports
			// true. An unlinked one is sent only after a change.
			if (copyCameraTo(camera, renderState)) {
				world3d.visit(createElementState());
			}
		} else if (cameraChanged) {
			cameraChanged = false;
			world3d.visit(createElementState());
		}
	}

	private AnimationCommand createElementState() {
		long duration = cameraTransitionTime;
		// The duration is consumed by one command, so later commands carry -1.
		cameraTransitionTime = -1; // clear to avoid using the duration again
		return new AnimationCommand(this, (float) defaultCamera.x, (float) defaultCamera.y, (float) defaultCamera.z, defaultCamera.rotationX, defaultCamera.rotationZ, duration);
	}

	private NavigationElement createNavigationState() {
		return new NavigationElement(this, navigationMode);
	}

	@Override
	@MireMexInternalAPI
	public Element3D_xjal get3DElement_xjal() {
		return element3D;
	}

	/**
	 * Touches Swing components, so it runs on the event dispatch thread. It replaces any old child
	 * with the renderer's component.
	 */
	private void updatePanel() {
		if (element3D != null) {
			if (panel.getComponentCount() > 0) {
				panel.removeAll();
			}
			panel.add(element3D.getComponent());
			if (presentable.getPresentation() != null) {
				presentable.getPresentation().getPanel().add(getJComponent());
			}
		} else {
			if (presentable.getPresentation() != null) {
				presentable.getPresentation().getPanel().remove(getJComponent());
			}
			panel.removeAll();
		}
	}

	@Override
	@MireMexInternalAPI
	public void set3DElement_xjal(Element3D_xjal element3DNew) {
		// Setting the same element again does nothing.
		if (element3DNew == element3D) {
			return;
		}
		if (element3D != null) {
			// When detaching with no linked camera, the renderer's pose is saved into
			// defaultCamera before dispose discards it.
			if (element3DNew == null && camera == null) {
				// grab camera location from the 3D renderer to preserve it
				copyCameraTo(element3D.getCamera(), null);
			}
			element3D.dispose();
		}
		element3D = (BaseRotationModifier3D) element3DNew;

		// invokeAndWait blocks until the panel is updated, so activate below always runs after
		// updatePanel.
		if (SwingUtilities.isEventDispatchThread()) {
			updatePanel();
		} else {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					@Override
					public void run() {
						updatePanel();
					}
				});
			} catch (Exception e) {
			}
		}

		if (element3D != null) {
			element3D.update();
		}
	}

	@Override
	void updatePanelMembership(boolean added) {
		// Nothing is done if panel membership already matches the request.
		if (added == isInPanel()) {
			return;
		}
		Panel p = presentable.getPresentation().getPanel();
		if (!added) {
			p.remove(getJComponent());
		}

		if (added) {
			if (element3D == null) {
				RenderVisitor world3D = p.getWorld3D();
				if (world3D != null) {
					// The window is created in the world with the current camera state, which also
					// consumes the pending transition time.
					world3D.renderWindow(this, LifecycleNotification.Action2.CREATE, createElementState());
					// send the navigation element right away as well
					world3D.visit(createNavigationState());
				} else {
					super.updatePanelMembership(added);
				}
			} else {
				super.updatePanelMembership(added);
			}
		} else {
			if (element3D != null) {
				RenderVisitor world3D = p.getWorld3D();
				if (world3D != null) {
					// Removal of a window with a 3D element goes through the world as a DESTROY
					// notification.
					world3D.renderWindow(this, LifecycleNotification.Action2.DESTROY, null);
				} else {
					super.updatePanelMembership(added);
				}
			} else {
				super.updatePanelMembership(added);
			}
		}
	}

	@Override
	void applyChange() {
		// This control has no value to apply.
		throw new UnsupportedOperationException();
	}

	private void initTransientFields() {
		panel = new Window3DPanel();
		renderState = new Transform3D(true);
	}

	private void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException {
		is.defaultReadObject();
		initTransientFields();
	}

	private void writeObject(ObjectOutputStream os) throws IOException {
		// Before writing, the displayed pose (from the renderer if present) is copied into
		// defaultCamera so the saved camera matches the view.
		copyCameraTo(createCamera(), null);
		os.defaultWriteObject();
	}

	/**
	 * Camera settings of this window, used while no camera is linked. Unlinking sets the values
	 * of this camera based on the values of the given camera.
	 */
	private final Camera3D defaultCamera = new Camera3D();

	/**
	 * Pointer to the linked camera, if any exists. If this field is {@code null}, the camera is unlinked.
	 */
	private Camera3D camera;

	/**
	 * Set when the camera is changed, but the changes haven't been sent to the 3D world yet.
	 */
	private boolean cameraChanged = false;

	/**
	 * Camera transition duration, applied on next camera command and reset to -1.
	 */
	private long cameraTransitionTime = 0;

	private transient JPanel panel;
	private transient BaseRotationModifier3D element3D;
	private transient Transform3D renderState;

	private Navigation3DType navigationMode;

	/**
	 * Set to true when navigation type is changed, but the changes haven't been sent to the 3D world yet.
	 */
	private boolean navigationChanged;

	/**
	 * Black panel with a gray text line. A second, orange line is drawn only when no renderer is
	 * available.
	 */
	private final class Window3DPanel extends JPanel {
		private static final long serialVersionUID = -7465988291803090408L;

		private Window3DPanel() {
			super(new BorderLayout());
			setBackground(Color.black);
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);

			int lineHeight = g.getFontMetrics().getHeight() + 2;
			g.setColor(Color.gray);
			g.drawString(UiMessages.gga, 2, lineHeight);

			if (!RendererFactory.isAvailable()) {
				g.setColor(Color.orange);
				g.drawString(UiMessages.ehf, 2, lineHeight * 2);
			}
		}

		@Override
		public void setBounds(int x, int y, int width, int height) {
			// Compared before super.setBounds, because afterwards getWidth and getHeight already
			// return the new size. A pure move sends no RESIZE.
			boolean resized = width != getWidth() || height != getHeight();
			super.setBounds(x, y, width, height);
			if (resized) {
				RenderVisitor world3d = presentable.getPresentation().getPanel().getWorld3D();
				if (world3d != null) {
					world3d.renderWindow(ShapeWindow3D.this, LifecycleNotification.Action2.RESIZE, null);
				}
			}
		}
	}

	public static final Navigation3DType NAVIGATION_NONE = Navigation3DType.WINDOW_3D_NAVIGATION_NONE;
	public static final Navigation3DType NAVIGATION_FULL = Navigation3DType.WINDOW_3D_NAVIGATION_FULL;
	public static final Navigation3DType NAVIGATION_LIMITED_TO_Z_ABOVE_ZERO = Navigation3DType.WINDOW_3D_NAVIGATION_LIMITED_TO_Z_ABOVE_ZERO;
	public static final Navigation3DType NAVIGATION_ROTATION_ONLY = Navigation3DType.WINDOW_3D_NAVIGATION_ROTATION_ONLY;
}
