/*
 * Abstract base for renderers: it has begin, execute and finish hooks, one visit overload per
 * command class, and a handler for window events. Static setup decides once per class load whether
 * the runtime is supported. isEnabled reads a setting under a packed key once and then caches it.
 * Subclasses supply readiness, command processing and every visit handler; reset and initialize
 * are empty by default.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.PackedString;
import com.miremex.engine.internal.SettingsReader;
import com.miremex.engine.presentation.ShapeWindow3D;

/**
 * Receives drawing commands; platform-specific renderers extend this class.
 */
public abstract class CommandVisitor {

	/**
	 * Null until isEnabled first runs; after that it holds the parsed setting.
	 */
	private static Boolean cachedEnabled = null; /* cached enabled flag */

	/** Settings key of the enabled flag. */
	private static String lookupKey = new PackedString(new long[] { 2918399036577432095L, 7829586483752705408L, -2310665612850013990L }).toString();

	/**
	 * Whether rendering is supported by the current runtime version and build.
	 */
	public static final boolean supported;

	static {
		// Starts true, so a failure inside the checks below leaves rendering marked supported.
		boolean ready = true;
		try {
			ready = EngineUtils.compareVersions(EngineUtils.getJavaVersionParts(), new int[] { 1, 6, 0, 12 }) < 0;
			// Build numbers 456 and 789 turn support off whatever the version.
			if (EngineUtils.getBuildNumber() == 456 || EngineUtils.getBuildNumber() == 789) {
				ready = false;
			}
		} catch (Throwable t) {
			EngineUtils.logError(t);
		}
		// Assigned once, after the try, so the final field is set on both the normal and the
		// failing path.
		supported = ready;
	}

	/**
	 * Returns the enabled setting, looked up once and then cached.
	 */
	protected static boolean isEnabled() {
		Boolean enabled;
		// Reading the field into a local first means the method returns the value it checked or
		// computed, even if another thread writes the field in between.
		if ((enabled = cachedEnabled) == null) {
			cachedEnabled = enabled = Boolean.valueOf(computeEnabled());
		}
		return enabled;
	}

	/**
	 * Looks up the enabled setting.
	 */
	private static String computeEnabled() {
		// Boolean.valueOf in isEnabled yields true only for text equal to "true", ignoring case.
		// The default is "true" only for build 123, so other builds stay off unless the setting
		// says true.
		return SettingsReader.getSetting(lookupKey,
				String.valueOf(EngineUtils.getBuildNumber() == 123));
	}

	public abstract boolean isReady();

	/**
	 * Empty default for subclasses that need no reset.
	 */
	protected void reset() { }

	protected static void initialize() { }	
	
	/** Processes next draw command. */
	public abstract void execute(DrawCommand command);

	public abstract void begin();

	public abstract void finish();

	protected abstract void visit(RectShape shape);
	protected abstract void visit(IndexedShape shape);
	protected abstract void visit(PathShape shape);
	protected abstract void visit(ArrowLineShape shape);
	protected abstract void visit(PayloadCommand command);
	protected abstract void visit(SizeCommand command);
	protected abstract void visit(FontCommand shape);
	protected abstract void visit(TextCommand shape);
	protected abstract void visit(LightToggle command);
	protected abstract void visit(LightBase presentation);
	protected abstract void visit(CurveShape shape);
	protected abstract void visit(PaintedShape shape);
	protected abstract void visit(EllipseShape path);
	protected abstract void visit(PolylineShape shape);
	protected abstract void visit(PaintCommand command);
	protected abstract void visit(NavigationCommand command);
	protected abstract void visit(OriginCommand command);
	protected abstract void visit(WindowCommand command);
	protected abstract void visit(BooleanCommand command);
	protected abstract void visit(ElementRef command);
	protected abstract void visit(GroupPresentationCommand gPresentation);
	protected abstract void visit(TopLevelGroupRef tPresentation);
	protected abstract void visit(PresentationRef presentation);
	protected abstract void visit(GroupCommand command);
	protected abstract void visit(PointCommand command);
	protected abstract void visit(TransformCommand command);
	protected abstract void visit(ScaleCommand command);
	protected abstract void visit(ColorCommand command);
	protected abstract void visit(GradientCommand command);

	protected abstract void end();

	/**
	 * Handles a window create, destroy or resize event.
	 */
	public abstract void onWindowEvent(ShapeWindow3D window,
			WindowCommand.WindowAction action, OriginCommand target);
	
}
