package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.units.LengthUnits;
import java.util.List;

/**
 * An overhead crane.
 */
public interface OMOverheadCrane extends OMCrane {

    IUnitValue<Double, LengthUnits> getBridgeSafetyGap();
    IUnitValue<Double, LengthUnits> getBridgeWidth();
    IUnitValue<Double, LengthUnits> getRunwayLength();
    List<OMOverheadCraneBridge> getBridges();
    int getNumberOfBridges();

    String getTrolleyColorCode();
}
