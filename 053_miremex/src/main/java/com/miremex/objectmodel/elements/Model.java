/*
 * Holds one model's settings and its tree of top-level elements, and links the model to the tools
 * that generate and build its Java code. The typed getters all filter the one child list by kind,
 * so an element shows up in every list whose type it matches. An opened model needs initialize to
 * give it its two source managers before any project getter is used. dispose drops those managers
 * and the lazily made work support, then runs the dispose listeners. The database is kept both in
 * a field and among the children, and setDatabase keeps the two in step.
 */
package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.util.ModelUtilities;

import com.miremex.objectmodel.elements.options.OptionsList;

import com.miremex.objectmodel.elements.treegroups.DimensionsGroup;

import com.miremex.codegen.ISourceManager;
import com.miremex.codegen.ISourceManagerFactory;
import com.miremex.objectmodel.elements.cloud.OMRunConfiguration;
import com.miremex.objectmodel.elements.cloud.RunConfiguration;
import com.miremex.objectmodel.elements.database.MireMexDatabase;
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
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.options.OMOptionsList;
import com.miremex.objectmodel.elements.references.OMPackageReference;
import com.miremex.objectmodel.elements.resources.Resource;
import com.miremex.objectmodel.elements.resources.ResourceManager;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.objectmodel.support.indication.IndicatorTypeEnum;
import com.miremex.objectmodel.support.ClassPathManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/**
 * A user's model: the root of the element tree. Agent types, experiments, Java classes, option
 * lists, dimensions, libraries, resources and folders are its children; the getters give them by
 * kind.
 */
public class Model extends AbstractContainerElement implements OMModel {

    /**
     * Defaults for the equation solvers' tolerances; the setters below store any double as given,
     * with no range or sign check.
     */
    private double absoluteAccuracy = 1.0E-5;
    private double relativeAccuracy = 1.0E-5;
    private double timeAccuracy = 1.0E-5;
    /**
     * Default fixed time step; like the tolerances, its setter stores the value unchecked.
     */
    private double fixedTimeStep = 0.001;
    private AlgebraicEquationsNumericalMethodEnum algebraicEquationsNumericalMethod = AlgebraicEquationsNumericalMethodEnum.MODIFIED_NEWTON;
    private DiffEquationsNumericalMethodEnum diffEquationsNumericalMethod = DiffEquationsNumericalMethodEnum.EULER;
    private MixedEquationsNumericalMethodEnum mixedEquationsNumericalMethod = MixedEquationsNumericalMethodEnum.RK45_NEWTON;
    /**
     * Seconds by default; the accuracy and step values are plain numbers and are not rescaled when
     * this unit changes.
     */
    private ModelTimeUnitEnum modelTimeUnit = ModelTimeUnitEnum.Second;
    private InspectionWindowColorTheme inspectionWindowColorTheme = InspectionWindowColorTheme.DEFAULT;
    private boolean alpSplit;
    private boolean built;
    private boolean dirty;
    private boolean generated;
    /**
     * Stays 0 until setGenerationMode is called; nothing else in this class changes it.
     */
    private int generationMode;
    private String cloudModelUuid;
    private String engineVersion;
    private String fileName;
    private String modelFolder;
    private String javaPackageName;
    /**
     * Platform default at creation, a line feed on Linux or carriage return plus line feed on
     * Windows; setLineSeparator replaces it.
     */
    private String lineSeparator = System.lineSeparator();
    private String svnFileRevision;
    private OMMireMexDatabase database;
    /**
     * A fresh frame for each model by default; setFrame stores any value, null included.
     */
    private OMFrame frame = new com.miremex.objectmodel.elements.graphical.shapes.Frame();
    /**
     * Final and owned by this model: the constructor makes the model its parent, but does not
     * insert it into the child list.
     */
    private final RunConfiguration runConfiguration = new RunConfiguration();
    /**
     * setDependencies stores the caller's list itself, and getDependencies hands out this live
     * list, so edits through either reach the model.
     */
    private List<OMPackageReference<?>> dependencies = new ArrayList<>();
    /**
     * Never replaced; getClassPathEntries returns this list itself, so callers add and remove
     * entries on it directly.
     */
    private final List<ClassPathEntry> classPathEntries = new ArrayList<>();
    /** Made by {@link #initialize}, dropped by {@link #dispose} */
    private ISourceManager sourceManager;
    /**
     * Made and dropped together with sourceManager; the build project getters read it and so need
     * initialize to have run.
     */
    private ISourceManager sourceManagerForBuild;
    /**
     * Null until the first getModelWorkSupport call and again after dispose; the next call then
     * makes a new one.
     */
    private ModelWorkSupport modelWorkSupport;
    /**
     * Built during field initialization, before the constructor body runs, with a reference to
     * this model.
     */
    private final ClassPathManager classPathManager = new ClassPathManager(this);

