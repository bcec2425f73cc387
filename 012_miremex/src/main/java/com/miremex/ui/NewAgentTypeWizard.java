/*
 * Collects a new agent type's settings across wizard pages into an AgentTypeWizardModel, then
 * turns them into model commands. performFinish stores every page's values, except the parameters
 * page, into the wizard model. createCommands then builds the agent class and its parameters, plus
 * any options lists the parameters need, and returns the commands. The commands create them, apply
 * the agent data and may remove the default agent. createCommands should follow finishing, since
 * it reads the stored values.
 */
package com.miremex.ui;

import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.FlowChartsUsage;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMFolder;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.options.OMOption;
import com.miremex.objectmodel.elements.options.OMOptionsList;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.util.MutablePair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;

public class NewAgentTypeWizard extends Wizard {

    private OMModel model;
    private OMFolder folder;
    private AgentTypeWizardModel wizardModel;

    /**
     * Options lists made during one createCommands call; optionsListNames keeps one list from
     * being created twice for the same name.
     */
    private List<OMOptionsList> createdOptionsLists = new ArrayList<>();
    private Set<String> optionsListNames = new HashSet<>();

    /**
     * On each page turn the target page stores its values into the shared wizard model.
     */
    private IPageChangingListener pageChangingListener = new IPageChangingListener() {
        @Override
        public void handlePageChanging(PageChangingEvent event) {
            ((AgentTypeWizardPage)event.getTargetPage()).storeValues();
        }
    };

    public NewAgentTypeWizard(OMModel newModel, OMFolder folder, String name) {
        setWindowTitle(Messages.NewAgentTypeWizard_Title);
        wizardModel = new AgentTypeWizardModel(newModel, name);
        // This wizard always creates only the agent type.
        wizardModel.creationMode.setValue(AgentCreationMode.AGENT_TYPE_ONLY);
        model = newModel;
        this.folder = folder;
    }

    @Override
    public void addPages() {
        // When skipSetupPages is true, only the parameters and finish pages are added.
        if (!wizardModel.skipSetupPages.getValue()) {
            this.addPage(new AgentTypeModePage(wizardModel));
            this.addPage(new AgentTypeAnimationPage(wizardModel));
        }
        addPage(new AgentTypeParametersPage(wizardModel));
        addPage(new AgentTypeFinishPage(wizardModel));

        // Relies on the container being a WizardDialog, which is the class that accepts
        // page-changing listeners.
        WizardDialog container = (WizardDialog)getContainer();
        container.addPageChangingListener(pageChangingListener);
    }

    @Override
    public boolean performFinish() {
        AgentTypeWizardPage currentPage = (AgentTypeWizardPage) getContainer().getCurrentPage();

        for (IWizardPage page : getPages()) {
            if (!(page instanceof AgentTypeParametersPage)) {
                AgentTypeWizardPage gridPage = (AgentTypeWizardPage)page;
                gridPage.storeValues();
            }
        }

        return true;
    }

    /**
     * Order matters: addParameters fills createdOptionsLists, so it must run before the loop that
     * adds their create commands.
     */
    public List<ICommand> createCommands(){
        List<ICommand> commands = new ArrayList<ICommand>();
        OMActiveObjectClass agentClass = createAgentClass();
        addParameters(agentClass);
        commands.addAll(AgentTypeCommands.createDataCommands(agentClass, wizardModel.agentData.getValue(), model));
        commands.add(PropertyChangeCommandFactory.createCreateCommand(model, agentClass));

        for (OMOptionsList optionsList : createdOptionsLists) {
            commands.add(PropertyChangeCommandFactory.createCreateCommand(model, optionsList));
        }

        // Added last, and only when a command is returned.
        ICommand removeDefaultAgentCmd = AgentTypeCommands.createRemoveDefaultAgentCommand(wizardModel);

        if (removeDefaultAgentCmd != null) {
            commands.add(removeDefaultAgentCmd);
        }

        return commands;
    }

    private OMActiveObjectClass agentClass;
    /**
     * Null until createCommands has run; after that it holds the class that the last call created.
     */
    public OMActiveObjectClass getAgentClass() {
        return agentClass;
    }

    private OMActiveObjectClass createAgentClass() {
        agentClass = (OMActiveObjectClass)OM8.newAME(OMActiveObjectClass.class, model);
        agentClass.setName(wizardModel.agentName.getValue());
        agentClass.setFlowChartsUsage(wizardModel.flowChartsUsage.getValue());
        agentClass.getAgentProperties().setRotateAnimationVertically(wizardModel.flowChartsUsage.getValue() == FlowChartsUsage.RAIL_CAR);
        agentClass.setFolder(folder);
        return agentClass;
    }

    private void addParameters(OMActiveObjectClass agentClass) {
        // Parameters stack in one column at x 50, each 50 pixels below the last: the first at y
        // 50, the second at y 100.
        int x = 50, y = 0;
        List<ParameterRow> constants = wizardModel.parameters.getValue();
        List<OMParameter> params = new ArrayList<OMParameter>();
        for (ParameterRow constant : constants) {
            OMParameter parameter = (OMParameter) ElementFactory.createChild(OMParameter.class, agentClass);
            parameter.setName(constant.getName());
            String type = constant.getType();
            String optionsListName = ensureOptionsList(constant);
            // A row with an options list gets that list's name as its type in place of the row's
            // own type.
            if (optionsListName != null) {
                type = optionsListName;
            }
            parameter.setType(type);
            UnitType ut = constant.getUnitType();
            parameter.setUnitType(ut);
            IUnitEnum uv = constant.getUnit();
            parameter.setUnitOfValue(uv);

            parameter.setX(x);
            y += 50;
            parameter.setY(y);

            ICodeValue cv = null;
            // Without units the default is plain code, with null turned into an empty string; with
            // units the value is paired with the unit.
            if (ut == UnitType.NONE){
                cv = new CodeValue(constant.getDefaultValue() == null ? "" : constant.getDefaultValue());
            } else {
                cv = new CodeUnitValue(constant.getDefaultValue(), uv);
            }
            parameter.setDefaultValue(cv);
            params.add(parameter);
            agentClass.addModelElement(parameter);
        }
    }

    /**
     * Returns the name of the options list a row needs, creating the list only when neither the
     * model nor an earlier row in this wizard has one. A row without a descriptor returns null.
     * For example, two rows that both name Colors, which the model lacks, get one new list and the
     * type Colors.
     */
    private String ensureOptionsList(ParameterRow row) {
        OptionsListDescriptor optionsListValueDesc = row.getOptionsListDescriptor();
        if (optionsListValueDesc == null) {
            return null;
        }

        String optionsListName = optionsListValueDesc.getName();

        OMOptionsList optionsList = (OMOptionsList) ModelUtilities.findByName(model.getOptionsLists(), optionsListName);

        // A list already in the model is reused as is; no new list or command is made.
        if (optionsList != null) {
            return optionsListName;
        }

        // Only the first row with a given name builds the list, with one option per pair named by
        // the pair's first value. Later rows just return the name.
        if (optionsListNames.add(optionsListName)) {
            optionsList = (OMOptionsList) ElementFactory.create(OMOptionsList.class);
            optionsList.setName(optionsListName);
            for (MutablePair<String, String> item : row.getOptions()) {
                String key = item.getFirst();
                OMOption option = (OMOption)OM8.newAME(OMOption.class, optionsList);
                option.setName(key);
                optionsList.addModelElement(option);
            }
            createdOptionsLists.add(optionsList);
        }


        return optionsListName;
    }

    public AgentTypeWizardModel getWizardModel() {
        return wizardModel;
    }
}
