package com.miremex.ui;

public class ShapeCodeStrings extends AbstractCodeWriter {

    /**
     * Protected and final, so subclasses can read this single space but never reassign it.
     */
    protected final String space = " ";

}
