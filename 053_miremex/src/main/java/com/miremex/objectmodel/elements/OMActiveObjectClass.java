package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.graphical.analysis.charts.OMAbstractChart;
import com.miremex.objectmodel.elements.graphical.markup.OMPath;

import com.miremex.objectmodel.elements.agents.OMEnvironmentProperties;

import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorNetwork;

import com.miremex.objectmodel.elements.graphical.markup.OMNetwork;

import com.miremex.objectmodel.elements.graphical.event.OMRecurringEventProperties;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.graphical.markup.railroad.Railyard;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadNetwork;

import com.miremex.objectmodel.elements.cloud.OMOutput;
import com.miremex.objectmodel.elements.graphical.OMAgentLink;
import com.miremex.objectmodel.elements.graphical.OMContainerLink;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMFunction;
import com.miremex.objectmodel.elements.graphical.OMGenericParameter;
import com.miremex.objectmodel.elements.graphical.connections.OMConnector;
import com.miremex.objectmodel.elements.graphical.connections.OMFlow;
import com.miremex.objectmodel.elements.graphical.connectivity.OMTextFile;
import com.miremex.objectmodel.elements.graphical.event.OMDynamicEvent;
import com.miremex.objectmodel.elements.graphical.event.OMEvent;
import com.miremex.objectmodel.elements.graphical.markup.OMScale;
import com.miremex.objectmodel.elements.graphical.markup.road.OMTrafficLight;
import com.miremex.objectmodel.elements.graphical.ports.OMPort;
import com.miremex.objectmodel.elements.graphical.schedule.OMSchedule;
import com.miremex.objectmodel.elements.graphical.statechart.OMAbstractStateChartElement;
import com.miremex.objectmodel.elements.graphical.statechart.OMStatechart;
import com.miremex.objectmodel.elements.graphical.tablefunction.OMTableFunction;
import com.miremex.objectmodel.elements.graphical.variables.OMAuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMCollectionVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMDynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.OMPlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMStockVariable;
import com.miremex.objectmodel.elements.references.IClassReferencable;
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
 * An agent type: a class of the model holding parameters, variables, events, embedded agents and
 * the rest of the agent's elements.
 */
public interface OMActiveObjectClass extends OMAbstractContainerElement, IClassReferencable, IGeneratedClass {

    List<? extends OMParameter> getParameters();

    /** Moves a child before {@code next}; to the end if {@code next} is null or not a child. */
    void moveBefore(OMAbstractModelElement element, OMAbstractModelElement next);

    List<? extends OMPlainVariable> getPlainVariables();

    List<? extends OMEvent> getEvents();

    List<? extends OMDynamicVariable> getDynamicVariables();

    List<? extends OMStockVariable> getStockVariables();

    List<? extends OMAuxVariable> getAuxVariables();

    List<? extends OMEmbeddedObject> getEmbeddedObjects();

    List<? extends OMContainerLink> getContainerLinks();

    /**
     * @return the reference to the agent type this one extends, or null
     */
    OMClassReference<OMActiveObjectClass> getExtendsReference();

    void setExtendsReference(OMClassReference<OMActiveObjectClass> extendsReference);

    /**
     * @return the class the agent type extends, as the user typed it (used when there is no extends reference); never null
     */
    String getExtendsText();

    /**
     * @return the interfaces the agent type implements, as the user typed them (comma-separated); never null
     */
    String getImplementsText();

    /**
     * @return true if the agent type has type parameters
     */
    boolean isGeneric();

    void setGeneric(boolean generic);

    List<? extends OMGenericParameter> getGenericParameters();

    List<? extends OMAbstractStateChartElement> getStateChartElements();

    List<OMStatechart> getStatecharts();

    List<? extends OMFunction> getFunctions();

    List<? extends OMConnector> getConnectors();

    /**
     * @return the library the agent type is in, or null if it is in a model
     */
    com.miremex.objectmodel.elements.library.OMLibrary getLibrary();

    List<? extends OMFlow> getFlows();

    List<? extends OMSchedule> getSchedules();

    List<? extends OMAgentLink> getAgentLinks();

    List<? extends OMPort> getPorts();

    List<? extends OMDynamicEvent> getDynamicEvents();

    List<? extends OMCollectionVariable> getCollectionVariables();

    List<? extends OMTrafficLight> getTrafficLights();

    List<? extends OMTextFile> getTextFiles();

    List<? extends OMTableFunction> getTableFunctions();

    List<? extends OMOutput> getOutputs();

    List<? extends OMCustomDistribution> getCustomDistributions();

    /** @return the data sets, statistics and histogram data of the agent type */
    List<? extends OMAbstractDataElement> getAnalysisDataElements();

    List<? extends OMExcelFile> getExcelFiles();

    List<? extends OMDatabase> getDatabases();

    List<? extends OMRouteProvider> getRouteProviders();

    /** @return the system-dynamics links (dependencies) of the agent type */
    List<? extends OMLink> getLinks();

    List<? extends OMCausalLoop> getCausalLoops();

    /**
     * @return the scale of the agent type's space, or null
     */
    OMScale getScale();

    String getGenericParametersString();
    boolean isForceAnimationInSpace();
    List<OMLevel> getLevels();

    /** @return the level new elements are put on: the first level, made when there is none */
    OMLevel getCurrentLevel();
    boolean isMakeDefaultViewArea();
    List<OMRoadNetwork> getRoadNetworks();
    OMAgentLink getAgentLink();
    OMRecurringEventProperties getDatasetsUpdateTimeProperties();
    List<OMNetwork> getNetworks();
    List<Railyard> getRailyards();
    List<ConveyorNetwork> getConveyorNetworks();

    OMEnvironmentProperties getEnvironmentProperties();

    List<OMPath> getPaths();

    FlowChartsUsage getFlowChartsUsage();

    void setFlowChartsUsage(FlowChartsUsage flowChartsUsage);

    /**
     * @return how the agents of this type are shown
     */
    AgentProperties getAgentProperties();

    void setFolder(OMFolder folder);

    List<? extends OMAbstractChart> getCharts();

    boolean isAutocreate();

    void setAutocreate(boolean autocreate);

    /**
     * @return how many samples the agent's datasets keep
     */
    long getSamplesToKeep();

    void setSamplesToKeep(long samplesToKeep);
}
