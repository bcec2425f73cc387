/*
 * Elevator door layouts: front only, or both front and rear.
 */
package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;

@MireMexInternalAPI
public enum ElevatorDoorsCofiguration_xjal {

    FRONT,
    FRONT_REAR
    
}