    /**
     * Makes an empty model: its database is its child, its run configuration belongs to it.
     */
    public Model() {
        // The run configuration answers to this model as its parent even though it is not added as
        // a child here.
        runConfiguration.setParent(this);
        MireMexDatabase db = new MireMexDatabase();
        db.setName("database");
        // setDatabase adds the database through addModelElement, so a new model starts with a
        // database child named "database".
        setDatabase(db);
    }

    @Override
    public Model getModel() {
        // The model is the root of the tree, so it returns itself instead of asking a parent.
        return this;
    }

    /**
     * Gives the opened model its source managers: one for the sources the editor works with, one
     * for the build.
     */
    public void initialize(ISourceManagerFactory factory) {
        // Two factory calls give two separate manager objects, one read by the editor project
        // getters and one by the build ones; calling initialize again replaces both.
        sourceManager = factory.newSourceManager(this);
        sourceManagerForBuild = factory.newSourceManager(this);
    }

    /**
     * Drops what {@link #initialize} made, as the model is closed or moved.
     */
    public void dispose() {
        sourceManager = null;
        sourceManagerForBuild = null;
        modelWorkSupport = null;
        // Iterates over a copy so a listener may add or remove listeners while the loop runs; the
        // list is not cleared, so a second dispose runs them all again.
        for (Runnable listener : new ArrayList<>(disposeListeners)) {
            listener.run();
        }
    }

    /**
     * Like every field initializer, this runs before the constructor body, so listeners can be
     * added as soon as the model exists.
     */
    private final List<Runnable> disposeListeners = new ArrayList<>();

    /** The listener runs when the model is disposed. */
    public void addDisposeListener(Runnable listener) {
        disposeListeners.add(listener);
    }

    public void removeDisposeListener(Runnable listener) {
        disposeListeners.remove(listener);
    }

    /** The lock of the workspace projects, held while a change touches several models' code (a rename). */
    public static org.eclipse.core.runtime.jobs.ILock getProjectLock() {
        // The lock is made when the holder class is first loaded, on the first call; class
        // initialization is thread-safe, so every caller gets the same lock.
        return ProjectLockHolder.LOCK;
    }

    private static final class ProjectLockHolder {
        static final org.eclipse.core.runtime.jobs.ILock LOCK = org.eclipse.core.runtime.jobs.Job.getJobManager().newLock();
    }

    /** The Java files of the model's elements, made on first use and dropped by {@link #dispose}. */
    public synchronized ModelWorkSupport getModelWorkSupport() {
        // Synchronized so that concurrent first calls share one work support; it is built against
        // the global workspace context.
        if (modelWorkSupport == null) {
            modelWorkSupport = new ModelWorkSupport(MireMexWorkspace.getGlobalContext(), this);
        }
        return modelWorkSupport;
    }

    /**
     * @return the GenerationMode code (GenerationMode.encode) of the sources being generated: 1 while
     *         the build's sources are, else 0
     */
    public int getGenerationMode() {
        return generationMode;
    }

    public void setGenerationMode(int generationMode) {
        this.generationMode = generationMode;
    }

    /**
     * @param deep whether the problems inside the model's elements count
     * @return whether an error was found in the model
     */
    public boolean hasErrors(boolean deep) {
        // Only indicators of type ERROR count, any other type is ignored, and the stream stops at
        // the first error it meets.
        return getIndicators(deep).stream().anyMatch(indicator -> indicator.getType() == IndicatorTypeEnum.ERROR);
    }

