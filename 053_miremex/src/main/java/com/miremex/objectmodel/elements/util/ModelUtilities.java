package com.miremex.objectmodel.elements.util;

import com.miremex.objectmodel.elements.cloud.OMRunConfigurationOutput;
import com.miremex.objectmodel.elements.graphical.action.OMActionChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ITitledExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMColorMapping;
import com.miremex.objectmodel.elements.graphical.action.OMAbstractActionElement;
import com.miremex.objectmodel.elements.graphical.statechart.OMBranch;

import com.miremex.objectmodel.elements.graphical.statechart.OMTransition;

import com.miremex.objectmodel.elements.ITypedUnitableElement;

import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.objectmodel.elements.experiment.IExperimentWithRoot;

import java.util.Arrays;
import com.miremex.objectmodel.elements.ICustomModifierCode;
import java.util.regex.Pattern;

import com.miremex.objectmodel.elements.IContainer;

import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkupAggregator;

import com.miremex.objectmodel.elements.graphical.shapes.OMLight3D;

import com.miremex.objectmodel.elements.graphical.shapes.LightTypeEnum;

import com.miremex.objectmodel.elements.graphical.statechart.OMInitialStatePointer;

import com.miremex.objectmodel.elements.database.OMDatabaseQueryCondition;

import com.miremex.objectmodel.elements.graphical.shapes.GISMap;

import com.miremex.objectmodel.elements.agents.SpaceTypeEnum;

import com.miremex.objectmodel.elements.graphical.shapes.lines.OMPolyline;

import com.miremex.objectmodel.elements.graphical.shapes.ShapeDrawModeEnum;

import com.miremex.objectmodel.elements.graphical.controls.OMWindow3D;

import com.miremex.objectmodel.elements.OMAbstractContainerElement;

import com.miremex.objectmodel.elements.graphical.OMEmbeddedObjectPresentation;

import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

import com.miremex.objectmodel.elements.OMParamValue;

import com.miremex.objectmodel.elements.graphical.variables.OperationEnum;

import com.miremex.objectmodel.elements.graphical.variables.OMHideCondition;

import com.miremex.objectmodel.elements.graphical.variables.OMLogicalTreeNode;

import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;

import com.miremex.objectmodel.elements.graphical.OMGenericParameter;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.graphical.variables.OMCollectionVariable;
import com.miremex.objectmodel.elements.IStringCodeValue;
import com.miremex.objectmodel.elements.IModelElement;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.experiment.OMExperiment;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.ITypedElement;
import com.miremex.objectmodel.elements.IWorkspaceContext;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.objectmodel.elements.graphical.controls.IReplicatable;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.graphical.variables.ModificatorEnum;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.units.UnitType;

import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.OMLink;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.gis.OMAbstractPointableGIS;
import com.miremex.objectmodel.elements.graphical.variables.OMAbstractFormulaVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMStockVariable;
import com.miremex.objectmodel.elements.graphical.OMAgentLink;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Lookups in the element tree of a model.
 */
public class ModelUtilities {

    /** Java packages of the libraries that come with the product. */
    public static final Set<String> LIBRARY_PACKAGES = Set.of("com.miremex.libraries.processmodeling", "com.miremex.libraries.pedestrian", "com.miremex.libraries.rail",
            "com.miremex.libraries.road", "com.miremex.libraries.fluid", "com.miremex.libraries.material_handling");

    /** The libraries of today's product: those that come with it. */
    public static final Set<String> MODERN_LIBRARY_PACKAGES = LIBRARY_PACKAGES;

    /** Packages of the older built-in libraries that models may still load. */
    public static final Set<String> LEGACY_LIBRARY_PACKAGES = Set.of("com.miremex.libraries.enterprise", "com.miremex.libraries.pedestrian6");

    /** Adds a listener of the element's property changes. */
    public static void addPropertyChangeListener(OMAbstractModelElement element, java.beans.PropertyChangeListener listener) {
        ((AbstractModelElement) element).addPropertyChangeListener(listener);
    }

    public static void removePropertyChangeListener(OMAbstractModelElement element, java.beans.PropertyChangeListener listener) {
        ((AbstractModelElement) element).removePropertyChangeListener(listener);
    }

    /**
     * @return the model the element is in, or null
     */
    public static Model getModel(OMAbstractModelElement element) {
        for (OMAbstractModelElement e = element; e != null; e = e.getParent()) {
            if (e instanceof Model) {
                return (Model) e;
            }
        }
        return null;
    }

    /**
     * @return whether the two database connections have the same settings (type, file, driver,
     *         URL, server, database and account)
     */
    public static boolean checkPropertiesEquals(com.miremex.objectmodel.elements.graphical.connectivity.Database a,
            com.miremex.objectmodel.elements.graphical.connectivity.Database b) {
        return a.getDatabaseType() == b.getDatabaseType() && a.getResource() == b.getResource()
                && java.util.Objects.equals(a.getFileName(), b.getFileName())
                && java.util.Objects.equals(a.getJdbcDriverClassName(), b.getJdbcDriverClassName())
                && java.util.Objects.equals(a.getConnectionURL(), b.getConnectionURL())
                && java.util.Objects.equals(a.getHost(), b.getHost())
                && java.util.Objects.equals(a.getDatabaseName(), b.getDatabaseName())
                && java.util.Objects.equals(a.getLogin(), b.getLogin())
                && java.util.Objects.equals(a.getPassword(), b.getPassword());
    }

    /**
     * @return the models of the elements, each once, as a set of {@link Model}s or of
     *         {@link OMModel}s as the caller takes it
     */
    @SuppressWarnings("unchecked")
    public static <M extends OMModel> Set<M> getAMEModels(Collection<? extends OMAbstractModelElement> elements) {
        Set<M> models = new LinkedHashSet<>();
        for (OMAbstractModelElement e : elements) {
            Model model = getModel(e);
            if (model != null) {
                models.add((M) model);
            }
        }
        return models;
    }

