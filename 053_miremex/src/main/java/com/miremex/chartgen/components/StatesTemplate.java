/*
 * Seeds a template with one "States" item that has a time-in-state metric for each given state
 * constant and uses the WITH_STATES charts, including the pie chart. The state list is copied, so
 * later changes to the caller's list do not affect it.
 */
package com.miremex.chartgen.components;

import java.util.List;
import java.util.Optional;

@SuppressWarnings("exports")
public final class StatesTemplate extends ChartTemplate {

    private final String stateMethod;
    private final List<String> states;
    private ChartItem _states;

    public StatesTemplate(List<String> states, String stateMethod) {
        this.states = List.copyOf(states);
        this.stateMethod = stateMethod;
        fillDefaults();
    }

    @Override
    public ChartTemplate prepareTemplate(String elementName) {
		return (StatesTemplate) super.prepareTemplate(elementName);
	}

    private void fillDefaults() {
        this._states = new ChartItem(this.getName(),
                states.stream()
                        .map(l -> new ChartMetric(extractStateName(l),
                                new ChartMethodBuilder(stateMethod, l),
                                Optional.of(String.format("Time in state %s", extractStateName(l))),
                                true))
                        .toList(),
                WITH_STATES);
        items.add(_states);
    }

    /**
     * Keeps the text after the last dot, turns underscores into spaces and lowers case:
     * "Machine.State.IDLE_WAIT" gives "idle wait", and a name without a dot is used whole.
     */
    public static String extractStateName(String fullStateName) {
        return fullStateName.substring(fullStateName.lastIndexOf(".") + 1)
                        .replaceAll("_", " ")
                        .toLowerCase();
    }

}
