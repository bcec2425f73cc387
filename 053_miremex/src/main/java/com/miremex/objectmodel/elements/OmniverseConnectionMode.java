/*
 * Two connection modes, held by a connector through its get/set pair.
 */
package com.miremex.objectmodel.elements;

public enum OmniverseConnectionMode {
    LIVE_SESSION, PLUGIN
}
