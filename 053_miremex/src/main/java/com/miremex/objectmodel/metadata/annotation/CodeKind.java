package com.miremex.objectmodel.metadata.annotation;

/**
 * The kind of Java code a code property of an element holds.
 */
public enum CodeKind {
    EXPRESSION,
    STATEMENTS,
    TYPE,
    IMPLEMENTS,
    ADDITIONAL_EO_CLASS_CODE,
    CONSTRUCTOR_CODE,
    IMPORTS,
    ADDITIONAL_CLASS_CODE,
    CLASS_MEMBERS,
    UNKNOWN
}
