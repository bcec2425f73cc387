package com.miremex.engine;

/**
 * An extension that belongs to a space of a given type.
 */
public interface ExtWithSpaceType {

	SpaceType getSpaceType();
}
