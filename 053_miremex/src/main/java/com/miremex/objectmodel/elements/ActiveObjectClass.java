/*
 * Represents an agent type of a model and keeps every element declared or drawn in it as a child
 * of the container, so most getters just ask the container for its children of one element class;
 * getScale and getAgentLink take only the first such child. The remaining state is class-level
 * settings: the extended type, the extends, implements and import texts, the user's additional
 * class code, display and animation flags, and property objects that are created once and changed
 * in place. getCurrentLevel is the one getter that can change the model: on an agent type with no
 * level it first adds one.
 */
package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractChart;
import com.miremex.objectmodel.elements.graphical.DimensionProperties;

import com.miremex.objectmodel.elements.graphical.markup.OMPath;

import com.miremex.objectmodel.elements.agents.EnvironmentProperties;

import com.miremex.objectmodel.elements.graphical.OMAgentLink;
import com.miremex.objectmodel.elements.graphical.event.RecurringEventProperties;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.graphical.markup.OMNetwork;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorNetwork;
import com.miremex.objectmodel.elements.graphical.markup.railroad.Railyard;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadNetwork;

import com.miremex.objectmodel.elements.cloud.Output;
import com.miremex.objectmodel.elements.graphical.AgentLink;
import com.miremex.objectmodel.elements.graphical.ContainerLink;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.Function;
import com.miremex.objectmodel.elements.graphical.GenericParameter;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.objectmodel.elements.graphical.connections.Flow;
import com.miremex.objectmodel.elements.graphical.connectivity.TextFile;
import com.miremex.objectmodel.elements.graphical.event.DynamicEvent;
import com.miremex.objectmodel.elements.graphical.event.Event;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLight;
import com.miremex.objectmodel.elements.graphical.ports.Port;
import com.miremex.objectmodel.elements.graphical.schedule.Schedule;
import com.miremex.objectmodel.elements.graphical.statechart.AbstractStateChartElement;
import com.miremex.objectmodel.elements.graphical.statechart.OMStatechart;
import com.miremex.objectmodel.elements.graphical.statechart.Statechart;
import com.miremex.objectmodel.elements.graphical.tablefunction.TableFunction;
import com.miremex.objectmodel.elements.graphical.variables.AuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.CollectionVariable;
import com.miremex.objectmodel.elements.graphical.variables.DynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.StockVariable;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.references.IModule;
import com.miremex.objectmodel.elements.references.OMClassReference;

import com.miremex.objectmodel.elements.graphical.OMCustomDistribution;
import com.miremex.objectmodel.elements.graphical.OMRouteProvider;
import com.miremex.objectmodel.elements.graphical.analysis.data.OMAbstractDataElement;
import com.miremex.objectmodel.elements.graphical.connectivity.OMDatabase;
import com.miremex.objectmodel.elements.graphical.connectivity.OMExcelFile;
import com.miremex.objectmodel.elements.graphical.connections.OMLink;
import com.miremex.objectmodel.elements.graphical.variables.OMCausalLoop;

import java.util.List;

/**
 * An agent type of a model. Its elements are its children; the getters give them by kind.
 */
public class ActiveObjectClass extends AbstractContainerElement implements OMActiveObjectClass {

    /**
     * Backs isGeneric, which overrides the base element's constant false, so here the answer is
     * whatever was last set; the parameters themselves are the GenericParameter children.
     */
    private boolean generic;
    /**
     * Held as the interface type but read back through a cast in getExtendsReference, so any
     * reference stored here must be a ClassReference or the getter throws ClassCastException; null
     * means no extended type.
     */
    private OMClassReference<OMActiveObjectClass> extendsReference;
    private String extendsText = "";
    private String implementsText = "";
    // The code the user adds to the agent type's class and the imports it needs.
    private String importText = "";
    /**
     * Defaults to the empty string like the other texts, so getAdditionalCode returns "" rather
     * than null until setAdditionalCode is given null.
     */
    @CodeField
    @Property("Additional Code")
    private String additionalCode = "";

