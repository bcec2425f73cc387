package com.miremex.objectmodel.metadata.annotation;

/**
 * The kind of Java code a code property of an element holds.
 */
public enum CodeKind {
    EXPRESSION,
    STATEMENTS,
    IMPORTS,
    ADDITIONAL_CLASS_CODE,
    UNKNOWN
}
