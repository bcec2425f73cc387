/*
 * Holds the settings shared by every experiment kind: random number generation, user code for its
 * hooks and class body, snapshot loading, the root agent type, Java VM start options, model time
 * and presentation. Most state is plain fields with getter and setter pairs. The time and
 * presentation settings are final objects, created with the experiment and edited in place through
 * the objects their getters return. The variables, functions, table functions and custom
 * distributions are not stored here; they are picked from the container's children by type.
 */
package com.miremex.objectmodel.elements.experiment;

import com.miremex.objectmodel.elements.graphical.shapes.OMFrame;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.IModule;
import com.miremex.objectmodel.elements.graphical.OMCustomDistribution;
import com.miremex.objectmodel.elements.graphical.OMFunction;
import com.miremex.objectmodel.elements.graphical.analysis.data.OMAbstractDataElement;
import com.miremex.objectmodel.elements.graphical.connectivity.OMDatabase;
import com.miremex.objectmodel.elements.graphical.connectivity.OMExcelFile;
import com.miremex.objectmodel.elements.graphical.connectivity.OMTextFile;
import com.miremex.objectmodel.elements.graphical.schedule.OMSchedule;
import com.miremex.objectmodel.elements.graphical.tablefunction.OMTableFunction;
import com.miremex.objectmodel.elements.graphical.variables.OMCollectionVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMPlainVariable;

import com.miremex.objectmodel.elements.graphical.CustomDistribution;
import com.miremex.objectmodel.elements.graphical.Function;
import com.miremex.objectmodel.elements.graphical.tablefunction.TableFunction;
import com.miremex.objectmodel.elements.graphical.variables.CollectionVariable;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;

import java.util.List;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * Base of the experiments of a model.
 */
public abstract class Experiment extends AbstractContainerElement implements OMExperiment {

    // The runs' random numbers: the default generator, a fixed seed or the user's generator.
    private RandomNumberGenerationType randomNumberGenerationType = RandomNumberGenerationType.randomSeed;
    /**
     * Starts at 1. RLExperiment declares getters and setters with the same signatures for all
     * three settings and so overrides these accessors; for an RL experiment these three fields are
     * not read or written through them.
     */
    private long seedValue = 1;
    @CodeField
    @Property("Custom Generator Code")
    private String customGeneratorCode;
    public RandomNumberGenerationType getRandomNumberGenerationType() { return randomNumberGenerationType; }
    public void setRandomNumberGenerationType(RandomNumberGenerationType randomNumberGenerationType) { this.randomNumberGenerationType = randomNumberGenerationType; }
    public long getSeedValue() { return seedValue; }
    public void setSeedValue(long seedValue) { this.seedValue = seedValue; }
    public String getCustomGeneratorCode() { return customGeneratorCode; }
    public void setCustomGeneratorCode(String customGeneratorCode) { this.customGeneratorCode = customGeneratorCode; }

    // The code the user gives the experiment's hooks; null writes no hook.
    @CodeField
    @Property("Initial Setup Code")
    private String initialSetupCode;
    @CodeField
    @Property("Before Simulation Run Code")
    private String beforeSimulationRunCode;
    @CodeField
    @Property("After Simulation Run Code")
    private String afterSimulationRunCode;
    @CodeField
    @Property("Before Each Experiment Run Code")
    private String beforeEachExperimentRunCode;
    public String getInitialSetupCode() { return initialSetupCode; }
    public void setInitialSetupCode(String initialSetupCode) { this.initialSetupCode = initialSetupCode; }
    public String getBeforeSimulationRunCode() { return beforeSimulationRunCode; }
    public void setBeforeSimulationRunCode(String beforeSimulationRunCode) { this.beforeSimulationRunCode = beforeSimulationRunCode; }
    public String getAfterSimulationRunCode() { return afterSimulationRunCode; }
    public void setAfterSimulationRunCode(String afterSimulationRunCode) { this.afterSimulationRunCode = afterSimulationRunCode; }
    public String getBeforeEachExperimentRunCode() { return beforeEachExperimentRunCode; }
    public void setBeforeEachExperimentRunCode(String beforeEachExperimentRunCode) { this.beforeEachExperimentRunCode = beforeEachExperimentRunCode; }

