/*
 * Paints a density map grid onto a canvas that sits in a shape group under the presentation shape
 * of densityMap.me. The constructor sizes the canvas as grid columns and rows times cell size,
 * attaches it, and detaches it again if it should start hidden. On each dynamic update the canvas
 * redraws at most every 500 ms, and only the cells whose colour differs from the one stored in
 * colors. hide, and SVG attribute export, reset colors and lastUpdate, so the next update repaints
 * every cell from scratch.
 */
package com.miremex.engine.markup;

import com.miremex.engine.presentation.ShapeCanvas;
import com.miremex.engine.presentation.ShapeGroup;

import java.awt.Color;
import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * Density map layer drawn on a canvas in the agent presentation.
 */
class DensityMapLayer implements ToggleableLayer, Serializable {
    private static final long serialVersionUID = -3188439523279343107L;
    private final DensityMap densityMap;
    ShapeGroup shapeGroup;
    private double cellSize;
    /**
     * Milliseconds of the last redraw; 0 lets the next update run right away.
     */
    private double lastUpdate;
    /**
     * Indexed [column][row]; null entries mean the cell is blank, and a null array means nothing
     * has been drawn yet.
     */
    private Color[][] colors;
    private double originX;
    private double originY;
    private double canvasWidth;
    private double canvasHeight;

    public DensityMapLayer(DensityMap map, double originX, double originY, double cellSize, boolean initiallyHidden) {
        densityMap = map;
        this.cellSize = cellSize;
        this.originX = originX;
        this.originY = originY;
        // For example 40 columns at cell size 5 make a canvas 200 wide.
        this.canvasWidth = getGridStorage().columnCount * this.cellSize;
        this.canvasHeight = getGridStorage().rowCount * this.cellSize;

        addToPresentation();
        if (initiallyHidden) hide();
    }

    private void addToPresentation() {
        shapeGroup = new ShapeGroup(densityMap.me);
        ShapeCanvas canvas = createCanvas();
        shapeGroup.add(canvas);
        densityMap.me.getPresentationShape().add(shapeGroup);
    }

    private ShapeCanvas createCanvas() {
        return new ShapeCanvas(true, originX, originY, 0, canvasWidth, canvasHeight) {

            private static final long serialVersionUID = -6316665195150749742L;

            @Override
            public void updateDynamicProperties() {
                long currentTime = System.currentTimeMillis();
                // Calls closer than 500 ms to the last redraw return without doing anything,
                // including the super call at the end.
                if ((currentTime - lastUpdate) < 500) return;
                // redraw at most once per 500 ms
                lastUpdate = currentTime;

                int w = getGridStorage().columnCount;
                int h = getGridStorage().rowCount;
                // After hide or an SVG reset the array is rebuilt, so every cell with a non-zero
                // value differs from null and is redrawn.
                if (colors == null) {
                    colors = new Color[w][h];
                }
                for (int i = 0; i < w; i++) {
                    for (int j = 0; j < h; j++) {
                        double value = getGridStorage().getValue(i, j);
                        // Zero cells get no colour and are left blank rather than coloured.
                        Color newColor = value == 0 ? null : densityMap.getColor(value, true);
                        if (!Objects.equals(newColor, colors[i][j])) {
                            // only update if value color is different
                            double x = i * cellSize;
                            double y = j * cellSize;
                            double width = cellSize;
                            double height = cellSize;

                            // The old rectangle is cleared first, so a cell whose value drops to
                            // zero ends up blank.
                            clearRectangle(x, y, width, height);
                            if (newColor != null) {
                                fillRectangle(x, y, width, height, newColor);
                            }
                            colors[i][j] = newColor;
                        }
                    }
                }
                super.updateDynamicProperties();
            }

            @Override
            public void postSVGShapeSpecificAttributes(List<String> attrNames, List<String> attrValues,
                                                       boolean isPlayback) {
                super.postSVGShapeSpecificAttributes(attrNames, attrValues, isPlayback);
                // The SVG attribute pointer-events="none" keeps the canvas from taking mouse
                // events from shapes beneath it.
                attrNames.add("pointer-events");
                attrValues.add("none");

                // forcing map reset, should be rebuild after SVG data reset.
                DensityMapLayer.this.colors = null;
                DensityMapLayer.this.lastUpdate = 0;
            }
        };
    }

    @Override
    public void refresh() {
    }

    private DensityMapGridDataStorage getGridStorage() {
        // The cast requires the map's data storage to be a grid storage; any other storage throws
        // ClassCastException.
        return (DensityMapGridDataStorage) densityMap.getDataStorage();
    }

    @Override
    public void show() {
        // shapeGroup is non-null exactly while the layer is attached, so repeated show or hide
        // calls do nothing.
        if (this.shapeGroup != null) return;
        addToPresentation();
    }

    @Override
    public void hide() {
        if (this.shapeGroup == null) return;
        densityMap.me.getPresentationShape().remove(this.shapeGroup);
        shapeGroup = null;
        // Clears the drawn-cell record so that a later show starts with a full repaint.
        colors = null;
        lastUpdate = 0;
    }
}
