package com.miremex.objectmodel.elements.graphical.markup.railroad;

import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

/**
 * A rail track.
 */
public interface OMRailTrack extends OMAbstractMarkup, IPolylineModel {
}
