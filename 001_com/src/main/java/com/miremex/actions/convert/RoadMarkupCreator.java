/*
 * Turns the shapes into road markup through the shared base routine, then appends a lane-connector
 * reset for each road junction that the creation commands produce.
 */
package com.miremex.actions.convert;

import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.CreateCommand;
import com.miremex.objectmodel.commands.ResetLaneConnectorsCommand;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadNetwork;

import java.util.stream.Collectors;

/**
 * RoadMarkupCreator builds road junctions, roads and road networks from the shapes,
 * then resets the lane connectors of the created junctions.
 */
public class RoadMarkupCreator extends MarkupCreatorBase {
    @Override
    public CompoundCommand make() {
        CompoundCommand compoundCommand = createMarkupCommand(RoadJunction.class, Road.class, null, RoadNetwork.class);
        // Only the direct child commands are scanned. The reset commands are collected before
        // addAll, so the compound is not changed while its commands are streamed, and each reset
        // is placed after all the creation commands.
        compoundCommand.addAll(compoundCommand.getCommands().stream()
                .filter(CreateCommand.class::isInstance)
                .map(CreateCommand.class::cast)
                .map(CreateCommand::getElementInstance)
                .filter(RoadJunction.class::isInstance)
                .map(RoadJunction.class::cast)
                .map(ResetLaneConnectorsCommand::new)
                .collect(Collectors.toList()));
        return compoundCommand;
    }
}
