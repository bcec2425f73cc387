/*
 * Drives the camera of one 3D shape window: it builds an Aviatrix3D pipeline, scene and viewport
 * around a viewpoint held in a transform group, and turns mouse presses, drags and wheel turns
 * into changes of camera position, yaw and pitch. Each camera change ends in updateViewTransform
 * or animateTransform, which rebuild the matrix and either set it directly or, once the group is
 * live, hand it to the scene graph through boundsChanged so that updateNodeBoundsChanges writes
 * it. Mouse handling is a state machine: mousePressed picks a drag state, mouseDragged acts on it
 * and mouseReleased returns to idle. Timed camera moves set STATE_ANIMATING, and refresh must be
 * called repeatedly to advance them and to apply pending viewport bounds.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.Agent;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.UiStrings;
import com.miremex.engine.internal.sync.NavigationState;
import com.miremex.engine.internal.view.ViewControllerBase;
import com.miremex.engine.presentation.Camera3D;
import com.miremex.engine.presentation.Navigation3DType;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeWindow3D;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;

import org.j3d.aviatrix3d.InvalidListenerSetTimingException;
import org.j3d.aviatrix3d.InvalidWriteTimingException;
import org.j3d.aviatrix3d.Layer;
import org.j3d.aviatrix3d.Node;
import org.j3d.aviatrix3d.NodeUpdateListener;
import org.j3d.aviatrix3d.SimpleLayer;
import org.j3d.aviatrix3d.SimpleScene;
import org.j3d.aviatrix3d.SimpleViewport;
import org.j3d.aviatrix3d.TransformGroup;
import org.j3d.aviatrix3d.Viewpoint;
import org.j3d.aviatrix3d.management.SingleDisplayCollection;
import org.j3d.aviatrix3d.pipeline.graphics.DefaultGraphicsPipeline;
import org.j3d.aviatrix3d.pipeline.graphics.GraphicsOutputDevice;
import org.j3d.aviatrix3d.pipeline.graphics.NullCullStage;
import org.j3d.aviatrix3d.pipeline.graphics.StateAndTransparencyDepthSortStage;

/**
 * Navigation/input handler for a single ShapeWindow3D.
 */
