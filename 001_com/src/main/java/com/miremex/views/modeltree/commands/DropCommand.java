package com.miremex.views.modeltree.commands;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.IHasExtraCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommand;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.CustomDistribution;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.ActionStrings;
import com.miremex.util.CloneSupport;
import com.miremex.util.ErrorHandlingUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Pastes clones of a set of model elements into a target container
 * 
 */
public class DropCommand implements ICommand {
	protected IContainer targetContainer;
	protected Collection<AbstractModelElement> elementsToPaste;
	private boolean useTransaction = true;
	private CompoundCommand compoundCommand;
	private CloneCreator cloneCreator;
	private final Map<AbstractModelElement, IContainer> cloneContainers = new IdentityHashMap<>();

	/**
	 * Constructs the command
	 * 
	 * @param targetContainer  the container where elements will be placed as
	 *                         children
	 * @param elementsToPaste  the elements to drop to the container
	 */
	@SuppressWarnings("unchecked")
	public DropCommand(IContainer targetContainer, Collection<? extends OMAbstractModelElement> elementsToPaste) {
		this.targetContainer = targetContainer;
		// every object-model element is an AbstractModelElement (the plain classes implement the OM interfaces)
		this.elementsToPaste = (Collection<AbstractModelElement>) elementsToPaste;
	}

	/**
	 * Constructs the command
	 * 
	 * @param targetContainer  the container where elements will be placed as
	 *                         children
	 * @param elementsToPaste  the elements to drop to the container
	 * @param useTransaction   whether to enable/disable transactions in
	 *                         execute/undo/redo
	 */
	public DropCommand(IContainer targetContainer, Collection<? extends OMAbstractModelElement> elementsToPaste,
			boolean useTransaction) {
		this(targetContainer, elementsToPaste);
		this.useTransaction = useTransaction;
	}

	/**
	 * Executes the command
	 * 
	 */
	@Override
	public void execute() {
		// Any failure is logged rather than rethrown, and the finally block always ends the
		// transaction. The clones and resources may be left partly created.
		try {
			if (useTransaction) {
				MiremexWorkspace.getWorkspace().beginTransaction();
			}

			// create clones
			cloneCreator = new CloneCreator();
			for (AbstractModelElement element : elementsToPaste) {
				// Each element may be placed in a container resolved for it, rather than directly
				// in targetContainer.
				IContainer fixedTarget = ObjModelUtils.getTargetContainerFor(targetContainer, element);
				cloneCreator.addFixedClone(element, fixedTarget, null);
			}

			compoundCommand = new CompoundCommand();
			compoundCommand.addAll(cloneCreator.getNewResourceCreationCommands());

			// Relations are restored only after every clone exists, because they are looked up
			// through the complete original-to-clone map.
			CloneSupport.restoreClonesRelations(cloneCreator.getOrigToCloneMap());
			CloneSupport.restoreDimensionRelations(cloneCreator.getOrigToCloneMap());

			CloneSupport.fixElementsToPaste(cloneCreator.getElementsClonesToPaste());
			CloneSupport.fixCloneCoordinates(cloneCreator.getOrigToCloneMap());

			// The resource creation commands run last, after all clone fixups are done.
			compoundCommand.execute();
		} catch (Throwable e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		} finally {
			if (useTransaction) {
				MiremexWorkspace.getWorkspace().endTransaction();
			}
		}
	}

	@Override
	public String getCommandName() {
		return ActionStrings.DROP_COMMAND_NAME;
	}

	/**
	 * Redoes the command
	 * 
	 */
	@Override
	public void redo() {
		// The transaction begins outside the try block, so endTransaction runs only once
		// beginTransaction has succeeded.
		if (useTransaction) {
			MiremexWorkspace.getWorkspace().beginTransaction();
		}

		try {
			// Redo re-adds the same clone instances that execute created, so execute must have run
			// first.
			for (AbstractModelElement element : cloneCreator.getElementsClonesToPaste()) {
				IContainer container = cloneContainers.get(element);
				ObjModelUtils.addToContainer(container != null ? container : targetContainer, element);
			}
			compoundCommand.redo();
		} finally {
			if (useTransaction) {
				MiremexWorkspace.getWorkspace().endTransaction();
			}
		}

	}

	/**
	 * Undoes the command
	 * 
	 */
	@Override
	public void undo() {
		if (useTransaction) {
			MiremexWorkspace.getWorkspace().beginTransaction();
		}

		try {
			// Undo is done in reverse order: the clones are removed first, then the resource
			// commands are undone. A clone whose parent is not an IContainer is skipped.
			for (AbstractModelElement element : cloneCreator.getElementsClonesToPaste()) {
				AbstractModelElement parent = element.getParent();
				if (parent instanceof IContainer) {
					cloneContainers.put(element, (IContainer) parent);
					((IContainer) parent).removeModelElement(element);
				}
			}
			compoundCommand.undo();
		} finally {
			if (useTransaction) {
				MiremexWorkspace.getWorkspace().endTransaction();
			}
		}

	}

	/**
	 * getter for elementsToPaste
	 * 
	 * @return the elements to paste
	 */
	public Collection<AbstractModelElement> getElementsToPaste() {
		return elementsToPaste;
	}

	/**
	 * getter for targetContainer
	 * 
	 * @return the target container
	 */
	public IContainer getTargetContainer() {
		return targetContainer;
	}

	/**
	 * Special processing for custom distributions
	 * 
	 * @param hec   receives the extra commands
	 * @param which the pasted element
	 * @param to    the element it was copied from
	 */
	public static void addAdditionalCommands(IHasExtraCommand hec, AbstractModelElement which,
			AbstractModelElement to) {
		// Nothing is done unless both elements are CustomDistribution.
		if (!(to instanceof CustomDistribution && which instanceof CustomDistribution))
			return;
		CustomDistribution od = (CustomDistribution) to;
		if (od != null && od.getOptionsList() != null) {
			Model whichModel = od.getModel();
			Model destinationModel = which.getModel();
			// If the options list belongs to another model, it is cleared and the option values
			// are emptied. The values command is queued before the list command.
			if (whichModel != null && whichModel != destinationModel) {
				// reset options list if in custom distribution was selected option list from
				// another model
				StructuredSelection ss = new StructuredSelection(which);
				PropertyChangeCommand optionsListChangeCommand = new PropertyChangeCommand(ss,
						"Options List", null);
				PropertyChangeCommand optionValuesChangeCommand = new PropertyChangeCommand(ss,
						"Custom Distribution Option Values", new ArrayList<>());
				hec.addExtraCommand(optionValuesChangeCommand);
				hec.addExtraCommand(optionsListChangeCommand);
			}
		}
	}

	public final Set<Model> getModels() {
		// Only the target's models are reported, because a drop adds clones and leaves the sources
		// unchanged.
		return ModelUtilities.getAMEModels((AbstractModelElement) targetContainer);
	}
}
