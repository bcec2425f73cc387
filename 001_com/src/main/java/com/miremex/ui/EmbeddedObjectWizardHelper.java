/*
 * Static helpers for an agent-creation wizard that build model elements from an
 * AgentCreationModel: the agent class, the embedded object that instantiates it, that object's
 * parameters, the options lists and custom distributions those parameters use, a presentation, a
 * database import command and a copy of a palette shape. Some changes are applied directly to
 * element objects, but new options lists, distributions, resources, presentations and imports come
 * back as ICommand objects that the caller must run. Within one parameter pass, a names list and a
 * commands list are threaded through createOptionsListIfNeeded and createCustomDistribution. This
 * lets a list queued for one descriptor be reused, and found, by later ones. For a given
 * descriptor, createOptionsListIfNeeded must run before createCustomDistribution, because the
 * distribution looks its list up among the queued commands.
 */
package com.miremex.ui;

import com.miremex.MireMexCorePlugin;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.database.DatabaseImportSettings;
import com.miremex.graphics3d.Renderer;
import com.miremex.graphics3d.RendererRegistry;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.CreateCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.FlowChartsUsage;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.ParamNameValue;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.CustomDistribution;
import com.miremex.objectmodel.elements.graphical.CustomDistributionOptionValue;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectInitializationType;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.options.Option;
import com.miremex.objectmodel.elements.options.OptionsList;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.resources.ResourceManager;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.FileUtils;
import com.miremex.util.IdGenerator;
import com.miremex.util.MutablePair;
import com.miremex.views.modeltree.commands.CloneCreator;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.PlatformUI;

public class EmbeddedObjectWizardHelper {

