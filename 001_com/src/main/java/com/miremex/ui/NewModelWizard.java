package com.miremex.ui;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.Wizard;

/**
 * The new agent wizard: an agent type, plain or from a template (with its parameters and their options lists), and
 * optionally a population of it in the model's top-level agent type. The commands that make them are built when
 * the wizard has finished.
 */
public class NewModelWizard extends Wizard {

	private final AgentCreationModel modelData;
	private ActiveObjectClass createdClass;

	/**
	 * @param limitsPrefix the prefix of the edition's limit messages (the limits are checked by the caller)
	 */
	public NewModelWizard(Model model, String limitsPrefix) {
		setWindowTitle(ActionStrings.newAgent);
		modelData = new AgentCreationModel(model, ModelUtilities.getRootAOCCandidate(model), DatabaseStrings.defaultAgentTypeName);
	}

	@Override
	public void addPages() {
		addPage(new NewAgentPage(modelData));
	}

	@Override
	public boolean performFinish() {
		return true;
	}

	public AgentCreationModel getModelData() {
		return modelData;
	}

	/**
	 * @return the commands that add the agent type, the options lists its parameters need and the population with
	 *         its presentation
	 */
	public List<ICommand> buildCommands() {
		// based on a table: the type with the table's columns and a population loading from the table
		boolean basedOnTable = modelData.basedOnTable.getValue();
		if (basedOnTable) {
			modelData.prepareEmbeddedObject();
		}
		createdClass = basedOnTable ? modelData.createdClass.getValue() : EmbeddedObjectWizardHelper.createActiveObjectClass(modelData);
		List<ICommand> commands = new ArrayList<>();
		commands.add(PropertyChangeCommandFactory.createCreateCommand(modelData.getModel(), createdClass));
		if (!basedOnTable) {
			commands.addAll(EmbeddedObjectWizardHelper.createParameterCommands(modelData, createdClass));
		}
		ActiveObjectClass parent = modelData.getParentClass();
		if (modelData.creationMode.getValue() == ModelType.POPULATION && parent != null) {
			EmbeddedObject population = basedOnTable ? modelData.embeddedObject.getValue()
					: EmbeddedObjectWizardHelper.createEmbeddedObject(modelData, createdClass);
			commands.add(PropertyChangeCommandFactory.createCreateCommand(parent, population));
			commands.add(EmbeddedObjectWizardHelper.createPresentationCommand(population, parent));
		}
		return commands;
	}

	/** @return the agent type made by the last {@link #buildCommands()} */
	public ActiveObjectClass getCreatedClass() {
		return createdClass;
	}
}
