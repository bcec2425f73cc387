/*
 * Groups the stacker cranes that serve one rack storage, with a settable crane offset, base length
 * and rail offset, and a level. It is also a container.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.units.LengthUnits;
import java.util.List;

/**
 * Stacker cranes serving a rack storage.
 */
public interface OMStackerCraneSystem extends OMAbstractMaterialMarkup, IContainer {
    OMRackStorage getStorage();
    IUnitValue<Double, LengthUnits> getCraneOffset();
    void setCraneOffset(IUnitValue<Double, LengthUnits> craneOffset);
    IUnitValue<Double, LengthUnits> getBaseLength();
    void setBaseLength(IUnitValue<Double, LengthUnits> baseLength);
    IUnitValue<Double, LengthUnits> getRailOffset();
    void setRailOffset(IUnitValue<Double, LengthUnits> railOffset);
    /**
     * Each crane can point back to its system through OMStackerCrane.setStackerCraneSystem; this
     * interface does not keep the two sides in step.
     */
    List<OMStackerCrane> getStackerCranes();
    OMLevel getLevel();
}
