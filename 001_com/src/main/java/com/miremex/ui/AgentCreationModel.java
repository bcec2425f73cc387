/*
 * Holds the state of a wizard that makes an agent type, or a population of agents inside a parent
 * class, as observable ValueHolder fields whose overridden setters keep one another in step.
 * Choosing a source kind, source class, template, database table or creation mode rewrites the
 * parameter list and the suggested class name, and every parameter change marks option lists
 * dirty. Parameters come from table columns, from a class and its superclasses, or from a
 * template, with option lists matched against those already in the model. prepareEmbeddedObject
 * then builds the class and the embedded object, which is set to load from the chosen table.
 */
package com.miremex.ui;

import com.miremex.components.palletecomposites.IGraphicsItem;
import com.miremex.database.DatabaseImportSettings;
import com.miremex.database.util.DatabaseUtils;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeEnum;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.FlowChartsUsage;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.database.AbstractDatabaseColumn;
import com.miremex.objectmodel.elements.database.AbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.DatabaseColumn;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeOptionsList;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectInitializationType;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.options.Option;
import com.miremex.objectmodel.elements.options.OMOptionsList;
import com.miremex.objectmodel.elements.options.OptionsList;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.references.IModule;
import com.miremex.objectmodel.elements.references.PackageReference;
import com.miremex.objectmodel.elements.references.ReferenceUtil;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.objectmodel.support.indication.ValidationUtils;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.MutablePair;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.atteo.evo.inflector.English;
import org.eclipse.jface.viewers.StructuredSelection;

public class AgentCreationModel implements ConfigurableElement {

    /**
     * Bases for the suggested class name in the parent class: the plural one when the creation
     * mode is POPULATION, the singular one otherwise.
     */
    private final String pluralName = "agents";
    private final String singularName = "agent";

    final Model model;
    /**
     * Null when there is no parent class; then updateClassName does nothing and className keeps
     * the fixed singular name.
     */
    private final ActiveObjectClass parentClass;

    private ImportCommandFactory importFactory;

    public final ValueHolder<String> agentName;
    public final ValueHolder<FlowChartsUsage> flowChartsUsage = new ValueHolder<>(FlowChartsUsage.ENTITY);

    /**
     * Starts true and is set true again by every parameters change, including a change to the same
     * list.
     */
    public final ValueHolder<Boolean> optionsListsDirty = new ValueHolder<>(true);

    public final ValueHolder<List<ParameterDescriptor>> parameters = new ValueHolder<List<ParameterDescriptor>>(new ArrayList<>()) {
        // Returns true even when the base setter reports no change, so callers always treat a new
        // list as a change.
        @Override
        public boolean setValue(List<ParameterDescriptor> value) {
            super.setValue(value);
            optionsListsDirty.setValue(true);
            return true;
        }
    };

    /**
     * The order of the steps matters: AGENT_TYPE_ONLY turns class parameters off, then
     * numberOfAgentsLimit turns them on and numberOfEOLimit turns them off, so when both limits
     * are present the last one wins. Parameters and the class name are then rebuilt for the new
     * mode, which updateClassName reads, so a switch to POPULATION pluralises the name.
     */
    public final ValueHolder<ModelType> creationMode = new ValueHolder<ModelType>(ModelType.AGENT_TYPE_ONLY) {
        @Override
        public boolean setValue(ModelType value) {
            if (!super.setValue(value))
                return false;

            if (value == ModelType.AGENT_TYPE_ONLY)
                useClassParameters.setValue(false);

            if (limitKinds.getValue().contains(ModelLimitType.numberOfAgentsLimit))
                useClassParameters.setValue(true);
            if (limitKinds.getValue().contains(ModelLimitType.numberOfEOLimit))
                useClassParameters.setValue(false);

            agentName.refresh();

            if (useClassParameters.getValue()) {
                parameters.setValue(parametersOf(sourceClass.getValue()));
                updateClassName(sourceClass.getValue().getName());
            } else {
                parameters.setValue(new ArrayList<>());
                updateClassName(agentName.getValue());
            }
            return true;
        }
    };
    public final ValueHolder<String> className;
    /**
     * Setting the current number returns false with nothing changed; for example 100 over the
     * default 100 gives false.
     */
    public final ValueHolder<Integer> populationSize = new ValueHolder<Integer>(100) {
        @Override
        public boolean setValue(Integer value) {
            if (getValue().compareTo(value) == 0)
                return false;

            super.setValue(value);
            return true;
        }
    };

