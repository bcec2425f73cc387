/*
 * Turns the shapes into path markup by passing four target classes to the shared base routine:
 * PointNode for points, Path for lines, PolygonNode for polygons and Network for networks.
 */
package com.miremex.actions.convert;

import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.elements.graphical.markup.Network;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;

/**
 * PathMarkupCreator builds point nodes, paths, polygon nodes and networks from the shapes.
 */
public class PathMarkupCreator extends MarkupCreatorBase {
    @Override
    public CompoundCommand make() {
        return createMarkupCommand(PointNode.class, Path.class, PolygonNode.class, Network.class);
    }

}
