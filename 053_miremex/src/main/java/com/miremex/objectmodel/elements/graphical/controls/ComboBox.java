package com.miremex.objectmodel.elements.graphical.controls;

/**
 * A combo box.
 */
public class ComboBox extends Control implements OMComboBox {
}
