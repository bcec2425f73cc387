package com.miremex.engine.analysis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.UtilitiesError;
import com.miremex.engine.UtilitiesString;
import com.miremex.engine.internal.Labels;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a single numeric value.
 */
public class DataItem extends ChartItem {
    private static final long serialVersionUID = 3218494690348778002L;
    private double value = 0;

    /**
     * Sets the value of the item
     *
     * @param value value to be stored in the data item, must be finite and not NaN
     */
    public void setValue(double value) {
        // Setting the same value leaves version unchanged. This includes setValue(0) on a new
        // item, since value starts at 0.
        if (value == this.value) {
            return;
        }
        // The range test rejects both infinities and NaN, because every comparison with NaN is
        // false.
        if (value > Double.NEGATIVE_INFINITY && value < Double.POSITIVE_INFINITY) {
            this.value = value;
            ++version;
        } else {
            throw new RuntimeException(UtilitiesError.formatSafe(Labels.invalidValue, value));
        }
    }

    /**
     * Returns currently stored value
     *
     * @return currently stored value
     */
    public final double getValue() {
        return value;
    }

    public String toString() {
        return UtilitiesString.format(value);
    }

    @MireMexInternalAPI
    public List<List<Object>> getPlainDataTable() {
        List<List<Object>> rows = new ArrayList<>();
        List<Object> row = new ArrayList<>();
        // One row with a single cell holding the value.
        rows.add(row);
        row.add(value);
        return rows;
    }

    public void update() {
    }
}
