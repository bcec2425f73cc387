/*
 * Handles drops onto the model tree viewer. validateDrop checks each hovered target and records in
 * fields how the drop will be handled: as a drop ON a container, as a reorder among siblings, or
 * by AlpDropTargetListener. drop saves the data type and the operation, then performDrop turns
 * that recorded state into commands run on the workspace command stack. Dragged elements are
 * checked one by one against fixed-element, container and database-table rules. Moves become
 * property changes, a reorder, or a delete of the originals plus a drop of their clones, while
 * copies drop the clones; validateDrop must run first because only it sets the target container
 * and reorder state.
 */
package com.miremex.views.modeltree.dnd;

import com.miremex.actions.edit.DeleteAction;
import com.miremex.actions.edit.EditUtils;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.Folder;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.IFolderElement;
import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.database.MireMexDatabase;
import com.miremex.objectmodel.elements.database.DatabaseGroup;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.OMBidirectionalLinkToAgents;
import com.miremex.objectmodel.elements.graphical.markup.AbstractNetwork;
import com.miremex.objectmodel.elements.graphical.markup.OMAttractor;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyorNetwork;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Services;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailStopline;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailyard;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadNetwork;
import com.miremex.objectmodel.elements.treegroups.AbstractGroup;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.dnd.ObjectTransfer;
import com.miremex.ui.DropChecks;
import com.miremex.ui.UiMessages;
import com.miremex.views.modeltree.commands.CommandUtil;
import com.miremex.views.modeltree.commands.DropCommand;
import com.miremex.views.modeltree.commands.ReorderByDndCommand;
import com.miremex.views.modeltree.commands.TreeViewCompoundCommand;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;

public class TreeViewDropTargetAdapter extends ViewerDropAdapter {
    /**
     * New instance of the <code>ViewerDropAdapter</code>
     *
     * @param viewer the viewer
     */
    public TreeViewDropTargetAdapter(Viewer viewer) {
        super(viewer);

    }


    /**
     * Handles any drop whose data is not a list of model elements: validate decides whether it is
     * accepted and handleFileDrop carries it out.
     */
    private AlpDropTargetListener dropListener = new AlpDropTargetListener();
    /**
     * Set by validateDrop when the listener accepted the transfer, and read by performDrop to hand
     * the drop over instead of treating the data as model elements.
     */
    private boolean usingListener = false;
    /**
     * True only when validateDrop accepted a BEFORE or AFTER position among siblings, so a move
     * becomes a ReorderByDndCommand instead of a delete plus drop.
     */
    private boolean reorder = false;
    /**
     * Saved in drop from the event, because performDrop receives only the data object.
     */
    private TransferData transferType = null;
    /**
     * Operation chosen for this drop, saved in drop; performDrop acts only on DROP_MOVE and
     * DROP_COPY.
     */
    private int dropOperation = DND.DROP_NONE;
    /**
     * Anchor passed to ReorderByDndCommand: for LOCATION_AFTER it is the hovered element, and for
     * LOCATION_BEFORE it is what getFollowingElement returns for that element.
     */
    private OMAbstractModelElement insertBefore;
    /**
     * Container that receives the drop; it is reset to null on every validateDrop call, then set
     * from the hovered node or, for a reorder, from the dragged elements' parent.
     */
    private IContainer targetContainer;


    /**
     * Decides whether one dragged element is refused for a drop ON targetContainer; the first
     * check that fails refuses it, starting with the container's own acceptAsChild. It needs
     * targetContainer to be non-null, which validateDrop makes sure of before calling.
     */
    private boolean isDropRejected(int operation, OMAbstractModelElement target) {
        IContainer target_container = this.targetContainer;

        if (!target_container.acceptAsChild(target)) return true;

        // check database tables

        if(isDropBlocked(operation,target)) return true;

        // check target and source

        if (target_container == target) return true;
        // Network-like markup containers and Services never take dropped children, even when
        // acceptAsChild allowed the element.
        if (target_container instanceof AbstractNetwork) return true;
        if (target_container instanceof OMConveyorNetwork) return true;
        if (target_container instanceof OMRoadNetwork) return true;
        if (target_container instanceof OMRailyard) return true;
        if (target_container instanceof Services) return true;

        // A level element is refused when the container is an active object class whose top-level
        // owner is also an active object class.
        if(ModelUtilities.isLevelElement(target) && isTargetActiveClass(target)) return true;


        return false;
    }

    /**
     * The target argument is not read: the result depends only on targetContainer, which is cast
     * to OMAbstractModelElement, so the container must be a model element here.
     */
    private boolean isTargetActiveClass(OMAbstractModelElement target){
        OMAbstractModelElement owner = ObjModelUtils.getTopLevelOwner((OMAbstractModelElement) targetContainer);
        if(owner instanceof OMActiveObjectClass){
            return targetContainer instanceof OMActiveObjectClass;
        }
        return false;
    }