    public final ValueHolder<Boolean> useClassParameters;
    public final ValueHolder<ActiveObjectPaletteItem> paletteItem = new ValueHolder<>();
    public final ValueHolder<IGraphicsItem> graphicsItem = new ValueHolder<>();
    public final ValueHolder<IGraphicsItem> presentationGraphicsItem = new ValueHolder<>();
    public final ValueHolder<List<ActiveObjectClass>> availableClasses;
    public final ValueHolder<ActiveObjectClass> sourceClass;
    public final ValueHolder<ElementKind> sourceKind = new SourceTypeProperty(this, ElementKind.SIMPLE_AGENT);

    /**
     * Has no starting value here; getDefaultChoice only reports DO_NOT_USE_DATABASE_TABLE.
     */
    public final ValueHolder<DatabaseChoice> databaseChoice = new ValueHolder<DatabaseChoice>(){
        public DatabaseChoice getDefaultChoice() {
            return DatabaseChoice.DO_NOT_USE_DATABASE_TABLE;
        }
    };
    /**
     * The columns are reloaded only when the base setter reports a change, so choosing the same
     * table again keeps edited parameters.
     */
    public final ValueHolder<AbstractDatabaseTable> databaseTable = new ValueHolder<AbstractDatabaseTable>() {
        @Override
        public boolean setValue(AbstractDatabaseTable value) {
            if (!super.setValue(value)) return false;
            loadColumnsFromTable();
            return true;
        }
    };

    public final ValueHolder<Boolean> librariesEnabled = new ValueHolder<>(false);
    public final ValueHolder<Boolean> advancedOptions = new ValueHolder<>(false);

    /**
     * Starts at the first sample template. A new template renames the agent after it (as a free
     * name in the model), takes its parameters with option lists matched to the model, and clears
     * both graphics items.
     */
    public final ValueHolder<TemplateItem> templateItem = new ValueHolder<TemplateItem>(SampleModelTemplates.createSampleDataTypes().get(0)) {
        @Override public boolean setValue(TemplateItem value) {
            if (!super.setValue(value)) return false;
            agentName.setValue(model.getFreeElementName(value.getName()));
            parameters.setValue(resolveOptionsLists(value.getParameters()));
            presentationGraphicsItem.setValue(null);
            graphicsItem.setValue(null);
            return true;
        }
    };

    // whether the population loads its agents from the chosen table
    public final ValueHolder<Boolean> basedOnTable = new ValueHolder<>(false);

    public final ValueHolder<Boolean> replaceExisting = new ValueHolder<>(false);

    public final ValueHolder<List<MutablePair<String, Object>>> optionPairs = new ValueHolder<>(new ArrayList<>());

    public final ValueHolder<Boolean> validateNames = new ValueHolder<>(false);
    public final ValueHolder<String> initialName = new ValueHolder<>("");
    /**
     * Filled by the constructor that takes limit kinds, and read by creationMode when it decides
     * whether class parameters are used.
     */
    public final ValueHolder<Set<ModelLimitType>> limitKinds = new ValueHolder<>(new HashSet<>());

    public final ValueHolder<String> tableName = new ValueHolder<>();
    // whether the population starts empty, the parameters go to the type, agents of flowcharts turn vertically
    public final ValueHolder<Boolean> createEmpty = new ValueHolder<>(false);
    public final ValueHolder<Boolean> skipParameters = new ValueHolder<>(false);
    public final ValueHolder<Boolean> rotateEntityVertically = new ValueHolder<>(false);
    // a page left out unless chosen
    public final ValueHolder<Boolean> skipPage = new ValueHolder<>(false);
    public final ValueHolder<PageSelection> pageSelection = new ValueHolder<>();
    // the table the agents are made from when it is imported in the wizard
    public final ValueHolder<DatabaseTable> importedTable = new ValueHolder<>();
    private DatabaseImportContext databaseImport;

    /** A choice of whether a page is shown. */
    public interface PageSelection {
        boolean isSelected();
    }

