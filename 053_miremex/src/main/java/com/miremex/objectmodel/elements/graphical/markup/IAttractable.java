package com.miremex.objectmodel.elements.graphical.markup;

import java.util.List;

/**
 * A markup element that holds attractors (the places agents inside it head for).
 */
public interface IAttractable {

    List<OMAttractor> getAttractors();
}
