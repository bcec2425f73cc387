package com.miremex.objectmodel.elements.graphical.controls;

/**
 * A button.
 */
public class Button extends Control implements OMButton {
}
