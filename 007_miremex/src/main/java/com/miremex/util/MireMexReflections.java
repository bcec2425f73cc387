package com.miremex.util;

import com.miremex.codegen.EngineClassNames;
import com.miremex.codegen.IEngineClassPresenter;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

import java.util.Collections;
import java.util.Set;

/**
 * What the object model's classes are made into in the engine, found by reflection.
 */
public final class MireMexReflections {

    private static final MireMexReflections INSTANCE = new MireMexReflections();

    private MireMexReflections() {
    }

    public static MireMexReflections getInstance() {
        return INSTANCE;
    }

    /**
     * @return whether elements of the class are generated as objects of engine classes (shapes,
     *         markup, controls)
     */
    public boolean isEngineClassesGenerator(Class<?> klass) {
        return IEngineClassPresenter.class.isAssignableFrom(klass);
    }

    /**
     * @return the engine class the element is generated as; none if it isn't generated as one, or
     *         its class isn't at hand
     */
    @SuppressWarnings("rawtypes")
    public Set<Class> getEngineClasses(OMAbstractGraphicalElement element) {
        if (!(element instanceof IEngineClassPresenter)) {
            return Collections.emptySet();
        }
        try {
            return Collections.singleton(Class.forName(EngineClassNames.getEngineClassFullName((IEngineClassPresenter) element)));
        } catch (ClassNotFoundException e) {
            return Collections.emptySet();
        }
    }
}
