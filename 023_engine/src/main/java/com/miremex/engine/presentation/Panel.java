/*
 * Renders a Presentable into a Swing panel and handles navigation of that picture. A daemon
 * FrameThread loops: it calls drawFrame to paint the model into an off-screen buffer, swaps the
 * buffers, and then waits a time set by adaptive or fixed frame pacing; paintComponent copies the
 * spare buffer to the screen. Zoom and the two offsets map model coordinates to pixels, and mouse
 * drag, wheel, key bindings and navigateTo change them. FieldPanel inspect windows are hosted as
 * children, and their layouts are kept when the presentable changes or the panel is serialized.
 * Fields shared with the frame thread are guarded by frameLock, and requestRefresh wakes the
 * thread with notify.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.MireMexLegacyAPI;
import com.miremex.engine.Experiment;
import com.miremex.engine.ExperimentSimulation;
import com.miremex.engine.LinkToAgent;
import com.miremex.engine.LinkToAgentCollection;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.PanelInternals;
import com.miremex.engine.internal.drawing.EmptyCommand;
import com.miremex.engine.internal.drawing.OpacityCommand;
import com.miremex.engine.internal.drawing.RenderVisitor;
import com.miremex.engine.internal.drawing.RendererFactory;
import com.miremex.engine.internal.drawing.TopLevelGroupCommand;
import com.miremex.engine.internal.overlay.MessageOverlay;
import com.miremex.engine.internal.presentation.LineArrowGeometry;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.LineBorder;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class Panel extends JPanel implements ComponentListener, MouseListener,
		MouseMotionListener, MouseWheelListener {
	private static final long serialVersionUID = 8087775592426778010L;
	
	/**
	 * Flag values passed as the flags argument of addInspect_xjal and on to FieldPanel; addInspect
	 * always passes the general value.
	 */
	@MireMexInternalCodegenAPI
	public static final int INSPECT_GENERAL_xjal = 0;
	@MireMexInternalCodegenAPI
	public static final int INSPECT_READ_ONLY_xjal = 1;
	@MireMexInternalCodegenAPI
	public static final int INSPECT_CONNECTIONS_xjal = 2;

	/** base z-order level of inspect windows */
	private static final int BASE_LEVEL = 1;
	
	/** last internal error displayed in a panel (prevents flooding to stderr) */
	private transient Throwable lastError = null;

	/**
	 * Written on the EDT by createWorld3D and read by the frame thread and the model action queue,
	 * so it is volatile: readers take the current reference without holding a lock.
	 */
	private volatile RenderVisitor world3D;
	/**
	 * Last scale sent to the 3D visitor as an OpacityCommand; drawFrame sends a new command only
	 * when the computed scale differs from this value.
	 */
	private float realTimeScale;
	/**
	 * Set by enable3D, passed to RendererFactory.create when the 3D world is built, and reported
	 * by is3DEnabled.
	 */
	private boolean world3DRequested = false;

	/**
	 * Delayed-popup timer armed by mousePressed; a drag sets it to null, and the timer's action
	 * checks for null so that a cancelled timer shows no menu.
	 */
	private Timer popupTimer = null;
	/**
	 * Extra items for the next popup only: showPopupMenu takes them and clears the field, and
	 * dragging or the end of a pan discards them.
	 */
	private transient JMenuItem[] popupMenuItems = null;

	/**
	 * Keys that link the input-map entries made in the constructor to their actions in the action
	 * map.
	 */
	private static final String ZOOM_IN_KEY = "Zoom In";
	private static final String ZOOM_OUT_KEY = "Zoom Out";
	private static final String GO_HOME_KEY = "Go Home";
	private static final String EXIT_FULL_SCREEN_KEY = "Exit full screen";

	private final Presentation presentation;

	private Presentable presentable;
	
	/**
	 * Each flag is a distinct bit, so flags can be combined with OR; isAnimationParameterEnabled
	 * needs every bit of its argument to be set.
	 */
	public static final int ANIM_ANTIALIASING = 1;
	public static final int ANIM_ENHANCED_MODEL_ELEMENTS_DRAWING = 1 << 1;
	public static final int ANIM_BOUNDS_CLIPPING_XJAL = 1 << 2;
	public static final int ANIM_BOUNDS_CLIPPING_COMPLEX_XJAL = 1 << 3;
	/**
	 * All four flags are on by default.
	 */
	private int animationFlags 
		= ANIM_ANTIALIASING 
		  | ANIM_ENHANCED_MODEL_ELEMENTS_DRAWING 
		  | ANIM_BOUNDS_CLIPPING_XJAL 
		  | ANIM_BOUNDS_CLIPPING_COMPLEX_XJAL;

	/**
	 * The frame thread draws into this buffer with beginDrawing and swapBuffers, and
	 * paintComponent reads from it on the EDT with acquireSpareImage and releaseSpareImage.
	 */
	private final ImageBuffer offscreenBuffer = new ImageBuffer();

	/**
	 * Screen pixels per model unit; the offsets are in model units and are added before scaling,
	 * as in xToScreen.
	 */
	private double zoom = 1;

	private double offsetX = 0;

	private double offsetY = 0;

	/** current point in panning mode */
	private Point lastMousePoint = null;

	/**
	 * Replaced as a whole by restartFrameThread; volatile so that unlocked getters and the
	 * finished checks see the current thread object.
	 */
	private volatile FrameThread frameThread;

	/**
	 * Guards the frame thread's tuning and timing fields and is the monitor the thread waits on;
	 * every change that needs a redraw ends with a notify on it.
	 */
	private final Object frameLock = new Object();

	/**
	 * While true, paintChildren draws no child components and validateTree lays out only this
	 * panel.
	 */
	boolean layoutSuspended = false;

	private boolean panningEnabled = true;

	private JPopupMenu popupMenu;

	private Presentation.MenuItem runItem;

	private Presentation.MenuItem stopItem;

	private Presentation.CheckMenuItem realTimeItem;

	private Presentation.MenuItem levelUpItem;

	private Presentation.CheckMenuItem fullScreenItem;

	private Presentation.MenuItem homeItem;

	/**
	 * Per frame, drawFrame deactivates every control, drawing reactivates the ones still shown,
	 * and refreshTask removes the rest.
	 */
	private ShapeControlManager shapeControls = new ShapeControlManager(this);

	/**
	 * Follows the same per-frame cycle as the control manager, with listeners unconfirmed before
	 * drawing and unconfirmed ones removed afterwards.
	 */
	private ShapeUIEventsManager uiEventsManager = new ShapeUIEventsManager(this);

	/** task run on the EDT after each frame is drawn */
	private Runnable refreshTask = new Runnable() {
		// Runs on the EDT through invokeAndWait after the model is drawn, so stale controls and
		// listeners are removed only once the frame has marked the live ones; it also builds the
		// 3D world the first time a 3D window exists.
		public void run() {
			if (shapeControls.hasWindow3D()) {
				createWorld3D();
			}
			shapeControls.removeStaleControls();
			uiEventsManager.removeUnconfirmedListeners();
		}
	};

	/**
	 * Cleared by setPresentable whenever a different presentable is shown.
	 */
	private ImageCache imageCache = new ImageCache();

	/** stored layouts of inspect windows of presentables not shown now */
	private List<FieldPanel.LayoutState> pendingInspects = new ArrayList<FieldPanel.LayoutState>();

	@MireMexInternalAPI
	public final PanelInternals internals = new PanelInternals();

	/**
	 * Returns the Presentable object shown in this panel.
	 */
	public Presentable getPresentable() {
		return this.presentable;
	}

	/** enable/disable adaptive frame rate control */
	public void setFrameManagementAdaptive(boolean adaptive) {
		// In application mode with the runtime flag set, adaptive pacing is forced off whatever
		// the argument says.
		if (presentation.getMode() == Presentation.MODE_APPLICATION
			&& EngineUtils.isRuntimeFlagSet()) {
			adaptive = false;
		}
		// When the mode does not change, the thread is neither touched nor woken.
		if (frameThread.adaptive == adaptive) {
			return;
		}
		// A refresh is requested under the lock so that the waiting thread wakes up and computes
		// its next wait with the new mode.
		synchronized (frameLock) {
			frameThread.adaptive = adaptive;
			frameThread.refreshRequested = true;
			// wake frame thread if it was waiting for wake-up request
			frameLock.notify();
		}
	}

	/** 
	 * returns true if adaptive frame management is enabled
	 */
	public boolean isFrameManagementAdaptive() {
		return frameThread.adaptive;
	}
	
	/** set target number of frames per second */
	public void setFrameRate(double framesPerSecond) {
		// Used only in fixed pacing: the thread aims to start a frame every 1000/frameRate ms, for
		// example every 50 ms at the default 20.
		synchronized (frameLock) {
			frameThread.frameRate = framesPerSecond;
		}
	}

	/** get current value that controls target number of frames per second */ 
	public double getFrameRate() {
		return frameThread.frameRate;
	}

	/** 
	 * set CPU utilization factor for the thread that draw animation frames
	 * {@code frameThread.balance} is used in adaptive frame management 
	 * (see {@link FrameThread#run()})
	 */
	public void setFrameManagementBalance(double frameCPUUtilFactor) {
		// With adaptive pacing, the next frame starts average*(1+balance) ms after the last one
		// began: with the default 2 and a 20 ms average, that is 60 ms, of which 40 go to other
		// threads.
		synchronized (frameLock) {
			frameThread.balance = frameCPUUtilFactor;
		}
	}

	/** get current value that controls CPU utilization factor */
	public double getFrameManagementBalance() {
		return frameThread.balance;
	}

	/** Round {@code value} to 0.1, if it's accurate with 1e-9 */
	static double roundToTenth(double value) {
		// For example, 12.300000000000001 gives x10 = 123.00000000000001, which rounds to 123
		// within 1e-9, so 12.3 is returned; 12.34 gives a difference of 0.4 and comes back
		// unchanged.
		double x10 = value * 10;
		double rx10 = Math.round(x10);
		return (Math.abs(x10 - rx10) < 1e-9) ? rx10 / 10.0 : value;
	}
	
	/** enable/disable user scaling */
	public void setZoomEnabled(boolean zoomEnabled) {
		presentation.setZoomEnabled(zoomEnabled);
	}

	/** @return is zooming enabled */
	public boolean isZoomEnabled() {
		return presentation.isZoomEnabled();
	}

	/**
	 * Zoom the presentation to a new zoom level.
	 * @param newZoom new zoom level
	 * @param isAbsolute if true then set absolute zoom value, otherwise make a relative zoom change.
	 * @param point a point in the presentation panel (possibly not the center of the panel),
	 *            at which the animation starts.
	 */
	void zoomAt(double newZoom, boolean isAbsolute, Point point) {
		// An absolute zoom keeps the offsets and plays no animation.
		if (isAbsolute) {
			setZoom(newZoom);
			return;
		}

		// A null point, as the key actions pass, zooms about the panel center.
		if (point == null) {
			point = new Point(getWidth() / 2, getHeight() / 2);
		}
		// Keeps the model point under the cursor fixed, because point.x/zoom - offsetX must equal
		// point.x/newZoom - newOffsetX. Example: zoom 1 to 2 at x=100 with offset 0 gives offset
		// -50, and model x stays 100 (100/2+50).
		offsetX = roundToTenth(offsetX + ((point.x * (zoom - newZoom)) / (zoom * newZoom)));
		offsetY = roundToTenth(offsetY + ((point.y * (zoom - newZoom)) / (zoom * newZoom)));

		// The animation image is captured while zoom still holds the old value, so it shows the
		// view before the change.
		animateFromPoint(point, zoom, newZoom, 160);
		zoom = newZoom;
		requestRefresh();
	}

	/** set new zoom parameter */
	public void setZoom(double newZoom) {
		// Unlike zoomAt, this leaves the offsets as they are, so the view scales about the model
		// origin.
		zoom = newZoom;
		requestRefresh();
	}

	/** @return zoom parameter */
	public double getZoom() {
		return zoom;
	}

	/** set viewport offsets */
	public void setOffsets(double newOffsetX, double newOffsetY) {
		offsetX = newOffsetX;
		offsetY = newOffsetY;
		requestRefresh();
	}

	/** set viewport offset X */
	public void setOffsetX(int newOffsetX) {
		setOffsets(newOffsetX, offsetY);
	}

	/** get viewport offset X */
	public double getOffsetX() {
		return offsetX;
	}

	/** set viewport offset Y */
	public void setOffsetY(int newOffsetY) {
		setOffsets(offsetX, newOffsetY);
	}

	/** get viewport offset Y */
	public double getOffsetY() {
		return offsetY;
	}

	/** set viewport parameters to reasonable defaults */
	public void goHome() {
		zoom = 1;
		offsetX = 0;
		offsetY = 0;
		requestRefresh();
	}

	/** translate model X position to screen (device) pixels */
	public int xToScreen(double x) {
		// Example: x=10, offsetX=5, zoom=2 gives 30; the int cast truncates toward zero, and
		// xFromScreen(30) returns 10.
		return (int)((x + offsetX)*zoom);
	}

	/** translate model Y position to screen (device) pixels */
	public int yToScreen(double y) {
		return (int)((y + offsetY)*zoom);
	}
	
	/** translate screen (device) pixels position to model X coordinate */
	public double xFromScreen(int screenX) {
		// Exact inverse of xToScreen except for the truncation; mouseClicked uses the same
		// formula.
		return screenX / zoom - offsetX;
	}

	/** translate screen (device) pixels position to model Y coordinate */
	public double yFromScreen(int screenY) {
		return screenY / zoom - offsetY;
	}

	/**
	 * enable or disable panning by mouse drag.
	 */
	public void setPanningEnabled(boolean enabled) {
		panningEnabled = enabled;
	}

	/**
	 * returns true if panning is enabled.
	 * see {@link Panel#setPanningEnabled(boolean)}
	 */
	public boolean isPanningEnabled() {
		return panningEnabled;
	}

	/** enable/disable anti-aliasing of picture */
	public void setAntiAliasingEnabled(boolean enabled) {
		setAnimationParameterEnabled(ANIM_ANTIALIASING, enabled);
	}

	/** returns true if anti-aliasing is enabled. see {@link Panel#setAntiAliasingEnabled(boolean)} */
	public boolean isAntiAliasingEnabled() {
		return isAnimationParameterEnabled(ANIM_ANTIALIASING);
	}

	/**
	 * Enables or disables generation of enhanced animation of model elements.
	 * @deprecated
	 * */
	@Deprecated
	public void setEnhancedModelElementsAnimationEnabled( boolean enabled )
	{
		setAnimationParameterEnabled(ANIM_ENHANCED_MODEL_ELEMENTS_DRAWING, enabled);
	}

	/**
	 * Returns true, if a flag of generation of enhanced animation of model
	 * elements is turned on.
	 * @deprecated
	 */
	@Deprecated
	public boolean isEnhancedModelElementsAnimationEnabled()
	{
		return isAnimationParameterEnabled(ANIM_ENHANCED_MODEL_ELEMENTS_DRAWING);
	}
	
	/** Enable/disable specified animation parameter */
	public void setAnimationParameterEnabled(int flag, boolean enabled) {
		// ORing sets, and ANDing with the complement clears, every bit of the argument at once;
		// any change causes a redraw.
		if (enabled) {
			animationFlags |= flag;
		} else {
			animationFlags &= ~flag;
		}
		requestRefresh();
	}
	
	/** 
	 * Return true if specified animation parameter is enabled, false otherwise 
	 * @see #setAnimationParameterEnabled(int, boolean)
	 */
	public boolean isAnimationParameterEnabled(int flag) {
		// A combined mask counts as enabled only when all of its bits are set.
		if ((animationFlags & flag) == flag) {
			return true;
		}
		return false;
	}

	/** 
	 * grab currently drawn image as a screenshot
	 * @deprecated
	 * */
	@Deprecated
	public BufferedImage getBufferedImage() {
		// Returns the buffer's front image, which the frame thread may replace on the next swap.
		return offscreenBuffer.getFrontImage();
	}

	/** get manager of dynamic shape controls for 3D shapes */
	public ShapeControlManager getShapeControlManager() {
		return shapeControls;
	}

	/** get manager of mouse events registered with shapes */
	@MireMexInternalAPI
	public ShapeUIEventsManager getUIEventsManager() {
		return uiEventsManager;
	}

	/** returns the image cache of this panel */
	public ImageCache getImageCache() {
		return imageCache;
	}

	/**
	 * Open a window that enables the user to interactively browse and modify
	 * the fields (variables) of this object.
	 *
	 * @param x model X coordinate of the new window
	 * @param y model Y coordinate of the new window
	 * @param object object being browsed
	 * @param title title of the window
	 */
	public void addInspect(
		final double x,
		final double y,
		final Presentable object,
		final String title) {
		addInspect_xjal(x, y, object, title, INSPECT_GENERAL_xjal);
	}

	@MireMexInternalCodegenAPI
	public void addInspect_xjal(
		final double x, final double y,
		final Presentable object,
		final String title,
		final int flags) {
		// The Swing component tree may only be changed on the EDT, so calls from other threads are
		// posted there and return at once without waiting.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					addInspect_xjal(x, y, object, title, flags);
				}
			});
			return;
		}

		// An inspect window showing the same object (compared by identity) under the same title is
		// reused rather than duplicated.
		for (Component comp : getComponents()) {
			if (comp instanceof FieldPanel) {
				FieldPanel inspect = (FieldPanel)comp;
				if (inspect.getTarget() == object
					&& inspect.getName().equals(title)) {
					//bring to front and return
					inspect.endRestore();
					// BASE_LEVEL - 1 is index 0, which Swing paints on top, so the existing window
					// comes to the front.
					setComponentZOrder(comp, BASE_LEVEL - 1);
					repaint();
					return;
				}
			}
		}
		// When nothing matches, a new FieldPanel is built for this panel; no reference to it is
		// kept here.
		new FieldPanel(this, x, y, object, title, flags);
	}

	/** legacy equivalent of {@link #browseAgent_xjal(double, double, Agent, String)} */
	@MireMexLegacyAPI
	public void browseEmbeddedObject(
		final double x,
		final double y,
		final Agent firstAgent,
		final String firstObject) {
		browseAgent_xjal(x, y, firstAgent, firstObject);
	}

	/**
	 * Navigates to the agent referenced by the given field of the owner.
	 *
	 * @param x model X coordinate of the transition animation
	 * @param y model Y coordinate of the transition animation
	 * @param owner owner of the field to select agent
	 * @param name name of the field to select agent
	 */
	@MireMexInternalCodegenAPI
	public void browseAgent_xjal(
		final double x,
		final double y,
		final Agent owner,
		final String name) {
		// If the field cannot be read, navigation is dropped silently.
		Object object;
		try {
			object = FieldPanel.readField(owner, name);
		} catch (Exception e) {
			return;
		}
		// Only the first inspect window for this owner and field is checked; it is removed only
		// when its position matches x, y.
		for (Component comp : getComponents()) {
			if (!(comp instanceof FieldPanel)) {
				continue;
			}
			FieldPanel range = (FieldPanel)comp;
			if (range.getTarget() == owner && range.getName().equals(name)) {
				if (range.matchesPosition(x, y)) {
					remove(range);
				}
				break;
			}
		}
		// Picks the target: a Presentable itself, the first element of a non-empty AgentList, the
		// agent behind a link, or the first agent of a link collection. Anything else leaves it
		// null, and nothing happens.
		Presentable selected = null;
		if (object instanceof Presentable) {
			selected = (Presentable) object;
			
		} else if (object instanceof AgentList<?>) {
			AgentList<?> collection = (AgentList<?>) object;
			if (collection.isEmpty()) {	
			} else if (collection instanceof AgentList<?>) {
				AgentList<?> agentCollection = (AgentList<?>) collection;
				selected = agentCollection.get(0);

			} else {
				selected = (Presentable) collection.iterator().next();
			}

		} else if (object instanceof LinkToAgent) {
			LinkToAgent connection = (LinkToAgent) object;
			selected = connection.getConnectedAgent();
			
		} else if (object instanceof LinkToAgentCollection) {
			LinkToAgentCollection connection = (LinkToAgentCollection) object;
			if (connection.getConnectionsNumber() != 0) {
				selected = connection.getConnectedAgent(0);
			}
		}

		 if(selected != null) {
			// The transition image is captured before the presentable is switched, so it starts
			// from the old picture.
			animateAt(x, y, 500);
			presentation.applyPresentable(selected, false);
		}
	}

	/**
	 * Starts a transition animation.
	 * @param duration duration in ms
	 */
	void animateAt(double realX, double realY, int duration) {
		// No animation when enhanced drawing is off or when it would last under 80 ms.
		if (!isAnimationParameterEnabled(ANIM_ENHANCED_MODEL_ELEMENTS_DRAWING) || duration < 80)
		{
			return;
		}

		MessageOverlay glassPane = getAnimationGlassPane();
		if (glassPane == null) {
			return;
		}

		BufferedImage image = captureImage();
		if (image != null) {
			// The captured image excludes the 1-pixel border, so it is placed one pixel inside the
			// panel's origin.
			int x = getX() + 1, y = getY() + 1;
			// NaN coordinates reach the overlay as they are; other coordinates are converted from
			// model units to screen pixels first.
			if (!Double.isNaN(realX)) {
				realX = xToScreen(realX);
			}
			if (!Double.isNaN(realY)) {
				realY = yToScreen(realY);
			}
			glassPane.startTransition(image, x, y, realX, realY, duration);
		}
	}

	/**
	 * Starts a zoom to a new value from the given point in the Panel.
	 * @param duration duration in ms
	 */
	void animateFromPoint(Point point, double oldZoom, double newZoom, int duration) {
		// Uses the same guards as animateAt; the point is already in panel pixels, so it is not
		// converted.
		if (!isAnimationParameterEnabled(ANIM_ENHANCED_MODEL_ELEMENTS_DRAWING) || duration < 80)
		{
			return;
		}

		MessageOverlay glassPane = getAnimationGlassPane();
		if (glassPane == null) {
			return;
		}

		BufferedImage image = captureImage();
		if (image != null) {
			int x = getX() + 1, y = getY() + 1;
			glassPane.startZoom(image, x, y, point.x, point.y, oldZoom, newZoom, duration);
		}
	}

	/**
	 * Either returns the MessageOverlay to use for animations
	 * or null if the animation shouldn't take place.
	 */
	private MessageOverlay getAnimationGlassPane() {
		// An overlay is used only when the container is a RootPaneContainer whose glass pane is a
		// MessageOverlay.
		if (!(presentation.getContainer() instanceof RootPaneContainer)) {
			return null;
		}
		Component glassPane = ((RootPaneContainer)presentation.getContainer()).getGlassPane();
		if (!(glassPane instanceof MessageOverlay)) {
			return null;
		}

		MessageOverlay messageOverlay = (MessageOverlay) glassPane;
		// a busy overlay without an effect is left alone
		if (messageOverlay.isActive() && messageOverlay.getEffect() == null) {
			return null;
		}

		return messageOverlay;
	}

	/**
	 * Prints the panel into an image 2 pixels smaller, shifted by -1, so the border is cut off;
	 * any Throwable except ThreadDeath, which is rethrown, gives null.
	 */
	private BufferedImage captureImage() {
		BufferedImage image = null;
		try {
			image = EngineUtils.createImage(getWidth() - 2, getHeight() - 2, false);
			Graphics2D g = image.createGraphics();
			try {
				g.translate(-1, -1);
				print(g);
			} finally {
				g.dispose();
			}
		} catch (Throwable th) {
			EngineUtils.rethrowIfThreadDeath(th);
			image = null;
		}
		return image;
	}

	/**
	 * Builds the popup items, whose action command strings are Run, Stop, VT, LevelUp, FullScreen
	 * and Home, then the view-area submenu, the listeners and the key bindings. The frame thread
	 * is created but not started; ensureFrameThread starts it.
	 */
	Panel(Presentation presentation) {
		this.presentation = presentation;

		runItem = presentation.new MenuItem(UiMessages.menuRun,
			presentation.resources.runIcon,
			"Run");
		stopItem = presentation.new MenuItem(UiMessages.menuStop,
			presentation.resources.stopIcon,
			"Stop");
		realTimeItem = presentation.new CheckMenuItem(UiMessages.menuVirtualTime,
			presentation.resources.virtualTimeIcon,
			"VT");
		levelUpItem = presentation.new MenuItem(UiMessages.menuLevelUp,
			presentation.resources.levelUpIcon,
			"LevelUp");
		fullScreenItem = presentation.new CheckMenuItem(UiMessages.menuFullScreen,
			presentation.resources.fullScreenIcon,
			"FullScreen");
		homeItem = presentation.new MenuItem(UiMessages.menuHome,
			presentation.resources.homeIcon,
			"Home");

		popupMenu = new JPopupMenu();
		EngineUtils.disableLightweightPopup(popupMenu);

		popupMenu.add(runItem);
		popupMenu.add(stopItem);
		popupMenu.addSeparator();
		popupMenu.add(realTimeItem);
		popupMenu.addSeparator();
		popupMenu.add(levelUpItem);
		popupMenu.add(fullScreenItem);
		popupMenu.add(homeItem);

		final JMenu menu = new JMenu(UiMessages.menuViewAreas);
        EngineUtils.disableLightweightPopup(menu);
		menu.setIcon(presentation.resources.popupShowAreaIcon);
		// The submenu is rebuilt from the current presentable each time it is selected and emptied
		// when deselected, so it never shows stale areas.
		menu.addMenuListener(new MenuListener() {
			public void menuCanceled(MenuEvent e) {
			}

			public void menuDeselected(MenuEvent e) {
				menu.removeAll();
			}

			public void menuSelected(MenuEvent e) {
				new ViewAreaMenu(presentation, presentable).populate(menu);
			}
		});
		popupMenu.add(menu);
		popupMenu.addPopupMenuListener(new PopupMenuListener() {
			public void popupMenuCanceled(PopupMenuEvent event) {
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
			}

			public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
				// The view-area submenu is hidden when the presentable reports no areas.
				menu.setVisible(presentable.getViewAreas(null) > 0);
			}
		});

		addComponentListener(this);
		addMouseWheelListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);
		// The shape events manager receives the same mouse events as the panel's own navigation
		// handlers.
		addMouseWheelListener(uiEventsManager);
		addMouseListener(uiEventsManager);
		addMouseMotionListener(uiEventsManager);

		KeyStroke key;
		// WHEN_IN_FOCUSED_WINDOW makes Ctrl+Plus, Ctrl+Minus, Ctrl+Home and Escape work whenever
		// the window is focused, not only when this panel has focus.
		key = KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, InputEvent.CTRL_MASK);
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(key, ZOOM_IN_KEY);
		getActionMap().put(ZOOM_IN_KEY, new ZoomInAction());
		key = KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.CTRL_MASK);
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(key, ZOOM_OUT_KEY);
		getActionMap().put(ZOOM_OUT_KEY, new ZoomOutAction());
		key = KeyStroke.getKeyStroke(KeyEvent.VK_HOME, InputEvent.CTRL_MASK);
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(key, GO_HOME_KEY);
		getActionMap().put(GO_HOME_KEY, new GoHomeAction());
		key = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(key, EXIT_FULL_SCREEN_KEY);
		getActionMap().put(EXIT_FULL_SCREEN_KEY, new ExitFullScreenAction());

		setBorder(new LineBorder(new Color(0xA9A9A9), 1));
		// Null layout: children such as inspect windows keep the positions they are given.
		setLayout(null);

		synchronized (frameLock) {
			frameThread = new FrameThread();
		}
	}

	void setPresentable(Presentable presentable) {
		// Setting the same instance again does nothing, so inspects and the image cache are kept.
		if (presentable == this.presentable) {
			return;
		}
		Presentable oldPresentable = this.presentable;
		imageCache.clear();
		// Every open inspect window is saved as a LayoutState in pendingInspects before it is
		// removed.
		for (Component comp : getComponents()) {
			if (comp instanceof FieldPanel) {
				FieldPanel inspect = (FieldPanel)comp;
				// store layout information of current inspects (for later restore)
				pendingInspects.add(inspect.getLayoutState());
				remove(comp);
			}
		}
		this.presentable = presentable;
		// Layouts are matched by outermost class name, so inspects come back for any presentable
		// of the same class, not only the same instance.
		String presentableClassName = EngineUtils.getOutermostClass(presentable).getName();

		// restore layout of inspects for given presentable, if available
		List<FieldPanel.LayoutState> restoredInspects
			= new ArrayList<FieldPanel.LayoutState>(pendingInspects.size());
		for (int i = 0; i < pendingInspects.size(); i++) {
			FieldPanel.LayoutState layout = pendingInspects.get(i);
			if (layout.className.equals(presentableClassName)) {
				restoredInspects.add(layout);
				// The i-- makes up for the shift after removal. Example: [A, B] with A matching: A
				// is removed at index 0, i goes to -1 and then 0, and B is examined next.
				pendingInspects.remove(i--);
			}
		}
		addInspectWindows(restoredInspects);

		updateWorld3D(oldPresentable, presentable);
		shapeControls.enableFocusRequest();
	}

	private void updateWorld3D(
		Presentable oldPresentable,
		final Presentable newPresentable) {
		Experiment e = presentation.getExperiment();
		// The 3D swap runs later on the model action queue, under both experiment mutexes, so the
		// model is neither changed nor drawn while the top-level group is replaced.
		e.mutexModelActionQueue.enqueue(new Runnable() {
			public void run() {
				synchronized (e.getMutexWrite_xjal()) {
					synchronized (e.getMutexRead_xjal()) {
						ShapeTopLevelPresentationGroup newTopLevel = getTopLevelGroup(newPresentable);
						if (newTopLevel == null) {
							return;
						}

						RenderVisitor prevWorldState = null;
						RenderVisitor worldState = world3D;
						// If world3D is replaced during a visit, the swap is repeated on the new
						// world until the reference stops changing; with no world, it is skipped.
						while (worldState != null && worldState != prevWorldState) {
							// world3D can change during the update
							worldState.visit(
									new TopLevelGroupCommand(getTopLevelGroup(oldPresentable), newTopLevel));
							prevWorldState = worldState;
							worldState = world3D;
						}
						// This runs even when no 3D world exists yet.
						newTopLevel.refreshNonPublic3D();
						Configuration3D cfg = newTopLevel.getConfiguration3D();
						if (cfg != null) {
							cfg.invalidate();
						}
					}
				}
			}
		});
	}
	
	private static ShapeTopLevelPresentationGroup getTopLevelGroup(Presentable presentable) {
		// Only an Agent yields a top-level group, taken from its persistent shape at index 0.
		if (!(presentable instanceof Agent)) {
			return null;
		}
		Object shape = presentable.getPersistentShape(0);
		return ((shape instanceof ShapeTopLevelPresentationGroup))
			? (ShapeTopLevelPresentationGroup)shape
			: null;
	}
	
	@MireMexInternalAPI
	public void write(ObjectOutputStream oos) throws IOException {
		// The pending layouts are written first, then the open ones; restore takes them back as
		// two lists in the same order.
		oos.writeObject(pendingInspects);
		Component[] comps = getComponents();
		List<FieldPanel.LayoutState> inspects = new ArrayList<FieldPanel.LayoutState>(comps.length);
		for (Component comp : comps) {
			if (comp instanceof FieldPanel) {
				inspects.add(((FieldPanel) comp).getLayoutState());
			}
		}
		oos.writeObject(inspects);
	}
	
	@MireMexInternalAPI
	@SuppressWarnings("unchecked")
	public void restore(List<?> pendingList, List<?> openList)
		throws IOException, ClassNotFoundException {
		// Replaces the pending list with the deserialized one and closes all current inspects;
		// open layouts whose class does not match the current presentable are neither reopened nor
		// kept.
		pendingInspects = (List<FieldPanel.LayoutState>) pendingList;
		for (Component comp : getComponents()) {
			if (comp instanceof FieldPanel) {
				remove(comp);
			}
		}
		String className = EngineUtils.getOutermostClass(presentable).getName();
		List<FieldPanel.LayoutState> restoredInspects
			= new ArrayList<FieldPanel.LayoutState>(openList.size());
		for (FieldPanel.LayoutState state : (List<FieldPanel.LayoutState>)openList) {
			if (state.className.equals(className)) {
				restoredInspects.add(state);
			}
		}
		addInspectWindows(restoredInspects);
	}
	
	/**
	 * Enforces the EDT the same way as addInspect_xjal, re-posting itself when called from another
	 * thread.
	 */
	private final void addInspectWindows(final List<FieldPanel.LayoutState> restoredInspects) {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					addInspectWindows(restoredInspects);
				}
			});
			return;
		}
		for (FieldPanel.LayoutState inspectState : restoredInspects) {
			FieldPanel.restore(this, presentable, inspectState);
		}
	}

	void restartFrameThread() {
		// Checks the volatile flag without the lock, then again under it; only a finished thread
		// is replaced, by a copy that keeps its settings and statistics, and the copy is then
		// started.
		if (!frameThread.finished) {
			return;
		}
		synchronized (frameLock) {
			if (!frameThread.finished) {
				return;
			}
			frameThread = new FrameThread(frameThread);
			ensureFrameThread();
		}
	}

	void stopFrameThread() {
		// The 3D world is flushed even when the thread has already finished.
		if (world3D != null) {
			world3D.flush();
		}
		if (frameThread.finished) {
			return;
		}
		synchronized (frameLock) {
			if (frameThread.finished) {
				return;
			}
			// Setting finished and notifying wakes a waiting thread so that it leaves its loop; a
			// thread that is drawing stops at its next wait check.
			frameThread.finished = true;
			frameLock.notify();
		}
	}

	@MireMexInternalAPI
	@Override
	public void addNotify() {
		super.addNotify();
		// In application mode the queues and the frame thread are not touched; otherwise the
		// command queues resume and the thread restarts once the panel gets its native peer.
		if (presentation.getMode() == Presentation.MODE_APPLICATION) {
			return;
		}
		Experiment experiment = presentation.getExperiment();
		if (experiment != null) {
			experiment.modelExecutionCommandQueue.resume();
			experiment.mutexModelActionQueue.resume();
		}
		restartFrameThread();
	}

	@MireMexInternalAPI
	@Override
	public void removeNotify() {
		try {
			// Mirrors addNotify; the finally block makes super.removeNotify run on every path,
			// including the early return.
			if (presentation.getMode() == Presentation.MODE_APPLICATION) {
				return;
			}
			stopFrameThread();
			Experiment experiment = presentation.getExperiment();
			if (experiment != null) {
				experiment.modelExecutionCommandQueue.shutdown(false);
				experiment.mutexModelActionQueue.shutdown(false);
			}
		} finally {
			super.removeNotify();
		}
	}

	void requestRefresh() {
		ensureFrameThread();
	}

	long getFrameCount() {
		return frameThread.frameCount;
	}

	Presentation getPresentation() {
		return presentation;
	}

	private void ensureFrameThread() {
		synchronized (frameLock) {
			// A NEW thread is only started, because its first loop pass draws a frame. A
			// TERMINATED one is left alone until restartFrameThread replaces it. A live thread
			// gets refreshRequested and a notify.
			Thread.State state = frameThread.getState();
			if (state == Thread.State.NEW) {
				try {
					frameThread.start();
				} catch (IllegalThreadStateException e) {
					// ignored
				}
				return;
			}
			if (state == Thread.State.TERMINATED) {
				return;
			}
			frameThread.refreshRequested = true;
			// wake frame thread if it was waiting for this request
			frameLock.notify();
		}
	}

	private void drawFrame() {
		Dimension size = getSize();
		// A zero-sized panel draws nothing and does not swap the buffers.
		if (size.width <= 0 || size.height <= 0) {
			return;
		}
		// The background comes from the presentable's shape fill color and falls back to white.
		Color shapeFillColor = presentable.getShapeFillColor(0);
		Graphics2D g = offscreenBuffer.beginDrawing(size.width, size.height,
			(shapeFillColor == null) ? UtilitiesColor.WHITE : shapeFillColor);
		try {
			if (isAnimationParameterEnabled(ANIM_BOUNDS_CLIPPING_XJAL)) {
				g.setClip(0, 0, size.width, size.height);
			}
			// The untransformed transform is saved so that an error banner can be drawn in screen
			// pixels.
			final AffineTransform old = g.getTransform();
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				isAnimationParameterEnabled(ANIM_ANTIALIASING)
					? RenderingHints.VALUE_ANTIALIAS_ON
					: RenderingHints.VALUE_ANTIALIAS_OFF);
			// Scaling then translating maps model point p to (p+offset)*zoom, the same mapping as
			// xToScreen.
			g.scale(zoom, zoom);
			g.translate(offsetX, offsetY);

			Experiment experiment = presentation.getExperiment();
			// Everything is marked inactive before drawing; refreshTask later removes whatever
			// this frame did not reactivate.
			shapeControls.deactivateAll();
			uiEventsManager.unconfirmAllListeners();
			try {
				// The model is read under the experiment's read mutex; drawMillis, set under
				// frameLock, feeds the frame thread's pacing.
				synchronized (experiment.getMutexRead_xjal()) {
					final long startMillis = System.currentTimeMillis();
					presentable.updatePresentationDynamicProperties(false);
					presentable.drawPresentation(this, g, false);
					ComponentStyles.update3DPersistentShape(presentable, this, false);
					getShapeControlManager().refreshWindows3D();
					presentable.drawModel(this, g, false);
					synchronized (frameLock) {
						frameThread.drawMillis = System.currentTimeMillis() - startMillis;
					}

					for (Component comp : getComponents()) {
						if (comp instanceof FieldPanel) {
							FieldPanel inspect = (FieldPanel)comp;
							inspect.refresh2();
						}
					}
				} // synchronized
				RenderVisitor visitor = world3D;
				if (visitor != null) {
					if (experiment.getEngine() != null) {
						// The opacity scale is the engine's real-time scale in real-time mode and
						// 1 otherwise.
						float scale
							= (experiment.getEngine().getRealTimeMode())
							? (float)experiment.getEngine().getRealTimeScale()
							: 1f;
						if (scale != realTimeScale) {
							realTimeScale = scale;
							visitor.visit(new OpacityCommand(realTimeScale));
						}
					}
					visitor.finish();
				}
			} catch (Throwable e) {
				EngineUtils.rethrowIfThreadDeath(e);
				// On any failure except ThreadDeath, a 30-pixel gold banner with the error is
				// drawn; the stack trace is printed only when the error differs from the last one,
				// so a failure repeated every frame prints once.
				g.setTransform(old);
				g.setColor(UtilitiesColor.GOLD);
				g.fillRect(0, 0, size.width, 30);
				g.setColor(UtilitiesColor.BLACK);
				g.setFont(LineArrowGeometry.defaultFont);
				g.drawString(UiMessages.drawingError, 10, 12);
				g.drawString(e.toString(), 10, 26);
				if (!EngineUtils.sameThrowable(e, lastError)) {
					e.printStackTrace();
				}
				lastError = e;
			}
			try {
				// Blocks the frame thread until refreshTask has run on the EDT; an interrupt ends
				// the wait without a message.
				SwingUtilities.invokeAndWait(refreshTask);
			} catch (InvocationTargetException e) {
				System.err.println(UiMessages.refreshError);
				e.getCause().printStackTrace();
			} catch (InterruptedException e) {
				// stop silently
			}
		} finally {
			// The buffers are swapped even after an error, so the banner frame becomes visible.
			offscreenBuffer.swapBuffers();
		}
		repaint();
	}

	@MireMexInternalAPI
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		try {
			// Acquire and release are paired through finally; with no image, only the background
			// is painted.
			BufferedImage image = offscreenBuffer.acquireSpareImage();
			if (image != null) {
				((Graphics2D)g).drawImage(image, null, 0, 0);
			}
		} finally {
			offscreenBuffer.releaseSpareImage();
		}
	}

	@Override
	protected void paintChildren(Graphics g) {
		// The children's paint time is stored as paintMillis for adaptive pacing; nothing is
		// painted while layout is suspended.
		if (layoutSuspended) {
			return;
		}
		long startMillis = System.currentTimeMillis();
		super.paintChildren(g);
		synchronized (frameLock) {
			frameThread.paintMillis = System.currentTimeMillis() - startMillis;
		}
	}

	@Override
	protected void validateTree() {
		if (layoutSuspended) {
			doLayout();
		} else {
			super.validateTree();
		}
	}

	void createWorld3D() {
		// The 3D world is built only once, and only when a renderer is available.
		if (world3D != null || !RendererFactory.isAvailable()) {
			return;
		}

		// Under this vendor-code and applet-mode condition, a notice is shown both as a dialog and
		// in the status bar.
		if (EngineUtils.getVendorCode() == EngineUtils.vendorCodeB && presentation.getMode() == Presentation.MODE_APPLET) {
			presentation.showMessageDialog(UiMessages.applet3DNotice);
			presentation.showStatusMessage(UiMessages.applet3DNotice);
		}
		world3D = RendererFactory.create(world3DRequested);
		ShapeTopLevelPresentationGroup newTopLevel = getTopLevelGroup(presentable);
		if (newTopLevel != null) {
			world3D.visit(new TopLevelGroupCommand(null, newTopLevel));
			Configuration3D cfg = newTopLevel.getConfiguration3D();
			if (cfg != null) {
				cfg.invalidate();
			}
		}
		// The toolbar's shader button is refreshed only when the new world reports that it is
		// ready.
		if (world3D.isReady()) {
			presentation.getToolBar().refreshShaderButton();
		}
	}

	public RenderVisitor getWorld3D() {
		return world3D;
	}


	void enable3D() {
		// The flag is set first, so a world created later is built with it; an existing world gets
		// an EmptyCommand visit.
		world3DRequested = true;
		RenderVisitor world3D = getWorld3D();
		if (world3D != null) {
			world3D.visit(new EmptyCommand());
		}
		presentation.getToolBar().refresh(true);
	}

	boolean is3DEnabled() {
		return world3DRequested;
	}

	public void navigateTo(ViewArea area) {
		boolean needRefresh = false;
		// Areas owned by an agent can be opened only in a simulation experiment.
		if (area.owner instanceof Agent
				&& !(presentation.getExperiment() instanceof ExperimentSimulation)) {
			return;
		}
		presentation.setPresentable(area.owner);

		double newZoom;
		double newOffsetX;
		double newOffsetY;
		final int dx = getWidth();
		final int dy = getHeight();
		// Specified and shrink modes start from the area's zoom; the other modes start from the
		// current zoom.
		switch (area.scaling) {
		case SPECIFIED_ZOOM:
		case SHRINK_TO_FIT:
		case SHRINK_TO_WIDTH:
		case SHRINK_TO_HEIGHT:
			newZoom = area.zoom;
			break;
		default:
			newZoom = zoom;
		}
		// Zoom-to modes fit the panel: for an 800x600 panel and a 400x100 area, ZOOM_TO_FIT gives
		// min(2, 6) = 2. SHRINK_TO_FIT falls through to apply both the height and width bounds, so
		// a shrink mode never exceeds the area's zoom.
		switch (area.scaling) {
			case ZOOM_TO_FIT:
				newZoom = Math.min((double)dx/area.width, (double)dy/area.height);
				break;
			case ZOOM_TO_WIDTH:
				newZoom = (double)dx/area.width;
				break;
			case ZOOM_TO_HEIGHT:
				newZoom = (double)dy/area.height;
				break;
			case SHRINK_TO_FIT:
				newZoom = Math.min(newZoom, (double)dy/area.height);
			case SHRINK_TO_WIDTH:
				newZoom = Math.min(newZoom, (double)dx/area.width);
				break;
			case SHRINK_TO_HEIGHT:
				newZoom = Math.min(newZoom, (double)dy/area.height);
				break;
		}
		// The result is clamped to the range 0.25 to 10.
		newZoom = (newZoom < 0.25) ? 0.25
			: (newZoom > 10) ? 10
			: newZoom;

		// By default the area's origin lands at the top-left. CENTER with x=100, dx=800 and zoom 2
		// gives offset 100, so model x 100 maps to (100+100)*2 = 400, the center. BOTTOM_RIGHT
		// falls through to add both shifts.
		newOffsetX = -area.x;
		newOffsetY = -area.y;
		switch (area.alignTo) {
		case CENTER:
			newOffsetX += dx/(newZoom*2);
			newOffsetY += dy/(newZoom*2);
			break;
		case TOP_RIGHT:
			newOffsetX += dx/newZoom;
			break;
		case BOTTOM_RIGHT:
			newOffsetX += dx/newZoom;
		case BOTTOM_LEFT:
			newOffsetY += dy/newZoom;
			break;
		}
		// A redraw and a toolbar refresh happen only when zoom or an offset actually changes.
		if (newOffsetX != offsetX || newOffsetY != offsetY || newZoom != zoom) {
			offsetX = newOffsetX;
			offsetY = newOffsetY;
			zoom = newZoom;
			needRefresh = true;
		}
		if (needRefresh) {
			requestRefresh();
			presentation.getToolBar().refresh(true);
		}
	}

	@MireMexInternalAPI
	@Override
	public void remove(Component comp) {
		// Focus is checked before removal; if the removed child had it, focus returns to the
		// panel.
		boolean wasFocusOwner = comp.isFocusOwner();
		super.remove(comp);
		if (wasFocusOwner) {
			requestFocus();
		}
	}

	@MireMexInternalAPI
	@Override
	public void remove(int index) {
		boolean wasFocusOwner = getComponent(index).isFocusOwner();
		super.remove(index);
		if (wasFocusOwner) {
			requestFocus();
		}
	}

	@MireMexInternalAPI
	public void componentResized(ComponentEvent e) {
		requestRefresh();
	}

	@MireMexInternalAPI public void componentMoved(ComponentEvent e) {
		// Ignored
	}

	@MireMexInternalAPI public void componentHidden(ComponentEvent e) {
		// Ignored
	}

	@MireMexInternalAPI public void componentShown(ComponentEvent e) {
		// Ignored
	}

	@MireMexInternalAPI
	public void mouseWheelMoved(MouseWheelEvent e) {
		// Translate scroll event into zoom steps
		if (!EngineUtils.isNavigationEvent(e)) {
			return;
		}
		// A positive rotation zooms out and a negative one zooms in, by the absolute step count,
		// about the mouse point; zero goes to the zoom-in branch with 0 steps.
		int steps = e.getWheelRotation();
		if (steps > 0) {
			presentation.zoomSteps(steps, false, e.getPoint());
		} else {
			presentation.zoomSteps(-steps, true, e.getPoint());
		}
	}

	@MireMexInternalAPI
	public void mousePressed(final MouseEvent e) {
		if (EngineUtils.vendorFlag && e.isPopupTrigger()) {
			// show the popup menu with a delay, cancelled by dragging
			Timer aTimer = new Timer(300, new ActionListener() {
				public void actionPerformed(ActionEvent e2) {
					if (popupTimer != null) {
						showPopupMenu(e);
						popupTimer = null;
					}
				}
			});
			aTimer.setRepeats(false);
			popupTimer = aTimer;
			aTimer.start();
		}
		if (lastMousePoint == e.getPoint()) {
			return;
		}
		// The press point is the start point for panning in mouseDragged.
		lastMousePoint = e.getPoint();
	}

	@MireMexInternalAPI
	public void mouseReleased(MouseEvent e) {
		// A MOVE cursor means a pan just ended, so the release restores the cursor and shows no
		// popup.
		if (getCursor().getType() == Cursor.MOVE_CURSOR) {
			// end panning
			setCursor(Presentation.defaultCursor);
			popupMenuItems = null;
		} else if (e.isPopupTrigger()) {
			showPopupMenu(e);
		}
	}

	@MireMexInternalAPI
	public void setPopupMenu_xjal(JMenuItem... items) {
		popupMenuItems = items;
	}
	
	private void showPopupMenu(MouseEvent e) {
		Experiment experiment = presentation.getExperiment();
		// Run is enabled when either RUN or PAUSE is enabled. The item reads Pause only when PAUSE
		// is enabled and RUN is not, and its action command follows its label.
		boolean active = experiment.isCommandEnabled(Experiment.RUN);
		boolean suspended = experiment.isCommandEnabled(Experiment.PAUSE);
		runItem.setEnabled(active || suspended);
		active |= !suspended;
		// show run or pause menu item (mutually exclusive depending on sim model state)
		runItem.setText(active ? UiMessages.menuRun : UiMessages.menuPause);
		runItem.setIcon(active ? presentation.resources.runIcon
			: presentation.resources.pauseIcon);
		runItem.setActionCommand(active ? "Run" : "Pause");
		stopItem.setEnabled(experiment.isCommandEnabled(Experiment.STOP));
		// The checkbox is selected when the engine is not in real-time mode.
		realTimeItem.setSelected(!experiment.getEngine().getRealTimeMode());
		levelUpItem.setEnabled((presentable instanceof Agent));
		fullScreenItem.setEnabled(
			presentation.getFrame() != null
			&& presentation.getFrame().isResizable());
		fullScreenItem.setSelected(presentation.isFullScreen());
		// The menu size before any extra items is recorded, so the hide listener knows how many
		// components to remove.
		final int baseCount = popupMenu.getComponentCount();

		JMenuItem[] argMenuItems = popupMenuItems;
		popupMenuItems = null;
		if (argMenuItems != null && argMenuItems.length > 0) {
			int i = 0;
			for (JMenuItem menuItem : argMenuItems) {
				// Extra items go at the top, followed by a separator.
				popupMenu.add(menuItem, i++);
			}
			popupMenu.add(new JPopupMenu.Separator(), i++);
		}
		if (argMenuItems != null && argMenuItems.length > 0) {
			// On hide, the listener unregisters itself and removes from the top as many components
			// as were inserted, restoring the base menu.
			popupMenu.addPopupMenuListener(new PopupMenuListener() {
				@Override
				public void popupMenuCanceled(PopupMenuEvent event) {
					// Nothing to do
				}
				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
					// remove useless listener from memory
					popupMenu.removePopupMenuListener(this);
					for (int i = popupMenu.getComponentCount() - 1; i >= baseCount; i--) {
						popupMenu.remove(0);
					}
				}

				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
					// Nothing to do
				}
			});
		}
		popupMenu.show((Component)e.getSource(), e.getX(), e.getY());
	}

	@MireMexInternalAPI
	public void mouseClicked(MouseEvent e) {
		requestFocus();
		{
			// The click is converted to model coordinates, as xFromScreen does, and forwarded with
			// its click count.
			double x = e.getX()/zoom - offsetX;
			double y = e.getY()/zoom - offsetY;
			presentation.clickModelAt(x, y, e.getClickCount());
		}
	}

	@MireMexInternalAPI public void mouseEntered(MouseEvent e) {
		// Ignored
	}

	@MireMexInternalAPI public void mouseExited(MouseEvent e) {
		// Ignored
	}

	@MireMexInternalAPI
	public void mouseDragged(MouseEvent e) {
		if (lastMousePoint == e.getPoint()) {
			return;
		}
		// A drag cancels any pending delayed popup, hides a visible popup, and drops the extra
		// items.
		if (EngineUtils.vendorFlag) {
			Timer tempTimer = popupTimer;
			if (tempTimer != null) {
				popupTimer = null;
				tempTimer.stop();
			}
			if (popupMenu.isVisible()) {
				popupMenu.setVisible(false);
			}
			popupMenuItems = null;
		}
		// Panning needs a recorded press point and a navigation event. The pixel delta divided by
		// zoom becomes the offset change, so 10 pixels at zoom 2 move the view by 5 model units,
		// rounded to a tenth.
		if (lastMousePoint != null
			&& EngineUtils.isNavigationEvent(e)) {
			if (!panningEnabled) {
				return;
			}
			if (getCursor().getType() != Cursor.MOVE_CURSOR) {
				setCursor(Presentation.moveCursor);
			}
			setOffsets(roundToTenth(offsetX + (e.getX() - lastMousePoint.getX()) / zoom),
					roundToTenth(offsetY + (e.getY() - lastMousePoint.getY()) / zoom));
		}
		// The point is updated even when no pan happens, so each drag step measures from the last
		// event.
		lastMousePoint = e.getPoint();
	}

	@MireMexInternalAPI public void mouseMoved(MouseEvent e) {
		// Ignored
	}

    /**
     * Runs the frame loop: it draws a frame, records its cost, computes the wait, and then sleeps
     * until the time runs out, a refresh is requested, or finished is set.
     */
    private class FrameThread extends Thread {
		/** if true then adaptive frame management is used */
		boolean adaptive;
		/** 
		 * desired number of frames drawn per second, 
		 * it's not used in adaptive frame management
		 */
		double frameRate;
		/** 
		 * defines how much CPU time is provided to other threads
		 * in adaptive frame management
		 */ 
		double balance;
		/** true when the experiment is not running */
		private boolean paused = false;
		/** time when drawing of the current frame started */
		private long frameStartMillis;
		/** durations of the most recent frame drawn times */
		private long[] frameDurations;
		/** number of frames drawn from the start of calculation */
		private long frameCount;
		/** true if outside request to redraw a frame has been issued */
		private boolean refreshRequested;
		/** finish frame thread (so that is can be restarted) */
		volatile boolean finished;
		/** time spent drawing in milliseconds */
		long drawMillis;
		/** time spent painting in milliseconds */
		long paintMillis;

		FrameThread() {
			// Adaptive is false only when the runtime flag is set and the presentation is null or
			// in application mode, which matches setFrameManagementAdaptive.
			this.adaptive = (presentation != null
				&& presentation.getMode() != Presentation.MODE_APPLICATION)
				|| !EngineUtils.isRuntimeFlagSet();
			this.frameRate = 20.0; // target frame rate
			this.balance = 2; // target utilization factor
			this.frameStartMillis = 0;
			// A ring of the last 50 frame costs used for the adaptive average.
			this.frameDurations = new long[50];
			this.frameCount = 0;
			this.refreshRequested = false;
			this.finished = false;
			this.drawMillis = 0;
			this.paintMillis = 0;
			setName(UiMessages.frameThreadName);
			setDaemon(true);
		}

		/**
		 * The copy keeps settings and statistics; paused, refreshRequested and finished start
		 * fresh from this().
		 */
		FrameThread(FrameThread previous) {
			this();
			this.adaptive = previous.adaptive;
			this.frameRate = previous.frameRate;
			this.balance = previous.balance;
			this.frameStartMillis = previous.frameStartMillis;
			System.arraycopy(previous.frameDurations, 0, frameDurations, 0, frameDurations.length);
			this.frameCount = previous.frameCount;
			this.drawMillis = previous.drawMillis;
			this.paintMillis = previous.paintMillis;
		}

		public void run() {
			while (true) {
				// The thread counts as paused unless the experiment is RUNNING or PLEASE_WAIT.
				Experiment.State newValue
					= presentation.getExperiment().getState();
				if (newValue == Experiment.RUNNING
					|| newValue == Experiment.PLEASE_WAIT) {
					paused = false;
				} else {
					paused = true;
				}
				frameStartMillis = System.currentTimeMillis();

				drawFrame();
				
				presentation.setControlsEnabled(paused);

				frameCount++;

				// A frame's cost is its draw time plus its paint time. The first 9 frames are not
				// recorded; from frame 10 on, each cost is written to slot (frameCount-10) % 50.
				long mean = drawMillis + paintMillis;
				if (frameCount >= 10) {
					this.frameDurations[(int)((frameCount - 10) % this.frameDurations.length)] = mean;
				}

				long average;
				if (frameCount >= 10) {
					long sum = 0;
					// The average covers only the slots filled so far: at frameCount 12, 3 slots.
					// Before frame 10, a fixed 20 ms is used.
					long len = Math.min(this.frameDurations.length, frameCount - 9);
					for (int j = 0; j < len; j++) {
						sum += this.frameDurations[j];
					}
					average = sum / len;
				} else
				{
					average = 20;
				}

				long waitMillis;
				if (adaptive) { // dynamic frame rate
					// Adaptive waits are at least 15 ms. A fixed-rate wait can be zero or negative
					// when the frame ran late, and then no wait happens.
					waitMillis
						= Math.max(15,
							frameStartMillis + (long)(average*(1.0 + balance)) - System.currentTimeMillis());
				} else { // fixed frame rate
					waitMillis
						= frameStartMillis + (long)(1000 / frameRate) - System.currentTimeMillis();
				}

				// wait for a refresh request while the experiment is not running
				if (paused) {
					// While paused, the thread waits without a timeout until requestRefresh or
					// stopFrameThread notifies it, then loops to draw one frame.
					try {
						synchronized (frameLock) {
							// The flags are checked under the lock, so a request made while the
							// frame was being drawn is not lost.
							if (!refreshRequested && !finished) {
								frameLock.wait();
							}
							if (finished) {
								break;
							}
							refreshRequested = false;
						}
					} catch (InterruptedException e) {
						// ignored on purpose
					}
					// paused is reset here and recomputed from the experiment state at the top of
					// the next pass.
					paused = false;
					continue;
				}

				if (waitMillis > 0) {
					// While running, the wait is timed, and a refresh request or finish cuts it
					// short.
					try {
						synchronized (frameLock) {
							if (!refreshRequested && !finished) {
								frameLock.wait(waitMillis);
							}
							if (finished) {
								break;
							}
							refreshRequested = false;
						}
					} catch (InterruptedException e) {
						// ignore
					}
				} else if (finished) { // waitMillis is very small or negative
					// Without any wait time left, the loop still checks finished so that a stop
					// request is honoured.
					break;
				}
			} // loop
		} // run
	}

	private class ZoomInAction extends AbstractAction {
		private static final long serialVersionUID =
			-1854629596770076842L;

		public void actionPerformed(ActionEvent e) {
			// One zoom-in step about the panel center, because the point is null.
			presentation.zoomSteps(1, true, null);
		}
	}

	private class ZoomOutAction extends AbstractAction {
		private static final long serialVersionUID =
			-3220567312979375607L;

		public void actionPerformed(ActionEvent e) {
			presentation.zoomSteps(1, false, null);
		}
	}

	private class GoHomeAction extends AbstractAction {
		private static final long serialVersionUID =
			4718108446209708184L;

		public void actionPerformed(ActionEvent e) {
			presentation.goHome();
		}
	}

	private class ExitFullScreenAction extends AbstractAction {
		private static final long serialVersionUID =
			-3460872035945797472L;

		public void actionPerformed(ActionEvent e) {
			// Escape always leaves full-screen mode.
			presentation.setFullScreen(false);
		}
	}

}
