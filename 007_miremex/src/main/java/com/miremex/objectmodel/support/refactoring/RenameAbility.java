package com.miremex.objectmodel.support.refactoring;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.variables.Shadow;
import com.miremex.objectmodel.elements.references.IClassReferencable;
import com.miremex.objectmodel.elements.util.DependenciesUtils;

/**
 * How an element can be renamed: not at all, by its name alone (nothing in code refers to it by
 * that name), or together with the references to it in the code of its model.
 */
public enum RenameAbility {
    DISABLED,
    SIMPLE_RENAME,
    RENAME_WITH_REFERENCES;

    /**
     * A shadow is renamed as its parent. Elements without a name and elements out of any model
     * (a library's, read only) can't be renamed; the model and elements outside classes (their
     * names aren't Java names in the generated code) are renamed alone.
     */
    public static RenameAbility get(AbstractModelElement element) {
        if (element instanceof Shadow) {
            element = element.getParent();
        }
        if (element == null || element.getName() == null || element.getModel() == null) {
            return DISABLED;
        }
        if (element instanceof OMModel
                || !(element instanceof IClassReferencable) && element.getClassReferencableParent() == null) {
            return SIMPLE_RENAME;
        }
        return RENAME_WITH_REFERENCES;
    }

    /**
     * @return why only the name of the element changes
     */
    public static String getSimpleRenameReason(AbstractModelElement element) {
        return "The name of the " + element.getObjectTypeName().toLowerCase() + " is not used in code: only the name changes";
    }

    /**
     * @return a warning on a simple rename that leaves something referring to the old name (models
     *         using a renamed model), or null
     */
    public static String getElementRenameWarning(AbstractModelElement element) {
        if (element instanceof OMModel && element.isInWorkspace()
                && !DependenciesUtils.getModelsDependsFrom((OMModel) element, false).isEmpty()) {
            return "Other models depend on this model by its name: their dependencies are not changed";
        }
        return null;
    }
}
