package com.miremex.engine;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an API that the model libraries use and that model authors don't call.
 */
@Retention(RetentionPolicy.CLASS)
@Documented
public @interface MireMexInternalLibraryAPI
{
}
