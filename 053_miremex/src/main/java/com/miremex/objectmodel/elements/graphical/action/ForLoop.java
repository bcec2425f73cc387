/*
 * Holds the settings of a for loop block as plain fields, with no checks. The collectionIterator
 * flag picks which group of code strings applies: item and collection when true, initializer,
 * condition and iteration when false. Flipping the flag only changes the flag, so the other
 * group's strings stay as they were.
 */
package com.miremex.objectmodel.elements.graphical.action;

import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A for loop of an action chart: counting (initializer, condition, increment) or over a collection (item, collection).
 */
public class ForLoop extends AbstractLoop implements OMForLoop {

    /**
     * Starts false, since a boolean field defaults to false, so a new loop is a counting loop.
     */
    private boolean collectionIterator;
    /**
     * Belongs to the collection form, e.g. item "Person p" with collection "people"; it starts
     * null like every code string here.
     */
    @CodeField
    @Property("Item Code")
    private String itemCode;
    @CodeField
    @Property("Collection Code")
    private String collectionCode;
    @CodeField
    @Property("Initializer Code")
    private String initializerCode;
    /**
     * Condition of the counting form, e.g. "i < 10" between "int i = 0" and "i++"; it is a
     * separate field from the conditionCode of WhileLoop or Decision.
     */
    @CodeField
    @Property("Condition Code")
    private String conditionCode;
    @CodeField
    @Property("Iteration Code")
    private String iterationCode;

    @Override public boolean isCollectionIterator() { return collectionIterator; }
    public void setCollectionIterator(boolean collectionIterator) { this.collectionIterator = collectionIterator; }
    @Override public String getItemCode() { return itemCode; }
    public void setItemCode(String itemCode) { this.itemCode = itemCode; }
    @Override public String getCollectionCode() { return collectionCode; }
    public void setCollectionCode(String collectionCode) { this.collectionCode = collectionCode; }
    @Override public String getInitializerCode() { return initializerCode; }
    public void setInitializerCode(String initializerCode) { this.initializerCode = initializerCode; }
    @Override public String getConditionCode() { return conditionCode; }
    public void setConditionCode(String conditionCode) { this.conditionCode = conditionCode; }
    @Override public String getIterationCode() { return iterationCode; }
    public void setIterationCode(String iterationCode) { this.iterationCode = iterationCode; }
}
