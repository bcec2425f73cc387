package com.miremex.engine.analysis;

/**
 * A data set of (x, y) points shown in plots and charts: the name the charts and the models
 * use for {@link BasicDataSet}.
 */
public class DataSet extends BasicDataSet {

	private static final long serialVersionUID = -1207561524394470683L;

	/**
	 * Creates a data set holding at most <code>capacity</code> latest points.
	 */
	public DataSet(int capacity) {
		super(capacity);
	}

	/**
	 * Creates a data set whose {@link #update()} calls the given updater.
	 */
	public DataSet(int capacity, DataUpdater_xjal updater) {
		super(capacity, updater);
	}

	/** The number of points the browser got by the last call of getSVGDeltaAndMarkSynced, and the version then. */
	private transient int svgSyncedSize;
	private transient long svgSyncedVersion = -1;

	/**
	 * The points for the browser as "x,y;x,y;...": with delta, only the points added since the last
	 * call, prefixed by "+" (all points when others changed since, e.g. after a reset or when the
	 * oldest points were dropped); marks them sent.
	 */
	public synchronized String getSVGDeltaAndMarkSynced(boolean delta) {
		int size = size();
		boolean onlyAdded = delta && svgSyncedVersion >= 0 && size >= svgSyncedSize
				&& getVersion() - svgSyncedVersion == size - svgSyncedSize;
		int from = onlyAdded ? svgSyncedSize : 0;
		StringBuilder sb = new StringBuilder(onlyAdded ? "+" : "");
		for (int i = from; i < size; i++) {
			if (i > from) {
				sb.append(';');
			}
			sb.append(com.miremex.engine.internal.presentation.SharedUtils.svgNumberFormat(getX(i))).append(',')
					.append(com.miremex.engine.internal.presentation.SharedUtils.svgNumberFormat(getY(i)));
		}
		svgSyncedSize = size;
		svgSyncedVersion = getVersion();
		return sb.toString();
	}
}
