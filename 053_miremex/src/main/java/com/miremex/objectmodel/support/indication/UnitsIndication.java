package com.miremex.objectmodel.support.indication;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.units.UnitType;

/**
 * Checks the units of an agent type's elements.
 */
public class UnitsIndication {

    private UnitsIndication() {
    }

    /**
     * A parameter of a unit type (time, length, ...) whose default value is given in units of
     * another type is a problem.
     * @return the number of problems found in the agent type
     */
    public static int checkAllElements(ActiveObjectClass aoc) {
        int problems = 0;
        for (OMAbstractModelElement child : aoc.getChildren()) {
            if (child instanceof Parameter parameter) {
                UnitType type = parameter.getUnitType();
                IUnitEnum unit = parameter.getUnitOfValue();
                if (type != null && type != UnitType.NONE && unit != null && unit.getType() != type) {
                    problems++;
                }
            }
        }
        return problems;
    }
}
