package com.miremex.ui;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.references.ClassReference;

import java.util.ArrayList;
import java.util.List;

/**
 * The model changes the new agent type wizard makes besides the agent type itself.
 */
public final class AgentTypeCommands {

    private AgentTypeCommands() {
    }

    /**
     * The agents of the new type: the population (or single agent) given is made of the new type
     * and added to the agent type that holds it. None when no agents are made.
     */
    public static List<ICommand> createDataCommands(OMActiveObjectClass agentClass, OMEmbeddedObject agents, OMModel model) {
        List<ICommand> commands = new ArrayList<>();
        if (agents != null) {
            agents.setAocReference(new ClassReference<>(agentClass));
            commands.add(PropertyChangeCommandFactory.createCreateCommand((IContainer) agents.getParent(), agents));
        }
        return commands;
    }

    /**
     * A type made alone ({@link AgentCreationMode#AGENT_TYPE_ONLY}, the only mode) replaces no
     * agent of the model, so there is nothing to remove: null.
     */
    public static ICommand createRemoveDefaultAgentCommand(AgentTypeWizardModel wizardModel) {
        return null;
    }
}
