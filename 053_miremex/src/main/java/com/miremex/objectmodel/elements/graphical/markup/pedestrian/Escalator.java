package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;

/**
 * One escalator of an escalator group.
 */
public class Escalator extends AbstractMarkup {
}
