/*
 * Moves one model element from its current parent into another orderable container so that the
 * move can be undone and redone. Before each move, a graphical element's x and y are rewritten so
 * it keeps its absolute place on the canvas in the new container's frame. execute records the
 * sibling that follows the element in the source and in the target, and undo and redo use those
 * siblings to put the element back at the same position. For an Image, execute also copies its
 * image files between the file paths it had before and after the move.
 */
package com.miremex.views.modeltree.commands;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.Image;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.ActionStrings;
import com.miremex.util.FileUtils;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * Moves a model element to a different container
 * 
 */
public class DragMoveOrderableCommand implements ICommand {

	protected AbstractModelElement element;
	protected IOrderableContainer sourceContainer, targetContainer;
	protected AbstractModelElement nextElementInSource, nextElementInTarget;

	/**
	 * Creates new command
	 * 
	 * @param element           the element to move
	 * @param orderableAsParent the target container
	 */
	public DragMoveOrderableCommand(AbstractModelElement element, IOrderableContainer orderableAsParent) {
		this.element = element;
		// The source is whatever parent the element has when the command is built, so the element
		// must already sit in an orderable container at that point.
		this.sourceContainer = (IOrderableContainer) element.getParent();
		this.targetContainer = orderableAsParent;
	}

	/**
	 * Executes the command
	 * 
	 */
	@Override
	public void execute() {
		boolean removeSourceResources = false;
		String[] resourceNames = null;

		// remember next element before moving from the source
		nextElementInSource = sourceContainer.getFollowingElement(element);
		// This runs before the removal because getAbsolutePosition reads the element's current
		// parent, and that parent must still be the source group chain.
		adjustToContainer(element, targetContainer);
		sourceContainer.removeModelElement(element);

		// if Image, remember its resource files before the move
		if ((element instanceof Image)) {
			removeSourceResources = true;
			// The paths are read while the element is detached and read again after the add,
			// because the add can change the absolute paths the Image reports.
			Collection<String> files = ((Image) element).getAbsoluteImageFiles();
			resourceNames = files.toArray(new String[files.size()]);
		}

		targetContainer.addModelElement(element);

		if (removeSourceResources) {
			Collection<String> copyFiles = ((Image) element).getAbsoluteImageFiles();
			String[] copies = copyFiles.toArray(new String[copyFiles.size()]);

			// The two arrays are paired by index, so the i-th path before the move goes with the
			// i-th path after it.
			for (int i = 0; i < resourceNames.length; i++) {
				// copy image resource files between the new and the original paths
				FileUtils.copyResourceFile(new File(copies[i]), new File(resourceNames[i]));
			}
		}
		// remember next element after adding to the target
		nextElementInTarget = targetContainer.getFollowingElement(element);

		CommandUtil.getTreeView().addToSelection(element);
	}

	private void adjustToContainer(AbstractModelElement element, IOrderableContainer container) {
		if (element instanceof AbstractGraphicalElement) {
			AbstractGraphicalElement oldElement = (AbstractGraphicalElement) element;
			// The result is relative to the new container, so setting it as x and y keeps the
			// element where it was on screen.
			Point absolutePos = getPositionInContainer(oldElement, container);
			// update the x and y properties
			oldElement.setX(absolutePos.preciseX());
			oldElement.setY(absolutePos.preciseY());
		}
	}

	private Point getPositionInContainer(AbstractGraphicalElement element, IOrderableContainer newContainer) {
		Point absolutePositionOfElement = getAbsolutePosition(element);
		Point absolutePositionOfNewContainer;
		// A container that is not graphical has origin (0,0), so the element's absolute position
		// is used unchanged.
		if (newContainer instanceof AbstractGraphicalElement) {
			absolutePositionOfNewContainer = getAbsolutePosition((AbstractGraphicalElement) newContainer);
		} else {
			absolutePositionOfNewContainer = new Point(0, 0);
		}
		// Example: absolute element (130,75) and absolute container (30,25) give (100,50).
		return new PrecisionPoint(absolutePositionOfElement.preciseX() - absolutePositionOfNewContainer.preciseX(),
				absolutePositionOfElement.preciseY() - absolutePositionOfNewContainer.preciseY());
	}

	private Point getAbsolutePosition(AbstractGraphicalElement element) {
		AbstractModelElement parent = element.getParent();
		double x = element.getX();
		double y = element.getY();
		// if parent is not Group then return position
		if (!(parent instanceof Group)) {
			return new PrecisionPoint(x, y);
		}
		Group parentGroup = (Group) element.getParent();
		// Each enclosing group's offset is added up the getGroup chain. Example: local (10,5) in a
		// group at (100,50) inside a group at (20,20) gives (130,75).
		while (parentGroup != null) {
			x += parentGroup.getX();
			y += parentGroup.getY();
			parentGroup = parentGroup.getGroup();
		}
		return new PrecisionPoint(x, y);
	}

	@Override
	public String getCommandName() {
		return String.format(ActionStrings.MOVE_COMMAND_NAME, element.getName());
	}

	/**
	 * Redoes the command
	 * 
	 */
	@Override
	public void redo() {
		// The position is converted while the element is still in the source, the same order
		// execute uses.
		adjustToContainer(element, targetContainer);
		sourceContainer.removeModelElement(element);
		targetContainer.insertBefore(element, nextElementInTarget);
		CommandUtil.getTreeView().addToSelection(element);
	}

	/**
	 * Undoes the command
	 * 
	 */
	@Override
	public void undo() {
		// The position is converted while the element is still in the target, so its absolute
		// place is worked out through the target's group chain.
		adjustToContainer(element, sourceContainer);
		targetContainer.removeModelElement(element);
		sourceContainer.insertBefore(element, nextElementInSource);
		CommandUtil.getTreeView().addToSelection(element);
	}

	public final Set<Model> getModels() {
		// Both containers are cast to model elements, and the union covers every model that the
		// move touches.
		Set<Model> models = new HashSet<Model>();
		models.addAll(ModelUtilities.getAMEModels((AbstractModelElement) sourceContainer));
		models.addAll(ModelUtilities.getAMEModels((AbstractModelElement) targetContainer));
		return models;
	}
}
