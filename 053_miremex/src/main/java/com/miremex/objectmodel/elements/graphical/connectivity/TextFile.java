package com.miremex.objectmodel.elements.graphical.connectivity;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * A text file.
 */
public class TextFile extends AbstractGraphicalElement implements OMTextFile {
}
