/*
 * Deletes the selected model and database elements as one compound command on the workspace
 * command stack. selectionChanged enables the action only when all selected model elements share
 * one model and none is of a protected kind. run first calls confirmDeletion, which may show
 * dependency, GIS multi-region and general confirmation dialogs. createCompoundDeleteCommand then
 * builds the command from reference-clearing property changes, build exclusions used instead of
 * deletion, per-element deletes and one batched database delete.
 */
package com.miremex.actions.edit;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.components.ComponentUtils;
import com.miremex.database.util.DatabaseUtils;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.ElementPropertyChangeCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.commands.RelatedCommandsFactory;
import com.miremex.objectmodel.commands.database.DeleteManyDatabaseElementCommand;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.GISMultiRegion;
import com.miremex.objectmodel.elements.JavaClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.cloud.RunConfiguration;
import com.miremex.objectmodel.elements.database.AbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.MireMexDatabase;
import com.miremex.objectmodel.elements.database.DatabaseGroup;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.objectmodel.elements.database.DatabaseView;
import com.miremex.objectmodel.elements.database.IDatabaseElement;
import com.miremex.objectmodel.elements.database.IDatabaseManager;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.experiment.Experiment;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.objectmodel.elements.graphical.AgentLink;
import com.miremex.objectmodel.elements.graphical.ContainerLink;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.action.ActionChartUtilities;
import com.miremex.objectmodel.elements.graphical.action.Return;
import com.miremex.objectmodel.elements.graphical.controls.Window3D;
import com.miremex.objectmodel.elements.graphical.markup.AbstractAreaMarkup;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.graphical.markup.Slope;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRegion;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithArea;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithLine;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadStopline;
import com.miremex.objectmodel.elements.graphical.shapes.Camera3D;
import com.miremex.objectmodel.elements.graphical.shapes.Frame;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.options.OptionsList;
import com.miremex.objectmodel.elements.resources.Resource;
import com.miremex.objectmodel.elements.treegroups.AbstractGroup;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.ActionStrings;
import com.miremex.ui.ErrorMessages;
import com.miremex.views.modeltree.commands.DeleteCommand;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class DeleteAction
extends Action
implements ISelectionChangedListener {

	/**
	 * Last structured selection, or null when the viewer reported another selection type;
	 * CutAction reads and sets it directly.
	 */
	protected IStructuredSelection selection;

	//user's answer to the GIS multi-region question, set by confirmDeletion() and read by createCompoundDeleteCommand()
	private boolean regionDeleteConfirmed = false;

	public DeleteAction() {
		setText(ActionStrings.deleteActionText);
		setActionDefinitionId(CommandConstants.DELETE_COMMAND);
		setImageDescriptor(ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle()).findImage("icons/etool16/Delete_edit.gif"));
		setEnabled(false);
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		if (event.getSelection() instanceof IStructuredSelection) {
			selection = (IStructuredSelection) event.getSelection();
		} else {
			selection = null;
		}
		if (ComponentUtils.isEmpty(selection)) {
			setEnabled(false);
			return;
		}
		// Model of the first selected element that has one. E.g. two shapes from model A then one
		// from model B disables the action at the third element; objects without a model skip this
		// check.
		Model previousModel = null;
		for (Iterator<?> iter = selection.iterator(); iter.hasNext(); ) {
			final Object model = iter.next();
			if (model instanceof AbstractModelElement) {
				Model currentModel = ((AbstractModelElement)model).getModel();
				if (currentModel != null) {
					if (previousModel == null) {
						previousModel = currentModel;
					} else if (currentModel != previousModel) {
						setEnabled(false);
						return;
					}
				}
			}
			// Any one of these kinds disables the action, including area markup owned by a
			// ServiceWithArea, a Return that ActionChartUtilities refuses to delete, and a
			// selection holding all levels of one class.
			if (model instanceof Frame
				|| model instanceof Model
				|| model instanceof Slope
				|| model instanceof Scale
				|| model instanceof MiremexWorkspace
				|| model instanceof AbstractGroup
				|| (model instanceof AbstractAreaMarkup
					&& ((AbstractModelElement)model).getParent() instanceof ServiceWithArea)
				|| (model instanceof Return
					&& !ActionChartUtilities.canBeDeleted((Return)model))
				|| model instanceof MireMexDatabase
				|| model instanceof RunConfiguration
				|| model instanceof Resource
				|| disabledForLevels(model)) {

				setEnabled(false);
				return;
			}
		}
		setEnabled(true);
	}
	
	/**
	 * True for a Level whose hosting class has every one of its levels in the selection. E.g. a
	 * class with levels L1 and L2 gives true when both are selected and false for L1 alone. Reads
	 * the selection field, so it must already be set.
	 */
	protected boolean disabledForLevels(final Object o) {
		if (o instanceof Level) {
			final ActiveObjectClass hostAoc = ModelUtilities.getParentAoc((Level)o);
			if (hostAoc != null && selection.toList().containsAll(hostAoc.getLevels())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void run() {
		// This local list shadows the field for the rest of run.
		List<?> selection = this.selection.toList();
		try {
			// Nothing executes unless confirmation returns OK; cancelling any dialog leaves the
			// model untouched.
			IStatus status = confirmDeletion(selection);
			if (status.isOK()) {
				ICommand deleteCommand = createCompoundDeleteCommand(selection);
				// The whole deletion goes to the workspace stack as a single compound command.
				MiremexWorkspace.getCommandStack().execute(deleteCommand);
			}
		} catch (SQLException ex) {
			// SQLException from the dependency lookup is rethrown unchecked because run cannot
			// declare it.
			throw new RuntimeException(ex);
		}
	}

	private IStatus confirmDeletion(Collection<?> selection) throws SQLException {
		// Database tables, non-log views and database groups, kept in selection order without
		// duplicates; only these are checked for incoming dependencies.
		Set<IDatabaseElement> dbElements = new LinkedHashSet<IDatabaseElement>();

		// promptUser marks kinds that get a general confirmation; gisRegions marks that a
		// GISMultiRegion is selected.
		boolean promptUser = false;
		boolean gisRegions = false;
		for (Object element : selection) {

			if (element instanceof ActiveObjectClass
				|| element instanceof OptionsList
				|| element instanceof Dimension
				|| element instanceof JavaClass
				|| element instanceof IExperiment
				|| element instanceof Library
				|| element instanceof RunConfiguration) {

				promptUser = true;
			} else if (element instanceof GISMultiRegion) {
				gisRegions = true;
			} else if (element instanceof DatabaseTable) {
				dbElements.add((DatabaseTable) element);
				promptUser = true;
			} else if (element instanceof DatabaseView) {
				DatabaseView view = (DatabaseView) element;
				// Log views are neither collected nor confirmed, since createElementCommand
				// excludes them from build instead of deleting them.
				if (!view.isLog()) {
					dbElements.add(view);
					promptUser = true;
				}
			} else if (element instanceof DatabaseGroup) {
				dbElements.add((DatabaseGroup) element);
				promptUser = true;
			}
		}
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

		if (!dbElements.isEmpty()) {
			IDatabaseManager manager = MiremexWorkspace.getWorkspace().getDatabaseManager();
			// The model comes from the first database element only; the lookups treat all
			// collected elements as belonging to it.
			Model model = ((AbstractModelElement) dbElements.iterator().next()).getModel();
			Map foreignKeyRefs = manager.getIncommingForeignKeyReferences(model, dbElements);
			Map viewRefs = manager.getIncommingViewReferences(model, dbElements);

			if (!foreignKeyRefs.isEmpty() || !viewRefs.isEmpty()) {
				int result = DatabaseUtils.showDependencyYesNoQuestion(null, ErrorMessages.deleteDialogTitle, ErrorMessages.deleteConfirmation, foreignKeyRefs, viewRefs.keySet());
				// Results 0 and 2 continue and suppress the later general confirmation, because
				// this dialog already asked; any other result cancels.
				if (result == 2 || result == 0) {
					promptUser = false;
				} else {
					return Status.CANCEL_STATUS;
				}
			}
		}

		if (gisRegions) {
			// The answer is kept in the field because createCompoundDeleteCommand later decides
			// from it whether a multi-region's member regions are deleted too.
			regionDeleteConfirmed = MessageDialog.openQuestion(shell, ErrorMessages.deleteDialogTitle, ErrorMessages.deleteMultiRegionQuestion);
			if (!regionDeleteConfirmed) {
				return Status.CANCEL_STATUS;
			}
		}

		// E.g. deleting a Java class and a table with no incoming references shows only this
		// confirmation.
		if (promptUser && !MessageDialog.openConfirm(shell, ErrorMessages.deleteDialogTitle, ErrorMessages.deleteConfirmation)) {
			return Status.CANCEL_STATUS;
		}

		return Status.OK_STATUS;
	}

	/**
	 * Walks the selection in order. Each model element gets one delete-or-exclude command,
	 * preceded by any commands that clear references to it. Plain GIS regions and database
	 * elements are gathered during the walk and handled after it.
	 */
	public ICommand createCompoundDeleteCommand(Collection<?> selection) {
		CompoundCommand mainCmd = createCompoundCommand(ErrorMessages.deleteCommandLabel);

		List<GISRegion> gisRegions = new ArrayList<GISRegion>();
		Set<IDatabaseElement> toBeDeletedDbElements = new LinkedHashSet<IDatabaseElement>();
		for(Object obj: selection) {

			// Database groups, and tables other than log views, are batched into one
			// DeleteManyDatabaseElementCommand added last.
			if (obj instanceof DatabaseGroup) {
				toBeDeletedDbElements.add((IDatabaseElement) obj);
				continue;
			}
			if (obj instanceof AbstractDatabaseTable) {
				AbstractDatabaseTable table = (AbstractDatabaseTable) obj;
				if (table.isLog() && (obj instanceof DatabaseView)) {
					//log views are excluded from build instead of being deleted
					mainCmd.addCommand(createElementCommand(table));
				} else {
					toBeDeletedDbElements.add(table);
				}
				continue;
			}

			// Objects that are neither database elements nor model elements are ignored.
			if (!(obj instanceof AbstractModelElement)) {
				continue;
			}

			AbstractModelElement element = (AbstractModelElement)obj;

			if (obj instanceof ActiveObjectClass) {
				ActiveObjectClass aoc = (ActiveObjectClass)obj;

				// Experiments that point at the deleted class have that reference set to null
				// first.
				for (Experiment e: aoc.getModel().getExperiments()) {
					if (aoc.equals(e.getActiveObjectClass())) {
						mainCmd.addCommand(new ElementPropertyChangeCommand(e, "Active Object Class", null));
					}
				}
			} else if (obj instanceof Camera3D) {
				Camera3D camera = (Camera3D)obj;

				// Windows in the hosting class, searched through groups, that use this camera lose
				// their camera reference.
				@SuppressWarnings("unchecked")
				List<Window3D> windows = (List<Window3D>) ObjModelUtils.collectElements(ModelUtilities.getParentAoc(camera), Window3D.class, Group.class);

				for (Window3D window: windows) {
					if (camera.equals(window.getCamera())) {
						mainCmd.addCommand(new ElementPropertyChangeCommand(window, "Camera", null));
					}
				}
			} else if (obj instanceof OptionsList) {
				mainCmd.addCommands(createOptionsListCommands(obj));
			} else if (obj instanceof GISMultiRegion && regionDeleteConfirmed) {
				// Member regions go with the multi-region only if the user confirmed; otherwise
				// the multi-region alone falls through to its own delete command.
				mainCmd.addCommands(createRegionCommands((GISMultiRegion)obj, selection));
			} else if (obj instanceof GISRegion) {
				// Selected plain regions are processed together after the loop against their map's
				// multi-regions.
				gisRegions.add((GISRegion)obj);
			}
			// Added for every model element, after any reference-clearing commands added above.
			mainCmd.addCommand(createElementCommand(element));
			if (obj instanceof EmbeddedObject) {
				EmbeddedObjectPresentation pres = ((EmbeddedObject)element).getPresentation();
				// The presentation is deleted with its embedded object unless it is itself
				// selected, which would give it a second command.
				if (pres != null && !selection.contains(pres)) {
					mainCmd.addCommand(createElementCommand(pres));
				}
			}
		}
		if (!gisRegions.isEmpty()) {
			// All collected regions are handled against the map of the first one.
			mainCmd.addCommands(createGISRegionCommands(gisRegions, gisRegions.get(0).getGISMap(), selection));
		}
		if (!toBeDeletedDbElements.isEmpty()) {
			mainCmd.addCommand(new DeleteManyDatabaseElementCommand(toBeDeletedDbElements));
		}

		return mainCmd;
	}

	/**
	 * For each multi-region on the map that contains a deleted region, computes the remaining
	 * members. E.g. M = {A, B, C} with A and B deleted gets a property change to [C]; with all
	 * three deleted, M is deleted unless it is already selected. TreeMap emits commands in the
	 * multi-regions' natural order.
	 */
	private static Collection<ICommand> createGISRegionCommands(List<GISRegion> regions, GISMap map, Collection<?> selection) {
		Collection<GISMultiRegion> multiRegions = map.getGISMultiRegions();

		Collection<ICommand> result = new ArrayList<ICommand>();
		Map<GISMultiRegion, Set<GISRegion>> changedRegions = new TreeMap<GISMultiRegion, Set<GISRegion>>();
		for(GISRegion r: regions) {
			for(GISMultiRegion mr: multiRegions) {
				if (mr.getRegions().contains(r)) {
					Set<GISRegion> newSet = changedRegions.get(mr);
					if (newSet == null) {
						// The working set starts as a copy, so the multi-region's own region list
						// is not changed while commands are built.
						newSet = new HashSet<GISRegion>(mr.getRegions());
						changedRegions.put(mr, newSet);
					}
					newSet.remove(r);
				}
			}
		}
		for(Map.Entry<GISMultiRegion, Set<GISRegion>> e: changedRegions.entrySet()) {
			GISMultiRegion reg = e.getKey();
			Set<GISRegion> val = e.getValue();
			if (val.size() == 0) {
				if (!selection.contains(reg)) {
					result.add(new DeleteCommand(reg));
				}
			} else {
				result.add(PropertyChangeCommandFactory.createCommand(new StructuredSelection(e.getKey()), "GIS regions", new ArrayList<GISRegion>(val)));
			}
		}
		return result;
	}

	private static Collection<ICommand> createRegionCommands(GISMultiRegion region, Collection<?> selection) {
		Collection<ICommand> result = new ArrayList<ICommand>();
		// Selected children are skipped because the main loop already gives them their own
		// command.
		for (GISRegion child : region.getRegions()) {
			if (!selection.contains(child)) {
				result.add(new DeleteCommand(child));
			}
		}
		return result;
	}

	private static Collection<ICommand> createOptionsListCommands(Object obj) {
		List<ICommand> additionalCommands = new ArrayList<ICommand>();
		OptionsList optionsList = (OptionsList)obj;
		// Extra commands come from the factory registered under "Child removed"; with none
		// registered, no commands are added.
		RelatedCommandsFactory factory = RelatedCommandsFactory.get("Child removed");
		if (factory != null) {
			factory.createAdditionalCommands(optionsList.getModel(), optionsList, additionalCommands);
		}
		return additionalCommands;
	}

	/**
	 * Creates the compound command to which {@link #createCompoundDeleteCommand(Collection)} adds the delete commands.
	 * */
	protected CompoundCommand createCompoundCommand(String name) {
		// Protected so subclasses can supply a different compound command for the whole deletion.
		return new CompoundCommand(name);
	}

	/**
	 * Container links, standard agent links, stop lines on a junction, scales and log views are
	 * excluded from build rather than deleted. Area markup under a ServiceWithLine sets its
	 * parent's waiting property to false instead. Everything else gets the factory's delete
	 * command.
	 */
	private static ICommand createElementCommand(AbstractModelElement element) {
		if (element instanceof ContainerLink
			|| (element instanceof AgentLink && ModelUtilities.isAgentLinkStandard((AgentLink)element))
			|| (element instanceof RoadStopline && ((RoadStopline)element).getJunction() != null)) {

			return new ElementPropertyChangeCommand(element, "Exclude From Build", true);
		}

		if (element instanceof AbstractAreaMarkup
			&& element.getParent() instanceof ServiceWithLine) {

			return new ElementPropertyChangeCommand(element.getParent(), "Waiting Are Enabled", false);
		}

		if (element instanceof Scale
			|| (element instanceof DatabaseView && ((DatabaseView) element).isLog())) {

			return new ElementPropertyChangeCommand(element, "Exclude From Build", true);
		}

		return PropertyChangeCommandFactory.createDeleteCommand(element);
	}

}
