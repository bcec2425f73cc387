package com.miremex.objectmodel.elements.graphical;

/**
 * The collection that holds a population of agents.
 */
public enum EmbeddedObjectCollectionType {
    ARRAY_LIST_BASED,
    LINKED_HASH_SET_BASED
}
