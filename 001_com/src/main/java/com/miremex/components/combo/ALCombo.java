package com.miremex.components.combo;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Composite;

/**
 * The editor's combo box: a combo whose text field can be made read-only (setEditable) while the
 * list still drops down.
 */
public class ALCombo extends CCombo {

	public ALCombo(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void checkSubclass() {
		// SWT refuses subclasses of its widgets unless they allow themselves here
	}
}
