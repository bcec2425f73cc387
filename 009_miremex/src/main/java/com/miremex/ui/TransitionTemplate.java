/*
 * Gives transitions the same engine class descriptor from CodegenHelpers that agent links and view
 * areas use.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.statechart.OMTransition;

import static com.miremex.ui.CodegenHelpers.engineClassDescriptor;

public class TransitionTemplate implements StubProvider<OMTransition>
{
    @Override
    public CodeWriter<OMTransition> createGenerator()
    {
        return engineClassDescriptor();
    }
}
