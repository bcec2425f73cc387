package com.miremex.engine.markup.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.TimeUnits;

/**
 * Unlike the other material handling descriptors, this one has no Agent type parameter, and the
 * factory creates it without one.
 */
public interface ILevelGateDescriptor extends IMaterialMarkupLibraryDescriptor {
    /**
     * Time required to reach a paired port.
     * @param port a paired port
     * @return time to reach a port
     */
    double getTimeToReachPairedPort(Agent port);

    /**
     * Time required to reach a paired port.
     * @param port a paired port
     * @param units time units
     * @return time to reach a port in the given units
     */
    double getTimeToReachPairedPort(Agent port, TimeUnits units);
}
