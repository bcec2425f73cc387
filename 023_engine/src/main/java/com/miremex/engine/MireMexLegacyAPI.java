package com.miremex.engine;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an API kept for models written against earlier versions.
 */
@Retention(RetentionPolicy.CLASS)
@Documented
public @interface MireMexLegacyAPI
{
}
