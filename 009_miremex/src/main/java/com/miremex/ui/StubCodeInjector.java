/*
 * Places a piece of user code into an element's completion stub text and reports the range where
 * that code sits. inject first returns any CodeSection area left in injectAtMarker's layout to its
 * plain form, then cuts the stub after the start marker. It then adds a header line and the code:
 * wrapped in a synthetic method by writeMethod, spliced between section markers by injectAtMarker,
 * or appended as is. A final closing brace ends the class that the cut left open.
 */
package com.miremex.ui;

import com.miremex.codefield.CodeFieldArgument;
import com.miremex.codefield.CodeFieldInfo;
import com.miremex.codefield.CodeProcessingUtils;
import com.miremex.codegen.CommonCodegenUtils;
import com.miremex.completionstub.CompletionInjection;
import com.miremex.completionstub.CompletionStub;
import com.miremex.completionstub.CompletionStubInjector;
import com.miremex.objectmodel.elements.ITypedElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.objectmodel.metadata.annotation.CodeKind;
import com.miremex.objectmodel.support.OMBasicWorkPreferences;
import com.miremex.util.Logger;

import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Matcher;

public class StubCodeInjector implements CompletionStubInjector {
    private static final String startMarker = CodegenHelpers.injectionComment("COMPLETION_STUB_INJECTION_START");

    @Override
    public CompletionInjection inject(final String text, final OMAbstractModelElement oe,
                                      final String propName, String code) {
        // A null code is logged and treated as empty, so the reported length is then 0.
        if (code == null) {
            Logger.error("Code value is null for %s : %s. Assuming empty code as a workaround.", oe, propName);
            code = "";
        }

        // The two preparation steps must run before anything is appended, because trimAfterMarker
        // cuts at the start marker or at the last closing brace it finds in the buffer.
        final StringBuilder newText = new StringBuilder(text);
        injectMarkers(newText);
        trimAfterMarker(newText);

        final CodeFieldInfo ifInfo = CodeProcessingUtils.getInfo(oe, propName, CompletionStub.genericParamHolder);
        if (ifInfo == null) {
            Logger.error("Couldn't get code field info for %s : %s", oe, propName);
            return null;
        }
        // The header line names the element, its runtime class simple name and the property. For
        // example, it is two slashes followed by e1 (OMEvent) :: action.
        newText.append("// ").append(oe.getName()).append(" (").
                append(oe.getClass().getSimpleName()).append(") :: ").
                append(propName).
                append(CodegenHelpers.NEWLINE);
        // Each branch sets codeOffset to the buffer position where code begins; together with
        // code.length() it forms the returned range.
        final int codeOffset;
        final CodeKind ck = ifInfo.getCodeKind();
        switch (ck) {
            case EXPRESSION:
            case STATEMENTS:
            case TYPE:
            case IMPLEMENTS:
            case ADDITIONAL_EO_CLASS_CODE:
            case CONSTRUCTOR_CODE:
                codeOffset = writeMethod(newText, oe, code, ifInfo);
                break;
            case ADDITIONAL_CLASS_CODE:
                codeOffset = injectAtMarker(newText, oe, code, CodeSection.ADDITIONAL_CLASS_CODE);
                break;
            case IMPORTS:
                codeOffset = injectAtMarker(newText, oe, code, CodeSection.IMPORTS);
                break;
            case CLASS_MEMBERS:
            case UNKNOWN:
                codeOffset = newText.length();
                newText.append(code).append(CodegenHelpers.LINE_BREAK);
                break;
            default: throw new IllegalStateException(String.format("Unsupported code kind: %s", ifInfo));
        }

        // Closes the class body that trimAfterMarker's cut left open.
        newText.append("}").append(CodegenHelpers.NEWLINE);

        return new CompletionInjectionImpl(newText.toString(), codeOffset, code.length());
    }