    /**
     * Each of these getters is a single getChildren call with a class literal, so a new kind of
     * element needs no field here, only children of that class.
     */
    @Override
    public List<Parameter> getParameters() {
        return getChildren(Parameter.class);
    }

    @Override
    public List<PlainVariable> getPlainVariables() {
        return getChildren(PlainVariable.class);
    }

    @Override
    public List<DynamicVariable> getDynamicVariables() {
        return getChildren(DynamicVariable.class);
    }

    @Override
    public List<StockVariable> getStockVariables() {
        return getChildren(StockVariable.class);
    }

    @Override
    public List<AuxVariable> getAuxVariables() {
        return getChildren(AuxVariable.class);
    }

    @Override
    public List<Event> getEvents() {
        return getChildren(Event.class);
    }

    @Override
    public List<EmbeddedObject> getEmbeddedObjects() {
        return getChildren(EmbeddedObject.class);
    }

    @Override
    public List<ContainerLink> getContainerLinks() {
        return getChildren(ContainerLink.class);
    }

    @Override
    public ClassReference<OMActiveObjectClass> getExtendsReference() {
        return (ClassReference<OMActiveObjectClass>) extendsReference;
    }

    @Override
    public void setExtendsReference(OMClassReference<OMActiveObjectClass> extendsReference) {
        this.extendsReference = extendsReference;
    }

    @Override
    public String getExtendsText() {
        return extendsText;
    }

    @Override
    public String getImplementsText() {
        return implementsText;
    }

    @Override
    public String getImportText() {
        return importText;
    }

    @Override
    public String getAdditionalCode() {
        return additionalCode;
    }

    @Override
    public void setAdditionalCode(String additionalCode) {
        this.additionalCode = additionalCode;
    }

    @Override
    public boolean isGeneric() {
        return generic;
    }

    @Override
    public void setGeneric(boolean generic) {
        this.generic = generic;
    }

    @Override
    public List<GenericParameter> getGenericParameters() {
        return getChildren(GenericParameter.class);
    }

    /**
     * Resolves through getModel, which walks the parents to the nearest Model; an agent type with
     * no Model among its ancestors, such as one held only by a library, gives null.
     */
    @Override
    public IModule getPackageReferencableParent() {
        return getModel();
    }

    /**
     * @return the drawn elements of the statecharts (states, transitions, pointers, ...); the statecharts themselves
     *         are not among them
     */
    @Override
    public List<AbstractStateChartElement> getStateChartElements() {
        // removeIf is applied to the list getChildren returns, so that list must be a modifiable
        // one owned by this call; were it the container's own child list, the statecharts would be
        // removed from the agent type.
        List<AbstractStateChartElement> elements = getChildren(AbstractStateChartElement.class);
        // Drops any Statechart that the class filter also matched, since getStatecharts reports
        // statecharts separately; states, transitions and other drawn parts stay.
        elements.removeIf(e -> e instanceof Statechart);
        return elements;
    }

    @Override
    public List<OMStatechart> getStatecharts() {
        return getChildren(OMStatechart.class);
    }

    @Override
    public List<Function> getFunctions() {
        return getChildren(Function.class);
    }

    @Override
    public List<Connector> getConnectors() {
        return getChildren(Connector.class);
    }

    @Override
    public List<Flow> getFlows() {
        return getChildren(Flow.class);
    }

    @Override
    public List<AgentLink> getAgentLinks() {
        return getChildren(AgentLink.class);
    }

    @Override
    public List<Port> getPorts() {
        return getChildren(Port.class);
    }

    @Override
    public List<DynamicEvent> getDynamicEvents() {
        return getChildren(DynamicEvent.class);
    }

    @Override
    public List<CollectionVariable> getCollectionVariables() {
        return getChildren(CollectionVariable.class);
    }

    @Override
    public List<TrafficLight> getTrafficLights() {
        return getChildren(TrafficLight.class);
    }

    @Override
    public List<TableFunction> getTableFunctions() {
        return getChildren(TableFunction.class);
    }

    @Override
    public List<Output> getOutputs() {
        return getChildren(Output.class);
    }

