package com.miremex.objectmodel.elements;

/**
 * Values of the java type setting of model elements.
 */
public enum JavaTypeEnum {
    JAVA_CLASS,
    JAVA_INTERFACE,
    JAVA_ENUM,
    JAVA_ANNOTATION
}
