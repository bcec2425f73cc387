package com.miremex.engine;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Orders a member among the code-completion proposals: a lower value places it lower.
 */
@Retention(RetentionPolicy.CLASS)
@Documented
@MireMexInternalAPI
public @interface MireMexCustomProposalPriority
{
	int value() default 0;

	Type type() default Type.DEFAULT;

	@MireMexInternalAPI
	public enum Type
	{
		DEFAULT,
		STATIC_ELEMENT
	}
}
