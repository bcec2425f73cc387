package com.miremex.views.fulljava;

import com.miremex.ChangesMediator;

import org.eclipse.jdt.internal.ui.javaeditor.JavaSourceViewer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Composite;

/**
 * The Java editor's viewer: when its text loses the focus, the edited code is put back into the
 * model (the editors commit on the changes mediator's request).
 */
public class JavaEditorSourceViewer extends JavaSourceViewer {

	private final JavaEditor editor;

	private final FocusListener commitOnFocusLost = new FocusAdapter() {
		@Override
		public void focusLost(FocusEvent e) {
			if (editor.isEditable()) {
				ChangesMediator.get().requestModelChangesCommit();
			}
		}
	};

	public JavaEditorSourceViewer(Composite parent, IVerticalRuler ruler, IOverviewRuler overviewRuler, boolean isOverviewRulerVisible, int styles, IPreferenceStore store, JavaEditor editor) {
		super(parent, ruler, overviewRuler, isOverviewRulerVisible, styles, store);
		this.editor = editor;
		getTextWidget().addFocusListener(commitOnFocusLost);
	}

	public void removeListeners() {
		if (getTextWidget() != null && !getTextWidget().isDisposed()) {
			getTextWidget().removeFocusListener(commitOnFocusLost);
		}
	}
}
