package com.miremex.objectmodel.elements.graphical.controls;

/**
 * A check box.
 */
public class CheckBox extends Control implements OMCheckBox {
}
