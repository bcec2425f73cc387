/*
 * Names a connectable item inside an embedded object and finds it on demand. getItem takes the
 * embedded object's resolved agent class, scans its direct children, and returns the first
 * connectable child whose name equals itemName. Nothing is cached, so each isResolved call repeats
 * the lookup and reflects later changes to the class.
 */
package com.miremex.objectmodel.elements.graphical.connections;

import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;

/**
 * An end of a connection that is an item inside an embedded object, found by name in the embedded
 * object's agent class.
 */
public class EmbeddedConnectableReference extends AbstractGraphicalElement implements OMEmbeddedConnectableReference {

    private EmbeddedObject embeddedObject;
    private String itemName;

    public EmbeddedConnectableReference(EmbeddedObject embeddedObject, String itemName) {
        this.embeddedObject = embeddedObject;
        this.itemName = itemName;
    }

    @Override
    public EmbeddedObject getEmbeddedObject() {
        return embeddedObject;
    }

    @Override
    public String getItemName() {
        return itemName;
    }

    @Override
    public IConnectable getItem() {
        // A null embedded object or an unresolved class reference yields null, not an exception.
        if (embeddedObject == null || !embeddedObject.getAocReference().isResolved()) {
            return null;
        }
        Object aoc = embeddedObject.getAocReference().getElement();
        if (!(aoc instanceof IReadContainer)) {
            return null;
        }
        for (Object child : ((IReadContainer<?>) aoc).getChildren()) {
            // A null itemName never matches; with duplicate names, the first child in iteration
            // order wins.
            if (child instanceof IConnectable && itemName != null && itemName.equals(((OMAbstractModelElement) child).getName())) {
                return (IConnectable) child;
            }
        }
        return null;
    }

    @Override
    public boolean isResolved() {
        return getItem() != null;
    }

    /**
     * @return "object.item", as the reference is shown
     */
    public String formatName() {
        // With no embedded object the result starts with a dot, e.g. ".port"; a null itemName
        // prints as "null".
        return (embeddedObject != null ? embeddedObject.getName() : "") + "." + itemName;
    }
}
