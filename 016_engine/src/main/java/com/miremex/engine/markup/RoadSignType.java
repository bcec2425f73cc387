package com.miremex.engine.markup;

import java.io.Serializable;

/**
 * Type of a road sign: a speed limit, or a sign without a value.
 */
public interface RoadSignType extends Serializable {
}
