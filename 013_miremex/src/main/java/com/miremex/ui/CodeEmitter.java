package com.miremex.ui;

import org.eclipse.jdt.internal.core.dom.NaiveASTFlattener;

/**
 * Emits the Java code of the expression AST it visits into {@link #code}; subclasses replace the
 * code of the nodes they handle. The emitting is JDT's AST flattener.
 */
abstract class CodeEmitter extends NaiveASTFlattener {

    /** The code emitted so far */
    protected final StringBuilder code = buffer;

    protected void resetCode() {
        code.setLength(0);
    }

    public String getCode() {
        return code.toString();
    }
}
