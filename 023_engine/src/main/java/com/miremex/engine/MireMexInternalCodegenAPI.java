package com.miremex.engine;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a member that generated model code uses and that model authors don't call.
 */
@Retention(RetentionPolicy.CLASS)
@Documented
public @interface MireMexInternalCodegenAPI
{
}
