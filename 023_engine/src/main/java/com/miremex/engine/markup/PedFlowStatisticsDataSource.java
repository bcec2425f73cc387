/*
 * Contract through which a flow meter reads and resets its statistics.
 */
package com.miremex.engine.markup;

public interface PedFlowStatisticsDataSource {
    public double traffic();
    public double intensity();
    public void reset();
    public long countPeds();

}
