package com.miremex.engine.analysis;

import com.miremex.engine.MireMexInternalAPI;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A common superclass to represent data irrespective of its representation (numeric value, time series)
 */
public class ChartItem implements Serializable {
    private static final long serialVersionUID = -6143680076835645392L;

    /**
     * Subclasses increment this on every data change; comparing getVersion() results shows whether
     * the data changed.
     */
    protected long version = 0;

    public void update() {
    }

    public long getVersion() {
        return version;
    }

    @MireMexInternalAPI
    protected List<List<Object>> getPlainDataTable() {
        // By default an item has no rows to show.
        return new ArrayList<>();
    }
}
