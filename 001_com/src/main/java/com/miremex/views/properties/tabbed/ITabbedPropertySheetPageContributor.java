package com.miremex.views.properties.tabbed;

/**
 * A part whose selection the properties view shows in tabs: it names the contributor of the tabs.
 */
public interface ITabbedPropertySheetPageContributor {

	String getContributorId();
}
