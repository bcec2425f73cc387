package com.miremex.engine.markup.density_map;

/**
 * A network path tracked by a network-based Density Map.
 */
public interface DensityMapCompatiblePath extends DensityMapCompatibleNetworkElement {
}
