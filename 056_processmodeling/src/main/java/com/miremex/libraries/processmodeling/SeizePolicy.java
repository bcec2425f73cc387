package com.miremex.libraries.processmodeling;

/**
 * How a seize takes the units of a set: all at once, or one by one as they get free.
 */
public enum SeizePolicy
{
	SEIZE_WHOLE_SET,
	SEIZE_UNITS_ONE_BY_ONE
}
