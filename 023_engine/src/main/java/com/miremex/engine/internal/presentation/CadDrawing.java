package com.miremex.engine.internal.presentation;

import java.awt.Color;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.List;

/**
 * A CAD drawing read from the engine's internal CAD format (PolynomialFit.read): its layers of
 * paths within the bounds (xmin, ymin) to (xmax, ymax). It is drawn as VectorShapes: fitted into
 * the image, each chosen layer in its own or a shared color.
 */
public class CadDrawing extends VectorShapes {

    public CadDrawing(List<Layer> layers, double xmin, double ymin, double xmax, double ymax) {
        super(new ArrayList<VectorShapes.ShapePath>(layers), xmin, ymin, xmax - xmin, ymax - ymin);
    }

    /**
     * A named layer: its paths, the color of each and whether each is filled.
     */
    public static class Layer extends VectorShapes.ShapePath {

        public Layer(String name, GeneralPath[] shapes, Color[] colors, boolean[] filled) {
            super(name, shapes, colors, filled);
        }
    }
}
