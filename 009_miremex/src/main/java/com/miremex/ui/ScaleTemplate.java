/*
 * Writes each scale as a public static final field of type Scale with the description and the
 * static element annotation; being final, it also gets the default value FieldTemplate picks for
 * that type.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.markup.OMScale;

import static com.miremex.ui.CodeGenUtils.alwaysTrue;
import static com.miremex.ui.CodeGenUtils.publicAccessGetter;
import static com.miremex.ui.CodegenHelpers.STATIC_ELEMENT_ANNOTATION;

public class ScaleTemplate implements StubProvider<OMScale>
{
    @Override
    public CodeWriter<OMScale> createGenerator()
    {
        return new FieldTemplate<OMScale>(scale -> "Scale", publicAccessGetter)
            .setStaticTest(alwaysTrue)
            .setFinalTest(alwaysTrue)
            .useDescription()
            .setParts(STATIC_ELEMENT_ANNOTATION);
    }

}
