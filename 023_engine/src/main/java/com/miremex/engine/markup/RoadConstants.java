package com.miremex.engine.markup;

/**
 * Holds only nested enums and is abstract, so it is never instantiated directly. DrivingDirection
 * decides which side of the axis Road offsets its forward lanes to.
 */
public abstract class RoadConstants {

    public enum RoadLineStyle {
        SINGLE,
        SINGLE_DASHED,
        DOUBLE,
        DOUBLE_DASHED,
        SINGLE_THICK,
        DOUBLE_THICK
    }

    /**
     * Enumerates possible driving directions.
     */
    public enum DrivingDirection {
        /**
         * Right-hand traffic driving direction.
         */
        RIGHT_HAND,

        /**
         * Left-hand traffic driving direction.
         */
        LEFT_HAND
    }

    /**
     * Enumerates possible {@link RoadConnectionPoint} directions.
     */
    public enum ConnectionPointDirection {
        /**
         * Incoming connection point.
         */
        INCOMING,

        /**
         * Outgoing connection point.
         */
        OUTGOING
    }

}
