package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

/**
 * A serpentine queue: straight lines pedestrians queue along, back and forth.
 */
public interface OMQueueSerpentine extends OMAbstractMarkup, IPolylineModel {
}
