package com.miremex.engine;

/**
 * REFERENCE is the only mode and is the default of MireMexCustomSerialization.
 */
@MireMexInternalAPI
public enum MireMexCustomSerializationMode
{
	/**
	 * By default the field is treated as regular reference.
	 */
	REFERENCE(0);

	MireMexCustomSerializationMode(int code)
	{
	}
}
