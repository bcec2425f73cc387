/*
 * Turns the shapes into rail markup: RailroadSwitch for points, RailTrack for lines and Railyard
 * for networks, passing null for the polygon class as the conveyor and road creators do.
 */
package com.miremex.actions.convert;

import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailroadSwitch;
import com.miremex.objectmodel.elements.graphical.markup.railroad.Railyard;

/**
 * RailMarkupCreator builds railroad switches, rail tracks and railyards from the shapes.
 */
public class RailMarkupCreator extends MarkupCreatorBase{
    @Override
    public CompoundCommand make(){
        return createMarkupCommand(RailroadSwitch.class, RailTrack.class, null, Railyard.class);
    }

}
