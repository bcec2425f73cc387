package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.graphical.Font;

/**
 * An element drawn with a font; generated code keeps one engine font per distinct font.
 */
public interface IFontCode {

    /** @return the element's font, or null for the default one */
    Font getFont();
}
