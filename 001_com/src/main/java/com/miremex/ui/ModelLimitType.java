/*
 * Lists model size limits, each with a ready-made message that is formatted once, when the enum is
 * loaded.
 */
package com.miremex.ui;

import com.miremex.util.ui.IHumanReadable;

public enum ModelLimitType implements IHumanReadable
{
	numberOfAgentsLimit(String.format(ErrorMessages.agentsLimitFormat, LicenseManager.hasExtendedLimits() ? 10 : 10)),
	numberOfDimensionsLimit(String.format(ErrorMessages.dimensionsLimitFormat, 3)),
	numberOfOptionLists(String.format(ErrorMessages.optionListsLimitFormat, 3)),
	/**
	 * The extended licence raises this limit from 35 to 200; because the text is built at class
	 * load, a later licence change does not update it.
	 */
	numberOfEOLimit(String.format(ErrorMessages.eoLimitFormat, LicenseManager.hasExtendedLimits() ? 200 : 35));

	private final String text;

	ModelLimitType(String text)
	{
		this.text = text;
	}

	@Override
	public String getText()
	{
		return text;
	}
}
