package com.miremex.ui;

import com.miremex.objectmodel.metadata.annotation.CodeKind;

import static com.miremex.ui.CodegenHelpers.injectionComment;

/**
 * Sections of generated code. Each section has a {@link CodeKind}, a label, a marker keyword
 * built from the label, and a {@link CodeWriter} that writes that marker.
 */
public enum CodeSection
{
    /**
     * Class body
     */
    ADDITIONAL_CLASS_CODE(CodeKind.ADDITIONAL_CLASS_CODE, "Additional Code"),

    /**
     * Section for import statements
     */
    IMPORTS(CodeKind.IMPORTS, "Import");


    /**
     * The keyword comes from the label, and the template writes exactly that keyword. So the
     * marker written and the marker looked up always match.
     */
    CodeSection(CodeKind codeKind, String label)
    {
        this.codeKind = codeKind;
        this.label = label;
        this.keyword = injectionComment(label);
        this.template = new FixedText(keyword);
    }

    /**
     * @return CodeKind of this section
     */
    public CodeKind getCodeKind() {
        return codeKind;
    }

    /**
     * Text to use in the section marker comment
     */
    public String getLabel() {
        return label;
    }

    public String getKeyword()
    {
        return keyword;
    }

    /**
     * The template writes only this section's fixed marker keyword. It is built once per constant
     * and shared.
     */
    public CodeWriter<Object> getTemplate()
    {
        return template;
    }



    private final CodeKind codeKind;
    private final String label;
    private final String keyword;
    private final CodeWriter<Object> template;
}
