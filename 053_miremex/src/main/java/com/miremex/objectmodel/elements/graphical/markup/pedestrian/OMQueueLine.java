package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

/**
 * The line pedestrians queue along in front of a service.
 */
public interface OMQueueLine extends OMAbstractMarkup, IPolylineModel, ISegmentModel {
}
