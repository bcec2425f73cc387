package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.presentation.ShapeDrawMode;

/**
 * Road connector joining a set of road ends.
 */
public class Intersection extends AbstractRoadConnector {

    /**
     * Does not call initialize(). An instance built this way is set up later, unlike the other
     * constructor.
     */
    public Intersection() {}

    /**
     * Creates new intersection with specified parameters.
     *
     * @param root        network root agent
     * @param drawMode    draw mode
     * @param keepNodes   keep path nodes
     * @param connections connections
     * @param segments    intersection segments
     */
    public Intersection(Agent root, ShapeDrawMode drawMode,
                        boolean keepNodes, RoadEnd[] connections, RoadLanesConnector... segments) {
        super(root, drawMode, keepNodes, connections, segments);

        // Runs after super() so that connections and segments are already set when initialization
        // starts.
        initialize();
    }

    private static final long serialVersionUID = -5911056982627641596L;

}
