/*
 * Routes find-references to the product search when JavaEditor.searchAction is set, after
 * regenerating build sources and moving the element into them; otherwise the standard JDT search
 * runs. The search view is opened in both cases.
 */
package com.miremex.views.fulljava.actions;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.views.fulljava.JavaEditor;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.ui.actions.FindReferencesAction;

public class ALFindReferencesAction extends FindReferencesAction {
    private final OMModel model;

    public ALFindReferencesAction(JavaEditor editor, OMModel model) {
        super(editor);
        this.model = model;
    }

    @Override
    public void run(IJavaElement element) {
        JavaElementReferencesHelper.showSearchView();

        if(JavaEditor.searchAction != null) {
            JavaElementReferencesHelper.generateChangedSources(model);
            element = JavaElementReferencesHelper.findElementInBuildSources(element, model);
            JavaEditor.searchAction.accept(element, model);
        } else {
            super.run(element);
        }
    }
}