    public static <M extends OMModel> Set<M> getAMEModels(OMAbstractModelElement element) {
        return getAMEModels(List.of(element));
    }

    /**
     * The agent type a model's top-level agent is likely of: the root of the first experiment that
     * names one, else the model's first agent type built; null for a model without agent types.
     */
    public static ActiveObjectClass getRootAOCCandidate(Model model) {
        for (IExperiment experiment : model.getAllExperiments()) {
            if (experiment instanceof IExperimentWithRoot withRoot && withRoot.getActiveObjectClass() instanceof ActiveObjectClass aoc) {
                return aoc;
            }
        }
        return model.getActiveObjectClasses().stream().filter(aoc -> !aoc.isExcludeFromBuild()).findFirst().orElse(null);
    }

    /**
     * @return true if agents of the type can be the top-level agent of an experiment: the type has
     *         no type parameters an experiment could fill
     */
    public static boolean isRootCapable(OMActiveObjectClass aoc) {
        return !aoc.isGeneric();
    }

    /**
     * @return true for a function that only acts (returns nothing)
     */
    public static boolean isActionOnly(com.miremex.objectmodel.elements.graphical.IMethod method) {
        return method.getReturnModificator() == com.miremex.objectmodel.elements.graphical.ReturnModificatorEnum.VOID;
    }

    /**
     * Gives the target the start and stop of the source's model time.
     */
    public static void copyModelTimeProperties(com.miremex.objectmodel.elements.experiment.IModelTimePropertiesProvider target,
            com.miremex.objectmodel.elements.experiment.IModelTimePropertiesProvider source) {
        com.miremex.objectmodel.elements.experiment.OMExperimentModelTimeProperties from = source.getModelTimeProperties();
        com.miremex.objectmodel.elements.experiment.OMExperimentModelTimeProperties to = target.getModelTimeProperties();
        to.setInitialTime(from.getInitialTime());
        to.setFinalTime(from.getFinalTime());
        to.setInitialDate(from.getInitialDate());
        to.setFinalDate(from.getFinalDate());
        to.setStopOption(from.getStopOption());
    }

    /**
     * @return true for the standard link of the agent type it is in (the agent type's first
     *         link, "connections"): it is excluded from build rather than deleted
     */
    public static boolean isAgentLinkStandard(com.miremex.objectmodel.elements.graphical.AgentLink link) {
        ActiveObjectClass aoc = getParentAoc(link);
        return aoc != null && aoc.getAgentLink() == link;
    }

    /**
     * @return the agent type the element is in (the element itself if it is one), or null
     */
    public static ActiveObjectClass getParentAoc(OMAbstractModelElement element) {
        for (OMAbstractModelElement e = element; e != null; e = e.getParent()) {
            if (e instanceof ActiveObjectClass) {
                return (ActiveObjectClass) e;
            }
        }
        return null;
    }

    /**
     * @return the agent type or experiment the element is in (the element itself if it is one),
     *         or null
     */
    public static AbstractContainerElement getContainer(OMAbstractModelElement element) {
        for (OMAbstractModelElement e = element; e != null; e = e.getParent()) {
            if (e instanceof ActiveObjectClass || e instanceof IExperiment) {
                return (AbstractContainerElement) e;
            }
        }
        return null;
    }

    /**
     * @return the first element of the collection with that name, or null
     */
    public static <T extends IModelElement> T findByName(Collection<? extends T> elements, String name) {
        for (T e : elements) {
            if (name.equals(e.getName())) {
                return e;
            }
        }
        return null;
    }

