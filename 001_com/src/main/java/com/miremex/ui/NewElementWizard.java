/*
 * Creates a new experiment element for a model through a multi-page wizard. The first page is
 * where the experiment type and active object class are chosen. getNextPage branches on that type,
 * hands the selected class to the type's first page and retitles the window; types without their
 * own pages end there. performFinish reads the first page and the pages of the chosen type and
 * calls the ExperimentElementFactory method for that type, keeping the result for
 * getCreatedElement. canFinish depends only on which page is current, and getPreviousPage restores
 * the start title once back on the first page.
 */
package com.miremex.ui;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.Experiment;
import com.miremex.objectmodel.elements.experiment.IModelTimePropertiesProvider;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

public class NewElementWizard extends Wizard {

    /**
     * Created when the class loads, from the plugin's bundle symbolic name, so the plugin instance
     * must already exist by then.
     */
    public static final ImageManager imageManager =
            new ImageManager(MireMexUIPlugin.getDefault().getBundle().getSymbolicName());

    /**
     * Its experiment type drives both page routing and which element performFinish creates.
     */
    private ExperimentWizardPage sourcePage;

    private CompareRunsPage compareRunsPage;
    private CompareRunsOptionsPage compareRunsOptionsPage;

    private MonteCarloPage monteCarloPage;
    private MonteCarloExperimentPage3 monteCarloOptionsPage;
    private MonteCarloExperimentPage4 monteCarloResultsPage;

    private CalibrationPage calibrationPage;

    private OptimizationPage optimizationPage;
    private OptimizationOptionsPage optimizationOptionsPage;

    private CustomExperimentPage customPage;

    private Model model;

    /**
     * Null until performFinish has run.
     */
    private AbstractModelElement createdElement;


    public NewElementWizard(Model model) {
        this.model = model;
    }

    @Override
    public void addPages() {
        super.addPages();

        // getPreviousPage sets this title again when the wizard returns to the first page.
        setWindowTitle(UiStrings.newExperimentWizardTitle);

        this.sourcePage = new ExperimentWizardPage(this.model);
        this.addPage(sourcePage);

        // Registration order does not set navigation, because getNextPage overrides the default
        // linear order.
        this.compareRunsPage = new CompareRunsPage();
        this.addPage(compareRunsPage);

        this.compareRunsOptionsPage = new CompareRunsOptionsPage();
        this.addPage(compareRunsOptionsPage);

        this.monteCarloPage = new MonteCarloPage();
        this.addPage(monteCarloPage);

        this.monteCarloOptionsPage = new MonteCarloExperimentPage3();
        this.addPage(monteCarloOptionsPage);

        this.monteCarloResultsPage = new MonteCarloExperimentPage4();
        this.addPage(monteCarloResultsPage);

        this.calibrationPage = new CalibrationPage();
        this.addPage(calibrationPage);

        this.optimizationPage = new OptimizationPage();
        this.addPage(optimizationPage);

        this.optimizationOptionsPage = new OptimizationOptionsPage();
        this.addPage(optimizationOptionsPage);

        this.customPage = new CustomExperimentPage();
        this.addPage(customPage);
    }

    @Override
    public IWizardPage getNextPage(IWizardPage page) {
        if (page == sourcePage) {
            // The type is read each time Next is pressed, so changing it on the first page and
            // pressing Next again sends the user down the new branch.
            ExperimentSettingsControl.ExperimentType experimentType = sourcePage.getSettingsControl().getExperimentType();
            switch (experimentType) {
                // SIMULATION, PARAM_VARIATION and REINFORCEMENT_LEARNING break out and reach
                // return null, as does any type with no case here, so those types finish from the
                // first page.
                case SIMULATION:
                    break;
                case COMPARE_RUNS:
                    // The class is set before the page is shown, so the page reflects the class
                    // selected now.
                    compareRunsPage.getContentPanel().setActiveClass(sourcePage.getSelectedActiveObjectClass());
                    setWindowTitle(UiStrings.compareRunsWizardTitle);
                    return compareRunsPage;
                case PARAM_VARIATION:
                    break;
                case MONTE_CARLO:
                    monteCarloPage.getContentPanel().setActiveObjectClass(sourcePage.getSelectedActiveObjectClass());
                    setWindowTitle(UiStrings.monteCarloWizardTitle);
                    return monteCarloPage;
                // Sensitivity analysis reuses the optimization page and, after it, the
                // optimization options page.
                case SENSITIVITY_ANALYSiS:
                    optimizationPage.getContentPanel().setObjectClass(sourcePage.getSelectedActiveObjectClass());
                    setWindowTitle(UiStrings.sensitivityAnalysisWizardTitle);
                    return optimizationPage;
                case CALIBRATION:
                    calibrationPage.getContentPanel().setActiveObjectClass(sourcePage.getSelectedActiveObjectClass());
                    setWindowTitle(UiStrings.calibrationWizardTitle);
                    return calibrationPage;
                case REINFORCEMENT_LEARNING:
                    break;
                case CUSTOM:
                    customPage.getContentPanel().setSelectedClass(sourcePage.getSelectedActiveObjectClass());
                    setWindowTitle(UiStrings.customExperimentWizardTitle);
                    return customPage;
            }

        } else if (page == compareRunsPage) {
            // Branch chains: compare runs goes to its options; Monte Carlo goes to options, then
            // results; optimization goes to its options.
            return compareRunsOptionsPage;
        } else if (page == monteCarloPage) {
            return monteCarloOptionsPage;
        } else if (page == monteCarloOptionsPage) {
            return monteCarloResultsPage;
        } else if (page == optimizationPage) {
            return optimizationOptionsPage;
        }
        // The last page of each chain, the calibration page and the custom page have no next page.
        return null;
    }

