/*
 * Holds everything a ListComposite needs to show one child list of a parent element. That covers
 * the parent, a supplier yielding the current children, the property key used by list commands,
 * display strings and icons, and pluggable status and name validation. Subclasses set the display
 * settings in their constructor and supply labels, drop acceptance and referenced objects through
 * the three abstract methods. Title, object names, drop tooltip and the rearrange flag are read
 * when the composite is constructed, so they must be set before it is created.
 */
package com.miremex.views.runconfiguration;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.support.indication.ElementNameValidation;

import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public abstract class ListData<PARENT extends AbstractModelElement & IReadContainer, CHILD extends AbstractModelElement> {

    private final PARENT element;
    /**
     * The key passed to the list command factory when rows are removed or moved.
     */
    private final String propertyConstant;

    private boolean rearrangeAllowed = false;
    private String title;
    private String dropTooltip;
    private String[] objectNames = new String[0];
    /**
     * Queried on every getChildren call, so callers see the parent's current list rather than a
     * snapshot.
     */
    private Supplier<List<CHILD>> childrenSupplier;
    /**
     * The default accepts every child; subclasses install their own provider.
     */
    private Function<CHILD, IStatus> statusProvider = (child) -> Status.OK_STATUS;
    private BiFunction<CHILD, String, IStatus> nameValidator =
            (child, name) -> Status.OK_STATUS;

    public ListData(PARENT element, Supplier<List<CHILD>> childrenSupplier, String propertyConstant) {
        this.element = element;
        this.propertyConstant = propertyConstant;
        this.childrenSupplier = childrenSupplier;
        // The default validator checks the name against the parent through ElementNameValidation.
        // A null result is mapped to OK, so validateName never returns null and callers can call
        // isOK() directly.
        setNameValidator((el, name) -> {
            IStatus status = ElementNameValidation.elementNameValidation(name, el, element);
            return Optional.ofNullable(status).orElse(Status.OK_STATUS);
        });
    }

    public PARENT getElement() {
        return element;
    }

    public List<CHILD> getChildren() {
        return childrenSupplier.get();
    }

    public String getPropertyConstant() {
        return propertyConstant;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDropTooltip() {
        return dropTooltip;
    }

    public void setDropTooltip(String dropTooltip) {
        this.dropTooltip = dropTooltip;
    }

    public String[] getObjectNames() {
        return objectNames;
    }

    public void setObjectNames(String[] objectNames) {
        this.objectNames = objectNames;
    }

    public abstract String getLabelText(CHILD child);

    public abstract boolean isValidObject(Object obj);

    public abstract Object getReferencedObject(CHILD child);

    public boolean isRearrangeAllowed() {
        return rearrangeAllowed;
    }

    public void setRearrangeAllowed(boolean rearrangeAllowed) {
        this.rearrangeAllowed = rearrangeAllowed;
    }

    public Function<CHILD, IStatus> getStatusProvider() {
        return statusProvider;
    }

    public void setStatusProvider(Function<CHILD, IStatus> statusProvider) {
        this.statusProvider = statusProvider;
    }

    public IStatus validateName(CHILD element, String text) {
        return nameValidator.apply(element, text);
    }

    public void setNameValidator(BiFunction<CHILD, String, IStatus> nameValidator) {
        this.nameValidator = nameValidator;
    }
}
