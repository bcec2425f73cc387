package com.miremex.ui;

public class CodeTemplates3 extends CodeGeneratorBase {
    /**
     * Instance field, not static; subclasses can read it but never reassign it.
     */
    protected final String space = " ";
}