    public ClassPathManager getClassPathManager() {
        return classPathManager;
    }

    public ISourceManager getSourceManager() {
        return sourceManager;
    }

    public ISourceManager getSourceManagerForBuild() {
        return sourceManagerForBuild;
    }

    /**
     * @return the Eclipse project the model's sources are generated into
     */
    public IProject getEclipseProject() {
        // Throws NullPointerException before initialize or after dispose, since sourceManager is
        // null then.
        return sourceManager.getEclipseProject();
    }

    /**
     * @return the Java project of the model's sources
     */
    public IJavaProject getJavaProject() {
        // JavaCore.create gives the Java project handle over the same Eclipse project, so the same
        // precondition on initialize holds.
        return JavaCore.create(getEclipseProject());
    }

    /**
     * @return the Java project the model is built in
     */
    public IJavaProject getJavaProjectForBuild() {
        return JavaCore.create(getEclipseProjectForBuild());
    }

    /**
     * @return the Eclipse project the model is built in
     */
    public IProject getEclipseProjectForBuild() {
        // Throws NullPointerException before initialize or after dispose, since
        // sourceManagerForBuild is null then.
        return sourceManagerForBuild.getEclipseProject();
    }

    @Override
    public double getAbsoluteAccuracy() {
        return absoluteAccuracy;
    }

    @Override
    public void setAbsoluteAccuracy(double absoluteAccuracy) {
        this.absoluteAccuracy = absoluteAccuracy;
    }

    @Override
    public String[] getActiveObjectClassNames() {
        // The names come out in the order getActiveObjectClasses returns the agent types.
        return getActiveObjectClasses().stream().map(AbstractModelElement::getName).toArray(String[]::new);
    }

    /**
     * A model holds agent types, experiments, Java classes, option lists, dimensions, libraries,
     * resources, folders, its database and run configurations.
     */
    @Override
    public boolean acceptAsChild(OMAbstractModelElement element) {
        // Only these kinds may be children; anything else is refused, null included, since
        // instanceof is false for null.
        return element instanceof OMActiveObjectClass || element instanceof IExperiment || element instanceof OMJavaClass
                || element instanceof OMOptionsList || element instanceof OMDimension || element instanceof Library
                || element instanceof Resource || element instanceof OMFolder || element instanceof OMMireMexDatabase
                || element instanceof OMRunConfiguration;
    }

    @Override
    public List<ActiveObjectClass> getActiveObjectClasses() {
        // Filters the children by the ActiveObjectClass implementation class, while acceptAsChild
        // tests the OMActiveObjectClass interface.
        return getChildren(ActiveObjectClass.class);
    }

    @Override
    public AlgebraicEquationsNumericalMethodEnum getAlgebraicEquationsNumericalMethod() {
        return algebraicEquationsNumericalMethod;
    }

    @Override
    public void setAlgebraicEquationsNumericalMethod(AlgebraicEquationsNumericalMethodEnum algebraicEquationsNumericalMethod) {
        this.algebraicEquationsNumericalMethod = algebraicEquationsNumericalMethod;
    }

    @Override
    public Collection<IExperiment> getAllExperiments() {
        // Takes every child implementing IExperiment; the per-kind experiment getters each filter
        // the same child list by a narrower type.
        return getChildren(IExperiment.class);
    }

    @Override
    public boolean isAlpSplit() {
        return alpSplit;
    }

    @Override
    public void setAlpSplit(boolean alpSplit) {
        this.alpSplit = alpSplit;
    }

    @Override
    public boolean isBuilt() {
        return built;
    }

    @Override
    public void setBuilt(boolean built) {
        this.built = built;
    }

    @Override
    public List<ClassPathEntry> getClassPathEntries() {
        return classPathEntries;
    }

    /**
     * @return the folder of the model's class path entries: the model folder
     */
    @Override
    public String getClassPathEntriesFolder() {
        // Same value as getModelFolder, so null until setModelFolder or changeLocation sets a
        // folder.
        return modelFolder;
    }

    @Override
    public String getCloudModelUuid() {
        return cloudModelUuid;
    }