    /** @return the import of the wizard's table into the model, made when first asked for */
    public DatabaseImportContext getDatabaseImport() {
        // Later calls, getImportedTables among them, get this same instance, so its import
        // settings carry over between calls.
        if (databaseImport == null) {
            databaseImport = new DatabaseImportContext(model);
        }
        return databaseImport;
    }
    // whether the agents may come without a table (the population of an existing type; a new type made from a
    // table needs it), decided by the page that leads to the table's page
    private boolean initialized;
    /**
     * initialized is set before the base setter runs, so any call marks the pages as decided, even
     * one with the current value.
     */
    public final ValueHolder<Boolean> externalDatabaseValid = new ValueHolder<Boolean>(false) {
        @Override
        public boolean setValue(Boolean value) {
            initialized = true;
            return super.setValue(value);
        }
    };
    // whether the source page completes without checking its entries
    public final ValueHolder<Boolean> skipValidation = new ValueHolder<>(false);
    // whether a page rebuilt for another creation mode keeps what was typed on it
    public final ValueHolder<Boolean> keepContent = new ValueHolder<>(false);
    // whether the flowchart usage is given (the type is made for a block) and can't be chosen
    public final ValueHolder<Boolean> fixedUsage = new ValueHolder<>(false);
    // the GIS map to make for the agents' space, null when the space has one or is no GIS
    public final ValueHolder<String> newGisMapName = new ValueHolder<>();

    /** @return whether the pages have decided whether the agents may come without a table */
    public boolean isInitialized() {
        return initialized;
    }

    /** @return the tables imported into the model in the wizard, with their import settings */
    public Map<AbstractDatabaseTable, DatabaseImportSettings> getImportedTables() {
        // Holds at most one entry, the imported table; it is empty when nothing was imported.
        Map<AbstractDatabaseTable, DatabaseImportSettings> tables = new LinkedHashMap<>();
        if (importedTable.getValue() != null) {
            tables.put(importedTable.getValue(), getDatabaseImport().getImportSettings());
        }
        return tables;
    }

    public final ValueHolder<ActiveObjectClass> createdClass = new ValueHolder<>();
    public final ValueHolder<EmbeddedObject> embeddedObject = new ValueHolder<>();

    /**
     * Applied after pluralising; for example, if the English plural fails, "person" becomes
     * "persons" by the fallback and then "people" here.
     */
    private static final Map<String, String> PLURAL_OVERRIDES = new HashMap<>();

    static {
        PLURAL_OVERRIDES.put("persons", "people");
        PLURAL_OVERRIDES.put("peoples", "people");
    }

    /**
     * Turns each column of the chosen table into a parameter descriptor, replacing the whole
     * parameter list. Does nothing without a table.
     */
    final void loadColumnsFromTable() {
        if (databaseTable.getValue() == null) return;

        List<ParameterDescriptor> descriptors = new ArrayList<>();
        // Unless the setting shows it, the internal auto-increment column is left out, so it never
        // becomes a parameter.
        boolean internalIdShown = DatabaseUtils.isInternalAutoIncrementColumnShown();
        for (Object columnObject : databaseTable.getValue().getColumns()) {
            if (!internalIdShown) {
                if (columnObject instanceof DatabaseColumn && DatabaseUtils.isInternalAutoIncrementColumn((DatabaseColumn) columnObject))
                    continue;
            }
            AbstractDatabaseColumn column = (AbstractDatabaseColumn) columnObject;
            // The parameter name is the column name in lower case, made into a Java identifier
            // with a lower-case first letter; for example "SPEED" gives "speed".
            String name = column.getName().toLowerCase();

            ParameterDescriptor descriptor = new ParameterDescriptor.ParameterDescriptorBuilder(
                    StringUtilities.toLowerCaseFirstLetter(StringUtilities.getJavaIdentifier(name))
            )
                    .setType(DatabaseUtils.getParameterType(column))
                    .setSourceType(ValueSourceType.EXPRESSION)
                    .setDefaultValue(defaultValueLiteral(column))
                    .setOptionsList(optionsListFor(column))
                    .build();
            // May switch the descriptor to an options-list source when its default value names an
            // options list in the model.
            attachOptionsList(descriptor);
            descriptors.add(descriptor);
        }
        parameters.setValue(descriptors);
        // Clearing these makes prepareEmbeddedObject build a new class and embedded object for the
        // new columns instead of returning early.
        createdClass.setValue(null);
        embeddedObject.setValue(null);
    }

