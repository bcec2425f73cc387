/*
 * Holds a list of stop lines and a list of StopLine.Signal arrays, both final and initially empty.
 */
package com.miremex.engine.markup;

import java.util.ArrayList;
import java.util.List;

public class TrafficLightData {

    private final List<StopLine> stopLines = new ArrayList<>();
    private final List<StopLine.Signal[]> signalStates = new ArrayList<>();

}
