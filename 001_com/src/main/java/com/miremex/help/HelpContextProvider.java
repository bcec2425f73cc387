/*
 * Supplies Eclipse help contexts for model elements. A provider is built from an element
 * collection, from a selection (keeping only its model elements) or from a fixed context name.
 * getContext derives a name and looks up CORE_PACKAGE_NAME plus that name. With exactly one
 * element, the name comes from that element; otherwise the stored name is used. The change mask
 * asks for a refresh on selection changes.
 */
package com.miremex.help;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Class for providing help content for a model element
 */
public class HelpContextProvider implements IContextProvider {
    /**
     * This stays null when the selection holds no model elements, which getContext treats like
     * having no elements.
     */
    private Collection<AbstractModelElement> elements = null;
    private String contextName;

    public HelpContextProvider(Collection<AbstractModelElement> elements) {
        this.elements = elements;
    }
    
    public HelpContextProvider(ISelection selection) {
        // A null or non-structured selection leaves both fields null, so getContext returns null.
        if (selection == null || !(selection instanceof IStructuredSelection)) return;
        for (Object object : (IStructuredSelection) selection) {
            if (object instanceof AbstractModelElement) {
                if (elements == null) elements = new ArrayList<AbstractModelElement>();
                elements.add((AbstractModelElement) object);
            }
        }
    }

    public HelpContextProvider(String name) {
        this.contextName = name;
    }

    /**
     * Returns a string within which help contents will be searched.
     *
     * @param target Object within which context help is requested. Can be null.
     * @return an empty string
     * @see IContextProvider
     */
    public String getSearchExpression(Object target) {
        return "";
    }

    /**
     * 
     * @see IContextProvider
     */
    public int getContextChangeMask() {
        return IContextProvider.SELECTION;
    }

    public IContext getContext(Object target) {
        IContext context = null;
        if (elements != null && elements.size() == 1) {
            AbstractModelElement element = elements.iterator().next();
            // The simple class name is the default, and it also replaces the stored name for later
            // calls.
            contextName = element.getClass().getSimpleName();
            if (element instanceof EmbeddedObject) {
                ClassReference aocRef = ((EmbeddedObject) element).getAocReference();
                if (aocRef != null && aocRef.isResolved()) {
                    String packageName = aocRef.getPackageName();
                    // Only a resolved reference into a library package swaps in the referenced
                    // element's name; other embedded objects keep their class name.
                    if (ModelUtilities.LIBRARY_PACKAGES.contains(packageName)) {
                        contextName = aocRef.getElementName();
                    }
                }
            }
        }
        // Two or more elements with no given name reach this point with a null name, so the method
        // returns null.
        if (contextName != null) {
            // Example: a single Transition element gives the id "com.miremex.core.Transition".
            String contextId = HelpManager.CORE_PACKAGE_NAME + "." + contextName;
            System.out.println("Providing context help for " + contextId);
            context = HelpSystem.getContext(contextId);
        }
        return context;
    }
}
