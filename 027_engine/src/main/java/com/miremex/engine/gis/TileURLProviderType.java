/*
 * Pairs each provider kind with a fixed provider instance; CUSTOM holds null, so getProvider
 * returns null for it.
 */
package com.miremex.engine.gis;

import com.miremex.engine.internal.geoutil.DefaultTileURLProvider;

/**
 * This enumeration describes tile providers.
 */
public enum TileURLProviderType {
	MIREMEX(new DefaultTileURLProvider()),
	CUSTOM(null);

	private ITileURLProvider provider;

	TileURLProviderType(ITileURLProvider provider) {
		this.provider = provider;
	}

	public ITileURLProvider getProvider() {
		return provider;
	}
}
