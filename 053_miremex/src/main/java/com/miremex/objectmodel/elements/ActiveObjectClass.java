package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.graphical.ContainerLink;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.GenericParameter;
import com.miremex.objectmodel.elements.graphical.event.Event;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;
import com.miremex.objectmodel.elements.references.IModule;

import java.util.List;

/**
 * An agent type of a model. Its elements are its children; the getters give them by kind.
 */
public class ActiveObjectClass extends AbstractContainerElement implements OMActiveObjectClass {

    private boolean generic;

    @Override
    public List<Parameter> getParameters() {
        return getChildren(Parameter.class);
    }

    @Override
    public List<PlainVariable> getPlainVariables() {
        return getChildren(PlainVariable.class);
    }

    @Override
    public List<Event> getEvents() {
        return getChildren(Event.class);
    }

    @Override
    public List<EmbeddedObject> getEmbeddedObjects() {
        return getChildren(EmbeddedObject.class);
    }

    @Override
    public List<ContainerLink> getContainerLinks() {
        return getChildren(ContainerLink.class);
    }

    @Override
    public boolean isGeneric() {
        return generic;
    }

    @Override
    public void setGeneric(boolean generic) {
        this.generic = generic;
    }

    @Override
    public List<GenericParameter> getGenericParameters() {
        return getChildren(GenericParameter.class);
    }

    @Override
    public IModule getPackageReferencableParent() {
        return getModel();
    }
}
