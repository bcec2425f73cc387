/*
 * Supplies the stub writer for traffic lights, the unmodified
 * CodegenHelpers.engineClassDescriptor() result.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.markup.road.OMTrafficLight;

public class TrafficLightStubProvider implements StubProvider<OMTrafficLight> {
    @Override
    public CodeWriter<OMTrafficLight> createGenerator() {
        return CodegenHelpers.engineClassDescriptor();
    }
}