    /**
     * Turns a column's default value into a code literal for the parameter; a null or empty
     * default gives "".
     */
    private String defaultValueLiteral(AbstractDatabaseColumn column) {
        String defaultValue = column.getDefaultValue();
        if (defaultValue == null || defaultValue.isEmpty())
            return "";

        // A CODE column's default is already an expression, so it is used as it stands.
        if (column.getType().getType() == DatabaseColumnTypeEnum.CODE) {
            return defaultValue;
        }

        switch (DatabaseUtils.getJDBCType(column.getType().getSQLType())) {
            case BOOLEAN:
                // For example "TRUE" gives "true".
                return defaultValue.toLowerCase();
            case TIMESTAMP:
                // GMT is used both for parsing and for reading the fields, so the figures match
                // the text without a time-zone shift.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                format.setCalendar(Calendar.getInstance(TimeZone.getTimeZone("GMT")));
                try {
                    // Drops the first 10 and last 4 characters and parses the rest; text too short
                    // or in another form lands in the catch and the method returns "".
                    String time = defaultValue.substring(10, defaultValue.length() - 4);
                    Date date = format.parse(time);
                    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                    calendar.setTime(date);
                    // Calendar.MONTH counts from zero, so March gives 2 in the call; milliseconds
                    // are not passed.
                    return "toDate(" + calendar.get(Calendar.YEAR) + ", " +
                            calendar.get(Calendar.MONTH) + ", " +
                            calendar.get(Calendar.DAY_OF_MONTH) + ", " +
                            calendar.get(Calendar.HOUR_OF_DAY) + ", " +
                            calendar.get(Calendar.MINUTE) + ", " +
                            calendar.get(Calendar.SECOND) + ")";
                } catch (ParseException | StringIndexOutOfBoundsException ignored) {
                }
                break;
            case LONGVARCHAR:
                // The default is wrapped in double quotes to make a string literal; quotes inside
                // it are not escaped.
                return '"' + defaultValue + '"';
            default:
                return defaultValue;
        }
        return "";
    }

    /**
     * Only columns of the OPTIONS_LIST type get a descriptor, built from the options list their
     * type refers to; other columns get null.
     */
    private OptionsListDescriptor optionsListFor(AbstractDatabaseColumn column) {
        if (column.getType().getType() == DatabaseColumnTypeEnum.OPTIONS_LIST) {
            final DatabaseColumnTypeOptionsList columnTypeObject = (DatabaseColumnTypeOptionsList) column.getType();
            final OptionsList optionsList = (OptionsList) columnTypeObject.getOptionListRef().getElement();
            return describeOptionsList(optionsList);
        }
        return null;
    }

    /**
     * Copies the list's name and its option names in their order.
     */
    public OptionsListDescriptor describeOptionsList(OptionsList optionsList) {
        List<String> names = optionNames(optionsList.getOptions());
        final String name = optionsList.getName();

        return new OptionsListDescriptor(name, names);
    }

    private List<String> optionNames(List<Option> options) {
        List<String> names = new ArrayList<>();
        for (Option option : options) {
            names.add(option.getName());
        }
        return names;
    }

    /**
     * Builds the model as the three-argument constructor does, then adds each given limit kind for
     * creationMode to check.
     */
    public AgentCreationModel(Model model, ActiveObjectClass parentClass, Set<ModelLimitType> isLink, String name) {
        this(model, parentClass, name);

        for (ModelLimitType limit : isLink) {
            this.limitKinds.getValue().add(limit);
        }
    }

