/*
 * Supplies a conveyor's length, speeds and per-batch colors, lengths and densities, which
 * BulkConveyorBelt reads to color and shift its track.
 */
package com.miremex.engine.markup;

import java.awt.Color;

public interface BulkConveyorDataSource
{
    double getSpeed();
    
    double getLength();
    
    double getLengthPassed();
    
    double calculateMarkupShift(final double scale);
    
    double getActualSpeed();
    
    Color getBatchColor(final int index);
    
    double getBatchLength(final int index);
    
    double getBatchDensity(final int index);
    
    int numberOfBatches();
}
