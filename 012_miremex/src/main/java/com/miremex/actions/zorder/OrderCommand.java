/*
 * Undoable command that reorders elements inside one orderable container's layer list by moving
 * each selected element before a single computed target. The constructor scans the layer list
 * once, puts the selection in layer order and notes its neighbours. It then picks the target by
 * order type, marks moves that would change nothing as empty and records each element's follower
 * for undo.
 */
package com.miremex.actions.zorder;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.ActionLabels;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class OrderCommand implements ICommand {

	private List<OMAbstractModelElement> orderedElements; // original elements to move
	private List<OMAbstractModelElement> followingElements; // for undo

	private OMAbstractModelElement targetElement; // element to move before

	/**
	 * Set when the move would leave the layer order unchanged; followingElements then stays null.
	 */
	private boolean empty = false;

	private IOrderableContainer container = null;

	/**
	 * @param elements elements to move, should be included into same container, and have same parent (ModelParent)
	 * @param orderType type of move command
	 */
	@SuppressWarnings("unchecked")
	public OrderCommand(Collection<OMAbstractModelElement> elements, OrderType orderType) {
		if (elements == null || elements.size() == 0) {
			throw new IllegalArgumentException("One or more elements should be specified.");
		}

		// initialize container
		container = (IOrderableContainer) elements.iterator().next().getParent();

		// reorder elements in list to container's layer order
		orderedElements = new ArrayList<OMAbstractModelElement>(elements.size());

		// With layers [A, B, C, D, E] and selection {B, D}, the scan yields orderedElements [B,
		// D], lastBeforeSelection A, firstRunElementAfterSelection C, the first gap inside the
		// selection, and firstAfterSelection E, the first element after the last selected one.
		OMAbstractModelElement lastBeforeSelection = null;
		OMAbstractModelElement firstRunElementAfterSelection = null;
		OMAbstractModelElement firstAfterSelection = null;
		boolean inSelection = false;
		for (OMAbstractModelElement e : (List<OMAbstractModelElement>) (List) container.getAnimationLayerElements()) {
			if (elements.contains( e )) {
				if (inSelection && firstAfterSelection != null) {
					if (firstRunElementAfterSelection == null)
						firstRunElementAfterSelection = firstAfterSelection;
					firstAfterSelection = null;
				}
				inSelection = true;
				orderedElements.add( e );
			}
			else if (inSelection) {
				if (firstAfterSelection == null)
					firstAfterSelection = e;
			}
			else {
				lastBeforeSelection = e;
			}
		}

		// compute target
		switch (orderType) {
			case BRING_FORWARD:
				// Targeting the element after firstAfterSelection lands the selection just past
				// it, one step forward.
				targetElement = firstAfterSelection != null ? container.getFollowingElement( firstAfterSelection ) : null;
				empty = firstAfterSelection == null && firstRunElementAfterSelection == null;
				break;
			case BRING_TO_FRONT:
				targetElement = null;
				empty = firstAfterSelection == null && firstRunElementAfterSelection == null;
				break;
			case SEND_TO_BACK:
				// With an element before the selection the target is the first layer element;
				// otherwise only gaps close, e.g. layers [B, C, D] with {B, D} move D before C.
				targetElement = lastBeforeSelection != null ? (OMAbstractModelElement) container.getAnimationLayerElements().get( 0 ) : firstRunElementAfterSelection;
				empty = lastBeforeSelection == null && firstRunElementAfterSelection == null;
				break;
			case SEND_BACKWARD:
				targetElement = lastBeforeSelection != null ? lastBeforeSelection : firstRunElementAfterSelection;
				empty = targetElement == null;
				break;
			default:
				throw new RuntimeException(String.format("OrderType \"%s\" is not supported.", orderType));
		}

		if (empty)
			return;

		// compute elements for undo
		followingElements = new ArrayList<OMAbstractModelElement>(orderedElements.size());
		for (int i = 0; i < orderedElements.size(); i++) {
			followingElements.add(container.getFollowingElement(orderedElements.get(i)));
		}
	}

	@Override
	public void execute() {
		int size = orderedElements.size();
		// Every element goes before the same target in layer order, so their relative order is
		// kept.
		for (int i = 0; i < size; i++) {
			container.moveBefore( orderedElements.get( i ), targetElement );
		}
	}

	@Override
	public void redo() {
		execute();
	}

	@Override
	public void undo() {
		// Reverse order puts each element back before its former follower once that follower is in
		// place; for contiguous B, C followed by D, C returns before D, then B before C.
		for (int i = orderedElements.size() - 1; i >= 0; i--) {
			container.moveBefore( orderedElements.get( i ), followingElements.get( i ) );
		}
	}

	@Override
	public String getCommandName() {
		return ActionLabels.orderCommandName;
	}

	public Set<OMModel> getModels() {
		return ModelUtilities.getAMEModels( orderedElements );
	}

	public boolean isEmptyCommand() {
		return empty;
	}

	public List<OMAbstractModelElement> getOrderableElements() {
		return orderedElements;
	}
}
