// Stand-in for the OpenMap library (com.bbn.openmap), which Maven Central does not serve.
// Written for this project from its callers; holds only what they use.
package com.bbn.openmap.omGraphics.geom;

/** Marks graphics that enclose no area (lines), which take no fill. */
public interface NonRegional {
}