    // Whether the run starts from the root saved in a snapshot file.
    private boolean loadRootFromSnapshot;
    /**
     * Starts null and is independent of the flag above, so setting one never changes the other.
     */
    private String snapshotFileName;
    public boolean isLoadRootFromSnapshot() { return loadRootFromSnapshot; }
    public void setLoadRootFromSnapshot(boolean loadRootFromSnapshot) { this.loadRootFromSnapshot = loadRootFromSnapshot; }
    public String getSnapshotFileName() { return snapshotFileName; }
    public void setSnapshotFileName(String snapshotFileName) { this.snapshotFileName = snapshotFileName; }


    /**
     * Created once with the experiment and never replaced, since it is final; model time is
     * changed by calling setters on the object that getModelTimeProperties returns.
     */
    private final ExperimentModelTimeProperties modelTimeProperties = new ExperimentModelTimeProperties();

    /**
     * Stored as the concrete ActiveObjectClass so that getActiveObjectClass can return the
     * narrower type, a covariant override of the OMActiveObjectClass getter in
     * IExperimentWithRoot.
     */
    private ActiveObjectClass activeObjectClass;

    /**
     * @return the root agent type the experiment runs, or null if none is set
     */
    @Override
    public ActiveObjectClass getActiveObjectClass() {
        return activeObjectClass;
    }

    /**
     * Takes the interface type that IExperimentWithRoot declares but casts it to
     * ActiveObjectClass: null is stored as is, and any other OMActiveObjectClass implementation
     * throws ClassCastException.
     */
    public void setActiveObjectClass(OMActiveObjectClass activeObjectClass) {
        this.activeObjectClass = (ActiveObjectClass) activeObjectClass;
    }

    /**
     * @return null: the root agent of an experiment is not made from a database record
     */
    public IReference<OMAbstractDatabaseTable<?>> getContextDatabaseTableReference() {
        return null;
    }

    @Override
    public ExperimentModelTimeProperties getModelTimeProperties() {
        return modelTimeProperties;
    }

    @Override
    public IModule getPackageReferencableParent() {
        // The model the experiment belongs to serves as its IModule parent, so no separate field
        // is kept for it.
        return getModel();
    }

    // The code the user adds to the experiment's class and the imports it needs.
    @CodeField
    @Property("Import Text")
    private String importText = "";
    /**
     * Both class-body code fields start as empty strings rather than null, unlike the hook code
     * fields above.
     */
    @CodeField
    @Property("Additional Code")
    private String additionalCode = "";

    @Override
    public String getImportText() {
        return importText;
    }

    public void setImportText(String importText) {
        this.importText = importText;
    }

    @Override
    public String getAdditionalCode() {
        return additionalCode;
    }

    @Override
    public void setAdditionalCode(String additionalCode) {
        this.additionalCode = additionalCode;
    }

    // How the exported model's Java VM is started.
    private String vmArgs;
    /**
     * Heap limit for the exported model, 512 unless changed, while the VM arguments and command
     * line arguments start null.
     */
    private int maximumMemory = 512;
    private String commandLineArguments;

    @Override public String getVmArgs() { return vmArgs; }
    public void setVmArgs(String vmArgs) { this.vmArgs = vmArgs; }
    @Override public int getMaximumMemory() { return maximumMemory; }
    public void setMaximumMemory(int maximumMemory) { this.maximumMemory = maximumMemory; }
    @Override public String getCommandLineArguments() { return commandLineArguments; }
    public void setCommandLineArguments(String commandLineArguments) { this.commandLineArguments = commandLineArguments; }

    /**
     * Like the model time settings, this object is created once and edited in place; the frame, by
     * contrast, can be replaced and starts null.
     */
    private final ExperimentPresentationProperties presentationProperties = new ExperimentPresentationProperties();
    private OMFrame frame;

    @Override public ExperimentPresentationProperties getPresentationProperties() { return presentationProperties; }
    public OMFrame getFrame() { return frame; }
    @Override public void setFrame(OMFrame frame) { this.frame = frame; }

    /**
     * Each getter asks the inherited getChildren for one element class and caches nothing, so
     * every result reflects the experiment's children at the time of the call.
     */
    @Override public List<PlainVariable> getPlainVariables() { return getChildren(PlainVariable.class); }
    @Override public List<CollectionVariable> getCollectionVariables() { return getChildren(CollectionVariable.class); }
    @Override public List<Function> getFunctions() { return getChildren(Function.class); }
    @Override public List<TableFunction> getTableFunctions() { return getChildren(TableFunction.class); }
    @Override public List<CustomDistribution> getCustomDistributions() { return getChildren(CustomDistribution.class); }
}
