/*
 * Drag source for the run-configuration tree that adds the dragged selection to the inputs or
 * outputs list. dragStart checks the selection, puts both lists' DNDSupport into addition mode and
 * publishes the selection through the shared DNDTransferData. dragFinished clears that data and
 * asks each list whether the drop landed inside it. It then executes the matching add command,
 * focuses the new row and resets both drop flags. The list composites are reached through
 * suppliers evaluated on every call.
 */
package com.miremex.views.runconfiguration;

import com.miremex.components.dnd.list.DNDTransferData;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.cloud.IInput;
import com.miremex.objectmodel.elements.cloud.IOutput;
import com.miremex.objectmodel.elements.cloud.RunConfiguration;
import com.miremex.objectmodel.elements.cloud.RunConfigurationInput;
import com.miremex.objectmodel.elements.cloud.RunConfigurationOutput;
import com.miremex.objectmodel.support.cloud.RunConfigurationUtils;
import com.miremex.ui.DialogsMessages;
import com.miremex.util.ErrorHandlingUtils;

import java.util.List;
import java.util.function.Supplier;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;

public class RunConfigurationDragListener implements DragSourceListener {

    private final RunConfiguration configuration;
    private final TreeViewComposite treeViewComposite;
    private Supplier<ListComposite<RunConfiguration, RunConfigurationInput>> inputsListSupplier;
    private Supplier<ListComposite<RunConfiguration, RunConfigurationOutput>> outputsListSupplier;

    public RunConfigurationDragListener(RunConfiguration configuration,
                                        TreeViewComposite treeViewComposite,
                                        Supplier<ListComposite<RunConfiguration, RunConfigurationInput>> inputsListSupplier,
                                        Supplier<ListComposite<RunConfiguration, RunConfigurationOutput>> outputsListSupplier) {
        this.configuration = configuration;
        this.treeViewComposite = treeViewComposite;
        this.inputsListSupplier = inputsListSupplier;
        this.outputsListSupplier = outputsListSupplier;
    }

    @Override
    public void dragFinished(DragSourceEvent event) {
        // Cleared first so that no selection is left in the shared transfer data, whether or not a
        // list took the drop.
        DNDTransferData.getInstance().setData(null);

        // Inputs are checked first, so at most one list receives the elements.
        if (inputsListSupplier.get().getDNDSupport().isDroppedInside()) {
            // The selection is read again from the tree viewer, not from the transfer data cleared
            // above.
            List<?> selected = ((IStructuredSelection) treeViewComposite.getTreeViewer().getSelection()).toList();
            IInput[] toAdd = RunConfigurationEditorUtils.getInputsToAdd(configuration, selected);
            ICommand command = RunConfigurationUtils.createAddInputsCommand(configuration, toAdd);
            MiremexWorkspace.getCommandStack().execute(command);
            // The add-inputs command gets no target index, so the position of the first added
            // input is looked up afterwards to scroll to it and focus it.
            int index = RunConfigurationEditorUtils.getIndexOfFirstAddedInput(configuration, toAdd);
            inputsListSupplier.get().selectAddedElement(index);
        } else if (outputsListSupplier.get().getDNDSupport().isDroppedInside()) {
            List<?> selected = ((IStructuredSelection) treeViewComposite.getTreeViewer().getSelection()).toList();
            IOutput[] toAdd = RunConfigurationEditorUtils.getOutputsToAdd(configuration, selected);
            // Outputs are inserted at the index the drop pointed to, and that same index is then
            // selected.
            ICommand command = RunConfigurationUtils.createAddOutputsCommand(
                    configuration, outputsListSupplier.get()
                            .getDNDSupport().getDNDToIndex(), toAdd);
            MiremexWorkspace.getCommandStack().execute(command);
            outputsListSupplier.get().selectAddedElement(outputsListSupplier.get().getDNDSupport().getDNDToIndex());
        }

        // Both flags are reset at the end of every drag, so a later drag that ends outside both
        // lists is not taken as a drop.
        inputsListSupplier.get().getDNDSupport().setDroppedInside(false);
        outputsListSupplier.get().getDNDSupport().setDroppedInside(false);
    }

    @Override
    public void dragSetData(DragSourceEvent event) {
    }

    @Override
    public void dragStart(DragSourceEvent event) {
        // A selection holding a disallowed element stops here with an error dialog, before
        // addition mode is set or any data is published.
        List<?> selected = ((IStructuredSelection) treeViewComposite.getTreeViewer().getSelection()).toList();
        if (!RunConfigurationEditorUtils.isAllElementsAllowed(selected)) {
            ErrorHandlingUtils.showErrorDialog(DialogsMessages.ELEMENTS_NOT_ALLOWED);
            return;
        }
        // Both lists enter addition mode because the target list is known only when the drag ends.
        inputsListSupplier.get().getDNDSupport().setAdditionMode();
        outputsListSupplier.get().getDNDSupport().setAdditionMode();
        DNDTransferData.getInstance().setData(selected);
    }
}
