/*
 * When a traffic light is linked to a different junction, rebuilds its controlled lines and their
 * state table, and emits both as commands on every path. With no junction, both become empty. For
 * junction-based types, the lines come from the junction and every line starts from the light's
 * default states. For plain stop lines, the light's existing lines and states are emitted again
 * unchanged.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.graphical.markup.road.ITrafficLightLine;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.OMTrafficLight;
import com.miremex.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

class RelatedCommandsFactoryProcessors$7 extends TypedRelationsProcessor {

    RelatedCommandsFactoryProcessors$7(RelatedCommandsFactoryProcessors processors, final String linkedJunction) {
        super(linkedJunction);
    }

    public void createCommands(final OMTrafficLight trafficLight,
        final Object value,
        final Collection<ICommand> result) {
        final OMRoadJunction newJunction = (OMRoadJunction) value;
        List<ITrafficLightLine> lines;
        List<List<List<String>>> states;
        final List<List<String>> defaultStates = trafficLight.getDefaultStates();
        if (newJunction == null) {
            lines = new ArrayList<>();
            states = new ArrayList<>();
        } else {
            switch (trafficLight.getType()) {
                case JUNCTION_STOP_LINES:
                    lines = CollectionUtils.copyList(newJunction.getStopLines());
                    // Builds one state entry per line, each made by
                    // CollectionUtils.copyList(defaultStates), so the states list has the same
                    // size as the lines list: three stop lines give three entries.
                    states = lines.stream().map(s -> CollectionUtils.copyList(defaultStates)).collect(Collectors.toList());
                    break;
                case JUNCTION_DIRECTION_LINES:
                    lines = CollectionUtils.copyList(newJunction.getLaneConnectors());
                    states = lines.stream().map(s -> CollectionUtils.copyList(defaultStates)).collect(Collectors.toList());
                    break;
                case STOP_LINES:
                default:
                    // Plain stop-line and unrecognised types take nothing from the junction; the
                    // light's current lines and states are emitted as they are.
                    lines = trafficLight.getLines();
                    states = trafficLight.getStates();
                    break;
            }
        }
        // Lines are emitted before states, and both are emitted on every path, including the
        // null-junction path.
        CommandUtils.createCommandWithCheck(result, trafficLight, "TRAFFIC_LIGHT_LINES", lines);
        CommandUtils.createCommandWithCheck(result, trafficLight, "TRAFFIC_LIGHT_STATES", states);
    }

    @Override
    public void process(final Object src, final Object change, final Collection result) {
        createCommands((OMTrafficLight) src, change, result);
    }
}