    @Override
    public boolean performFinish() {

        // The name, class and copy source always come from the first page, whichever branch was
        // taken.
        ExperimentSettingsControl settingsControl = sourcePage.getSettingsControl();
        String experimentName = settingsControl.getNameField().getText();
        ActiveObjectClass selectedActiveObjectClass = sourcePage.getSelectedActiveObjectClass();
        // May be null; it is used by the custom experiment and for copying model time properties.
        Experiment copyFrom = sourcePage.getSelectedExperiment();

        switch (settingsControl.getExperimentType()) {
            case SIMULATION:
                createdElement = ExperimentElementFactory.createSimulation(model, selectedActiveObjectClass, experimentName);
                break;
            case OPTIMIZATION:
                // Optimization is built from the name and class only, since no page of its own
                // feeds it.
                createdElement = ExperimentElementFactory.createOptimization(model, selectedActiveObjectClass, experimentName);
                break;
            case PARAM_VARIATION:
                createdElement = ExperimentElementFactory.createParamVariation(model, selectedActiveObjectClass, experimentName);
                break;
            case COMPARE_RUNS:
                createdElement = ExperimentElementFactory.createCompareRuns(model, selectedActiveObjectClass, experimentName, compareRunsPage.getParameters(), compareRunsOptionsPage.getSettings());
                break;
            case MONTE_CARLO:
                createdElement = ExperimentElementFactory.createMonteCarlo(model, selectedActiveObjectClass, experimentName, monteCarloPage.getRunCount(), monteCarloPage.getSettings(), monteCarloOptionsPage.getExperimentItems(), monteCarloResultsPage.getEntries());
                break;
            case SENSITIVITY_ANALYSiS:
                // Sensitivity analysis takes its data from the optimization page and optimization
                // options page.
                createdElement = ExperimentElementFactory.createSensitivityAnalysis(model, selectedActiveObjectClass, experimentName, optimizationPage.getParameters(), optimizationPage.getSettings(), optimizationPage.getRunCount(), optimizationOptionsPage.getSettings());
                break;
            case CALIBRATION:
                createdElement = ExperimentElementFactory.createCalibration(model, selectedActiveObjectClass, experimentName, calibrationPage.getParameters(), calibrationPage.getSettings());
                break;
            case REINFORCEMENT_LEARNING:
                createdElement = ExperimentElementFactory.createReinforcementLearning(model, selectedActiveObjectClass, experimentName);
                break;
            case CUSTOM:
                createdElement = ExperimentElementFactory.createCustom(model, selectedActiveObjectClass, experimentName, copyFrom, customPage.getSettings());
                break;
            default:
                // Reached only for a type that none of the cases above names.
                throw new IllegalStateException();
        }

        // Time properties are copied only when an experiment to copy from was selected and the new
        // element can hold them.
        if (copyFrom != null && createdElement instanceof IModelTimePropertiesProvider) {
            ModelUtilities.copyModelTimeProperties((IModelTimePropertiesProvider) createdElement, copyFrom);
        }
        // There is no false return; a failure in the factory call ends this method with an
        // exception instead.
        return true;

    }

    @Override
    public boolean canFinish() {
        // Each branch defers to the current page's own completeness check.
        if (getContainer().getCurrentPage() == sourcePage) {
            return sourcePage.isPageComplete();
        } else if (getContainer().getCurrentPage() == compareRunsPage) {
            return compareRunsPage.isPageComplete();
        } else if (getContainer().getCurrentPage() == compareRunsOptionsPage) {
            return compareRunsOptionsPage.isPageComplete();
        } else if (getContainer().getCurrentPage() == calibrationPage) {
            return calibrationPage.isPageComplete();
        } else if (getContainer().getCurrentPage() == optimizationOptionsPage) {
            return optimizationOptionsPage.isPageComplete();
        } else if (getContainer().getCurrentPage() == monteCarloOptionsPage) {
            return monteCarloOptionsPage.isPageComplete();
        } else if (getContainer().getCurrentPage() == monteCarloResultsPage) {
            return monteCarloResultsPage.isPageComplete();
        } else if (getContainer().getCurrentPage() == customPage) {
            return customPage.isPageComplete();
        }

        // Any page not listed, such as the Monte Carlo and optimization first pages, cannot
        // finish; for example, on the Monte Carlo page the user must move on to its options page.
        return false;
    }

    public AbstractModelElement getCreatedElement() {
        return createdElement;
    }

    @Override
    public IWizardPage getPreviousPage(IWizardPage page) {
        // The base wizard asks the page for its recorded previous page; null means the first page
        // is current, so the start title comes back.
        IWizardPage previousPage = super.getPreviousPage(page);

        if (previousPage == null) {
            setWindowTitle(UiStrings.newExperimentWizardTitle);
        }
        return previousPage;
    }
}
