package com.miremex.engine.presentation;

/**
 * The base of the controls the user operates (buttons, fields, sliders, ...): in the browser a
 * control's element hands the user's input to {@link #executeUserAction(String)}.
 */
public abstract class ShapeInputControl extends Shape {
	private static final long serialVersionUID = 3017720556893212650L;
}
