package com.miremex.objectmodel.elements.graphical.controls;

/**
 * A file chooser.
 */
public class FileChooser extends Control implements OMFileChooser {
}
