/*
 * Draws a grid of density values as colored square cells on one canvas, which sits in a group
 * attached to the presentation of the level's owner agent. On each dynamic update, at most every
 * 500 ms of wall-clock time, the canvas reads every cell value, maps it to a palette color and
 * repaints only the cells whose color differs from the cached cellColors. Hiding removes the group
 * and drops the cache, and showing builds a fresh group and canvas. An SVG export also drops the
 * cache, so the next update repaints every non-empty cell.
 */
package com.miremex.engine.markup.density_map;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.markup.DensityMap;
import com.miremex.engine.markup.Level;
import com.miremex.engine.presentation.ShapeCanvas;
import com.miremex.engine.presentation.ShapeGroup;

import java.awt.Color;
import java.io.Serializable;
import java.util.List;
import java.util.Objects;

@MireMexInternalAPI
public class GridBasedDensityAnimator implements DensityMapAnimator, Serializable {
    private static final long serialVersionUID = -3188439523279343107L;

    private final DensityMap densityMap;
    private final Level level;

    // animation properties
    ShapeGroup shapeGroup;
    /**
     * Read on every redraw; its cell counts also fix the canvas size once, in the constructor.
     */
    DensityMapGridDataStorage gridData;
    /**
     * Side length of one cell in canvas units: cell (i, j) covers the square starting at (i *
     * cellSize, j * cellSize).
     */
    private double cellSize;

    /**
     * Wall-clock milliseconds of the last redraw; resetting it to 0 lets the next update run at
     * once.
     */
    private double lastUpdateTime;
    /**
     * Color last painted per cell, indexed [x][y], with null meaning the cell is blank; a null
     * array means nothing is cached.
     */
    private Color[][] cellColors;
    private double locationX;
    private double locationY;
    private double canvasWidth;
    private double canvasHeight;

    /**
     * Creates grid based animator, that draws the grid data according the palette
     * @param densityMap owner density map
     * @param level the floor on which the grid data is populated
     * @param gridData the data we animate
     * @param locationX canvas X location
     * @param locationY canvas Y location
     * @param cellSize size that represents each grid cell
     * @param isHidden true if animation should be hidden when created
     */
    public GridBasedDensityAnimator(DensityMap densityMap, Level level, DensityMapGridDataStorage gridData,
                                    double locationX, double locationY, double cellSize, boolean isHidden) {
        this.gridData = gridData;
        this.densityMap = densityMap;
        this.level = level;
        this.cellSize = cellSize;
        this.locationX = locationX;
        this.locationY = locationY;
        // With 40 by 25 cells of size 2, the canvas is 80 wide and 50 high.
        canvasWidth = gridData.getCellsX() * this.cellSize;
        canvasHeight = gridData.getCellsY() * this.cellSize;

        // The shape is always built and then removed if hidden, so isShown matches the requested
        // state.
        createAnimationShape();

        if (isHidden) {
            hide();
        }
    }

    /**
     * Sets shapeGroup to a non-null group, which is what isShown checks.
     */
    private void createAnimationShape() {
        Agent owner = level.getOwner();
        shapeGroup = new ShapeGroup(owner);
        ShapeCanvas canvas = createCanvas();
        shapeGroup.add(canvas);
        owner.getPresentationShape().add(shapeGroup);
    }

    private ShapeCanvas createCanvas() {
        final ShapeCanvas shapeCurrentFill = new ShapeCanvas(true, locationX, locationY,
                0, canvasWidth, canvasHeight) {
            private static final long serialVersionUID = -6316665195150749742L;

            @Override
            public void updateDynamicProperties() {
                double currentTimeMillis = System.currentTimeMillis();
                // redraw at most every 500 ms
                if ((currentTimeMillis - lastUpdateTime) < 500.0) {
                    return;
                }
                lastUpdateTime = currentTimeMillis;

                int cellsX = gridData.getCellsX();
                int cellsY = gridData.getCellsY();
                // Allocated lazily with the cell counts current at that moment, after each reset.
                if (cellColors == null) {
                    cellColors = new Color[cellsX][cellsY];
                }

                for (int i=0; i<cellsX; i++) {
                    for (int j=0; j<cellsY; j++) {
                        double value = gridData.getValue(i, j);

                        // Zero density gives null, so the cell is left blank instead of being
                        // painted with a palette color.
                        Color color = DensityMapUtils.isZeroDensity(value)
                                ? null
                                : densityMap.getColor(value);
                        // Objects.equals treats two nulls as equal, so after a reset only cells
                        // with non-zero density get drawn.
                        if (!Objects.equals(color, cellColors[i][j])) {
                            double rectangleX = i * cellSize;
                            double rectangleY = j * cellSize;
                            double rectangleWidth = cellSize;
                            double rectangleHeight = cellSize;
                            // Clearing first makes a cell whose density dropped to zero end up
                            // blank.
                            clearRectangle(rectangleX, rectangleY, rectangleWidth, rectangleHeight);

                            if (color != null) {
                                fillRectangle(rectangleX, rectangleY, rectangleWidth, rectangleHeight, color);
                            }
                            // Null is cached too, so a blank cell is not cleared again on later
                            // passes.
                            cellColors[i][j] = color;
                        }
                    }
                }

                super.updateDynamicProperties();
            }

            @Override
            public void postSVGShapeSpecificAttributes(List<String> atts, List<String> values, boolean shadow) {
                super.postSVGShapeSpecificAttributes(atts, values, shadow);
                // The SVG pointer-events value none stops the exported canvas from catching mouse
                // events.
                atts.add("pointer-events");
                values.add("none");

                // reset cache when exporting for browser rendering
                cellColors = null;
                // Zero also lifts the 500 ms limit, so the repaint comes on the next update.
                lastUpdateTime = 0;
            }
        };
        return shapeCurrentFill;
    }

    @Override
    public void onChangeAppearance() {

    }

    @Override
    public boolean isShown() {
        return shapeGroup != null;
    }

    @Override
    public void show() {
        if (isShown()) return;
        createAnimationShape();
    }

    @Override
    public void hide() {
        if (!isShown()) return;
        // Also clears the cache, so a later show repaints every non-empty cell.
        level.getOwner().getPresentationShape().remove(shapeGroup);
        shapeGroup = null;
        cellColors = null;
        lastUpdateTime = 0;
    }
}
