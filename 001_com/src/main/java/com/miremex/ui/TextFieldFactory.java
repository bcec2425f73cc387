package com.miremex.ui;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Makes the validated text fields of the editor's panels (the model name and environment settings panels): each
 * field's status is asked again whenever its text changes and, when decorated, shown beside it while it is not OK.
 */
public class TextFieldFactory {

	private final boolean decorated;
	private final Map<Text, StatusProvider> fields = new LinkedHashMap<>();

	/**
	 * @param decorated whether a field not OK shows its status's icon and message beside it
	 */
	public TextFieldFactory(boolean decorated) {
		this.decorated = decorated;
	}

	public Text createText(Composite parent, int style, String text, StatusProvider status) {
		Text field = new Text(parent, style);
		field.setText(text);
		fields.put(field, status);
		field.addDisposeListener(e -> fields.remove(field));
		if (decorated) {
			ControlDecoration decoration = new ControlDecoration(field, SWT.LEFT | SWT.TOP);
			Runnable show = () -> {
				IStatus s = status.getStatus();
				if (s.isOK()) {
					decoration.hide();
				} else {
					decoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(s.getSeverity() == IStatus.ERROR
							? FieldDecorationRegistry.DEC_ERROR : FieldDecorationRegistry.DEC_WARNING).getImage());
					decoration.setDescriptionText(s.getMessage());
					decoration.show();
				}
			};
			field.addModifyListener(e -> show.run());
			// the status may read the field as its maker holds it, so first after the field is handed over
			field.getDisplay().asyncExec(() -> {
				if (!field.isDisposed()) {
					show.run();
				}
			});
		}
		return field;
	}

	/** Whether a field made here has an error status. */
	public boolean hasErrors() {
		return fields.values().stream().anyMatch(status -> status.getStatus().getSeverity() == IStatus.ERROR);
	}
}
