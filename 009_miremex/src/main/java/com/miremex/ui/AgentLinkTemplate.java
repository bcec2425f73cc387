/*
 * Gives agent link elements the shared engine class descriptor from CodegenHelpers as their stub
 * generator.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.OMAgentLink;

public class AgentLinkTemplate implements StubProvider<OMAgentLink>
{
    @Override
    public CodeWriter<OMAgentLink> createGenerator()
    {
        return CodegenHelpers.engineClassDescriptor();
    }

}
