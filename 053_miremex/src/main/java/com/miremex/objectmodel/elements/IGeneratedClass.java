package com.miremex.objectmodel.elements;

/**
 * A model element generated as a Java class, with extra code written by the user.
 */
public interface IGeneratedClass extends OMAbstractModelElement {

    String getAdditionalCode();

    void setAdditionalCode(String additionalCode);

    /**
     * @return the import statements the class's code needs
     */
    String getImportText();
}
