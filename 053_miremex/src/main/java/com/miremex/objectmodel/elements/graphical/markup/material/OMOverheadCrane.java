package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.units.LengthUnits;
import java.util.List;

/**
 * An overhead crane: not a jib crane ({@link OMCrane}), it has a trolley where a jib crane has a cabin.
 */
public interface OMOverheadCrane extends OMAbstractMarkup {

    String getColorCode();

    IUnitValue<Double, LengthUnits> getBridgeSafetyGap();
    IUnitValue<Double, LengthUnits> getBridgeWidth();
    IUnitValue<Double, LengthUnits> getRunwayLength();
    List<OMOverheadCraneBridge> getBridges();
    int getNumberOfBridges();

    String getTrolleyColorCode();
}
