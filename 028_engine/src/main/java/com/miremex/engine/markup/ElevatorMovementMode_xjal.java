/*
 * Whether elevator motion is set by a speed or by a time per floor.
 */
package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;

@MireMexInternalAPI
public enum ElevatorMovementMode_xjal {

    ELEVATOR_MOVEMENT_BY_SPEED,
    ELEVATOR_MOVEMENT_BY_TIME_PER_FLOOR
    
}