    /**
     * Returns true to block. Copying a database table, dropping a log table and moving a table to
     * another model are blocked. A table that has a group is blocked only when dropped on that
     * same group; otherwise it is allowed at once and skips the checks below, so a grouped table
     * dropped on another group returns false.
     */
    private boolean isDropBlocked(int operation, OMAbstractModelElement target) {
        if (target instanceof OMAbstractDatabaseTable) {
            if (operation == DND.DROP_COPY) return true; // copying is blocked for database tables
            OMAbstractDatabaseTable table = (OMAbstractDatabaseTable) target;
            if (table.isLog()) return true; // log tables can't be dropped
            if (targetContainer instanceof OMAbstractModelElement) {
                OMAbstractModelElement o = (OMAbstractModelElement) targetContainer;
                if (table.getModel() != o.getModel()) return true;
            }
            if(table.getGroup() != null) {
                return targetContainer.equals(table.getGroup());
            }
        }
        // Folder elements dropped on a model are never blocked here, even when the model is
        // already their parent.
        if(targetContainer instanceof OMModel && target instanceof IFolderElement) return false;
        // Otherwise a move onto the element's current parent is blocked; the bit test also matches
        // operation masks that include DROP_MOVE among other bits.
        if (targetContainer.equals(target.getParent()) && (operation & DND.DROP_MOVE) != 0) return true;

        return false;
    }

    /**
     * Embedded presentations may go only to a level. Attractors, rail stoplines, bidirectional
     * agent links and any child of Services are refused for every target.
     */
    private boolean isFixedElement(OMAbstractModelElement source) {
        if (source instanceof EmbeddedObjectPresentation && !(targetContainer instanceof OMLevel)) {
            return true; // embedded objects can be moved only between levels
        } else if(source instanceof OMAttractor){
            return true;
        } else if(source instanceof OMRailStopline){
            return true;
        } else if(source instanceof OMBidirectionalLinkToAgents){
            return true;
        }
        else if (source.getParent() instanceof Services) {
            return true;
        }
        return false;
    }

    @Override
    public void drop(DropTargetEvent event) {
        // Saved before super.drop passes control on to performDrop, so that method knows the data
        // type and the chosen operation.
        transferType = event.currentDataType;
        dropOperation = event.detail;

        super.drop(event);
    }

    @Override
    public boolean performDrop(Object data) {
        // A non-element transfer that the listener accepted in validateDrop is handed over whole,
        // using the data type saved in drop.
        if (usingListener) {
            return dropListener.handleFileDrop(transferType);
        }

        // Otherwise the data is the element collection from ObjectTransfer. The map pairs each
        // original with a clone built together with its relations, and both the plain move and the
        // copy drop these clones.
        Collection<OMAbstractModelElement> elements = (Collection<OMAbstractModelElement>) data;
        Map<OMAbstractModelElement, OMAbstractModelElement> origToclone = EditUtils.createOrigToCloneMapWithRelations(elements);

        if (dropOperation == DND.DROP_MOVE) {
            // When DropChecks does not confirm, the move reports failure and runs no command.
            boolean showWarning = !DropChecks.confirmDrop(targetContainer, elements);
            if (showWarning) {
                return false;
            }

            // Moving onto a database group sets each element's Database Group property to that
            // group; moving onto the database itself sets it to null instead.
            if (targetContainer instanceof DatabaseGroup) {
                CompoundCommand multiCommand = new TreeViewCompoundCommand(UiMessages.MOVE_ELEMENTS);
                multiCommand.addCommand(PropertyChangeCommandFactory.createCommand(
                        new StructuredSelection(elements.toArray()),
                        "Database Group",
                        targetContainer));
                MireMexWorkspace.getCommandStack().execute(multiCommand);

            }  else if (targetContainer instanceof MireMexDatabase) {
                CompoundCommand multiCommand = new TreeViewCompoundCommand(UiMessages.MOVE_ELEMENTS);
                multiCommand.addCommand(PropertyChangeCommandFactory.createCommand(
                        new StructuredSelection(elements.toArray()),
                        "Database Group",
                        null));
                MireMexWorkspace.getCommandStack().execute(multiCommand);
            }
            else if(targetContainer instanceof Folder){
               // Moving into a folder, or onto the model root with null, changes only the FOLDER
               // property without deleting or cloning anything, and the tree viewer is then
               // refreshed.
               Folder sourceFolder = (Folder)targetContainer;
                ICommand command = PropertyChangeCommandFactory.createCommand(
                        new StructuredSelection(elements.toArray()),
                        "FOLDER",
                        sourceFolder);
                MireMexWorkspace.getCommandStack().execute(command);
                CommandUtil.getTreeView().getViewer().refresh();
            }
            else if(targetContainer instanceof OMModel){
                ICommand command = PropertyChangeCommandFactory.createCommand(
                        new StructuredSelection(elements.toArray()),
                        "FOLDER",
                        null);
                MireMexWorkspace.getCommandStack().execute(command);
                CommandUtil.getTreeView().getViewer().refresh();
            }
            else {
                // A reorder passes the original elements, the map keys, together with the
                // insertBefore anchor set during validation.
                if(reorder) {
                    CompoundCommand multiCommand = new TreeViewCompoundCommand(UiMessages.MOVE_ELEMENTS);
                    multiCommand.addCommand(new ReorderByDndCommand(origToclone.keySet(), insertBefore));
                    MireMexWorkspace.getCommandStack().execute(multiCommand);
                } else{
                    // A plain move deletes the originals and drops their clones into the
                    // container. Both are placed in one compound command with the delete first, so
                    // they run together as a single command.
                    CompoundCommand multiCommand = new TreeViewCompoundCommand(UiMessages.MOVE_ELEMENTS);
                    multiCommand.addCommand(new DeleteAction().createCompoundDeleteCommand(origToclone.keySet()));
                    multiCommand.addCommand(new DropCommand(targetContainer, origToclone.values(), false));
                    MireMexWorkspace.getCommandStack().execute(multiCommand);
                }
            }
        } else if (dropOperation == DND.DROP_COPY) {
            boolean showWarning = !DropChecks.confirmDrop(targetContainer, elements);
            if (showWarning) {
                return false;
            }

            // A copy drops the clones and leaves the originals where they are.
            DropCommand command = new DropCommand(targetContainer, origToclone.values());
            MireMexWorkspace.getCommandStack().execute(command);
        }


        return true;
    }

