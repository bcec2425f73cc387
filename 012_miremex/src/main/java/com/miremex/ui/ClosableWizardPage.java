package com.miremex.ui;

/**
 * A wizard page that may keep its wizard open when the wizard is to finish (e.g. while work it
 * started goes on).
 */
public interface ClosableWizardPage {

	/** @return true if the page can be closed now */
	boolean close();
}