    @Override
    public Scale getScale() {
        List<Scale> scales = getChildren(Scale.class);
        // Only the first Scale child counts; further ones are ignored, and with none the result is
        // null.
        return scales.isEmpty() ? null : scales.get(0);
    }

    /**
     * @return the library the agent type is in, or null if it is in a model
     */
    @Override
    public Library getLibrary() {
        // Only the direct parent is checked, so an agent type nested more than one level below a
        // library gives null, the same as one in a model.
        return getParent() instanceof Library ? (Library) getParent() : null;
    }

    /**
     * Kept as text apart from the GenericParameter children and starts empty; nothing in this
     * class keeps the two in step.
     */
    private String genericParametersString = "";
    @Override public String getGenericParametersString() { return genericParametersString; }
    public void setGenericParametersString(String genericParametersString) { this.genericParametersString = genericParametersString; }
    private boolean forceAnimationInSpace;
    @Override public boolean isForceAnimationInSpace() { return forceAnimationInSpace; }
    public void setForceAnimationInSpace(boolean forceAnimationInSpace) { this.forceAnimationInSpace = forceAnimationInSpace; }
    /**
     * Defaults to true, unlike forceAnimationInSpace beside it, which starts false.
     */
    private boolean makeDefaultViewArea = true;
    @Override public boolean isMakeDefaultViewArea() { return makeDefaultViewArea; }
    public void setMakeDefaultViewArea(boolean makeDefaultViewArea) { this.makeDefaultViewArea = makeDefaultViewArea; }

    @Override public List<OMLevel> getLevels() { return getChildren(OMLevel.class); }

    /**
     * A getter with a side effect: with no OMLevel child it creates a Level, names it and adds it
     * before reading, so the first call on an empty agent type adds an element to the model.
     * Afterwards it returns the first level only. The get(0) relies on addModelElement making the
     * new Level visible to getChildren(OMLevel.class); otherwise the call throws
     * IndexOutOfBoundsException.
     */
    @Override
    public OMLevel getCurrentLevel() {
        if (getLevels().isEmpty()) {
            Level level = new Level();
            level.setName(getFreeElementName("level")); //$NON-NLS-1$
            addModelElement(level);
        }
        return getLevels().get(0);
    }
    @Override public List<OMRoadNetwork> getRoadNetworks() { return getChildren(OMRoadNetwork.class); }
    @Override public List<OMNetwork> getNetworks() { return getChildren(OMNetwork.class); }
    @Override public List<Railyard> getRailyards() { return getChildren(Railyard.class); }
    @Override public List<ConveyorNetwork> getConveyorNetworks() { return getChildren(ConveyorNetwork.class); }
    /** The link to the agent type this one extends, kept among its elements. */;
    /**
     * Like getScale, returns only the first OMAgentLink child, or null when there is none.
     */
    @Override public OMAgentLink getAgentLink() { List<OMAgentLink> links = getChildren(OMAgentLink.class); return links.isEmpty() ? null : links.get(0); }
    /**
     * Created once per agent type and never replaced, as are the environment, agent and dimension
     * properties below: callers change the returned object in place, and the getter never returns
     * null.
     */
    private final RecurringEventProperties datasetsUpdateTimeProperties = new RecurringEventProperties();
    @Override public RecurringEventProperties getDatasetsUpdateTimeProperties() { return datasetsUpdateTimeProperties; }

    private final EnvironmentProperties environmentProperties = new EnvironmentProperties();
    @Override public EnvironmentProperties getEnvironmentProperties() { return environmentProperties; }

    @Override public List<OMPath> getPaths() { return getChildren(OMPath.class); }
    @Override public List<OMCustomDistribution> getCustomDistributions() { return getChildren(OMCustomDistribution.class); }
    @Override public List<OMRouteProvider> getRouteProviders() { return getChildren(OMRouteProvider.class); }
    @Override public List<OMLink> getLinks() { return getChildren(OMLink.class); }
    @Override public List<OMCausalLoop> getCausalLoops() { return getChildren(OMCausalLoop.class); }

