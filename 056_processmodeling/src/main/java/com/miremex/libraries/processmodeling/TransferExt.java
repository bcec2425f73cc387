package com.miremex.libraries.processmodeling;

/**
 * The {@link ProcessModelKeys} under the name some blocks read them by.
 */
final class TransferExt extends ProcessModelKeys
{
	private TransferExt()
	{
	}
}