    @Override
    public boolean validateDrop(Object target, int operation, TransferData transferType) {
        // All drop state is reset first, because ViewerDropAdapter calls this again as the pointer
        // moves and a stale container or reorder flag would otherwise reach performDrop.
        usingListener = false;
        reorder = false;
        targetContainer = null;
        insertBefore = null;

        ObjectTransfer transfer = (ObjectTransfer) ObjectTransfer.getInstance();
        // Falls back to the object held by the transfer instance when the native data yields
        // nothing.
        Object object = transfer.nativeToJava(transferType);
        if (object == null) {
            object = transfer.getObject();
        }


        // model elements dragged within the tree

        if (object instanceof List) {
            @SuppressWarnings("unchecked") List<OMAbstractModelElement> elements = (List<OMAbstractModelElement>) object;


            // With a list and a hovered node every path below returns, so the listener is asked
            // only for other data or when nothing is under the pointer.
            if (target != null) {
                if(!ModelUtilities.areElementsZOrderable(elements)){return false;}
                if (target instanceof IContainer) {
                    targetContainer = (IContainer) target;
                } else if (target instanceof AbstractGroup) {
                    ITreeNode parent = ((AbstractGroup) target).getParent();
                    if (parent instanceof IContainer) {
                        targetContainer = (IContainer) parent;
                    }
                } else if (target instanceof ActiveObjectClass.AdditionalCodeTreeNode) {
                    return false;
                }
                // A drop ON a container is accepted only if every dragged element passes; a single
                // fixed or refused element refuses the whole drop.
                if (targetContainer != null && getCurrentLocation() == LOCATION_ON) {
                    for (OMAbstractModelElement element : elements) {
                        if (isFixedElement(element)) {
                            return false;
                        } else if (isDropRejected(operation, element)) {
                            return false;
                        }
                    }
                    return true;
                } else if (!elements.isEmpty()) {
                    // Pre-check if the source node is orderable

                    OMAbstractModelElement sourceElement = elements.get(0);

                    // Otherwise the drop is treated as a reorder judged from the first element's
                    // parent, which becomes targetContainer when it can hold ordered children.
                    OMAbstractModelElement parent = sourceElement.getParent();
                    if (parent instanceof IOrderableContainer) {
                        IOrderableContainer orderedChildren = (IOrderableContainer) parent;
                        targetContainer = orderedChildren;
                        if (target instanceof OMAbstractModelElement) {
                            OMAbstractModelElement targetElement = (OMAbstractModelElement) target;
                            OMAbstractModelElement targetParent = targetElement.getParent();

                            // Let's check parents

                            for (OMAbstractModelElement element : elements) {
                                // An element can't be placed next to itself, and every dragged
                                // element must share the target's parent, so a mixed selection or
                                // a drag to another parent refuses the reorder.
                                if (element == targetElement) {
                                    return false;
                                } else if (element.getParent() != targetParent) {
                                    return false;
                                }
                            }


                            // Dropping AFTER sibling B sets insertBefore to B, while dropping
                            // BEFORE B sets it to getFollowingElement(B). A Scale is never
                            // accepted as an anchor, and every other location is refused.
                            switch (getCurrentLocation()) {
                                case LOCATION_BEFORE: {
                                    if(!(targetElement instanceof Scale)){
                                        insertBefore = orderedChildren.getFollowingElement(targetElement);
                                        reorder = true;
                                        return true;
                                    }
                                    return false;
                                }
                                case LOCATION_AFTER: {
                                    if(!(targetElement instanceof Scale)){
                                        insertBefore = targetElement;
                                        reorder = true;
                                        return true;
                                    }
                                    return false;
                                }
                                default:
                                    return false;
                            }
                        }
                    }

                }
                // Reached when ON found no container, or when no reorder applied. No location is
                // accepted here.
                if (getCurrentLocation() == LOCATION_ON) {
                    return false;
                }
                return false;
            }


        }
        // Reached for data that is not a list, or when there is no target; the listener's answer
        // also decides which path performDrop takes.
        usingListener = dropListener.validate(transferType);
        return usingListener;
    }


}
