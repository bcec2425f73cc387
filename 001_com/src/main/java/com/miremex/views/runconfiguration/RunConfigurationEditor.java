/*
 * Hosts the run-configuration editing UI: a tree of model elements on the left and, on the right,
 * the configuration's inputs list above its outputs list. Elements dropped on the tree are added
 * through RunConfigurationEditorUtils, and then the matching list selects the first new entry. A
 * RunConfigurationListenersAggregator watches the model and calls back into the refresh methods.
 * It is created in init and removed in dispose, so each init is paired with one dispose.
 */
package com.miremex.views.runconfiguration;

import com.miremex.objectmodel.elements.cloud.RunConfiguration;
import com.miremex.objectmodel.elements.cloud.RunConfigurationInput;
import com.miremex.objectmodel.elements.cloud.RunConfigurationOutput;
import com.miremex.objectmodel.support.dnd.ObjectTransfer;
import com.miremex.ui.ModelTreeLabels;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.part.EditorPart;

public class RunConfigurationEditor extends EditorPart {
    /**
     * Width in pixels of both sashes.
     */
    private static final int SASH_WIDTH = 5;
    private RunConfigurationEditorInput input;
    private TreeViewComposite treeComposite;
    private ListComposite<RunConfiguration, RunConfigurationInput> inputsComposite;
    private ListComposite<RunConfiguration, RunConfigurationOutput> outputsComposite;
    private RunConfigurationListenersAggregator listenersAggregator;
    /**
     * Kept so that refresh can rebuild the whole control tree inside the same parent.
     */
    private Composite parent;
    private SashForm sashForm;

    @Override
    public void doSave(IProgressMonitor monitor) {

    }

    @Override
    public void doSaveAs() {

    }

    @Override
    public void init(IEditorSite site, IEditorInput editorInput) {
        setSite(site);
        setInput(editorInput);
        // The cast throws ClassCastException for any other input type; every later method reads
        // the configuration through this field.
        this.input = (RunConfigurationEditorInput) editorInput;
        setPartName(ModelTreeLabels.RUN_CONFIGURATION_EDITOR_PART_NAME);
        // Registered once per editor; dispose removes these listeners again.
        listenersAggregator = new RunConfigurationListenersAggregator(this.input.getElement(), this);
        listenersAggregator.addListeners();
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    @Override
    public void createPartControl(Composite parent) {
        this.parent = parent;
        sashForm = new SashForm(parent, SWT.HORIZONTAL | SWT.SMOOTH);
        sashForm.setSashWidth(SASH_WIDTH);
        sashForm.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
        treeComposite = new TreeViewComposite(sashForm, input.getElement(), this::addDroppedElements);
        SashForm sashForm1 = new SashForm(sashForm, SWT.VERTICAL | SWT.SMOOTH);
        sashForm1.setSashWidth(SASH_WIDTH);
        inputsComposite = new ListComposite<>(sashForm1, new InputsData(input.getElement()));
        outputsComposite = new ListComposite<>(sashForm1, new OutputsData(input.getElement()));
        // The tree takes 40% of the width and the right column 60%; inside that column the inputs
        // list takes the top 40% and the outputs list the bottom 60%.
        sashForm.setWeights(new int[] {40, 60});
        sashForm1.setWeights(new int[] {40, 60});
        // Drag support is attached on every call, including rebuilds from refresh, because the old
        // tree viewer is disposed along with the sash form.
        setupDragSupport();
    }

    private void addDroppedElements(List<?> draggedElements) {
        int indexOfFirstAddedElement = RunConfigurationEditorUtils.addElements(input.getElement(), draggedElements);
        // -1 means nothing was added, or the drop held only disallowed resources.
        if (indexOfFirstAddedElement == -1) {
            return;
        }
        // Inputs and outputs share one index space, with inputs first. Example: with 3 inputs and
        // 2 outputs, adding one output returns 3 + 2 = 5; 5 is not below 3, so the outputs list
        // selects 5 - 3 = 2.
        if (indexOfFirstAddedElement < input.getElement().getInputsList().size()) {
            inputsComposite.selectAddedElement(indexOfFirstAddedElement);
        } else {
            outputsComposite.selectAddedElement(indexOfFirstAddedElement - input.getElement().getInputsList().size());
        }
    }

    private void setupDragSupport() {
        int operations = 19;
        Transfer[] transfer = { ObjectTransfer.getInstance() };
        // The suppliers read the composite fields only when called, so after refresh rebuilds the
        // lists the drag listener still reaches the current ones.
        treeComposite.getTreeViewer().addDragSupport(operations, transfer,
                new RunConfigurationDragListener(input.getElement(), treeComposite, () -> inputsComposite, () -> outputsComposite));
    }

    @Override
    public void setFocus() {
    }

    @Override
    public void dispose() {
        listenersAggregator.removeListeners();
        super.dispose();
    }

    public void showElement(RunConfigurationInput element) {
        // Converts the element to its position in the configuration's input list before scrolling.
        inputsComposite.scrollToElement(input.getElement().getInputsList().indexOf(element));
    }

    public void refreshTree() {
        treeComposite.refresh();
    }

    public void refreshInputs() {
        inputsComposite.refresh();
    }

    public void refreshOutputs() {
        outputsComposite.refresh();
    }

    /**
     * Full rebuild: disposing the sash form disposes every child widget, createPartControl
     * recreates them and reassigns the fields, and layout(true, true) lays out the new
     * descendants.
     */
    public void refresh() {
        sashForm.dispose();
        createPartControl(parent);
        parent.layout(true, true);
    }
}
