package com.miremex.objectmodel.support.indication;

import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import javax.lang.model.SourceVersion;

/**
 * Checks the name given to a model element: it must be a Java identifier (elements become Java
 * classes, fields and methods) and no other element of the same container may have it.
 */
public class ElementNameValidation {

    private static final String PLUGIN_ID = "com.miremex.objectmodel";

    /**
     * @param name      the name to check
     * @param element   the element to be named (its own current name doesn't clash)
     * @param container the container of the element; null to check the name alone
     * @return OK, or an error telling what is wrong with the name
     */
    public static IStatus elementNameValidation(String name, OMAbstractModelElement element, IReadContainer<?> container) {
        IStatus status = checkIdentifier(name);
        if (!status.isOK() || container == null) {
            return status;
        }
        for (OMAbstractModelElement child : container.getChildren()) {
            if (child != element && name.equals(child.getName())) {
                return error("An element named '" + name + "' already exists");
            }
        }
        return Status.OK_STATUS;
    }

    /**
     * @param unique whether the name must differ from those of the container's other elements (when an element of
     *               the same name is to be kept); otherwise the name alone is checked
     */
    public static IStatus elementNameValidation(String name, OMAbstractModelElement element, IReadContainer<?> container, boolean unique) {
        return elementNameValidation(name, element, unique ? container : null);
    }

    /**
     * Checks the name of a new element of the given kind in the container.
     */
    public static IStatus elementNameValidation(Class<?> kind, String name, IReadContainer<?> container) {
        return elementNameValidation(name, null, container);
    }

    private static IStatus checkIdentifier(String name) {
        if (name == null || name.isEmpty()) {
            return error("The name is empty");
        }
        if (SourceVersion.isKeyword(name)) {
            return error("'" + name + "' is a Java keyword");
        }
        if (!SourceVersion.isIdentifier(name)) {
            return error("'" + name + "' is not a valid Java identifier");
        }
        return Status.OK_STATUS;
    }

    private static IStatus error(String message) {
        return new Status(IStatus.ERROR, PLUGIN_ID, message);
    }
}
