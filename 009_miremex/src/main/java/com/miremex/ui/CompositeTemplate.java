/*
 * Combines several writers into one, running each in array order on the same element and
 * destination.
 */
package com.miremex.ui;

import com.miremex.engine.UtilitiesArray;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

public class CompositeTemplate<T extends OMAbstractModelElement> extends ElementDescriber<T>
{

    @SafeVarargs
    public CompositeTemplate(CodeWriter<? super T>... templates)
    {
        // The array is stored as passed, not copied.
        this.templates = templates;
    }

    @Override
    protected void write(
        T element,
        StringBuilder destination,
        CodeWriter<OMAbstractModelElement> codeWriter)
    {
        for (CodeWriter<? super T> t: templates)
        {
            t.write(element, destination, codeWriter);
        }
    }

    /**
     * New writers go after the existing ones, so their text is written later in the output.
     */
    public void addTemplates(CodeWriter<? super T>... more)
    {
        templates = UtilitiesArray.concatenateArrays(templates, more);
    }

    private CodeWriter<? super T>[] templates;
}
