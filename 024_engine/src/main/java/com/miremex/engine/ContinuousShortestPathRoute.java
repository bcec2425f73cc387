/*
 * Shortest-path route whose path data is a ContinuousShortestPathData. Both constructors only pass
 * the network or copier to the superclass, and createPathData goes through newShortestPathData.
 */
package com.miremex.engine;

import com.miremex.engine.markup.ContinuousShortestPathData;
import com.miremex.engine.markup.Node;
import com.miremex.engine.markup.Path;
import com.miremex.engine.markup.ShortestPathData;

class ContinuousShortestPathRoute extends ShortestPathRoute {

    private static final long serialVersionUID = -7723075984882297034L;

    ContinuousShortestPathRoute(RouteNetwork network) {
        super(network);
    }

    ContinuousShortestPathRoute(AgentCopier copier) {
        super(copier);
    }

    ShortestPathData<Node, Path> newShortestPathData() {
        return new ContinuousShortestPathData();
    }

    @Override
    IPathData createPathData() {
        return newShortestPathData();
    }

}
