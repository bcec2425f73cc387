package com.miremex.views.search;

/**
 * A view whose results the editors show: they listen to the results the user picks.
 */
public interface ISearchLocationProvider {

	void addLocationListener(ISearchLocationListener listener);

	void removeLocationListener(ISearchLocationListener listener);
}
