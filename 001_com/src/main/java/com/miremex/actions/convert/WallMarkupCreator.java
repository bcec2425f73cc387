/*
 * Turns each polyline-type shape into a wall and queues one create command per wall in the
 * container, in shape order.
 */
package com.miremex.actions.convert;

import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.markup.AbstractLevelElement;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;
import com.miremex.objectmodel.elements.graphical.markup.Wall;

public class WallMarkupCreator extends MarkupCreatorBase{
    @Override
    public CompoundCommand make() {
        CompoundCommand compoundCommand = new CompoundCommand();
        for (AbstractLevelElement element : shapes) {
            // Shapes that are not IPolylineModel are skipped and produce no command.
            if (!(element instanceof IPolylineModel)) {
                continue;
            }
            Wall wall = createMarkup(Wall.class, element);
            // A PolygonNode shape gives a closed wall; other polylines stay open.
            if (element instanceof PolygonNode) {
                wall.setClosed(true);
            }
            compoundCommand.addCommand(PropertyChangeCommandFactory.createCreateCommand(getContainer(), wall));
        }
        return compoundCommand;
    }
}
