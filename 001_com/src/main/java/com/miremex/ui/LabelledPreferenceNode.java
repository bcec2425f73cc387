package com.miremex.ui;

import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceNode;

/**
 *	Preference node including a label text getter.
 */
public class LabelledPreferenceNode extends PreferenceNode {

	public LabelledPreferenceNode(String id, IPreferencePage page) {
		super(id, page);
	}
	
	/**
	 * @return the string to show in the label
	 */
	public String getLabelText() {
		// The label is the node id, not the page title.
		return getId();
	}

}
