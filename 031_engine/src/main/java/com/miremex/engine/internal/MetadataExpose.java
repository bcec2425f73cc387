package com.miremex.engine.internal;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a type, method or field with the metadata parts it exposes.
 */
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.METHOD, ElementType.FIELD, ElementType.TYPE})
public @interface MetadataExpose {

	// Lists NAME and ARGUMENTS when no parts are given. With SOURCE retention the annotation is
	// not present at run time.
	MetadataPart[] parts() default {MetadataPart.NAME, MetadataPart.ARGUMENTS};
	
}