    /**
     * Copies the files that srcElem uses from the source model's folder into the destination
     * model's resource manager. It does nothing when srcModel is null or the element has no
     * resources. An IOException is logged and shown in an error dialog rather than rethrown, so
     * the caller carries on without the files.
     */
    public static void copyResourceFiles(Model srcModel, Model destModel, AbstractModelElement srcElem) {
        try {
            if (srcModel != null && ResourceManager.hasResources(srcElem)) {
                destModel.getResourceManager().copyFilesFromAME(srcModel.getModelFolder(), srcElem);
            }
        } catch (IOException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
            MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), ErrorMessages.errorDialogTitle,
                    ErrorMessages.resourceCopyFailed + e.getMessage());
        }
    }

    /**
     * Prepares the palette item's first child as a template and then clones it into
     * activeObjectClass. The template itself is modified first (moved to the origin, scaling
     * settings, class dimensions), so the clone inherits those edits. It returns only the
     * resource-creation commands. The clone has already been added to its container directly.
     */
    public static List<ICommand> cloneElementCommands(ActiveObjectClass activeObjectClass, ActiveObjectPaletteItem paletteItem, Model newParentModel) {

        // A missing palette item yields an immutable empty list, and nothing is cloned.
        if (paletteItem == null) {
            return Collections.emptyList();
        }
        AbstractModelElement child = paletteItem.getFirstChildElement();
        // Resetting to (0,0) places the copied shape at the origin of the agent's own coordinates.
        if (child instanceof AbstractGraphicalElement) {
            ((AbstractGraphicalElement) child).setX(0);
            ((AbstractGraphicalElement) child).setY(0);

            if (child instanceof Object3D || child instanceof Group) {
                // Collects the Object3D elements that ModelUtilities finds for the child, so a
                // Group is handled through the 3D objects it yields.
                List<Object3D> objects3D = ModelUtilities.get3DObjects(Arrays.asList(child));
                if (isAutoScaleEnabled()) {
                    objects3D.forEach(d -> d.setAutoScale(true));
                } else {
                    // With auto-scaling off, code fields of Group elements that call getScale()
                    // are cleared. The \b boundary means "obj.getScale()" matches, but
                    // "mygetScale()" does not.
                    ModelUtilities.eraseCodeFields(Arrays.asList(child),
                            el -> el instanceof Group,
                            Pattern.compile("\\bgetScale\\(\\)"));
                }
                // Each 3D object with a valid renderer overwrites all three class dimensions, so
                // with several objects the last valid one decides the result.
                objects3D.forEach(it -> updateDimensionsFromRenderer(activeObjectClass, it));
            }
        }
        // Files are copied from the template's own model folder; when the template has no model,
        // copyResourceFiles skips the copy.
        copyResourceFiles(child.getModel(), newParentModel, child);

        AbstractModelElement newChild = child.clone();
        ObjModelUtils.getTargetContainerFor(activeObjectClass, newChild).addModelElement(newChild);

        // CloneCreator rebinds the clone's resource references to newParentModel and collects the
        // commands that create the resource elements it needs.
        CloneCreator creator = new CloneCreator();
        creator.handleResourceReferences(newParentModel, newChild);
        List<ICommand> cmds = creator.getNewResourceCreationCommands();

        return cmds;
    }

    /**
     * Reads the rendered size of the object's 3D file, resolved to an absolute path, along its
     * axis order and scale. Each extent is divided by the class's scale, converted from the class
     * length units to meters and rounded to 3 places. For example, with meter units and a scale of
     * 10, a size[0] of 250 gives a length of "25.0" meters. Indexes 0, 1 and 2 become length,
     * width and height.
     */
    private static void updateDimensionsFromRenderer(ActiveObjectClass aoc, Object3D object3D) {
        Renderer renderer = RendererRegistry.getRendererForFile(FileUtils.makeAbsoluteFileName(object3D.getFileName(), object3D.getModel()));
        // With no renderer, or an invalid one, the class dimensions are left unchanged.
        if (renderer != null && renderer.isValid()) {
            double[] size = renderer.getSizes(object3D.getAxisOrder().ordinal(), ScaleUtilities.getObject3DScale(object3D));
            LengthUnits lengthUnits = aoc.getScale().getLengthUnits();
            double scale = aoc.getScale().getScale();
            double length = lengthUnits.convertTo(size[0] / scale, LengthUnits.METER);
            double width = lengthUnits.convertTo(size[1] / scale, LengthUnits.METER);
            double height = lengthUnits.convertTo(size[2] / scale, LengthUnits.METER);

            length = NumberUtils.round(length, 3);
            width = NumberUtils.round(width, 3);
            height = NumberUtils.round(height, 3);

            aoc.getDimensionProperties().setLength(new CodeUnitValue(String.valueOf(length), LengthUnits.METER));
            aoc.getDimensionProperties().setWidth(new CodeUnitValue(String.valueOf(width), LengthUnits.METER));
            aoc.getDimensionProperties().setHeight(new CodeUnitValue(String.valueOf(height), LengthUnits.METER));
        }
    }

    /**
     * Both "always" and "prompt" count as enabled here, and no prompt is shown. Any other stored
     * string, including an empty or unset one, disables auto-scaling.
     */
    private static boolean isAutoScaleEnabled() {
        String autoScalePref = MireMexPreferences.getPreferenceStore().getString("MireMex.AutoScaleObject3D");
        return "always".equals(autoScalePref) || "prompt".equals(autoScalePref);
    }

    /**
     * Builds the import command only when a table was imported and the user chose to use it.
     * Otherwise it returns null, and it also returns null when creating the command throws
     * SQLException (which is logged). It mutates the shared import settings so that only the
     * chosen table remains.
     */
    public static ICommand createDatabaseImportCommand(AgentCreationModel creationModel) {
        ICommand dbImportSettingsCommand = null;
        if (creationModel.importedTable.getValue() != null && creationModel.databaseChoice.getValue() == DatabaseChoice.USE_IMPORTED_TABLE) {
            DatabaseImportSettings dbImportSettings = creationModel.getDatabaseImport().getImportSettings();
            // Iterating over a copy of the key set lets entries be removed from the map during the
            // loop without a ConcurrentModificationException.
            Set<DatabaseTable> tables = new HashSet<>(dbImportSettings.getTableSettings().keySet());
            for (DatabaseTable table : tables) {
                // The comparison uses identity, so only the exact table instance held in
                // importedTable is kept.
                if (table != creationModel.importedTable.getValue()) {
                    dbImportSettings.getTableSettings().remove(table);
                }
            }
            try {
                dbImportSettingsCommand = creationModel.getDatabaseImport().createImportCommand(dbImportSettings);
            } catch (SQLException e) {
                ErrorHandlingUtils.log(e);
            }
        }
        return dbImportSettingsCommand;
    }

    /**
     * For each descriptor, builds the value that the embedded object passes for that parameter.
     * Unless parameters are skipped, it also adds a Parameter with that name to the embedding
     * class. The returned commands create any options lists and custom distributions that were
     * needed. They must be executed for the distribution names used in the values to exist.
     */
    public static List<ICommand> createEmbeddedObjectParameters(AgentCreationModel creationModel, ActiveObjectClass embeddingActiveObjectClass, EmbeddedObject embeddedObject, Supplier<Integer> distributionVerticalIndexSupplier) {
        // Names of options lists queued in this call, so two descriptors that share a list name
        // queue it only once.
        List<String> createdOptionsListNames = new ArrayList<>();
        String value = "";
        String unitOfValue;
        String delimiter = "_";
        // Parameters are stacked in a column at x=50. yPos grows before each one, so the first
        // three land at y=50, 100 and 150.
        int xPos = 50;
        int yPos = 0;
        List<ParameterDescriptor> parameterDescriptors = creationModel.parameters.getValue();
        List<ParamNameValue> values = new ArrayList<>();
        List<ICommand> commands = new ArrayList<>();
        for (ParameterDescriptor descriptor : parameterDescriptors) {
            // For example, embedded object "trucks" and descriptor "speed" give "trucks_speed_".
            // This prefix names the distribution.
            String prefix = embeddedObject.getName() + delimiter + descriptor.getName() + delimiter;
            String parameterName = descriptor.getName();
            value = "";
            unitOfValue = null;
            switch (descriptor.getValueSource()) {
                case NONE:
                    String defaultValue = descriptor.getDefaultValue();
                    value = (defaultValue != null ? defaultValue : "");
                    break;
                // For option lists, unitOfValue carries the options list name, which
                // createParameter uses as the parameter type.
                case OPTION_LIST:
                    unitOfValue = createOptionsListIfNeeded(creationModel.getModel(), descriptor, createdOptionsListNames, commands);
                    value = descriptor.getDefaultValue();
                    break;
                // The value becomes a call to the distribution, for example
                // "trucks_speed_distribution()" if that name is free. It is an empty string when
                // the descriptor holds no distribution.
                case CUSTOM_DISTRIBUTION:
                    unitOfValue = createOptionsListIfNeeded(creationModel.getModel(), descriptor, createdOptionsListNames, commands);
                    CustomDistribution cd = createCustomDistribution(creationModel, descriptor, creationModel.getParentClass(),
                            embeddedObject, unitOfValue, prefix, distributionVerticalIndexSupplier, commands);
                    value = (cd != null ? (cd.getName() + "()") : "");
                    break;
                case SINGLE_AGENT:
                    String defaultValue2 = descriptor.getDefaultValue();
                    value = (defaultValue2 != null ? defaultValue2 : "");
                    break;
                case EXPRESSION:
                    String defaultValue3 = descriptor.getDefaultValue();
                    value = (defaultValue3 != null ? defaultValue3 : "");
                default:
                    break;
            }
            ICodeValue parameterValue = null;
            // Values are wrapped with the descriptor's unit unless its unit type is NONE.
            if (descriptor.getUnitType() == UnitType.NONE) {
                parameterValue = new CodeValue(value);
            } else {
                parameterValue = new CodeUnitValue(value, descriptor.getUnit());
            }
            values.add(new ParamNameValue(parameterName, parameterValue, null));
            // When skipParameters is true, only the values on the embedded object are set and no
            // Parameter elements are created.
            if (!creationModel.skipParameters.getValue().booleanValue()) {
                yPos += 50;
                // The class parameter gets an empty default; the real value travels on the
                // embedded object.
                Parameter parameter = createParameter(embeddingActiveObjectClass, xPos, yPos, descriptor, unitOfValue, prefix, "");
                embeddingActiveObjectClass.addModelElement(parameter);
            }
        }
        embeddedObject.setParamNameValues(new ArrayList<>(values));
        return commands;
    }

    /**
     * Creates an instance of embeddedObjectClass with a fresh id. It is replicated only in
     * POPULATION mode. It starts empty, or with populationSize as its replication code (for
     * example 100 becomes "100"). It is part of the environment unless the mode is
     * AGENT_TYPE_ONLY.
     */
    public static EmbeddedObject createEmbeddedObject(AgentCreationModel creationModel, ActiveObjectClass embeddedObjectClass) {
        EmbeddedObject eo = new EmbeddedObject(new ClassReference(embeddedObjectClass));
        eo.setId(IdGenerator.getId());
        eo.setReplicatedFlag(creationModel.creationMode.getValue() == ModelType.POPULATION);
        if (creationModel.createEmpty.getValue()) {
            eo.setInitializationType(EmbeddedObjectInitializationType.EMPTY);
        } else {
            eo.setInitializationType(EmbeddedObjectInitializationType.SPECIFIED_NUMBER);
            eo.setReplicationCode(new CodeValue(String.valueOf(creationModel.populationSize.getValue())));
        }
        eo.setName(creationModel.className.getValue());
        eo.setParent(creationModel.getParentClass());
        eo.setLabel(new Label(eo));
        eo.setInEnvironment(creationModel.creationMode.getValue() != ModelType.AGENT_TYPE_ONLY);
        return eo;
    }

    /**
     * Adds parameters to the agent class itself, each holding the descriptor's default value, and
     * queues options lists as needed. Unlike createEmbeddedObjectParameters, it creates no
     * distributions, and it checks for existing lists in the parent class's model. The prefix it
     * computes uses the lower-cased class name.
     */
    public static List<ICommand> createParameterCommands(AgentCreationModel creationModel, ActiveObjectClass parameterObject) {
        List<String> createdOptionsListNames = new ArrayList<String>();
        String unitOfValue;
        String delimiter = "_";
        int xPos = 50;
        int yPos = 0;
        List<ParameterDescriptor> parameterDescriptors = creationModel.parameters.getValue();
        List<ICommand> commands = new ArrayList<>();
        for (ParameterDescriptor descriptor : parameterDescriptors) {
            String prefix = parameterObject.getName().toLowerCase() + delimiter + descriptor.getName() + delimiter;
            unitOfValue = createOptionsListIfNeeded(creationModel.getParentClass().getModel(), descriptor, createdOptionsListNames,
                    commands);
            if (!creationModel.skipParameters.getValue().booleanValue()) {
                yPos += 50;
                Parameter parameter = createParameter(parameterObject, xPos, yPos, descriptor, unitOfValue, prefix,
                        descriptor.getDefaultValue());
                parameterObject.addModelElement(parameter);
            }
        }
        return commands;
    }

    /**
     * Builds a Parameter at the given position with the given default text. Option-list parameters
     * take the options list name as their type when one is known; otherwise the descriptor's type
     * text is kept. The unit type and unit come from the descriptor.
     */
    private static Parameter createParameter(ActiveObjectClass parentObject, int xPos, int yPos, ParameterDescriptor descriptor, String unitOfValue, String prefix, String value) {
        Parameter parameter = (Parameter) ElementFactory.createElement(Parameter.class, parentObject);
        parameter.setName(descriptor.getName());
        String type = descriptor.getType();
        if (type.equals(ParameterType.OPTION_LIST.getText()) && unitOfValue != null) {
            // An option list parameter takes the options list name as its type
            type = unitOfValue;
        }
        parameter.setType(type);
        parameter.setX(xPos);
        parameter.setY(yPos);
        UnitType unitType = descriptor.getUnitType();
        IUnitEnum unitEnum = descriptor.getUnit();
        parameter.setUnitType(unitType);
        ICodeValue codeValue;
        if (unitType == UnitType.NONE) {
            codeValue = new CodeValue(value);
        } else {
            codeValue = new CodeUnitValue(value, unitEnum);
        }
        parameter.setDefaultValue(codeValue);
        parameter.setUnitOfValue(unitEnum);
        return parameter;
    }

    /**
     * Appended to the prefix, for example giving "trucks_speed_distribution", before
     * getFreeElementName makes it unique within the class.
     */
    private static final String DISTRIBUTION_SUFFIX = "distribution";

    /**
     * Finds the options list named paramValue, first in the model and then among the
     * CreateCommands queued earlier in this pass, since queued lists are not yet in the model. It
     * then turns the descriptor's own distribution object into a private element of parentObject
     * and queues its creation. It returns null, queuing nothing, when the descriptor has no
     * distribution.
     */
    private static CustomDistribution createCustomDistribution(AgentCreationModel creationModel, ParameterDescriptor descriptor, ActiveObjectClass parentObject,
                                                               EmbeddedObject embeddedObject, String paramValue, String prefix, Supplier<Integer> distributionVerticalIndexSupplier, List<ICommand> commands) {
        OptionsList ol = creationModel.getModel().findOptionsList(paramValue);
        if (ol == null) {
            // If several queued lists shared the name, the last one would win;
            // createOptionsListIfNeeded queues each name only once per call.
            for (ICommand command : commands) {
                if (command instanceof CreateCommand) {
                    AbstractModelElement createdModelElement = ((CreateCommand) command).getElementInstance();
                    if (createdModelElement instanceof OptionsList) {
                        OptionsList createdOptionsList = (OptionsList) createdModelElement;
                        if (createdOptionsList.getName().equals(paramValue)) {
                            ol = createdOptionsList;
                        }
                    }
                }
            }
        }
        // Create option values.
        List<CustomDistributionOptionValue> values = createOptionValues(descriptor, ol);
        CustomDistribution cd = descriptor.getDistribution();
        if (cd == null) {
            return null;
        }
        // Create distribution.
        cd.setName(parentObject.getFreeElementName(prefix + DISTRIBUTION_SUFFIX));
        cd.setX(embeddedObject.getX());
        // Distributions stack downward 25 units apart; an index of 2 from the supplier puts one at
        // the embedded object's y plus 50. The supplier is called once per distribution.
        cd.setY(embeddedObject.getY() + 25 * distributionVerticalIndexSupplier.get());
        cd.setOptionsList(ol);
        cd.setOptionValues(new ArrayList<>(values));
        cd.setPublicFlag(false);
        cd.setLabel(new Label(cd, 15, 0));
        // Create commands.
        if (cd != null) {
            commands.add(PropertyChangeCommandFactory.createCreateCommand(parentObject, cd));
        }
        return cd;
    }

    /**
     * Returns the selected options list name even when nothing is created, or null when there is
     * no selection. It queues a new list, with one Option per entry's first element, only if the
     * model lacks it, this call has not queued it and needsOptionsList agrees. The list reaches
     * the model only when the command runs, which is why the names list tracks it meanwhile.
     */
    private static String createOptionsListIfNeeded(Model model, ParameterDescriptor descriptor, List<String> createdOptionsListNames, List<ICommand> commands) {
        LayerSelection ols = descriptor.getOptionsListSelection();
        if (ols == null) {
            return null;
        }
        String olValue = ols.getName();
        if (model.findOptionsList(olValue) == null && !createdOptionsListNames.contains(olValue)
                && needsOptionsList(descriptor)) {
            OptionsList ol = (OptionsList) ElementFactory.createElement(OptionsList.class);
            ol.setName(olValue);
            for (MutablePair<String, String> pair : descriptor.getOptionEntries()) {
                ol.addOption(new Option(pair.getFirst()));
            }
            commands.add(PropertyChangeCommandFactory.createCreateCommand(model, ol));
            createdOptionsListNames.add(olValue);
        }
        return olValue;
    }

    /**
     * True only for option-list typed descriptors whose value source is OPTION_LIST or
     * CUSTOM_DISTRIBUTION and whose entries are not null.
     */
    private static boolean needsOptionsList(ParameterDescriptor descriptor) {
        String type = descriptor.getType();
        ValueSourceType valueSource = descriptor.getValueSource();
        List<MutablePair<String, String>> values = descriptor.getOptionEntries();
        return (type.equals(ParameterType.OPTION_LIST.getText()) && (valueSource == ValueSourceType.OPTION_LIST
                || valueSource == ValueSourceType.CUSTOM_DISTRIBUTION) && values != null);
    }

    /**
     * Pairs each entry's option, looked up by name in ol, with its percent. Unparsable text counts
     * as 0. Entries whose option is absent, or when ol is null, are left out, but their percent
     * still adds to the total. Nonzero totals are kept as given, not rescaled: entries of 30 and
     * 30 stay 30 and 30. Only an all-zero total is spread evenly.
     */
    private static List<CustomDistributionOptionValue> createOptionValues(ParameterDescriptor descriptor, OptionsList ol) {
        List<CustomDistributionOptionValue> values = new ArrayList<>();
        double totalPercent = 0;
        for (MutablePair<String, String> pair : descriptor.getOptionEntries()) {
            Option option = ol != null ? ol.getOption(pair.getFirst()) : null;
            Double percentValue = parseDouble(pair.getSecond());
            if (percentValue == null) {
                percentValue = 0.0;
            }
            totalPercent += percentValue;
            if (option != null && percentValue != null) {
                values.add(new CustomDistributionOptionValue(option, percentValue));
            }
        }
        // Sum equals to 0 means all values are the same.
        if (totalPercent == 0) {
            normalizeOptionValues(values);
        }
        return values;
    }

    /**
     * Returns null instead of throwing when the text is not a number, logging the error. For
     * example "12.5" gives 12.5, while "" and "abc" give null.
     */
    private static Double parseDouble(String percentValue) {
        Double result = null;
        try {
            result = Double.parseDouble(percentValue);
        } catch (NumberFormatException e) {
            ErrorHandlingUtils.log(MireMexCorePlugin.getDefault(), e);
        }
        return result;
    }

    /**
     * Splits 100 across the values as whole numbers. With 3 values each gets 100/3=33, leaving 1,
     * so the first becomes 34 (34, 33, 33). With 7 values each gets 14, leaving 2, so the first
     * two get 15. The amount left over is the remainder of 100 divided by the count, so it is
     * always below the list size and get(i) stays in range.
     */
    private static void normalizeOptionValues(List<CustomDistributionOptionValue> values) {
        int optionValueCount = values.size();
        // Returning early on an empty list avoids dividing by zero.
        if (optionValueCount == 0) {
            return;
        }
        int percentsAssigned = 0;
        int percentsLeft = 100 - percentsAssigned;
        int percentsForOneValue =  100 / optionValueCount;
        for (CustomDistributionOptionValue value : values) {
            percentsLeft -= percentsForOneValue;
            value.setValue(percentsForOneValue);
        }
        for (int i = 0; percentsLeft > i; i++) {
            // Increment values, so the sum becomes 100.
            CustomDistributionOptionValue optionValue = values.get(i);
            optionValue.setValue(optionValue.getValue() + 1);
        }
    }

    /**
     * Creates the agent class, assigns it to the model and sets its name and flowchart usage.
     * Vertical animation rotation is always on for material items, transporters and rail cars. For
     * entities it is on only when the user asked for it.
     */
    public static ActiveObjectClass createActiveObjectClass(AgentCreationModel creationModel) {
        ActiveObjectClass eoClass = (ActiveObjectClass) ElementFactory.createElement(ActiveObjectClass.class);
        ElementFactory.assignModel(eoClass, creationModel.getModel());
        eoClass.setName(creationModel.agentName.getValue());
        eoClass.setFlowChartsUsage(creationModel.flowChartsUsage.getValue());
        eoClass.setParent(creationModel.getModel());
        eoClass.getAgentProperties().setRotateAnimationVertically(
                creationModel.flowChartsUsage.getValue() == FlowChartsUsage.MATERIAL_ITEM
                        || creationModel.flowChartsUsage.getValue() == FlowChartsUsage.TRANSPORTER
                        || creationModel.flowChartsUsage.getValue() == FlowChartsUsage.RAIL_CAR
                        || (creationModel.rotateEntityVertically.getValue() && creationModel.flowChartsUsage.getValue() == FlowChartsUsage.ENTITY));
        return eoClass;
    }

    /**
     * Creates a presentation named after the embedded object plus "_presentation", starting 100
     * units to its right, and links it to the object. ObjModelUtils then places it in ao. The
     * returned command adds it to ao.
     */
    public static ICommand createPresentationCommand(EmbeddedObject eo, ActiveObjectClass ao) {
        EmbeddedObjectPresentation presentation = new EmbeddedObjectPresentation();
        presentation.setId(IdGenerator.getId());
        presentation.setName(eo.getName() + "_presentation");
        presentation.setX(eo.getX() + 100);
        presentation.setY(eo.getY());
        eo.setPresentation(presentation);
        presentation.setParent(ao);
        presentation.setLabel(new Label(presentation));
        ObjModelUtils.placePresentation(presentation, ao);
        return PropertyChangeCommandFactory.createCreateCommand(ao, presentation);
    }

    public static final int DIALOG_WIDTH = 780;
    public static final int DIALOG_HEIGHT = 470;

    /**
     * Returns the page after wizardPage only when skipping is on and the page selection is not
     * selected; in every other case it returns wizardPage itself.
     */
    public static IWizardPage getNextWizardPage(AgentCreationModel creationModel, IWizardPage wizardPage) {
        if (creationModel.skipPage.getValue() && !creationModel.pageSelection.getValue().isSelected()) {
            return wizardPage.getNextPage();
        }
        return wizardPage;
    }

}
