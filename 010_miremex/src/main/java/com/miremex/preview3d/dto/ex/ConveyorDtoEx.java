/*
 * Adds a string type, readable via getType, to the conveyor DTO.
 */
package com.miremex.preview3d.dto.ex;

import com.miremex.preview3d.dto.generated.ConveyorDto;

public class ConveyorDtoEx extends ConveyorDto{
    /**
     * Package-private, so only classes in this package can assign it.
     */
    String type;

    public String getType() {
        return type;
    }

}
