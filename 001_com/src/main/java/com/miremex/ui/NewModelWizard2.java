/*
 * Creates a new model from the values entered on a ModelNamePage. The constructor arguments seed
 * the page in addPages. On finish, loadFromPage copies the title, name, path, description and time
 * unit into fields, and createModel passes them to ModelFactory. Subclasses can override
 * createPage, defaultWindowTitle and createModel to change the page, the window title or how the
 * model is built.
 */
package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.ModelTimeUnitEnum;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.intro.MireMexIntroPart;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.PlatformUI;

public class NewModelWizard2 extends ModelWizardBase {

    protected ModelNamePage page;
    private Model model;

    private String pageTitle;
    protected String modelName;
    protected String folder;
    private String modelPath;
    private String description;
    protected MiremexWorkspace workspace;
    /**
     * Handed to the page built by createPage.
     */
    private boolean withDefaults = true;
    protected String template;
    private ModelTimeUnitEnum timeUnit;

    public NewModelWizard2(String modelName, String folder, String template, boolean withDefaults, MiremexWorkspace workspace) {
        this.modelName = modelName;
        this.folder = folder;
        this.withDefaults = withDefaults;
        this.template = template;
        this.workspace = workspace;
        setWindowTitle(defaultWindowTitle());
    }

    public NewModelWizard2(MiremexWorkspace workspace, String modelName) {
        // Short form with no folder, an empty template and defaults turned on.
        this(modelName, null, "", true, workspace);
    }

    /**
     * Must run before createModel, which reads modelName, modelPath and timeUnit from the fields
     * set here.
     */
    protected void loadFromPage() {
        pageTitle = page.getPageTitle();
        modelName = page.getModelName();
        modelPath = page.getModelPath();
        description = page.getModelDescription();
        timeUnit = page.getTimeUnit();
    }

    @Override
    public boolean performFinish() {
        IWizardPage currentPage = getContainer().getCurrentPage();
        // Only a BasePage can refuse to finish; pages of other types skip this check.
        if(currentPage instanceof BasePage){
            boolean canFinish = ((BasePage)currentPage).canFinish();
            if (!canFinish)return false;
        }

        boolean closeIntro = true;
        loadFromPage();
        try{
            this.model = createModel();
        } catch (Throwable th){
            closeIntro = false;
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), th);
            MessageDialog.openError(
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                    UiStrings.newModelErrorTitle,
                    th.getMessage());
        }
        if(closeIntro)MireMexIntroPart.closeIntroIfActive();
        return true;
    }

    @Override
    public void addPages() {
        page = createPage(workspace, modelName, UiStrings.newModelTitle, UiStrings.newModelDescription,
                folder, template, true);
        addPage(page);
    }

    protected ModelNamePage createPage(MiremexWorkspace workspace, String modelName, String title, String message,
                                       String folder, String template, boolean b) {
        return new ModelNamePage(workspace, modelName, title, message,
                folder, template, this.withDefaults, b);
    }

    protected String defaultWindowTitle() {
        return UiStrings.newModelTitle;
    }

    @Override
    public Model getModel() {
        return this.model;
    }

    protected Model createModel(){
        return ModelFactory.createModel(this.modelName, this.modelPath, this.timeUnit);
    }

    @Override
    public String getModelName() {
        return this.pageTitle;
    }

    /**
     * Returns the name read by loadFromPage, or the constructor's name before finish has run.
     */
    public String getModelName2() {
        return this.modelName;
    }

    /**
     * Stays null until performFinish calls loadFromPage.
     */
    public String getModelPath() {
        return this.modelPath;
    }

    @Override
    public String getProjectDir() {
        return this.description;
    }
}
