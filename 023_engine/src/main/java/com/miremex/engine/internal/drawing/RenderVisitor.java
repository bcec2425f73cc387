/*
 * Abstract renderer that commands reach through double dispatch: a command's accept calls the
 * visit overload for its static type, while draw and renderWindow are left to subclasses. It also
 * works out, once per class load, whether the running platform is supported. It lazily reads a
 * configuration flag whose default depends on the vendor code. Subclasses may override doBegin and
 * doEnd, which do nothing by default.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.SettingsProvider;
import com.miremex.engine.internal.StringLiteralCodec;
import com.miremex.engine.presentation.ShapeWindow3D;

public abstract class RenderVisitor {
  public static final boolean supported;
  /**
   * This stays null until getCachedFlag first runs, and afterwards holds the parsed setting.
   */
  private static Boolean cachedFlag = null;
  /**
   * The settings key is decoded from the encoded constant at class load and is used by
   * resolveFlag.
   */
  public static final String configKey = new StringLiteralCodec(new long[]{2918399036577432095L, 7829586483752705408L, -2310665612850013990L}).toString();

  static {
    // This stays true if an exception is thrown before the version comparison finishes.
    boolean result = true;
    try {
      int[] jv = EngineUtils.getJavaVersionParts();
      // Support holds only when compareVersions orders the running version below 1.6.0.12.
      result = EngineUtils.compareVersions(jv, new int[]{1, 6, 0, 12}) < 0;
      // Two vendor codes turn support off whatever the version.
      if (
          EngineUtils.getVendorCode() == EngineUtils.vendorCodeB ||
              EngineUtils.getVendorCode() == EngineUtils.vendorCodeC
          ) {
        result = false;
      }
    } catch (Throwable t) {
      EngineUtils.rethrowIfThreadDeath(t);
    }
    supported = result;
  }

  /**
   * The setting is resolved on the first call, and the cached value is returned after that.
   */
  protected static boolean getCachedFlag() {
    Boolean result = cachedFlag;
    if (result == null) {
      // Boolean.valueOf parses the setting: only "true", in any letter case, gives true, and any
      // other text gives false.
      result = Boolean.valueOf(resolveFlag());
      cachedFlag = result;
    }
    return result;
  }

  /**
   * Returns the configured value for configKey as a string; getCachedFlag parses it.
   */
  public static String resolveFlag() {
    // The default is "true" only when the vendor code is vendorCodeA.
    return SettingsProvider.getSetting(configKey, String.valueOf(EngineUtils.getVendorCode() == EngineUtils.vendorCodeA));
  }

  /**
   * isReady, flush and finish are abstract lifecycle hooks left to each renderer; doBegin and
   * doEnd are optional overrides.
   */
  public abstract boolean isReady();

  protected void doBegin() {
  }

  public abstract void flush();

  public abstract void finish();

  protected void doEnd() {
  }

  public abstract void visit(StyleCommand command);

  public abstract void visit(EmptyCommand command);

  public abstract void visit(ColorCommand command);

  public abstract void visit(OpacityCommand command);

  public abstract void visit(RotationCommand command);

  public abstract void visit(SizeCommand command);

  public abstract void visit(CompositeCommand command);

  public abstract void visit(ResetCommand command);

  public abstract void visit(GroupCommand command);

  public abstract void visit(TopLevelGroupCommand command);

  public abstract void visit(ClipCommand command);

  public abstract void visit(EnabledElement command);

  public abstract void visit(LifecycleNotification command);

  public abstract void visit(AnimationCommand command);

  public abstract void visit(NavigationElement command);

  public abstract void visit(PaintCommand command);

  public abstract void visit(PolylineCommand command);

  public abstract void visit(ScaledStrokeCommand command);

  public abstract void visit(MarkerCommand command);

  public abstract void visit(PaintedArc command);

  public abstract void visit(LightCommand command);

  public abstract void visit(VisibilityCommand command);

  public abstract void visit(AlignedTextElement command);

  public abstract void visit(FontCommand command);

  public abstract void visit(OffsetCommand command);

  public abstract void visit(ObjectCommand command);

  public abstract void visit(ArrowCommand command);

  public abstract void visit(PathCommand command);

  public abstract void visit(IndexedStrokeCommand command);

  public abstract void visit(RectCommand command);

  public abstract void visit(LinearGradientCommand command);

  public abstract void visit(RadialGradientCommand command);

  public abstract void visit(CircularCurveElement command);

  public abstract void visit(MarkupSegmentsElement command);

  public abstract void visit(FilledPolygon command);

  public abstract void visit(ArrowLineShape command);

  public abstract void visit(BooleanCommand command);

  public abstract void visit(CurveShape command);

  public abstract void visit(ElementRef command);

  public abstract void visit(EllipseShape command);

  public abstract void visit(GradientCommand command);

  public abstract void visit(GroupPresentationCommand command);

  public abstract void visit(IndexedShape command);

  public abstract void visit(LightBase command);

  public abstract void visit(LightToggle command);

  public abstract void visit(NavigationCommand command);

  public abstract void visit(OriginCommand command);

  public abstract void visit(PaintedShape command);

  public abstract void visit(PathShape command);

  public abstract void visit(PayloadCommand command);

  public abstract void visit(PointCommand command);

  public abstract void visit(PolylineShape command);

  public abstract void visit(PresentationRef command);

  public abstract void visit(RectShape command);

  public abstract void visit(ScaleCommand command);

  public abstract void visit(TextCommand command);

  public abstract void visit(TopLevelGroupRef command);

  public abstract void visit(TransformCommand command);

  public abstract void visit(WindowCommand command);

  /**
   * Subclasses define how a given command is rendered; DrawCommand.run offers dispatch back into
   * the visit overloads.
   */
  public abstract void draw(DrawCommand command);

  /**
   * Renders a window for a lifecycle action using an animation command, as each subclass defines.
   */
  public abstract void renderWindow(ShapeWindow3D win, LifecycleNotification.Action2 action, AnimationCommand command);

}
