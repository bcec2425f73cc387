/*
 * Supplies the stub writer for ports, the unmodified CodegenHelpers.engineClassDescriptor()
 * result.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.ports.OMPort;

public class PortStubProvider implements StubProvider<OMPort> {
    @Override
    public CodeWriter<OMPort> createGenerator() {
        return CodegenHelpers.engineClassDescriptor();
    }
}
