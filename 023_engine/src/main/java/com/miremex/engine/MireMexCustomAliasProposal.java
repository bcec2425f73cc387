package com.miremex.engine;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Gives the parameter names code completion proposes for a member (e.g. "latitude", "longitude"
 * for an overload whose coordinates are geographic).
 */
@Retention(RetentionPolicy.CLASS)
@Documented
@MireMexInternalAPI
public @interface MireMexCustomAliasProposal
{
	String[] params();
}
