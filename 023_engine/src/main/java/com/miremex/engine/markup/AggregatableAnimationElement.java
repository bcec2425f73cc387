package com.miremex.engine.markup;

/**
 * An element an aggregator (a level, a network) holds and animates in the order it was added.
 */
public interface AggregatableAnimationElement {
}
