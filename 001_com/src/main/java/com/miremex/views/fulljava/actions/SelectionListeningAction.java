package com.miremex.views.fulljava.actions;

/**
 * Java editor action whose enabled state its subclasses recompute when the editor's state
 * changes (focus, selection, a run).
 */
public class SelectionListeningAction extends JavaEditorAction {

    public SelectionListeningAction(String actionDefinitionId, String label, String imagePath, int textViewerOperation) {
        super(actionDefinitionId, label, imagePath, textViewerOperation);
    }
}
