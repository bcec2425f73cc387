package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.graphical.shapes.OMGroup;

/**
 * An element that may be put into a group; generated code adds such an element to its group
 * rather than to the presentation directly.
 */
public interface IGroupable {

    /** @return the group holding the element, or null */
    OMGroup getGroup();
}
