/*
 * Abstract 3D navigation controller that builds the shared modifierMask from the rotation-modifier
 * setting when the class loads. Subclasses provide the camera, the component, update and reset.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.SettingsReader;
import com.miremex.engine.presentation.Camera3D;
import com.miremex.engine.presentation.Element3D_xjal;

import java.awt.Component;
import java.awt.event.InputEvent;

public abstract class Navigation3DController extends Element3D_xjal {

	private static double maxDistance = 2000;
	private static double minDistance = 10;
	private static double defaultFov = 45;
	protected static int modifierMask;

	private static String rotationModifierKey = "rotation3DModifier";
	
	private static String altKey = "alt";
	private static String shiftKey = "shift";
	private static String ctrlKey = "ctrl";

	static {
		initModifiers();
	}

	private static void initModifiers() {
		// The setting is matched by substring, so "ctrl+shift" sets both masks, while a value
		// naming none of the keys falls back to ALT alone.
		String modifiers = lookupModifierName();
		int mask = 0;
		if (modifiers.contains(ctrlKey)) {
			// Plain assignment is safe here because this is the first check; the later ones OR
			// their bits in.
			mask = InputEvent.CTRL_MASK;
		}
		if (modifiers.contains(shiftKey)) {
			mask |= InputEvent.SHIFT_MASK;
		}
		// ALT is also used when no other modifier is set
		if (modifiers.contains(altKey) || mask == 0) {
			mask |= InputEvent.ALT_MASK;
		}
		modifierMask = mask;
	}

	private static String lookupModifierName() {
		// The default is ctrl for build 789 and alt for every other build.
		String defaultValue = EngineUtils.getBuildNumber() == 789 ? ctrlKey : altKey;
		return SettingsReader.getSetting(rotationModifierKey, defaultValue);
	}

	public abstract Camera3D getCamera();

	public abstract void update();

	public abstract Component getComponent();

	public abstract void reset();

}
