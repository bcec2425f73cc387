/*
 * Holds string constants for labelled chart data. Header and row labels carry their own quotes and
 * a trailing semicolon, so a value can be appended directly after them. Option values such as
 * Fixed or Enabled have neither quotes nor a semicolon.
 */
package com.miremex.engine.internal;

/**
 * Column headers and labels of semicolon-separated chart data
 */
public interface ChartLabels {

    /**
     * These are interface fields, so they are implicitly public, static and final, and any
     * implementing class can use them unqualified.
     */
    public static final String
            xyHeader                  = "\"x\";\"y\"",
            envelopesLabel            = "\"Envelopes\";",
            countLabel                = "\"Count\";",
            integralLabel             = "\"Integral\";",
            valuesRangeLabel          = "\"Values Range\";",
            fixedLabel                = "Fixed",
            automaticallyDetectedLabel= "Automatically detected",
            numberOfIntervalsLabel    = "\"Number Of Intervals\";",
            percentilesLabel          = "\"Percentiles\";",
            enabledLabel              = "Enabled",
            disabledLabel             = "Disabled",
            lowPercentLabel           = "\"Low Percent\";",
            highPercentLabel          = "\"High Percent\";",
            initialIntervalWidthLabel = "\"Initial Interval Width\";";


}
