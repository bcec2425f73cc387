/*
 * Editor action that finds the model code place under the current text selection and reveals it in
 * the graphical editor. Java classes are looked up in their development-mode resource and every
 * other element in build mode. Without a resource nothing happens.
 */
package com.miremex.views.fulljava.actions;

import com.miremex.codegen.GenerationMode;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.codegen.markup.JavaResource;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.experiment.OMExperiment;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.ui.ActionLabels;
import com.miremex.views.fulljava.JavaEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.ITextSelection;

public class ShowInGEAction extends Action {

    private final JavaEditor editor;

    public ShowInGEAction(JavaEditor editor) {
        this.editor = editor;

        setText(ActionLabels.showInGraphicalEditor);
        setActionDefinitionId("com.miremex.commands.ShowCodeInGE");
        setImageDescriptor(null);
    }

    @Override
    public void run() {
        OMAbstractModelElement element = editor.getElement();
        ITextSelection selection = (ITextSelection) editor.getSelectionProvider().getSelection();
        JavaResource resFile = ModelWorkSupport.tryGetJavaResource(element, element instanceof OMJavaClass ? GenerationMode.MODE_DEVELOPMENT : GenerationMode.MODE_BUILD);
        if (resFile == null)
            return;
        // The selection's offset and length are matched against that resource's markers, so they
        // must refer to the same generated source.
        ICodePlace codePlace = resFile.getMarkers().find(selection.getOffset(), selection.getLength(), true);
        if (codePlace == null) {
            // no code place at selection: open the edited agent or experiment itself
            OMAbstractModelElement m = editor.getElement();
            if (m instanceof OMActiveObjectClass || m instanceof OMExperiment) {
                com.miremex.actions.showin.ShowInGEAction.openGraphicalEditor((OMAbstractContainerElement) m, null);
            }
            return;
        }
        // Passing 0 and 0 makes the indicator offset equal to minus the place offset minus one,
        // with length 0.
        JavaElementReferencesHelper.showSelectedCodeInGE(codePlace, 0, 0);
    }
}
