package com.miremex.objectmodel.elements.graphical.markup.railroad;

import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

/**
 * A stop line on a rail track.
 */
public interface OMRailStopline extends OMAbstractMarkup {
}