    /**
     * Independent of getFlowChartsUsage: setting one does not change the other.
     */
    private boolean flowchartBlock;
    /** @return whether the class is a block of a library's flowcharts */
    public boolean isFlowchartBlock() { return flowchartBlock; }
    public void setFlowchartBlock(boolean flowchartBlock) { this.flowchartBlock = flowchartBlock; }

    /**
     * Starts as ENTITY; the setter stores any value given, null included.
     */
    private FlowChartsUsage flowChartsUsage = FlowChartsUsage.ENTITY;
    @Override public FlowChartsUsage getFlowChartsUsage() { return flowChartsUsage; }
    @Override public void setFlowChartsUsage(FlowChartsUsage flowChartsUsage) { this.flowChartsUsage = flowChartsUsage; }

    private final AgentProperties agentProperties = new AgentProperties();
    @Override public AgentProperties getAgentProperties() { return agentProperties; }

    private OMFolder folder;
    /** Places the agent type in a folder of the model tree (null: at the top). */
    @Override public void setFolder(OMFolder folder) { this.folder = folder; }

    private final DimensionProperties dimensionProperties = new DimensionProperties();
    /** @return the physical size of the agents of this type */
    public DimensionProperties getDimensionProperties() { return dimensionProperties; }

    @Override
    public List<AbstractChart> getCharts() {
        return getChildren(AbstractChart.class);
    }

    private boolean autocreate;
    @Override public boolean isAutocreate() { return autocreate; }
    @Override public void setAutocreate(boolean autocreate) { this.autocreate = autocreate; }
    /**
     * Defaults to 100; stored as a long with no range check, so zero or a negative count is kept
     * as given.
     */
    private long samplesToKeep = 100;
    @Override public long getSamplesToKeep() { return samplesToKeep; }
    @Override public void setSamplesToKeep(long samplesToKeep) { this.samplesToKeep = samplesToKeep; }

    /**
     * The node of the agent type's additional class code in the model tree; nothing can be
     * dropped on it.
     */
    public static class AdditionalCodeTreeNode extends com.miremex.objectmodel.elements.treegroups.AbstractGroup {

        /**
         * Passes the agent type whose additional code the node stands for, together with a fixed
         * label, to AbstractGroup.
         */
        public AdditionalCodeTreeNode(ActiveObjectClass owner) {
            super(owner, "Additional class code"); //$NON-NLS-1$
        }

        @Override
        public com.miremex.objectmodel.elements.treegroups.ITreeNode[] getTreeChildren() {
            // A fresh empty array on each call makes the node a leaf: the code under it is not
            // split into child nodes.
            return new com.miremex.objectmodel.elements.treegroups.ITreeNode[0];
        }
    }
    private boolean limitNumberOfArrayElements;
    /**
     * The limit of 100 matters only while limitNumberOfArrayElements is true; neither setter
     * checks its value, so a zero or negative limit is stored as given.
     */
    private int elementsLimitValue = 100;
    /**
     * Boxed so that null can stand for the default colour; a set value is one int holding the
     * colour as ARGB.
     */
    private Integer sceneBackgroundColor;
    private Integer sceneGridColor;
    /** @return whether generated presentation shows at most {@link #getElementsLimitValue()} elements of an array */
    public boolean isLimitNumberOfArrayElements() { return limitNumberOfArrayElements; }
    public void setLimitNumberOfArrayElements(boolean limitNumberOfArrayElements) { this.limitNumberOfArrayElements = limitNumberOfArrayElements; }
    public int getElementsLimitValue() { return elementsLimitValue; }
    public void setElementsLimitValue(int elementsLimitValue) { this.elementsLimitValue = elementsLimitValue; }
    /** @return the background colour of the 3D scene (ARGB), or null for the default */
    public Integer getSceneBackgroundColor() { return sceneBackgroundColor; }
    public void setSceneBackgroundColor(Integer sceneBackgroundColor) { this.sceneBackgroundColor = sceneBackgroundColor; }
    /** @return the grid colour of the 3D scene (ARGB), or null for the default */
    public Integer getSceneGridColor() { return sceneGridColor; }
    public void setSceneGridColor(Integer sceneGridColor) { this.sceneGridColor = sceneGridColor; }
}
