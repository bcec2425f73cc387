package com.miremex.objectmodel.elements.graphical;

/**
 * The embedded object describing the agent an entity value creates.
 */
public interface OMEntityEmbeddedObject extends OMEmbeddedObject {
}
