package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.graphical.OMContainerLink;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMGenericParameter;
import com.miremex.objectmodel.elements.graphical.event.OMEvent;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.OMPlainVariable;
import com.miremex.objectmodel.elements.references.IClassReferencable;

import java.util.List;

/**
 * An agent type: a class of the model holding parameters, variables, events, embedded agents and
 * the rest of the agent's elements.
 */
public interface OMActiveObjectClass extends OMAbstractContainerElement, IClassReferencable {

    List<? extends OMParameter> getParameters();

    List<? extends OMPlainVariable> getPlainVariables();

    List<? extends OMEvent> getEvents();

    List<? extends OMEmbeddedObject> getEmbeddedObjects();

    List<? extends OMContainerLink> getContainerLinks();

    /**
     * @return true if the agent type has type parameters
     */
    boolean isGeneric();

    void setGeneric(boolean generic);

    List<? extends OMGenericParameter> getGenericParameters();
}
