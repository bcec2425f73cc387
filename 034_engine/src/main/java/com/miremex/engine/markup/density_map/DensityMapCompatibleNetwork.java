package com.miremex.engine.markup.density_map;

import java.util.stream.Stream;

/**
 * A network whose elements a network-based Density Map tracks.
 */
public interface DensityMapCompatibleNetwork {

	Stream<DensityMapCompatibleNetworkElement> densityMapCompatibleElementsStream();
}
