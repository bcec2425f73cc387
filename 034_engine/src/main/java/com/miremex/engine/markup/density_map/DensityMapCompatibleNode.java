package com.miremex.engine.markup.density_map;

/**
 * A network node tracked by a network-based Density Map.
 */
public interface DensityMapCompatibleNode extends DensityMapCompatibleNetworkElement {

	DensityMapCompatibleNetwork getDensityMapCompatibleNetwork();
}
