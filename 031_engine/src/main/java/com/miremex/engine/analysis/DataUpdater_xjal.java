package com.miremex.engine.analysis;

import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.internal.Labels;

import java.io.Serializable;

/**
 * This class should be extended for custom data updates e.g. in {@link StatisticsDiscrete}
 */
@MireMexInternalCodegenAPI
public class DataUpdater_xjal implements Serializable {

    private static final long serialVersionUID = 2877190654801130229L;
    /**
     * Shared no-op instance. BasicDataSet uses it when no updater is given and after
     * destroyUpdater_xjal.
     */
    static final DataUpdater_xjal DEFAULT = new DataUpdater_xjal();

    /**
     * Updates <code>BasicDataSet</code><br><br>
     * @param dataSet - dataset to be updated
     */
    public void update(BasicDataSet dataSet) {
        // a DataSet goes to its own method, the one generated updaters of data sets override
        if (dataSet instanceof DataSet) {
            update((DataSet) dataSet);
        }
    }

    /**
     * Updates <code>DataSet</code><br><br>
     * @param dataSet - dataset to be updated
     */
    public void update(DataSet dataSet) {
    }

    /**
     * Specifies the X-coordinate for {@link BasicDataSet#add(double)}
     *
     * @return X-coordinate of the added data point
     */
    public double getDataXValue() {
        // The default has no source of X values, so add(double y) fails unless a subclass
        // overrides this.
        throw new UnsupportedOperationException(Labels.dataXValueNotSupported);
    }

    /**
     * Updates the <code>Histogram</code>
     *
     * @param histogram histogram to be updated
     */
    public void update(HistogramData histogram) {
    }

    /**
     * Updates a continuous colored histogram (or heatmap)
     *
     * @param histogram histogram to be updated
     */
    public void update(Histogram2DData histogram) {
    }

    /**
     * Updates a continuous statics
     *
     * @param statistics statistics to be updated
     */
    public void update(StatisticsContinuous statistics) {
    }

    /**
     * Updates a discrete statistics
     * 
     * @param statistics statistics to be updated
     */
    public void update(StatisticsDiscrete statistics) {
    }
}
