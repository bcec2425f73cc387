/*
 * Declares what an area markup element exposes: its attractors, their layout, and codes for fill
 * colour, line colour, line width and line style.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import java.util.List;

/**
 * A markup element covering an area.
 */
public interface OMAbstractAreaMarkup extends OMAbstractMarkup, IAttractable {

    AttractorsLayoutEnum getAttractorsLayout();
    List<OMAttractor> getAttractors();

    String getFillColorCode();
    String getLineColorCode();
    String getLineWidthCode();
    String getLineStyleCode();
}
