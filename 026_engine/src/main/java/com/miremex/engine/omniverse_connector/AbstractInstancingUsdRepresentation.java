/*
 * Base for USD representations that stand for a whole collection of objects rather than one
 * object: it holds the collection, the list of asset paths, the container prim path, an
 * instanceable flag and a population cache size. Frame filling and updater registration are left
 * to subclasses, which read the collection again on each fillFrame call.
 */
package com.miremex.engine.omniverse_connector;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;

import java.util.List;
import java.util.function.Function;

@MireMexInternalCodegenAPI
public abstract class AbstractInstancingUsdRepresentation<A> implements InstancingUsdRepresentation<A>
{
	/**
	 * Sentinel that getCacheSize returns while the cache is off; every new instance starts with
	 * it.
	 */
	private static final int DISABLED_POPULATION_CACHE = -1;

	protected final Iterable<A> collection;
	List<String> assetPaths;
	String containerPath;
	boolean instanceable;
	int cacheSize = DISABLED_POPULATION_CACHE;

	/**
	 * The three arguments are stored as given, and instanceable starts out false until
	 * setInstanceable is called.
	 */
	public AbstractInstancingUsdRepresentation(Iterable<A> collection, List<String> assetPaths, String containerPath) {
		this.collection = collection;
		this.assetPaths = assetPaths;
		this.containerPath = containerPath;
	}

	@MireMexInternalAPI
	@Override
	public void setCacheSize(int cacheSize) {
		if (cacheSize <= 0) {
			disableCache();
		}
		this.cacheSize = cacheSize;
	}

	@MireMexInternalAPI
	@Override
	public void disableCache() {
		cacheSize = DISABLED_POPULATION_CACHE;
	}

	@Override
	@MireMexInternalAPI
	public Iterable<A> getObject() {
		return collection;
	}

	@MireMexInternalAPI
	@Override
	public int getCacheSize() {
		return cacheSize;
	}

	@Override
	public boolean isInstanceable() {
		return instanceable;
	}

	@MireMexInternalAPI
	@Override
	public String getContainerPath() {
		return containerPath;
	}

	@MireMexInternalAPI
	@Override
	public List<String> getAssetPaths() {
		return assetPaths;
	}

	@Override
	public void setInstanceable(boolean instanceable) {
		this.instanceable = instanceable;
	}

	@MireMexInternalAPI
	@Override
	public abstract void fillFrame(OmniFrame frame);

	@Override
	public abstract void addAttrUpdater(String name, Function<A, Object> function);

	@Override
	public abstract void addVariantUpdater(String name, Function<A, Object> function);
}
