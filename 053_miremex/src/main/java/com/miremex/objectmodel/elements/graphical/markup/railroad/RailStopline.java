package com.miremex.objectmodel.elements.graphical.markup.railroad;

import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;

/**
 * A stop line on a rail track.
 */
public class RailStopline extends AbstractMarkup implements OMRailStopline {
}
