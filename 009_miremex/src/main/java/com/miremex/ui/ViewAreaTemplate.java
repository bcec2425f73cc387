/*
 * Gives view areas the same engine class descriptor from CodegenHelpers that transitions and agent
 * links use.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.shapes.OMViewArea;

import static com.miremex.ui.CodegenHelpers.engineClassDescriptor;

public class ViewAreaTemplate implements StubProvider<OMViewArea>
{
    @Override
    public CodeWriter<OMViewArea> createGenerator()
    {
        return engineClassDescriptor();
    }

}
