package com.miremex.objectmodel.elements;

import com.miremex.codegen.CodeValueGenerator;
import com.miremex.objectmodel.elements.graphical.OMEntityEmbeddedObject;

/**
 * A value that gives an agent type or creates an agent; without an embedded object it stands for
 * a plain Agent.
 */
public class EntityCodeValue implements OMEntityCodeValue {

    private final OMEntityEmbeddedObject entityEmbeddedObject;
    private final boolean agentEntity;
    private OMAbstractModelElement parent;

    public EntityCodeValue(boolean agentEntity) {
        this(null, agentEntity);
    }

    public EntityCodeValue(OMEntityEmbeddedObject entityEmbeddedObject, boolean agentEntity) {
        this.entityEmbeddedObject = entityEmbeddedObject;
        this.agentEntity = agentEntity;
    }

    @Override
    public boolean isAgentEntity() {
        return agentEntity;
    }

    @Override
    public OMEntityEmbeddedObject getEntityEmbeddedObject() {
        return entityEmbeddedObject;
    }

    @Override
    public OMAbstractModelElement getParent() {
        return parent;
    }

    public void setParent(OMAbstractModelElement parent) {
        this.parent = parent;
    }

    /**
     * @return the Java code of the value
     */
    @Override
    public String getCode() {
        return CodeValueGenerator.getJavaString(this);
    }
}
