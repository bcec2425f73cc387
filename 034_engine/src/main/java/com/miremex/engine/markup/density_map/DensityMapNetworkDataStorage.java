/*
 * Stores density data per network element in a LinkedHashMap, so iteration follows registration
 * order. The constructor registers every element of the given networks with a null value. Data
 * objects are created lazily on the first setDensity, and clearDensity drops them again while
 * keeping the key. Null values read as 0 through the shared helpers and are skipped by reset and
 * attenuation.
 */
package com.miremex.engine.markup.density_map;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

@MireMexInternalAPI
public class DensityMapNetworkDataStorage extends AbstractDensityMapDataStorage {

    private static final long serialVersionUID = -3254350567089187555L;
    /**
     * A key with a null value is a registered element that has no data yet.
     */
    private Map<DensityMapCompatibleNetworkElement, DensityMapData> densities = new LinkedHashMap<>();

    public DensityMapNetworkDataStorage(Agent agent, Set<DensityMapCompatibleNetwork> networks,
                                        DensityMapDisplayedValue displayedValueType,
                                        DensityMapAttenuationType attenuationType,
                                        double window, double startTime) {
        super(agent, displayedValueType, attenuationType, window, startTime);
        registerElements(networks);
    }

    public boolean contains(DensityMapCompatibleNetworkElement element) {
        // True for registered elements even while their data is null.
        return densities.containsKey(element);
    }

    public void setDensity(DensityMapCompatibleNetworkElement element, double density) {
        // Creates the data seeded with the first reading, after which updateDensity sees no
        // change; unregistered elements are added here too.
        if (densities.get(element) == null) {
            densities.put(element, createData(density));
        }
        updateDensity(densities.get(element), density);
    }

    /** Returns density value in a given {@link DensityMapCompatibleNetworkElement} */
    public double getValue(DensityMapCompatibleNetworkElement element) {
        // Unknown elements and elements without data both read as 0.
        return displayedValue(densities.get(element));
    }

    public double getCurrentDensity(DensityMapCompatibleNetworkElement element) {
        DensityMapData data = densities.get(element);
        if (data == null)
            return 0;
        return data.currentDensity();
    }

    public void initializeDensity(DensityMapCompatibleNetworkElement element, double density) {
        setDensity(element, density);
    }

    public double getWindowValue(DensityMapCompatibleNetworkElement element, DensityMapDisplayedValue displayedValue) {
        return windowValue(densities.get(element), displayedValue);
    }

    public double getCompleteValue(DensityMapCompatibleNetworkElement element, DensityMapDisplayedValue displayedValue) {
        return completeValue(densities.get(element), displayedValue);
    }

    /**
     * The next setDensity starts fresh data seeded with its reading, without the earlier max, mean
     * or history.
     */
    public void clearDensity(DensityMapCompatibleNetworkElement element) {
        // keep the element registered, drop its data
        densities.put(element, null);
    }

    public Set<Map.Entry<DensityMapCompatibleNetworkElement, DensityMapData>> entrySet() {
        // Returns the map's live entry view, whose values may be null.
        return densities.entrySet();
    }

    private void registerElements(Set<DensityMapCompatibleNetwork> networks) {
        if (networks == null || networks.isEmpty())
            return;
        // An element that appears in more than one network ends up as a single key.
        networks.forEach(network -> network.densityMapCompatibleElementsStream().forEach(element -> densities.put(element, null)));
    }

    @Override
    protected void resetDensities(double time) {
        // Only elements that have data are reset.
        densities.forEach((k, v) -> {
            if (v != null)
                v.resetFull(time);
        });
    }

    @Override
    protected void attenuateLinear(double attenuationAmount) {
        // Only elements that have data are attenuated.
        densities.forEach((k, v) -> {
            if (v != null)
                v.linearAttenuation(attenuationAmount);
        });
    }

}
