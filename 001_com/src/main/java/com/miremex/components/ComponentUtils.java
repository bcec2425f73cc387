package com.miremex.components;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Helpers on SWT widgets shared by the editor's dialogs and views.
 */
public final class ComponentUtils {

	/** The italic form of the dialog font. */
	public static final Font dialogItalicFont = JFaceResources.getFontRegistry().getItalic(JFaceResources.DIALOG_FONT);

	private ComponentUtils() {
	}

	/** The workbench's display, or the default display when no workbench runs. */
	public static Display getDisplay() {
		return PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getDisplay() : Display.getDefault();
	}

	public static boolean isEmpty(ISelection selection) {
		return selection == null || selection.isEmpty();
	}

	/** The width in pixels of the widest of the texts in the dialog font. */
	public static int getMaxLabelWidth(String[] labels) {
		GC gc = new GC(getDisplay());
		try {
			gc.setFont(JFaceResources.getDialogFont());
			int max = 0;
			for (String label : labels) {
				max = Math.max(max, gc.textExtent(label).x);
			}
			return max;
		} finally {
			gc.dispose();
		}
	}

	/**
	 * Shows the status on the decoration: hidden for an OK status, otherwise the error, warning or
	 * information image with the status message as its description.
	 */
	public static void decoratorHandler(ControlDecoration decoration, IStatus status) {
		if (status.isOK()) {
			decoration.hide();
			return;
		}
		String id = switch (status.getSeverity()) {
			case IStatus.ERROR -> FieldDecorationRegistry.DEC_ERROR;
			case IStatus.WARNING -> FieldDecorationRegistry.DEC_WARNING;
			default -> FieldDecorationRegistry.DEC_INFORMATION;
		};
		decoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(id).getImage());
		decoration.setDescriptionText(status.getMessage());
		decoration.show();
	}

	/** Enables or disables the control and, for a composite, every control inside it. */
	public static void setEnabled(Control control, boolean enabled) {
		control.setEnabled(enabled);
		if (control instanceof Composite composite) {
			for (Control child : composite.getChildren()) {
				setEnabled(child, enabled);
			}
		}
	}

	public static void disposeCompositeChildren(Composite composite) {
		for (Control child : composite.getChildren()) {
			child.dispose();
		}
	}

	/** The text on the clipboard split at the separator; no text gives no items. */
	public static String[] getClipboardData(String separator) {
		Clipboard clipboard = new Clipboard(getDisplay());
		try {
			String text = (String) clipboard.getContents(TextTransfer.getInstance());
			return text == null ? new String[0] : text.split(java.util.regex.Pattern.quote(separator));
		} finally {
			clipboard.dispose();
		}
	}

	/** The caret's offset from the start of its line. */
	public static int getOffsetInLine(StyledText text) {
		int caret = text.getCaretOffset();
		return caret - text.getOffsetAtLine(text.getLineAtOffset(caret));
	}

	/** The text of the caret's line. */
	public static String getLineAtOffset(StyledText text) {
		return text.getLine(text.getLineAtOffset(text.getCaretOffset()));
	}
}