    public AgentCreationModel(Model model, ActiveObjectClass parentClass, String name) {
        this.model = model;
        this.parentClass = parentClass;

        this.initialName.setValue(name);

        // The default agent name is a free model name based on the default agent type name.
        agentName = new AgentNameProperty(this, () -> model.getFreeElementName(DatabaseStrings.defaultAgentTypeName), parentClass);

        // With a parent class the default class name is a free name in that class, "agents" in
        // POPULATION mode and "agent" otherwise; without a parent it stays "agent".
        if (parentClass != null) {
            className = new ValueHolder<>(() -> parentClass.getFreeElementName(
                    creationMode.getValue() == ModelType.POPULATION ? pluralName : singularName
            ));
        } else {
            className = new ValueHolder<>(singularName);
        }

        // Classes offered as sources: every class of the model except the parent that the parent
        // can connect to.
        availableClasses = new ValueHolder<>(() -> model.getActiveObjectClasses().stream()
                .filter(aoClass -> aoClass != parentClass && ValidationUtils.canConnectClasses(parentClass, aoClass))
                .collect(Collectors.toList()));

        // Defaults to the first available class, or null when there is none.
        sourceClass = new ValueHolder<ActiveObjectClass>(() -> availableClasses.getValue().size() == 0 ? null : availableClasses.getValue().get(0)) {
            @Override public boolean setValue(ActiveObjectClass value) {
                if (!super.setValue(value))
                    return false;

                // A new source class renames the class after it (only with a parent class) and
                // replaces the parameters with the class's own and inherited ones.
                if (parentClass != null)
                    updateClassName(value.getName());

                parameters.setValue(parametersOf(value));
                return true;
            }
        };

        // Turning this on takes the parameters and class name from the source class; turning it
        // off clears the parameters and names the class after the agent. The class name changes
        // only when there is a parent class.
        useClassParameters = new ValueHolder<Boolean>(false) {
            @Override public boolean setValue(Boolean value) {
                if (!super.setValue(value))
                    return false;

                if (value) {
                    parameters.setValue(parametersOf(sourceClass.getValue()));
                    if (parentClass != null)
                        updateClassName(sourceClass.getValue().getName());
                } else {
                    parameters.setValue(new ArrayList<>());
                    if (parentClass != null)
                        updateClassName(agentName.getValue());
                }
                return true;
            }
        };

        importFactory = new ImportCommandFactory(model);
    }

    public AgentCreationModel(Model model, String name) {
        this(model, (ActiveObjectClass) null, name);
    }

    /**
     * Copies template parameters so the template's own descriptors are not changed, and renames an
     * options list when the model already has a different list by that name.
     */
    List<ParameterDescriptor> resolveOptionsLists(List<ParameterDescriptor> source) {
        List<ParameterDescriptor> descriptors = new ArrayList<>();
        for (ParameterDescriptor desc : source) {
            ParameterDescriptor copy = desc.copy();
            OptionsListDescriptor optionsList = copy.getOptionsList();
            if (optionsList != null) {
                copy.getOptionsList().getItems();
                options:
                {
                    // A model list is compared only when its name and option count match. For
                    // example, template list "Color" with Red and Green against a model "Color"
                    // with Red and Blue differs at the second place, so the template list gets a
                    // free name based on "Color"; an equal list, or no list with that name and
                    // size, keeps the name.
                    for (OMOptionsList existingList : model.getOptionsLists()) {
                        // if names are not equals - skip this list
                        if (!existingList.getName().equals(optionsList.getName()))
                            continue;

                        // if list has different elements count - skip this list
                        if (existingList.getOptions().size() != optionsList.getItems().size())
                            continue;

                        for (int i = 0; i < existingList.getOptions().size(); i++) {
                            if (!existingList.getOptions().get(i).getName().equals(optionsList.getItems().get(i))) {
                                // we need to change options list name
                                String freeName = model.getFreeElementName(optionsList.getName());
                                optionsList.setName(freeName);
                                break options;
                            }
                        }
                        // only the first list with the same name and size is compared
                        break options;
                    }
                }
            }

            descriptors.add(copy);
        }
        return descriptors;
    }

    /**
     * Gathers the class's parameters, then those of the class it extends, recursively, so own
     * parameters come before inherited ones.
     */
    private List<ParameterDescriptor> parametersOf(ActiveObjectClass aoClass) {
        List<ParameterDescriptor> parameters = new ArrayList<>();
        for (Parameter parameter : aoClass.getParameters()) {
            // Action parameters are left out of the list.
            if (ModelUtilities.isAction(parameter))
                continue;
            ParameterDescriptor c;
            parameters.add(c = new ParameterDescriptor.ParameterDescriptorBuilder(parameter.getName())
                    .setType(parameter.getType())
                    .setUnitType(parameter.getUnitType())
                    .setUnitOfValue(parameter.getUnitOfValue())
                    .build());
            attachOptionsList(c);
        }
        ClassReference extendsReference = aoClass.getExtendsReference();
        if (extendsReference != null && extendsReference.getElement() != null && extendsReference.getElement() instanceof ActiveObjectClass) {
            parameters.addAll(parametersOf((ActiveObjectClass) extendsReference.getElement()));
        }

        return parameters;
    }

