package com.miremex.engine.markup;

/**
 * The state of a bridge of an {@link OverheadCrane}, as the crane's descriptor reports it and counts
 * the time spent in it.
 */
public enum OverheadCraneBridgeState {
}
