package com.miremex.views;

/**
 * A view that tells its listeners which model elements to select.
 */
public interface IModelElementsView {

	void addSelectModelElementListener(ISelectModelElementListener listener);

	void removeSelectModelElementListener(ISelectModelElementListener listener);
}
