/*
 * Marker for types, methods, fields and constructors. CLASS retention keeps it in class files but
 * hides it from runtime reflection.
 */
package com.miremex.engine;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.TYPE, ElementType.METHOD, ElementType.FIELD, ElementType.CONSTRUCTOR })
@Retention(RetentionPolicy.CLASS)
@Documented
@MireMexInternalAPI
public @interface MireMexInternalAPI
{
}
