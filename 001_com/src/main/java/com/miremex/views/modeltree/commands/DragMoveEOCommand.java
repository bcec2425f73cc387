package com.miremex.views.modeltree.commands;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.ActionStrings;

import java.util.HashSet;
import java.util.Set;

/**
 * Moves an EO to another container together with its presentation, if any
 */
public class DragMoveEOCommand implements ICommand {

	protected EmbeddedObject eo;
	protected EmbeddedObjectPresentation eop;
	protected IOrderableContainer sourceContainer;
	protected IOrderableContainer targetContainer;
	protected AbstractModelElement nextElementInSource;
	protected AbstractModelElement nextElementInTarget;
	protected AbstractModelElement nextElementForEOPInTarget;
	protected AbstractModelElement nextElementForEOPInSource;

	/**
	 * Constructs command to move EO to another container
	 * 
	 * @param eo                 the EO to move
	 * @param newOrderableParent the target container
	 */
	public DragMoveEOCommand(EmbeddedObject eo, IOrderableContainer newOrderableParent) {
		this.eo = eo;
		// retrieve and remember the presentation/shape object that corresponds to the
		// embedded object
		eop = eo.getPresentation();
		// The cast requires the EO's current parent to be an IOrderableContainer. The source is
		// fixed here, so undo always returns the EO to this container.
		sourceContainer = (IOrderableContainer) eo.getParent();
		targetContainer = newOrderableParent;
	}

	/**
	 * Executes the command
	 * 
	 */
	@Override
	public void execute() {
		// remember next element in the source
		nextElementInSource = sourceContainer.getFollowingElement(eo);

		// The following element is captured before removal. Once the EO is removed, its source
		// position can no longer be recovered.
		sourceContainer.removeModelElement(eo);
		targetContainer.addModelElement(eo);

		// remember next element in the target
		nextElementInTarget = targetContainer.getFollowingElement(eo);

		if (eop != null) { // move shape corresponding to the EO if any
			// This is read before the presentation is added to the target, while it still sits in
			// the source, so undo can put it back in the same place.
			nextElementForEOPInSource = sourceContainer.getFollowingElement(eop);

			targetContainer.addModelElement(eop);

			// remember next element in the target
			nextElementForEOPInTarget = targetContainer.getFollowingElement(eop);
		}

		CommandUtil.getTreeView().addToSelection(eo);
	}

	@Override
	public String getCommandName() {
		return String.format(ActionStrings.MOVE_COMMAND_NAME, eo.getName());
	}

	/**
	 * Redoes the command
	 * 
	 */
	@Override
	public void redo() {
		sourceContainer.removeModelElement(eo);
		// Redo inserts before the remembered neighbour rather than appending, so the EO lands
		// where execute first placed it.
		targetContainer.insertBefore(eo, nextElementInTarget);

		if (eop != null) { // move shape corresponding to the EO if any
			targetContainer.insertBefore(eop, nextElementForEOPInTarget);
		}

		CommandUtil.getTreeView().addToSelection(eo);
	}

	/**
	 * Undoes the command
	 * 
	 */
	@Override
	public void undo() {
		targetContainer.removeModelElement(eo);

		// Inserting before the remembered neighbour restores the original order. A null neighbour
		// is passed through as is.
		sourceContainer.insertBefore(eo, nextElementInSource);

		if (eop != null) { // return back shape corresponding to the EO if any
			sourceContainer.insertBefore(eop, nextElementForEOPInSource);
		}
		CommandUtil.getTreeView().addToSelection(eo);
	}

	public final Set<Model> getModels() {
		Set<Model> models = new HashSet<Model>();
		// Both containers must also be model elements. The set removes duplicates, so a move
		// within one model reports that model once.
		models.addAll(ModelUtilities.getAMEModels((AbstractModelElement) sourceContainer));
		models.addAll(ModelUtilities.getAMEModels((AbstractModelElement) targetContainer));
		return models;
	}

}
