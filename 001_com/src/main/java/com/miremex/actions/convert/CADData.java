/*
 * Holds a CAD drawing together with the subset of its layers picked by name, plus a flag telling
 * whether those layers are to be hidden.
 */
package com.miremex.actions.convert;

import com.miremex.objectmodel.elements.graphical.shapes.CADDrawing;

import java.util.List;
import java.util.stream.Collectors;

public class CADData {
    private CADDrawing cad;
    private List<CADDrawing.CADLayer> layers;
    private boolean hideLayer;

    private CADData() {
    }

    public CADData(CADDrawing cad, List<String> layers, boolean hideLayer) {
        this.cad = cad;
        this.hideLayer = hideLayer;
        // Keeps the drawing's own layer order, not the order of the names. For example, names
        // ["B", "X"] against layers A, B, C leave only B, and "X" is dropped.
        this.layers = cad.getLayers().stream()
                .filter(layer -> layers.contains(layer.getName()))
                .collect(Collectors.toList());
    }

    /**
     * True when no requested name matched a layer of the drawing.
     */
    public boolean empty() {
        return layers.isEmpty();
    }

    public List<CADDrawing.CADLayer> layers() {
        return layers;
    }

    public boolean hideLayer() {
        return hideLayer;
    }

    public CADDrawing getCad() {
        return cad;
    }
}
