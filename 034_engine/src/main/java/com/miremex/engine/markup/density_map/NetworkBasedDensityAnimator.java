/*
 * Shows density on network elements by giving each node or path a density map color, not by
 * drawing shapes itself. A shape group added to the density map owner's presentation recolors
 * elements in its dynamic update, at most every 500 ms of wall-clock time. It calls
 * setElementColor only where the new palette color differs from the one cached in elementColors.
 * Nodes or paths are forced to null color when the density map does not track that element kind.
 * Hiding removes the group, drops the cache and sets every element's color back to null.
 */
package com.miremex.engine.markup.density_map;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.markup.DensityMap;
import com.miremex.engine.presentation.ShapeGroup;

import java.awt.Color;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Network based density map animator
 */
@MireMexInternalAPI
public class NetworkBasedDensityAnimator implements DensityMapAnimator, Serializable {
    private static final long serialVersionUID = -4813052297207016847L;

    private final DensityMap densityMap;
    /**
     * Maps each network element to its density value; the keys are the elements that get colored.
     */
    private final DensityMapNetworkDataStorage networkData;

    private ShapeGroup shapeGroup;
    /**
     * Wall-clock milliseconds of the last recolor; 0 lets the next update run at once.
     */
    private double lastUpdateTime;
    /**
     * Color last set per element, with a missing or null entry meaning no color; a null map means
     * nothing is cached.
     */
    private Map<DensityMapCompatibleNetworkElement, Color> elementColors;

    /**
     * Creates network based density map animator, that updates density data for each network element
     * according to palette
     * @param densityMap owner density map
     * @param data map element to corresponding data value
     * @param isHidden true if animation should be hidden when created
     */
    public NetworkBasedDensityAnimator(DensityMap densityMap, DensityMapNetworkDataStorage data,
                                       boolean isHidden) {
        this.densityMap = densityMap;
        this.networkData = data;

        // The group is always built and then removed if hidden, so isShown matches the requested
        // state.
        createAnimationShape();
        if (isHidden) {
            hide();
        }
    }

    private void createAnimationShape() {
        // Shape group that updates color of every element depending on the density map value
        shapeGroup = new ShapeGroup(densityMap.getOwner()) {
            private static final long serialVersionUID = 6994693701872005978L;

            @Override
            public void updateDynamicProperties() {
                double currentTimeMillis = System.currentTimeMillis();
                // recolor at most every 500 ms
                if ((currentTimeMillis - lastUpdateTime) < 500.0) {
                    return;
                }
                lastUpdateTime = currentTimeMillis;

                if (elementColors == null) {
                    // Created lazily after each reset, so the first pass after a reset compares
                    // against empty entries.
                    elementColors = new LinkedHashMap<>();
                }

                networkData.entrySet().forEach(entry -> {
                    // The value is read through getValue with the key, not taken from the entry.
                    double value = networkData.getValue(entry.getKey());

                    Color color = DensityMapUtils.isZeroDensity(value)
                            ? null
                            : densityMap.getColor(value);
                    // A missing key yields null, so an element at zero density is not touched on
                    // the first pass.
                    Color prevColor = elementColors.get(entry.getKey());

                    if (!Objects.equals(color, prevColor)) {
                        setElementColor(entry.getKey(), color);
                    }
                });

                super.updateDynamicProperties();
            }

            @Override
            public void postSVGShapeSpecificAttributes(List<String> atts, List<String> values, boolean shadow) {
                super.postSVGShapeSpecificAttributes(atts, values, shadow);

                //disable pointer event handling for this group
                atts.add("pointer-events");
                values.add("none");

                //reset cache when exporting for browser rendering
                elementColors = null;
                // Zero also lifts the 500 ms limit, so the recolor comes on the next update.
                lastUpdateTime = 0;
            }
        };
        densityMap.getOwner().getPresentationShape().add(shapeGroup);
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

        densityMap.getOwner().getPresentationShape().remove(shapeGroup);
        shapeGroup = null;

        elementColors = null;
        lastUpdateTime = 0;
        // Without this, elements would keep their last density color while the map is hidden.
        networkData.entrySet().forEach(entry -> entry.getKey().setDensityMapColor(null));
    }

    private void setElementColor(DensityMapCompatibleNetworkElement element, Color color) {
        if (element == null) return;

        // && binds tighter than ||, so a node is checked only against node tracking and a path
        // only against path tracking.
        if (element instanceof DensityMapCompatibleNode && !densityMap.isTrackNetworkNodes() ||
                element instanceof DensityMapCompatiblePath && !densityMap.isTrackNetworkPaths()
        ) {
            color = null;
        }

        // The cache keeps the color actually applied, which may be the forced null.
        elementColors.put(element, color);
        element.setDensityMapColor(color);
    }
}
