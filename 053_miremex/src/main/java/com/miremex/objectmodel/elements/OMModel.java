/*
 * Declares the root element of a model. It is a container and a module, and it exposes the model's
 * experiments grouped by kind, its classes, libraries, resources, database, dimensions, folders
 * and options lists. It also holds solver settings: absolute, relative and time accuracy, a fixed
 * time step, a time unit, and numerical methods for algebraic, differential and mixed equations.
 * Most settings come as get/set pairs. Collections of contained elements come as getters only,
 * with getDependencies the one exception that also has a setter. getAllExperiments and
 * getExperiments are annotated as calculated peer references.
 */
package com.miremex.objectmodel.elements;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.cloud.OMRunConfiguration;
import com.miremex.objectmodel.elements.database.OMMireMexDatabase;
import com.miremex.objectmodel.elements.dimension.OMDimension;
import com.miremex.objectmodel.elements.experiment.AlgebraicEquationsNumericalMethodEnum;
import com.miremex.objectmodel.elements.experiment.DiffEquationsNumericalMethodEnum;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.objectmodel.elements.experiment.MixedEquationsNumericalMethodEnum;
import com.miremex.objectmodel.elements.experiment.ModelTimeUnitEnum;
import com.miremex.objectmodel.elements.experiment.OMCustomExperiment;
import com.miremex.objectmodel.elements.experiment.OMExperiment;
import com.miremex.objectmodel.elements.experiment.OMRLExperiment;
import com.miremex.objectmodel.elements.experiment.OMTestExperiment;
import com.miremex.objectmodel.elements.experiment.compareruns.OMCompareRunsExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OMOptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.paramvariation.OMParamVariationExperiment;
import com.miremex.objectmodel.elements.experiment.simulation.OMSimulationExperiment;
import com.miremex.objectmodel.elements.graphical.InspectionWindowColorTheme;
import com.miremex.objectmodel.elements.graphical.shapes.OMFrame;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.elements.options.OMOptionsList;
import com.miremex.objectmodel.elements.references.IModule;
import com.miremex.objectmodel.elements.references.OMPackageReference;
import com.miremex.objectmodel.elements.resources.OMResource;

import java.util.Collection;
import java.util.List;

/**
 * Model object.
 */
public interface OMModel extends NotEngineClass, IContainer, OMAbstractModelElement, IModule {

    /**
     * Engine version strings kept as deprecated constants; the only engine-version member here,
     * setEngineVersion, is deprecated too, and no getter for the version is declared.
     */
    @Deprecated
    String ENGINE_VER_6 = "6";

    @Deprecated
    String ENGINE_VER_UNDEF = "UNDEF";

    /**
     * One of three independent solver tolerances, alongside getRelativeAccuracy and
     * getTimeAccuracy; the interface places no range or sign on any of them.
     */
    double getAbsoluteAccuracy();

    void setAbsoluteAccuracy(double absoluteAccuracy);

    /**
     * Returns names as an array, separate from getActiveObjectClasses, which returns the element
     * objects; the interface does not state that the two share order or size.
     */
    String[] getActiveObjectClassNames();

    Collection<? extends OMActiveObjectClass> getActiveObjectClasses();

    AlgebraicEquationsNumericalMethodEnum getAlgebraicEquationsNumericalMethod();

    void setAlgebraicEquationsNumericalMethod(AlgebraicEquationsNumericalMethodEnum algebraicEquationsNumericalMethod);

    /**
     * Typed over IExperiment, which is wider than getExperiments, whose elements are OMExperiment
     * subtypes; both carry the CALCULATED_OWN peer reference mark.
     */
    @PeerReference(PeerReference.Type.CALCULATED_OWN)
    Collection<IExperiment> getAllExperiments();

    boolean isAlpSplit();

    void setAlpSplit(boolean alpSplit);

    /**
     * isBuilt and isGenerated are separate flags, each with its own setter, so by this interface
     * setting one does not change the other.
     */
    boolean isBuilt();

    void setBuilt(boolean built);

    Collection<? extends OMAbstractModelElement> getChildren();

