/*
 * Holds the settings for naming a new model and leaves the UI and most getters to a
 * ModelNameComposite built in createControl. The constructor values are handed to that composite.
 * setInitialText has an effect only if it is called before createControl, which is where it is
 * applied as the location. getNextPage returns the following page only while the composite's extra
 * option is selected and returns null otherwise. Every getter except getWorkspaceContext reads the
 * composite, so createControl has to run first.
 */
package com.miremex.internal.wizards.newmodel;

import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.experiment.ModelTimeUnitEnum;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class NewModelWizardPage extends WizardPage {

    private ModelNameComposite pageContent;
    private String initialText;
    private String modelName = "MyModel";
    private String location;
    private final String title;
    private final String description;
    private boolean showTimeUnit;
    private String folder;
    private WorkspaceContext workspaceContext;
    private boolean allowCreate=false;
    private final boolean readOnly;
    private boolean useTemplate;

    public String getCanonicalPath() {
        return this.pageContent.getCanonicalPath();
    }

    /**
     * Delegates to the shorter constructor, then sets location and useTemplate; the shorter one
     * leaves them null and false.
     */
    public NewModelWizardPage(WorkspaceContext workspaceContext, String modelName, String title, String description, String location, String folder, boolean showTimeUnit,
                              boolean allowCreate, boolean useTemplate, boolean readOnly) {
        this(workspaceContext, modelName, title, description, folder, showTimeUnit, allowCreate, readOnly);
        this.location = location;
        this.useTemplate = useTemplate;
    }

    public NewModelWizardPage(WorkspaceContext workspaceContext, String modelName, String title, String description, String folder, boolean showTimeUnit, boolean allowCreate,
                              boolean readOnly) {
        super("page1");

        this.modelName = modelName;
        this.title = title;
        this.description = description;
        this.showTimeUnit = showTimeUnit;
        this.folder = folder;
        this.workspaceContext = workspaceContext;
        this.allowCreate = allowCreate;
        this.readOnly = readOnly;
    }

    @Override
    public IWizardPage getNextPage() {
        if(pageContent.isExtraSelected()) {
            return super.getNextPage();
        } else {
            return null;
        }
    }

    @Override
    public void createControl(Composite parent) {
        this.pageContent = new ModelNameComposite(parent, SWT.NONE, this.modelName, location, folder, this, showTimeUnit, allowCreate, useTemplate, readOnly);
        // The initial text goes to the composite's location, not to its model name.
        if (initialText!=null){
            pageContent.setLocation(initialText);
        }
        setControl(pageContent);
        setTitle(title);
        setDescription(description);
    }

    /**
     * Replaces the model name in the composite; createControl must already have run.
     */
    public void applyText(String text) {
        pageContent.setModelName(text);
    }

    public boolean isComplete() {
        return this.pageContent.isExtraSelected();
    }

    public void setInitialText(String text){
        initialText = text;
    }

    public ModelTimeUnitEnum getTimeUnit(){
        return pageContent.getTimeUnit();
    }

    public String getDisplayTitle() {
        return pageContent.getPackageName();
    }

    public WorkspaceContext getWorkspaceContext() {
        return workspaceContext;
    }

    /**
     * Returns the composite's model name.
     */
    public String getFolder() {
        return pageContent.getModelName();
    }

    /**
     * Returns the composite's name-changed state.
     */
    public boolean isUnitsShown() {
        return pageContent.isNameChanged();
    }

    /**
     * Returns the location directory held by the composite.
     */
    public String getLocation(){
        return pageContent.getLocationDir();
    }
}
