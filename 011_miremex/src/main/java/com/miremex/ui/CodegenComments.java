package com.miremex.ui;

/**
 * The older generator's name for the comments it writes into generated code: the texts of
 * {@link CodegenMessages}.
 */
public final class CodegenComments {

    /** The javadoc of generated methods that are internal to the generated code. */
    public static final String internalApiNote = CodegenMessages.generatedMethodComment;

    private CodegenComments() {
    }
}