    /**
     * The entries come as a List and their folder as a single String; neither has a setter here.
     */
    List<ClassPathEntry> getClassPathEntries();

    String getClassPathEntriesFolder();

    String getCloudModelUuid();

    void setCloudModelUuid(String cloudModelUuid);

    /**
     * Each experiment kind (compare runs, custom, test, optimization, parameter variation, RL,
     * simulation) has its own getter with no setter.
     */
    Collection<OMCompareRunsExperiment> getCompareRunsExperiments();

    Collection<OMAbstractContainerElement> getContainers();

    Collection<OMCustomExperiment> getCustomExperiments();

    Collection<OMTestExperiment> getTestExperiments();

    OMMireMexDatabase getDatabase();

    void setDatabase(OMMireMexDatabase database);

    List<OMPackageReference<?>> getDependencies();

    void setDependencies(List<OMPackageReference<?>> dependencies);

    DiffEquationsNumericalMethodEnum getDiffEquationsNumericalMethod();

    void setDiffEquationsNumericalMethod(DiffEquationsNumericalMethodEnum diffEquationsNumericalMethod);

    Collection<OMDimension> getDimensions();

    /**
     * Indicates whether there were any changes since last save / open.
     *
     * @return true - if there are unsaved changes.
     * false - if everything is saved.
     */
    boolean isDirty();

    void setDirty(boolean dirty);

    /**
     * Sets engine version for model to build.
     *
     * @param engineVersion the engine version to be set
     */
    @Deprecated
    void setEngineVersion(String engineVersion);

    @PeerReference(PeerReference.Type.CALCULATED_OWN)
    Collection<? extends OMExperiment> getExperiments();

    String getFileName();

    void setFileName(String fileName);

    /**
     * Model fixed step.
     *
     * @return the time step value.
     */
    double getFixedTimeStep();

    /**
     * No unit is attached to this value; the model's time unit is held separately by
     * getModelTimeUnit.
     */
    void setFixedTimeStep(double fixedTimeStep);

    OMFrame getFrame();

    void setFrame(OMFrame frame);

    boolean isGenerated();

    void setGenerated(boolean generated);

    /**
     * Like getActiveObjectClassNames, this gives names as an array beside getJavaClasses, which
     * returns the objects.
     */
    String[] getJavaClassNames();

    Collection<OMJavaClass> getJavaClasses();

    String getJavaPackageName();

    void setJavaPackageName(String javaPackageName);

    Collection<? extends OMLibrary> getLibraries();

    MixedEquationsNumericalMethodEnum getMixedEquationsNumericalMethod();

    void setMixedEquationsNumericalMethod(MixedEquationsNumericalMethodEnum mixedEquationsNumericalMethod);

    String getModelFolder();

    void setModelFolder(String modelFolder);

    /**
     * The separator is a free String with no declared set of allowed values.
     */
    void setLineSeparator(String lineSeparator);

    String getLineSeparator();

    ModelTimeUnitEnum getModelTimeUnit();

    void setModelTimeUnit(ModelTimeUnitEnum modelTimeUnit);

    Collection<OMOptimizationExperiment> getOptimizationExperiments();

    Collection<OMOptionsList> getOptionsLists();

    Collection<OMParamVariationExperiment> getParamVariationExperiments();

    Collection<OMRLExperiment> getRLExperiments();

    double getRelativeAccuracy();

    void setRelativeAccuracy(double relativeAccuracy);

    List<? extends OMResource> getResources();

    OMRunConfiguration getRunConfiguration();

    Collection<OMSimulationExperiment> getSimulationExperiments();

    /**
     * The revision is stored as a String with its own setter, apart from the file name.
     */
    String getSvnFileRevision();

    void setSvnFileRevision(String svnFileRevision);

    double getTimeAccuracy();

    void setTimeAccuracy(double timeAccuracy);

    Collection<OMFolder> getFolders();

    /**
     * A model-wide theme from the same enum that each OMInspectionWindow also carries; the
     * interface does not say which one takes effect.
     */
    InspectionWindowColorTheme getInspectionWindowColorTheme();

    void setInspectionWindowColorTheme(InspectionWindowColorTheme inspectionWindowColorTheme);
}
