/*
 * Text cell editor that puts the display converter given at construction into the inherited
 * converter field each time a cell is activated.
 */
package com.miremex.views.database.editor.configuration;

import org.eclipse.nebula.widgets.nattable.data.convert.DisplayConverter;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ALCustomTextCellEditor extends ALTextCellEditor {
	private DisplayConverter converter;

	public ALCustomTextCellEditor(DisplayConverter converter) {
		this.converter = converter;
	}

	@Override
	protected Control activateCell(Composite parent, Object originalCanonicalValue) {
		// This is set before delegating, so the converter is in place when the inherited
		// activation runs.
		this.displayConverter = converter;
		return super.activateCell(parent, originalCanonicalValue);
	}

}
