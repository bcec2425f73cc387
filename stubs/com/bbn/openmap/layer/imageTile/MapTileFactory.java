// Stand-in for the OpenMap library (com.bbn.openmap), which Maven Central does not serve.
// Written for this project from its callers; holds only what they use.
package com.bbn.openmap.layer.imageTile;

import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Projection;

/** Supplies the map tile images covering a projection's view, as graphics placed for it. */
public interface MapTileFactory {

    OMGraphicList getTiles(Projection proj);
}
