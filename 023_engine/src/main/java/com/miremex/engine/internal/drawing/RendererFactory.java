/*
 * Global registry for a single renderer factory. register keeps only the first factory.
 * isAvailable and create both first call initialize, which loads one class named by an encoded
 * string, at most once. create then builds a renderer or throws.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.StringLiteralCodec;
import com.miremex.engine.internal.UiMessages;

public abstract class RendererFactory {

  private static RendererFactory instance = null;
  private static boolean initialized = false;

  // factory registration
  public static synchronized void register(RendererFactory factory) {
    // Later registrations are ignored while a factory is held; registering also marks
    // initialization done, so initialize will not load its class.
    if (instance == null) {
      instance = factory;
      initialized = true;
    }
  }

  // returns true if renderer is available
  public static synchronized boolean isAvailable() {
    initialize();
    if (instance != null) {
      return true;
    } else {
      return false;
    }
  }

  public static synchronized RenderVisitor create(boolean runTimeContainer) {
    initialize();
    Throwable reason = null;
    if (instance != null) {
      try {
        return instance.createRenderer(runTimeContainer);
      } catch (Throwable e) {
        EngineUtils.rethrowIfThreadDeath(e);
        reason = e;
        // A failing factory is dropped, so later create calls throw and isAvailable returns false
        // until another factory registers.
        instance = null;
      }
    }
    // This is reached when no factory exists or creation failed; reason is null in the first case.
    throw EngineUtils.keepLastFrame(new RuntimeException(UiMessages.RENDERER_FAILURE_MESSAGE, reason));
  }


  abstract public RenderVisitor createRenderer(boolean runTimeContainer);

  private static synchronized void initialize(){
    if (!initialized) {
      try {
        Class.forName(new StringLiteralCodec(new long[]{2141664268953873936L, 7068210908090848449L, 7961964303833749079L, -5377604654803458230L, 1367249670295954233L, 5947069802581468255L, -7522494880274216468L, -8229838221243044996L}).toString());
      } catch (Throwable e) {
        EngineUtils.rethrowIfThreadDeath(e);
      }

      initialized = true;
    }
  }
}
