// Stand-in for the OpenMap library (com.bbn.openmap), which Maven Central does not serve.
// Written for this project from its callers; holds only what they use.
package com.bbn.openmap.layer.shape.areas;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;

/** A named area made of the shapes that share one key. */
public class PoliticalArea {

    private final String name;
    private final String key;
    private final OMGraphicList graphics = new OMGraphicList();

    public PoliticalArea(String name, String key) {
        this.name = name;
        this.key = key;
    }

    public void addGraphic(OMGraphic g) {
        graphics.add(g);
    }
}