    /**
     * @return the first element below the root (depth first, parents before children) with that
     *         name and of that kind, or null
     */
    public static <T> T findFirstElement(IReadContainer<?> root, String name, Class<T> kind) {
        for (OMAbstractModelElement child : root.getChildren()) {
            if (kind.isInstance(child) && name.equals(child.getName())) {
                return kind.cast(child);
            }
            if (child instanceof IReadContainer) {
                T found = findFirstElement((IReadContainer<?>) child, name, kind);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * @return true if the element or one of its parents is excluded from the build
     */
    public static boolean isIgnored(OMAbstractModelElement element) {
        for (OMAbstractModelElement e = element; e != null; e = e.getParent()) {
            if (e.isExcludeFromBuild()) {
                return true;
            }
        }
        return false;
    }

    private static final Pattern HIDDEN_API_PATTERN = Pattern.compile("@(?:com\\.miremex\\.engine\\.)?MireMexInternalAPI\\b");
    private static final Pattern INTERNAL_API_PATTERN = Pattern.compile("@(?:com\\.miremex\\.engine\\.)?MireMexInternalLibraryAPI\\b");

    /**
     * @return whether the element's modifiers mark it as the engine's internal API
     *         ({@code @MireMexInternalAPI}), hidden from model authors
     */
    public static boolean isHiddenAPI(ICustomModifierCode element) {
        return element.getCustomModifierCode() != null && HIDDEN_API_PATTERN.matcher(element.getCustomModifierCode()).find();
    }

    /**
     * @return whether the element's modifiers mark it as an API the libraries use internally
     *         ({@code @MireMexInternalLibraryAPI})
     */
    public static boolean isInternalAPI(ICustomModifierCode element) {
        return element.getCustomModifierCode() != null && INTERNAL_API_PATTERN.matcher(element.getCustomModifierCode()).find();
    }

    public static boolean notIgnored(OMAbstractModelElement element) {
        return !isIgnored(element);
    }

    public static boolean isNotIgnored(OMAbstractModelElement element) {
        return !isIgnored(element);
    }

    /**
     * @return the elements that are not {@link #isIgnored ignored}, in their order
     */
    public static <T extends OMAbstractModelElement> List<T> filterIgnored(Collection<? extends T> elements) {
        return elements.stream().filter(ModelUtilities::notIgnored).collect(Collectors.toList());
    }

    /**
     * @return true if no value is given: null, or code that is only white space
     */
    /**
     * @return the first y from {@code y} on, down in steps of 20, where no element of the agent
     *         type stands closer than 20 to (x, y): a free place for a new element
     */
    public static int findAvailableY(ActiveObjectClass aoc, int x, int y) {
        final int step = 20;
        for (boolean taken = true; taken; ) {
            taken = false;
            for (Object child : aoc.getChildren()) {
                if (child instanceof OMAbstractGraphicalElement g && Math.abs(g.getX() - x) < step && Math.abs(g.getY() - y) < step) {
                    taken = true;
                    y += step;
                    break;
                }
            }
        }
        return y;
    }

    public static boolean isEmpty(ICodeValue value) {
        return !StringUtilities.containsCode(value);
    }

    /**
     * @return the elements sorted by name
     */
    public static <T extends IModelElement> List<T> sortList(Collection<T> elements) {
        List<T> sorted = new ArrayList<>(elements);
        sorted.sort(Comparator.comparing(IModelElement::getName, Comparator.nullsFirst(Comparator.naturalOrder())));
        return sorted;
    }

    /**
     * @return the user's text escaped for a Java string literal in generated code
     */
    public static String prepareUserTextForCodegen(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c > 0x7e) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /**
     * @return true if the parameter is an action (generated as a method returning nothing)
     */
    public static boolean isAction(OMParameter parameter) {
        return parameter.getModificator() == ModificatorEnum.ACTION;
    }

    /**
     * @return true if the parameter is generated as a method: a dynamic parameter or an action
     */
    public static boolean isMethod(OMParameter parameter) {
        return parameter.getModificator() == ModificatorEnum.DYNAMIC || isAction(parameter);
    }

    /**
     * @return true if the parameter's value has units
     */
    public static boolean hasUnits(ITypedUnitableElement parameter) {
        return parameter.getUnitType() != null && parameter.getUnitType() != UnitType.NONE;
    }

    /**
     * @return the Java type generated for the element: void for an action, else its type
     */
    public static String getGeneratedType(ITypedElement element) {
        if (element instanceof OMParameter && isAction((OMParameter) element)) {
            return "void";
        }
        return element.getType();
    }

    /**
     * @return the value a Java field of that type has when not initialized, as code
     */
    public static String getJavaDefaultValue(String type) {
        switch (type == null ? "" : type.trim()) {
            case "boolean":
                return "false";
            case "char":
                return "'\\0'";
            case "byte":
            case "short":
            case "int":
                return "0";
            case "long":
                return "0L";
            case "float":
                return "0.0f";
            case "double":
                return "0.0";
            default:
                return "null";
        }
    }

    /**
     * @return the agent type the given one extends, or null if it extends none or the reference
     *         is not resolved
     */
    public static ActiveObjectClass getSuperClass(OMAbstractContainerElement container) {
        if (!(container instanceof OMActiveObjectClass aoc)) {
            return null;
        }
        IReference<OMActiveObjectClass> ref = aoc.getExtendsReference();
        return ref != null && ref.getElement() instanceof ActiveObjectClass ? (ActiveObjectClass) ref.getElement() : null;
    }

    /**
     * @return true if the agent type extends another agent type
     */
    public static boolean isAOCExtendsAOC(OMActiveObjectClass aoc) {
        return getSuperClass(aoc) != null;
    }

    /**
     * @return the parameters of the agent type and of the agent types it extends: those of the
     *         agent type first if {@code superFirst} is false, else those of the topmost super
     *         class first. A cycle of extension ends the walk.
     */
    public static List<Parameter> getParametersWithInheritance(OMActiveObjectClass aoc, boolean superFirst) {
        List<List<Parameter>> levels = new ArrayList<>();
        Set<OMActiveObjectClass> seen = new LinkedHashSet<>();
        for (ActiveObjectClass c = aoc instanceof ActiveObjectClass ? (ActiveObjectClass) aoc : null; c != null && seen.add(c); c = getSuperClass(c)) {
            levels.add(c.getParameters());
        }
        if (superFirst) {
            Collections.reverse(levels);
        }
        List<Parameter> result = new ArrayList<>();
        levels.forEach(result::addAll);
        return result;
    }

    /**
     * @return the wrapper class of a primitive type, else the type itself
     */
    public static String getAutoboxedType(String type) {
        switch (type) {
            case "boolean": return "Boolean";
            case "char": return "Character";
            case "byte": return "Byte";
            case "short": return "Short";
            case "int": return "Integer";
            case "long": return "Long";
            case "float": return "Float";
            case "double": return "Double";
            case "void": return "Void";
            default: return type;
        }
    }

    /**
     * @return the class a message of the given type is cast to (the message arrives as an Object):
     *         the wrapper class of a primitive type, else the type as written; null stays null
     */
    public static String getMessageTypeClassName(String messageType) {
        return messageType == null ? null : getAutoboxedType(messageType.trim());
    }

    /**
     * Visits the elements and, below each element {@code descend} accepts, its children, depth
     * first (an element before its children).
     */
    public static void visitChildrenDeep(Collection<? extends OMAbstractModelElement> elements,
            Predicate<OMAbstractModelElement> descend, Consumer<OMAbstractModelElement> visitor) {
        for (OMAbstractModelElement element : elements) {
            visitor.accept(element);
            if (element instanceof IReadContainer && descend.test(element)) {
                visitChildrenDeep(((IReadContainer<?>) element).getChildren(), descend, visitor);
            }
        }
    }

    /**
     * @return the name of the generated query class of the table ("Q" and the table's name), whose
     *         INSTANCE the database descriptor of the model holds
     */
    public static String getDBQClassName(OMAbstractDatabaseTable<?> table) {
        return "Q" + table.getName(); //$NON-NLS-1$
    }

    /**
     * @return the first experiment of the model that has a root agent type, or null
     */
    public static OMExperiment getRootExperimentCandidate(OMModel model) {
        return model.getExperiments().stream().filter(e -> e.getActiveObjectClass() != null).findFirst().orElse(null);
    }

    /**
     * @return the workspace context in which the model's references are resolved
     */
    public static IWorkspaceContext getWorkspaceContext(OMAbstractModelElement element) {
        return MireMexWorkspace.getGlobalContext();
    }

    /**
     * @param skipExcluded whether to leave out the 3D objects excluded from the build
     * @return the 3D objects anywhere in the model, in tree order
     */
    public static List<Object3D> get3DObjects(OMModel model, boolean skipExcluded) {
        List<Object3D> result = get3DObjects(List.of(model));
        if (skipExcluded) {
            result.removeIf(ModelUtilities::isIgnored);
        }
        return result;
    }

    /**
     * @return the 3D objects among the elements and in their subtrees, in tree order
     */
    /**
     * Empties the code fields matching the pattern of the elements the filter takes, among the given elements and
     * those below them.
     */
    public static void eraseCodeFields(List<? extends OMAbstractModelElement> elements, java.util.function.Predicate<OMAbstractModelElement> filter,
            java.util.regex.Pattern pattern) {
        com.miremex.codefield.CodeProcessingUtils.AbstractReplaceAllCodeFieldVisitor eraser = new com.miremex.codefield.CodeProcessingUtils.AbstractReplaceAllCodeFieldVisitor() {
            @Override
            protected String changeCodeField(OMAbstractModelElement element, String code) {
                return code != null && filter.test(element) && pattern.matcher(code).find() ? "" : code;
            }
        };
        for (OMAbstractModelElement element : elements) {
            com.miremex.codefield.CodeProcessingUtils.visitCodeFieldsDeep(element, eraser);
        }
    }

    public static List<Object3D> get3DObjects(Collection<? extends OMAbstractModelElement> elements) {
        List<Object3D> result = new ArrayList<>();
        for (OMAbstractModelElement e : elements) {
            if (e instanceof Object3D) {
                result.add((Object3D) e);
            }
            if (e instanceof IReadContainer) {
                result.addAll(get3DObjects(((IReadContainer<?>) e).getChildren()));
            }
        }
        return result;
    }

    /**
     * @return the value of the element's property with that name (as
     *         {@link AbstractModelElement#getPropertyValue(String)} finds it)
     */
    public static Object getPropertyValue(OMAbstractModelElement element, String propertyName) {
        return ((AbstractModelElement) element).getPropertyValue(propertyName);
    }

    /**
     * @return the code of a code value, a string itself; null for null or a value that holds no
     *         code
     */
    public static String getCodeValue(Object value) {
        if (value instanceof ICodeValue) {
            return ((ICodeValue) value).getCode();
        }
        return value instanceof String ? (String) value : null;
    }

    /**
     * @return the value holding the code: a copy of the code value with the new code, else the
     *         code itself
     */
    public static Object setCodeValue(Object value, String code) {
        return value instanceof IStringCodeValue ? ((IStringCodeValue) value).copy(code) : code;
    }

    /**
     * Finds the item of an indexed property, named by a prefix and the item's index (e.g.
     * "Parameter Value 2" for the third parameter value).
     *
     * @return the item, or null if the name doesn't have the prefix and an index in the list
     */
    public static <O, T> T findPrefixedProperty(O owner, Function<? super O, ? extends List<? extends T>> items, String propertyName, String prefix) {
        if (propertyName == null || !propertyName.startsWith(prefix)) {
            return null;
        }
        int index;
        try {
            index = Integer.parseInt(propertyName.substring(prefix.length()));
        } catch (NumberFormatException e) {
            return null;
        }
        List<? extends T> list = items.apply(owner);
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    /**
     * @return true if the element stands for several copies (e.g. a population of agents)
     */
    public static boolean isReplicated(IReplicatable element) {
        return element.isReplicatedFlag();
    }

    /**
     * @return true if the presentation shows a population of agents (its embedded object is replicated)
     */
    public static boolean isReplicated(OMEmbeddedObjectPresentation presentation) {
        return presentation.getOwner().isReplicatedFlag();
    }

    /**
     * @return whether the embedded object is drawn: it has a presentation that is built
     */
    public static boolean isEOPresentationEnabled(OMEmbeddedObject eo) {
        return eo.getPresentation() != null && !isIgnored(eo.getPresentation());
    }

    /**
     * @return whether the embedded object's agents can live in a space: its type is an agent type
     */
    public static boolean isEnvironmentCapable(OMEmbeddedObject eo) {
        return eo.getAocReference().isResolved() && eo.getAocReference().getElement() instanceof OMActiveObjectClass;
    }

    /** @return whether the agent type holding the embedded object has a discrete space */
    public static boolean isDiscreteSpace(OMEmbeddedObject eo) {
        return getSpaceType(getParentAoc(eo)) == SpaceTypeEnum.DISCRETE;
    }

    /** @return whether the agent type holding the embedded object has a GIS space */
    public static boolean isGisSpace(OMEmbeddedObject eo) {
        return getSpaceType(getParentAoc(eo)) == SpaceTypeEnum.GIS;
    }

    /**
     * @param property the label of the dimension (initial speed, physical length, width or height)
     * @return the value the dimension takes when the embedded object leaves it empty: none in this
     *         object model (its agent type holds no dimensions), so the engine's default stands
     */
    public static ICodeUnitValue<?, ?> getDefaultEODimension(OMEmbeddedObject eo, String property) {
        return null;
    }

    /**
     * @return the action chart the block belongs to (the start of its chain of previous blocks), or null
     */
    public static OMActionChart getActionChart(OMAbstractActionElement block) {
        OMAbstractActionElement e = block;
        while (e != null && !(e instanceof OMActionChart)) {
            e = e.getPrevious();
        }
        return (OMActionChart) e;
    }

    /** The engine packages generated code imports as a whole. */
    public static final List<String> GENERATED_ENGINE_IMPORTED_PACKAGES = List.of("com.miremex.engine", "com.miremex.engine.presentation", "com.miremex.engine.analysis", "com.miremex.engine.markup", "com.miremex.engine.connectivity", "com.miremex.engine.database", "com.miremex.engine.routing", "com.miremex.engine.gis", "com.miremex.engine.gui");

    /** The collection classes of a collection variable that are maps (keys and values). */
    public static final Set<String> COLLECTION_VARIABLE_MAP_CLASSES = Set.of("HashMap", "LinkedHashMap", "TreeMap");

    /**
     * @return whether the collection takes an initializer of its elements: it is not a map
     */
    public static boolean isCollectionInitializable(OMCollectionVariable variable) {
        return !COLLECTION_VARIABLE_MAP_CLASSES.contains(variable.getCollectionClass());
    }

    /**
     * @return whether the code is an array initializer in braces without "new Type[]", e.g. {1, 2}
     */
    public static boolean isConstantArraySimplifiedInitializer(ICodeValue value) {
        String code = value == null || value.getCode() == null ? "" : value.getCode().trim();
        return code.startsWith("{") && code.endsWith("}");
    }

    /** Orders elements by their names. */
    public static final Comparator<IModelElement> BY_NAME = Comparator.comparing(IModelElement::getName, Comparator.nullsFirst(String::compareTo));

    /**
     * @return the default value of the parameter in the agent type: the parameter's own default
     */
    public static ICodeValue getDefaultParameterValue(OMActiveObjectClass aoc, OMParameter param) {
        return param.getDefaultValue();
    }

    /**
     * @return whether the parameter's value is an array: a system-dynamics array parameter
     */
    public static boolean isArray(OMParameter param) {
        return param.isSystemDynamicsArray();
    }

    /**
     * @return the same elements seen as a collection of another element type
     */
    @SuppressWarnings("unchecked")
    public static <T> Collection<T> castGenerics(Collection<?> elements) {
        return (Collection<T>) elements;
    }

    /**
     * @param withParents whether an element inside an excluded one counts as ignored too
     * @return whether the element is left out of the build
     */
    public static boolean isIgnored(OMAbstractModelElement element, boolean withParents) {
        return withParents ? isIgnored(element) : element.isExcludeFromBuild();
    }

    /**
     * @return the name of the type variable a generic parameter declares (T of "T extends Agent")
     */
    public static String getGenericTypeName(OMGenericParameter parameter) {
        return parameter.getName();
    }

    /**
     * A parameter is hidden in the properties of an embedded object when one of its hide
     * conditions holds for the values the embedded object gives its parameters.
     */
    public static boolean isParameterHidden(OMEmbeddedObject embeddedObject, OMActiveObjectClass aoc, OMParameter param) {
        OMLogicalTreeNode<OMHideCondition> tree = param.getParamEditor() != null ? param.getParamEditor().getHideConditionsTree() : null;
        return tree != null && anyHideConditionHolds(embeddedObject, aoc, tree);
    }

    private static boolean anyHideConditionHolds(OMEmbeddedObject embeddedObject, OMActiveObjectClass aoc, OMLogicalTreeNode<OMHideCondition> node) {
        for (OMHideCondition condition : node.getElements()) {
            if (condition.getParameter() == null) {
                continue;
            }
            ICodeValue value = getDefaultParameterValue(aoc, condition.getParameter());
            for (OMParamValue paramValue : embeddedObject.getParamValues()) {
                if (paramValue.getParameter() == condition.getParameter() && !isEmpty(paramValue.getValue())) {
                    value = paramValue.getValue();
                }
            }
            boolean equal = value != null && condition.getValue() != null
                    && value.getCode().trim().equals(condition.getValue().getCode().trim());
            if (condition.getOperation() == OperationEnum.NOT_EQUALS ? !equal : equal) {
                return true;
            }
        }
        for (OMLogicalTreeNode<OMHideCondition> subNode : node.getSubNodes()) {
            if (anyHideConditionHolds(embeddedObject, aoc, subNode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return whether the element is drawn as the icon of its agent type where the type is embedded
     */
    public static boolean isEmbeddedIcon(OMAbstractGraphicalElement element) {
        return element instanceof OMAbstractAnimationLayerElement && ((OMAbstractAnimationLayerElement) element).isEmbeddedIcon();
    }

    /**
     * @return whether the presentation of an embedded object is drawn: its embedded object is built
     */
    public static boolean isPresentationVisible(OMEmbeddedObjectPresentation presentation) {
        return presentation.getOwner() != null && !isIgnored(presentation.getOwner());
    }

    /**
     * @return whether a 3D window is among the elements of the container or of its groups
     */
    public static boolean containsWindow3D(OMAbstractContainerElement container) {
        for (OMAbstractModelElement element : container.getChildren()) {
            if (element instanceof OMWindow3D
                    || element instanceof OMAbstractContainerElement && containsWindow3D((OMAbstractContainerElement) element)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return how the element is drawn: in 2D, in 3D or both
     */
    public static ShapeDrawModeEnum getDrawMode(OMAbstractAnimationLayerElement element) {
        return element.getDrawMode();
    }

    /**
     * @return whether the element is drawn in 3D (elements other than presentation-layer ones are)
     */
    public static boolean isShowIn3D(OMAbstractGraphicalElement element) {
        return !(element instanceof OMAbstractAnimationLayerElement) || getDrawMode((OMAbstractAnimationLayerElement) element) != ShapeDrawModeEnum.SHAPE_DRAW_2D;
    }

    /**
     * @return whether the polyline can be filled: it is closed
     */
    public static boolean checkPolylineMayBeFilled(OMPolyline polyline) {
        return polyline.isClosed();
    }

    /**
     * @return the kind of space of the agent type
     */
    public static SpaceTypeEnum getSpaceType(OMActiveObjectClass aoc) {
        return aoc.getEnvironmentProperties().getSpaceType();
    }

    /**
     * @param deep whether the element's descendants count too
     * @return whether the element is a GIS element (a markup placed on a GIS map)
     */
    public static boolean checkGisElement(OMAbstractModelElement element, boolean deep) {
        if (element instanceof com.miremex.objectmodel.elements.graphical.markup.gis.OMAbstractGISMarkup) {
            return true;
        }
        if (deep && element instanceof OMAbstractContainerElement) {
            for (OMAbstractModelElement child : ((OMAbstractContainerElement) element).getChildren()) {
                if (checkGisElement(child, true)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return whether any agent type or experiment of the model holds a GIS map
     */
    public static boolean containsGISElement(Model model) {
        boolean[] found = {false};
        visitChildrenDeep(model.getChildren(), e -> !found[0], e -> found[0] |= e instanceof GISMap);
        return found[0];
    }

    /**
     * @return whether the model has its own database: tables in it, or logging into it
     */
    public static boolean containsMireMexDatabase(Model model) {
        return model.getDatabase() != null && (!model.getDatabase().getAllTables().isEmpty() || model.getDatabase().isLogging());
    }

    /**
     * @return the code of the value as text; empty for no value
     */
    public static String formatAsText(ICodeValue value) {
        return value == null || value.getCode() == null ? "" : value.getCode();
    }

    /**
     * @return the GIS map of the container (the first one among its elements), or null
     */
    public static GISMap getGISMap(OMAbstractModelElement container) {
        if (container instanceof OMAbstractContainerElement) {
            for (OMAbstractModelElement element : ((OMAbstractContainerElement) container).getChildren()) {
                if (element instanceof GISMap) {
                    return (GISMap) element;
                }
            }
        }
        return null;
    }

    /**
     * @return the conditions of a query that take part in it: those given a value
     */
    public static List<OMDatabaseQueryCondition> getWorkingConditions(List<OMDatabaseQueryCondition> conditions) {
        return conditions.stream().filter(c -> StringUtilities.containsCode(c.getValue())).collect(Collectors.toList());
    }

    public static boolean isInitialStatePointer(OMAbstractModelElement element) {
        return element instanceof OMInitialStatePointer;
    }

    /**
     * @return the type of a 3D light
     */
    public static LightTypeEnum getActualLightType(OMLight3D light) {
        return light.getLightType();
    }

    /**
     * @return the network (markup aggregator) the element is part of, or null
     */
    @SuppressWarnings("unchecked")
    public static <T extends OMAbstractMarkupAggregator<?>> T getNetwork(OMAbstractModelElement element) {
        for (OMAbstractModelElement e = element.getParent(); e != null; e = e.getParent()) {
            if (e instanceof OMAbstractMarkupAggregator) {
                return (T) e;
            }
        }
        return null;
    }

    /**
     * @return the GIS routes and regions of the agent type, at any depth (on its GIS maps)
     */
    public static List<OMAbstractPointableGIS> getPointableGISElements(OMActiveObjectClass aoc) {
        List<OMAbstractPointableGIS> result = new ArrayList<>();
        visitChildrenDeep(aoc.getChildren(), e -> true, e -> {
            if (e instanceof OMAbstractPointableGIS gis) {
                result.add(gis);
            }
        });
        return result;
    }

    /**
     * @return the markup elements of the agent type of the given kinds, found among its elements
     *         and inside the elements of the container kinds (levels, networks, ...)
     */
    public static List<OMAbstractMarkup> getMarkupElements(OMActiveObjectClass aoc, Class<?>[] containerKinds, Class<?>[] kinds) {
        List<OMAbstractMarkup> result = new ArrayList<>();
        visitChildrenDeep(aoc.getChildren(), e -> isInstance(e, containerKinds), e -> {
            if (isInstance(e, kinds)) {
                result.add((OMAbstractMarkup) e);
            }
        });
        return result;
    }

    private static boolean isInstance(Object element, Class<?>[] kinds) {
        for (Class<?> kind : kinds) {
            if (kind.isInstance(element)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return whether the link only feeds a stock's initial value (a stock's value otherwise
     *         follows its flows, not its links)
     */
    public static boolean isLinkInitial(OMLink link) {
        return link.getTarget() instanceof OMStockVariable;
    }

    /**
     * @return whether the element is a flow or auxiliary variable whose value comes from outside
     */
    public static boolean isExternalFAV(IConnectable element) {
        return element instanceof OMAbstractFormulaVariable variable && variable.isExternal();
    }

    /**
     * @return the agent type at the top of the chain of agent types the given one extends (itself
     *         when it extends none)
     */
    public static OMActiveObjectClass getTopSuperClass(OMActiveObjectClass aoc) {
        Set<OMActiveObjectClass> seen = new LinkedHashSet<>();
        seen.add(aoc);
        for (OMActiveObjectClass superClass = getSuperClass(aoc); superClass != null && seen.add(superClass); superClass = getSuperClass(superClass)) {
            aoc = superClass;
        }
        return aoc;
    }

    /**
     * @return whether the link is its own other direction: a bidirectional link between agents of
     *         one type, with no peer link in another agent type
     */
    public static boolean isAgentLinkSymmetrical(OMAgentLink link) {
        return link.isBidirectional() && (link.getBidirectionalPeer() == null || link.getBidirectionalPeer() == link);
    }

    /**
     * The SQL Server JDBC drivers the engine names: the driver class and the engine constant
     * generated code refers to it by.
     */
    public static final String[][] SUPPORTED_SQL_SERVER_DRIVERS = {
            {"net.sourceforge.jtds.jdbc.Driver", "Database.DRIVER_JTDS_JDBC"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"com.microsoft.sqlserver.jdbc.SQLServerDriver", "Database.DRIVER_JDBC_MICROSOFT_SQLSERVER"} //$NON-NLS-1$ //$NON-NLS-2$
    };

    /**
     * An element exported to a USD (3D scene) list: the element, its name and, for elements
     * without a name of their own, the number the list is generated under.
     */
    public record UsdItem(OMAbstractModelElement object, String objectName, Integer autogeneratedNumber) {
    }

    /**
     * @return the base name, or the base name with the smallest number after it that no element
     *         among the given ones is named
     */
    public static String makeUniqueName(String baseName, Collection<? extends IModelElement> elements) {
        Set<String> names = elements.stream().map(IModelElement::getName).collect(Collectors.toSet());
        if (!names.contains(baseName)) {
            return baseName;
        }
        int i = 1;
        while (names.contains(baseName + i)) {
            i++;
        }
        return baseName + i;
    }

    /**
     * Removes the last element of the container, if it has one.
     */
    public static void removeLastModelElement(IContainer container) {
        List<? extends OMAbstractModelElement> children = new ArrayList<>(container.getChildren());
        if (!children.isEmpty()) {
            container.removeModelElement(children.get(children.size() - 1));
        }
    }

    /**
     * Gives the elements of the given kinds inside the containers names unique in the parent the
     * containers are in (together with the parent's own elements).
     */
    public static void fixGeneratedContainersNames(List<? extends IContainer> containers, IContainer parent,
            Class<?> containerKind, Class<?>[] elementKinds) {
        List<IModelElement> taken = new ArrayList<>(parent.getChildren());
        for (IContainer container : containers) {
            if (!containerKind.isInstance(container)) {
                continue;
            }
            for (OMAbstractModelElement element : container.getChildren()) {
                if (Arrays.stream(elementKinds).anyMatch(k -> k.isInstance(element))) {
                    taken.remove(element);
                    String name = makeUniqueName(element.getName(), taken);
                    if (!name.equals(element.getName())) {
                        ((AbstractModelElement) element).setName(name);
                    }
                    taken.add(element);
                }
            }
        }
    }

    /**
     * @return the presentation elements of the agent type drawn as its icon
     */
    public static List<OMAbstractAnimationLayerElement> getIconElements(OMActiveObjectClass aoc) {
        return aoc.getAnimationLayerElements().stream().filter(OMAbstractAnimationLayerElement::isEmbeddedIcon).collect(Collectors.toList());
    }

    /**
     * @return whether the element holds other presentation elements (a group)
     */
    public static boolean isNestedContainer(OMAbstractGraphicalElement element) {
        return element instanceof OMAbstractContainerElement;
    }

    /**
     * @return whether the transition leaves a branch
     */
    public static boolean isTransitionExitsFromBranch(Object transition) {
        return transition instanceof OMTransition && ((OMTransition) transition).getSource() instanceof OMBranch;
    }

    /**
     * A new link from source to target, entered among the outgoing connections of the source and
     * the incoming ones of the target; the caller adds it to a container.
     */
    public static com.miremex.objectmodel.elements.graphical.connections.Link createLinkInstance(
            com.miremex.objectmodel.elements.graphical.connections.IConnectable source,
            com.miremex.objectmodel.elements.graphical.connections.IConnectable target) {
        com.miremex.objectmodel.elements.graphical.connections.Link link = new com.miremex.objectmodel.elements.graphical.connections.Link();
        link.setSource(source);
        link.setTarget(target);
        source.addOutgoingConnection(link);
        target.addIncomingConnection(link);
        return link;
    }

    /**
     * Sets a new run configuration up for the model: it runs the model's top-level agent type,
     * over the model time of the model's first experiment that has one.
     */
    public static void setupNewRC(com.miremex.objectmodel.elements.OMModel model, com.miremex.objectmodel.elements.cloud.OMRunConfiguration rc) {
        com.miremex.objectmodel.elements.cloud.RunConfiguration config = (com.miremex.objectmodel.elements.cloud.RunConfiguration) rc;
        if (config.getName() == null) {
            config.setName("RunConfiguration");
        }
        ActiveObjectClass root = getRootAOCCandidate((Model) model);
        if (root != null) {
            config.setActiveObjectClassReference(new com.miremex.objectmodel.elements.references.ClassReference<>(root));
        }
        for (IExperiment experiment : ((Model) model).getAllExperiments()) {
            if (experiment instanceof com.miremex.objectmodel.elements.experiment.Experiment e) {
                config.getModelTimeProperties().setInitialTime(e.getModelTimeProperties().getInitialTime());
                config.getModelTimeProperties().setFinalTime(e.getModelTimeProperties().getFinalTime());
                config.getModelTimeProperties().setStopOption(e.getModelTimeProperties().getStopOption());
                break;
            }
        }
    }

    private static final long[] SECONDS_PER_TIME_UNIT = {0, 1, 60, 3600, 86400, 604800, 2592000, 31536000};

    /**
     * The value in the given time unit: a number is converted (a month 30 days, a year 365), other
     * code is kept and multiplied by the factor.
     */
    public static com.miremex.objectmodel.elements.ICodeUnitValue toUnitValue(com.miremex.objectmodel.elements.ICodeUnitValue value,
            com.miremex.objectmodel.elements.units.TimeUnits unit) {
        if (!(value.getUnit() instanceof com.miremex.objectmodel.elements.units.TimeUnits from) || from == unit) {
            return value;
        }
        double factor = seconds(from) / seconds(unit);
        String code = value.getCode();
        try {
            code = String.valueOf(Double.parseDouble(code) * factor);
        } catch (NumberFormatException e) {
            code = "(" + code + ") * " + factor;
        }
        return new com.miremex.objectmodel.elements.CodeUnitValue<>(code, unit);
    }

    private static double seconds(com.miremex.objectmodel.elements.units.TimeUnits unit) {
        return unit == com.miremex.objectmodel.elements.units.TimeUnits.MILLISECOND ? 0.001 : SECONDS_PER_TIME_UNIT[unit.ordinal()];
    }

    /**
     * @return the label of a colour condition: its title, or else the condition as written (e.g.
     * "&gt; limit")
     */
    public static String getColorMappingLabel(OMColorMapping mapping) {
        if (mapping.getTitle() != null && !mapping.getTitle().isEmpty()) {
            return mapping.getTitle();
        }
        return mapping.getCompareType().getCloudOperator() + " " + (mapping.getExpression() == null ? "" : mapping.getExpression().getCode());
    }

    /**
     * @return the name under which a run stores the data of a chart item: the output's name and the
     * item's title, or, when the titles are not distinct, the item's number
     */
    public static String getChartItemCloudOutputName(OMRunConfigurationOutput output,
            ITitledExpression item, boolean distinctTitles, int index) {
        return chartItemCloudOutputName(output, item.getTitle(), distinctTitles, index);
    }

    public static String getChartItemCloudOutputName(OMRunConfigurationOutput output,
            OMColorMapping mapping, boolean distinctTitles, int index) {
        return chartItemCloudOutputName(output, getColorMappingLabel(mapping), distinctTitles, index);
    }

    public static boolean isCloudInputEnumerable(OMParameter parameter) {
        return com.miremex.objectmodel.support.cloud.RunConfigurationUtils.isCloudInputEnumerable(parameter);
    }

    public static String getPredefinedParameterCloudOptionValue(com.miremex.objectmodel.elements.graphical.variables.OMPredefParamValue value, int index) {
        return com.miremex.objectmodel.support.cloud.RunConfigurationUtils.getPredefinedParameterCloudOptionValue(value, index);
    }

    /**
     * @return the code reading an output from the root agent: its name, after the embedded object
     * it is read through when it is (e.g. "queue.out")
     */
    public static String getCloudOutputJavaCode(IReference<com.miremex.objectmodel.elements.cloud.IOutput> reference, OMActiveObjectClass rootClass) {
        com.miremex.objectmodel.elements.cloud.IOutput output = reference.getElement();
        if (!(output instanceof OMAbstractModelElement element)) {
            return reference.getElementName();
        }
        if (output instanceof com.miremex.objectmodel.elements.cloud.Output o && o.getEmbeddedObjectReference() != null) {
            return o.getEmbeddedObjectReference().getElementName() + "." + element.getName();
        }
        return element.getName();
    }

    private static String chartItemCloudOutputName(OMRunConfigurationOutput output, String title,
            boolean distinctTitles, int index) {
        return output.getName() + ": " + (distinctTitles && title != null && !title.isEmpty() ? title : "#" + (index + 1));
    }

    /**
     * @return whether the agent type's space is used: agents of one of its embedded objects live in it
     */
    public static boolean isEnvironmentEnabled(OMActiveObjectClass aoc) {
        return aoc.getEmbeddedObjects().stream().anyMatch(OMEmbeddedObject::isInEnvironment);
    }

    /**
     * @return whether the agents of the embedded object live in its owner's space (environment)
     */
    public static boolean isInSpace(OMEmbeddedObject embeddedObject) {
        return embeddedObject.isInEnvironment();
    }

    /**
     * @return the unit the parameter's value is held in, as the parameter declares it
     */
    public static com.miremex.objectmodel.elements.units.IUnitEnum getParameterUnitOfValue(OMActiveObjectClass ownerClass, OMParameter parameter) {
        return parameter.getUnitOfValue();
    }


    /**
     * @return the name of the agent type's class with the model's package
     */
    public static String getFullyQualifiedClassName(OMActiveObjectClass aoc) {
        return aoc.getModel().getJavaPackageName() + "." + aoc.getName();
    }

    /**
     * @return the name of the index file (.shx) beside the shapefile's .shp file
     */
    public static String getShxFileName(com.miremex.objectmodel.elements.graphical.shapes.OMGISShapeFile shapeFile) {
        String name = shapeFile.getShapeFileName();
        int dot = name.lastIndexOf('.');
        return (dot > Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) ? name.substring(0, dot) : name) + ".shx";
    }

    /**
     * @return the dimension references as the slice item references they are (the coordinates of a
     *         custom expression over all the dimensions)
     */
    public static List<com.miremex.objectmodel.elements.references.ISliceItemReference<?>> castHardcore(
            List<com.miremex.objectmodel.elements.references.OMDimensionReference> references) {
        return new ArrayList<>(references);
    }

    /** @return whether the element is markup that stands on a level */
    public static boolean isLevelElement(OMAbstractModelElement element) {
        return element instanceof com.miremex.objectmodel.elements.graphical.markup.OMAbstractLevelElement;
    }

    /** @return whether every element stands in a container that keeps its children in order */
    public static boolean areElementsZOrderable(List<? extends OMAbstractModelElement> elements) {
        return elements.stream().allMatch(e -> e != null && e.getParent() instanceof com.miremex.objectmodel.elements.IOrderableContainer);
    }
}