    /**
     * Reverses the layout injectAtMarker leaves behind, which is marker, commented body, marker,
     * code, marker. When a third marker exists, the code and the third marker are deleted and the
     * body is uncommented. Deletion runs first because it lies after the uncommented range, so
     * markerPos1 and markerPos2 stay valid while the body changes length. With only two markers
     * the area is left unchanged.
     */
    private static void injectMarkers(StringBuilder newText) {
        for (final CodeSection section: CodeSection.values()) {
            final String marker = section.getKeyword();
            final int markerPos1 = newText.indexOf(marker);
            if (markerPos1 >= 0) {
                // Uncomment the marker area body
                final int markerPos2 = newText.indexOf(marker, markerPos1 + 1);
                if (markerPos2 < 0) {
                    Logger.error("Couldn't find closing injection marker: %s", marker);
                } else {
                    final int markerPos3 = newText.indexOf(marker, markerPos2 + 1);
                    if (markerPos3 >= 0) {
                        if (newText.indexOf(marker, markerPos3 + 1) >= 0) {
                            Logger.error("Found unexpected 4th injection marker: %s", marker);
                        }

                        newText.delete(markerPos2 + marker.length(), markerPos3 + marker.length());
                        final int startPos = markerPos1 + marker.length();
                        uncomment(newText, startPos, markerPos2);
                    }
                }
            }
        }
    }

    /**
     * Prefixes each whole line in the range from start to end with two slashes and a space, then
     * replaces the range with the result.
     */
    static void commentOut(StringBuilder sb, int start, int end) {
        StringBuilder sub = new StringBuilder(end - start + 16);
        forEachLine(sb, start, end, l -> sub.append("// " + l));
        sb.replace(start, end, sub.toString());
    }

    /**
     * Strips one leading two-slashes-and-space prefix from each whole line in the range and leaves
     * other lines as they are, which undoes commentOut on the same lines.
     */
    static void uncomment(StringBuilder sb, int start, int end) {
        StringBuilder sub = new StringBuilder(end - start);
        forEachLine(sb, start, end, l -> sub.append(l.startsWith("// ") ? l.substring(3) : l));
        sb.replace(start, end, sub.toString());
    }

    /**
     * Passes each line, from start up to and including its newline match, to action. It stops at
     * end, at a line whose newline runs past end, or when no newline follows, and the last two
     * cases are logged as warnings. An empty range does nothing.
     */
    private static void forEachLine(StringBuilder sb, int start, int end, Consumer<String> action) {
        if (start == end) return;

        int lineStart = start;
        Matcher m = StringUtilities.NL_PATTERN.matcher(sb);
        for(;;) {
            if (m.find(lineStart)) {
                int lineEnd = m.end();
                if (lineEnd > end) {
                    Logger.warning("Skipping unclosed line at position %s..%s", lineStart, lineEnd);
                    break;
                }
                action.accept(sb.substring(lineStart, lineEnd));
                if (lineEnd == end)
                    break;
                lineStart = lineEnd;
            } else {
                Logger.warning("Skipping unclosed line %s..END", lineStart);
                break;
            }
        }
    }