    /**
     * Looks up an options list whose name matches the descriptor's default value; when there is
     * none the descriptor is left as it is.
     */
    private void attachOptionsList(ParameterDescriptor descriptor) {
        // if parameter is refers to some options list -  then attach options list reference to descriptor
        String expression = descriptor.getDefaultValue();
        OptionsList optionsList = model.getModel().findOptionsList(expression);
        if (optionsList == null)
            return;

        List<MutablePair<String, Object>> options = new ArrayList<>();
        List<String> optionsListOptions = new ArrayList<>();
        for (Option option : optionsList.getOptions()) {
            String name = option.getName();
            // Each option starts with no value attached.
            options.add(new MutablePair<>(name, null));
            optionsListOptions.add(name);
        }

        descriptor.setOptions(options);
        descriptor.setOptionsList(new OptionsListDescriptor(optionsList.getName(), optionsListOptions));
        descriptor.setSourceType(ValueSourceType.OPTION_LIST);
    }

    /**
     * Empty when libraries are disabled or there is no workspace; otherwise one reference per
     * library package of the chosen flowchart usage.
     */
    public Stream<PackageReference> libraryPackageStream() {
        if (!librariesEnabled.getValue()) {
            return Stream.empty();
        }

        final Collection<String> libraryPackages = flowChartsUsage.getValue().getLibraryPackages();
        final MiremexWorkspace workspace = MiremexWorkspace.getWorkspace();
        if (workspace == null)
            return Stream.empty();

        // peek is lazy, so each reference is resolved only when the caller's stream operation
        // pulls it.
        return libraryPackages.stream()
                .map(PackageReference::new)
                .peek(PackageReference::doResolve);
    }

    public Model getModel() {
        return this.model;
    }

    public ActiveObjectClass getParentClass() {
        return this.parentClass;
    }

    /**
     * Only with a parent class: lower-cases the first letter, pluralises it in POPULATION mode,
     * and stores a name free in the parent.
     */
    void updateClassName(String srcClassName) {
        if (parentClass != null) {
            String name = StringUtilities.toLowerCaseFirstLetter(srcClassName);
            switch (creationMode.getValue()) {
                case POPULATION:
                    if (name.length() > 0) {
                        // Any Throwable from the plural library falls back to adding "s"; an empty
                        // name is not pluralised.
                        try {
                            name = English.plural(name, 2);
                        } catch (Throwable t) {
                            name += "s";
                        }
                        name = PLURAL_OVERRIDES.getOrDefault(name, name);
                    }
                    break;
            }
            className.setValue(parentClass.getFreeElementName(
                            name
            ));
        }
    }

    public ImportCommandFactory getImportFactory() {
        return importFactory;
    }

    /**
     * Builds the class and embedded object only when none exists yet; loadColumnsFromTable clears
     * both to force a rebuild.
     */
    public void prepareEmbeddedObject() {
        if (embeddedObject.getValue() != null)
            return;

        // With class parameters the chosen source class is used as it is and no class or parameter
        // commands are created.
        if (useClassParameters.getValue()) {
            createdClass.setValue(sourceClass.getValue());
        } else {
            // STEP 1: create class
            createdClass.setValue(EmbeddedObjectWizardHelper.createActiveObjectClass(this));

            // STEP 2: create parameters
            List<?> commands = EmbeddedObjectWizardHelper.createParameterCommands(this, createdClass.getValue());

            // STEP 3: no commands are expected to be left over
            if (!commands.isEmpty()) {
                ErrorHandlingUtils.log(new RuntimeException("unexpectable list of commands"));
            }
        }

        // STEP 4: create embedded object
        embeddedObject.setValue(EmbeddedObjectWizardHelper.createEmbeddedObject(this, createdClass.getValue()));

        // STEP 5: set properties for embedded object
        embeddedObject.getValue().setInitializationType(EmbeddedObjectInitializationType.LOAD_FROM_DATABASE);

        // STEP 6: set table query settings
        PropertyChangeCommandFactory.createCommand(
                new StructuredSelection(embeddedObject.getValue().getInitializationDatabaseTableQuery()),
                "DATABASE_QUERY_CODE_VALUE_TABLE_REFERENCE",
                ReferenceUtil.createReference(databaseTable.getValue())
        ).execute();
    }

    /**
     * Valid when class parameters are used or the source kind is DATABASE_TABLE; the other source
     * kinds give false.
     */
    public boolean isSourceValid() {
        if (useClassParameters.getValue() || sourceKind.getValue() == ElementKind.DATABASE_TABLE)
            return true;
        return false;
    }
}
