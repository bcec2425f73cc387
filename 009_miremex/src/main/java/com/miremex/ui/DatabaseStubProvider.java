/*
 * Supplies the stub writer for databases, the unmodified result of
 * CodegenHelpers.engineClassDescriptor().
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.connectivity.OMDatabase;

public class DatabaseStubProvider implements StubProvider<OMDatabase> {
    @Override
    public CodeWriter<OMDatabase> createGenerator() {
        return CodegenHelpers.engineClassDescriptor();
    }
}