    /**
     * Comments out the existing body between the section's two markers, then inserts code, a
     * LINE_BREAK and a third marker after the second one. The result is marker, commented body,
     * marker, code, marker, and the method returns the position right after the second marker,
     * where code begins.
     */
    private static int injectAtMarker(StringBuilder newText, OMAbstractModelElement oe, String code, CodeSection section) {
        // Under MireMex 8 reaching here is logged as an error, but injection still proceeds.
        if (OMBasicWorkPreferences.isMireMex8()) {
            Logger.error("Looks like code place 'marker' was not registered for %s : %s", oe, section.getLabel());
        }

        final String marker = section.getKeyword();
        final int markerPos1 = newText.indexOf(marker);
        if (markerPos1 < 0) {
            throw new IllegalStateException(String.format("Internal error: Injection marker not found for element %s: %s", oe, marker));
        }

        // Comment out the marker area body
        final int markerPos2 = newText.indexOf(marker, markerPos1 + 1);
        if (markerPos2 < 0) {
            throw new IllegalStateException(String.format("Internal error: Closing injection marker inconsisntenly for the element %s: %s", oe, marker));
        }
        if (newText.indexOf(marker, markerPos2 + 1) >= 0) {
            Logger.error("Found unexpected 3th injection marker: %s", marker);
        }
        commentOut(newText, markerPos1 + marker.length(), markerPos2);

        // Place closing marker after the inserted code
        final int markerPos3 = newText.indexOf(marker, markerPos1 + 1);
        if (markerPos3 < 0) {
            throw new IllegalStateException(String.format("Internal error: Closing injection marker inconsisntenly after commenting-out, for the element %s: %s", oe, marker));
        }

        newText.insert(markerPos3 + marker.length(), new StringBuilder()
                .append(code).append(CodegenHelpers.LINE_BREAK).append(marker).toString());

        return markerPos3 + marker.length();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static int writeMethod(StringBuilder newText, OMAbstractModelElement oe, String code, CodeFieldInfo ifInfo) {
        // Builds a private method named _completion_stub_xjal, made static when the field is in a
        // static context, whose return type and parameters come from the code field info.
        newText.append("private ");
        if (ifInfo.isStaticContext(oe)) {
            newText.append("static ");
        }
        newText.append(ifInfo.getReturnType(oe));
        newText.append(" _completion_stub_xjal(");
        final int paramCountBefore = newText.length();
        // Basic arguments with a null type are skipped, and each written parameter ends with a
        // comma.
        for (final CodeFieldArgument argInfo: (List<CodeFieldArgument>) (List) ifInfo.getBasicArguments()) {
            final String argType = argInfo.getType(oe);
            if (argType != null) {
                newText.append(argType).append(' ').
                        append(argInfo.getName()).append(',');
            }
        }
        for (final ITypedElement argInfo: (List<ITypedElement>) (List) ifInfo.getCustomArguments(oe)) {
            newText.append(argInfo.getType()).append(' ').
                    append(argInfo.getName()).append(',');
        }
        // Comparing the lengths tells whether any parameter was written, so a method with no
        // parameters keeps an empty list.
        if (newText.length() != paramCountBefore)
            newText.setLength(newText.length() - 1); // drop the last comma
        newText.append(") {").append(CodegenHelpers.NEWLINE);
        final int codeOffset;
        final CodeKind ck = ifInfo.getCodeKind();
        // Each kind writes a prefix line before the code and takes codeOffset at the code's first
        // character. For example, an EXPRESSION with code x+1, return type double and no
        // parameters gives private double _completion_stub_xjal() {, then return, x+1, ; and } on
        // successive lines, with codeOffset at x.
        switch (ck) {
            case EXPRESSION:
                newText.append("return").append(CodegenHelpers.NEWLINE);
                codeOffset = newText.length();
                newText.append(code);
                break;
            case STATEMENTS:
            case TYPE:
                codeOffset = newText.length();
                newText.append(code);
                break;
            case IMPLEMENTS: {
                newText.append("class TmpClass_xjal implements ").append(CodegenHelpers.NEWLINE);
                codeOffset = newText.length();
                newText.append(code);
                break;
            }
            case ADDITIONAL_EO_CLASS_CODE: {
                // Assumes the element is an OMEmbeddedObject; any other class here throws
                // ClassCastException.
                final OMEmbeddedObject omeo = (OMEmbeddedObject) oe;
                final String entityType = CommonCodegenUtils.generateEOType(omeo, CompletionStub.genericParamHolder);
                newText.append("new ").append(entityType).append("(getEngine(), this, null) {").append(CodegenHelpers.NEWLINE);
                codeOffset = newText.length();
                newText.append(code).append(CodegenHelpers.LINE_BREAK).append("};").append(CodegenHelpers.NEWLINE);
                break;
            }
            case CONSTRUCTOR_CODE: {
                newText.append("new").append(CodegenHelpers.NEWLINE);
                codeOffset = newText.length();
                newText.append(code);
                break;
            }
            default: throw new IllegalStateException(String.format("Unsupported code kind: %s", ifInfo));
        }
        // The semicolon goes on its own line after the code, so it ends the statement while
        // staying outside the reported code range.
        newText.append(CodegenHelpers.LINE_BREAK).append(";").append(CodegenHelpers.NEWLINE).
                append("}").append(CodegenHelpers.NEWLINE);
        return codeOffset;
    }

    /**
     * If the start marker is present, everything after it is dropped. Otherwise the text is cut at
     * its last closing brace, which removes that brace and all that follows, and the marker is
     * appended. Text without any brace is rejected with a RuntimeException.
     */
    private static void trimAfterMarker(StringBuilder sb) {
        final int startOfRemovedLastLine = sb.indexOf(startMarker);
        if(startOfRemovedLastLine >= 0) {
            sb.setLength(startOfRemovedLastLine + startMarker.length());
        } else {
            // no start marker: cut at the last closing brace and append the marker there
            final int lastClosingBracePosition = sb.lastIndexOf("}");
            if (lastClosingBracePosition >= 0) {
                sb.setLength(lastClosingBracePosition);
                sb.append(startMarker);
            } else {
                throw new RuntimeException("Malformed class text: no '}' found");
            }
        }
    }
}
