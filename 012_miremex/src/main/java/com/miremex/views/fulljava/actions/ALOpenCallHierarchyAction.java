/*
 * Opens a call hierarchy selection dialog for the element at the editor's selection, resolved in
 * the generated build sources rather than the edited ones. run regenerates changed sources and
 * waits for them, resolves the selection to Java elements and keeps those CallHierarchy accepts.
 * If none qualify, it falls back to the method, initializer or field enclosing the selection
 * offset. It then swaps each candidate for its build-source counterpart before handing the array
 * to ALCallHierarchyUI.
 */
package com.miremex.views.fulljava.actions;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.views.fulljava.JavaEditor;
import com.miremex.views.fulljava.callhierarchy.ALCallHierarchyUI;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IInitializer;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.ITypeRoot;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.corext.callhierarchy.CallHierarchy;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.internal.ui.actions.ActionMessages;
import org.eclipse.jdt.internal.ui.actions.ActionUtil;
import org.eclipse.jdt.internal.ui.actions.SelectionConverter;
import org.eclipse.jdt.internal.ui.callhierarchy.CallHierarchyMessages;
import org.eclipse.jdt.internal.ui.callhierarchy.OpenCallHierarchyAction;
import org.eclipse.jdt.internal.ui.util.ExceptionHandler;
import org.eclipse.jface.text.ITextSelection;

/**
 * Action performed to open call hierarchy view in JavaEditor.
 */
public class ALOpenCallHierarchyAction extends OpenCallHierarchyAction {
    private final JavaEditor editor;
    private final OMModel model;

    public ALOpenCallHierarchyAction(JavaEditor editor, OMModel model) {
        super(editor);
        this.editor = editor;
        this.model = model;
    }

    @Override
    public void run(ITextSelection selection) {
        // Prepare build sources.
        JavaElementReferencesHelper.generateChangedSources(model);

        ITypeRoot input= SelectionConverter.getInput(editor);

        // The action ends without a dialog when ActionUtil rejects the editor input.
        if (!ActionUtil.isProcessable(getShell(), input))
            return;

        try {
            // Resolution may run forked; a null result ends the action.
            IJavaElement[] elements= SelectionConverter.codeResolveOrInputForked(editor);
            if (elements == null)
                return;
            List<IJavaElement> candidates= new ArrayList<IJavaElement>(elements.length);
            for (IJavaElement element : elements) {
                if (CallHierarchy.isPossibleInputElement(element))
                    candidates.add(element);
            }

            // Only when no resolved element is a possible input is the member enclosing the
            // selection offset tried instead.
            if (candidates.isEmpty()) {
                IJavaElement element= findElementAtSelection(input, selection);
                if (element != null) {
                    candidates.add(element);
                }
            }
            
            // An indexed loop lets mapped elements replace candidates in place; a mapping that is
            // not an IMember keeps the original candidate.
            for (int i = 0, size = candidates.size(); i < size; i++) {
                IJavaElement candidate = candidates.get(i);
                IJavaElement mapped = JavaElementReferencesHelper.findElementInBuildSources(candidate, model);
                if (mapped instanceof IMember) {
                    candidates.set(i, mapped);
                }
            }
            
            // An empty candidate list still reaches the dialog, as an empty array.
            ALCallHierarchyUI.openSelectionDialog(candidates.toArray(new IMember[candidates.size()]));

        } catch (InvocationTargetException e) {
            // Code-resolve failures are shown in an error dialog, while interruption ends the
            // action silently.
            ExceptionHandler.handle(e, getShell(), CallHierarchyMessages.OpenCallHierarchyAction_dialog_title, ActionMessages.SelectionConverter_codeResolve_failed);
        } catch (InterruptedException e) {
            // ignored
        }

    }

    /**
     * Find an element which can be call hierarchy candidate at selection
     * position.
     * 
     * @param input
     *            input to check at selection position
     * @param selection
     *            the selection position to check
     * @return an element which can be call hierarchy candidate or null
     */
    private IJavaElement findElementAtSelection(ITypeRoot input, ITextSelection selection) {
        try {
            // Only methods, initializers and fields qualify; a type, no element, or a logged
            // JavaModelException gives null.
            IJavaElement element= input.getElementAt(selection.getOffset());
            if (element instanceof IMethod || element instanceof IInitializer || element instanceof IField) {
                return element;
            }
        } catch (JavaModelException e) {
            JavaPlugin.log(e);
        }
        return null;
    }

}
