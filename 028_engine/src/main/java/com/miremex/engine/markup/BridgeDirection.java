package com.miremex.engine.markup;

/**
 * The way a bridge of an {@link OverheadCrane} travels along the runway, as the crane's descriptor
 * reports it.
 */
public enum BridgeDirection {
}
