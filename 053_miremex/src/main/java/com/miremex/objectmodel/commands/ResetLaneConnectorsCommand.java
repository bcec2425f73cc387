package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.markup.road.OMLaneConnector;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.util.RoadUtilities;
import com.miremex.objectmodel.support.RoadEnd;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Makes the lane connectors of a junction from the roads that meet at it (the roads beside it whose
 * source or target it is): each lane entering the junction on one road is joined to the lane of the
 * same index leaving it on every other road, as far as both have it. Undo removes them.
 */
public class ResetLaneConnectorsCommand implements ICommand {

    private final RoadJunction junction;
    private final List<OMLaneConnector> created = new ArrayList<>();

    public ResetLaneConnectorsCommand(RoadJunction junction) {
        this.junction = junction;
    }

    @Override
    public void execute() {
        IContainer container = (IContainer) junction.getParent();
        List<RoadEnd> ends = new ArrayList<>();
        for (OMAbstractModelElement e : container.getChildren()) {
            if (e instanceof Road && (((Road) e).getSource() == junction || ((Road) e).getTarget() == junction)) {
                ends.add(new RoadEnd((Road) e, junction));
            }
        }
        for (RoadEnd from : ends) {
            for (RoadEnd to : ends) {
                if (from == to) {
                    continue;
                }
                int lanes = Math.min(from.getForwardLanesCount(), to.getBackwardLanesCount());
                for (int lane = 0; lane < lanes; lane++) {
                    created.add(RoadUtilities.createLaneConnector(junction, from, to, lane, lane));
                }
            }
        }
    }

    @Override
    public void undo() {
        for (OMLaneConnector connector : created) {
            ((IContainer) connector.getParent()).removeModelElement(connector);
        }
    }

    @Override
    public void redo() {
        IContainer container = (IContainer) junction.getParent();
        for (OMLaneConnector connector : created) {
            container.addModelElement(connector);
        }
    }

    @Override
    public String getCommandName() {
        return "Reset lane connectors";
    }

    @Override
    public Set<OMModel> getModels() {
        OMModel model = junction.getModel();
        return model == null ? Set.of() : Set.of(model);
    }
}
