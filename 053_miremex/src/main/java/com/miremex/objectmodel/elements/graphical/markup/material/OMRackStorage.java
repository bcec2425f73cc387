/*
 * Lists what a rack storage exposes: its units and layout, sizes in length units, passages,
 * service type, level, rotation, rack and flow types, and colour codes.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.units.LengthUnits;
import java.util.Map;

/**
 * A rack storage.
 */
public interface OMRackStorage extends OMAbstractMaterialMarkup {
    Map<Integer, Double> getPathPositions();
    int getNumberOfUnits();
    boolean isSingleUnitFirst();
    /**
     * The configuration type sets how many units stand in a bay through getUnitsInBay: 1 for
     * SINGLE_BAY and 2 for BACK_TO_BACK.
     */
    RackConfigurationTypeEnum getRackConfigurationType();
    RackUnitsDefinitionTypeEnum getUnitsDefinitionType();
    IUnitValue<Double, LengthUnits> getWidth();
    IUnitValue<Double, LengthUnits> getAisleWidth();
    IUnitValue<Double, LengthUnits> getSlotDepth();
    IUnitValue<Double, LengthUnits> getCellWidth();
    int getNumberOfBays();
    IUnitValue<Double, LengthUnits> getAccessZone();
    boolean isLeftPassage();
    boolean isRightPassage();
    StorageServiceTypeEnum getServiceType();
    OMLevel getLevel();
    float getRotation();

    RackSkuFlowTypeEnum getSkuFlowType();
    RackTypeEnum getRackType();
    boolean isFlipped();

    String getLineColorCode();
    String getFillColorCode();
}
