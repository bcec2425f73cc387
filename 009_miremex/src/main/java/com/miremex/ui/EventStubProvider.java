/*
 * Supplies the stub writer for events, the unmodified CodegenHelpers.engineClassDescriptor()
 * result.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.event.OMEvent;

public class EventStubProvider implements StubProvider<OMEvent> {
    @Override
    public CodeWriter<OMEvent> createGenerator() {
        return CodegenHelpers.engineClassDescriptor();
    }
}
