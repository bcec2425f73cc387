package com.miremex.views;

import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Told which model elements a view asks to have selected.
 */
public interface ISelectModelElementListener {

	void selectModelElement(IStructuredSelection selection);
}
