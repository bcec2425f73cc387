/*
 * Declares the maintenance contract shared by the material handling descriptors: downtime blocks,
 * manual and triggered maintenance control, and mean time to repair and between failures. These
 * are reported overall or per downtime block, with or without a time unit.
 */
package com.miremex.engine.markup.material_handling;

import com.miremex.engine.TimeUnits;
import com.miremex.engine.markup.IDowntime;

/**
 * Defines common methods for 'maintainable' descriptors
 */
interface MaintainableDescriptor {
    IDowntime<?>[] getDowntimeBlocks();

    void setDowntimeBlocks(IDowntime<?>[] value);

    /**
     * Each of these acts on the single downtime block passed in.
     */
    void restartMaintenanceTriggers(IDowntime<?> downtimeBlock);

    void startMaintenanceManually(IDowntime<?> downtimeBlock);

    void stopMaintenanceManually(IDowntime<?> downtimeBlock);

    boolean isMaintenanceActive(IDowntime<?> downtimeBlock);

    double mttr();

    double mtbf();

    double mtbf(TimeUnits timeUnits);

    double mttr(TimeUnits timeUnits);

    double mttr(IDowntime<?> downtimeBlock);

    double mtbf(IDowntime<?> downtimeBlock);

    double mttr(IDowntime<?> downtimeBlock, TimeUnits timeUnits);

    double mtbf(IDowntime<?> downtimeBlock, TimeUnits timeUnits);

    Object getPMLProxy();
}
