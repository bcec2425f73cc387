/*
 * Holds label and text constants for displaying analysis settings. Quoted labels end with a
 * semicolon so they can be joined into semicolon-separated lines. Interface fields are implicitly
 * public static final, so any implementer inherits them.
 */
package com.miremex.engine.internal;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;

@MireMexInternalAPI
public interface DisplayStrings {
    /**
     * Two quoted labels joined by one semicolon, with no trailing semicolon, unlike the single
     * labels below.
     */
    final String xyLabels = "\"x\";\"y\"";
    final String envelopesLabel = "\"Envelopes\";";
    final String countLabel = "\"Count\";";
    final String integralLabel = "\"Integral\";";
    final String valuesRangeLabel = "\"Values Range\";";
    final String fixedText = "Fixed";
    final String autoDetectedText = "Automatically detected";
    final String intervalCountLabel = "\"Number Of Intervals\";";
    final String percentilesLabel = "\"Percentiles\";";
    final String enabledText = "Enabled";
    final String disabledText = "Disabled";
    final String lowPercentLabel = "\"Low Percent\";";
    final String highPercentLabel = "\"High Percent\";";
    final String initialIntervalWidthLabel = "\"Initial Interval Width\";";

    @Deprecated
    @MireMexInternalCodegenAPI
    void restoreOwner(Object owner);
}
