package com.miremex.objectmodel.elements.graphical.markup.railroad;

import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;

/**
 * A railroad switch: the point where rail tracks meet.
 */
public class RailroadSwitch extends AbstractMarkup implements IConnectable, IRailElement {
}
