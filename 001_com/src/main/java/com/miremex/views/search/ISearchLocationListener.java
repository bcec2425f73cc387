package com.miremex.views.search;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.support.indication.Indicator;

/**
 * Told when the user picks a search result: a place in a text (operation 1: opened), or an
 * element.
 */
public interface ISearchLocationListener {

	void locate(Indicator indicator, int operation);

	void locate(OMAbstractModelElement element);
}
