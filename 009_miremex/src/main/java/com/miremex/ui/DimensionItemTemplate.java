package com.miremex.ui;

import com.miremex.objectmodel.elements.dimension.OMDimensionItem;

import static com.miremex.ui.CodeGenUtils.alwaysTrue;
import static com.miremex.ui.CodeGenUtils.intTypeGetter;
import static com.miremex.ui.CodeGenUtils.publicAccessGetter;
import static com.miremex.ui.CodegenHelpers.STATIC_ELEMENT_ANNOTATION;

/**
 * Template that writes code scaffold for {@link OMDimensionItem}.
 * See {@link ModelDimensionTemplate} for details of where item ends up in the generated code
 */
public class DimensionItemTemplate implements StubProvider<OMDimensionItem>
{
    @Override
    public CodeWriter<OMDimensionItem> createGenerator()
    {
        // An item becomes a public static final int field with the static element annotation.
        // Being final, it gets a default-value initializer. Unlike most templates, it writes no
        // description.
        return new FieldTemplate<OMDimensionItem>(intTypeGetter, publicAccessGetter)
            .setStaticTest(alwaysTrue)
            .setFinalTest(alwaysTrue)
            .setParts(STATIC_ELEMENT_ANNOTATION);
    }
}
