package com.miremex.views.fulljava.actions;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.views.fulljava.JavaEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorPart;

/**
 * Action for Java editor.
 */
public class JavaEditorAction extends Action {

    /** Image manager. */
    protected static final ImageManager im = ImageManager
            .getInstance(MireMexUIPlugin.getDefault().getBundle());

    /** Current editor. */
    private IEditorPart editor;

    /** Needed operation. */
    protected final int textViewerOperation;

    /**
     * Constructor.
     * 
     * @param actionDefinitionId
     *            The action's defined action definition id.
     * @param label
     *            The label in the menu or button.
     * @param imagePath
     *            The image icon.
     * @param textViewerOperation
     *            The needed operation.
     */
    public JavaEditorAction(String actionDefinitionId, String label, String imagePath,
            int textViewerOperation) {
        // The operation code is passed unchanged to JavaEditor.doOperation and canDoOperation, so
        // it must be an operation code JavaEditor understands, such as ITextOperationTarget.PASTE.
        this.textViewerOperation = textViewerOperation;

        setText(label);
        // The icon is optional; with a null path the action shows text only.
        if (imagePath != null) {
            setImageDescriptor(im.findImage(imagePath));
        }

        // The enabled state is not computed here; it keeps the Action default until setEditor is
        // called.
        setActionDefinitionId(actionDefinitionId);
    }

    /**
     * Sets current editor.
     * 
     * @param editor
     */
    public void setEditor(IEditorPart editor) {
        this.editor = editor;
        // The enabled state is recomputed on every editor switch, so a null or non-Java editor
        // leaves the action disabled.
        updateEnabledState();
    }

    /**
     * @return Current editor.
     */
    protected final IEditorPart getEditor() {
        return editor;
    }

    /**
     * Disposes of this action. Subclasses can override if they need to dispose some resource.
     */
    public void dispose() {
    }

    @Override
    public final void run() {
        // This does nothing for a null or non-JavaEditor part, matching the check in
        // calculateEnabledState.
        if (editor != null && editor instanceof JavaEditor) {
            ((JavaEditor) editor).doOperation(textViewerOperation);
        }
    }

    /**
     * Updates the enabled state of this action from {@link #calculateEnabledState()}.
     */
    protected void updateEnabledState() {
        setEnabled(calculateEnabledState());
    }

    /**
     * Computes this action's enabled state.
     * 
     * @return <code>true</code> if this action should be enabled, <code>false</code> otherwise
     */
    protected boolean calculateEnabledState() {
        boolean enabledState = false;
        if (editor != null && editor instanceof JavaEditor) {
            enabledState = ((JavaEditor) editor).canDoOperation(textViewerOperation);
        }
        return enabledState;
    }
}
