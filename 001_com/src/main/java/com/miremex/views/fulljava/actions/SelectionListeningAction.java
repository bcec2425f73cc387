package com.miremex.views.fulljava.actions;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.IEditorPart;

/**
 * A Java editor action whose enabled state follows the selection of its current editor.
 */
public class SelectionListeningAction extends JavaEditorAction implements ISelectionChangedListener {

    public SelectionListeningAction(String actionDefinitionId, String label, String imagePath, int textViewerOperation) {
        super(actionDefinitionId, label, imagePath, textViewerOperation);
    }

    @Override
    public void setEditor(IEditorPart editor) {
        ISelectionProvider old = selectionProvider(getEditor());
        if (old != null) {
            old.removeSelectionChangedListener(this);
        }
        super.setEditor(editor);
        ISelectionProvider provider = selectionProvider(editor);
        if (provider != null) {
            provider.addSelectionChangedListener(this);
        }
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        updateEnabledState();
    }

    @Override
    public void dispose() {
        ISelectionProvider provider = selectionProvider(getEditor());
        if (provider != null) {
            provider.removeSelectionChangedListener(this);
        }
        super.dispose();
    }

    private static ISelectionProvider selectionProvider(IEditorPart editor) {
        return editor == null || editor.getSite() == null ? null : editor.getSite().getSelectionProvider();
    }
}
