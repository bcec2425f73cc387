/*
 * Up, down or no travel direction, used for elevator movement and calls.
 */
package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;

@MireMexInternalAPI
public enum ElevatorDirection_xjal {

    ELEVATOR_DIRECTION_UP,
    ELEVATOR_DIRECTION_DOWN,
    ELEVATOR_DIRECTION_NONE

}
