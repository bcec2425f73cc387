/*
 * Elevator operating states, read through getState and used to choose platform colors.
 */
package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;

@MireMexInternalAPI
public enum ElevatorState_xjal {

    IDLE,
    MOVING,
    SERVICING,
    /**
     * Temporarily out of service.
     */
    FAILED

}
