package com.miremex.engine.markup;

import java.io.Serializable;

/**
 * An element a traffic light shows a signal to: a stop line, or a connection between the lanes of
 * two roads at a junction.
 */
public interface ISignalable extends Serializable {
}
