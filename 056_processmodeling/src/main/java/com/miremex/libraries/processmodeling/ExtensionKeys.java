package com.miremex.libraries.processmodeling;

/**
 * The {@link ProcessModelKeys} under the name some blocks read them by.
 */
final class ExtensionKeys extends ProcessModelKeys
{
	/** Here the key of the state is the entity extension itself */
	static final Class<EntityExtension> ProcessModelKeys = ENTITY;

	private ExtensionKeys()
	{
	}
}
