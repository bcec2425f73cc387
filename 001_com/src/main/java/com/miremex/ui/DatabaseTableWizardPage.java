/*
 * Wizard page that hosts a DatabaseTableSelector and decides from the shared AgentCreationModel
 * whether the page is complete and where navigation goes. The selector writes its choices into
 * that model. When an external database is valid, any choice other than "no database" needs a
 * table. Otherwise a table is needed only when the source kind is a database table.
 */
package com.miremex.ui;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;

public class DatabaseTableWizardPage extends ContextWizardPage<AgentCreationModel> {

    private DatabaseTableSelector selector;
    
    public DatabaseTableWizardPage(AgentCreationModel model) {
        super(model, "");
        setTitle(Messages.tableWizardTitle);
    }

    @Override
    public boolean isPageValid() {
        if (getContext().externalDatabaseValid.getValue()) {
            if (getContext().databaseChoice.getValue() != DatabaseChoice.DO_NOT_USE_DATABASE_TABLE && getContext().databaseTable.getValue() == null)
                return false;
        }
        else {
            if (getContext().sourceKind.getValue() == ElementKind.DATABASE_TABLE && getContext().databaseTable.getValue() == null)
                return false;
        }
        return true;
    }
    
    @Override
    public boolean isPageComplete() {
        return isPageValid();
    }

    @Override
    public void refresh() {
        // Guarded because refresh can arrive before createControl has built the selector.
        if (selector != null)
            selector.refreshLayout();
    }
    
    @Override
    public void createControl(Composite parent) {
        selector = new DatabaseTableSelector(parent, this);
        setControl(selector);
    }
    
    @Override
    public void onShow() {
        super.onShow();
        selector.refreshLayout();
    }
    
    @Override
    public void dispose() {
        super.dispose();
        selector.dispose();
    }
    
    @Override
    public IWizardPage getNextPage() {
        // Population mode without a table goes to PopulationWizardPage. With a table it goes to
        // PopulationTablePage, or to the page after it when there are no parameters to map. Other
        // modes go through EmbeddedObjectWizardHelper, starting from the table-mapping page.
        if (getContext().creationMode.getValue() == ModelType.POPULATION) {
            if (getContext().databaseChoice.getValue() == DatabaseChoice.DO_NOT_USE_DATABASE_TABLE) {
                return super.getPage(PopulationWizardPage.class);
            }
            else {
                IWizardPage nextPage = super.getPage(PopulationTablePage.class);
                return getContext().parameters.getValue().size() > 0 ? nextPage : nextPage.getNextPage();
            }
        }
        else {
            IWizardPage tableMappingPage = super.getPage(TableMappingPage.class);
            return EmbeddedObjectWizardHelper.getNextWizardPage(getContext(), tableMappingPage); 
        }
    }

    @Override
    public IWizardPage getPreviousPage() {
        // Goes back to the model-kind page when the external database is valid, otherwise to the
        // object-source page.
        if (getContext().externalDatabaseValid.getValue())
            return super.getPage(ModelKindWizardPage.class);
        else
            return super.getPage(ObjectSourcePage.class);
    }
}
