/*
 * Declares a package-private maintenance contract: a settable array of downtime blocks, manual
 * start, stop and activity checks per downtime, and mean-time statistics.
 */
package com.miremex.engine.markup.material_handling;

import com.miremex.engine.TimeUnits;
import com.miremex.engine.markup.IDowntime;

interface IMaintenanceSupport {
    IDowntime<?>[] getDowntimeBlocks();
    void setDowntimeBlocks(IDowntime<?>[] downtimeBlocks);
    void restartMaintenanceTriggers(IDowntime<?> downtime);

    void startMaintenanceManually(IDowntime<?> downtime);

    void stopMaintenanceManually(IDowntime<?> downtime);

    boolean isMaintenanceActive(IDowntime<?> downtime);

    /**
     * mttr and mtbf come as overloads: with or without a single downtime, and with or without a
     * TimeUnits argument.
     */
    double mttr();

    double mtbf();

    double mtbf(TimeUnits timeUnits);

    double mttr(TimeUnits timeUnits);

    double mttr(IDowntime<?> downtime);

    double mtbf(IDowntime<?> downtime);

    double mttr(IDowntime<?> downtime, TimeUnits timeUnits);

    double mtbf(IDowntime<?> downtime, TimeUnits timeUnits);

    Object getPMLProxy();
}
