package com.miremex.engine;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Used by engine classes to mark fields that should be customly processed in Java Serialization.
 * 
 * @exclude
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@MireMexInternalAPI
public @interface MireMexCustomSerialization
{
	/**
	 * @return Requested custom mode for the field. {@link MireMexCustomSerializationMode#REFERENCE}
	 *         is default.
	 */
	MireMexCustomSerializationMode value() default MireMexCustomSerializationMode.REFERENCE;
}