    @Override
    public void setCloudModelUuid(String cloudModelUuid) {
        this.cloudModelUuid = cloudModelUuid;
    }

    @Override
    public Collection<OMCompareRunsExperiment> getCompareRunsExperiments() {
        return getChildren(OMCompareRunsExperiment.class);
    }

    /**
     * @return the agent types and experiments
     */
    @Override
    public Collection<OMAbstractContainerElement> getContainers() {
        // Agent types come first, then the children of kind OMExperiment; a new list is built on
        // each call, so adding to it leaves the model unchanged.
        List<OMAbstractContainerElement> containers = new ArrayList<>(getActiveObjectClasses());
        containers.addAll(getChildren(OMExperiment.class));
        return containers;
    }

    @Override
    public Collection<OMCustomExperiment> getCustomExperiments() {
        return getChildren(OMCustomExperiment.class);
    }

    @Override
    public Collection<OMTestExperiment> getTestExperiments() {
        return getChildren(OMTestExperiment.class);
    }

    @Override
    public MireMexDatabase getDatabase() {
        // Casts to the implementation class, so the stored database is expected to be a
        // MireMexDatabase, as the constructor's is; a null field gives null.
        return (MireMexDatabase) database;
    }

    /**
     * Replaces the model's database (a child of the model).
     */
    @Override
    public void setDatabase(OMMireMexDatabase database) {
        // The old database leaves the children before the field changes, so no stale database
        // child is left behind; passing null removes it and leaves the field null.
        if (this.database != null) {
            removeModelElement(this.database);
        }
        this.database = database;
        if (database != null) {
            addModelElement(database);
        }
    }

    @Override
    public List<OMPackageReference<?>> getDependencies() {
        return dependencies;
    }

    @Override
    public void setDependencies(List<OMPackageReference<?>> dependencies) {
        this.dependencies = dependencies;
    }

    @Override
    public DiffEquationsNumericalMethodEnum getDiffEquationsNumericalMethod() {
        return diffEquationsNumericalMethod;
    }

    @Override
    public void setDiffEquationsNumericalMethod(DiffEquationsNumericalMethodEnum diffEquationsNumericalMethod) {
        this.diffEquationsNumericalMethod = diffEquationsNumericalMethod;
    }

