package com.miremex.objectmodel.elements;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Tells how a property that refers to other elements is kept.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PeerReference {

    Type value();

    enum Type {
        EXPLICIT,
        CALCULATED_OWN,
        CALCULATED_ALIEN,
        COMPLEX_MANAGEMENT
    }
}
