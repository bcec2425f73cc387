package com.miremex.engine;

import com.miremex.engine.internal.x.Messages;

/**
 * Allows to explicitly set the type of unit measure that is proposed to a user in a parameter dialog.
 * The possible unit measures are the Label values and the custom text that user can provide.
 * The label or custom text is a hint for a user, what units should be used to enter a value,
 * and it is not for unit conversion.
 *
 * <p>Use annotation value to set a preferred measure.</p>
 */
@MireMexInternalAPI
public @interface MireMexCustomProposalType {
    /**
     * Indicates the preferred proposal for the associated value
     * @return preferred unit proposal.
     */
    Label value();

    /**
     * This field has an effect only, if CUSTOM is chosen as the preferred proposal label. Then the string passed here
     * will be used in the dialog.
     * @return the string passed here will be used as the label for the custom proposal.
     */
    String customText() default "";

    /**
     * The text is shown in the dialog used when setting the parameter
     */
    @MireMexInternalAPI
    enum Label {
        //Time
        MILLISECOND(TimeUnits.MILLISECOND),
        SECOND(TimeUnits.SECOND),
        MINUTE(TimeUnits.MINUTE),
        HOUR(TimeUnits.HOUR),
        DAY(TimeUnits.DAY),
        WEEK(TimeUnits.WEEK),
        MONTH(TimeUnits.MONTH),
        YEAR(TimeUnits.YEAR),
        //Rate
        PER_MILLISECOND(RateUnits.PER_MILLISECOND),
        PER_SECOND(RateUnits.PER_SECOND),
        PER_MINUTE(RateUnits.PER_MINUTE),
        PER_HOUR(RateUnits.PER_HOUR),
        PER_DAY(RateUnits.PER_DAY),
        PER_WEEK(RateUnits.PER_WEEK),
        PER_MONTH(RateUnits.PER_MONTH),
        PER_YEAR(RateUnits.PER_YEAR),
        //Length
        MILLIMETER(LengthUnits.MILLIMETER),
        CENTIMETER(LengthUnits.CENTIMETER),
        METER(LengthUnits.METER),
        KILOMETER(LengthUnits.KILOMETER),
        INCH(LengthUnits.INCH),
        FOOT(LengthUnits.FOOT),
        YARD(LengthUnits.YARD),
        MILE(LengthUnits.MILE),
        NAUTICAL_MILE(LengthUnits.NAUTICAL_MILE),
        //Area
        SQ_MILLIMETER(AreaUnits.SQ_MILLIMETER),
        SQ_CENTIMETER(AreaUnits.SQ_CENTIMETER),
        SQ_METER(AreaUnits.SQ_METER),
        SQ_KILOMETER(AreaUnits.SQ_KILOMETER),
        SQ_INCH(AreaUnits.SQ_INCH),
        SQ_FOOT(AreaUnits.SQ_FOOT),
        SQ_YARD(AreaUnits.SQ_YARD),
        SQ_MILE(AreaUnits.SQ_MILE),
        SQ_NAUTICAL_MILE(AreaUnits.SQ_NAUTICAL_MILE),
        //Speed
        MPS(SpeedUnits.MPS),
        KPH(SpeedUnits.KPH),
        FPS(SpeedUnits.FPS),
        FPM(SpeedUnits.FPM),
        MPH(SpeedUnits.MPH),
        KN(SpeedUnits.KN),
        //Acceleration
        MPS_SQ(AccelerationUnits.MPS_SQ),
        FPS_SQ(AccelerationUnits.FPS_SQ),
        //Amount
        LITER(AmountUnits.LITER),
        OIL_BARREL(AmountUnits.OIL_BARREL),
        CUBIC_METER(AmountUnits.CUBIC_METER),
        KILOGRAM(AmountUnits.KILOGRAM),
        TON(AmountUnits.TON),
        //Flow rate
        LITER_PER_SECOND(FlowRateUnits.LITER_PER_SECOND),
        OIL_BARREL_PER_SECOND(FlowRateUnits.OIL_BARREL_PER_SECOND),
        CUBIC_METER_PER_SECOND(FlowRateUnits.CUBIC_METER_PER_SECOND),
        KILOGRAM_PER_SECOND(FlowRateUnits.KILOGRAM_PER_SECOND),
        TON_PER_SECOND(FlowRateUnits.TON_PER_SECOND),
        //Planar angle
        TURN(AngleUnits.TURN),
        RADIAN(AngleUnits.RADIAN),
        DEGREE(AngleUnits.DEGREE),
        //Rotation speed
        RPM(RotationSpeedUnits.RPM),
        RAD_PER_SECOND(RotationSpeedUnits.RAD_PER_SECOND),
        DEG_PER_SECOND(RotationSpeedUnits.DEG_PER_SECOND),
        //others
        MTU("model time units"),
        PIXEL(Messages.PIXEL_LABEL),
        POPULATION(Messages.POPULATION_LABEL),
        /**
         * The String cast is required, because a bare null would match both constructors and not
         * compile. getText() returns null only here; customText supplies the label instead.
         */
        CUSTOM((String)null);

        private final String text;

        Label(String text) {
            this.text = text;

        }

        /**
         * The text is the unit's getName() read when Label initializes, which also initializes the
         * referenced unit enum.
         */
        Label(IUnits<?> units) {
            this.text = units.getName();
        }

        public String getText() {
            return this.text;
        }
    };
}