    @Override
    public Collection<OMDimension> getDimensions() {
        return getChildren(OMDimension.class);
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    @Override
    @Deprecated
    public void setEngineVersion(String engineVersion) {
        this.engineVersion = engineVersion;
    }

    @Override
    public Collection<com.miremex.objectmodel.elements.experiment.Experiment> getExperiments() {
        // Filters by the Experiment class, whereas getAllExperiments filters by IExperiment and
        // getContainers by OMExperiment.
        return getChildren(com.miremex.objectmodel.elements.experiment.Experiment.class);
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public double getFixedTimeStep() {
        return fixedTimeStep;
    }

    @Override
    public void setFixedTimeStep(double fixedTimeStep) {
        this.fixedTimeStep = fixedTimeStep;
    }

    @Override
    public OMFrame getFrame() {
        return frame;
    }

    @Override
    public void setFrame(OMFrame frame) {
        this.frame = frame;
    }

    @Override
    public boolean isGenerated() {
        return generated;
    }

    @Override
    public void setGenerated(boolean generated) {
        this.generated = generated;
    }

    @Override
    public String[] getJavaClassNames() {
        // The names follow the order of getJavaClasses.
        return getJavaClasses().stream().map(OMJavaClass::getName).toArray(String[]::new);
    }

    @Override
    public Collection<OMJavaClass> getJavaClasses() {
        return getChildren(OMJavaClass.class);
    }

    @Override
    public String getJavaPackageName() {
        return javaPackageName;
    }

    @Override
    public void setJavaPackageName(String javaPackageName) {
        this.javaPackageName = javaPackageName;
    }

    @Override
    public List<Library> getLibraries() {
        return getChildren(Library.class);
    }

    @Override
    public MixedEquationsNumericalMethodEnum getMixedEquationsNumericalMethod() {
        return mixedEquationsNumericalMethod;
    }

    @Override
    public void setMixedEquationsNumericalMethod(MixedEquationsNumericalMethodEnum mixedEquationsNumericalMethod) {
        this.mixedEquationsNumericalMethod = mixedEquationsNumericalMethod;
    }

    /**
     * Moves the model to the file of the given name in the folder (Save As): its folder and file
     * name change, nothing is written.
     */
    public void changeLocation(String folder, String fileName) {
        // The folder is set first; for folder "/m" and fileName "a.x", java.io.File joins them
        // into "/m/a.x" on Unix-like systems, so getFileName then holds a full path.
        setModelFolder(folder);
        setFileName(new java.io.File(folder, fileName).getPath());
    }

    @Override
    public String getModelFolder() {
        return modelFolder;
    }

    @Override
    public void setModelFolder(String modelFolder) {
        this.modelFolder = modelFolder;
    }

    @Override
    public void setLineSeparator(String lineSeparator) {
        this.lineSeparator = lineSeparator;
    }

    @Override
    public String getLineSeparator() {
        return lineSeparator;
    }

    @Override
    public ModelTimeUnitEnum getModelTimeUnit() {
        return modelTimeUnit;
    }

    @Override
    public void setModelTimeUnit(ModelTimeUnitEnum modelTimeUnit) {
        this.modelTimeUnit = modelTimeUnit;
    }

    @Override
    public Collection<OMOptimizationExperiment> getOptimizationExperiments() {
        return getChildren(OMOptimizationExperiment.class);
    }

    @Override
    public Collection<OMOptionsList> getOptionsLists() {
        return getChildren(OMOptionsList.class);
    }

    /**
     * @return the model's options list of the name, or null
     */
    public OptionsList findOptionsList(String name) {
        // Searches getOptionsLists through ModelUtilities.findByName and casts the match, so a
        // found list is expected to be an OptionsList.
        return (OptionsList) ModelUtilities.findByName(getOptionsLists(), name);
    }

    @Override
    public Collection<OMParamVariationExperiment> getParamVariationExperiments() {
        return getChildren(OMParamVariationExperiment.class);
    }

    @Override
    public Collection<OMRLExperiment> getRLExperiments() {
        return getChildren(OMRLExperiment.class);
    }

    @Override
    public double getRelativeAccuracy() {
        return relativeAccuracy;
    }

    @Override
    public void setRelativeAccuracy(double relativeAccuracy) {
        this.relativeAccuracy = relativeAccuracy;
    }

    /**
     * @return the manager of the model's resources
     */
    public ResourceManager getResourceManager() {
        // A new manager is made on each call, so nothing held in one carries over to the next
        // call.
        return new ResourceManager(this);
    }

    @Override
    public List<Resource> getResources() {
        return getChildren(Resource.class);
    }

    @Override
    public RunConfiguration getRunConfiguration() {
        return runConfiguration;
    }

    @Override
    public Collection<OMSimulationExperiment> getSimulationExperiments() {
        return getChildren(OMSimulationExperiment.class);
    }

    @Override
    public String getSvnFileRevision() {
        return svnFileRevision;
    }

    @Override
    public void setSvnFileRevision(String svnFileRevision) {
        this.svnFileRevision = svnFileRevision;
    }

    @Override
    public double getTimeAccuracy() {
        return timeAccuracy;
    }

    @Override
    public void setTimeAccuracy(double timeAccuracy) {
        this.timeAccuracy = timeAccuracy;
    }

    @Override
    public Collection<OMFolder> getFolders() {
        return getChildren(OMFolder.class);
    }

    @Override
    public InspectionWindowColorTheme getInspectionWindowColorTheme() {
        return inspectionWindowColorTheme;
    }

    @Override
    public void setInspectionWindowColorTheme(InspectionWindowColorTheme inspectionWindowColorTheme) {
        this.inspectionWindowColorTheme = inspectionWindowColorTheme;
    }

    /**
     * One group for each model, made at construction with this model passed in and never replaced.
     */
    private final DimensionsGroup dimensionsGroup = new DimensionsGroup(this);

    /**
     * @return the node of the model tree its dimensions stand under
     */
    public DimensionsGroup getDimensionsGroup() {
        return dimensionsGroup;
    }
}
