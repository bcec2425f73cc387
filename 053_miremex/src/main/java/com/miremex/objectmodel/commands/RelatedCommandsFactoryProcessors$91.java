/*
 * Handles a new aisle width on a rack storage by recomputing a dependent dimension. The work is
 * done in pixels via ScaleUtilities, and the result is converted back to the unit of the stored
 * dimension. For rack-depth definitions the rack width is recomputed. For number-of-units
 * definitions the aisle width setting is recomputed from the storage width, or, when there are no
 * aisles, the rack width simply takes the aisle width. The value must be an IUnitValue; on the
 * no-aisle path its unit must be LengthUnits and its value a Double.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.graphical.markup.material.OMRackStorage;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.objectmodel.elements.util.UnitUtilities;

import java.util.Collection;

class RelatedCommandsFactoryProcessors$91 extends TypedRelationsProcessor {

    RelatedCommandsFactoryProcessors$91(RelatedCommandsFactoryProcessors processors, final String aisleWidthKey) {
        super(aisleWidthKey);
    }

    public void createCommands(final OMRackStorage storage,
        final Object value,
        final Collection<ICommand> result) {
        final IUnitValue aisleWidth = (IUnitValue) value;
        final double aisleWidthPix = ScaleUtilities.toPixels(storage, aisleWidth);
        final int numberOfRacks = storage.getNumberOfUnits();
        // This count uses the two-argument overload with the unit count, while the zero check
        // below uses the one-argument overload.
        final int numberOfAisles = MaterialUtilities.getNumberOfAisles(storage, numberOfRacks);
        switch (storage.getUnitsDefinitionType()) {
            case RACK_DEPTH:
                // Adds the stored aisle width times the aisle count to the new width times the
                // rack count. For example, stored 50 px, 2 aisles, new 100 px and 4 racks give 100
                // + 400 = 500 px.
                final double widthPix = ScaleUtilities.toPixels(storage, storage.getAisleWidth()) * numberOfAisles
                    + aisleWidthPix * numberOfRacks;
                CommandUtils.createCommandWithCheck(
                    result,
                    storage,
                    "STORAGE_RACK_WIDTH",
                    ScaleUtilities.toUnits(
                        widthPix,
                        storage,
                        storage.getWidth()));
                break;
            case NUMBER_OF_UNITS:
                if (MaterialUtilities.getNumberOfAisles(storage) == 0) {
                    // With no aisles, the new width is converted straight into the storage width's
                    // unit and set as the rack width. The method then returns before any division
                    // by the aisle count.
                    final double alternativeWidth = UnitUtilities.convertTo(
                        (LengthUnits) aisleWidth.getUnit(),
                        (Double) aisleWidth.getValue(),
                        (LengthUnits) storage.getWidth().getUnit());
                    CommandUtils.createCommandWithCheck(
                        result,
                        storage,
                        "STORAGE_RACK_WIDTH",
                        new UnitValue(
                            alternativeWidth,
                            (LengthUnits) storage.getWidth().getUnit()));
                    return;
                }
                // Subtracts the unit count times the new width from the storage width and splits
                // the rest across the aisles. For example, 1000 px wide, 4 units at 100 px and 2
                // aisles give (1000 - 400) / 2 = 300 px, expressed in the unit of the stored aisle
                // width.
                final double defaultBinWidth = (ScaleUtilities.toPixels(storage, storage.getWidth()) - numberOfRacks * aisleWidthPix)
                    / numberOfAisles;
                CommandUtils.createCommandWithCheck(
                    result,
                    storage,
                    "STORAGE_RACK_AISLE_WIDTH",
                    ScaleUtilities.toUnits(
                        defaultBinWidth,
                        storage,
                        storage.getAisleWidth()));
                break;
            default:
                break;
        }
    }

    @Override
    public void process(final Object src, final Object change, final Collection result) {
        createCommands((OMRackStorage) src, change, result);
    }
}
