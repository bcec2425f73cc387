package com.miremex.actions.convert;

import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkupAggregator;
import com.miremex.objectmodel.elements.graphical.markup.Network;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleWall;
import com.miremex.objectmodel.elements.graphical.markup.Wall;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorNetwork;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSpur;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailroadSwitch;
import com.miremex.objectmodel.elements.graphical.markup.railroad.Railyard;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadNetwork;
import com.miremex.ui.DataSourceInfo;

/**
 * Maps an element type to the markup classes for points, lines, polygons and networks; each getter
 * returns null where the type has none.
 */
@SuppressWarnings("restriction")
public class NewElement {

    private final DataSourceInfo elementType;

    public NewElement(DataSourceInfo elementType) {
        this.elementType = elementType;
    }

    /**
     * Return a point class depending on the element type
     *
     * @return a point class, or null if no point class for the element type
     */
    public Class<? extends AbstractMarkup> getPointClass() {
        // A null element type makes the switch throw NullPointerException.
        switch (this.elementType) {
            case PATH:
                return PointNode.class;
            case ROAD:
                return RoadJunction.class;
            case CONVEYOR:
                return ConveyorSpur.class;
            case RAIL:
                return RailroadSwitch.class;
        }
        return null;
    }

    /**
     * Return a line markup class depending on the element type
     *
     * @return a line markup class, or null if no line markup class for the element type
     */
    public Class<? extends AbstractMarkup> getLineClass() {
        switch (this.elementType) {
            case PATH:
                return Path.class;
            case ROAD:
                return Road.class;
            case CONVEYOR:
                return Conveyor.class;
            case RAIL:
                return RailTrack.class;
            // WALL has a line class only: no point, polygon or network class.
            case WALL:
                return Wall.class;
        }
        return null;
    }

    /**
     * Return a polygon markup class depending on the element type
     *
     * @return a polygon markup class, or null if no polygon markup class for the element type
     */
    public Class<? extends AbstractMarkup> getPolygonClass() {
        switch (this.elementType) {
            case PATH:
            // PATH and POLYGONAL_NODE share PolygonNode.
            case POLYGONAL_NODE:
                return PolygonNode.class;
            // RECTANGULAR_WALL has only a polygon class.
            case RECTANGULAR_WALL:
                return RectangleWall.class;
        }
        return null;
    }

    /**
     * Return a network markup class depending on the element type
     *
     * @return a network markup class, or null if no network markup class for the element type
     */
    public Class<? extends AbstractMarkupAggregator<?>> getNetworkClass() {
        switch (this.elementType) {
            case PATH:
                return Network.class;
            case ROAD:
                return RoadNetwork.class;
            case CONVEYOR:
                return ConveyorNetwork.class;
            case RAIL:
                return Railyard.class;
        }
        return null;
    }
}
