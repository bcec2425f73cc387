/*
 * Checks a GIS map element and reports one problem when its shape files fail the collection check,
 * unless its parent container is excluded from the build.
 */
package com.miremex.objectmodel.support.indication.checking;

import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.ui.em;

public class GISMapChecker implements AMEChecker {
    @Override
    public PropertyProblem[] validate(OMAbstractModelElement element, String property) {
        // The property name is ignored, so every property gets the whole-element check.
        return validate(element);
    }

    @Override
    public PropertyProblem[] validate(OMAbstractModelElement element) {
        // Elements that are not a GISMap throw instead of yielding a problem.
        if (!(element instanceof GISMap gisMap)) {
            throw new IllegalArgumentException();
        }

        CollectionIsEmptyChecker checker = new CollectionIsEmptyChecker();

        OMAbstractModelElement parent = element.getParent();

        // A parent container excluded from the build skips the check entirely.
        if (parent instanceof OMAbstractContainerElement && parent != null && parent.isExcludeFromBuild()) {
            return new PropertyProblem[0];
        }

        if (checker.isValid(gisMap.getShapeFiles())) {
            return new PropertyProblem[0];
        }

        return new PropertyProblem[]{new PropertyProblem(element, null, em.h)};
    }
}
