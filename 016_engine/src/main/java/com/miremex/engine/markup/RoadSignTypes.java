/*
 * Holds the kinds of road sign type. Unknown and empty signs are each a single shared instance
 * behind a private constructor. A speed sign carries a non-negative finite speed, which
 * getSpeed(units) treats as metres per second. The class constants let callers test which kind a
 * sign is.
 */
package com.miremex.engine.markup;

import com.miremex.engine.SpeedUnits;
import com.miremex.engine.internal.ErrorLogger;
import com.miremex.engine.internal.Messages;

/* package */ class RoadSignTypes {

    /* package */ static final class UnknownRoadSignType implements RoadSignType {
        private static final long serialVersionUID = -506614798598781518L;

        /**
         * Shared instance; the private constructor keeps other code from making more.
         */
        static final UnknownRoadSignType INSTANCE = new UnknownRoadSignType();

        private UnknownRoadSignType(){}
    }

    /* package */ static final class SpeedRoadSignType implements RoadSignType {
        private static final long serialVersionUID = 4796852886688315L;
        private double speed;

        /* package */ SpeedRoadSignType(double speed) {
            // The condition is written so that NaN fails too, along with negatives and positive
            // infinity; all of them throw the logged error.
            if (!(speed >= 0 && speed < Double.POSITIVE_INFINITY)) {
                throw ErrorLogger.errorFormatted(Messages.INVALID_ARGUMENT_VALUE, "speed", speed);
            }
            this.speed = speed;
        }

        public double getSpeed() {
            return this.speed;
        }

        public double getSpeed(SpeedUnits units) {
            // The stored speed is converted from metres per second, e.g. 10 becomes 36 in
            // kilometres per hour.
            return SpeedUnits.MPS.convertTo(this.speed, units);
        }
    }

    static final class EmptyRoadSignType implements RoadSignType {
        private static final long serialVersionUID = -506614798598781518L;
        static final EmptyRoadSignType INSTANCE = new EmptyRoadSignType();

        private EmptyRoadSignType(){}
    }

    /**
     * Class tokens for the three sign kinds, for type checks elsewhere in the package.
     */
    static final Class<SpeedRoadSignType> speedSignClass = SpeedRoadSignType.class;
    static final Class<EmptyRoadSignType> emptySignClass = EmptyRoadSignType.class;
    static final Class<UnknownRoadSignType> unknownSignClass = UnknownRoadSignType.class;
}
