/*
 * Base for 3D view components that use a keyboard modifier for rotation. The static block builds
 * the shared modifierMask from a setting once, when the class loads. Subclasses supply the
 * component, camera, update and dispose.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.SettingsProvider;
import com.miremex.engine.presentation.Camera3D;
import com.miremex.engine.presentation.Element3D_xjal;

import java.awt.Component;
import java.awt.event.InputEvent;

public abstract class BaseRotationModifier3D extends Element3D_xjal {

  protected static final double maxZoomDistance = 2000;
  protected static final double minZoomDistance = 10;
  protected static final double defaultFieldOfView = 45;

  protected static int modifierMask;

  public static final String ROTATION_MODIFIER_NAME = "rotation3DModifier";
  public static final String ALT_KEY = "alt";
  public static final String SHIFT_KEY = "shift";
  public static final String CTRL_KEY = "ctrl";

  static{
    initModifierMask();
  }

  /**
   * Matches substrings of the setting, so "ctrl+shift" gives CTRL_MASK|SHIFT_MASK. Alt is added if
   * it is named or if nothing else matched, so an unknown value such as "foo" falls back to
   * ALT_MASK. Call this again after the setting changes to refresh the shared mask.
   */
  public static void initModifierMask() {
    String mask = getModifierName();
    int mod = 0;
    if (mask.contains(CTRL_KEY)) {
      mod = mod | InputEvent.CTRL_MASK;
    }
    if (mask.contains(SHIFT_KEY)) {
      mod = mod | InputEvent.SHIFT_MASK;
    }
    if (mask.contains(ALT_KEY) || mod == 0) {
      mod = mod | InputEvent.ALT_MASK;
    }
    modifierMask = mod;
  }

  public static String getModifierName() {
    String defaultKey = ALT_KEY;
    // vendorCodeC defaults to ctrl
    if (EngineUtils.getVendorCode() == EngineUtils.vendorCodeC) {
      defaultKey = CTRL_KEY;
    }
    return SettingsProvider.getSetting(ROTATION_MODIFIER_NAME, defaultKey);
  }

  public abstract Component getComponent();
  public abstract void dispose();
  public abstract void update();
  public abstract Camera3D getCamera();
}
