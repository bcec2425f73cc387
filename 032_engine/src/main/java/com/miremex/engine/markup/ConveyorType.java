package com.miremex.engine.markup;

/**
 * Each type fixes whether items may accumulate without gaps. Only the roller type accumulates.
 */
public enum ConveyorType
{
    CONVEYOR_TYPE_ROLLER(true),
    CONVEYOR_TYPE_BELT(false),
    CONVEYOR_TYPE_CELL(false);

    /**
     * Gets whether the conveyor accumulates its items
     *
     * @return does this conveyor allow for accumulation of its items without gaps in between
     */
    public boolean isAccumulating()
    {
        return accumulating;
    }

    private final boolean accumulating;

    ConveyorType(final boolean accumulating)
    {
        this.accumulating = accumulating;
    }
}
