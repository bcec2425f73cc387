/*
 * Static entry point for creating code places. Both methods delegate to one ICodePlaceCreator,
 * which is looked up through DependencyInjector, with CodePlaceImpl's constructor as the fallback,
 * so a registered creator replaces the default everywhere.
 */
package com.miremex.codegen.markup;

import com.miremex.DependencyInjector;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

public class CodePlaceFactory {

    private static class CreatorHolder {
        /**
         * The JVM initialises the holder class on first use of either factory method, so the
         * creator lookup runs once and not at class load.
         */
        private static final ICodePlaceCreator creator =
                DependencyInjector.getForOrElse(ICodePlaceCreator.class, () -> CodePlaceImpl::new);
    }

    public static ICodePlace newCodePlace(OMAbstractModelElement element, String propertyName,
                                          int offset, int length) {
        return CreatorHolder.creator.newCodePlace(element, propertyName, offset, length);
    }

    public static ICodePlace changeOffset(ICodePlace place, int offset) {
        return CreatorHolder.creator.changeOffset(place, offset);
    }

}
