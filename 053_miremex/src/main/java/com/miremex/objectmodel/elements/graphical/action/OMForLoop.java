package com.miremex.objectmodel.elements.graphical.action;

/**
 * A for loop of an action chart: a counting loop (initializer, condition, increment) or a loop over a collection
 * (item declaration and collection).
 */
public interface OMForLoop extends OMAbstractLoop {

    /**
     * @return the first block of the loop's body
     */
    OMAbstractActionElement getBodyAction();

    /**
     * @return true for a loop over a collection, false for a counting loop
     */
    boolean isCollectionIterator();

    /**
     * @return the declaration of the item variable of a loop over a collection, e.g. "Person p"
     */
    String getItemCode();

    /**
     * @return the initializer of a counting loop, e.g. "int i = 0"
     */
    String getInitializerCode();

    /** @return the collection a loop over a collection iterates */
    String getCollectionCode();

    /** @return the condition of a counting loop */
    String getConditionCode();

    /** @return the increment of a counting loop, e.g. "i++" */
    String getIterationCode();
}
