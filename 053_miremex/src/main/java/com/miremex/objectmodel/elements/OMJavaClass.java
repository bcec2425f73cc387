package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.references.IClassReferencable;

/**
 * A Java class (or interface, enum, annotation) written by the user in a model or library.
 */
public interface OMJavaClass extends OMAbstractModelElement, IClassReferencable {

    /**
     * @return the source code of the class
     */
    String getText();

    void setText(String text);

    JavaTypeEnum getType();

    void setType(JavaTypeEnum type);
}
