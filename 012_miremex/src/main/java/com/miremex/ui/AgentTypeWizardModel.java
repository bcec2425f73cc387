package com.miremex.ui;

import com.miremex.objectmodel.elements.FlowChartsUsage;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What the pages of the new agent type wizard collect: the type's name, its use in flowcharts,
 * its parameters and the agents made of it.
 */
public class AgentTypeWizardModel {

    public final ValueHolder<AgentCreationMode> creationMode = new ValueHolder<>(AgentCreationMode.AGENT_TYPE_ONLY);
    /** Set when the wizard starts at the parameters page. */
    public final ValueHolder<Boolean> skipSetupPages = new ValueHolder<>(false);
    public final ValueHolder<String> agentName;
    public final ValueHolder<FlowChartsUsage> flowChartsUsage = new ValueHolder<>(FlowChartsUsage.ENTITY);
    public final ValueHolder<List<ParameterRow>> parameters = new ValueHolder<>(new ArrayList<>());
    /** The population (or single agent) of the new type, placed in another agent type; null for none. */
    public final ValueHolder<OMEmbeddedObject> agentData = new ValueHolder<>();

    /**
     * @param model the model the type is made in
     */
    public AgentTypeWizardModel(OMModel model, String name) {
        this.agentName = new ValueHolder<>(name);
    }
}
