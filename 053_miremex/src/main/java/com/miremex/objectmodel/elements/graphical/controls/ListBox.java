package com.miremex.objectmodel.elements.graphical.controls;

/**
 * A list box.
 */
public class ListBox extends Control implements OMListBox {
}
