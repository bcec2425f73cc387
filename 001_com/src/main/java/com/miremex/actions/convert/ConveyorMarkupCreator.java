/*
 * Turns the shapes into conveyor markup: ConveyorSpur for points, Conveyor for lines and
 * ConveyorNetwork for networks, passing null for the polygon class.
 */
package com.miremex.actions.convert;

import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorNetwork;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSpur;

public class ConveyorMarkupCreator extends MarkupCreatorBase {
    @Override
    public CompoundCommand make() {
        return createMarkupCommand(ConveyorSpur.class, Conveyor.class, null, ConveyorNetwork.class);
    }

}
