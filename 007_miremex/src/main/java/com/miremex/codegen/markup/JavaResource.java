package com.miremex.codegen.markup;

import com.miremex.codegen.GenerationMode;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * The Java file of a model element in one generation mode (the model's own file is its hyper
 * arrays class, see AbstractModelWorkSupport).
 */
public class JavaResource extends AbstractJavaResource {

    public JavaResource(OMAbstractModelElement primaryElement, String customSourceFileName, GenerationMode generationMode) {
        super(primaryElement, customSourceFileName, generationMode);
    }

    /** It holds nothing beyond its final fields. */
    @Override
    public void dispose() {
    }
}
