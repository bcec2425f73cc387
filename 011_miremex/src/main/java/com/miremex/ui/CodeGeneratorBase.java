/*
 * Turns a model element's description into an indented Javadoc-style block appended to a caller's
 * buffer. Subclasses supply the line separator used throughout, and a source manager can be set
 * for them to use.
 */
package com.miremex.ui;

import com.miremex.codegen.SourceManager;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.util.StringUtilities;

import java.util.regex.Pattern;

public abstract class CodeGeneratorBase {

    /**
     * Matches both LF and CRLF, so a description with either line ending yields one comment line
     * per text line.
     */
    private static final Pattern lineSplitPattern = Pattern.compile("\\r?\\n");
    protected abstract String getLineSeparator();

    protected SourceManager sourceManager;

    public void appendDescription(StringBuffer buffer, AbstractModelElement element) {
        appendDescriptionIndented(buffer, element, 1);
    }

    public void appendDescriptionIndented(StringBuffer buffer, AbstractModelElement element, int indent) {
        if (element.getDescription() == null || element.getDescription().trim().length() == 0)
            return;
        String[] lines = lineSplitPattern.split(element.getDescription());
        buffer.append(getLineSeparator()).append(StringUtilities.getIndent(indent)).append("/**");
        for (int i = 0; i < lines.length; i++) {
            buffer.append(getLineSeparator()).append(StringUtilities.getIndent(indent)).append(" * ").append(lines[i]);
            if (i + 1 < lines.length)
                buffer.append("<br>");
        }
        buffer.append(getLineSeparator()).append(StringUtilities.getIndent(indent)).append(" */");
    }

    public void setSourceManager(SourceManager sourceManager) {
        this.sourceManager = sourceManager;
    }
}
