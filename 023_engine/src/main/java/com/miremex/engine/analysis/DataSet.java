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
}
