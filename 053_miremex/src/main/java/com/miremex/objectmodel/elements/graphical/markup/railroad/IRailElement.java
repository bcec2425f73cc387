package com.miremex.objectmodel.elements.graphical.markup.railroad;

/**
 * A markup element of a rail network (a track or a switch); a network holding one is a railyard.
 */
public interface IRailElement {
}
