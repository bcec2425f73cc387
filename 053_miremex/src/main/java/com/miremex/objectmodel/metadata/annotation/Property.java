package com.miremex.objectmodel.metadata.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Gives the property name under which a field (or getter) of a model element is shown and changed.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface Property {

    /**
     * @return the property name, e.g. "Default Value"
     */
    String value();

    /**
     * @return the title of the property sheet section the property is shown in
     */
    String section() default "General";
}