class ShapeWindow3DNavigator
    extends ViewControllerBase
    implements MouseListener, MouseMotionListener, MouseWheelListener, NodeUpdateListener {

  private final SingleDisplayCollection displayCollection;
  private final Component component;
  private final Scene3DPresenter owner;
  /**
   * Created through the owner in the constructor and released in dispose, after the pipeline is
   * halted.
   */
  private final GraphicsOutputDevice outputDevice;
  private final DefaultGraphicsPipeline pipeline;
  /** Viewport bounds requested from outside, applied in {@link #refresh()}. */
  private final AtomicReference<Rectangle> pendingBounds = new AtomicReference<Rectangle>();
  private final SimpleViewport viewport;

  // Shared coordinate system — see CameraViewMath
  private Vector3f cameraPosition = new Vector3f(0, -300f, 300f);
  /**
   * End pose of a timed move; cameraPosition, yaw and pitch keep the start pose until
   * animateTransform sees the end time pass.
   */
  private Vector3f targetPosition = new Vector3f(0, -300f, 300f);
  /**
   * Angles are in radians; cameraPosition.y holds the negated y of NavigationState and Camera3D
   * values.
   */
  private float yaw = 0f;
  private float targetYaw = 0f;
  // Rotation-only yaw offset (horizontal mouse drag)
  private float yawDelta = 0f;

  /**
   * buildTransform tilts about x by pi/2 minus pitch, so pitch pi/2 gives no tilt and the starting
   * pi/4 gives a 45 degree tilt.
   */
  private float pitch = (float) Math.PI / 4f;
  private float targetPitch = (float) Math.PI / 4f;
  // Rotation-only pitch offset (vertical mouse drag)
  private float pitchDelta = 0f;

  private Navigation3DType navigationType = Navigation3DType.WINDOW_3D_NAVIGATION_FULL;
  /**
   * Millisecond timestamps from System.currentTimeMillis bounding the current timed move.
   */
  private long animStartTime = 0;
  private long animEndTime = 0;

  /** Aviatrix3D TransformGroup holding the viewpoint; carries the view transform. */
  private final TransformGroup transformGroup;
  /**
   * Last matrix from buildTransform; updateNodeBoundsChanges reads it, so it must be assigned
   * before boundsChanged is called.
   */
  private Matrix4f transform;

  private final ShapeWindow3D window;

  private static final float HALF_PI = (float) (Math.PI / 2.0);
  private static final float PI = (float) Math.PI;
  private static final float TWO_PI = 2f * (float) Math.PI;

  /**
   * Drag and animation states held in state; while it is STATE_ANIMATING, presses, wheel turns and
   * updateViewTransform are ignored.
   */
  private static final int STATE_IDLE = 0;
  private static final int STATE_PAN_DRAG_PENDING = 1;
  private static final int STATE_PAN_DRAG = 2;
  private static final int STATE_ORBIT_PENDING = 3;
  private static final int STATE_ORBIT_DRAG = 4;
  private static final int STATE_ROTATE_DRAG = 5;
  private static final int STATE_ROTATE_ONLY_DRAG = 6;
  private static final int STATE_ANIMATING = 8;

  private static final int MODE_UNIT = 1;


  private int state = STATE_IDLE;

  /**
   * Press location and pose captured in mousePressed; drags measure against them rather than
   * against the moving camera.
   */
  private int pressX, pressY;
  private Vector3f dragStartPosition;
  private float dragStartYaw, dragStartPitch;
  private float dragStartYawDelta, dragStartPitchDelta;

  /**
   * World point under the cursor at press time, and the point that orbit and rotate drags turn the
   * camera around.
   */
  private Vector3f dragHitPoint;
  private Vector3f pivotPoint;


  // RotationOnly drag state
  private Vector3f rotateStartVector;
  /**
   * Unit view rays through the press column at mid height and through the press row at mid width,
   * used for yaw and pitch offsets respectively.
   */
  private Vector3f rotateStartVector2;

  private long lastWheelTime;

  /**
   * Wheel step sizes: the fast step applies when the previous wheel event came less than
   * WHEEL_FAST_INTERVAL_MS earlier.
   */
  private static final float WHEEL_STEP_SLOW = 20.0f;
  private static final float WHEEL_STEP_FAST = 50.0f;
  private static final long WHEEL_FAST_INTERVAL_MS = 50;

  ShapeWindow3DNavigator(ShapeWindow3D window, PresentationNode presentationNode, Scene3DPresenter owner, NavigationState state) {
    this.window = window;

    Viewpoint viewpoint = new Viewpoint();
    transformGroup = new TransformGroup();
    transformGroup.setUserData(this);
    // The group is not yet live here, so both paths set the transform directly; a state with a
    // nonzero duration other than -1 starts a timed move.
    if (state != null) {
      applyNavigationState(state);
    } else {
      updateViewTransform();
    }

    // Sets the matrix again after the branch above, so the group holds transform before the
    // viewpoint is added.
    transformGroup.setTransform(transform);
    transformGroup.addChild(viewpoint);

    this.owner = owner;
    // Antialiasing on the output device follows the panel's animation parameter.
    outputDevice = owner.createOutputDevice(window.getPresentable().getPresentation().getPanel().isAnimationParameterEnabled(Panel.ANIM_ANTIALIASING));
    pipeline = createPipeline(outputDevice);
    displayCollection = new SingleDisplayCollection();
    displayCollection.addPipeline(pipeline);

    // The device's surface object is the AWT component that receives mouse listeners in attach.
    component = (Component) outputDevice.getSurfaceObject();

    SimpleScene scene = new SimpleScene();
    scene.setRenderedGeometry(presentationNode.getRoot());
    scene.setActiveView(viewpoint);
    scene.setActiveBackground(presentationNode.getStaticNodes().getBackground());
    // A 45 degree field of view matches the tan(pi/8) focal length used in the rotate drag; the
    // far clip equals maxZoomDistance, which also limits pan picking.
    scene.getViewEnvironment().setFieldOfView(45.0d);
    scene.getViewEnvironment().setNearClipDistance(10d);
    scene.getViewEnvironment().setFarClipDistance(maxZoomDistance);

    viewport = new SimpleViewport();
    JComponent jComponent = window.getJComponent();
    // Initial viewport size comes from the window's component; later sizes arrive through
    // requestBounds and refresh.
    viewport.setDimensions(0, 0, jComponent.getWidth(), jComponent.getHeight());
    viewport.setScene(scene);
    SimpleLayer layer = new SimpleLayer();
    layer.setViewport(viewport);

    displayCollection.setLayers(new Layer[]{layer}, 1);
  }

  /**
   * Records the desired viewport bounds without touching the viewport. They are
   * applied in {@link #refresh()}.
   */
  void requestBounds(int x, int y, int width, int height) {
    // Only the newest request is kept; an earlier unapplied one is replaced.
    pendingBounds.set(new Rectangle(x, y, width, height));
  }

  /**
   * A duration of 0 jumps and cancels any move; -1 retargets a running move or else jumps; any
   * other value starts a new timed move of that many milliseconds.
   */
  void applyNavigationState(NavigationState state) {
    if (state.duration == 0) {
      cameraPosition.x = state.x;
      // y is negated on the way in, so state.y = 100 gives cameraPosition.y = -100, and
      // currentCamera negates it back.
      cameraPosition.y = -state.y;
      cameraPosition.z = state.z;
      yaw = (float) state.yaw;
      pitch = (float) state.pitch;
      this.state = STATE_IDLE;
      updateViewTransform();
    } else if (state.duration == -1) {
      if (this.state == STATE_ANIMATING) {
        // Folds the rotation-only offsets into yaw and pitch before retargeting, so they are not
        // lost when the move ends.
        if (navigationType == ShapeWindow3D.NAVIGATION_ROTATION_ONLY) {
          yaw += yawDelta;
          yawDelta = 0;
          pitch += pitchDelta;
          pitchDelta = 0;
        }
        targetPosition.x = state.x;
        targetPosition.y = -state.y;
        targetPosition.z = state.z;
        targetYaw = (float) state.yaw;
        targetPitch = (float) state.pitch;
        wrapTargetYaw();
        animateTransform();
      } else {
        cameraPosition.x = state.x;
        cameraPosition.y = -state.y;
        cameraPosition.z = state.z;
        yaw = (float) state.yaw;
        pitch = (float) state.pitch;
        updateViewTransform();
      }
    } else {
      // When a move is already running, the partly finished pose is stored as the new start, so
      // the next move starts from what is on screen.
      if (this.state == STATE_ANIMATING) {
        float t = EngineUtils.smoothStep((float) (System.currentTimeMillis() - animStartTime) / (animEndTime - animStartTime));
        Vector3f current = new Vector3f(targetPosition);
        current.sub(cameraPosition);
        current.scale(t);
        current.add(cameraPosition);
        cameraPosition = current;
        yaw += t * (targetYaw - yaw);
        pitch += t * (targetPitch - pitch);
      } else {
        // Starting from rest, the current pose is already the start pose.
        this.state = STATE_ANIMATING;
      }
      targetPosition.x = state.x;
      targetPosition.y = -state.y;
      targetPosition.z = state.z;
      targetYaw = (float) state.yaw;
      targetPitch = (float) state.pitch;
      wrapTargetYaw();
      animStartTime = System.currentTimeMillis();
      animEndTime = animStartTime + state.duration;
      animateTransform();
    }
  }

  /**
   * Shifts targetYaw by whole turns until it is within about pi of yaw, so the move turns the
   * short way: yaw 0.2 with target 6.0 gives target -0.283, a 0.483 turn.
   */
  void wrapTargetYaw() {
    while (Math.abs(targetYaw - yaw) > 3.1415937F) {
      if (targetYaw > yaw) {
        targetYaw -= TWO_PI;
      } else {
        targetYaw += TWO_PI;
      }
    }
  }

  void setNavigationType(Navigation3DType type) {
    if (type == this.navigationType) {
      return;
    }
    if (type == Navigation3DType.WINDOW_3D_NAVIGATION_LIMITED_TO_Z_ABOVE_ZERO
        && cameraPosition.z < 0) {
      updateViewTransform();
    }
    // Clearing the offsets and returning to idle ends any drag or timed move under the old
    // navigation type.
    pitchDelta = 0;
    yawDelta = 0;
    this.state = STATE_IDLE;
    this.navigationType = type;
  }

  @Override
  public Camera3D currentCamera() {
    // Undoes the y negation and subtracts pi/2 from yaw to give the Camera3D convention.
    return new Camera3D(null, cameraPosition.x, -cameraPosition.y, cameraPosition.z, pitch, yaw - HALF_PI);
  }

  /**
   * Translation first, then rotation about z by -yaw, then about x by pi/2 - pitch, so the camera
   * is placed at position and then turned.
   */
  private Matrix4f buildTransform(Vector3f position, float yaw, float pitch) {
    Matrix4f result = new Matrix4f();
    result.setIdentity();
    result.setTranslation(position);

    Matrix4f matr = new Matrix4f();
    matr.rotZ(-yaw);
    result.mul(matr);

    matr.rotX(HALF_PI - pitch);
    result.mul(matr);
    return result;
  }

  private void animateTransform() {
    if (state == STATE_ANIMATING) {
      // Interpolates from the fixed start pose using smoothStep of the elapsed fraction; with 500
      // ms total, 250 ms elapsed passes smoothStep(0.5).
      if (System.currentTimeMillis() < animEndTime) {
        float t = EngineUtils.smoothStep((float) (System.currentTimeMillis() - animStartTime) / (animEndTime - animStartTime));
        Vector3f diff = new Vector3f(targetPosition);
        diff.sub(cameraPosition);
        diff.scale(t);
        diff.add(cameraPosition);

        float newYaw = yaw + t * (targetYaw - yaw);
        float newPitch = pitch + t * (targetPitch - pitch);

        transform = buildTransform(diff, newYaw, newPitch);
      } else {
        // At or past the end time, the target becomes the pose and yaw is reduced to [0, 2*pi):
        // -0.283 becomes 6.0.
        state = STATE_IDLE;
        cameraPosition.set(targetPosition);
        yaw = targetYaw % TWO_PI;
        if (yaw < 0) yaw += TWO_PI;
        pitch = targetPitch;
        transform = buildTransform(cameraPosition, yaw, pitch);
      }
      // A live group must be written from the scene-graph callback, so the change is announced and
      // the renderer woken; otherwise the matrix is set at once.
      if (transformGroup.isLive()) {
        try {
          transformGroup.boundsChanged(this);
        } catch (InvalidListenerSetTimingException ignore) {
          // ignored
        }
        owner.wakeRenderer();
      } else {
        transformGroup.setTransform(transform);
      }
    }
  }

  /**
   * Called repeatedly to advance any timed move, then to apply viewport bounds stored by
   * requestBounds.
   */
  void refresh() {
    animateTransform();
    // Apply the pending viewport bounds; if the write is rejected, keep them
    // for the next call.
    Rectangle bounds = pendingBounds.getAndSet(null);
    if (bounds != null) {
      try {
        viewport.setDimensions(bounds.x, bounds.y, bounds.width, bounds.height);
      } catch (InvalidWriteTimingException ex) {
        // Puts the bounds back only when no newer request came in after getAndSet, so a newer
        // request wins.
        pendingBounds.compareAndSet(null, bounds);
      }
    }
  }

  private void updateViewTransform() {
    // A running timed move owns the transform, so direct updates are skipped until it ends.
    if (this.state == STATE_ANIMATING) {
      return;
    }
    // In rotation-only navigation the drag offsets turn the view without moving cameraPosition.
    if (navigationType == ShapeWindow3D.NAVIGATION_ROTATION_ONLY) {
      transform = buildTransform(cameraPosition, yaw + yawDelta, pitch + pitchDelta);
    } else {
      transform = buildTransform(cameraPosition, yaw, pitch);
    }
    if (transformGroup.isLive()) {
      try {
        transformGroup.boundsChanged(this);
      } catch (InvalidListenerSetTimingException ignore) {
        // ignored
      }
      owner.wakeRenderer();
    } else {
      transformGroup.setTransform(transform);
    }
  }

  /**
   * Pipeline with no culling and a state and transparency depth sort, drawing to the given device.
   */
  private static DefaultGraphicsPipeline createPipeline(GraphicsOutputDevice outputDevice) {
    DefaultGraphicsPipeline pipeline = new DefaultGraphicsPipeline();
    pipeline.setCuller(new NullCullStage());
    pipeline.setSorter(new StateAndTransparencyDepthSortStage());
    pipeline.setGraphicsOutputDevice(outputDevice);
    return pipeline;
  }

  SingleDisplayCollection getDisplayCollection() {
    return displayCollection;
  }

  public Component getComponent() {
    return component;
  }

  /**
   * Registers with the owner before listening, so mouse input starts once the display is added.
   */
  public void attach() {
    owner.addDisplay(this);
    component.addMouseListener(this);
    component.addMouseMotionListener(this);
    component.addMouseWheelListener(this);
  }

  /**
   * Stops input first, then halts rendering, detaches from the owner and releases the device.
   */
  public void dispose() {
    component.removeMouseListener(this);
    component.removeMouseMotionListener(this);
    component.removeMouseWheelListener(this);
    pipeline.halt();
    owner.removeDisplay(this);
    outputDevice.dispose();
  }

  Node getTransformGroup() {
    return transformGroup;
  }

  SimpleViewport getViewport() {
    return viewport;
  }

  GraphicsOutputDevice getOutputDevice() {
    return outputDevice;
  }

  // ---- Mouse Listener ----

  public void mouseClicked(MouseEvent e) {}

  public void mouseEntered(MouseEvent e) {}

  public void mouseExited(MouseEvent e) {}

  /**
   * Popup menus are checked here only when EngineUtils reports that the platform fires them on
   * press; mouseReleased always checks.
   */
  public void mousePressed(MouseEvent e) {
    boolean isPopup = false;
    if (EngineUtils.popupTriggerOnPress) {
      isPopup = handlePopupTrigger(e);
    }

    // Left-button presses choose a drag state, but none in NONE mode or during a timed move; other
    // buttons go to the panel.
    if (e.getButton() == MouseEvent.BUTTON1 && !isPopup) {
      // Left button — navigation
      if (navigationType == Navigation3DType.WINDOW_3D_NAVIGATION_NONE) {
        return;
      }
      if (state == STATE_ANIMATING) {
        return;
      }
      pressX = e.getX();
      pressY = e.getY();
      dragStartPosition = new Vector3f(cameraPosition);
      dragStartYaw = yaw;
      dragStartPitch = pitch;

      int w = getViewport().getWidth();
      int h = getViewport().getHeight();

      if (navigationType == Navigation3DType.WINDOW_3D_NAVIGATION_ROTATION_ONLY) {
        // Rays are taken with the press-time pose so later drags compare against the same frame.
        rotateStartVector = CameraViewMath.computeViewPointNormalized(w, h, e.getX(), h / 2, dragStartPosition, dragStartYaw, dragStartPitch);
        rotateStartVector2 = CameraViewMath.computeViewPointNormalized(w, h, w / 2, e.getY(), dragStartPosition, dragStartYaw, dragStartPitch);
        dragStartYawDelta = yawDelta;
        dragStartPitchDelta = pitchDelta;
        state = STATE_ROTATE_ONLY_DRAG;
      } else if ((e.getModifiers() & modifierMask) == modifierMask) {
        pivotPoint = CameraViewMath.computeViewPoint(cameraPosition, yaw, pitch);
        dragHitPoint = CameraViewMath.projectViewPoint(w, h, e.getX(), e.getY(), cameraPosition, yaw, pitch);
        if (dragHitPoint != null && pivotPoint != null) {
          state = STATE_ORBIT_PENDING;
        } else {
          state = STATE_ROTATE_DRAG;
        }
      } else {
        // Panning starts only if the cursor hits a point between 10 and maxZoomDistance away; a
        // press on nothing leaves state unchanged.
        dragHitPoint = CameraViewMath.projectViewPoint(w, h, e.getX(), e.getY(), cameraPosition, yaw, pitch);
        if (dragHitPoint != null) {
          Vector3f diff = new Vector3f(dragHitPoint);
          diff.sub(cameraPosition);
          if (diff.length() < maxZoomDistance && diff.length() > 10.0) {
            state = STATE_PAN_DRAG_PENDING;
          } else {
            state = STATE_PAN_DRAG;
          }
        }
      }
    } else {
      forwardToPanel(e);
    }
  }

  /**
   * The panel is the grandparent of the rendering component; null when the component is not placed
   * that way.
   */
  private Panel findPanel() {
    java.awt.Container parent = component.getParent();
    return parent != null && parent.getParent() instanceof Panel ? (Panel) parent.getParent() : null;
  }

  private boolean handlePopupTrigger(final MouseEvent e) {
    if (e.isPopupTrigger()) {
      Panel panel = findPanel();
      // No menu while the cursor is the move cursor, which a pan drag sets.
      if (panel != null && panel.getCursor().getType() != Cursor.MOVE_CURSOR) {
        JMenuItem copyCameraToClipboard = new JMenuItem(UiStrings.copyCamera, owner.altIcon);
        // Captures the camera when the menu opens, so the copy item copies that pose even if the
        // view moves later.
        final Camera3D camera = currentCamera();
        copyCameraToClipboard.setToolTipText(UiStrings.copyCameraTooltip);
        copyCameraToClipboard.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            camera.copyToClipboard();
          }
        });
        Presentable presentable = panel.getPresentable();

        if (presentable instanceof Agent) {
          final Agent agent = (Agent) presentable;
          // The cameras submenu appears only for agent presentables with 3D cameras, and is
          // enabled only in full or z-limited navigation with no timed move running.
          if (agent.getCameras3D(null) > 0) {
            // init camera setters
            final JMenu camerasMenu = new JMenu(UiStrings.cameras);
            EngineUtils.disableLightweightPopup(camerasMenu);
            camerasMenu.setIcon(owner.icon);

            boolean isWindowOwnedByAgent = navigationType == Navigation3DType.WINDOW_3D_NAVIGATION_FULL
                || navigationType == Navigation3DType.WINDOW_3D_NAVIGATION_LIMITED_TO_Z_ABOVE_ZERO;
            camerasMenu.setEnabled(state != STATE_ANIMATING && isWindowOwnedByAgent);
            if (!isWindowOwnedByAgent) {
              camerasMenu.setToolTipText(UiStrings.camerasDisabledTooltip);
            }
            // Items are built each time the submenu opens and removed on close, so they reflect
            // the agent's cameras at that moment.
            camerasMenu.addMenuListener(new MenuListener() {
              public void menuSelected(MenuEvent e) {
                new CameraSelector(window, UiStrings.cameraSelectorTitle, presentable.getPresentation(), agent).fillMenu(camerasMenu);
              }

              public void menuDeselected(MenuEvent e) {
                camerasMenu.removeAll();
              }

              public void menuCanceled(MenuEvent e) {}
            });

            // set popup menu
            panel.setPopupMenu_xjal(new JMenuItem[]{copyCameraToClipboard, camerasMenu});
          } else {
            panel.setPopupMenu_xjal(new JMenuItem[]{copyCameraToClipboard});
          }
        }
        // Returns true for any popup trigger with a panel, even when no menu was set, which keeps
        // the caller from treating it as navigation.
        return true;
      }
    }
    return false;
  }

  public void mouseReleased(MouseEvent e) {
    boolean isPopup = handlePopupTrigger(e);

    if (e.getButton() == MouseEvent.BUTTON1 && !isPopup) {
      // Release ends any drag but leaves a timed move running, and restores the default cursor set
      // during panning.
      if (this.state != STATE_ANIMATING) {
        this.state = STATE_IDLE;
      }
      Panel panel = findPanel();
      if (panel != null) {
        panel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      }
    } else {
      forwardToPanel(e);
    }
  }

  public void mouseDragged(MouseEvent e) {
    // Events that EngineUtils marks as navigation events go to the panel instead of moving this
    // camera.
    if (EngineUtils.isNavigationEvent(e)) {
      forwardToPanel(e);
      return;
    }
    final float threshold = 10f;

    int w = getViewport().getWidth();
    int h = getViewport().getHeight();

    if (this.state == STATE_PAN_DRAG_PENDING) {
      Panel panel = findPanel();
      if (panel != null) {
        panel.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
      }
      // Reprojects the cursor with the press-time pose and moves the camera by the opposite
      // offset, so the grabbed point stays under the cursor.
      Vector3f projected = CameraViewMath.projectViewPoint(w, h, e.getX(), e.getY(), dragStartPosition, dragStartYaw, dragStartPitch);
      if (projected == null) {
        return;
      }
      projected.sub(dragHitPoint);
      cameraPosition.set(dragStartPosition);
      cameraPosition.sub(projected);
      updateViewTransform();
    } else if (this.state == STATE_PAN_DRAG) {
    } else if (this.state == STATE_ORBIT_PENDING) {
      // Waits for a 10 pixel move to choose: mostly horizontal orbits in yaw, mostly vertical
      // rotates in pitch; dx 15 and dy 4 starts an orbit.
      int dx = Math.abs(e.getX() - pressX);
      int dy = Math.abs(e.getY() - pressY);
      boolean horizontal = (dx > dy) && dragHitPoint != null;
      if (horizontal && dx > threshold) {
        this.state = STATE_ORBIT_DRAG;
      } else if (!horizontal && dy > threshold) {
        this.state = STATE_ROTATE_DRAG;
      }
    } else if (this.state == STATE_ROTATE_DRAG) {
      // Focal length in pixels for the 45 degree view: with w 800 and h 600, f = 300 / tan(pi/8),
      // about 724.
      double f = 0.5f * (w > h ? h : w) / Math.tan((float) (Math.PI / 8));

      // Without a pivot, one is set f + h/2 units ahead along the view direction.
      if (pivotPoint == null) {
        Vector3f p = new Vector3f(0f, (float) f + h / 2, 0f);
        CameraViewMath.applyRotation(p, yaw, pitch);
        pivotPoint = new Vector3f(cameraPosition);
        pivotPoint.add(p);
      }
      Vector3f pivot = new Vector3f(pivotPoint);
      pivot.sub(dragStartPosition);
      double t = pivot.dot(pivot);
      // Radius of a sphere around the pivot equal to the pivot distance times the sine of half the
      // vertical field of view.
      double tMax = 0.5 * h * pivot.length() / Math.sqrt(0.5 * h * 0.5 * h + f * f);

      Vector3f rStart = CameraViewMath.computeViewPointNormalized(w, h, w / 2, pressY, dragStartPosition, dragStartYaw, dragStartPitch);
      double b = pivot.dot(rStart);
      // Intersects the press ray and the current ray with that sphere; a negative discriminant
      // means a miss and the event is skipped.
      double d = b * b - t + tMax * tMax;
      if (d < 0) {
        return;
      }
      double xStart = -b - Math.sqrt(d);
      Vector3f pStart = new Vector3f(rStart);
      pStart.scale((float) (-xStart));
      pStart.sub(pivot);

      Vector3f r = CameraViewMath.computeViewPointNormalized(w, h, w / 2, e.getY(), dragStartPosition, dragStartYaw, dragStartPitch);
      b = pivot.dot(r);
      d = b * b - t + tMax * tMax;
      if (d < 0) {
        return;
      }
      double x = -b - Math.sqrt(d);
      Vector3f p = new Vector3f(r);
      p.scale((float) (-x));
      p.sub(pivot);

      // The angle between the two sphere points, signed by vertical mouse direction, is added to
      // the start pitch and clamped to plus or minus pi/2.
      float newPitch = dragStartPitch + p.angle(pStart) * Math.signum(e.getY() - pressY);
      if (newPitch > Math.PI / 2) {
        newPitch = HALF_PI;
      }
      if (newPitch < -Math.PI / 2) {
        newPitch = -HALF_PI;
      }
      Vector3f newCamPos = new Vector3f(0, pivot.length(), 0);
      CameraViewMath.applyRotation(newCamPos, yaw, newPitch);
      newCamPos.scale(-1f);
      newCamPos.add(pivotPoint);
      // In z-limited navigation a pose below z = 0 is rejected, though the transform is still
      // refreshed.
      if (navigationType != Navigation3DType.WINDOW_3D_NAVIGATION_LIMITED_TO_Z_ABOVE_ZERO || newCamPos.z >= 0) {
        cameraPosition = newCamPos;
        pitch = newPitch;
      }
      updateViewTransform();
    } else if (this.state == STATE_ORBIT_DRAG) {
      Vector3f dragHit = new Vector3f(dragHitPoint);
      dragHit.sub(pivotPoint);
      // A hit almost at the pivot gives no usable angle, so the orbit is abandoned.
      if (dragHit.length() < 0.01f) {
        this.state = STATE_IDLE;
        return;
      }
      Vector3f hit = CameraViewMath.projectViewPoint(w, h, e.getX(), e.getY(), dragStartPosition, dragStartYaw, dragStartPitch);
      if (hit == null) {
        return;
      }
      hit.sub(pivotPoint);

      Vector3f offset = new Vector3f(pivotPoint);
      offset.sub(dragStartPosition);

      Vector3f cross = new Vector3f();
      cross.cross(dragHit, hit);
      // Turns by the angle between start and current hit vectors, signed by the z of their cross
      // product, then wraps into [-pi, pi].
      float newYaw = dragStartYaw + hit.angle(dragHit) * Math.signum(cross.z);
      while (newYaw > Math.PI) newYaw -= TWO_PI;
      while (newYaw < -Math.PI) newYaw += TWO_PI;

      // Keeps the press-time distance to the pivot and places the camera behind the new yaw at
      // that distance.
      Vector3f newCamPos = new Vector3f(0, offset.length(), 0);
      CameraViewMath.applyRotation(newCamPos, newYaw, pitch);
      newCamPos.scale(-1f);
      newCamPos.add(pivotPoint);
      cameraPosition = newCamPos;
      yaw = newYaw;
      updateViewTransform();

    } else if (this.state == STATE_ROTATE_ONLY_DRAG) {
      // Only offsets change; the camera stays put and the start yaw and pitch are not changed
      // until a timed move folds them in.
      Vector3f rv = CameraViewMath.computeViewPointNormalized(w, h, e.getX(), h / 2, dragStartPosition, dragStartYaw, dragStartPitch);
      Vector3f cross = new Vector3f();
      cross.cross(rotateStartVector, rv);
      yawDelta = dragStartYawDelta + rv.angle(rotateStartVector) * Math.signum(cross.z);
      rv = CameraViewMath.computeViewPointNormalized(w, h, w / 2, e.getY(), dragStartPosition, dragStartYaw, dragStartPitch);
      pitchDelta = dragStartPitchDelta + rv.angle(rotateStartVector2) * Math.signum(rotateStartVector2.z - rv.z);
      updateViewTransform();
    }
  }

  public void mouseMoved(MouseEvent e) {
  }

  public void mouseWheelMoved(MouseWheelEvent e) {
    if (EngineUtils.isNavigationEvent(e)) {
      return;
    }
    if (navigationType == ShapeWindow3D.NAVIGATION_NONE) {
      return;
    }
    if (navigationType == ShapeWindow3D.NAVIGATION_ROTATION_ONLY) {
      return;
    }
    // Wheel zoom works only when idle and in full or z-limited navigation.
    if (this.state != STATE_IDLE) {
      return;
    }

    // The cursor ray is scaled by the wheel direction and by 50 for quick repeats or 20 otherwise;
    // a notch 30 ms after the previous one uses 50.
    Vector3f translation = CameraViewMath.computeViewPointNormalized(getViewport().getWidth(),getViewport().getHeight(), e.getX(), e.getY(), cameraPosition, yaw, pitch);
    translation.scale(Math.signum(e.getWheelRotation())
        * (System.currentTimeMillis() - lastWheelTime < WHEEL_FAST_INTERVAL_MS ? WHEEL_STEP_FAST : WHEEL_STEP_SLOW));

    cameraPosition.add(translation);
    updateViewTransform();

    lastWheelTime = System.currentTimeMillis();
  }

  /**
   * Scene graph callback: applies the current view transform to the
   * transform group when it is the updated object.
   *
   * @param node the object being updated
   */
  public void updateNodeBoundsChanges(Object node) {
    // Called by the scene graph after boundsChanged; writes the matrix built earlier by
    // updateViewTransform or animateTransform.
    if (node == transformGroup) {
      transformGroup.setTransform(transform);
    }
  }

  public void updateNodeDataChanges(Object o) {
  }

  private void forwardToPanel(MouseEvent e) {
    java.awt.Container parent = component.getParent();
    if (parent != null && parent.getParent() instanceof Panel) {
      Panel panel = (Panel) parent.getParent();
      // Adds the component and parent offsets to move the point into panel coordinates before
      // redispatching the event from the panel.
      e.translatePoint(component.getX() + parent.getX(), component.getY() + parent.getY());
      e.setSource(panel);
      panel.dispatchEvent(e);
    }
  }
}
