/*
 * Supplies the stub writer for analysis data elements: a described FieldTemplate whose first
 * function gives the element's engine class simple name, with a public-access getter.
 */
package com.miremex.ui;

import com.miremex.codegen.EngineClassNames;
import com.miremex.objectmodel.elements.graphical.analysis.data.OMAbstractDataElement;

public class DataElementStubProvider implements StubProvider<OMAbstractDataElement> {
    @Override
    public CodeWriter<OMAbstractDataElement> createGenerator() {
        return new FieldTemplate<>(EngineClassNames::getEngineClassSimpleName,
                CodeGenUtils.publicAccessGetter)
                .useDescription();
    }
}
