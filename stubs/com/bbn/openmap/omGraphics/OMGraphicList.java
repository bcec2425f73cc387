// Stand-in for the OpenMap library (com.bbn.openmap), which Maven Central does not serve.
// Written for this project from its callers; holds only what they use.
package com.bbn.openmap.omGraphics;

public class OMGraphicList extends OMList<OMGraphic> {

    public OMGraphic getOMGraphicAt(int i) {
        return get(i);
    }
}
