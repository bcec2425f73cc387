package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.presentation.ShapeDrawMode;

/**
 * Road connector that joins exactly two roads.
 */
public class LaneMerging extends AbstractRoadConnector {

    private static final long serialVersionUID = 2482445081132185431L;

    /**
     * Creates new lane merging with specified parameters.
     *
     * @param root        network root agent
     * @param drawMode    draw mode
     * @param keepNodes   keep path nodes
     * @param connections connections
     * @param segments    connector segments
     */
    public LaneMerging(Agent root, ShapeDrawMode drawMode, boolean keepNodes, RoadEnd[] connections, RoadLanesConnector... segments) {
        super(root, drawMode, keepNodes, connections, segments);

        initialize();
    }

    /**
     * Creates new lane merging between the two given road ends.
     *
     * @param root        network root agent
     * @param drawMode    draw mode
     * @param keepNodes   keep path nodes
     */
    public LaneMerging(Agent root, ShapeDrawMode drawMode, boolean keepNodes,
                       Road r1, RoadEnd.Type position1,
                       Road r2, RoadEnd.Type position2,
                       RoadLanesConnector... segments) {
        // Wraps the two road ends into an array so that both constructors go through the same base
        // setup and initialize().
        this(root, drawMode, keepNodes,
                new RoadEnd[]{new RoadEnd(r1, position1), new RoadEnd(r2, position2)},
                segments);
    }

    @Override
    void checkOwner() {
        super.checkOwner();

        // The base owner check cannot know this connector needs exactly two road ends. Any other
        // count, including zero or one, reports an error here.
        if (roadEnds.size() != 2) {
            error("This markup should connect exactly two roads");
        }
    }

    /**
     * Appends rather than replaces. On a merging that already holds two roads, the first addRoad
     * call hits the two-road limit.
     */
    public void setRoads(Road r1, RoadEnd.Type position1, Road r2, RoadEnd.Type position2) {
        addRoad(r1, position1);
        addRoad(r2, position2);
    }

    @Override
    public void addRoad(Road road, RoadEnd.Type type) {
        // Rejects a third road before it reaches super.addRoad, so roadEnds is not grown past two
        // by this path.
        if (roadEnds.size() >= 2) {
            error("This markup should connect exactly two roads");
        }

        super.addRoad(road, type);
    }

}
